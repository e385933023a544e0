/*
 * Holds a native dictionary traversal session handle. The constructor creates the handle and
 * initializes it against a dictionary handle, and close or finalization frees it. Each native call
 * checks EngineSelector's engine flag anew and picks one of two native function families. While
 * that flag stays the same, create, init and release all reach the same family. The public arrays
 * are fixed-size buffers that this class allocates but never reads or writes itself.
 */
package com.android.inputmethod.latin;

import com.android.inputmethod.core.engine.EngineSelector;
import com.android.inputmethod.latin.suggest.NativeSuggestOptions;
import com.bralerix.util.LogUtils;

import java.util.Locale;

public final class DicTraverseSession {
    /**
     * Native handle; it is zero after release, which turns any later release into a no-op.
     */
    private long session;
    /**
     * Scratch buffers exposed to callers; their sizes are fixed here and never change.
     */
    public final int[] codePoints = new int[48];
    public final int[][] pathCodePoints = new int[3][];
    public final int[][] childNodes = new int[20][];
    public final int[] childCounts = new int[20];
    public final boolean[] hasChild = new boolean[3];
    public final int[] outputCount = new int[1];
    public final int[] outputBuffer = new int[864];
    public final int[] proximityBuffer = new int[18];
    public final int[] sameCodeBuffer = new int[18];
    public final int[] ambiguityBuffer = new int[18];
    public final int[] outputIndex = new int[1];
    public final float[] outputScores = new float[1];
    public final NativeSuggestOptions traverseState = new NativeSuggestOptions();

    private static native long setDicTraverseSessionNative(String locale,
                                                           long dictionarySize);
    private static native void initDicTraverseSessionNative(long traverseSession,
                                                            long nativeDicSession, int[] previousWord, int previousWordLength);
    private static native void releaseDicTraverseSessionNative(long traverseSession);

    private static native long setDicTraverseSessionKikaNative(String locale,
                                                               long dictionarySize);
    private static native void initDicTraverseSessionKikaNative(long traverseSession,
                                                                long nativeDicSession, int[] previousWord,
                                                                int previousWordLength);
    private static native void releaseDicTraverseSessionKikaNative(long traverseSession);

    /**
     * A null locale is passed to native code as an empty string, and the first initialization has
     * no previous-word context.
     */
    public DicTraverseSession(Locale locale, long dictionary, long dictionarySize) {
        session = createSession(locale != null ? locale.toString() : "", dictionarySize);
        initialize(dictionary);
    }

    public long getSession() {
        return session;
    }

    /**
     * The family that creates the handle should also be the one that initializes and releases it,
     * which holds only while the engine flag is unchanged.
     */
    private final long createSession(String locale, long dictionarySize) {
        long traverseSession;
        if (EngineSelector.isKikaEngineEnabled()) {
            traverseSession = setDicTraverseSessionKikaNative(locale, dictionarySize);
        } else {
            traverseSession = setDicTraverseSessionNative(locale, dictionarySize);
        }
        return traverseSession;
    }

    /**
     * Initializes with a null previous word and length 0.
     */
    public void initialize(long dictionary) {
        initialize(dictionary, null, 0);
    }

    /**
     * Can be called again on the same session to supply previous-word context; the arguments go to
     * native code untouched.
     */
    public void initialize(long dictionary, int[] previousWord, int previousWordLength) {
        if (EngineSelector.isKikaEngineEnabled()) {
            initDicTraverseSessionKikaNative(session, dictionary, previousWord, previousWordLength);
        } else {
            initDicTraverseSessionNative(session, dictionary, previousWord, previousWordLength);
        }
    }

    /**
     * Errors thrown by native release are logged and swallowed. The handle is zeroed anyway, so a
     * failed release is never retried.
     */
    private void release() {
        if (session != 0) {
            try {
                if (EngineSelector.isKikaEngineEnabled()) {
                    releaseDicTraverseSessionKikaNative(session);
                } else {
                    releaseDicTraverseSessionNative(session);
                }
            } catch (Throwable t) {
                LogUtils.logError(
                        "DicTraverseSession",
                        "releaseDicTraverseSessionNative is failed: Don't know what is the reason, check it later",
                        t);
            }
            session = 0;
        }
    }

    /**
     * After close, the release that finalize runs later does nothing because the handle is already
     * zero.
     */
    public void close() {
        release();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }
}
