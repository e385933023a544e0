package com.bralerix.inputmethod.magictext;

import com.bralerix.application.AppHelper;
import com.bralerix.manager.AccountManager2;
import com.bralerix.util.ExperimentUtils;
import com.qisiemoji.inputmethod.AppConfig2;

/**
 * Whether magic text may be offered: the build carries it and the account is not restricted
 * (supported), and it is switched on (the "dp_magic_text" experiment, off by default).
 */
public final class MagicTextGate {
    private MagicTextGate() {
    }

    public static boolean isSupported() {
        return AppConfig2.ENABLE_MAGIC_TEXT && !AccountManager2.getInstance().isRestricted();
    }

    public static boolean isEnabled() {
        return ExperimentUtils.getBoolean(AppHelper.getContext(), "dp_magic_text", false);
    }
}
