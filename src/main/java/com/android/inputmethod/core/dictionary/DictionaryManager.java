/*
 * Keeps the bundled dictionary files for a fixed set of engines unpacked and current on device
 * storage, and tells the input method when a dictionary for the current locale becomes ready.
 * Every public method except getInstance calls ensureInitialized, a one-time setup that loads
 * DictionaryInfoStore, deletes files of engines the store flags for upgrade and removes files the
 * store does not know. Extraction unpacks a .7z asset into a temp directory, stages it under a
 * ".tmp" name in the extraction directory and then moves it to its final name, checking it against
 * the store record. Asynchronous work goes through one single-thread executor, so queued jobs run
 * one at a time in submission order, and a successful preparation ends in a broadcast carrying the
 * dictionary type and locale.
 */
package com.android.inputmethod.core.dictionary;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.android.inputmethod.core.dictionary.internal.DictionaryUtils;
import com.android.inputmethod.core.engine.EngineSelector;
import com.android.inputmethod.latin.AssetFileAddress;
import com.android.inputmethod.latin.SubtypeSwitcher;
import com.android.inputmethod.latin.utils.CollectionUtils;
import com.android.inputmethod.latin.utils.StringUtils;
import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.model.app.DictDownloadData;
import com.bralerix.model.app.DictDownloadInfo;
import com.bralerix.model.app.DictLocalInfo;
import com.bralerix.util.FileUtils2;
import com.bralerix.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Dictionary file manager
 */
public class DictionaryManager {
  private final static String TAG = "DictionaryManager";

  /**
   * Volatile so that a thread taking the unlocked fast path in getInstance sees a fully
   * constructed object.
   */
  private static volatile DictionaryManager instance = null;

  private Context appContext;

  /**
   * Jobs from prepareDictionariesAsync, onDictionaryDownloaded and prepareLocaleAsync run here,
   * serially and off the caller's thread.
   */
  private ExecutorService executor = Executors.newSingleThreadExecutor();

  /**
   * Main-looper handler, used only to post the delayed analytics event for a failed extraction.
   */
  private Handler handler = new Handler(Looper.getMainLooper());

  /**
   * Becomes true only after initialize has finished all its steps, which lets ensureInitialized
   * skip the synchronized call once setup is done.
   */
  private AtomicBoolean initialized = new AtomicBoolean(false);

  private DictionaryManager(Context context) {
    // The application context is kept because the singleton outlives whichever context was passed
    // in.
    appContext = context.getApplicationContext();
  }

  /**
   * The context passed by the first caller creates the instance; context arguments on later calls
   * are ignored.
   */
  public static DictionaryManager getInstance(Context context) {
    if (instance == null) {
      synchronized (DictionaryManager.class) {
        if (instance == null) {
          instance = new DictionaryManager(context);
        }
      }
    }
    return instance;
  }

  /**
   * The flag is read without a lock; initialize checks it again under its lock, so two threads
   * arriving together run setup only once.
   */
  private void ensureInitialized() {
    if (!initialized.get()) {
      initialize(appContext);
    }
  }

  /**
   * Initialize dictionary files.
   *
   * @param context The target context.
   */
  private synchronized void initialize(Context context) {
    // The store is loaded first because needUpgrade and findByFileName read it; the flag is set
    // last, so any other thread blocked on this lock re-checks it only after all three steps are
    // done.
    if (!initialized.get()) {
      DictionaryInfoStore.load(context);
      upgradeDictionaries();
      removeUnknownFiles();
      initialized.set(true);
    }
  }

  private void upgradeDictionaries() {
    // The same five-engine list appears in unzipForLocale and unzipAllDictionaries.
    String[] engines = "en,e_en,zh,zh_tw,rnn_en".split(",");
    for (String engine : engines) {
      if (DictionaryInfoStore.needUpgrade(engine)) {
        if (LogUtils.isLoggable(TAG)) {
          Log.v(TAG, "dict upgrade : " + engine);
        }
        // A flagged engine's file is deleted from every directory returned by getDictionaryDirs;
        // directories without it are skipped.
        for (File dir : DictionaryPaths.getDictionaryDirs(appContext)) {
          File dictFile = new File(dir, DictionaryPaths.getDictFileName(engine));
          if (dictFile.exists()) {
            dictFile.delete();
          }
        }
      }
    }
  }

  /**
   * Resolves the extraction and temp directories and the engine's file name, then delegates;
   * returns false without trying when there is no extraction directory.
   */
  private boolean un7zDictionary(Context context, String engine) {
    boolean result = false;
    final File destDir = DictionaryPaths.getExtractionDir(context);
    final File tmpDir = DictionaryPaths.getTempDir(context);
    if (destDir != null) {
      String dictName = DictionaryPaths.getDictFileName(engine);
      result = un7zDictionaryFile(context, dictName, destDir.getAbsolutePath(),
          tmpDir.getAbsolutePath());
      if (LogUtils.isLoggable(TAG)) {
        Log.v(TAG, String.format("un7z file %1$s to %2$s result is %3$s",
            dictName, destDir.getAbsolutePath(), result));
      }
    }
    return result;
  }

