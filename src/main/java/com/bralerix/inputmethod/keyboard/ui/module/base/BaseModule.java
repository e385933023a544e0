package com.bralerix.inputmethod.keyboard.ui.module.base;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

/**
 * One board, panel or popup of the keyboard window. ModuleManager creates it, sets view from
 * onCreateView, adds it to its container, and drives the callbacks below.
 */
public abstract class BaseModule {
    public enum LaunchMode {
        SINGLEINSTANCE, STANDARD
    }

    public enum WindowMode {
        BOARD, EXTRA, POPUP
    }

    public View view;

    public abstract View onCreateView(ViewGroup container);

    public void onCreate(Intent intent) {

    }

    public void onNewIntent(Intent intent) {

    }

    public void onShow() {

    }

    public void onHide() {

    }

    public void onDestroy() {

    }

    public void onPause() {

    }

    public void onResume() {

    }

    public boolean isViewShown() {
        return view != null && view.isShown();
    }

    public boolean isShowing() {
        return isViewShown();
    }

    public boolean isShown() {
        return isViewShown();
    }

    public LaunchMode getLaunchMode() {
        return LaunchMode.STANDARD;
    }
}
