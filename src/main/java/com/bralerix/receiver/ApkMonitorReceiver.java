/*
 * Fans out package install and removal broadcasts to the keyboard's add-on managers and to
 * registered listeners. onReceive takes the package name from the intent's data URI and hands it
 * to every manager whose package test matches, and several can match at once. It then calls each
 * live listener, and finally the ad manager and SystemEventHelper. Listeners sit as weak
 * references in a static list that all instances share, so registering a listener never keeps it
 * alive.
 */
package com.bralerix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bralerix.application.AppHelper;
import com.bralerix.keyboardtheme.ThemeUtils;
import com.bralerix.manager.EmojiManager;
import com.bralerix.manager.StickerApkManager;
import com.bralerix.manager.ThemeApkManager;
import com.bralerix.modularization.Font;
import com.bralerix.modularization.Sound;
import com.bralerix.playad.GooglePlayAdManager;
import com.bralerix.sound.pack.SoundPackUtils;
import com.bralerix.util.SystemEventHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ApkMonitorReceiver extends BroadcastReceiver {

    /**
     * Cleared references stay in the list and are only skipped during dispatch.
     */
    static ArrayList<WeakReference<PackageChangeListener>> listeners = new ArrayList<>();

    /**
     * No duplicate check is made, so a listener added twice is called twice and needs two
     * removals.
     */
    public static void addListener(PackageChangeListener listener) {
        if (null != listener) {
            final WeakReference<PackageChangeListener> reference = new WeakReference<>(listener);
            listeners.add(reference);
        }
    }

    public static void removeListener(PackageChangeListener listener) {
        if (null != listener) {
            for (WeakReference<PackageChangeListener> item : listeners) {
                // Matching is by identity. The loop must end right after the removal, because
                // continuing a for-each past it would throw ConcurrentModificationException.
                if (item.get() == listener) {
                    listeners.remove(item);
                    break;
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getAction() == null || intent.getData() == null) {
            return;
        }
        AppHelper.setContext(context.getApplicationContext());
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
                || intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {

            // For a package: URI the scheme-specific part is the bare package name.
            final String packageName = intent.getData().getSchemeSpecificPart();
            if (packageName != null) {
                if (ThemeUtils.isThemePackage(packageName)) {
                    ThemeApkManager.getInstance().onApkChanged(intent.getAction(), packageName);
                }
                if (EmojiManager.isEmojiPackage(packageName)) {
                    EmojiManager.getInstance().onPackageChanged(intent.getAction(), packageName);
                }

                if (Sound.isSupport() && SoundPackUtils.isSoundPackage(packageName)) {
                    Sound.getInstance().onAPKChanged(intent.getAction(), packageName);
                }

                if (packageName.startsWith("com.kikakeyboard.emoji.sticker")) {
                    StickerApkManager.getInstance().onApkChanged(intent.getAction(), packageName);
                }

                if (Font.isSupport() && packageName.startsWith("com.monotype.android.font")) {
                    Font.getInstance().onAPKChanged(intent.getAction(), packageName);
                }
            }

            // Listeners are called even when packageName is null.
            for (WeakReference<PackageChangeListener> listener : listeners) {
                final PackageChangeListener target = listener.get();
                if (target != null) {
                    target.onPackageChanged(intent.getAction(), packageName);
                }
            }
            GooglePlayAdManager.getInstance().removePackage(packageName);
            SystemEventHelper.onSystemEvent(context);
        }
    }
}
