/*
 * Guides the user through enabling this keyboard in system settings and then making it the current
 * input method, logging analytics at each step. It starts either from a numbered prompt dialog
 * (index 1 to 3), whose Activate button begins setup, or straight from a warning-bar launch. Setup
 * reads the state through checkImeStatus. It then either calls DialogManager.startEnableIme and
 * polls every 200 ms through ImeCheckHandler until the keyboard is enabled, or opens the keyboard
 * chooser. Each later onResume re-checks the state, and advanceSetup compares it with the stored
 * imeState to pick the next step or finish.
 */
package com.android.inputmethod.latin.setup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.android.inputmethod.latin.utils.WeakActivityHandler;
import com.bralerix.analytics2.Analytics;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.DialogManager;
import com.bralerix.manager.EventLogger;
import com.bralerix.rate.RateDialogManager;
import com.bralerix.ui.ChooseKeyboardActivity;
import com.bralerix.util.LogUtils;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

/**
 * 激活键盘引导提示框
 */
public class SetupWizardDialogActivity extends AppCompatActivity {

    /**
     * Return values of checkImeStatus, also kept in imeState: 1 means the IME is not enabled, 2
     * means enabled but not current, 3 means enabled and current.
     */
    private static final int STEP_1_ENABLE_IME = 1;
    private static final int STEP_2_SELECT_IME = 2;
    private static final int STEP_3_IME_ENABLED = 3;

    /**
     * Intent extras read in onCreate; a missing EXTRA_INDEX reads as 0, which shows no dialog.
     */
    private static final String EXTRA_INDEX = "extra_index";
    private static final String EXTRA_WARNING_BAR = "extra_warning_bar";

    private int setupIndex;
    private MaterialDialog dialog;
    private View overlayView;
    private boolean showWarningBar = false;
    /**
     * Read by the dismiss listener; cleared once setup hands off to the settings or chooser
     * screen, so closing the dialog does not end the activity mid-flow.
     */
    private boolean finishOnDismiss = true;
    /**
     * Last result of checkImeStatus; starts at 0, which matches no step, and advanceSetup compares
     * it with a fresh check to detect progress.
     */
    private int imeState;

    /**
     * Set only on the warning-bar path, where setup already ran in onCreate; otherwise the first
     * onResume would run advanceSetup at once, see no transition (for example 1 to 1) and finish.
     */
    private boolean ignoreNextResume = false;

    private Handler handler = new Handler();
    private RemoveOverlayRunnable removeOverlayTask = new RemoveOverlayRunnable();

    private String currentImeId;
    private ImeCheckHandler imeCheckHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Index 1 to 3 shows the prompt and waits for Activate; otherwise a true warning-bar flag
        // starts setup immediately; with neither, the first onResume runs advanceSetup from state
        // 0, which matches no transition and finishes.
        setupIndex = getIntent().getIntExtra(EXTRA_INDEX, 0);
        showWarningBar = getIntent().getBooleanExtra(EXTRA_WARNING_BAR, false);
        if (setupIndex == 1 || setupIndex == 2 || setupIndex == 3) {
            loadImeName();
            showSetupDialog();
        } else if (showWarningBar) {
            ignoreNextResume = true;
            loadImeName();
            startImeSetup();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        removeOverlay();
        // While the prompt dialog is still up the user has not started setup, so the state is not
        // re-checked.
        if (dialog == null || !dialog.isShowing()) {
            if (ignoreNextResume) {
                ignoreNextResume = false;
                return;
            }
            advanceSetup();
        }
    }

    @Override
    protected void onStop() {
        removeOverlay();
        super.onStop();
    }

    /**
     * 检查输入法的启用状态
     */
    private int checkImeStatus(final boolean imeSwitched) {
        // Checks run in order, enabled first and then current, so a result of 2 implies the IME is
        // already enabled.
        InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 判断是否启用了輸入法
        if (imeSwitched) {
            if (!InputMethodUtils.isImeEnabledAfterSwitch(this, imeManager)) {
                return STEP_1_ENABLE_IME;
            }
        } else {
            if (!InputMethodUtils.isImeEnabled(this, imeManager)) {
                return STEP_1_ENABLE_IME;
            }
        }

        // 判断是否选择了该輸入法
        if (!InputMethodUtils.isImeCurrent(this, imeManager)) {
            // The IME is enabled at this point, so any pending poll from ImeCheckHandler is no
            // longer needed and is removed.
            if (imeCheckHandler != null) {
                imeCheckHandler.cancelCheck();
            }
            return STEP_2_SELECT_IME;
        }
        return STEP_3_IME_ENABLED;
    }

