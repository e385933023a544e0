package com.bralerix.inputmethod.magictext;

import android.content.Context;

import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.ui.util.EventMsg;
import com.bralerix.inputmethod.pop.PopGuideHelper;
import com.bralerix.pushmsg.PushMsgRedDots;
import com.bralerix.util.PrefUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * The magic text style chosen by the user (its brace type picks the shortcut icon) and the state
 * of its toolbar shortcut.
 */
public final class MagicTextManager {
    /** the brace types, 0 to 7 */
    public static final int BRACE_TYPE_COUNT = 8;
    private static final String PREF_BRACE_TYPE = "pref_magic_text_brace_type";
    private static final String PREF_STYLE_CHOSEN = "pref_magic_text_style_chosen";
    private static final String PREF_SHORTCUT_CLICKS = "pref_magic_text_shortcut_clicks";

    private MagicTextManager() {
    }

    /** The magic text settings. */
    public static final class Config {
        private final int braceType;

        Config(int braceType) {
            this.braceType = braceType;
        }

        public int getBraceType() {
            return braceType;
        }
    }

    public static Config getConfig() {
        return new Config(PrefUtils.getInt(AppHelper.getContext(), PREF_BRACE_TYPE, 0));
    }

    /** Stores the style the user picked; the shortcut shows its icon from now on. */
    public static void setBraceType(int braceType) {
        final Context context = AppHelper.getContext();
        PrefUtils.putInt(context, PREF_BRACE_TYPE, braceType);
        PrefUtils.putBoolean(context, PREF_STYLE_CHOSEN, true);
        EventBus.getDefault().post(new EventMsg(EventMsg.Type.FUNCTION_MAGIC_ICON_UPDATE));
    }

    /** the plain shortcut icon until a style was picked */
    public static boolean useDefaultIcon() {
        return !PrefUtils.getBoolean(AppHelper.getContext(), PREF_STYLE_CHOSEN, false);
    }

    /** whether the guide bubble to the magic text menu item is up */
    public static boolean isGuideShowing() {
        return PopGuideHelper.isShowing();
    }

    /** The shortcut was used: counted, and its red dot is cleared. */
    public static void onShortcutClicked(Context context) {
        PrefUtils.putInt(context, PREF_SHORTCUT_CLICKS, PrefUtils.getInt(context, PREF_SHORTCUT_CLICKS, 0) + 1);
        PushMsgRedDots.setState(PushMsgRedDots.RedDotsType.RD_KB_MAGIC_TEXT, 2);
    }

    /** the toolbar shortcut is shown where magic text is supported and switched on */
    public static boolean shouldShowShortcut() {
        return MagicTextGate.isSupported() && MagicTextGate.isEnabled();
    }
}
