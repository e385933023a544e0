package com.bralerix.sound;

/**
 * Names the current theme's sound ("Theme.Sound") for AudioHapticManager.setSoundPlayer.
 */
public class ThemeSoundEffect extends ThemeSoundPlayer {

    public ThemeSoundEffect(String name) {
        super(name);
    }
}
