/*
 * Keeps the in-memory list of installed emoji packages, each held as an Emoji of type 3.
 * addPackage fills it, and onPackageChanged keeps it current from package add and remove
 * broadcasts. Both add paths skip sticker packages and use isDuplicate so a package is not listed
 * twice under either of its two prefixes. A removal calls applyEmojiStyle on KeyboardPrefs when
 * the removed package was the selected style, and refreshes EmojiService. getEmojis hands out a
 * copy of the list, and getDefaultEmojis builds the two built-in entries afresh on each call.
 */
package com.bralerix.manager;

import android.content.Intent;
import android.text.TextUtils;

import com.bralerix.inputmethod.keyboard.service.EmojiService;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.model.app.Emoji;
import com.bralerix.receiver.PackageChangeListener;
import com.qisiemoji.inputmethod.AppConfig2;

import java.util.ArrayList;
import java.util.List;

public class EmojiManager implements PackageChangeListener {
    /**
     * Parallel arrays read by the same index in getDefaultEmojis, so all three must keep the same
     * length.
     */
    private static final String[] DEFAULT_NAMES = new String[]{"Default", "System"};
    private static final String[] DEFAULT_LABELS = new String[]{"Default", "System"};
    private static final String[] DEFAULT_ICONS = new String[]{"emoji_style_default", "emoji_style_default"};
    private static EmojiManager instance = null;
    private ArrayList<Emoji> emojis = new ArrayList<>();

    private EmojiManager() {
    }

    public synchronized static EmojiManager getInstance() {
        if (instance == null) {
            instance = new EmojiManager();
        }
        return instance;
    }

    /**
     * 防止重复的表情包 可能有别的类型已经存在了
     */
    private boolean isDuplicate(Emoji emoji) {
        // Matches rely on Emoji's own equality. Besides the exact entry, the last dot-separated
        // segment is tried under both known prefixes, so "com.ikeyboard.emoji.cat" counts as a
        // duplicate of an existing type 3 "com.emoji.ikeyboard.emoji.cat".
        if (emojis.contains(emoji)) return true;
        String subPackage;
        String[] packages = emoji.pkgName.split("\\.");
        if (packages == null || packages.length < 1) {
            return false;
        } else {
            subPackage = packages[packages.length - 1];
        }
        Emoji emoji2 = new Emoji();
        emoji2.pkgName = "com.emoji.ikeyboard.emoji." + subPackage;
        emoji2.type = 3;
        Emoji emoji3 = new Emoji();
        emoji3.pkgName = "com.ikeyboard.emoji." + subPackage;
        emoji3.type = 3;
        //任一类型已存在时返回true
        if (emojis.contains(emoji2) || emojis.contains(emoji3)) {
            return true;
        }
        return false;
    }

    public static boolean isEmojiPackage(String packageName) {
        return !TextUtils.isEmpty(packageName) && (packageName.startsWith("com.ikeyboard.emoji")
                || packageName.startsWith("com.emoji.ikeyboard.emoji"));
    }

    public void addPackage(String packageName) {
        if (AppConfig2.emojiPackagesDisabled) return;

        // Unlike onPackageChanged, this path does not require one of the emoji prefixes; any
        // non-empty name that is not a sticker package is accepted.
        if (!TextUtils.isEmpty(packageName) && !packageName.startsWith("com.ikeyboard.emoji.sticker")) {
            Emoji emoji = new Emoji();
            emoji.pkgName = packageName;
            emoji.type = 3;
            if (!isDuplicate(emoji)) {
                emojis.add(emoji);
            }
        }
    }

    @Override
    public void onPackageChanged(String intentAction, String packageName) {
        if (AppConfig2.emojiPackagesDisabled) return;

        if (Intent.ACTION_PACKAGE_ADDED.equals(intentAction)) {
            if (packageName != null && !packageName.startsWith("com.ikeyboard.emoji.sticker")
                    && isEmojiPackage(packageName)) {
                Emoji emoji = new Emoji();
                emoji.pkgName = packageName;
                emoji.type = 3;
                if (!isDuplicate(emoji)) {
                    emojis.add(emoji);
                }
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intentAction)) {
            Emoji emoji = new Emoji();
            emoji.pkgName = packageName;
            // The probe has no type set, so whether it matches the stored type 3 entry depends on
            // how Emoji compares.
            emojis.remove(emoji);
            KeyboardPrefs prefs = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
            // The style is reapplied only when the removed package is the selected one, while
            // EmojiService is refreshed after every removal.
            if (prefs.getEmojiStyle().equals(packageName)) {
                prefs.applyEmojiStyle();
            }
            ((EmojiService) ServiceManager.getService(ServiceCreator.SERVICE_EMOJI)).refresh();
        }
    }

    public ArrayList<Emoji> getEmojis() {
        // ArrayList.clone is shallow: callers may reorder or change the returned list freely, but
        // its Emoji objects are the same ones held here.
        return (ArrayList<Emoji>) emojis.clone();
    }

    public List<Emoji> getDefaultEmojis() {
        List<Emoji> list = new ArrayList<>();
        for (int i = 0; i < DEFAULT_NAMES.length; i++) {
            Emoji emoji = new Emoji();
            emoji.pkgName = DEFAULT_NAMES[i];
            emoji.name = DEFAULT_LABELS[i];
            emoji.icon = DEFAULT_ICONS[i];
            // The "Default" entry gets type 4 and the "System" entry type 1; both use the same
            // icon.
            if (DEFAULT_LABELS[i].equals("Default")) {
                emoji.type = 4;
            } else {
                emoji.type = 1;
            }
            list.add(emoji);
        }
        return list;
    }
}
