/*
 * Suggests stickers while the user types and after text is sent, and keeps a list of sticker
 * groups in a local file. Typed text is matched against lower-cased tag sets from a sticker
 * config. A matching tag is first looked up in one of two SharedPreferences caches of earlier
 * recommendations; on a miss, a message on a main-looper handler triggers a server request, whose
 * image is downloaded into a disk LRU cache before the sticker is cached and returned through a
 * StickerCallback. Results go out as StickerSuggestData through SuggestionListener callbacks, and
 * SuggestionCallback moves them to the main thread, where a popup is posted through EventBus2. A
 * work HandlerThread first captures the current tag with message 1001 and then runs the after-send
 * search with message 1000, so 1001 must come before 1000; updateEditorState must also run before
 * any suggestion can show. Local groups live in one JSON file guarded by a lock, with an in-memory
 * copy used for tag lookups.
 */
package com.bralerix.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.AppCompatImageView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.core.engine.suggest.SuggestionListener;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.SubtypeSwitcher;
import com.android.inputmethod.latin.utils.InputTypeUtils;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.ParameterizedType;
import com.bumptech.glide.Glide;
import com.kikatech.featureconfig.FeatureConfigManager;
import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.config.KeyboardConfigHolder;
import com.bralerix.inputmethod.keyboard.config.SuggestionCache;
import com.bralerix.inputmethod.keyboard.session.EditorInfoHolder;
import com.bralerix.inputmethod.keyboard.session.InputState;
import com.bralerix.inputmethod.keyboard.input.InputLogic;
import com.bralerix.inputmethod.keyboard.service.EmojiService;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.inputmethod.keyboard.sticker.EventArgs;
import com.bralerix.inputmethod.keyboard.sticker.EventBus2;
import com.bralerix.inputmethod.keyboard.sticker.StickerSuggestPopup;
import com.bralerix.inputmethod.keyboard.StickerSuggestData;
import com.bralerix.inputmethod.keyboard.ui.util.MessageHelper;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.model.Sticker2;
import com.bralerix.model.app.AppConfig;
import com.bralerix.model.app.ConfigSticker2;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.util.DensityUtils;
import com.bralerix.util.ExperimentUtils;
import com.bralerix.util.FileUtils2;
import com.bralerix.util.HashUtils;
import com.bralerix.util.LogUtils;
import com.bralerix.util.PackageUtils;
import com.bralerix.util.PrefUtils;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import okhttp3.Request;
import okhttp3.internal.cache.DiskLruCache;
import okhttp3.internal.io.FileSystem;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Receives config updates from two sources. KeyboardConfigHolder delivers the app config, whose
 * sticker group is searched first. SuggestionCache delivers the ConfigSticker2 holding tags,
 * delays and supported apps. The constructor applies the current value of each before registering
 * as a listener.
 */
