package com.bralerix.ui.fragment;

/**
 * A page that runs live content (ads, sliders) only while it is started: BaseCategoryFragment
 * calls endPageLog from onStart and stopLoading from onStop.
 */
public interface AutoLoadable {
    void endPageLog();

    void stopLoading();
}
