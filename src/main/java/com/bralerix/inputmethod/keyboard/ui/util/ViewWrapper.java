/*
 * Fluent wrapper over a view tree holding a root view and a current view. Setters act on the
 * current view only when it exists and has the needed type, then return this, so a chain on a
 * missing or mismatched view runs without effect. find returns a new wrapper rooted at the
 * looked-up view, while selectChild moves this wrapper's own current view; both go through an
 * id-keyed lookup cache.
 */
package com.bralerix.inputmethod.keyboard.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.WeakHashMap;

public class ViewWrapper {

    /**
     * Lookup cache keyed by view id and never cleared, so a view replaced in the tree after its
     * first lookup is still returned from here.
     */
    private final SparseArray<View> views = new SparseArray<>();
    private View rootView;
    private View currentView;
    private Activity activity;

    private static WeakHashMap<Dialog, Void> dialogs = new WeakHashMap<>();

    public ViewWrapper() {
    }

    public ViewWrapper(View rootView) {
        this();
        this.rootView = rootView;
        this.currentView = rootView;
    }

    /**
     * The new wrapper is rooted at the found view, so its own finds search only that subtree and
     * keep a separate cache.
     */
    private ViewWrapper wrap(View view) {
        return new ViewWrapper(view);
    }

    private View findCachedView(int id) {
        View view = views.get(id);
        // A failed lookup stores null, which get also returns, so a missing id is searched again
        // on every call.
        if (null == view) {
            if (null != rootView) {
                view = rootView.findViewById(id);
            } else if (null != activity) {
                view = activity.findViewById(id);
            }
            views.put(id, view);
        }
        return view;
    }

    public View getView() {
        return currentView;
    }

    public ViewWrapper find(int id) {
        return wrap(findCachedView(id));
    }

    public ViewWrapper setTypeface2(Typeface typeface) {
        if (currentView instanceof TextView)
            ((TextView)currentView).setTypeface(typeface);
        return this;
    }

    public ViewWrapper setImageDrawable(Drawable image) {
        if (currentView instanceof ImageView)
            ((ImageView)currentView).setImageDrawable(image);
        return this;
    }

    public ViewWrapper setOnClickListener(View.OnClickListener listener) {
        if (null != currentView)
            currentView.setOnClickListener(listener);
        return this;
    }

    public ViewWrapper setCurrentView(View view) {
        currentView = view;
        return this;
    }

    public ViewWrapper setText2(CharSequence text) {
        if (currentView instanceof TextView)
            ((TextView)currentView).setText(text);
        return this;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Searches from the root, not from the current view, so an id resolves the same wherever the
     * wrapper currently points.
     */
    public ViewWrapper selectChild(int id) {
        return setCurrentView(findCachedView(id));
    }

    public ViewWrapper addView(View view) {
        if (currentView instanceof ViewGroup)
            ((ViewGroup)currentView).addView(view);
        return this;
    }

    /**
     * Plain cast: throws ClassCastException when the current view is of another type and returns
     * null when none is set.
     */
    public ImageView getImageView() {
        return (ImageView) currentView;
    }

    public ViewWrapper setTextColor2(int color) {
        if (currentView instanceof TextView)
            ((TextView)currentView).setTextColor(color);
        return this;
    }

    public ViewGroup getViewGroup() {
        return (ViewGroup) currentView;
    }

    public ViewWrapper setVisibility(int visibilityValue) {
        // The call is skipped when the visibility already matches.
        if (null != currentView && currentView.getVisibility() != visibilityValue)
            currentView.setVisibility(visibilityValue);
        return this;
    }

    public TextView getTextView() {
        return (TextView) currentView;
    }

    /**
     * Falls back from the activity to the root view's context and returns null when neither is
     * set.
     */
    public Context getContext() {
        if (null != activity)
            return activity;
        if (null != rootView)
            return rootView.getContext();
        return null;
    }
}
