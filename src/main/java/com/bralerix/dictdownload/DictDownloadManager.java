/*
 * Singleton that decides when to ask the server for dictionary updates and when to start
 * downloads. checkDictUpdates collects locales on a background thread and calls downloadDict for
 * several engine types each. downloadDict applies a fetch-failure throttle, and fetchDictInfo
 * builds the request from the locally stored version and posts it to a handler.
 * fetchDictInfoInternal skips URLs still inside their Cache-Control max-age before enqueueing. A
 * newer version goes either to the caller's callback or straight to startDownload, which applies
 * its own download-failure throttle and enqueues a task with listeners.
 */
package com.bralerix.dictdownload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.android.inputmethod.core.dictionary.DictionaryInfoStore;
import com.android.inputmethod.core.dictionary.DictionaryPaths;
import com.android.inputmethod.core.engine.EngineSelector;
import com.android.inputmethod.latin.navigation.NavigationConfig;
import com.android.inputmethod.latin.utils.StringUtils;
import com.bralerix.application.AppHelper;
import com.bralerix.feature.FeatureManager;
import com.bralerix.download.DownloadListener;
import com.bralerix.download.DownloadManager;
import com.bralerix.download.DownloadTask;
import com.bralerix.model.app.DictDownloadData;
import com.bralerix.model.app.DictDownloadInfo;
import com.bralerix.model.app.DictLocalInfo;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.util.LogUtils;
import com.bralerix.util.PrefUtils;
import com.qisiemoji.inputmethod.AppConfig2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DictDownloadManager {
    private static final String LOG_TAG = LogUtils.getTag("DictDownload");
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static DictDownloadManager instance = new DictDownloadManager();

    /**
     * Created on first use by putDictData or getDictDataMap.
     */
    private Map<String, DictDownloadData> dictDataMap;
    private Map<String, String> localeUrlMap;

    /**
     * failedFetchCount and lastFetchTime form an eight-hour window for fetch throttling; both are
     * read and written under the manager's lock in downloadDict and incrementFetchFailures.
     */
    private int failedFetchCount = 0;
    private long lastFetchTime = 0;
    /**
     * Both maps are keyed by the full request URL: fetchTimestamps holds the wall-clock time of
     * the last enqueue, cacheMaxAges the server's max-age converted to milliseconds.
     */
    private Map<String, Long> fetchTimestamps = new HashMap<>();
    private Map<String, Long> cacheMaxAges = new HashMap<>();
    /**
     * Counterparts for download throttling, used by startDownloadInternal and raised through
     * incrementDownloadFailures.
     */
    private int failedDownloadCount = 0;
    private long lastDownloadCheckTime = 0;
    /**
     * Wall-clock time of the last checkDictUpdates run, limiting it to once per ten minutes.
     */
    private long lastUpdateCheckTime = 0;

    public static DictDownloadManager getInstance() {
        return instance;
    }

    /**
     * onFetchError gets 0 when the cache has not expired or the server offers no newer dictionary,
     * and 1 when the request failed or the response had no body.
     */
    public interface DictFetchCallback {
        void onFetchSuccess(DictDownloadData dictData);

        void onFetchError(int errorCode);

    }

    /**
     * The URL string is the cache key. A URL is skipped only when both a timestamp and a max-age
     * are known, so a URL whose responses never carried a parsable max-age is fetched on every
     * call.
     */
    private void fetchDictInfoInternal(final Call<ResultData<DictDownloadData>> api, final DictFetchCallback callback, final int version) {
        String url = api.request().url().toString();
        long currentTime = System.currentTimeMillis();

        if (fetchTimestamps.containsKey(url) && cacheMaxAges.containsKey(url)) {
            Long lastFetch = fetchTimestamps.get(url);
            if (lastFetch != null) {
                // Example: a stored max-age of 3600000 ms and a fetch 30 minutes ago gives 1800000
                // < 3600000, so the request is skipped.
                if (currentTime - lastFetch < cacheMaxAges.get(url)) {
                    // not expired
                    if (callback != null) {
                        callback.onFetchError(0);
                    }
                    return;
                }
            }
        }
        // The timestamp is recorded before the response arrives, so a request that later fails
        // still restarts the cache window if a max-age was stored earlier.
        fetchTimestamps.put(url, currentTime);
        api.enqueue(new Callback<ResultData<DictDownloadData>>() {
            @Override
            public void onResponse(Call<ResultData<DictDownloadData>> api, Response<ResultData<DictDownloadData>> response) {
                DictDownloadData dictData = null;
                if (response != null && response.body() != null) {
                    // A nonzero errorCode, a missing body or a transport failure counts toward
                    // failedFetchCount.
                    if (response.body().errorCode != 0) {
                        incrementFetchFailures();
                    }
                    // Processing continues after a nonzero errorCode, so data sent alongside an
                    // error can still trigger a download.
                    dictData = response.body().data;
                    if (LogUtils.isLoggable(LOG_TAG)) {
                        if (dictData != null) {
                            Log.v(LOG_TAG, " fetchDictInfoInternal " + dictData.toString());
                        }
                    }
                    // An update needs needDown equal to 1, a dictInfo and a server version above
                    // the local one: local 3 with server 4 qualifies, server 3 does not.
                    if (dictData != null && dictData.needDown == 1
                            && dictData.dictInfo != null
                            && dictData.dictInfo.version > version) {
                        // With a callback the caller decides whether to download, and the method
                        // returns before Cache-Control is read; only callback-less fetches record
                        // a max-age.
                        if (callback != null) {
                            callback.onFetchSuccess(dictData);
                            return;
                        }
                        // Without a callback the download starts at once with the default
                        // listener.
                        startDownload(dictData, null);
                    } else if (callback != null) {
                        callback.onFetchError(0);
                        return;
                    }
                    try {
                        // Only the first comma-separated directive is parsed: for "max-age=600,
                        // public" the value 600 becomes 600000 ms, while "public, max-age=600"
                        // stores nothing because "public" has no "=".
                        String maxAge = response.headers().get("Cache-Control");
                        if (!TextUtils.isEmpty(maxAge)) {
                            maxAge = maxAge.split(",")[0];
                            if (!TextUtils.isEmpty(maxAge)) {
                                String[] partArray = maxAge.split("=");
                                if (partArray.length > 1) {
                                    cacheMaxAges.put(api.request().url().toString(), Long.parseLong(partArray[1].trim()) * 1000);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A non-numeric value makes parseLong throw; the exception is logged and
                        // no max-age is stored.
                        LogUtils.logException(e);
                    }
                } else {
                    // A null response or body counts as a fetch failure.
                    incrementFetchFailures();
                    if (callback != null) {
                        callback.onFetchError(1);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultData<DictDownloadData>> call, Throwable t) {
                incrementFetchFailures();
                if (callback != null) {
                    callback.onFetchError(1);
                }
            }
        });
    }

    /**
     * Used by checkDictUpdates; it never passes a callback, so a found update downloads directly.
     */
    public void downloadDict(int type, int dictType, String locale) {
        if (LogUtils.isLoggable(LOG_TAG)) {
            Log.v(LOG_TAG, String.format("downloadDict : engine type : %d , dict type is %d, locale is %s ",
                    type, dictType, locale));
        }
        long currentTime = System.currentTimeMillis();
        // Stop fetching after more than three failures within eight hours
        synchronized (this) {
            // The window is 8 hours (28800000 ms) from lastFetchTime. With four or more failures
            // two hours in, the call returns; after nine hours the window restarts and the counter
            // resets to 0. Because lastFetchTime starts at 0, the first call always opens a
            // window.
            if (currentTime - lastFetchTime < 1000 * 60 * 60 * 8) {
                if (failedFetchCount > 3) {
                    return;
                }
            } else {
                lastFetchTime = currentTime;
                failedFetchCount = 0;
            }
        }
        // The fetch runs outside the lock; its failures are counted later on the response path.
        fetchDictInfo(type, dictType, locale, null);
    }

    /**
     * Callers can pass a callback here; unlike downloadDict, this method applies no failure
     * throttle.
     */
    public void fetchDictInfo(final int type, final int dictType,
                              final String locale, final DictFetchCallback callback) {
        if (LogUtils.isLoggable(LOG_TAG)) {
            Log.v(LOG_TAG, String.format("fetchDictInfo : engine type : %d , dict type is %d, locale is %s ",
                    type, dictType, locale));
        }
        final Context context = AppHelper.getContext();
        int abTest = 0;
        int isAbTest = 0;
        if (!AppConfig2.oemMode) {
            abTest = FeatureManager.getInstance().isFeatureEnabled(context, "ab_dictionary") ? 1 : 0;
        }
        int typeModel = EngineSelector.getEngineType(type);
        String using = locale;
        int version = 0;
        // A stored local record overrides the locale sent as in use and supplies the version the
        // server compares against; without one the version is 0, so any server version above 0
        // counts as newer.
        DictLocalInfo info = DictionaryInfoStore.
                getDictionaryInfo(context, type, dictType, StringUtils.getDictKey(locale));
        if (info != null) {
            using = info.usingLocale;
            version = info.version;
            isAbTest = info.isABTestDict;
        }
        final int localVersion = version;
        final Call<ResultData<DictDownloadData>> call;
        // OEM builds send 0 for abTest and isAbTest and pass 2 instead of 1 as the last argument.
        if (AppConfig2.oemMode) {
            call = RequestManager.getInstance().getDefaultApi().requestDictInfo(locale,
                    using, version, type, typeModel, dictType, 0, 0, 2);
        } else {
            call = RequestManager.getInstance().getDefaultApi().requestDictInfo(locale,
                    using, version, type, typeModel, dictType, abTest, isAbTest, 1);
        }
        // The cache check and enqueue are deferred to the handler from AppHelper.getMainHandler2
        // instead of running on the caller's thread, which for checkDictUpdates is a background
        // thread.
        AppHelper.getMainHandler2().post(new Runnable() {
            @Override
            public void run() {
                fetchDictInfoInternal(call, callback, localVersion);
            }
        });
    }

    public void startDownload(DictDownloadData data, DownloadListener[] listeners) {
        startDownloadInternal(data, listeners, false);
    }

    /**
     * force skips the throttle entirely; passing listeners also lets a download through after the
     * failure limit, so only listener-less starts are blocked.
     */
    public void startDownloadInternal(DictDownloadData data, DownloadListener[] listeners, boolean force) {
        // Stop downloading after more than three failures within eight hours
        long currentTime = System.currentTimeMillis();
        if (!force) {
            // Same eight-hour window and limit as downloadDict, but with its own timestamp and
            // counter.
            if (currentTime - lastDownloadCheckTime < 1000 * 60 * 60 * 8) {
                if (failedDownloadCount > 3 && listeners == null) {
                    return;
                }
            } else {
                lastDownloadCheckTime = currentTime;
                failedDownloadCount = 0;
            }
        }
        DictDownloadInfo info = data.dictInfo;
        DownloadTask task = DownloadManager.getInstance().getTask(info.downloadUrl);
        // Stays 0 when no task exists for the URL.
        int DownloadStatus = 0;
        if (task != null) {
            DownloadStatus = task.getResult().getStatus();
        }
        // Only an existing task whose status is 2 prevents a new one; any other status, or no
        // task, leads to a fresh task at the path from DictionaryPaths.
        if (DownloadStatus != 2) {
            String path = DictionaryPaths.getDownloadPath(AppHelper.getContext(), data);
            task = DownloadManager.getInstance().createTask(info.downloadUrl, path);
            // With no listeners given, DictDownloadListener is attached so the file is still
            // unzipped, verified and counted; caller-supplied listeners replace it entirely.
            if (listeners == null || listeners.length == 0) {
                task.addListener(new DictDownloadListener(data));
            } else {
                for (DownloadListener listener : listeners) {
                    task.addListener(listener);
                }
            }
            DownloadManager.getInstance().enqueue(task);
        }
    }

    public void putDictData(String key, DictDownloadData data) {
        if (dictDataMap == null) {
            dictDataMap = new HashMap<>();
        }
        dictDataMap.put(key, data);
    }

    /**
     * A missing preference reads as 0, so the first check on a device is always due.
     */
    public boolean needsUpdateCheck(Context context) {
        long lastUpdateTime = PrefUtils.getLong(context,
                "pref_key_check_dict_update_time", 0L);
        long now = System.currentTimeMillis();
        // update dict every 24 hours
        return now - lastUpdateTime > 86400000;
    }

    /**
     * Pairs with needsUpdateCheck; until this is called, the check keeps returning true.
     */
    public void saveUpdateCheckTime(Context context) {
        PrefUtils.putLong(context, "pref_key_check_dict_update_time",
                System.currentTimeMillis());
    }

    public Map<String, DictDownloadData> getDictDataMap() {
        if (dictDataMap == null) {
            dictDataMap = new HashMap<>();
        }
        return dictDataMap;
    }

    public Map<String, String> getDownloadUrlMap() {
        if (localeUrlMap == null) {
            localeUrlMap = new HashMap<>();
        }
        return localeUrlMap;
    }

    public void checkDictUpdates() {
        if (!AppConfig2.oemMode) {
            // 10000 * 60 is 600000 ms, ten minutes; Math.abs also allows a run when the clock has
            // moved back by more than that.
            if (Math.abs(System.currentTimeMillis() - lastUpdateCheckTime) > 10000 * 60) {
                // Set before the thread starts, so a second call within ten minutes returns at
                // once even while the first run is still going.
                lastUpdateCheckTime = System.currentTimeMillis();
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // A set, so a locale shared by several languages is requested once per
                        // engine type.
                        Set<String> locales = new HashSet<>();
                        if (LanguageManager.isLoaded()) {
                            for (Language language : LanguageManager.getInstance().getEnabledLanguages()) {
                                if (language.getLocale() != null) {
                                    locales.add(language.getLocale());
                                    // Also adds the locale of the language that getLanguage maps
                                    // this one to, when that is a different language.
                                    if (LanguageManager.getInstance().getLanguage(language) != language) {
                                        locales.add(LanguageManager.getInstance().getLanguage(language).getLocale());
                                    }
                                }
                            }
                        }

                        // getLocaleCodes is read even when LanguageManager is not loaded.
                        for (String s : LanguageManager.getInstance().getLocaleCodes()) {
                            locales.add(s);
                        }
                        for (String locale : locales) {
                            // Each locale is requested for its own engine type and for type 3,
                            // plus type 9 when EngineSelector supports its key; every call passes
                            // through the fetch throttle separately.
                            downloadDict(EngineSelector.getEngineType(locale), 0, locale);
                            downloadDict(3, 0, locale);
                            if (EngineSelector.isEngineSupported(StringUtils.getDictKey(locale))) {
                                downloadDict(9, 0, locale);
                            }
                        }
                        if (NavigationConfig.isEngine4Enabled()) {
                            for (String locale : locales) {
                                // If the device locale string starts with this locale and has a
                                // country, the device's language_country is requested instead:
                                // device en_GB with locale en requests en_GB.
                                if (Locale.getDefault().toString().startsWith(locale) && !TextUtils.isEmpty(Locale.getDefault().getCountry())) {
                                    downloadDict(4, 0, new Locale(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry()).toString());
                                } else {
                                    downloadDict(4, 0, locale);
                                }
                            }
                        }
                        if (NavigationConfig.isEngine6Enabled()) {
                            for (String locale : locales) {
                                downloadDict(6, 0, locale);
                            }
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Raised from DictDownloadListener.onError and from DictUnzipTask when extraction or checks
     * fail.
     */
    public void incrementDownloadFailures() {
        failedDownloadCount++;
    }

    /**
     * Synchronized on the manager, the same lock downloadDict holds while it reads and resets
     * failedFetchCount; called from the Retrofit callbacks.
     */
    private synchronized void incrementFetchFailures() {
        failedFetchCount++;
    }

}
