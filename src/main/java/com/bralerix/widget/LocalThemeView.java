/*
 * Binds a keyboard theme to the inherited theme-card views and picks which controls show in edit
 * mode or in selection mode. bindTheme also sets the preview image, falling back to the launcher
 * icon when the theme has none, and marks the card when the theme is the current one.
 */
package com.bralerix.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.bralerix.keyboardtheme.KeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.advanced.CustomKeyboardTheme;
import com.qisiemoji.inputmethod.R;

public class LocalThemeView extends SingleThemeView {

    public LocalThemeView(Context context) {
        super(context);
    }

    public LocalThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocalThemeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindTheme(KeyboardTheme theme, boolean editModel) {
        // INVISIBLE rather than GONE, so the action button keeps its space in the layout.
        actionButton.setVisibility(View.INVISIBLE);
        // Edit controls appear only when editing a theme whose type is not 1; every other case
        // takes the selection layout below.
        if (editModel && theme.getType() != 1) {
            // Only a CustomKeyboardTheme with a version above 1 gets the edit button; other themes
            // can only be deleted in edit mode.
            if (theme instanceof CustomKeyboardTheme &&
                    ((CustomKeyboardTheme) theme).getVersion() > 1)
                editButton.setVisibility(View.VISIBLE);
            else
                editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            selectedIcon.setVisibility(View.GONE);
            selectedIconBackground.setVisibility(View.GONE);

            nameBackground.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
            selectedIcon.setVisibility(VISIBLE);
            selectedIconBackground.setVisibility(VISIBLE);

            editButton.setVisibility(View.GONE);
            nameBackground.setVisibility(View.GONE);
        }

        titleView.setVisibility(View.GONE);

        Drawable previewDrawable = theme.getPreview();
        if (previewDrawable == null) {
            imageView.setImageResource(R.mipmap.ic_launcher_keyboard);
        } else {
            imageView.setImageDrawable(previewDrawable);
        }
        // The selected marker shows whether this is the current theme.
        if (ThemeManager.getInstance().isCurrentTheme(theme)) {
            selectedView.setVisibility(View.VISIBLE);
        } else {
            selectedView.setVisibility(View.GONE);
        }
    }
}
