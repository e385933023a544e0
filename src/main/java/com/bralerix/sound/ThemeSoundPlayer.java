package com.bralerix.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.keyboardtheme.KeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;

/**
 * Plays the current theme's own key sounds. A key the theme gives no sound plays the system
 * click; a key whose sound the theme turns off plays nothing.
 */
public class ThemeSoundPlayer extends SoundEffect {

    /**
     * Only names the theme sound; AudioHapticManager.setSoundPlayer builds the player from it.
     */
    protected ThemeSoundPlayer(String name) {
        super(name);
    }

    public ThemeSoundPlayer(SoundPool soundPool, Context context, String name, AudioManager audioManager) {
        super(name);
        this.soundPool = soundPool;
        this.audioManager = audioManager;
    }

    public ThemeSoundPlayer(SoundPlayer from, Context context, SoundPool soundPool, AudioManager audioManager) {
        this(soundPool, context, from.name, audioManager);
    }

    @Override
    public boolean isLoaded() {
        KeyboardTheme theme = ThemeManager.getInstance().getCurrentTheme();
        return theme != null && theme.hasSound();
    }

    public void play(KeySoundType type, Key key) {
        KeyboardTheme theme = ThemeManager.getInstance().getCurrentTheme();
        int sampleId = theme != null ? theme.playKeySound(key, soundPool) : 0;
        if (sampleId > 0) {
            playSample(sampleId);
        } else if (sampleId == 0) {
            playSystemClick(type);
        }
    }

    @Override
    public void play(KeySoundType type) {
        playSystemClick(type);
    }

    @Override
    protected int getKind() {
        return 2;
    }
}
