/*
 * Holds a SingleThemeView found by id inside an item_theme_single row. create inflates the row
 * without attaching it to root and wraps it in a holder. bindTheme leaves all rendering to the
 * view's setTheme.
 */
package com.bralerix.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.model.app.Theme;
import com.bralerix.widget.SingleThemeView;
import com.qisiemoji.inputmethod.R;

/**
 * Holder view for theme.
 */
@SuppressWarnings("WeakerAccess")
public class SingleThemeHolder extends RecyclerView.ViewHolder {

    public SingleThemeView themeView;

    public SingleThemeHolder(View itemView) {
        super(itemView);
        themeView = (SingleThemeView) itemView.findViewById(R.id.item);
    }

    public static SingleThemeHolder create(LayoutInflater inflater, ViewGroup root, int padding) {
        View itemView = inflater.inflate(R.layout.item_theme_single, root, false);
        return new SingleThemeHolder(itemView);
    }

    public void bindTheme(Theme theme) {
        themeView.setTheme(theme);
    }
}
