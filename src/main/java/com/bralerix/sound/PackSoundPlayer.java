package com.bralerix.sound;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.SoundPool;

/**
 * Plays the sounds of an installed sound package: its raw resources named after the key types
 * (normal, delete, enter, space).
 */
public class PackSoundPlayer extends SoundEffect {

    /**
     * Only names the package; AudioHapticManager.setSoundPlayer builds the player from it.
     */
    protected PackSoundPlayer(String packageName) {
        super(packageName);
    }

    /**
     * load false makes a player that loads nothing yet.
     */
    public PackSoundPlayer(SoundPool soundPool, Context context, String packageName, boolean load) {
        super(packageName);
        this.soundPool = soundPool;
        if (load) {
            loadPackageSamples(context);
        }
    }

    public PackSoundPlayer(SoundPlayer from, Context context, SoundPool soundPool) {
        super(from.name);
        this.soundPool = soundPool;
        loadPackageSamples(context);
    }

    private void loadPackageSamples(Context context) {
        if (soundPool == null || context == null) {
            return;
        }
        try {
            Context packageContext = context.createPackageContext(name, Context.CONTEXT_IGNORE_SECURITY);
            for (KeySoundType type : KeySoundType.values()) {
                int resId = packageContext.getResources().getIdentifier(type.sampleName, "raw", name);
                if (resId > 0) {
                    sampleIds.put(type, soundPool.load(packageContext, resId, 1));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Not installed: nothing plays.
        }
    }

    /**
     * A package without samples stays silent rather than playing the system clicks.
     */
    @Override
    public void play(KeySoundType type) {
        if (!sampleIds.isEmpty()) {
            super.play(type);
        }
    }

    @Override
    protected int getKind() {
        return 1;
    }
}
