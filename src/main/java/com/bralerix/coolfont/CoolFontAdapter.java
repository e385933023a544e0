/*
 * Feeds the cool-font picker grid, one cell per name from CoolFontMapper.getStyleNames, each
 * showing the name as its own preview plus a check icon on the active style. Tapping a cell stores
 * the new style through CoolFont, logs the choice to two analytics sinks and broadcasts
 * "action_refresh_keyboard" so the keyboard redraws with the new glyphs.
 */
package com.bralerix.coolfont;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralerix.analytics2.Analytics;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.manager.EventLogger;
import com.qisiemoji.inputmethod.R;

import java.util.List;

public class CoolFontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<String> fonts;

    public CoolFontAdapter(Context context) {
        this.context = context;
        CoolFontMapper coolFontMapper = CoolFontMapper.getInstance();
        // The list is captured once at construction; it starts with "Default" and leaves out the
        // last style name, so that style never gets a cell.
        fonts = coolFontMapper.getStyleNames();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.cool_font_grid_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        View itemView = holder.itemView;
        TextView preview = (TextView) itemView.findViewById(R.id.cool_font_preview);
        preview.setTextColor(ThemeManager.getInstance().getColor("colorSuggested", 0));
        final String style = fonts.get(position);
        String coolFontStyle = CoolFont.getInstance().getCoolFontStyle();
        AppCompatImageView iconSelect = (AppCompatImageView) itemView.findViewById(R.id.selected);
        // A null or empty stored style means no styling, which the grid shows by checking the
        // "Default" cell; otherwise only the cell whose name equals the stored style is checked.
        if ((!TextUtils.isEmpty(coolFontStyle) && coolFontStyle.equals(style))
                || (TextUtils.isEmpty(coolFontStyle) && "Default".equals(style))) {
            iconSelect.setVisibility(View.VISIBLE);
        } else {
            iconSelect.setVisibility(View.GONE);
        }
        preview.setText(style);
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String current = CoolFont.getInstance().getCoolFontStyle();
                // Tapping the already active style does nothing: no write, no log, no refresh.
                // When the stored value is "" and "Default" is tapped, the strings differ, so ""
                // is written again and the refresh still fires.
                if (!style.equals(current)) {
                    if (style.equals("Default")) {
                        // Default is stored as an empty string, which CoolFontMapper.getGlyph
                        // treats as "return the letter unchanged".
                        CoolFont.getInstance().writeCoolFontStyle(context, "");
                    } else {
                        CoolFont.getInstance().writeCoolFontStyle(context, style);
                    }
                    if (!TextUtils.isEmpty(style)) {
                        Analytics.Params params = Analytics.newParams();
                        params.putParam("n", style);
                        // Position is logged one-based, so the first cell, "Default", is reported
                        // as "1".
                        params.putParam("i", String.valueOf(position + 1));
                        TraceLogger.logEvent(context,
                                "keyboard_menu_font", "font_apply", "item", params);
                        EventLogger.getInstance().logEvent("keyboard_menu_font_font_apply",
                                params.getBundle(), 2);
                    }
                    // Sent after the write, so receivers already see the new style when they
                    // redraw.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                            new Intent("action_refresh_keyboard"));
                }
            }
        });
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
