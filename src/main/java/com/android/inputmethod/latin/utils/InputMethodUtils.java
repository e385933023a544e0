package com.android.inputmethod.latin.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

/**
 * Where this keyboard stands among the device's input methods.
 */
public final class InputMethodUtils {
    private InputMethodUtils() {
    }

    /**
     * Whether the system lists this keyboard among the enabled input methods.
     */
    public static boolean isImeEnabled(final Context context, final InputMethodManager imm) {
        for (final InputMethodInfo info : imm.getEnabledInputMethodList()) {
            if (context.getPackageName().equals(info.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the setting of enabled input methods names this keyboard; right after the user
     * switched it on, the setting shows it before the manager's list does.
     */
    public static boolean isImeEnabledAfterSwitch(final Context context,
            final InputMethodManager imm) {
        final String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_INPUT_METHODS);
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        for (final String id : enabled.split(":")) {
            if (id.startsWith(context.getPackageName() + "/")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Enabled both in the manager's list and in the setting.
     */
    public static boolean isImeActive(final Context context, final InputMethodManager imm) {
        return isImeEnabled(context, imm) && isImeEnabledAfterSwitch(context, imm);
    }

    /**
     * Whether this keyboard is the input method in use.
     */
    public static boolean isImeCurrent(final Context context, final InputMethodManager imm) {
        final String current = getCurrentImeId(context, imm);
        return current != null && current.startsWith(context.getPackageName() + "/");
    }

    /**
     * The id ("package/class") of the input method in use, or null.
     */
    public static String getCurrentImeId(final Context context, final InputMethodManager imm) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
    }

    /**
     * The name the system shows for this keyboard, "" when it is not installed as an input
     * method.
     */
    public static String getImeName(final Context context, final InputMethodManager imm) {
        for (final InputMethodInfo info : imm.getInputMethodList()) {
            if (context.getPackageName().equals(info.getPackageName())) {
                return String.valueOf(info.loadLabel(context.getPackageManager()));
            }
        }
        return "";
    }
}
