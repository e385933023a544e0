/*
 * Progress bar that tints its indeterminate drawable with a theme-dependent colour when built with
 * attributes. When the theme type is 3 the colour is the current custom theme's text colour;
 * otherwise it is the view's own attribute, with a ThemeManager colour as fallback. The
 * one-argument constructor skips tinting.
 */
package com.bralerix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.advanced.CustomKeyboardTheme;
import com.bralerix.util.NetworkUtils;
import com.qisiemoji.inputmethod.R;

public class ProgressWheel extends ProgressBar {

    public ProgressWheel(Context context) {
        super(context);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyColor(context, attrs);
    }

    public ProgressWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyColor(context, attrs);
    }

    private void applyColor(Context context, AttributeSet attrs) {
        int color;
        if (ThemeManager.getInstance().getCurrentThemeType() == 3) {
            // Relies on the current theme being a CustomKeyboardTheme whenever its type is 3.
            color = ((CustomKeyboardTheme) (ThemeManager.getInstance().getCurrentTheme())).getTextColor();
        } else {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.ProgressWheel, 0, 0);
            color = a.getColor(9, ThemeManager.getInstance().getColor("colorSuggested", 0));
            a.recycle();
        }
        // The tint is applied unless tinting is unsupported below Lollipop.
        if (!NetworkUtils.isTintUnsupported() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // mutate() keeps the colour filter from reaching other progress bars that share the
            // same drawable state.
            this.getIndeterminateDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

    }
}
