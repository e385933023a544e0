package com.android.inputmethod.core.engine;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.text.TextUtils;

import com.android.inputmethod.core.dictionary.DictionaryFacade;
import com.android.inputmethod.core.dictionary.DictionaryPaths;
import com.android.inputmethod.core.engine.impl.DictionaryInputEngine;
import com.android.inputmethod.core.engine.impl.RnnInputEngine;
import com.android.inputmethod.core.engine.impl.UserHistoryInputEngine;
import com.android.inputmethod.core.dictionary.internal.DictionaryUtils;
import com.android.inputmethod.latin.utils.StringUtils;
import com.bralerix.inputmethod.keyboard.input.InputLogic;

import java.util.Locale;

/**
 * Chooses the suggestion engine: the native family the dictionaries use (the standard engine
 * and its "neon" build, or the fallback engine with the older native calls), and whether the
 * RNN language model takes part.
 */
public final class EngineSelector {
    public static final String ENGINE_STANDARD = "kika";
    public static final String ENGINE_NEON = "neon";
    public static final String ENGINE_FALLBACK = "fallback";

    /** the dictionary kind of a latin-script main dictionary */
    public static final int ENGINE_TYPE_LATIN = 1;
    /** the dictionary kind of a Chinese main dictionary */
    public static final int ENGINE_TYPE_CHINESE = 2;

    private static volatile String sEngine = ENGINE_STANDARD;
    private static volatile boolean sRnnEngineLoaded;
    private static InputMethodService sService;

    private EngineSelector() {
    }

    public static void selectStandardEngine(final Context context) {
        sEngine = ENGINE_STANDARD;
    }

    public static void selectNeonEngine(final Context context) {
        sEngine = ENGINE_NEON;
    }

    public static void selectFallbackEngine(final Context context) {
        sEngine = ENGINE_FALLBACK;
    }

    /**
     * Whether dictionaries use the standard engine's natives (also in its neon build) rather
     * than the fallback's.
     */
    public static boolean isKikaEngineEnabled() {
        return !ENGINE_FALLBACK.equals(sEngine);
    }

    /**
     * The name of the chosen engine, for analytics.
     */
    public static String getEngineType(final Context context) {
        return sEngine;
    }

    /**
     * The kind of main dictionary a locale uses.
     */
    public static int getEngineType(final String locale) {
        return locale != null && locale.toLowerCase(Locale.ROOT).startsWith("zh")
                ? ENGINE_TYPE_CHINESE : ENGINE_TYPE_LATIN;
    }

    /**
     * The version of the engine of a dictionary kind, which the dictionary server matches its
     * files against: the stand-in engine reads format 1 for every kind.
     */
    public static int getEngineType(final int engineType) {
        return 1;
    }

    /**
     * The engine the keyboard service types with: the RNN one once its model is loaded, else the
     * user-history one on the standard natives, else the plain dictionary one.
     */
    public static Engine create(final InputMethodService service, final DictionaryFacade dictionary) {
        attach(service);
        if (isRnnEngineLoaded()) {
            return new RnnInputEngine(service, dictionary);
        }
        return isKikaEngineEnabled() ? new UserHistoryInputEngine(service, dictionary)
                : new DictionaryInputEngine(service, dictionary);
    }

    public static int getDictType(final Locale locale) {
        return getEngineType(locale == null ? null : locale.toString());
    }

    /**
     * Whether the RNN language model exists for the locale key; only English has one.
     */
    public static boolean isEngineSupported(final String localeKey) {
        return "en".equals(StringUtils.getDictKey(localeKey));
    }

    public static void attach(final InputMethodService service) {
        sService = service;
    }

    /**
     * Whether a keyboard service has taken the engine into use.
     */
    public static boolean isEngineReady() {
        return sService != null;
    }

    public static boolean isRnnEngineLoaded() {
        return sRnnEngineLoaded;
    }

    /**
     * Lets the RNN language model take part from now on (once its model file is there).
     */
    public static void loadRnnEngine() {
        sRnnEngineLoaded = true;
        InputLogic.getInstance().reloadEngine();
    }

    /**
     * Whether the RNN language model is to be used for the locale: loaded, and its model file is
     * on the device.
     */
    public static boolean isRnnEnabled(final Context context, final Locale locale) {
        return sRnnEngineLoaded && isEngineSupported(locale == null ? null : locale.toString())
                && !TextUtils.isEmpty(DictionaryPaths.getDictionaryFilePath(context, locale,
                DictionaryUtils.DICT_TYPE_RNN_MODEL));
    }
}
