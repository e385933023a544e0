package com.android.inputmethod.latin;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.keyboardtheme.KeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.sound.KeySoundType;
import com.bralerix.sound.PackSoundPlayer;
import com.bralerix.sound.SoundPlayer;
import com.bralerix.sound.ThemeSoundPlayer;
import com.bralerix.util.LogUtils;
import com.bralerix.util.NetworkUtils;

/**
 * 主要执行震动与按键声音
 */
public final class AudioHapticManager {
    private static AudioHapticManager instance;
    // sound
    private AudioManager audioManager;
    private Vibrator vibrator;
    /**
     * The pool is static and shared by every player built on it. It is released and rebuilt by
     * setSoundPlayer, release and refreshSoundState.
     */
    private static SoundPool soundPool;
    private boolean soundOn;
    private SoundPlayer soundPlayer;

    private AudioHapticManager() {
        // nothing
    }

    public static AudioHapticManager getInstance() {
        if (instance == null) {
            instance = new AudioHapticManager();
        }
        return instance;
    }


    /**
     * This runs once: after audioManager is set, later calls do nothing. A null context leaves
     * both services null, so sound and vibration stay silent.
     */
    private void initServices(Context context) {
        if (audioManager == null && context != null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    /**
     * 加载播放声音
     */
    private void loadSoundPlayer(Context context) {
        // A theme sound needs a current theme with sound, and a pack sound needs its package
        // installed. Any other name is loaded into the pool. If a prerequisite is missing or the
        // load fails, the Default player is used and "Default" is saved, so the next load does not
        // try again.
        boolean fallbackToDefault = false;
        String soundName = KeyboardPrefs.getKeySoundName(context.getApplicationContext(), "Default");
        if ("Theme.Sound".equals(soundName)) {
            KeyboardTheme theme = ThemeManager.getInstance().getCurrentTheme();
            if (theme != null && theme.hasSound()) {
                soundPlayer = new ThemeSoundPlayer(soundPool, context, soundName, audioManager);
            } else {
                fallbackToDefault = true;
            }
        } else if (soundName.startsWith("com.ikeyboard.sound")) {
            boolean isInstalled = NetworkUtils.isPackageInstalled(context, soundName);
            if (isInstalled) {
                soundPlayer = new PackSoundPlayer(soundPool, context, soundName, true);
            } else {
                fallbackToDefault = true;
            }
        } else if (soundName.equals("Default")) {
            soundPlayer = new SoundPlayer(audioManager);
        } else {
            soundPlayer = new SoundPlayer(soundPool, context, soundName);
            fallbackToDefault = !soundPlayer.isLoaded();
        }

        if (fallbackToDefault) {
            soundPlayer = new SoundPlayer(audioManager);
            KeyboardPrefs.setKeySoundName(context.getApplicationContext(), "Default");
        }
    }

    /**
     * 获取手机音量状态
     */
    private boolean isRingerNormal() {
        // Returns false when the sound setting is off, audioManager is missing, or reading the
        // ringer mode throws.
        KeyboardPrefs setting = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
        boolean isAudioModeNormal = false;
        if (setting.isSoundOn() && audioManager != null) {
            try {
                isAudioModeNormal = audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
            } catch (Throwable ignored) {
            }
        }
        return isAudioModeNormal;
    }

    /**
     * 按键声音播放
     */
    public void onKeyPressed(int code, View view) {
        performHapticFeedback(view);
        playKeySound(code, null);
    }

    /**
     * 播放声音
     */
    public void playKeySound(int code, Key key) {
        // Nothing plays until refreshSoundState or saveSoundState has set soundOn. Code -5 maps to
        // delete, 10 to enter, 32 to space, and every other code to a normal key.
        if (audioManager != null && soundPlayer != null && soundOn) {
            KeySoundType type;
            switch (code) {
                case -5:
                    type = KeySoundType.Key_Del;
                    break;
                case 10:
                    type = KeySoundType.Key_Enter;
                    break;
                case 32:
                    type = KeySoundType.Key_Space;
                    break;
                default:
                    type = KeySoundType.Key_Normal;
                    break;
            }
            // The volume is read on every press, so a changed preference applies without reloading
            // the player.
            float volume = ((KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING)).getKeyPressVolume();
            soundPlayer.setVolume(volume);
            // onKeyPressed passes a null key, so even a theme player falls back to playing by type
            // only.
            if (soundPlayer instanceof ThemeSoundPlayer && key != null) {
                ((ThemeSoundPlayer) soundPlayer).play(type, key);
            } else {
                soundPlayer.play(type);
            }
        }
    }

    /**
     * 震动
     */
    public void vibrate(long milliseconds) {
        if (vibrator == null) {
            return;
        }
        try {
            vibrator.vibrate(milliseconds);
        } catch (Exception e) {
            if (LogUtils.isLoggable("AudioHapticManager")) {
                Log.e("AudioHapticManager", "vibrator error occurred ", e);
            }
        }
    }

    /**
     * 按键震动
     */
    public void performHapticFeedback(View view) {
        KeyboardPrefs setting = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
        if (!setting.isVibrateOn()) {
            return;
        }

        // A negative duration means using the view's keyboard-tap haptic, even when the system
        // haptic setting is off. Zero or more is passed to the vibrator as milliseconds.
        if (setting.getVibrationDuration() < 0) {
            try {
                if (view != null) {
                    view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                }
            } catch (Exception ignored) {
            }
        } else {
            vibrate(setting.getVibrationDuration());
        }
    }

    /**
     * 设置当前的播放声音
     */
    public void setSoundPlayer(SoundPlayer fromPlayer) {
        // Does nothing without an app context or when the player is equal to the current one. The
        // old pool is released before a new one is built. A null player leaves both the player and
        // the pool null.
        if (AppHelper.getContext() != null && (soundPlayer == null || !soundPlayer.equals(fromPlayer))) {
            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
            }


            if (fromPlayer == null) {
                soundPlayer = null;
            } else {
                KeyboardTheme currentTheme = ThemeManager.getInstance().getCurrentTheme();
                if (currentTheme != null && currentTheme.hasSound()) {
                    currentTheme.releaseSound();
                }
                // The pool plays at most 2 streams at once, on the system stream.
                soundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 0);
                if (fromPlayer instanceof PackSoundPlayer) {
                    soundPlayer = new PackSoundPlayer(fromPlayer, AppHelper.getContext(), soundPool);
                } else if (fromPlayer instanceof ThemeSoundPlayer) {
                    soundPlayer = new ThemeSoundPlayer(fromPlayer, AppHelper.getContext(), soundPool, audioManager);
                } else {
                    soundPlayer = new SoundPlayer(fromPlayer, AppHelper.getContext(), soundPool, audioManager);
                }
            }
        }
    }

