/*
 * Abstract module for cool-font text styling, reached through a lazily created singleton. An
 * implementation is supplied by registering an InstanceCallback with setGetInstanceCallback before
 * the first getInstance call; the result of create is cast to CoolFont and cached. isSupport asks
 * ModuleRegistry whether "CoolFont" is enabled. isUseCoolFont decides from the current editor
 * whether styling applies.
 */
package com.bralerix.modularization;

import android.content.Context;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.utils.InputTypeUtils;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.menu.view.pop.PopChild;

import java.util.ArrayList;

public abstract class CoolFont extends ModuleBase {
    public static String MODULE_NAME = "CoolFont";

    /**
     * volatile so the double-checked locking in getInstance hands a fully built instance to other
     * threads.
     */
    private static volatile CoolFont sInstance = null;
    private static InstanceCallback sGetInstanceCallback = null;

    /**
     * Package names of apps in which cool fonts are turned off; it is filled on the first
     * isUseCoolFont call.
     */
    private static ArrayList<String> mAppDictionaryList = new ArrayList<>();

    public static CoolFont getInstance() {
        // The check outside the lock avoids locking once the instance exists. The second check
        // inside the lock stops two racing threads from each calling create.
        if (sInstance == null) {
            synchronized (CoolFont.class) {
                if (sInstance == null) {
                    // create runs at most once; by then the callback must be set and must return a
                    // CoolFont, or the cast fails.
                    sInstance = (CoolFont) sGetInstanceCallback.create();
                }
            }
        }
        return sInstance;
    }

    public static boolean isSupport() {
        return ModuleRegistry.isSupported(MODULE_NAME);
    }

    public abstract String getCoolFontCode(int code, boolean isShift);

    public abstract PopChild getCoolFontPop();

    public abstract String getCoolFontStyle();

    public abstract String getEmojiLetter();

    public abstract void initCoolFontStyle(Context context, String coolFontStyle);

    public abstract String readCoolFontStyle(Context context, String defaultStyle);

    public abstract String getCoolFontString(String s);

    public abstract void writeCoolFontStyle(Context context, String coolFontStyle);

    public static boolean isUseCoolFont() {
        EditorInfo editorInfo = LatinIME.getInstance().getCurrentInputEditorInfo();
        // input type 3 and numeric input never use cool fonts
        if (InputTypeUtils.getInputType(editorInfo) == 3
                || KeyboardHelper.isInputNumeric()) {
            return false;
        }

        // Filling only when empty means the four entries are added once rather than on every call.
        if (mAppDictionaryList.isEmpty()) {
            mAppDictionaryList.add("com.dictionary");
            mAppDictionaryList.add("com.merriamwebster");
            mAppDictionaryList.add("livio.pack.lang.en_US");
            mAppDictionaryList.add("com.google.android.apps.translate");// google translate
        }

        // The match is on the exact package name; an editor in any app not in the list gets true.
        if (mAppDictionaryList.contains(editorInfo.packageName)) {
            return false;
        }
        return true;

    }

    public static void setGetInstanceCallback(InstanceCallback callback) {
        sGetInstanceCallback = callback;
    }
}
