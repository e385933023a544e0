package com.bralerix.inputmethod.keyboard.gif;

/**
 * A cell that shows a spinner while its GIF loads.
 */
public interface LoadingIndicator {
    void showLoading();

    void hideProgress();

    void clearProgress();
}