    public static void launchForIndex(Context context, int index) {
        Intent intent = new Intent(context, SetupWizardDialogActivity.class);
        intent.putExtra(EXTRA_INDEX, index);
        // An instance already on top of the task is reused instead of a second one being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void launchWarningBar(Context context, boolean ignoreDialogCancel) {
        Intent intent = new Intent(context, SetupWizardDialogActivity.class);
        // This flag is what onCreate reads as showWarningBar; true skips the dialog and starts
        // setup straight away.
        intent.putExtra(EXTRA_WARNING_BAR, ignoreDialogCancel);
        context.startActivity(intent);
    }

    private void loadImeName() {
        InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Captured at creation, before this flow changes the current IME, and later sent in the
        // change_in trace.
        currentImeId = InputMethodUtils.getCurrentImeId(this, imeManager);
    }

    private void startImeSetup() {
        InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The handler must exist before refreshImeState, because step 1 schedules polls on it.
        imeCheckHandler = new ImeCheckHandler(SetupWizardDialogActivity.this, imeManager);
        refreshImeState();
    }

    private void advanceSetup() {
        int oldState = imeState;
        imeState = checkImeStatus(false);
        // 1 to 2 means the user just enabled the IME, so the chooser opens next; 2 to 3 means the
        // keyboard is now current and setup is done; any other pair, such as 1 to 1 after backing
        // out of settings, ends the activity.
        if (oldState == STEP_1_ENABLE_IME && imeState == STEP_2_SELECT_IME) {
            switchToKeyboardLater();
        } else if (oldState == STEP_2_SELECT_IME && imeState == STEP_3_IME_ENABLED) {
            if (!AppConfig2.disableRate) {
                RateDialogManager.getInstance().setSource("rate_set_default_keyboard");
            }
            // Warning-bar launches skip the set_up_finish event; the change_in trace below is
            // logged on both paths.
            if (!showWarningBar) {
                String type = DialogManager.getInstance().fromPush ? "push" : "normal";
                Analytics.Params params = new Analytics.Params()
                        .putParam("type", type);
                TraceLogger.trace(this, "set_up", "finish", "item", params);
                EventLogger.getInstance().logEvent("set_up_finish", params.getBundle(), 2);
            }
            KeyboardPrefs keyboardPrefs = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
            String from;
            // The pending-reload flag is consumed here, so only the first completion after it was
            // set reports push.
            if (keyboardPrefs.isPendingReload()) {
                keyboardPrefs.setPendingReload(false);
                from = "push";
            } else {
                from = "app";
            }
            Analytics.Params params = new Analytics.Params();
            params.putParam("ime", currentImeId == null ? "" : currentImeId)
                    .putParam("screen", from);
            TraceLogger.trace(this, "keyboard", "change_in", "tech", params);
            finish();
        } else {
            finish();
        }
    }

    private void showSetupDialog() {
        // Any index other than 1 or 2 falls through to the third text; onCreate only calls this
        // with 1, 2 or 3.
        int content = setupIndex == 1
                ? R.string.setup_dialog1_content
                : (setupIndex == 2 ? R.string.setup_dialog2_content
                : R.string.setup_dialog3_content);
        dialog = new MaterialDialog.Builder(this)
                .customView(R.layout.guide_window, false)
                .positiveText(getString(R.string.activate))
                .positiveColor(ContextCompat.getColor(this, R.color.accent_color))
                .onPositive((MaterialDialog materialDialog, DialogAction which) -> startImeSetup())
                .dismissListener((DialogInterface di) -> {
                    // Every dismissal the listener receives is traced, but the activity finishes
                    // only while finishOnDismiss is still true, that is, before setup has been
                    // handed off.
                    TraceLogger.trace(SetupWizardDialogActivity.this, setupIndex == 1 ? "set_up1" : (setupIndex == 2 ? "set_up2" : "set_up3"), "dismiss",
                            "item", new Analytics.Params().putParam("type", DialogManager.getInstance().fromPush ? "push" : "normal"));
                    if (finishOnDismiss) {
                        finish();
                    }
                }).build();
        View dialogRootView = dialog.getCustomView();
        if (dialogRootView != null) {
            ((TextView) dialogRootView.findViewById(com.elvirio.R.id.title)).setText(getString(R.string.setup_dialog_title, getString(R.string.english_ime_name)));
            ((TextView) dialogRootView.findViewById(R.id.dialog_content)).setText(getString(content, getString(R.string.english_ime_name)));
        }
        dialog.show();
        // Only indexes 1 and 2 set a shown flag on DialogManager; index 3 is logged but not
        // flagged.
        if (setupIndex == 1) {
            DialogManager.getInstance().setup1Shown = true;
        } else if (setupIndex == 2) {
            DialogManager.getInstance().setup2Shown = true;
        }
        String screen = setupIndex == 1 ? "set_up1" : (setupIndex == 2 ? "set_up2" : "set_up3");
        Analytics.Params params = new Analytics.Params().putParam("type", DialogManager.getInstance().fromPush ? "push" : "normal");
        TraceLogger.trace(this, screen, "show", "page", params);
        EventLogger.getInstance().logEvent(screen + "_show", params.getBundle(), 2);
    }

