package com.bralerix.inputmethod.keyboard;

import android.os.Bundle;

/**
 * Lifecycle callbacks of a keyboard content view.
 */
public interface LifecycleView {

    /**
     * setVisibility has View's signature, so a View subclass such as SearchBaseView satisfies it
     * without extra code.
     */
    void onCreate(Bundle bundle);

    void onSaveState(Bundle bundle);

    // attaches the list adapter
    void attachAdapter();

    // shows the content, or a loading state while it is still empty
    void showContent();

    // hides the content and resets the view state
    void reset();

    // set action listener
    void setKeyboardActionListener(ActionListener inputView);

    // set view invisibility or visibility
    void setVisibility(int visibility);
}
