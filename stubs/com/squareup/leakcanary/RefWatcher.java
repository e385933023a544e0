// Stand-in for LeakCanary's RefWatcher (com.squareup.leakcanary, not served here): only the
// disabled watcher, whose watch() checks nothing, as in a build without leak checking.
package com.squareup.leakcanary;

public final class RefWatcher {
    public static final RefWatcher DISABLED = new RefWatcher();

    private RefWatcher() {
    }

    public void watch(Object watchedReference) {
    }
}