    private void refreshImeState() {
        imeState = checkImeStatus(false);
        // State 3 makes reportSetupStep finish without logging.
        reportSetupStep();
    }

    /**
     * 启用轮询进行激活检测
     */
    private void waitForImeEnable() {
        // The first check runs 200 ms after the enable screen is requested; each check reschedules
        // itself until the IME is enabled.
        DialogManager.startEnableIme(this);
        imeCheckHandler.scheduleCheck();
    }

    private void completeSetup() {
        // Cleared before polling, so dismissing the dialog while the user is in settings leaves
        // the activity alive for the later resume.
        finishOnDismiss = false;
        waitForImeEnable();
    }

    private void startChooseKeyboard() {
        Intent intent = ChooseKeyboardActivity.createIntent(this);
        startActivityForResult(intent, 1002);
    }

    private void switchToKeyboardLater() {
        finishOnDismiss = false;
        // Posting defers the chooser and the toast until the current callback, such as onResume or
        // the dialog click, has returned.
        new Handler().post(() -> {
            startChooseKeyboard();
            Toast.makeText(SetupWizardDialogActivity.this, getString(R.string.setup_wizard_switch_to, getString(R.string.english_ime_name_short)), Toast.LENGTH_LONG).show();
        });
    }

    @Override
    public void finish() {
        // Pending checks are removed and the handler dropped before finishing, so no delayed check
        // runs against a finishing activity.
        if (imeCheckHandler != null) {
            imeCheckHandler.cancelCheck();
            imeCheckHandler = null;
        }
        dismissDialog();
        super.finish();
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The field is cleared even if the dialog was not showing, so onResume afterwards treats
        // the activity as having no dialog.
        dialog = null;
    }

    /**
     * Only steps 1 and 2 are acted on and logged; any other state finishes and returns early.
     */
    private void reportSetupStep() {
        if (imeState == STEP_1_ENABLE_IME) {
            completeSetup();
        } else if (imeState == STEP_2_SELECT_IME) {
            switchToKeyboardLater();
        } else {
            finish();
            return;
        }
        String screen;
        String event;
        // Warning-bar launches log as warning_bar/click; dialog launches log under their set_upN
        // screen with ok.
        if (showWarningBar) {
            screen = "warning_bar";
            event = "click";
        } else {
            screen = setupIndex == 1 ? "set_up1" : (setupIndex == 2 ? "set_up2" : "set_up3");
            event = "ok";
        }
        Analytics.Params params = new Analytics.Params()
                .putParam("step", imeState == STEP_1_ENABLE_IME ? "setup_step1" : "setup_step2")
                .putParam("type", DialogManager.getInstance().fromPush ? "push" : "normal");
        TraceLogger.trace(this, screen, event, "item", params);
        EventLogger.getInstance().logEvent(screen + "_" + event, params.getBundle(), 2);
    }

    private void removeOverlay() {
        if (overlayView != null) {
            try {
                // removeView can throw when the view is no longer attached; the error is logged
                // and the field cleared anyway, so later calls do nothing.
                getWindowManager().removeView(overlayView);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            overlayView = null;
        }
    }

    /**
     * Polls whether the IME is enabled: each check either hands control back to the wizard or
     * schedules the next one.
     */
    private static final class ImeCheckHandler extends WeakActivityHandler<SetupWizardDialogActivity> {

        private static final int MSG_CHECK_IME_ENABLED = 0;
        private static final int CHECK_IME_ENABLED_INTERVAL_MS = 200;

        private final InputMethodManager inputMethodManager;

        public ImeCheckHandler(SetupWizardDialogActivity ownerInstance, InputMethodManager imeManager) {
            super(ownerInstance);
            inputMethodManager = imeManager;
        }

        public void scheduleCheck() {
            sendMessageDelayed(obtainMessage(MSG_CHECK_IME_ENABLED), CHECK_IME_ENABLED_INTERVAL_MS);
        }

        public void cancelCheck() {
            removeMessages(MSG_CHECK_IME_ENABLED);
        }

        @Override
        public void handleMessage(final Message msg) {
            final SetupWizardDialogActivity wizard = getOwner();
            if (wizard == null) {
                // With no owner the check is dropped without rescheduling, which ends the polling
                // loop.
                return;
            }
            switch (msg.what) {
                case MSG_CHECK_IME_ENABLED:
                    if (InputMethodUtils.isImeEnabled(wizard, inputMethodManager)) {
                        // Once enabled, polling stops and control returns to the wizard through
                        // DialogManager.returnTo.
                        DialogManager.returnTo(wizard, SetupWizardDialogActivity.class);
                    } else {
                        scheduleCheck();
                    }
                    break;
            }
        }
    }

    private final class RemoveOverlayRunnable implements Runnable {

        @Override
        public void run() {
            removeOverlay();
        }
    }
}
