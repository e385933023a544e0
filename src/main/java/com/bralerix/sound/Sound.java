/*
 * Connects the key sound module to the app. It supplies the online and local sound pages and the
 * detail page for an item, and keeps the chosen key sound in step with sound packages. A package
 * that is found becomes the key sound; when the one in use is removed, the preference and the
 * player go back to "Default". Both paths first write the name into KeyboardPrefs and then hand
 * AudioHapticManager a new player that only names the set.
 */
package com.bralerix.sound;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.inputmethod.latin.AudioHapticManager;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.model.app.Item;
import com.bralerix.sound.pack.SoundPackUtils;
import com.bralerix.sound.ui.SoundDetailActivity;
import com.bralerix.sound.ui.fragment.SoundLocalFragment;
import com.bralerix.sound.ui.fragment.SoundOnlineFragment;
import com.bralerix.ui.BaseFragment;
import com.bralerix.ui.fragment.BaseCategoryFragment;

/**
 * The key sound module: the sound pages and the reaction to sound packages coming and going.
 */
public class Sound extends com.bralerix.modularization.Sound {

    /**
     * Each call builds a new instance.
     */
    public static Sound getRealInstance() {
        return new Sound();
    }

    @Override
    public void init() {
    }

    @Override
    public BaseCategoryFragment getBaseCategoryFragment() {
        return SoundOnlineFragment.newInstance();
    }

    @Override
    public BaseFragment getBaseFragment() {
        return new SoundLocalFragment();
    }

    @Override
    public Intent newIntent(Context context, Item item, String source) {
        return SoundDetailActivity.createIntent(context, item, source);
    }

    /**
     * When the sound package in use is removed, the keyboard goes back to the default sound.
     */
    @Override
    public void onAPKChanged(String action, String packageName) {
        Context context = AppHelper.getContext();
        // Removing any package other than the one saved as the key sound is ignored. With no name
        // saved, the comparison is made against "Default".
        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
                && TextUtils.equals(packageName, KeyboardPrefs.getKeySoundName(context, "Default"))) {
            KeyboardPrefs.setKeySoundName(context, "Default");
            AudioHapticManager.getInstance().setSoundPlayer(new SoundEffect("Default"));
        }
    }

    /**
     * Takes the sound package found as the key sound.
     */
    @Override
    public void onScanOne(String packageName) {
        if (SoundPackUtils.isSoundPackage(packageName)) {
            KeyboardPrefs.setKeySoundName(AppHelper.getContext(), packageName);
            AudioHapticManager.getInstance().setSoundPlayer(new PackageSoundEffect(packageName));
        }
    }
}
