/*
 * Hosts the app lock setup flow as a step indicator, a guide text and one fragment at a time. The
 * event case from the intent picks the start: case 1 begins at step 1 with the indicator shown and
 * a guide dialog, cases 4 and 6 begin at step 1 without the indicator, and case 5 jumps to step 3.
 * Fragments report progress through onStepChanged, which updates the indicator and the text. Only
 * in case 1, on a move from step 2 to step 3, does it replace the pattern fragment with the
 * question fragment.
 */
package com.bralerix.applock.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralerix.applock.StepListener;
import com.bralerix.ui.BaseActivity;
import com.bralerix.widget.StepView;
import com.qisiemoji.inputmethod.R;

public class AppLockSetupActivity extends BaseActivity
        implements View.OnClickListener, StepListener {

    private StepView stepView;
    private AppCompatTextView guideText;
    private Fragment currentFragment;
    /**
     * Current step, 1 to 3 in the shown flows; for any other value updateGuideText leaves the text
     * unchanged.
     */
    private int step = 1;
    /**
     * Read from the intent; a missing extra gives 0, which makes onCreate throw.
     */
    private int eventCase;
    private String packageName;

    /**
     * packageName may be null, as the settings screen passes it; here it is only forwarded to
     * PatternLockFragment.
     */
    public static Intent createIntent(Context context, int eventCase, String packageName) {
        Intent intent = new Intent(context, AppLockSetupActivity.class);
        intent.putExtra("event_case", eventCase);
        intent.putExtra("package_name", packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private void showFragment(Fragment f) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A null fragment leaves the transaction uncommitted; commitAllowingStateLoss lets the
        // swap run even after the activity state is saved, without recording it in that state.
        if (f != null) {
            transaction.replace(R.id.fragment_container, f, f.getTag()).commitAllowingStateLoss();
        }
    }

    private void showGuideDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.app_lock_guide_dialog_view, null);
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(view, false)
                .positiveText(R.string.now)
                .positiveColor(getResources().getColor(R.color.primary_color))
                .build();
        showDialog(dialog);
    }

    private void updateGuideText() {
        String text = null;
        // Step 1 has two texts: case 1 gets the setup guide and every other case gets the reset
        // guide.
        if (step == 1) {
            if (eventCase == 1) {
                text = getString(R.string.app_lock_step_one_guide);
            } else {
                text = getString(R.string.app_lock_step_one_reset_guide);
            }
        } else if (step == 2) {
            text = getString(R.string.app_lock_step_two_guide);
        } else if (step == 3) {
            text = getString(R.string.app_lock_step_three_guide);
        }
        if (text != null) {
            guideText.setText(text);
        }
    }

    /**
     * Step 3 maps to the question fragment; any other step uses the pattern fragment with the
     * event case and package.
     */
    private Fragment createStepFragment() {
        if (step == 3) {
            return SetQuestionFragment.newInstance(eventCase);
        }
        return PatternLockFragment.newInstance(eventCase, packageName);
    }

    @Override
    public void onStepChanged(int nextStep) {
        int lastStep = step;
        step = nextStep;
        // The indicator is visible only in case 1, so in the other cases only the text changes.
        if (stepView.getVisibility() == View.VISIBLE) {
            stepView.setStep(step);
        }
        updateGuideText();

        // During first setup, moving from step 2 to step 3 switches to the question fragment.
        if (eventCase == 1
                && lastStep == 2
                && nextStep == 3) {
            currentFragment = createStepFragment();
            showFragment(currentFragment);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_setup);
        if (getIntent() != null) {
            // 0 is the default when the extra is missing.
            eventCase = getIntent().getIntExtra(
                    "event_case", 0);
            packageName = getIntent().getStringExtra(
                    "package_name");
        }
        if (eventCase == 0) {
            throw new RuntimeException(
                    "PatternLockFragment parameter EVENT_CASE is wrong !!!");
        }
        /************************************
         * TOP BAR
         ************************************/
        AppCompatImageView backView = (AppCompatImageView) findViewById(R.id.back);
        backView.setOnClickListener(this);
        ((AppCompatTextView) findViewById(com.elvirio.R.id.title))
                .setText(R.string.title_app_lock);

        stepView = (StepView) findViewById(R.id.step_view);
        guideText = (AppCompatTextView) findViewById(R.id.guide_text);

        // Small text only for case 1; cases 4, 5 and 6 switch to the big size. An unknown nonzero
        // case keeps step 1, the small text and the indicator visibility set by the layout.
        float textSizePix = getResources().getDimension(R.dimen.app_lock_setup_guide_text_small);
        if (eventCase == 1) {
            step = 1;
            stepView.setVisibility(View.VISIBLE);
            stepView.setStep(step);
        } else if (eventCase == 4
                || eventCase == 6) {
            step = 1;
            stepView.setVisibility(View.GONE);
            textSizePix = getResources().getDimension(R.dimen.app_lock_setup_guide_text_big);
        } else if (eventCase == 5) {
            step = 3;
            stepView.setVisibility(View.GONE);
            textSizePix = getResources().getDimension(R.dimen.app_lock_setup_guide_text_big);
        }
        // getDimension returns pixels, so the size is applied in pixel units.
        guideText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePix);
        updateGuideText();

        /************************************
         * BOTTOM FRAGMENTS
         ************************************/
        currentFragment = createStepFragment();
        // Built after step is set above, so case 5 opens on the question fragment and every other
        // case on the pattern fragment.
        showFragment(currentFragment);

        if (eventCase == 1) {
            // The guide dialog appears only at the start of the first setup.
            showGuideDialog();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cases 4, 5 and 6 finish once the screen is no longer visible, so leaving it ends the
        // flow; case 1 is not finished here.
        if (eventCase == 4
                || eventCase == 5
                || eventCase == 6) {
            finish();
        }
    }
}
