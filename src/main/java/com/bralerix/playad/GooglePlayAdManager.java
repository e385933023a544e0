package com.bralerix.playad;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashSet;
import java.util.Set;

/**
 * Ads for apps on Google Play: the packages the remote config offers. An offer ends when its
 * package is installed or removed on the device.
 */
public class GooglePlayAdManager {

    /** Remote config key: the offered package names, comma separated. */
    private static final String CONFIG_PACKAGES = "google_play_ad_packages";

    private static GooglePlayAdManager instance;

    private final Set<String> packages = new HashSet<>();

    public static synchronized GooglePlayAdManager getInstance() {
        if (instance == null) {
            instance = new GooglePlayAdManager();
        }
        return instance;
    }

    /**
     * Reloads the offered packages from the remote config.
     */
    public synchronized void refreshConfig() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        packages.clear();
        for (String name : config.getString(CONFIG_PACKAGES).split(",")) {
            if (!TextUtils.isEmpty(name.trim())) {
                packages.add(name.trim());
            }
        }
    }

    /**
     * Typing in an offered app shows it is installed, so its offer ends.
     */
    public synchronized void onStartInput(EditorInfo editorInfo) {
        if (editorInfo != null && editorInfo.packageName != null) {
            packages.remove(editorInfo.packageName);
        }
    }

    public synchronized void removePackage(String packageName) {
        packages.remove(packageName);
    }
}
