package com.bralerix.inputmethod.keyboard.sticker;

import android.os.Bundle;
import android.view.ViewGroup;

import com.android.inputmethod.latin.LatinIME;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one keyboard popup at a time in the input view's pop container. post creates the popup of
 * the given class on first use and keeps it for later posts; a new post hides the popup on screen.
 */
public class EventBus2 {
    private static final EventBus2 INSTANCE = new EventBus2();

    private final Map<Class<?>, BasePopup> popups = new HashMap<>();
    private BasePopup currentPopup;
    private boolean handled;

    public static EventBus2 getInstance() {
        return INSTANCE;
    }

    /**
     * setData may hide the popup again (nothing to show); it is then not added.
     */
    public void post(Class<? extends BasePopup> popupClass, EventArgs args) {
        ViewGroup parent = getParent();
        if (parent == null) {
            return;
        }
        hidePopup();
        BasePopup popup = popups.get(popupClass);
        if (popup == null) {
            try {
                popup = popupClass.newInstance();
            } catch (Exception e) {
                return;
            }
            popup.init(parent.getContext());
            popups.put(popupClass, popup);
        }
        currentPopup = popup;
        popup.setData(args);
        if (currentPopup != popup) {
            return;
        }
        popup.bind(parent, popup.rootView, args);
    }

    public void hidePopup() {
        hidePopup(null);
    }

    public void hidePopup(Bundle args) {
        BasePopup popup = currentPopup;
        if (popup != null) {
            currentPopup = null;
            popup.onHide(args);
        }
    }

    public boolean isPopupShowing() {
        return currentPopup != null;
    }

    public boolean hasPopup(Class<?> popupClass) {
        return popups.containsKey(popupClass);
    }

    public boolean isShowing(Class<?> popupClass) {
        return currentPopup != null && currentPopup.getClass() == popupClass;
    }

    public BasePopup getCurrentPopup() {
        return currentPopup;
    }

    public boolean isActive() {
        return currentPopup != null;
    }

    /**
     * A touch elsewhere: hides the popup if it may be dismissed that way.
     */
    public void dismiss() {
        handled = false;
        if (currentPopup != null && currentPopup.isDismissible()) {
            hidePopup();
        }
    }

    /**
     * Whether a popup that a touch elsewhere does not dismiss is still on screen.
     */
    public boolean hasPending() {
        return currentPopup != null;
    }

    /**
     * Hides the popup whatever it is; isHandled then reports that the touch closed it.
     */
    public void clear() {
        if (currentPopup != null) {
            hidePopup();
            handled = true;
        }
    }

    public boolean isHandled() {
        return handled;
    }

    public void dismissAll() {
        hidePopup();
        popups.clear();
    }

    /**
     * Called when the input view goes away: the popups belong to its views.
     */
    public void unregister() {
        dismissAll();
    }

    private ViewGroup getParent() {
        LatinIME ime = LatinIME.getInstance();
        if (ime == null || ime.getKeyboardViewManager().getRootView() == null) {
            return null;
        }
        return ime.getKeyboardViewManager().getRootView().getPopContainer();
    }
}
