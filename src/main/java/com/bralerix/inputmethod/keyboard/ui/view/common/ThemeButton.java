/*
 * Image button whose image and background are fetched by name from the current ThemeManager theme,
 * either from XML attributes at inflation or through setThemeDrawables. When the theme has no
 * image under the given name, the image is instead built from a fallback resource tinted with the
 * theme's colorSuggested color.
 */
package com.bralerix.inputmethod.keyboard.ui.view.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.util.BitmapUtils;
import com.qisiemoji.inputmethod.R;

public class ThemeButton extends AppCompatImageButton {

    public ThemeButton(Context context) {
        this(context, null);
    }

    public ThemeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Buttons created in code get no themed drawables until setThemeDrawables is called.
        if (attrs == null) {
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ThemeButton);
        // Indexes follow the ThemeButton styleable: 1 is the image name, 2 the background name and
        // 0 the fallback resource; absent strings come back null and an absent resource as 0.
        final String imageName = typedArray.getString(1);
        final String bgName = typedArray.getString(2);
        final int resId = typedArray.getResourceId(0, 0);
        // Recycled before use is safe here because the strings and id were already read out.
        typedArray.recycle();

        setThemeDrawables(imageName, bgName, resId);
    }

    public void setThemeDrawables(String imageName, String bgName, int resId) {
        ThemeManager themeManager = ThemeManager.getInstance();
        Drawable drawable = null;
        if (imageName != null) {
            drawable = themeManager.getDrawable2(imageName);
        }

        if (drawable == null) {
            // Use a default
            int color = themeManager.getColor("colorSuggested", 0);
            Bitmap scaled = BitmapUtils.createColoredBitmap(getResources(), resId, color);
            drawable = new BitmapDrawable(getResources(), scaled);
        }
        setImageDrawable(drawable);

        // The background changes only when the theme has the named drawable; otherwise the one
        // from the style stays.
        if (bgName != null) {
            drawable = themeManager.getDrawable2(bgName);
            if (drawable != null) {
                setBackground(drawable);
            }
        }
    }
}
