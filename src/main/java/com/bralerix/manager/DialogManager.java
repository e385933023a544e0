package com.bralerix.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.setup.SetupWizardDialogActivity;
import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.bralerix.util.PrefUtils;

/**
 * The keyboard setup gate of the app screens. While the keyboard is not enabled, or enabled but
 * not the current input method, an action that needs it opens the setup dialog
 * (SetupWizardDialogActivity) at the step still missing instead. Every "shouldShow.../show..."
 * pair below is this one gate under the name its caller uses.
 */
public class DialogManager {

    private static final String PREF_SETUP_SKIPPED = "pref_setup_skipped";
    private static final String PREF_LITE_SETUP_SKIPPED = "pref_lite_setup_skipped";

    private static final int STEP_ENABLE_IME = 1;
    private static final int STEP_SELECT_IME = 2;

    private static DialogManager instance;

    /** The app was opened from a push; the setup events are logged as "push". */
    public boolean fromPush;
    /** The home screen has been paused once; a later resume does not queue the dialog again. */
    public boolean paused;
    /** The new home screen queued the setup dialog. */
    public boolean pendingDialog;
    /** The old home screen queued the setup guide. */
    public boolean pendingGuide;
    public boolean setup1Shown;
    public boolean setup2Shown;

    public static synchronized DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    private static InputMethodManager getImm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static boolean isKeyboardEnabled(Context context) {
        return InputMethodUtils.isImeEnabled(context, getImm(context));
    }

    /** Enabled and chosen as the current input method. */
    public static boolean isSetupDone(Context context) {
        return isKeyboardEnabled(context) && InputMethodUtils.isImeCurrent(context, getImm(context));
    }

    /** The old layout's setup ends once the keyboard is enabled. */
    public static boolean isSetupDoneForOldLayout(Context context) {
        return isKeyboardEnabled(context);
    }

    public static boolean needsSetup(Context context) {
        return !isSetupDone(context);
    }

    public static boolean isSetupSkipped(Context context) {
        return PrefUtils.getBoolean(context, PREF_SETUP_SKIPPED, false);
    }

    public static boolean isLiteSetupSkipped(Context context) {
        return PrefUtils.getBoolean(context, PREF_LITE_SETUP_SKIPPED, false);
    }

    /** The home screens check the setup until it is done. */
    public static boolean shouldCheckSetup(Context context) {
        return needsSetup(context);
    }

    /** The try-keyboard field is of no use before the keyboard is set up. */
    public static boolean shouldSkipTryKeyboard(Context context) {
        return needsSetup(context);
    }

    /** Opens the system list of input methods, where the keyboard is enabled. */
    public static void startEnableIme(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /** Brings the given screen of the app back in front of the system settings. */
    public static void returnTo(Activity activity, Class<?> activityClass) {
        Intent intent = new Intent(activity, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /** Shows the dialog the new home screen queued, if the setup is still missing a step. */
    public static void showPendingDialog(Activity activity) {
        DialogManager manager = getInstance();
        if (manager.pendingDialog) {
            manager.pendingDialog = false;
            if (needsSetup(activity)) {
                manager.showSetupDialog(activity);
            }
        }
    }

    private void showSetupDialog(Context context) {
        int step = isKeyboardEnabled(context) ? STEP_SELECT_IME : STEP_ENABLE_IME;
        SetupWizardDialogActivity.launchForIndex(context, step);
    }

    public void showDelayedGuide(Activity activity) {
        if (pendingGuide) {
            pendingGuide = false;
            if (needsSetup(activity)) {
                showSetupDialog(activity);
            }
        }
    }

    /** Forgets the state of the home screen that is going away. */
    public void release() {
        paused = false;
        pendingDialog = false;
        pendingGuide = false;
        fromPush = false;
    }

    public void reset() {
        release();
    }

    public boolean shouldShowDialog(Context context) {
        return needsSetup(context);
    }

    public void showDialog(Context context) {
        showSetupDialog(context);
    }
}
