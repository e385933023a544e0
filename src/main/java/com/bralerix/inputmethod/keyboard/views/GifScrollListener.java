/*
 * Callback contract for scroll state changes reported by a RecyclerView.
 */
package com.bralerix.inputmethod.keyboard.views;

import android.support.v7.widget.RecyclerView;

public interface GifScrollListener {
    public void onScrollStateChanged(RecyclerView recyclerView, int newState);
}
