package com.android.inputmethod.latin.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its owner (an activity) weakly, so pending messages don't
 * keep a finished activity alive.
 *
 * @param <T> the type of the owner
 */
public class WeakActivityHandler<T> extends Handler {
    private final WeakReference<T> ownerRef;

    public WeakActivityHandler(final T owner) {
        super(Looper.getMainLooper());
        ownerRef = new WeakReference<>(owner);
    }

    /**
     * The owner, or null once it has been collected.
     */
    public T getOwner() {
        return ownerRef.get();
    }
}
