/*
 * Abstract sound module reached through a lazily created singleton. A factory registered with
 * setGetInstanceCallback must be in place before the first getInstance call, whose result is cast
 * to Sound and cached. isSupport checks ModuleRegistry for "Sound". Implementations supply
 * fragments, an Intent for an Item, and handlers for package changes and single scans.
 */
package com.bralerix.modularization;

import android.content.Context;
import android.content.Intent;

import com.bralerix.model.app.Item;
import com.bralerix.ui.BaseFragment;
import com.bralerix.ui.fragment.BaseCategoryFragment;

public abstract class Sound extends ModuleBase {
    public static String MODULE_NAME = "Sound";

    /**
     * volatile so the double-checked locking below hands a fully built instance to other threads.
     */
    private static volatile Sound sInstance = null;
    private static InstanceCallback sGetInstanceCallback = null;

    public static Sound getInstance() {
        if (sInstance == null) {
            synchronized (Sound.class) {
                if (sInstance == null) {
                    // Runs at most once, because racing threads check again inside the lock; the
                    // callback must already be registered.
                    sInstance = (Sound) sGetInstanceCallback.create();
                }
            }
        }
        return sInstance;
    }

    public static boolean isSupport() {
        return ModuleRegistry.isSupported(MODULE_NAME);
    }

    public static void setGetInstanceCallback(InstanceCallback callback) {
        sGetInstanceCallback = callback;
    }

    public abstract BaseCategoryFragment getBaseCategoryFragment();

    public abstract BaseFragment getBaseFragment();

    public abstract Intent newIntent(Context context, Item item, String str);

    public abstract void onAPKChanged(String s, String s2);

    public abstract void onScanOne(String s);
}
