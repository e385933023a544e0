package com.bralerix.sound;

/**
 * Names a sound set for AudioHapticManager.setSoundPlayer: a bundled set or "Default" here, a
 * sound package or the theme's sound in the subclasses.
 */
public class SoundEffect extends SoundPlayer {

    public SoundEffect(String name) {
        super(name);
    }
}
