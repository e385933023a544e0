package com.bralerix.inputmethod.pop;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralerix.inputmethod.magictext.MagicTextManager;
import com.bralerix.menu.view.pop.BasePopChild;

/**
 * The magic text style picker opened from the keyboard menu: one button per style, the chosen
 * one marked; picking one stores it and closes the panel.
 */
public class MagicTextPop extends BasePopChild {
    private static final int PANEL_COLOR = 0xF0FFFFFF;
    private static final int SELECTED_COLOR = 0xFF2196F3;

    @Override
    protected View createView(Context context) {
        final LinearLayout styles = new LinearLayout(context);
        styles.setOrientation(LinearLayout.HORIZONTAL);
        styles.setGravity(Gravity.CENTER_VERTICAL);
        styles.setBackgroundColor(PANEL_COLOR);
        styles.setClickable(true);
        final int selected = MagicTextManager.useDefaultIcon() ? -1 : MagicTextManager.getConfig().getBraceType();
        for (int i = 0; i < MagicTextManager.BRACE_TYPE_COUNT; i++) {
            final int braceType = i;
            final TextView style = new TextView(context);
            style.setText(String.valueOf(i + 1));
            style.setGravity(Gravity.CENTER);
            style.setTextColor(i == selected ? SELECTED_COLOR : Color.DKGRAY);
            style.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MagicTextManager.setBraceType(braceType);
                    if (styles.getParent() instanceof ViewGroup) {
                        hide((ViewGroup) styles.getParent());
                    }
                }
            });
            styles.addView(style, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        return styles;
    }
}
