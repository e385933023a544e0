package com.android.inputmethod.latin.navigation;

import android.inputmethodservice.InputMethodService;

import java.lang.ref.WeakReference;

/**
 * Keeps the keyboard service that navigation suggestions are put into, from its creation until
 * its window is hidden.
 */
public class NavigationManager {
    private static final NavigationManager INSTANCE = new NavigationManager();

    private WeakReference<InputMethodService> service = new WeakReference<>(null);

    private NavigationManager() {
    }

    public static NavigationManager getInstance() {
        return INSTANCE;
    }

    public void attach(InputMethodService ims) {
        service = new WeakReference<>(ims);
    }

    public void detach() {
        service.clear();
    }

    public InputMethodService getService() {
        return service.get();
    }
}
