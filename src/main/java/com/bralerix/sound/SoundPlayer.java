package com.bralerix.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.EnumMap;

/**
 * Plays the key sounds of one sound set. "Default" plays the system key clicks through the
 * AudioManager; any other name is a bundled set, the samples assets/sounds/&lt;name&gt;/&lt;type&gt;.ogg
 * loaded into the SoundPool. A type without a sample of its own plays the normal one.
 */
public class SoundPlayer {

    public static final String DEFAULT = "Default";
    private static final String ASSET_DIR = "sounds/";
    private static final String ASSET_EXTENSION = ".ogg";

    protected final String name;
    protected AudioManager audioManager;
    protected SoundPool soundPool;
    protected final EnumMap<KeySoundType, Integer> sampleIds = new EnumMap<>(KeySoundType.class);
    /**
     * Negative means the system's own key click volume.
     */
    protected float volume = -1f;

    /**
     * Only names a sound set; AudioHapticManager.setSoundPlayer builds the player from it.
     */
    protected SoundPlayer(String name) {
        this.name = name;
    }

    /**
     * The system key clicks.
     */
    public SoundPlayer(AudioManager audioManager) {
        this(DEFAULT);
        this.audioManager = audioManager;
    }

    /**
     * The bundled set of that name.
     */
    public SoundPlayer(SoundPool soundPool, Context context, String name) {
        this(name);
        this.soundPool = soundPool;
        loadAssetSamples(context);
    }

    /**
     * A player for the set that from names, on a new pool.
     */
    public SoundPlayer(SoundPlayer from, Context context, SoundPool soundPool, AudioManager audioManager) {
        this(from.name);
        this.audioManager = audioManager;
        this.soundPool = soundPool;
        if (!DEFAULT.equals(name)) {
            loadAssetSamples(context);
        }
    }

    private void loadAssetSamples(Context context) {
        if (soundPool == null || context == null) {
            return;
        }
        String dir = ASSET_DIR + name.toLowerCase().replace(" ", "") + "/";
        for (KeySoundType type : KeySoundType.values()) {
            try {
                AssetFileDescriptor afd = context.getAssets().openFd(dir + type.sampleName + ASSET_EXTENSION);
                sampleIds.put(type, soundPool.load(afd, 1));
                afd.close();
            } catch (IOException e) {
                // This type plays the normal sample.
            }
        }
    }

    public String getName() {
        return name;
    }

    /**
     * The system clicks are always there; a set is loaded once its normal sample is.
     */
    public boolean isLoaded() {
        return DEFAULT.equals(name) ? audioManager != null : sampleIds.containsKey(KeySoundType.Key_Normal);
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void play(KeySoundType type) {
        if (DEFAULT.equals(name) || sampleIds.isEmpty()) {
            playSystemClick(type);
            return;
        }
        Integer id = sampleIds.get(type);
        if (id == null) {
            id = sampleIds.get(KeySoundType.Key_Normal);
        }
        if (id != null) {
            playSample(id);
        }
    }

    protected void playSample(int sampleId) {
        if (soundPool != null) {
            float v = volume < 0 ? 1f : volume;
            soundPool.play(sampleId, v, v, 1, 0, 1f);
        }
    }

    protected void playSystemClick(KeySoundType type) {
        if (audioManager == null) {
            return;
        }
        int effect;
        switch (type) {
            case Key_Del:
                effect = AudioManager.FX_KEYPRESS_DELETE;
                break;
            case Key_Enter:
                effect = AudioManager.FX_KEYPRESS_RETURN;
                break;
            case Key_Space:
                effect = AudioManager.FX_KEYPRESS_SPACEBAR;
                break;
            default:
                effect = AudioManager.FX_KEYPRESS_STANDARD;
                break;
        }
        audioManager.playSoundEffect(effect, volume);
    }

    /**
     * 0 bundled or system, 1 sound package, 2 theme sound.
     */
    protected int getKind() {
        return 0;
    }

    /**
     * Two players are equal when they play the same set, whatever pool they use.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SoundPlayer)) {
            return false;
        }
        SoundPlayer other = (SoundPlayer) o;
        return getKind() == other.getKind() && name != null && name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return 31 * getKind() + (name != null ? name.hashCode() : 0);
    }
}
