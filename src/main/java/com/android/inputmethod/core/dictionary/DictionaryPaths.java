package com.android.inputmethod.core.dictionary;

import android.content.Context;
import android.text.TextUtils;

import com.android.inputmethod.core.dictionary.internal.DictionaryUtils;
import com.android.inputmethod.latin.utils.StringUtils;
import com.bralerix.model.app.DictDownloadData;
import com.bralerix.model.app.DictDownloadInfo;
import com.bralerix.model.app.DictLocalInfo;

import java.io.File;
import java.util.Locale;

/**
 * Where dictionary files live. Downloaded dictionaries go to the dictionary directory, the
 * dictionaries bundled as assets are unpacked into the extraction directory; both are searched,
 * downloaded ones first.
 */
public final class DictionaryPaths {
    private static final String DICT_SUFFIX = ".dict";

    private DictionaryPaths() {
    }

    public static File getDictionaryDir(final Context context) {
        return dir(context, "dicts");
    }

    public static File getExtractionDir(final Context context) {
        return dir(context, "dicts_local");
    }

    public static File getTempDir(final Context context) {
        final File tmp = new File(context.getCacheDir(), "dicts_tmp");
        tmp.mkdirs();
        return tmp;
    }

    public static File[] getDictionaryDirs(final Context context) {
        return new File[] { getDictionaryDir(context), getExtractionDir(context) };
    }

    /**
     * The unpacked file of a bundled dictionary, for its key ("en", "zh_tw", "rnn_en", ...).
     */
    public static File getLocalDictFile(final Context context, final String engine) {
        return new File(getExtractionDir(context), getDictFileName(engine));
    }

    /**
     * The file name of a dictionary key or name: "en" gives "en.dict"; a name that already ends
     * in ".dict" stays as it is.
     */
    public static String getDictFileName(final String engine) {
        if (TextUtils.isEmpty(engine) || engine.endsWith(DICT_SUFFIX)) {
            return engine;
        }
        return engine + DICT_SUFFIX;
    }

    /**
     * The file name of a downloaded dictionary: locale, dictionary type and version.
     */
    public static String getDictFileName(final DictDownloadInfo info) {
        return info.locale + "_" + info.dictType + "_" + info.version + DICT_SUFFIX;
    }

    public static String getDictFileName(final DictLocalInfo info) {
        return TextUtils.isEmpty(info.fileName)
                ? info.locale + "_" + info.dictType + "_" + info.version + DICT_SUFFIX
                : info.fileName;
    }

    /**
     * The dictionary of the type (and A/B id) for the locale: a downloaded one when the info
     * store has it and its file is there, else the bundled one; "" when there is none.
     */
    public static String getDictionaryFilePath(final Context context, final Locale locale,
            final int dictType, final int dictId) {
        if (locale == null) {
            return "";
        }
        final DictLocalInfo info = DictionaryInfoStore.findForLocale(locale.toString(), dictType, dictId);
        if (info != null) {
            final File file = new File(getDictionaryDir(context), getDictFileName(info));
            if (file.isFile()) {
                return file.getAbsolutePath();
            }
        }
        String key = StringUtils.getDictKey(locale.toString());
        if (dictType == DictionaryUtils.DICT_TYPE_RNN_MODEL) {
            key = "rnn_" + key;
        }
        final File local = getLocalDictFile(context, key);
        return local.isFile() ? local.getAbsolutePath() : "";
    }

    public static String getDictionaryFilePath(final Context context, final Locale locale,
            final int dictType) {
        return getDictionaryFilePath(context, locale, dictType, 0);
    }

    /** where a downloaded archive is saved */
    public static String getDownloadPath(final Context context, final DictDownloadData data) {
        return new File(getTempDir(context), getDictFileName(data.dictInfo) + ".7z").getAbsolutePath();
    }

    /** where a downloaded archive is unpacked */
    public static String getUnzipPath(final Context context, final DictDownloadData data) {
        return new File(getTempDir(context), getDictFileName(data.dictInfo) + ".unzip").getAbsolutePath();
    }

    /** where the unpacked dictionary is copied to be used */
    public static String getCopyPath(final Context context, final DictDownloadData data) {
        return new File(getDictionaryDir(context), getDictFileName(data.dictInfo)).getAbsolutePath();
    }

    private static File dir(final Context context, final String name) {
        final File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }
}
