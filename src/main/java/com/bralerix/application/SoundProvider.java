package com.bralerix.application;

import com.bralerix.sound.Sound;

public final class SoundProvider {

    /**
     * Returns Object, so callers cast to the Sound instance type.
     */
    public static Object getInstance() {
        return Sound.getRealInstance();
    }
}
