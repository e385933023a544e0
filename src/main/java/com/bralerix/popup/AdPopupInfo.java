package com.bralerix.popup;

import android.view.View;

/**
 * A popup that remembers the view it was shown on, so AdDisplayManager can show it there again
 * while that view is still on a window.
 */
public abstract class AdPopupInfo extends BasePopup {

    View anchorView;

    public boolean isValid() {
        return anchorView != null && anchorView.getWindowToken() != null;
    }
}
