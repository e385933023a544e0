/*
 * Settings screen for the app lock with two actions. Each opens AppLockSetupActivity with a
 * different event case and no package name: 4 from the change-password row and 5 from the
 * change-question row. A user event is logged each time the screen is created.
 */
package com.bralerix.applock.ui;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.ui.BaseActivity;
import com.qisiemoji.inputmethod.R;

public class AppLockSettingsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.change_password:
                // With case 4 the setup screen starts at step 1 on the pattern fragment and
                // finishes itself once stopped.
                startActivity(AppLockSetupActivity.createIntent(this, 4, null));
                break;
            case R.id.change_question:
                // With case 5 the setup screen starts at step 3, so it opens directly on the
                // question fragment.
                startActivity(AppLockSetupActivity.createIntent(this, 5, null));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_settings);

        AppCompatImageView backView = (AppCompatImageView) findViewById(R.id.back);
        backView.setOnClickListener(this);
        ((AppCompatTextView) findViewById(com.elvirio.R.id.title)).setText(R.string.settings_app_lock);

        AppCompatTextView changePassword = (AppCompatTextView) findViewById(R.id.change_password);
        AppCompatTextView changeQuestion = (AppCompatTextView) findViewById(R.id.change_question);

        changePassword.setOnClickListener(this);
        changeQuestion.setOnClickListener(this);

        TraceLogger.logUserEvent(this, "app_lock_setting", "enter", "show");
    }

}
