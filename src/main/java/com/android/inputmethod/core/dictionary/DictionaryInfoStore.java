package com.android.inputmethod.core.dictionary;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.inputmethod.core.dictionary.internal.DictionaryUtils;
import com.android.inputmethod.core.engine.EngineSelector;
import com.android.inputmethod.latin.utils.StringUtils;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.model.app.DictLocalInfo;
import com.bralerix.util.LogUtils;
import com.bralerix.util.PrefUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The registry of installed dictionary files (engine, locale, version, file name, size), kept as
 * JSON in the preference KeyboardPrefs names "dictionary_local_info" and loaded once per process.
 * Bundled dictionaries are recorded with the app version they were unpacked by, downloaded ones
 * with the version of the download.
 */
public final class DictionaryInfoStore {
    private static final String KEY_INFOS = "dictionary_local_info";
    /** bundled dictionaries carry this A/B id */
    private static final int LOCAL_DICT_ID = 0;

    private static final List<DictLocalInfo> sInfos = new ArrayList<>();
    /** the entries that updateLocalInfo replaced, by locale and type */
    private static final HashMap<String, DictLocalInfo> sReplaced = new HashMap<>();
    private static Context sContext;
    private static int sAppVersion;
    private static boolean sLoaded;

    private DictionaryInfoStore() {
    }

    public static synchronized void load(final Context context) {
        if (sLoaded && sContext == context.getApplicationContext()) {
            return;
        }
        sContext = context.getApplicationContext();
        try {
            sAppVersion = sContext.getPackageManager()
                    .getPackageInfo(sContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            sAppVersion = 0;
        }
        sInfos.clear();
        final String json = PrefUtils.getString(sContext, KEY_INFOS, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                sInfos.addAll(LoganSquare.parseList(json, DictLocalInfo.class));
            } catch (IOException e) {
                LogUtils.logException(e);
            }
        }
        sLoaded = true;
    }

    /**
     * Whether the bundled dictionary of the key was unpacked by another version of the app, so
     * that its file is out of date.
     */
    public static synchronized boolean needUpgrade(final String engine) {
        final DictLocalInfo info = findByFileName(DictionaryPaths.getDictFileName(engine));
        return info != null && isLocal(info) && info.version != sAppVersion;
    }

    /**
     * Whether the file is a whole dictionary: not empty, and of the size recorded for it when
     * the registry knows it.
     */
    public static synchronized boolean isDictFileValid(final Context context, final File file) {
        load(context);
        if (file == null || !file.isFile() || file.length() == 0) {
            return false;
        }
        final DictLocalInfo info = findByFileName(file.getName());
        return info == null || info.size <= 0 || info.size == file.length();
    }

    /**
     * The record of the bundled dictionary of the key as unpacked now; it is saved, with the size
     * of the unpacked file, so later checks can tell a damaged file.
     */
    public static synchronized DictLocalInfo getLocalInfo(final String engine) {
        final String fileName = DictionaryPaths.getDictFileName(engine);
        final File file = new File(DictionaryPaths.getExtractionDir(sContext), fileName);
        final String locale = engine.startsWith("rnn_") ? engine.substring(4) : engine;
        final DictLocalInfo info = new DictLocalInfo(EngineSelector.getEngineType(locale), locale,
                locale, sAppVersion, engine.startsWith("rnn_") ? DictionaryUtils.DICT_TYPE_RNN_MODEL
                : DictionaryUtils.DICT_TYPE_MAIN, LOCAL_DICT_ID, fileName, file.length());
        final DictLocalInfo old = findByFileName(fileName);
        if (old != null) {
            sInfos.remove(old);
        }
        sInfos.add(info);
        save();
        return info;
    }

    /**
     * The record of the file name, or null when the registry doesn't know the file.
     */
    public static synchronized DictLocalInfo findByFileName(final String fileName) {
        for (final DictLocalInfo info : sInfos) {
            if (TextUtils.equals(info.fileName, fileName)) {
                return info;
            }
        }
        return null;
    }

    /**
     * The downloaded dictionary used for the locale with the A/B id, a language model when the
     * type asks for one and a word dictionary otherwise; null when there is none.
     */
    public static synchronized DictLocalInfo findForLocale(final String locale, final int dictType,
            final int dictId) {
        for (final DictLocalInfo info : sInfos) {
            if (!isLocal(info) && isModel(info.dictType) == isModel(dictType) && info.isABTestDict == dictId
                    && DictionaryUtils.Helper.isSameLocale(info.usingLocale, locale)) {
                return info;
            }
        }
        return null;
    }

    /**
     * The record for the engine type, dictionary type and locale key, or null.
     */
    public static synchronized DictLocalInfo getDictionaryInfo(final Context context,
            final int engineType, final int dictType, final String localeKey) {
        load(context);
        for (final DictLocalInfo info : sInfos) {
            if (info.engineType == engineType && info.dictType == dictType
                    && DictionaryUtils.Helper.isSameLocale(info.usingLocale, localeKey)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Records a downloaded dictionary in place of the one of the same locale and type. Returns
     * the new record, or null when the same file was already recorded.
     */
    public static synchronized DictLocalInfo updateLocalInfo(final Context context,
            final DictLocalInfo newInfo) {
        load(context);
        DictLocalInfo old = null;
        for (final DictLocalInfo info : sInfos) {
            if (!isLocal(info) && info.engineType == newInfo.engineType
                    && info.dictType == newInfo.dictType
                    && TextUtils.equals(info.usingLocale, newInfo.usingLocale)) {
                old = info;
                break;
            }
        }
        if (old != null && TextUtils.equals(old.fileName, newInfo.fileName)
                && old.version == newInfo.version) {
            return null;
        }
        if (old != null) {
            sInfos.remove(old);
            sReplaced.put(key(newInfo), old);
        }
        sInfos.add(newInfo);
        save();
        return newInfo;
    }

    /**
     * The record that the last updateLocalInfo for the same locale and type replaced, or null.
     */
    public static synchronized DictLocalInfo getOldLocalInfo(final Context context,
            final DictLocalInfo newInfo) {
        return sReplaced.get(key(newInfo));
    }

    private static boolean isLocal(final DictLocalInfo info) {
        return info.fileName != null && info.fileName.equals(
                DictionaryPaths.getDictFileName(StringUtils.getDictKey(info.fileName
                        .replace(".dict", ""))));
    }

    private static boolean isModel(final int dictType) {
        return dictType == DictionaryUtils.DICT_TYPE_RNN_MODEL;
    }

    private static String key(final DictLocalInfo info) {
        return info.engineType + "/" + info.dictType + "/" + info.usingLocale;
    }

    private static void save() {
        try {
            PrefUtils.putString(sContext, KEY_INFOS, LoganSquare.serialize(sInfos, DictLocalInfo.class));
        } catch (IOException e) {
            LogUtils.logException(e);
        }
    }
}
