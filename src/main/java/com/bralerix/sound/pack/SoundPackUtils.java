package com.bralerix.sound.pack;

import android.text.TextUtils;

/**
 * Sound packages are apps whose package name starts with com.ikeyboard.sound.
 */
public class SoundPackUtils {

    public static final String SOUND_PACKAGE_PREFIX = "com.ikeyboard.sound";

    public static boolean isSoundPackage(String packageName) {
        return !TextUtils.isEmpty(packageName) && packageName.startsWith(SOUND_PACKAGE_PREFIX);
    }
}
