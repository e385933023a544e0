package com.bralerix.sound;

/**
 * Names an installed sound package for AudioHapticManager.setSoundPlayer.
 */
public class PackageSoundEffect extends PackSoundPlayer {

    public PackageSoundEffect(String packageName) {
        super(packageName);
    }
}