public class StickerSuggestionManager implements SuggestionCache.Listener<ConfigSticker2>,
        KeyboardConfigHolder.Listener {

    private static final String TAG = "Sticker2";

    /**
     * Supported apps keyed by package name, filled from the sticker config. Because it is static,
     * every instance shares it. updateEditorState treats a package with no entry as unsupported,
     * and showSuggestionPopup attaches the entry to the popup event.
     */
    private static final Map<String, ConfigSticker2.ApplicationInfo> appInfoMap =
            new HashMap<String, ConfigSticker2.ApplicationInfo>();

    /**
     * Set once by getInstance; PopupHandler, the tasks and several methods reach the manager only
     * through it.
     */
    private static StickerSuggestionManager instance;

    /**
     * Guards stickerGroups, every read and write of the local group file, and the lazy setup of
     * suggestionNewEnabled. Java monitors are reentrant, so the save methods can call
     * loadStickerGroups and writeStickerGroups while already holding it.
     */
    private final Object lock = new Object();

    /**
     * Runs on the main looper. Each message's what is hashTagKey(tag, type), which lets
     * hasPendingMessage skip a second request for the same tag and type while one is still queued.
     */
    private Handler handler = new PopupHandler(Looper.getMainLooper());

    /**
     * -1 before the first updateEditorState, then 0 or 1; isSuggestionShown is true only for 1.
     */
    private int suggestState = -1;

    /**
     * Same -1/0/1 scheme as suggestState, set in updateEditorState from whether the current
     * package has an app entry.
     */
    private int appSupported = -1;

    /**
     * -1 means not yet computed. isStickerFeatureOn fills it with 0 or 1 on the first call and
     * keeps that answer afterwards.
     */
    private int stickerEnabledCache = -1;

    /**
     * Null until first read. refreshSuggestionPref reloads it from preferences unless
     * setSuggestionNew has been called.
     */
    private Boolean suggestionNewEnabled = null;

    private boolean labelDisplay = true;

    /**
     * Set true by the group save methods and by setReady; only reported by isReady.
     */
    private boolean ready = false;

    /**
     * Written by message 1001 and consumed, then cleared, by message 1000. Both run on the work
     * thread, so the two never overlap.
     */
    private String currentTag;

    public boolean enabled = false;

    /**
     * Tags that trigger a suggestion while typing. They are stored lower-cased, so lookups must be
     * lower-cased too. The wrapper makes each single call on the set synchronized.
     */
    protected Set<String> tags = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Tags matched by suggestAfterSend, stored lower-cased like tags.
     */
    protected Set<String> tagsAfterSend = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Once true, refreshSuggestionPref stops overwriting suggestionNewEnabled with the stored
     * preference.
     */
    private boolean suggestionNewSetByUser = false;
    /**
     * One runnable reused for every suggestion. SuggestionCallback overwrites its data and reposts
     * it, so only the latest suggestion reaches the popup.
     */
    private PendingSuggestion pendingSuggestion = new PendingSuggestion();

    /**
     * Milliseconds. computeTagDelay uses this value only when SuggestionCache holds no
     * ConfigSticker2, and applyStickerConfig replaces it with any positive popupdelay.
     */
    private int popupDelay = 300;

    /**
     * Image URLs currently being downloaded by requestRecommendation, guarded by urlLock.
     */
    private HashSet<String> loadingUrls = new HashSet<>();

    /**
     * Makes clearStickerCache act once per instance.
     */
    private boolean cacheCleared = false;

    private ReentrantReadWriteLock urlLock = new ReentrantReadWriteLock();

    /**
     * In-memory copy of the local group file, reloaded by queryStickersByTag once it is an hour
     * old or empty; cleared and refilled only under lock.
     */
    private final List<Sticker2.StickerGroup> stickerGroups = new ArrayList<>();

    /**
     * Online group from the app config. queryStickersByTag searches it before the local groups, so
     * its stickers come first.
     */
    private Sticker2.StickerGroup stickerConfigGroup;

    /**
     * elapsedRealtime of the last cache refill; the initial 0 makes the first query reload from
     * disk.
     */
    private long lastLoadTime = 0;

    /**
     * Gates the background refresh of local groups in syncStickers through isDue and markDone,
     * under its own preference key.
     */
    private final DailyFlag updateTracker = new DailyFlag("pref_sitcker2_update");

    /**
     * Gates the settings report event in syncStickers the same way.
     */
    private final DailyFlag reportTracker = new DailyFlag("pref_sticker2_setting_log_report");

    /**
     * Typing-suggestion cache: the key is the tag and the value is the recommended Sticker2 as
     * JSON. saveSticker writes it and removeSticker clears it, both with type 0.
     */
    protected SharedPreferences popupPrefs;
    /**
     * After-send cache with the same layout, used with type 1.
     */
    protected SharedPreferences popupAfterSendPrefs;
    /**
     * OkHttp disk cache holding recommendation images, keyed by HashUtils.hash of the image URL.
     */
    private DiskLruCache imageCache;

    /**
     * Package of the editor seen by the last updateEditorState; only sent with the tag-matched
     * analytics event.
     */
    private String lastPackageName;

    /**
     * Handler on a dedicated HandlerThread; it runs messages 1000 and 1001 one at a time in send
     * order.
     */
    private MessageHandler workHandler;

    /**
     * Configs are applied before the listeners are registered, so the instance starts with the
     * current values. With no cached ConfigSticker2, the bundled raw config supplies tags and
     * apps; if that parse fails, nothing is applied. The image cache is created with app version
     * 1, one value per entry, and a limit of 50 * 1024 * 1024 = 52,428,800 bytes.
     */
    public StickerSuggestionManager() {
        popupPrefs = AppHelper.getContext().getSharedPreferences("popup_new", Context.MODE_PRIVATE);
        popupAfterSendPrefs = AppHelper.getContext().getSharedPreferences("popup_after_send",
                Context.MODE_PRIVATE);
        applyAppConfig(KeyboardConfigHolder.getInstance().getAppConfig());
        KeyboardConfigHolder.getInstance().addListener(this);

        ConfigSticker2 configSticker2 =
                SuggestionCache.getInstance().getConfig(ConfigSticker2.class);

        applyStickerConfig(configSticker2 == null ? loadDefaultAppConfig() : configSticker2);

        SuggestionCache.getInstance().addListener(this);
        imageCache = DiskLruCache.create(FileSystem.SYSTEM,
                FileUtils2.getHttpCacheDir(AppHelper.getContext()), 1,
                1, 50 * 1024 * 1024);

        // getLooper is valid only after start; it waits until the thread's looper exists.
        HandlerThread thread = new HandlerThread(MessageHandler.class.getSimpleName());
        thread.start();
        workHandler = new MessageHandler(thread.getLooper());
    }

    /**
     * Queues a refresh of the cached sticker for this tag and type after sticker.cacheDelay ms,
     * clamped to 0..60000 by sendDelayedPopup. Its callbacks do nothing, so the only effect
     * happens in requestRecommendation: a new result is saved to the cache, and no result removes
     * the entry. Nothing is queued while a request for the same key is already pending.
     */
    private void scheduleStickerPopup(final Context context, final String tag,
                                      final String packageName, final Sticker2 sticker,
                                      final int type) {
        if (!hasPendingMessage(tag, type)) {
            sendDelayedPopup(context, tag, packageName, new StickerCallback() {
                @Override
                public void onStickerFound(Sticker2 sticker) {
                }

                @Override
                public void onNoSticker() {
                    // nothing to do
                }
            }, sticker.cacheDelay, type);
        }
    }

    /**
     * Appends each sticker in the group that has at least one tag equal to tag after lower-casing.
     * The break stops a sticker with two matching tags from being added twice. Callers lower-case
     * tag first. A null group or an empty sticker list adds nothing.
     */
    private void collectStickersByTag(Sticker2.StickerGroup group, List<Sticker2> stickers, String tag) {
        if (group != null) {
            List<Sticker2> groupStickers = group.stickers;
            if (groupStickers != null && groupStickers.size() > 0) {
                for (Sticker2 sticker : groupStickers) {
                    if (sticker.tags != null && sticker.tags.size() > 0) {
                        for (String t : sticker.tags) {
                            if (TextUtils.equals(t.toLowerCase(), tag)) {
                                stickers.add(sticker);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Local fallback used when no recommendation applies: all online and local stickers tagged
     * with the word. It is marked extra = 2 to set it apart from the 0 and 1 used by
     * showStickerSuggestion. An empty list reaches PendingSuggestion, which then dismisses the
     * popup.
     */
    private void emitSuggestion(String tag, SuggestionListener<StickerSuggestData> callback) {
        StickerSuggestData suggestion = new StickerSuggestData();
        suggestion.stickers = getInstance().queryStickersByTag(AppHelper.getContext(), tag);
        suggestion.keyword = tag;
        suggestion.popDelay = computeTagDelay(tag);
        suggestion.extra = 2;
        callback.onSuggestion(suggestion, false);
    }

    /**
     * Type 0 writes the typing cache and type 1 the after-send cache; other types store nothing. A
     * serialization failure is dropped silently and leaves the previous entry. apply writes
     * asynchronously.
     */
    private void saveSticker(String key, Sticker2 sticker, int type) {
        switch (type) {
            case 0: {
                try {
                    popupPrefs.edit().putString(key, LoganSquare.serialize(sticker,
                            new ParameterizedType<Sticker2>() {
                            })).apply();
                } catch (IOException e) {
                }
                break;
            }
            case 1: {
                try {
                    popupAfterSendPrefs.edit().putString(key, LoganSquare.serialize(sticker,
                            new ParameterizedType<Sticker2>() {
                            })).apply();
                } catch (IOException e) {
                }
                break;
            }
        }
    }

    /**
     * Type 0 and type 1 log different event names; other types log nothing. The package name comes
     * from updateEditorState and may still be null before it first runs.
     */
    private void logTagMatched(String tag, String packageName, Sticker2 sticker, int type) {
        Analytics.Params params = Analytics.newParams();
        params.putParam("package_name", packageName);
        if (sticker != null) {
            params.putParam("first_key", sticker.key);
        }
        params.putParam("tag", tag);
        switch (type) {
            case 0: {
                TraceLogger.logStickerEvent(
                        AppHelper.getContext(),
                        "sticker2_manager",
                        "sticker2_tag_matched",
                        "item",
                        params
                );
                break;
            }
            case 1: {
                TraceLogger.logStickerEvent(
                        AppHelper.getContext(),
                        "sticker2_manager",
                        "sticker2_after_send_tag_matched",
                        "item",
                        params
                );
                break;
            }
        }
    }

    /**
     * Only space, comma, period, exclamation mark and question mark count; tabs, newlines and
     * other punctuation do not.
     */
    public static boolean isSeparator(char c) {
        boolean matched = false;
        switch (c) {
            case ' ':
            case ',':
            case '.':
            case '!':
            case '?':
                matched = true;
                break;
        }
        return matched;
    }

    /**
     * For one package, suggestions are allowed only in multi-line editors. For a second package
     * they are never allowed. Every other package is allowed.
     */
    private boolean isInputAllowed(EditorInfo currentEditorInfo) {
        if (currentEditorInfo.packageName.equals("com.facebook.orca")) {
            return (currentEditorInfo.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                    != 0;
        } else {
            return !currentEditorInfo.packageName.equals("com.leagoo.qisiemoji.inputmethod");
        }
    }

    /**
     * The method is synchronized, so the inner check already runs under the class lock. The first
     * call builds the manager, registers its listeners and starts the work thread.
     */
    public static synchronized StickerSuggestionManager getInstance() {
        if (instance == null) {
            synchronized (StickerSuggestionManager.class) {
                if (instance == null) {
                    instance = new StickerSuggestionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Looks for an after-send tag in the text. It starts with the whole string, then drops leading
     * words one at a time via extractFirstWord until a tag matches or nothing is left. Each pass
     * either matches or leaves str strictly shorter or null, so the loop ends. For text where the
     * emoji service reports no word end, "good morning" is tried whole, then "morning", and then
     * the search stops.
     */
    private void suggestAfterSend(final Context context, final String tag, final String packageName,
                                  final SuggestionListener<StickerSuggestData> callback) {
        // While any popup is showing, nothing is suggested and the callback is not called.
        if (EventBus2.getInstance().isPopupShowing() ||
                TextUtils.isEmpty(tag)) {
            // if popup is showing or the text is empty, ignore
            return;
        }

        // After-send tags are lower-case, so the text is normalized the same way before matching.
        String str = tag.trim().toLowerCase();

        while (true) {
            final String realTag = findAfterSendTag(str);

            if (realTag == null) {
                // str only advances when nothing matched, so on a match it still holds the matched
                // text; the request is queued under realTag, which the pending-message check uses.
                str = extractFirstWord(str);
            }

            // Reached either on a match or when no words are left. In the second case realTag is
            // null, and the method ends without calling the callback.
            if (TextUtils.isEmpty(str) || !TextUtils.isEmpty(realTag)) {

                if (!TextUtils.isEmpty(realTag)) {
                    // When suggestions are not allowed, a null suggestion is passed;
                    // PendingSuggestion turns that into dismissing the popup.
                    if (isSuggestionAllowed()) {
                        Sticker2 sticker2 = getAfterSendSticker(realTag);
                        boolean isCacheHit = sticker2 != null;

                        // A cached sticker is shown at once, and a refresh for it is queued
                        // further down.
                        if (isCacheHit) {
                            showStickerSuggestion(sticker2, realTag, callback, 1);
                        }

                        if (!isCacheHit) {
                            if (!hasPendingMessage(realTag, 1)) {
                                // With delay 0, the request goes out on the next pass of the main
                                // looper; its result is shown only if the text before the cursor
                                // is still empty.
                                sendDelayedPopup(context, realTag, packageName, new StickerCallback() {
                                    @Override
                                    public void onStickerFound(Sticker2 sticker) {
                                        if (InputLogic.getInstance().getTextBeforeCursor().length() > 0) {
                                            // 在等待预测面板出现的时候，用户又开始输入了
                                            // 则本次预测不展示
                                            return;
                                        }
                                        showStickerSuggestion(sticker, realTag, callback, 1);
                                        // After a fresh result is shown, a later refresh is queued
                                        // using the sticker's cacheDelay.
                                        scheduleStickerPopup(context, realTag, packageName, sticker, 1);
                                    }

                                    @Override
                                    public void onNoSticker() {
                                        // nothing to do
                                    }
                                }, 0, 1);
                            }
                        } else {
                            scheduleStickerPopup(context, realTag, packageName, sticker2, 1);
                        }
                    } else {
                        callback.onSuggestion(null, false);
                    }
                }
                break;
            }
        }
    }

    /**
     * Keeps the previous online group when the config or its stickerNewConfig is null. Each
     * non-null sticker in the group gets source "online", which changes the config's own objects.
     */
    private void applyAppConfig(AppConfig appConfig) {
        if (appConfig != null && appConfig.stickerNewConfig != null) {
            stickerConfigGroup = appConfig.stickerNewConfig;
            if (stickerConfigGroup.stickers != null && !stickerConfigGroup.stickers.isEmpty()) {
                for (Sticker2 sticker : stickerConfigGroup.stickers) {
                    if (sticker != null) {
                        sticker.source = "online";
                    }
                }
            }
        }
    }

    /**
     * Each part is replaced only when present. A null tags array keeps the old set, while an empty
     * array clears it. A popupdelay of 0 or less keeps the current delay. A null or empty
     * applications list keeps the old app map. Tags are lower-cased here because lookups
     * lower-case the typed text. When two apps share a package name, the later one wins.
     */
    private void applyStickerConfig(ConfigSticker2 configSticker2) {
        if (configSticker2 != null) {
            if (configSticker2.tags != null) {
                tags.clear();
                for (int i = 0; i < configSticker2.tags.length; i++) {
                    if (!TextUtils.isEmpty(configSticker2.tags[i])) {
                        tags.add(configSticker2.tags[i].toLowerCase());
                    }
                }
            }
            if (configSticker2.popupdelay > 0) {
                popupDelay = configSticker2.popupdelay;
            }

            if (configSticker2.applications != null
                    && configSticker2.applications.size() > 0) {
                appInfoMap.clear();
                for (int i = 0; i < configSticker2.applications.size(); i++) {
                    appInfoMap.put(configSticker2.applications.get(i).packageName,
                            configSticker2.applications.get(i));
                }
            }

            if (configSticker2.tags_after_send != null) {
                tagsAfterSend.clear();
                for (int i = 0; i < configSticker2.tags_after_send.length; i++) {
                    if (!TextUtils.isEmpty(configSticker2.tags_after_send[i])) {
                        tagsAfterSend.add(configSticker2.tags_after_send[i].toLowerCase());
                    }
                }
            }
        }
    }


    /**
     * Key for the main handler's messages. Example: "hi".hashCode() is 104 * 31 + 105 = 3329, so a
     * typing request for "hi" uses 3329 and an after-send request uses 3330.
     */
    private int hashTagKey(String tag, int type) {
        return tag.hashCode() + type;
    }

    /**
     * Finds the last non-separator, scanning down to index 1, and cuts right after it. For "hi!!"
     * it checks '!' at 3 and 2, stops at 'i' at 1 and returns "hi". If that range holds no
     * non-separator, null is returned. Null or empty input comes back unchanged.
     */
    public static String stripTrailingSeparators(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            int earlyOut = 0;

            for (int i = tag.length() - 1; i > 0; i--) {
                if (!isSeparator(tag.charAt(i))) {
                    earlyOut = i + 1;
                    break;
                }
            }
            if (earlyOut <= 0) {
                return null;
            }
            return tag.substring(0, earlyOut);
        }
        return tag;
    }

    /**
     * Returns the text from the first non-separator on: ",, hi" gives "hi". A string of only
     * separators gives null. Null or empty input comes back unchanged.
     */
    public static String stripLeadingSeparators(final String tag) {
        if (!TextUtils.isEmpty(tag)) {
            int earlyOut = tag.length();

            for (int i = 0; i < tag.length(); i++) {
                if (!isSeparator(tag.charAt(i))) {
                    earlyOut = i;
                    break;
                }
            }
            if (earlyOut >= tag.length()) {
                return null;
            }
            return tag.substring(earlyOut);
        }
        return tag;
    }

    /**
     * Returns what follows the first word, with leading separators removed, or null when nothing
     * follows. The word ends at the first separator, or where the emoji service reports a word end
     * at or after the current index; at index 0 the cut goes one past that reported end. With no
     * reported word end, "good morning" stops at the space at index 4 and returns "morning", while
     * "hello" leaves index at 0 and returns null.
     */
    public static String extractFirstWord(String tag) {
        String result = tag;
        if (!TextUtils.isEmpty(tag)) {
            tag = stripLeadingSeparators(tag);
            if (!TextUtils.isEmpty(tag)) {
                int index = 0;
                EmojiService emojiService = (EmojiService) ServiceManager.get(ServiceCreator.SERVICE_EMOJI);
                for (int i = 0; i < tag.length(); i++) {
                    if (isSeparator(tag.charAt(i))) {
                        index = i;
                        break;
                    }
                    int wordEnd = emojiService.getWordEnd(tag, i);
                    if (wordEnd >= i) {
                        if (i <= 0) {
                            index = wordEnd + 1;
                        } else {
                            index = i;
                        }
                        break;
                    }
                }
                // An index of 0 means no boundary was found, and an index at or past the end means
                // nothing follows; both give null.
                if (index == 0) {
                    return null;
                } else if (index >= tag.length()) {
                    return null;
                } else {
                    return stripLeadingSeparators(tag.substring(index));
                }
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * The read lock is enough for the lookup; the write lock serializes adds and removes.
     */
    private boolean isUrlLoading(String url) {
        urlLock.readLock().lock();
        boolean result = loadingUrls.contains(url);
        urlLock.readLock().unlock();
        return result;
    }

    private void markUrlLoading(String str) {
        urlLock.writeLock().lock();
        loadingUrls.add(str);
        urlLock.writeLock().unlock();
    }

    private void unmarkUrlLoading(String str) {
        urlLock.writeLock().lock();
        loadingUrls.remove(str);
        urlLock.writeLock().unlock();
    }


    /**
     * Returns null when parsing fails; the IOException is only printed.
     */
    private Sticker2 readPopupSticker(String key) {
        Sticker2 sticker2 = null;
        try {
            sticker2 = LoganSquare.parse(popupPrefs.getString(key, ""),
                    Sticker2.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sticker2;
    }

    private Sticker2 getAfterSendSticker(String tag) {
        Sticker2 sticker = readAfterSendSticker(tag);
        return sticker;
    }

    /**
     * Same lookup on the after-send cache; a parse failure also gives null.
     */
    private Sticker2 readAfterSendSticker(String key) {
        Sticker2 sticker2 = null;
        try {
            sticker2 = LoganSquare.parse(popupAfterSendPrefs.getString(key, ""),
                    Sticker2.class);
        } catch (IOException e) {

        }
        return sticker2;
    }

    /**
     * When SuggestionCache holds a ConfigSticker2, the per-tag delay comes from it. popupDelay is
     * used only when none is cached there.
     */
    private int computeTagDelay(String tag) {
        int delay;
        ConfigSticker2 configSticker = SuggestionCache.getInstance().getConfig(ConfigSticker2.class);
        if (configSticker == null) {
            delay = popupDelay;
        } else {
            delay = configSticker.getTagDelay(tag);
        }
        return delay;
    }

    /**
     * Tries the text as is, then with trailing separators cut: "thanks!" misses, then "thanks" is
     * checked. A null from stripTrailingSeparators simply fails the lookup, since a HashSet
     * accepts null in contains.
     */
    private String findAfterSendTag(String str) {
        String realTag = str;
        if (!tagsAfterSend.contains(realTag)) {
            realTag = stripTrailingSeparators(str);
            if (!tagsAfterSend.contains(realTag)) {
                realTag = null;
            }
        }
        return realTag;
    }

    public int getTagDelay(String tag) {
        return computeTagDelay(tag);
    }

    /**
     * Called by syncStickers. When the preference was never written, the default is the experiment
     * check, which receives getSuggestionConfig() != 0 as its third argument.
     */
    private void refreshSuggestionPref() {
        if (!suggestionNewSetByUser) {
            suggestionNewEnabled = PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext())
                    .getBoolean("pref_sticker2_suggestion_new",
                            ExperimentUtils.isEnabled(AppHelper.getContext(), "dp_sticker2",
                                    getSuggestionConfig() != 0));
        }
    }

    /**
     * The first typing suggestion in an instance deletes every entry of FileUtils2.getFilesDir;
     * later calls do nothing. The flag is set before deleting, so a failed deletion is not
     * retried.
     */
    private void clearStickerCache() {
        if (!cacheCleared) {
            cacheCleared = true;
            File dir = FileUtils2.getFilesDir(AppHelper.getContext());
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file != null) {
                        FileUtils2.deleteFile(file);
                    }
                }
            }
        }
    }

    @Override
    public String getName() {
        return "sticker2";
    }

    /**
     * Any failure to open or parse the bundled config is logged and gives null, which
     * applyStickerConfig ignores.
     */
    private static ConfigSticker2 loadDefaultAppConfig() {
        InputStream src = null;
        try {
            src = AppHelper.getContext().getResources()
                    .openRawResource(R.raw.default_stickers2_app_config);
            return LoganSquare.parse(src, ConfigSticker2.class);

        } catch (Exception e) {
            LogUtils.logException(e, false);
        } finally {
            if (src != null) {
                try {
                    src.close();
                } catch (Exception e) {
                    LogUtils.logException(e, false);
                }
            }
        }
        return null;
    }

    /**
     * Bundled default groups, used by LoadGroupsTask when asked to reload defaults. The debug text
     * is built inside a supplier passed to LogUtils. Any failure gives null.
     */
    private static List<Sticker2.StickerGroup> loadDefaultStickerGroups() {
        InputStream src = null;
        List<Sticker2.StickerGroup> groups;
        try {
            src = AppHelper.getContext().getResources()
                    .openRawResource(R.raw.default_stickers);
            groups = LoganSquare.parseList(src, Sticker2.StickerGroup.class);
            final List<Sticker2.StickerGroup> loaded = groups;
            LogUtils.logDebug(TAG,
                    new LogUtils.LogMessageSupplier() {
                        @Override
                        public String getMessage() {
                            StringBuilder sb = new StringBuilder();
                            sb.append("get sticker2group list from R.raw.default_stickers");
                            for (Sticker2.StickerGroup group : loaded) {
                                sb.append(group.toString()).append("\n");
                            }
                            return sb.toString();
                        }
                    });
        } catch (Exception e) {
            LogUtils.logException(e, false);
            groups = null;
        } finally {
            FileUtils2.closeQuietly(src);
        }
        return groups;
    }

    /**
     * Entry point for typed text. If suggestions are allowed and the word is a configured tag, a
     * cached recommendation is shown at once and then refreshed; on a cache miss, a network
     * request goes out immediately. Otherwise the local tagged stickers are offered if after-send
     * is allowed, and a null suggestion is sent if not. Text that is empty after trimming returns
     * without calling the callback.
     */
    public void suggestOnTyping(final Context context, String tag, final String packageName,
                                final SuggestionListener<StickerSuggestData> callback) {
        final String finalTag = tag.trim().toLowerCase();
        if (TextUtils.isEmpty(finalTag)) {
            return;
        }
        clearStickerCache();
        if (isSuggestionAllowed() && containsTag(finalTag)) {
            final Sticker2 sticker = getPopupSticker(finalTag);
            boolean isCacheHit = sticker != null;

            if (isCacheHit && containsTag(finalTag)) {
                // A cache hit gets the full tag delay, unlike requestRecommendation, which
                // subtracts the time spent waiting for the reply.
                sticker.realPopDelay = computeTagDelay(finalTag);
                showStickerSuggestion(sticker, finalTag, callback, 0);
            }

            if (isCacheHit) {
                scheduleStickerPopup(context, finalTag, packageName, sticker, 0);
            } else {
                if (!hasPendingMessage(finalTag, 0)) {
                    sendDelayedPopup(context, finalTag, packageName, new StickerCallback() {
                        @Override
                        public void onStickerFound(Sticker2 sticker) {
                            // The result is shown only if the text before the cursor still equals
                            // the tag, ignoring case and surrounding spaces. If the user kept
                            // typing, it is not shown, but it is already cached for the next
                            // match.
                            if (finalTag.equalsIgnoreCase(InputLogic.getInstance().getTextBeforeCursor().trim())) {
                                showStickerSuggestion(sticker, finalTag, callback, 0);
                                scheduleStickerPopup(context, finalTag, packageName, sticker, 0);
                            }
                        }

                        @Override
                        public void onNoSticker() {
                            // With no recommendation, the code falls back to the local stickers
                            // for the word, gated by the after-send flag.
                            if (isAfterSendAllowed()) {
                                emitSuggestion(finalTag, callback);
                            }
                        }
                    }, 0, 0);
                }
            }
        } else {
            if (isAfterSendAllowed()) {
                emitSuggestion(finalTag, callback);
            } else {
                callback.onSuggestion(null, false);
            }
        }
    }

    /**
     * Asks the server for a recommendation and uses only its first sticker. With a usable image, a
     * new thread makes sure the image is in imageCache, saves the sticker under tag in the cache
     * for type, then calls onStickerFound on that thread; a download error is logged, but the
     * callback still fires. An empty response, or an image with no size or URL, goes through
     * onComplete, which removes the cached entry for tag and type and calls onNoSticker.
     */
    public void requestRecommendation(Context context, final String tag, final String packageName,
                                      final StickerCallback callback, final int type) {

        Call<ResultData<Sticker2.RecommendGroup>> call =
                RequestManager.getInstance().getDefaultApi().getRecommendation(tag, packageName, type);
        final long startTime = System.currentTimeMillis();
        call.enqueue(new RequestManager.ResponseCallback<ResultData<Sticker2.RecommendGroup>>() {
            @Override
            public void onSuccess(Response<ResultData<Sticker2.RecommendGroup>> response,
                                  ResultData<Sticker2.RecommendGroup> data) {

                if (response != null && response.body() != null && response.body().data != null
                        && response.body().data.stickers != null && response.body().data.stickers.size() > 0) {

                    final Sticker2 sticker = response.body().data.stickers.get(0);
                    sticker.showType = type;

                    // make sure display the popup after the delayed sending.
                    long interval = computeTagDelay(tag);
                    // Subtracts the network wait so the popup appears about one tag delay after
                    // the request. With a 300 ms delay and a 120 ms reply, realPopDelay is 180; a
                    // 400 ms reply gives 0.
                    long remains = interval - (System.currentTimeMillis() - startTime);
                    sticker.realPopDelay = (int) (remains > 0 ? remains : 0);

                    // for recommendation, start a thread to download the image before callback is successful.
                    // or complete the call directly when go wrong.
                    if (sticker != null && sticker.image != null &&
                            sticker.image.width > 0 && sticker.image.height > 0 &&
                            !TextUtils.isEmpty(sticker.image.url)) {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();

                                try {
                                    String hash = HashUtils.hash(sticker.image.url);
                                    DiskLruCache.Snapshot snap = imageCache.get(hash);
                                    // A null snapshot means the image is absent. If another thread
                                    // is already fetching the URL, this one skips the download but
                                    // still saves and reports the sticker.
                                    if (snap == null) {
                                        if (!isUrlLoading(sticker.image.url)) {
                                            markUrlLoading(sticker.image.url);
                                            try {
                                                Request request = new Request.Builder().url(sticker.image.url).build();
                                                // The finally clears the URL mark even when writing
                                                // to the cache throws, so later requests can try
                                                // again.
                                                RequestManager.getInstance().writeToCache(request,
                                                        imageCache, hash);
                                            } finally {
                                                unmarkUrlLoading(sticker.image.url);
                                            }
                                        }
                                    } else {
                                        // A present snapshot is needed only as an existence check,
                                        // and is closed to release the entry.
                                        snap.close();
                                    }
                                    saveSticker(tag, sticker, type);
                                } catch (Exception e) {
                                    LogUtils.logException(e);
                                }

                                if (callback != null) {
                                    callback.onStickerFound(sticker);
                                }
                            }
                        }.start();
                    } else {
                        onComplete();
                    }
                } else {
                    onComplete();
                }
            }

            @Override
            public void onComplete() {
                // super.onComplete runs the base callback's completion before the cached entry is
                // removed.
                super.onComplete();

                removeSticker(tag, type);

                if (callback != null) {
                    callback.onNoSticker();
                }
            }
        });
    }

    /**
     * Clamps the delay to 0..60,000 ms: -5 becomes 0 and 120,000 becomes 60,000. The PopupRequest
     * travels as the message object, and PopupHandler issues the request when the delay expires.
     */
    public void sendDelayedPopup(final Context context, final String tag, final String packageName,
                                 final StickerCallback callback, int delay, int type) {
        if (delay < 0) {
            delay = 0;
        } else if (delay > 60 * 1000) {
            delay = 60 * 1000;
        }
        Message m = Message.obtain(handler, hashTagKey(tag, type),
                new PopupRequest(tag, packageName, callback, type));
        handler.sendMessageDelayed(m, delay);
    }

    /**
     * Posts the suggestion to the popup through EventBus2 in four slots: the suggestion, the
     * editor's package, the text before, and the app entry when the package is known. info must
     * not be null, since its packageName is read.
     */
    public void showSuggestionPopup(StickerSuggestData suggestion, EditorInfo info, String before) {
        if (LogUtils.isLoggable(TAG)) {
            Log.v(TAG, "show suggestion pop");
        }
        EventArgs eventArgs = new EventArgs();
        eventArgs.put(0, suggestion);
        eventArgs.put(1, info.packageName);
        eventArgs.put(2, before);
        if (appInfoMap.containsKey(info.packageName)) {
            eventArgs.put(3, appInfoMap.get(info.packageName));
        }
        EventBus2.getInstance().post(StickerSuggestPopup.class, eventArgs);
    }

    /**
     * Returns early when a sticker popup is already showing a sticker with the same key, so a
     * repeated match does not restart it. Otherwise the single sticker is wrapped in a suggestion.
     * Type 1 pops at once; any other type uses the sticker's realPopDelay, or the tag delay when
     * the sticker is null. extra carries the type, and the match is logged.
     */
    public void showStickerSuggestion(Sticker2 sticker, String tag,
                                      SuggestionListener<StickerSuggestData> callback, int type) {
        if (EventBus2.getInstance().hasPopup(StickerSuggestPopup.class)
                && EventBus2.getInstance().isShowing(StickerSuggestPopup.class)) {
            StickerSuggestPopup shown = (StickerSuggestPopup) EventBus2.getInstance().getCurrentPopup();
            Sticker2 showing = shown.getSticker();
            if (showing != null && showing.key != null
                    && sticker != null && showing.key.equals(sticker.key)) {
                return;
            }
        }

        StickerSuggestData suggestion = new StickerSuggestData();
        suggestion.stickers = new ArrayList<>();
        suggestion.keyword = tag.trim();
        suggestion.stickers.add(sticker);
        switch (type) {
            case 1:
                suggestion.setSource("recommend_after_send");
                suggestion.popDelay = 0;
                break;
            default:
                suggestion.setSource("recommend");
                if (sticker != null) {
                    suggestion.popDelay = sticker.realPopDelay;
                } else {
                    suggestion.popDelay = computeTagDelay(tag);
                }
                break;
        }
        suggestion.extra = type;
        callback.onSuggestion(suggestion, false);
        logTagMatched(tag, lastPackageName, sticker, type);
    }

    @Override
    public void onAppConfigLoaded(AppConfig appConfig) {
        applyAppConfig(appConfig);
    }

    @Override
    public void onStickerConfigLoaded(ConfigSticker2 configSticker2) {
        applyStickerConfig(configSticker2);
    }

    /**
     * Replaces the in-memory groups and stamps the time that queryStickersByTag checks against its
     * one-hour limit.
     */
    public void cacheStickerGroups(List<Sticker2.StickerGroup> newGroups) {
        synchronized (lock) {
            stickerGroups.clear();
            stickerGroups.addAll(newGroups);
            lastLoadTime = SystemClock.elapsedRealtime();
        }
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * True when the compile-time always-on flag is set; otherwise true only when both experiment
     * checks pass.
     */
    public boolean isStickerEnabled(Context context) {
        return AppConfig2.STICKER_ALWAYS_ON ||
                (ExperimentUtils.isEnabled(context, "dp_sticker2")
                        && ExperimentUtils.isEnabled(context, "dp_sticker2", false));
    }

    /**
     * Payload of a main-handler message, carrying what requestRecommendation needs once the delay
     * expires.
     */
    public static class PopupRequest {
        public String tag;
        public String packageName;
        public StickerCallback callback;
        public int type;

        public PopupRequest(String tag, String packageName, StickerCallback callback, int type) {
            this.tag = tag;
            this.packageName = packageName;
            this.callback = callback;
            this.type = type;
        }
    }

    /**
     * Runs on the main looper. The request itself is enqueued, so the main thread does not wait on
     * the network.
     */
    public static class PopupHandler extends Handler {

        public PopupHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PopupRequest model = (PopupRequest) msg.obj;
            StickerSuggestionManager.getInstance().requestRecommendation(
                    AppHelper.getContext(),
                    model.tag,
                    model.packageName,
                    model.callback,
                    model.type);
        }
    }

    /**
     * Result of a recommendation request. onStickerFound may be called on the download thread, and
     * onNoSticker wherever the request callback runs.
     */
    public interface StickerCallback {
        void onStickerFound(Sticker2 sticker);

        void onNoSticker();
    }

    /**
     * Receives the list read by LoadGroupsTask, on the thread that runs onPostExecute.
     */
    public interface GroupsLoadedListener {
        void onGroupsLoaded(LoadGroupsTask loadGroupsModel, List<Sticker2.StickerGroup> result);
    }

    /**
     * Told by SaveGroupTask whether saveStickerGroup wrote the file.
     */
    public interface GroupSaveListener {
        void onSaveSuccess(Sticker2.StickerGroup stickerGroup);

        void onSaveFailed(Sticker2.StickerGroup stickerGroup);
    }

    /**
     * Rewrites the local group file from scratch: the old file is deleted and recreated, then the
     * whole list is written as JSON. A failure to create it returns false, with the file gone. A
     * serialization failure returns false and may leave a partly written file; loadStickerGroups
     * reads a file that fails to parse as an empty list. The in-memory stickerGroups is not
     * touched.
     */
    public boolean writeStickerGroups(Context context,
                                      List<Sticker2.StickerGroup> newGroups) {
        boolean result = false;
        synchronized (lock) {
            File target = FileUtils2.getFile(context, ".sticker2_local_info");
            FileUtils2.deleteFile(target);
            try {
                FileUtils2.createNewFile(target);
            } catch (IOException e) {
                return false;
            }
            FileOutputStream os = null;
            try {
                os = new FileOutputStream(target);
                LoganSquare.serialize(newGroups, os, Sticker2.StickerGroup.class);
                result = true;
            } catch (Exception e) {
                LogUtils.logException(TAG, e, false);
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {

                    }
                }
            }
            return result;
        }
    }

    /**
     * True while a delayed request for this tag and type is still queued on the main handler. Once
     * PopupHandler has taken it, a new request can be queued.
     */
    public boolean hasPendingMessage(String tag, int type) {
        return handler.hasMessages(hashTagKey(tag, type));
    }

    /**
     * Reads every group from the local file into a new list that the caller may change. A missing
     * file, or one that fails to parse, gives an empty list, never null.
     */
    public List<Sticker2.StickerGroup> loadStickerGroups(Context context) {
        synchronized (lock) { // callee、caller不能同时进行
            long startTimestamp = 0;
            if (LogUtils.isLoggable(TAG)) {
                Log.v(TAG, "queryAll->load sticker2 groups from disk");
                startTimestamp = SystemClock.elapsedRealtime();
            }
            File source = FileUtils2.getFile(context, ".sticker2_local_info");
            List<Sticker2.StickerGroup> groups = new ArrayList<>();

            if (FileUtils2.exists(source)) {
                InputStream is = null;
                try {
                    is = new FileInputStream(source);
                    groups.addAll(LoganSquare.parseList(is, Sticker2.StickerGroup.class));
                } catch (Exception e) {
                    LogUtils.logException(TAG, e, false);
                } finally {
                    FileUtils2.closeQuietly(is);
                }
            }
            if (LogUtils.isLoggable(TAG)) {
                long endTimestamp = SystemClock.elapsedRealtime();
                Log.v(TAG, String.format("queryAll->done, size [%1$s], cost [%2$s]",
                        groups.size(), endTimestamp - startTimestamp));
            }
            return groups;
        }
    }

    /**
     * Returns the stickers for a word: the online group's first, then each local group's in file
     * order. The local copy is reloaded from disk when older than 60 * 60 * 1000 = 3,600,000 ms or
     * empty, so an empty file means a disk read on every query. Text that is empty after trimming
     * gives null rather than an empty list.
     */
    public List<Sticker2> queryStickersByTag(Context context, String tag) {
        long startTimestamp = SystemClock.elapsedRealtime();
        tag = tag.trim().toLowerCase();
        if (!TextUtils.isEmpty(tag)) {
            long endTimestamp;
            List<Sticker2> stickers = new ArrayList<Sticker2>();

            List<Sticker2.StickerGroup> groups;
            if (SystemClock.elapsedRealtime() - lastLoadTime > 60 * 60 * 1000
                    || stickerGroups.size() <= 0) {
                groups = loadStickerGroups(context);
                cacheStickerGroups(groups);
            } else {
                groups = stickerGroups;
            }

            collectStickersByTag(stickerConfigGroup, stickers, tag);

            // The loop runs under lock because cacheStickerGroups may clear and refill the same
            // list from another thread.
            synchronized (lock) {
                if (groups != null && groups.size() > 0) {
                    for (Sticker2.StickerGroup group : groups) {
                        collectStickersByTag(group, stickers, tag);
                    }
                }
            }
            endTimestamp = SystemClock.elapsedRealtime();
            long cost = endTimestamp - startTimestamp;
            if (LogUtils.isLoggable(TAG)) {
                Log.v(TAG, String.format("queryStickersByTag-%1$s, cost %2$s, size=%3$s",
                        tag, cost, stickers.size()));
            }

            return stickers;
        } else {
            return null;
        }
    }

    /**
     * The caller owns the returned snapshot and must close it. Null comes back when there is no
     * cache, no entry, or a read error.
     */
    public DiskLruCache.Snapshot getCachedImage(String url) {
        String hash = HashUtils.hash(url);
        DiskLruCache.Snapshot result = null;
        if (imageCache != null) {
            try {
                result = imageCache.get(hash);
            } catch (IOException e) {
            }
        }
        return result;
    }

    /**
     * Drops the cached sticker for key in the typing cache (type 0) or the after-send cache (type
     * 1); other types do nothing.
     */
    public void removeSticker(String key, int type) {
        switch (type) {
            case 0: {
                popupPrefs.edit().remove(key).apply();
                break;
            }
            case 1: {
                popupAfterSendPrefs.edit().remove(key).apply();
                break;
            }
        }
    }

    /**
     * Persists the choice and sets the flag that stops refreshSuggestionPref from overriding it in
     * this process.
     */
    public void setSuggestionNew(boolean enabled) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(AppHelper.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_sticker2_suggestion_new", enabled);
        editor.apply();
        suggestionNewEnabled = enabled;
        suggestionNewSetByUser = true;
    }

    /**
     * Replaces the first stored group with the same key and rewrites the file. A group with no
     * match is not added, but the file is still rewritten with the list unchanged. Returns the
     * write result.
     */
    public boolean updateStickerGroup(Context context, Sticker2.StickerGroup newGroup) {
        synchronized (lock) {
            long startTimestamp = 0;
            if (LogUtils.isLoggable(TAG)) {
                Log.v(TAG, "update->stickerGroup." + newGroup.key);
                startTimestamp = SystemClock.elapsedRealtime();
            }

            List<Sticker2.StickerGroup> groups = loadStickerGroups(context);
            for (int i = 0, size = groups.size(); i < size; i++) {
                if (TextUtils.equals(groups.get(i).key, newGroup.key)) {
                    groups.set(i, newGroup);
                    break;
                }
            }

            long endTimestamp = SystemClock.elapsedRealtime();
            long cost = endTimestamp - startTimestamp;
            if (LogUtils.isLoggable(TAG)) {
                Log.v(TAG, String.format("update->done.%1$s cost %2$sms",
                        newGroup.key, cost));
            }

            return writeStickerGroups(context, groups);
        }
    }

    /**
     * Merges new groups into the file. Stored groups whose key appears among the new ones are
     * removed, then all new groups go to the front in their given order. Example: stored [A, B, C]
     * and new [B', D] give [B', D, A, C].
     */
    public boolean saveStickerGroups(Context context,
                                     List<Sticker2.StickerGroup> newGroups) {
        setReady(true);
        synchronized (lock) {
            long startTimestamp = 0;
            if (LogUtils.isLoggable(TAG)) {
                Log.v(TAG, "save->stickerGroups." + newGroups.size());
                startTimestamp = SystemClock.elapsedRealtime();
            }

            List<Sticker2.StickerGroup> groups = loadStickerGroups(context);

            // Walking backwards keeps each removal from shifting the indexes still to be visited.
            for (int i = groups.size() - 1; i >= 0; i--) { // foreach all old groups
                Sticker2.StickerGroup old = groups.get(i);
                for (int j = 0, newSize = newGroups.size(); j < newSize; j++) {  // check if is in newGroups
                    if (TextUtils.equals(old.key, newGroups.get(j).key)) {
                        // Without leaving the inner loop, a duplicate key in newGroups would match
                        // again and remove a different group, the one that has shifted into index
                        // i.
                        groups.remove(i);
                        break;  // 记得break
                    }
                }
            }

            groups.addAll(0, newGroups);

            boolean result = writeStickerGroups(context, groups);
            if (LogUtils.isLoggable(TAG)) {
                long endTimestamp = SystemClock.elapsedRealtime();
                long cost = endTimestamp - startTimestamp;
                Log.v(TAG, String.format("save->stickerGroup.%1$s, cost %2$s",
                        newGroups.size(), cost));
            }
            return result;
        }
    }

    /**
     * Removes the stored groups with the key and returns how many were removed. The file is
     * rewritten only when something was removed.
     */
    public int removeStickerGroup(Context context, String groupKey) {
        // Every group with the key is removed, not only the first. A failed rewrite reports 0 even
        // when matches were found.
        synchronized (lock) {
            List<Sticker2.StickerGroup> groups = loadStickerGroups(context);
            int removed = 0;
            for (int i = groups.size() - 1; i >= 0; i--) {
                if (TextUtils.equals(groups.get(i).key, groupKey)) {
                    groups.remove(i);
                    removed++;
                }
            }
            if (removed > 0 && !writeStickerGroups(context, groups)) {
                return 0;
            }
            return removed;
        }
    }

    /**
     * Reads the file on each call rather than using the in-memory copy, and returns the first
     * group with the key, or null.
     */
    public Sticker2.StickerGroup findStickerGroup(Context context, String groupKey) {
        List<Sticker2.StickerGroup> groups = loadStickerGroups(context);
        Sticker2.StickerGroup result = null;
        if (groups != null && groups.size() > 0) {
            for (Sticker2.StickerGroup g : groups) {
                if (TextUtils.equals(g.key, groupKey)) {
                    result = g;
                    break;
                }
            }
        }
        return result;
    }

    public Sticker2 getPopupSticker(String tag) {
        Sticker2 sticker = readPopupSticker(tag);
        return sticker;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Deletes the local group file under lock. The in-memory copy stays until the next reload or
     * cacheStickerGroups call.
     */
    public boolean clearLocalStickerInfo(Context context) {
        synchronized (lock) {
            return FileUtils2.deleteFile(FileUtils2.getFile(context, ".sticker2_local_info"));
        }
    }

    public boolean saveStickerGroup(Context context, Sticker2.StickerGroup newGroup) {
        return upsertStickerGroup(context, newGroup, true);
    }

    /**
     * With isInsert true, the first group with the key is replaced in place, or the new group goes
     * to the front when none matches. With false, that match is removed if present, and the new
     * group always goes to the front. Example with [A, B, C]: B' with true gives [A, B', C] and
     * with false [B', A, C]; a new D gives [D, A, B, C] either way.
     */
    public boolean upsertStickerGroup(Context context, Sticker2.StickerGroup newGroup,
                                      boolean isInsert) {
        setReady(true);
        synchronized (lock) {
            long startTimestamp = 0;
            if (LogUtils.isLoggable(TAG)) {
                Log.v(TAG, "save->stickerGroup." + newGroup.key);
                startTimestamp = SystemClock.elapsedRealtime();
            }

            List<Sticker2.StickerGroup> groups = loadStickerGroups(context);

            int firstMatchIndex = -1;
            for (int i = 0, size = groups.size(); i < size; i++) {
                if (TextUtils.equals(groups.get(i).key, newGroup.key)) {
                    firstMatchIndex = i;
                    if (isInsert) {
                        groups.set(i, newGroup);
                    } else {
                        // Removing inside the indexed loop works here only because the break
                        // follows right away.
                        groups.remove(i); // delete
                    }
                    break;
                }
            }
            if (!isInsert || firstMatchIndex == -1) { // not modify
                groups.add(0, newGroup);    // 插到头部
            }

            boolean result = writeStickerGroups(context, groups);
            if (LogUtils.isLoggable(TAG)) {
                long endTimestamp = SystemClock.elapsedRealtime();
                long cost = endTimestamp - startTimestamp;
                Log.v(TAG, String.format("save->stickerGroup.%1$s, cost %2$s",
                        newGroup.key, cost));
            }
            return result;
        }
    }

    /**
     * Builds an in-memory cursor with one row per stored group, in file order. With no groups it
     * returns null rather than an empty cursor.
     */
    public Cursor queryStickerGroupsCursor(Context context) {
        List<Sticker2.StickerGroup> groups = loadStickerGroups(context);

        Cursor cursor = null;

        String[] columns = new String[]{
                "key", "name", "icon", "icon_big", "description"
        };

        if (groups != null && groups.size() > 0) {
            cursor = new MatrixCursor(columns);

            for (Sticker2.StickerGroup group : groups) {
                ((MatrixCursor) cursor).addRow(new Object[]{
                        group.key,
                        group.name,
                        group.icon,
                        group.iconBig,
                        group.description
                });
            }
        }

        return cursor;
    }

    /**
     * Where refreshSuggestionPref and isSuggestionNewEnabled use it, any value other than 0 counts
     * as on; the override flag forces 1.
     */
    public int getSuggestionConfig() {
        if (!AppConfig2.STICKER_CONFIG_OVERRIDE) {
            return FeatureConfigManager.getInstance()
                    .getInt("sticker2_suggestion", 1);
        } else {
            return 1;
        }
    }

    /**
     * Periodic upkeep. It reloads the suggestion preference, flushes the image cache and sends the
     * report event when due. When due, it also starts a thread that requests every in-memory group
     * by key. markDone runs before the work, so a failed pass waits until the tracker is due
     * again. With an empty in-memory list, no group refresh starts and updateTracker is left
     * untouched.
     */
    public void syncStickers() {
        refreshSuggestionPref();

        if (imageCache != null) {
            try {
                imageCache.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (reportTracker.isDue()) {
            reportTracker.markDone();
            TraceLogger.logStickerSimpleEvent(
                    AppHelper.getContext(),
                    "sticker2_manager",
                    "sticker2_setting_daily_report",
                    "item"
            );
        }

        if (stickerGroups != null
                && stickerGroups.size() > 0
                && updateTracker.isDue()) {
            updateTracker.markDone();
            new Thread("updateSticker2") {
                @Override
                public void run() {
                    super.run();
                    // The lock is held only while requests are enqueued. Each response later calls
                    // updateStickerGroup, which takes the lock itself and overwrites the matching
                    // stored group.
                    synchronized (lock) {
                        for (Sticker2.StickerGroup group : stickerGroups) {
                            if (group != null && !TextUtils.isEmpty(group.key)) {
                                RequestManager.getInstance().getDefaultApi()
                                        .getStickerGroup(group.key)
                                        .enqueue(new RequestManager.ResponseCallback<ResultData<Sticker2.StickerGroup>>() {
                                            @Override
                                            public void onSuccess(Response<ResultData<Sticker2.StickerGroup>> response,
                                                                  ResultData<Sticker2.StickerGroup> data) {

                                                if (data != null && data.data != null) {
                                                    Sticker2.StickerGroup remoteGroup = data.data;
                                                    updateStickerGroup(AppHelper.getContext(),
                                                            remoteGroup);
                                                }
                                            }
                                        });
                            }
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Expects a lower-cased tag, since the set holds lower-case entries.
     */
    public boolean containsTag(String tag) {
        return tags.contains(tag);
    }

    public void markFreshUser(Context context) {
        PrefUtils.putBoolean(context, "sticker2_fresh_user", true);
    }

    /**
     * Typing suggestions need the build flag on and AccountManager2 reporting no login.
     */
    public boolean isSuggestionAllowed() {
        return AppConfig2.STICKER_SUGGEST_ENABLED && !AccountManager2.getInstance().isLoggedIn();
    }

    /**
     * Same rule for the after-send flag, which also gates the local fallback in suggestOnTyping.
     */
    public boolean isAfterSendAllowed() {
        return AppConfig2.STICKER_AFTER_SEND_ENABLED && !AccountManager2.getInstance().isLoggedIn();
    }

    /**
     * Asks the work thread to run message 1000 when suggestions may show and no sticker popup is
     * registered. currentTag must already be set by message 1001, or the message does nothing.
     */
    public void scheduleSuggestion() {
        if (canShowSticker()) {
            if (!EventBus2.getInstance().hasPopup(StickerSuggestPopup.class)) {
                // message 1000: suggest a sticker for the current tag
                MessageHelper.send(workHandler, 1000);
            }
        }
    }

    /**
     * Synchronous: execute blocks the calling thread until the reply arrives. Returns the group on
     * a successful response, or null after a failed response or an IOException, which is logged.
     */
    public Sticker2.StickerGroup fetchStickerGroup(String stickerGroupKey) {
        long startTimestamp = SystemClock.elapsedRealtime();
        Call<ResultData<Sticker2.StickerGroup>> stickerGroup =
                RequestManager.getInstance().getDefaultApi().getStickerGroup(stickerGroupKey);
        Sticker2.StickerGroup group = null;
        try {
            Response<ResultData<Sticker2.StickerGroup>> groupResponse = stickerGroup.execute();
            if (groupResponse.isSuccessful()) {
                group = groupResponse.body().data;
                if (LogUtils.isLoggable(TAG)) {
                    long endTimestamp = SystemClock.elapsedRealtime();
                    long cost = endTimestamp - startTimestamp;
                    Log.v(TAG, String.format("fetch stickerGroup from remote, result \n %1$s\n" +
                            "cost %2$s", group.toString(), String.valueOf(cost)));
                }
                return group;
            }
        } catch (IOException e) {
            LogUtils.logException(TAG, e, false);
        }
        if (LogUtils.isLoggable(TAG)) {
            long endTimestamp = SystemClock.elapsedRealtime();
            long cost = endTimestamp - startTimestamp;
            Log.v(TAG, String.format("fetch stickerGroup from remote failed, \n" +
                    "cost %1$s", String.valueOf(cost)));
        }
        return group;
    }

    /**
     * Only the first call consults the experiment; later changes to it are not seen by this
     * instance.
     */
    public boolean isStickerFeatureOn() {
        if (stickerEnabledCache == -1) {
            stickerEnabledCache = ExperimentUtils.isEnabled(AppHelper.getContext(),
                    "dp_sticker2", AppConfig2.STICKER_DEFAULT_ENABLED)
                    ? 1 : 0;
        }
        return stickerEnabledCache > 0;
    }

    /**
     * Double-checked under lock so the preference is read once. After that, only
     * refreshSuggestionPref or setSuggestionNew change the value.
     */
    public boolean isSuggestionNewEnabled() {
        if (suggestionNewEnabled == null) {
            synchronized (lock) {
                if (suggestionNewEnabled == null) {
                    suggestionNewEnabled = PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext())
                            .getBoolean("pref_sticker2_suggestion_new",
                                    ExperimentUtils.isEnabled(AppHelper.getContext(), "dp_sticker2",
                                            getSuggestionConfig() != 0));
                }
            }
        }
        return suggestionNewEnabled;
    }

    /**
     * Recomputes whether sticker suggestions may show for the current editor; no editor gives 0.
     * Otherwise the feature must be on, and the field must be text that is not a password, URI or
     * email field. The package must have an app entry, the screen must not be landscape, and the
     * installed app's version code must reach the entry's minVersion. Finally, isInputAllowed must
     * agree. lastPackageName is recorded even when the answer is 0.
     */
    public void updateEditorState() {
        EditorInfo info = EditorInfoHolder.getInstance().getCurrentEditorInfo();
        if (info == null) {
            suggestState = 0;
        } else {
            int orientation = InputState.getInstance().getOrientation();
            Context context = AppHelper.getContext();
            // TYPE_CLASS_TEXT is 1, so the first test alone also passes the phone class, 3; the
            // (inputType & 3) != 3 test removes that case.
            boolean hasTypeNoneSuggestion = isStickerFeatureOn()
                    && (info.inputType & InputType.TYPE_CLASS_TEXT) == InputType.TYPE_CLASS_TEXT
                    && !InputTypeUtils.isPasswordInputType(info.inputType)
                    && !InputTypeUtils.isUriType(info.inputType)
                    && (info.inputType & 3) != 3;

            ConfigSticker2.ApplicationInfo appInfo = null;
            if (hasTypeNoneSuggestion) {
                appInfo = appInfoMap.get(info.packageName);
                appSupported = appInfo != null ? 1 : 0;
            } else {
                appSupported = 0;
            }
            boolean showSuggestion = appSupported > 0
                    && orientation != Configuration.ORIENTATION_LANDSCAPE
                    && (info.inputType & InputType.TYPE_MASK_VARIATION)
                    != InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    && (info.inputType & InputType.TYPE_MASK_VARIATION)
                    != InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                    && !InputTypeUtils.isEmailType(info.inputType);

            if (showSuggestion) {
                // A missing package name or app entry gives 0 even when the earlier checks passed.
                suggestState = (!TextUtils.isEmpty(info.packageName)
                        && appInfo != null
                        && PackageUtils.getVersionCode(context, info.packageName) >= appInfo.minVersion) ?
                        1 : 0;
            } else {
                suggestState = 0;
            }

            // isInputAllowed is asked only after all the other checks have passed.
            if (suggestState > 0) {
                suggestState = isInputAllowed(info) ? 1 : 0;
            }

            lastPackageName = info.packageName;
        }
    }

    /**
     * A feature value of 0, which is also the default, means labels are shown; any other value
     * hides them.
     */
    public boolean refreshLabelDisplay() {
        labelDisplay = FeatureConfigManager.getInstance().getInt("sticker2_label_display",
                0) == 0;
        return labelDisplay;
    }

    public boolean isLabelDisplay() {
        return labelDisplay;
    }

    /**
     * Needs both the editor check from updateEditorState and the user or experiment setting.
     */
    public boolean canShowSticker() {
        return StickerSuggestionManager.getInstance().isSuggestionShown()
                && StickerSuggestionManager.getInstance().isSuggestionNewEnabled();
    }

    public boolean isAppSupported() {
        return appSupported > 0;
    }

    public boolean isSuggestionShown() {
        return suggestState > 0;
    }

    /**
     * When a sticker popup is registered, every popup on the bus is dismissed, not only the
     * sticker one.
     */
    public void dismissPopup() {
        if (EventBus2.getInstance().hasPopup(StickerSuggestPopup.class)) {
            EventBus2.getInstance().dismissAll();
        }
    }

    /**
     * The message is sent with no delay, and the work thread then recomputes currentTag from the
     * current text.
     */
    public void requestDelayedSuggestion() {
        // message 1001: pick the current tag from the typed text
        Message msg = Message.obtain(workHandler, 1001);
        workHandler.sendMessage(msg);
    }

    /**
     * May be called from the work thread or a download thread. The suggestion is stored in the
     * shared runnable and reposted on the main handler, and any earlier post not yet run is
     * removed, so the popup sees only the latest.
     */
    public final class SuggestionCallback implements SuggestionListener<StickerSuggestData> {
        @Override
        public void onSuggestion(StickerSuggestData suggestions, boolean hasRelation) {
            pendingSuggestion.setSuggestion(suggestions);
            handler.removeCallbacks(pendingSuggestion);
            handler.post(pendingSuggestion);
        }
    }

    private final class PendingSuggestion implements Runnable {

        private StickerSuggestData suggestion;

        public void setSuggestion(StickerSuggestData suggestion) {
            this.suggestion = suggestion;
        }

        /**
         * Runs on the main thread. While a popup is showing, the suggestion is left unused. A
         * non-empty sticker list is shown for the current editor, and a null or empty one
         * dismisses the popup.
         */
        @Override
        public void run() {
            if (EventBus2.getInstance().isPopupShowing()) {
                return;
            }

            if (suggestion != null && suggestion.stickers != null && suggestion.stickers.size() > 0) {
                showSuggestionPopup(suggestion, LatinIME.getInstance().getCurrentInputEditorInfo(),
                        "");
            } else {
                dismissPopup();
            }
        }
    }

    /**
     * Runs on the work thread, one message at a time in send order.
     */
    private class MessageHandler extends Handler {

        MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    // Message 1000 acts only on a tag captured by 1001 and then clears it, so each
                    // capture yields at most one after-send suggestion. The second string passed
                    // is the current locale as text, and it reaches the recommendation request as
                    // its packageName argument.
                    if (!TextUtils.isEmpty(currentTag)) {
                        String localeStr = SubtypeSwitcher.getInstance().getCurrentLocale()
                                .toString();
                        suggestAfterSend(AppHelper.getContext(), currentTag, localeStr,
                                new SuggestionCallback());
                        currentTag = null;
                    }
                    break;
                case 1001:
                    updateCurrentTag();
                    break;
            }
        }

    }

    /**
     * Keeps at most the last four words of the current text as the tag. Scanning backwards, each
     * separator preceded by a non-separator marks a word boundary; at the fourth, the start moves
     * just past it. Example: "a b c d e" has boundaries at 7, 5, 3 and 1, so i becomes 2 and the
     * tag is "b c d e". With fewer boundaries the scan reaches index 0 and the whole text is kept.
     * Leading separators are then cut.
     */
    private void updateCurrentTag() {
        CharSequence tagCs = InputLogic.getInstance()
                .getCurrentTextDefault().toString().trim();
        if (tagCs == null || tagCs.length() == 0) {
            this.currentTag = null;
        } else {
            int end = tagCs.length();

            int count = 0;

            int i;
            for (i = tagCs.length() - 1; i > 0; i--) {
                if (StickerSuggestionManager.isSeparator(tagCs.charAt(i))
                        && i > 0 && !StickerSuggestionManager.isSeparator(tagCs.charAt(i - 1))) {
                    count++;
                }

                if (count > 3) {
                    i++;
                    break;
                }
            }
            end = i;

            CharSequence charSequence = tagCs.subSequence(end, tagCs.length());
            String tag = StickerSuggestionManager.stripLeadingSeparators(charSequence.toString());
            this.currentTag = tag;
        }

    }

    /**
     * Reads the stored groups off the main thread and hands them to the listener in onPostExecute.
     * With reloadDefaults set, the bundled default groups are first merged in through
     * saveStickerGroups, which puts them at the front and replaces stored groups with the same
     * keys. Context and listener are held weakly: a collected context gives an empty list, and a
     * collected listener gets nothing.
     */
    public static class LoadGroupsTask extends AsyncTask<Void, Void, List<Sticker2.StickerGroup>> {

        private WeakReference<Context> contextRef;
        private WeakReference<GroupsLoadedListener> listenerRef;
        private boolean reloadDefaults;

        public LoadGroupsTask(Context context, GroupsLoadedListener listener) {
            this(context, listener, false);
        }

        public LoadGroupsTask(Context context, GroupsLoadedListener listener, boolean reloadDefaultGroups) {
            this.contextRef = new WeakReference<>(context);
            this.listenerRef = new WeakReference<>(listener);
            this.reloadDefaults = reloadDefaultGroups;
        }

        protected List<Sticker2.StickerGroup> loadInBackground(Void... params) {
            List<Sticker2.StickerGroup> result;
            Context context = contextRef.get();
            if (context != null) {

                if (reloadDefaults) {
                    List<Sticker2.StickerGroup> defaultGroups = StickerSuggestionManager.loadDefaultStickerGroups();
                    if (defaultGroups != null) {
                        StickerSuggestionManager.getInstance().saveStickerGroups(context, defaultGroups);
                    }
                }

                result = StickerSuggestionManager.getInstance().loadStickerGroups(context);
            } else {
                result = new ArrayList<>();
            }

            return result;
        }

        /**
         * Called from onPostExecute, so the listener runs on the main thread.
         */
        protected void deliverResult(List<Sticker2.StickerGroup> result) {
            super.onPostExecute(result);

            if (listenerRef != null) {
                GroupsLoadedListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onGroupsLoaded(this, result);
                }
            }
        }

        @Override
        protected List<Sticker2.StickerGroup> doInBackground(Void[] objects) {
            return loadInBackground(objects);
        }

        @Override
        protected void onPostExecute(List<Sticker2.StickerGroup> stickerGroups) {
            deliverResult(stickerGroups);
        }
    }

    /**
     * Saves one group through saveStickerGroup off the main thread, then reports the result on the
     * main thread. A collected context counts as a failure. On success, the group icon is also
     * loaded with Glide into a new 24 dp image view that is not attached to any layout here.
     */
    public static class SaveGroupTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<Context> contextRef;
        private Sticker2.StickerGroup group;
        private WeakReference<GroupSaveListener> listenerRef;

        public SaveGroupTask(Context context, Sticker2.StickerGroup group, GroupSaveListener listener) {
            this.contextRef = new WeakReference<>(context);
            this.group = group;
            this.listenerRef = new WeakReference<>(listener);
        }

        protected Boolean saveInBackground(Void... params) {

            if (contextRef != null) {
                Context context = contextRef.get();
                if (context != null) {
                    return StickerSuggestionManager.getInstance().saveStickerGroup(context, group);
                }
            }
            return false;
        }

        protected void deliverSaveResult(Boolean result) {
            super.onPostExecute(result);

            if (listenerRef != null) {
                GroupSaveListener listener = listenerRef.get();
                if (listener != null) {
                    if (result) {
                        listener.onSaveSuccess(group);
                        AppCompatImageView view = new AppCompatImageView(AppHelper.getContext());
                        int size = DensityUtils.dpToPx(AppHelper.getContext(), 24f);
                        view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                        Glide.with(AppHelper.getContext()).load(group.icon).into(view);
                    } else {
                        listener.onSaveFailed(group);
                    }
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void[] objects) {
            return saveInBackground(objects);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            deliverSaveResult(success);
        }
    }

}
