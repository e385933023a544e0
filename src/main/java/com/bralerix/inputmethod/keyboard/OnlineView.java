package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.util.AttributeSet;

import com.bralerix.inputmethod.keyboard.views.FunBaseView;

/**
 * A tab with online content (GIFs, stickers) and pages of its own; also shown outside the
 * keyboard, in the share page, where it loads itself.
 */
public abstract class OnlineView extends FunBaseView {
    /** set when the content must be loaded again before the tab is shown */
    public boolean needsReset;

    public OnlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** builds the pages; called once after inflation. The content is not loaded yet. */
    public void setup() {
        needsReset = false;
    }

    /** shows the results for a keyword; entrance names where the search came from */
    public abstract void search(String keyword, String entrance);

    @Override
    public void showContent() {
        super.showContent();
        needsReset = false;
    }

    /** shows a page (the share page's tabs): the page is kept and the content shown for it */
    public void setCurrentPosition(int position) {
        selectedPage = position;
        showContent();
    }

    /** loads the content outside the keyboard (share page) */
    public void load() {
        setup();
        showContent();
    }

    /** the tab is no longer on screen */
    public void deactivate() {
        reset();
    }

    /** frees what the tab holds (images, requests); its content must be loaded again */
    public void release() {
        needsReset = true;
    }

    /** the width the pages are laid out for, outside the keyboard */
    public void setViewWidth(int width) {
        keyboardWidth = width;
    }
}
