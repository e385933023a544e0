/*
 * Collects the title, icon resource, click listener and red-dot settings. build then creates a new
 * ActionMenuItem and copies them in, so one builder can produce several separate items.
 */
package com.bralerix.menu.view.popup.item;

import android.graphics.drawable.Drawable;

import com.bralerix.pushmsg.PushMsgRedDots;

public class ActionMenuItemBuilder {

    protected int iconRes;
    protected Drawable iconDrawable;
    protected String title;
    protected ActionMenuItem.ClickListener clickListener;
    protected ActionMenuItem.RedDotChecker redDotChecker;
    private boolean showRedDot;
    private PushMsgRedDots.RedDotsType redDotType;

    public ActionMenuItemBuilder() {
        title = "";
        // -1 fails the iconRes > 0 test in ActionMenuItem.createView, so an item built without
        // setIconRes takes the drawable path with a null drawable.
        iconRes = -1;
        iconDrawable = null;
        clickListener = null;
        redDotChecker = null;
        showRedDot = false;
        redDotType = null;
    }

    public ActionMenuItemBuilder setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public ActionMenuItemBuilder setClickListener(ActionMenuItem.ClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public ActionMenuItemBuilder setRedDotChecker(ActionMenuItem.RedDotChecker redDotChecker) {
        this.redDotChecker = redDotChecker;
        return this;
    }

    public ActionMenuItemBuilder setRedDotType(PushMsgRedDots.RedDotsType type) {
        this.redDotType = type;
        return this;
    }

    public ActionMenuItemBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ActionMenuItemBuilder setRedDot(boolean show) {
        showRedDot = show;
        return this;
    }

    public ActionMenuItem build(){
        ActionMenuItem item = new ActionMenuItem();
        item.setTitle(title);
        item.setIconRes(iconRes);
        item.setClickListener(clickListener);
        item.setRedDotChecker(redDotChecker);
        // The red-dot type is applied first, and setRedDot(true) can only force the dot on. For
        // example, a type whose state is not 1 combined with setRedDot(true) still shows the dot.
        // A set RedDotChecker replaces both on each onShow.
        if (redDotType != null) {
            item.setRedDotType(redDotType);
        }
        if(showRedDot) {
            item.setRedDotFlag(true);
        }
        return item;
    }
}
