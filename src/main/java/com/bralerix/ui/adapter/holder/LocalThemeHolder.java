/*
 * Wraps a LocalThemeView that is itself the item view and binds a KeyboardTheme to it together
 * with a selected flag. Clicks go to an OnLocalThemeClickListener. Because the click handler reads
 * the listener field only when tapped, setListener may be called before or after bindTheme.
 */
package com.bralerix.ui.adapter.holder;

import android.view.View;

import com.bralerix.keyboardtheme.KeyboardTheme;
import com.bralerix.widget.LocalThemeView;

@SuppressWarnings("WeakerAccess")
public class LocalThemeHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder {

    public LocalThemeView themeView;
    protected OnLocalThemeClickListener listener;

    public LocalThemeHolder(View itemView) {
        super(itemView);

        themeView = (LocalThemeView) itemView;
    }

    public void bindTheme(final KeyboardTheme theme, boolean selected) {
        // With a null theme nothing is bound, and any click handler from an earlier bind stays in
        // place.
        if (theme != null) {
            themeView.bindTheme(theme, selected);

            themeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onThemeClick(themeView, theme);
                    }
                }
            });
        }
    }

    public void setListener(OnLocalThemeClickListener listener) {
        this.listener = listener;
    }

    public interface OnLocalThemeClickListener {
        void onThemeClick(LocalThemeView localThemeView, KeyboardTheme theme);
    }
}
