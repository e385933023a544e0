/*
 * Stores the downloaded font emoji styles as one JSON array string in a pref and parses it again
 * on every lookup. It keeps the applied style's name in the keyboard settings service. add and
 * deleteEmoji read the list, change it, write it back through save and then call every load
 * listener. applyStyle writes the style name and then calls every style listener. getEmojis, add
 * and deleteEmoji are synchronized on the single instance, so only one read-change-write of the
 * list runs at a time.
 */
package com.bralerix.emoji;

import android.content.Context;
import android.text.TextUtils;

import com.bralerix.application.AppHelper;
import com.bralerix.emoji.listener.GifListener;
import com.bralerix.emoji.listener.GifLoadListener;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.model.app.Emoji;
import com.bralerix.model.TTFEmoji;
import com.bralerix.util.PrefUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded font (TTF) emoji styles, kept as a JSON list in the pref ttf_emoji_list, and
 * which of them the keyboard uses (the emoji style name in KeyboardPrefs). Load listeners hear of
 * added and deleted styles, style listeners of a newly applied one.
 */
public class GifLoader {
    private static final String PREF_STYLES = "ttf_emoji_list";
    private static final GifLoader INSTANCE = new GifLoader();

    private final List<GifLoadListener> loadListeners = new ArrayList<>();
    private final List<GifListener> listeners = new ArrayList<>();

    public static GifLoader getInstance() {
        return INSTANCE;
    }

    public synchronized List<TTFEmoji> getEmojis() {
        List<TTFEmoji> emojis = new ArrayList<>();
        // A missing pref comes back as null, and both null and an empty string give an empty list
        // without parsing.
        String json = PrefUtils.getString(AppHelper.getContext(), PREF_STYLES, null);
        if (TextUtils.isEmpty(json)) {
            return emojis;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // Entries for which fromJSON returns null are skipped. If reading fails at some
                // index, the entries already added are still returned, because the catch sits
                // outside the loop.
                TTFEmoji emoji = TTFEmoji.fromJSON(array.getJSONObject(i));
                if (emoji != null) {
                    emojis.add(emoji);
                }
            }
        } catch (Exception e) {
            // An unreadable list counts as empty.
        }
        return emojis;
    }

    public List<TTFEmoji> getEmojiStyles() {
        return getEmojis();
    }

    public TTFEmoji getEmoji(String name) {
        for (TTFEmoji emoji : getEmojis()) {
            // TextUtils.equals treats two nulls as equal, so a null name matches an entry whose
            // name is null. The first match in stored order wins.
            if (TextUtils.equals(emoji.name, name)) {
                return emoji;
            }
        }
        return null;
    }

    public TTFEmoji getTtfEmoji(String styleName) {
        return getEmoji(styleName);
    }

    public boolean isDownloaded(String name) {
        return getEmoji(name) != null;
    }

    public boolean isApplied(String name) {
        // Compares against the style name in keyboard settings, which is "System" after a deleted
        // style falls back.
        return TextUtils.equals(prefs().getEmojiStyleName(), name);
    }

    /**
     * Adds a style, replacing one of the same name.
     */
    public synchronized void add(TTFEmoji emoji) {
        List<TTFEmoji> emojis = getEmojis();
        // remove relies on TTFEmoji.equals to find the old entry and drops only the first match.
        // The appended style therefore moves to the end of the stored order.
        emojis.remove(emoji);
        emojis.add(emoji);
        save(emojis);
        // Iterating a copy lets a listener add or remove listeners during its callback without a
        // ConcurrentModificationException.
        for (GifLoadListener listener : new ArrayList<>(loadListeners)) {
            listener.reloadEmojis();
        }
    }

    /**
     * Removes the style and its files. A style in use falls back to the system emoji.
     */
    public synchronized boolean deleteEmoji(TTFEmoji emoji) {
        List<TTFEmoji> emojis = getEmojis();
        // A style that is not in the list returns false before any pref, listener or file is
        // touched.
        if (!emojis.remove(emoji)) {
            return false;
        }
        // Falls back before the files go, so the stored style name never points at a style that is
        // no longer in the list.
        if (isApplied(emoji.name)) {
            applyStyle("System");
        }
        emoji.deleteFiles();
        save(emojis);
        for (GifLoadListener listener : new ArrayList<>(loadListeners)) {
            listener.reloadEmojis();
        }
        return true;
    }

    public void apply(Context context, TTFEmoji emoji) {
        applyEmoji(context, emoji);
    }

    public void applyEmoji(Context context, Emoji emoji) {
        applyStyle(emoji.name);
    }

    /**
     * Package-private: EmojiManager calls this directly, passing "System" for a null style.
     */
    void applyStyle(String name) {
        prefs().setEmojiStyle(name);
        for (GifListener listener : new ArrayList<>(listeners)) {
            listener.reloadEmojis();
        }
    }

    public void addLoadListener(GifLoadListener listener) {
        if (!loadListeners.contains(listener)) {
            loadListeners.add(listener);
        }
    }

    public void addListener(GifListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * A null listener removes every style listener.
     */
    public void setGifListener(GifListener listener) {
        // Only style listeners are replaced; load listeners stay registered.
        listeners.clear();
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Takes Object so one call removes the same object from both lists. A list that doesn't hold
     * it is left unchanged.
     */
    public void removeListener(Object listener) {
        loadListeners.remove(listener);
        listeners.remove(listener);
    }

    private void save(List<TTFEmoji> emojis) {
        JSONArray array = new JSONArray();
        for (TTFEmoji emoji : emojis) {
            JSONObject json = emoji.toJson();
            // Entries whose toJson returns null are not written. An empty list saves "[]", which
            // getEmojis reads back as empty.
            if (json != null) {
                array.put(json);
            }
        }
        PrefUtils.putString(AppHelper.getContext(), PREF_STYLES, array.toString());
    }

    private static KeyboardPrefs prefs() {
        // The cast assumes the service under SERVICE_SETTING is a KeyboardPrefs; any other type
        // throws ClassCastException.
        return (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
    }
}
