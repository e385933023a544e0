/*
 * Builds pressed-state backgrounds with a touch ripple for Lollipop and later. createRipple makes
 * a state list of two solid shapes from the private shape helper, plus a mask that confines the
 * ripple to the same corners.
 */
package com.bralerix.util;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

public class DrawableUtils {

    /**
     * A ripple over a background that is normalColor, or pressedColor while pressed. cornerRadius
     * is in pixels; a negative radius gives square corners.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Drawable createRipple(int normalColor, int pressedColor, int rippleColor, int cornerRadius) {
        StateListDrawable content = new StateListDrawable();
        // A state list uses the first entry whose states match, so the pressed entry must come
        // before the empty one, which matches every state.
        content.addState(new int[]{android.R.attr.state_pressed}, shape(pressedColor, cornerRadius));
        content.addState(new int[]{}, shape(normalColor, cornerRadius));
        // The mask bounds the ripple, so with rounded corners it is a rounded white shape; a
        // radius of zero or less gives a plain rectangle.
        Drawable mask = cornerRadius > 0 ? shape(0xFFFFFFFF, cornerRadius) : new ColorDrawable(0xFFFFFFFF);
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), content, mask);
    }

    private static Drawable shape(int color, int cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // A radius of zero or less leaves the shape's corners square.
        if (cornerRadius > 0) {
            drawable.setCornerRadius(cornerRadius);
        }
        return drawable;
    }
}
