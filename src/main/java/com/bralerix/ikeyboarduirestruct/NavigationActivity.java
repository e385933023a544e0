/*
 * Acts as a launcher that shows no screen of its own: onCreate refreshes remote config and the
 * account, logs the app launch, then ends in one of two ways. If the setup check applies and setup
 * is not finished, it opens the setup wizard. Otherwise it copies the launch extras into a new
 * intent and starts either the new-layout or old-layout navigation activity. Every path through
 * onCreate calls finish(), so pressing back never lands on this activity.
 */
package com.bralerix.ikeyboarduirestruct;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.inputmethod.latin.setup.SetupWizard2Activity;
import com.kikatech.featureconfig.FeatureConfigManager;
import com.bralerix.analytics2.Analytics;
import com.bralerix.application.KochavaHelper;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.AccountManager2;
import com.bralerix.manager.DialogManager;
import com.bralerix.manager.EventLogger;
import com.bralerix.rate.RateDialogManager;
import com.bralerix.ui.BaseActivity;
import com.bralerix.util.ExperimentUtils;
import com.qisiemoji.inputmethod.AppConfig2;

import java.util.Locale;

public class NavigationActivity extends BaseActivity {

    /**
     * Chooses the target only from AppConfig2.useOldLayout, while onCreate also weighs
     * forceNewLayout, the experiment and the account state, so the two can pick different classes.
     */
    public static Intent createIntent(Context context) {
        return AppConfig2.useOldLayout
                ? new Intent(context, NavigationActivityOld.class)
                : new Intent(context, NavigationActivityNew.class);
    }

    /**
     * NavigationActivityNew reads "key_source" as its source and uses "other" when the extra is
     * empty.
     */
    public static Intent createIntentWithSource(Context context, String source) {
        Intent intent = createIntent(context);
        intent.putExtra("key_source", source);
        return intent;
    }

    @Override
    public String getPageName() {
        return "HomeActivity";
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FeatureConfigManager.getInstance().refreshIfExpired();
        if (AccountManager2.getInstance().isEnabled()) {
            AccountManager2.getInstance().refreshAccount();
        }
        final Context context = getApplicationContext();
        KochavaHelper.reportAppSession();
        TraceLogger.logParams(this, new Analytics.Params()
                .putParam("launch_type", "app"));
        Intent intent = getIntent();
        // The old layout uses its own setup-complete test; if that test fails, the wizard receives
        // the original extras and this activity finishes before any navigation screen is started.
        if (DialogManager.shouldCheckSetup(this)) {
            boolean checkPermission;
            if (AppConfig2.useOldLayout) {
                checkPermission = DialogManager.isSetupDoneForOldLayout(context);
            } else {
                checkPermission = DialogManager.isSetupDone(context);
            }
            if (!checkPermission) {
                startSetupWizard(intent);
                finish();
                return;
            }
        } else if (!AppConfig2.useOldLayout && !"rate_set_default_keyboard".equals(RateDialogManager.getInstance().getSource())) {
            RateDialogManager.getInstance().setSource("rate_set_default_keyboard_enter_app");
        }
        Class<?> classToLaunch;
        Intent newIntent = new Intent();
        if (intent.getExtras() != null) {
            newIntent.putExtras(intent.getExtras());
        }
        // The new layout wins if forceNewLayout or an enabled account is set, or if neither
        // useOldLayout nor the "old_app_layout" experiment (passed the remote flag's value) is on.
        // For example, useOldLayout false and the experiment off gives NavigationActivityNew.
        if (AppConfig2.forceNewLayout
                || !(AppConfig2.useOldLayout
                || ExperimentUtils.isEnabled(this, "old_app_layout",
                "1".equals(FeatureConfigManager.getInstance().getString("old_app_layout", "0"))))
                || AccountManager2.getInstance().isEnabled()) {
            classToLaunch = NavigationActivityNew.class;
        } else {
            classToLaunch = NavigationActivityOld.class;
        }
        newIntent.setClass(this, classToLaunch);
        startActivity(newIntent);
        Bundle params = new Bundle();
        params.putString("locale_country", Locale.getDefault().getCountry());
        EventLogger.getInstance().logEvent("navigation_create", params, 2);
        finish();
    }

    /**
     * Uses CLEAR_TOP and NEW_TASK and forwards all launch extras, so push and page parameters
     * reach the wizard.
     */
    private void startSetupWizard(Intent intent) {
        Intent newIntent = new Intent();
        newIntent.setClass(this, SetupWizard2Activity.class);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.getExtras() != null) {
            newIntent.putExtras(intent.getExtras());
        }
        startActivity(newIntent);
    }
}
