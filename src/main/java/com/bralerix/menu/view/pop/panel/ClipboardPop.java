/*
 * Builds the clipboard panel's view each time it opens, reading the saved clip history once per
 * build. Each clip becomes a one-line row; a tap commits the row's text through the keyboard's
 * current input connection and then closes the menu module. With no clips, a single centred
 * placeholder row is shown instead.
 */
package com.bralerix.menu.view.pop.panel;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.manager.ClipboardManager2;
import com.bralerix.menu.view.pop.BasePopChild;
import com.qisiemoji.inputmethod.R;

import java.util.List;

/**
 * The menu's clipboard panel: the last clips, newest first; a tap types the clip into the editor
 * and closes the menu.
 */
public class ClipboardPop extends BasePopChild {

    @Override
    protected View createView(Context context) {
        int textColor = ThemeManager.getInstance().getColor("colorSuggested", Color.WHITE);
        // Twelve dp converted to pixels for this screen's density and used on all four sides of
        // every row; at density 2.0 that is 24 pixels.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        // The list sits inside a ScrollView so that a history taller than the panel can scroll.
        ScrollView scrollView = new ScrollView(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list);

        List<String> clips = ClipboardManager2.getInstance().getHistory(context);
        // On an empty history the loop below adds nothing, so this placeholder is the panel's only
        // row.
        if (clips.isEmpty()) {
            TextView empty = new TextView(context);
            empty.setText(R.string.empty_data);
            empty.setTextColor(textColor);
            empty.setGravity(Gravity.CENTER);
            empty.setPadding(padding, padding, padding, padding);
            list.addView(empty);
        }
        for (final String clip : clips) {
            TextView item = new TextView(context);
            item.setText(clip);
            item.setTextColor(textColor);
            item.setSingleLine(true);
            item.setEllipsize(TextUtils.TruncateAt.END);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LatinIME ime = LatinIME.getInstance();
                    // With no service instance or no bound editor, the connection is null; the
                    // text is then dropped, but the menu still closes.
                    InputConnection connection = ime == null ? null : ime.getCurrentInputConnection();
                    if (connection != null) {
                        // A cursor position of 1 places the cursor just after the inserted clip.
                        connection.commitText(clip, 1);
                    }
                    KeyboardHelper.closeModule(ModuleCreator.BOARD_MENU);
                }
            });
            list.addView(item);
        }
        return scrollView;
    }
}
