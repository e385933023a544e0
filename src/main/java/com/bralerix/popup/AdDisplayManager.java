package com.bralerix.popup;

import android.view.View;

/**
 * Shows the popups of the app and the keyboard, one at a time: showing one dismisses the one
 * shown before. A popup shown once can be shown again on the same view with show(popup).
 */
public class AdDisplayManager {

    private static AdDisplayManager instance;

    private BasePopup current;
    private View currentAnchor;

    public static synchronized AdDisplayManager getInstance() {
        if (instance == null) {
            instance = new AdDisplayManager();
        }
        return instance;
    }

    public void show(View anchor, BasePopup popup) {
        if (anchor == null || popup == null) {
            return;
        }
        if (current != null && current != popup) {
            current.dismiss();
        }
        current = popup;
        currentAnchor = anchor;
        popup.setup(anchor.getContext());
        popup.show(anchor);
    }

    /** Shows the popup again on the view it was last shown on. */
    public void show(BasePopup popup) {
        if (popup == current && currentAnchor != null) {
            show(currentAnchor, popup);
        }
    }

    public void show(AdPopupInfo info) {
        if (info != null && info.isValid()) {
            show(info.anchorView, info);
        }
    }

    public void showInView(View view, AdPopup popup) {
        show(view, popup);
    }

    public void showAd(View view, ReportConfig2 config) {
        show(view, new AdPopup(config));
    }

    public void dismiss(BasePopup popup) {
        if (popup == null) {
            return;
        }
        popup.dismiss();
        if (popup == current) {
            current = null;
            currentAnchor = null;
        }
    }

    /** The keyboard window turned or went away: the popup shown on it goes too. */
    public void refreshAds() {
        dismiss(current);
    }
}
