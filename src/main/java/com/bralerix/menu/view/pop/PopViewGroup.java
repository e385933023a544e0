package com.bralerix.menu.view.pop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container of the menu's pop panels (id pop_container). The listener (the menu layout) swaps the
 * grid for a title while a panel is open.
 */
public class PopViewGroup extends FrameLayout {
    private PopViewListener popListener;

    public interface PopViewListener {
        void showTitle(String title);

        void restoreMainContent();
    }

    public PopViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPopListener(PopViewListener listener) {
        this.popListener = listener;
    }

    public PopViewListener getPopListener() {
        return popListener;
    }
}
