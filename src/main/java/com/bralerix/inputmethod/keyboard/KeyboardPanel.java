package com.bralerix.inputmethod.keyboard;

/**
 * A panel shown over the keyboard (e.g. more suggestions).
 */
public interface KeyboardPanel {

    boolean isShowing();

    void dismiss();

    /** Hears a panel being shown, hidden, or closed for good. */
    interface PanelListener {
        void onShowPanel(KeyboardPanel panel);

        void onHidePanel(KeyboardPanel panel);

        void onPanelClosed(KeyboardPanel panel);
    }
}
