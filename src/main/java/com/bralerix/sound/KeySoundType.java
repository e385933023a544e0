package com.bralerix.sound;

/**
 * The kinds of key a sound set has its own sample for.
 */
public enum KeySoundType {
    Key_Normal("normal"),
    Key_Del("delete"),
    Key_Enter("enter"),
    Key_Space("space");

    /**
     * The sample's file or raw resource name in a sound set.
     */
    public final String sampleName;

    KeySoundType(String sampleName) {
        this.sampleName = sampleName;
    }
}