    /**
     * 初始化Audio、Vibrator
     *
     */
    public void initialize() {
        instance.initServices(AppHelper.getContext());
    }

    /**
     * 获取震动
     */

    public boolean hasVibrator() {
        return vibrator != null && vibrator.hasVibrator();
    }

    /**
     * 获取声音
     */
    public boolean hasAudioManager() {
        return audioManager != null;
    }

    /**
     * 释放SoundPool并刷新声音状态
     *
     */
    public void release() {
        // refreshSoundState rebuilds the pool and reloads the player when sound is on.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        refreshSoundState();
    }

    /**
     * 获取并判断当前声音状态，如果声音开则加载当前声音文件
     */
    public void refreshSoundState() {
        soundOn = isRingerNormal();

        // The player is only reloaded when there is no pool. If building the pool throws,
        // loadSoundPlayer still runs with a null pool.
        if (soundOn && soundPool == null) {
            try {
                KeyboardTheme currentTheme = ThemeManager.getInstance().getCurrentTheme();
                if (currentTheme != null && currentTheme.hasSound()) {
                    currentTheme.releaseSound();
                }
                soundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 0);
            } catch (Throwable e) {
                LogUtils.logException(e);
            }
            loadSoundPlayer(AppHelper.getContext());
        }
    }

    /**
     * 保存当前状态到Setting
     *
     */
    public void saveSoundState() {
        // isRingerNormal reads the sound setting first, so this can keep the setting on or turn it
        // off, but never turns it on.
        soundOn = isRingerNormal();
        KeyboardPrefs setting = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
        setting.setSoundOn(soundOn);
    }
}
