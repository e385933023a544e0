/*
 * Base for ad loaders: load starts a request, and results reach the listener only if setListener
 * was called first.
 */
package com.bralerix.ad.loader;

import com.bralerix.ad.AdDataListener;

public abstract class BaseAdLoader {

    protected AdDataListener listener;

    public abstract void load();

    public void setListener(AdDataListener listener) {
        this.listener = listener;
    }
}