  /**
   * For a file name X, the asset X.7z is unpacked into tmpPath, which should yield tmpPath/X; that
   * file is placed at destPath/X.tmp and then moved to destPath/X, so the final name is written
   * only after the data is in place. Empty arguments return false at once.
   */
  private boolean un7zDictionaryFile(Context context, String fileName,
      String destPath, String tmpPath) {
    boolean result;
    if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(destPath)
        && !TextUtils.isEmpty(tmpPath)) {
      // Start time for the cost_time analytics value.
      long startTime = SystemClock.elapsedRealtime();
      FileUtils2.UnzipResult unzipResult =
          FileUtils2.un7zAssetFile(context, fileName + ".7z", tmpPath);
      File unzippedFile = new File(tmpPath, fileName);
      File tmpFile = new File(destPath, fileName + ".tmp");
      File finalFile = new File(destPath, fileName);
      boolean success = false;
      // Starts true so that an unpacked file that never reaches the .tmp name also counts as
      // wrong.
      boolean tmpUnzipSizeWrong = true;
      if (FileUtils2.isFileExist(unzippedFile)) {
        // When the temp directory lies under the destination path the file is moved; otherwise it
        // is copied across.
        if (tmpPath.startsWith(destPath)) {
          FileUtils2.moveFile(unzippedFile, tmpFile, true);
        } else {
          FileUtils2.copyFile(unzippedFile, tmpFile, true);
        }
        if (FileUtils2.isFileExist(tmpFile)) {
          FileUtils2.moveFile(tmpFile, finalFile, true);
          success = FileUtils2.isFileExist(finalFile);
          tmpUnzipSizeWrong = !DictionaryInfoStore.isDictFileValid(appContext, finalFile);
        }
      } else {
        // With no unpacked file there is nothing to check; the failure is still recorded because
        // success stays false.
        tmpUnzipSizeWrong = false;
      }
      // Any of the three failures reports an exception and posts the analytics event ten seconds
      // later on the main thread, with the parameters captured now.
      if (!unzipResult.isSuccess() || !success || tmpUnzipSizeWrong) {
        LogUtils.reportException(new RuntimeException("DictionaryManager.un7zDictionaryFile failed!"
            + unzipResult.toString()));
        final Analytics.Params params = Analytics.newParams();
        params.putParam("cost_time", String.valueOf(SystemClock.elapsedRealtime() - startTime));
        params.putParam("exist", String.valueOf(success));
        params.putParam("unzipSizeWrong", String.valueOf(tmpUnzipSizeWrong));
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            TraceLogger.logEvent(AppHelper.getContext(), "app",
                "dictionary_info_un7z_dictionary_file_failed",
                "tech", params);
          }
        }, 10000L);
      }
      // The result is true only if extraction succeeded and the final file exists. The size
      // record may be stale (an app upgrade), and is rewritten by getLocalInfo after success.
      result = unzipResult.isSuccess() && success;
    } else {
      result = false;
    }
    return result;
  }

  /**
   * Synchronized so the executor thread and a caller of ensureLocalDictionary cannot extract at
   * the same time. Returns true when a valid file is already present or extraction succeeds, false
   * for an empty engine or a failure.
   */
  private synchronized boolean unzipLocalDictionary(String engine) {
    boolean result = false;
    if (TextUtils.isEmpty(engine)) {
      return false;
    }
    File saveFile = DictionaryPaths.getLocalDictFile(appContext, engine);
    boolean fileExits = FileUtils2.isFileExist(saveFile);
    if (LogUtils.isLoggable(TAG)) {
      Log.v(TAG, String.format("dict %1$s is exist %2$s", saveFile.getName(), fileExits));
    }
    // An existing file counts only if the store validates it; otherwise the asset is unpacked
    // again over it.
    boolean md5Same = fileExits && DictionaryInfoStore.isDictFileValid(appContext, saveFile);
    if (!md5Same) {
      String unzipError = "None";
      long unzipCostTime;
      long startTime = SystemClock.elapsedRealtime();
      boolean unzipped = false;
      try {
        unzipped = un7zDictionary(appContext, engine);
        if (unzipped) {
          result = true;
          // An empty old path means the broadcast carries no old_dict_file_path extra.
          notifyDictionaryReady(DictionaryInfoStore.getLocalInfo(engine), "");
        } else {
          unzipError = "unzip dictionary file failed.";
        }
      } catch (Exception e) {
        Log.e(TAG, "unzip dictionary file failed", e);
        unzipError = e.getMessage();
        if (TextUtils.isEmpty(unzipError)) {
          unzipError = "None";
        }
        unzipped = false;
      }
      unzipCostTime = SystemClock.elapsedRealtime() - startTime;
      if (LogUtils.isLoggable(TAG)) {
        Log.v(TAG, String.format("unzip_local_dictionary:{is_exist:%1$s, result:%2$s, name:%3$s, " +
            "error:%4$s, time:%5$s}", String.valueOf(md5Same), String.valueOf(unzipped),
            engine, unzipError, unzipCostTime));
      }
    } else {
      result = true;
    }
    return result;
  }

  /**
   * Tries the full locale string first, then only the language. For a locale with language "en"
   * and country "US", "en_US" matches no engine and the second loop matches "en"; if neither
   * matches, the result is false.
   */
  private boolean unzipForLocale(Locale locale) {
    ensureInitialized();
    String[] engines = "en,e_en,zh,zh_tw,rnn_en".split(",");
    boolean result = false;
    for (String engine : engines) {
      if (locale.toString().equals(engine)) {
        result = unzipLocalDictionary(engine);
        return result;
      }
    }
    for (String engine : engines) {
      if (locale.getLanguage().equals(engine)) {
        result = unzipLocalDictionary(engine);
        return result;
      }
    }
    return result;
  }

  /**
   * A broadcast is sent only when info is non-null, a current locale exists, and info's locale
   * matches it.
   */
  private void notifyDictionaryReady(DictLocalInfo info, String oldPath) {
    if (info != null) {
      SubtypeSwitcher switcher = SubtypeSwitcher.getInstance();
      Locale currentLocale = switcher.getCurrentLocale();
      if (currentLocale != null && DictionaryUtils.Helper.isSameLocale(info.usingLocale,
          currentLocale.toString())) {
        String dictType = DictionaryUtils.Helper.getDictTypeName(info.engineType, info.dictType);
        Intent newDictBroadcast =
            new Intent("com.leagoo.qisiemoji.inputmethod.dictionarypack.aosp.newdict");

        newDictBroadcast.putExtra("dict_type", dictType);
        newDictBroadcast.putExtra("dict_locale", info.usingLocale);
        // The old path is attached only when it names an existing file.
        if (!TextUtils.isEmpty(oldPath) && new File(oldPath).exists()) {
          newDictBroadcast.putExtra("old_dict_file_path", oldPath);
        }

        if (LogUtils.isLoggable(TAG)) {
          Log.v(TAG, "notify dictionary ready : type = " + dictType +
              ", locale = " + info.usingLocale);
        }
        appContext.sendBroadcast(newDictBroadcast);
      }
    }
  }

  /**
   * Deletes each entry of the dictionary directory whose name the store has no record for; a null
   * listing is skipped.
   */
  private void removeUnknownFiles() {
    File dictDir = DictionaryPaths.getDictionaryDir(appContext);
    if (dictDir.exists() && dictDir.isDirectory()) {
      File[] dictFiles = dictDir.listFiles();
      if (dictFiles != null && dictFiles.length > 0) {
        for (File dict : dictFiles) {
          if (dict != null && DictionaryInfoStore.findByFileName(dict.getName()) == null) {
            dict.delete();
          }
        }
      }
    }
  }

  /**
   * Engines are prepared one after another; a false result for one does not stop the loop.
   */
  private void unzipAllDictionaries() {
    ensureInitialized();
    String[] dictionaries = "en,e_en,zh,zh_tw,rnn_en".split(",");
    for (String engine : dictionaries) {
      unzipLocalDictionary(engine);
    }
  }

  /**
   * Retrieve dictionary file path with given locale and dictionary type.
   */
  public String getDictionaryFilePath(Locale locale, int dictType, int dictId) {
    ensureInitialized();
    return DictionaryPaths.getDictionaryFilePath(appContext, locale, dictType, dictId);
  }

  /**
   * Asynchronous prepare all local dictionaries.
   */
  public void prepareDictionariesAsync() {
    // Returns at once; extraction happens on the executor after any earlier queued jobs.
    executor.execute(new Runnable() {
      @Override
      public void run() {
        unzipAllDictionaries();
      }
    });
  }

  /**
   * Notify dictionary downloaded.
   */
  public void onDictionaryDownloaded(final DictDownloadData downloadData) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        if (LogUtils.isLoggable(TAG)) {
          Log.v(TAG, "onDictionaryDownloaded " + downloadData.toString());
        }
        DictDownloadInfo dictInfo = downloadData.dictInfo;
        // The new record pairs the download's metadata with the locale it was downloaded for and
        // the file name derived from the download info.
        DictLocalInfo newLocalInfo = new DictLocalInfo(
            dictInfo.engineType,
            downloadData.toDownLocale,
            dictInfo.locale,
            dictInfo.version,
            dictInfo.dictType,
            dictInfo.isABTestDict,
            DictionaryPaths.getDictFileName(dictInfo),
            dictInfo.size);

        // Recorded before the first initialisation, whose clean-up deletes the files the store
        // doesn't know. A notification is sent only when updateLocalInfo returns non-null.
        boolean updated = DictionaryInfoStore.updateLocalInfo(appContext, newLocalInfo) != null;
        ensureInitialized();
        if (updated) {
          // The previous record, if any, gives the old file's path so the receiver can hand it to
          // the engine's onDictionaryUpdated.
          DictLocalInfo oldDictLocalInfo = DictionaryInfoStore.getOldLocalInfo(appContext, newLocalInfo);
          File oldDictFile = null;
          if (oldDictLocalInfo != null) {
            File dictDir = DictionaryPaths.getDictionaryDir(appContext);
            oldDictFile = new File(dictDir, DictionaryPaths.getDictFileName(oldDictLocalInfo));
          }
          if (oldDictFile != null && oldDictFile.exists()) {
            notifyDictionaryReady(newLocalInfo, oldDictFile.getAbsolutePath());
          } else {
            notifyDictionaryReady(newLocalInfo, null);
          }
        }
      }
    });
  }

  /**
   * Asynchronously prepares the local dictionary for the given locale.
   */
  public void prepareLocaleAsync(final Locale locale) {
    // A null locale queues nothing; otherwise the dictionary key is derived from the locale string
    // by StringUtils.getDictKey.
    if (locale != null) {
      executor.execute(new Runnable() {
        @Override
        public void run() {
          ensureInitialized();
          unzipLocalDictionary(StringUtils.getDictKey(locale.toString()));
        }
      });
    }
  }

  /**
   * Ensure local dictionary is ready.
   *
   * @param dictName The dictionary name to be ready.
   * @return True if the dictionary state is ready, false otherwise.
   */
  public boolean ensureLocalDictionary(String dictName) {
    // This runs synchronously on the caller's thread, not through the executor. Like the other
    // public methods, it calls ensureInitialized first.
    ensureInitialized();
    // May block the caller for a full extraction; returns the same result as unzipLocalDictionary.
    return unzipLocalDictionary(StringUtils.getDictKey(dictName));
  }

  /**
   * True when the path lookup for this locale and type yields a non-empty string; the file's
   * existence is not checked here.
   */
  public boolean hasDictionary(Locale locale, int dictType) {
    ensureInitialized();
    return !TextUtils.isEmpty(DictionaryPaths.getDictionaryFilePath(appContext, locale, dictType));
  }

  /**
   * The first directory, in getDictionaryDirs order, that holds the file wins; null when none
   * does.
   */
  public File getDictionaryFile(String fileName) {
    ensureInitialized();
    File result = null;
    File[] dictDirs = DictionaryPaths.getDictionaryDirs(appContext);
    String dictName = DictionaryPaths.getDictFileName(fileName);
    for (File dir : dictDirs) {
      File file = new File(dir, dictName);
      if (file.exists()) {
        result = file;
        break;
      }
    }
    return result;
  }

  /**
   * Returns a list of dictionary files with given locale.
   */
  public ArrayList<AssetFileAddress> getDictionaryFiles(Locale locale) {
    if (LogUtils.isLoggable(TAG)) {
      Log.v(TAG, "getDictionaryFiles->" + locale.toString());
    }
    ensureInitialized();
    ArrayList<AssetFileAddress> list = CollectionUtils.newArrayList();
    // The dictionary type is chosen by EngineSelector from the locale.
    String dictPath = DictionaryPaths.getDictionaryFilePath(
        appContext,
        locale,
        EngineSelector.getDictType(locale));
    AssetFileAddress dictFile = null;
    boolean pathEmpty = TextUtils.isEmpty(dictPath);
    // The returned list holds at most one entry; it is empty when there is no path or the file is
    // missing, and a missing file is also reported.
    if (!pathEmpty) {
      File file = new File(dictPath);
      if (file.exists()) {
        dictFile = AssetFileAddress.fromFileName(dictPath);
      } else {
        LogUtils.reportException(TAG, new RuntimeException("dict size check failed."));
      }
    }
    if (dictFile != null) {
      list.add(dictFile);
      if (LogUtils.isLoggable(TAG)) {
        Log.v(TAG, "get dictionary files list size " + list.size());
        for (AssetFileAddress file : list) {
          Log.v(TAG, "dictionary file " + ((file != null) ? file.filename : "Null"));
        }
      }
    }
    return list;
  }
}
