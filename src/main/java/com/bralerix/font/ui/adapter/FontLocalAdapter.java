/*
 * Fills a RecyclerView with locally available fonts, optionally led by one native-ad slot.
 * setFontList replaces the list under a lock and puts a placeholder FontInfo of type 0 first when
 * the ad manager allows an ad. getItemType maps that placeholder to view type 2 and every other
 * entry to type 1, and createDataViewHolder builds an ad holder or a font holder to match. Binding
 * draws each font's preview, switches the delete controls in edit mode, and marks the selected
 * font using either the current custom theme or the listener's selected name. Row taps go to
 * FontSelectListener; delete uninstalls a package or removes a cloud font, then drops the row.
 */
package com.bralerix.font.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.ad.manager.AdManager;
import com.bralerix.font.Font;
import com.bralerix.font.FontInfo;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.advanced.CustomKeyboardTheme;
import com.bralerix.modularization.Theme;
import com.bralerix.ui.adapter.holder.ElvirioViewHolder;
import com.bralerix.util.UrlUtils;
import com.bralerix.widget.AutoMoreRecyclerView;
import com.qisiemoji.inputmethod.R;
import com.zendanex365.fontsdk.FontCenter;

import java.util.ArrayList;
import java.util.List;

public class FontLocalAdapter extends AutoMoreRecyclerView.LoadMoreAdapter {
    private FontSelectListener listener;
    private List<FontInfo> items;
    /**
     * Only setFontList takes this lock; the delete handler changes items without it.
     */
    private final Object lock = new Object();
    /**
     * setEditMode only sets this flag and does not refresh the list, so visible rows change on
     * their next bind.
     */
    boolean editMode = false;
    private Activity activity;

    public FontLocalAdapter(FontSelectListener listener, Activity activity) {
        this.listener = listener;
        this.items = new ArrayList<>();
        this.activity = activity;
    }

    @Override
    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Any other type, for example 2 for an installed package or 3 for a cloud font, becomes view
     * type 1.
     */
    @Override
    public int getItemType(int position) {
        // type 0 marks the ad slot
        return items.get(position).type == 0 ? 2 : 1;
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(LayoutInflater from, ViewGroup parent,
            int typeView) {
        // A view type other than 1 or 2 returns null.
        RecyclerView.ViewHolder target = null;
        if (typeView == 1) {
            View view = from.inflate(R.layout.home_item_font_local, parent, false);
            target = new FontViewHolder(view);
        } else if (typeView == 2) {
            target = ElvirioViewHolder.create(from, parent, activity, "1384");
        }
        return target;
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FontViewHolder) {
            // A stale position, such as a row bound just after a delete, is ignored instead of
            // throwing.
            if (this.items == null || position < 0 || position >= this.items.size()) {
                return;
            }
            final FontInfo info = items.get(position);
            FontViewHolder baseHolder = (FontViewHolder) holder;
            baseHolder.previewText.setText(UrlUtils.chooseString(baseHolder.previewText.getContext(),
                    R.string.font_preview_text_l, R.string.font_preview_text_s));
            baseHolder.previewText.setTypeface(info.getTypeface(baseHolder.previewText.getContext()));
            // Entries of type 1 never get a delete button. In edit mode, every other entry shows
            // delete in place of the selection icons.
            if (editMode && info.type != 1) {
                baseHolder.deleteButton.setVisibility(View.VISIBLE);
                baseHolder.selectedIcon.setVisibility(View.GONE);
                baseHolder.selectedIconBg.setVisibility(View.GONE);
                baseHolder.nameBackground.setVisibility(View.VISIBLE);
            } else {
                baseHolder.deleteButton.setVisibility(View.GONE);
                baseHolder.selectedIcon.setVisibility(View.VISIBLE);
                baseHolder.selectedIconBg.setVisibility(View.VISIBLE);
                baseHolder.nameBackground.setVisibility(View.GONE);
            }
            // Under a custom theme, only version 1 themes can show a selection mark, and only on
            // the entry equal to the theme's font; all other custom themes hide the mark on every
            // row.
            if (ThemeManager.getInstance().isCustomThemeSelected()) {
                CustomKeyboardTheme customKeyboardTheme = (CustomKeyboardTheme)
                        ThemeManager.getInstance().getCurrentTheme();

                if (customKeyboardTheme.getVersion() == 1) {
                    boolean isSelected = info.equals(customKeyboardTheme.getFont());
                    baseHolder.selectedView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
                } else if (customKeyboardTheme.canChangeFont()) {
                    baseHolder.selectedView.setVisibility(View.GONE);
                } else {
                    baseHolder.selectedView.setVisibility(View.GONE);
                }
            } else {
                // A null selected name means no font was chosen. The entry with an empty path is
                // then marked, but only when Theme is supported and supplies no font type of its
                // own.
                if (listener.getSelectedFontName() == null) {
                    if (TextUtils.isEmpty(info.path) && Theme.isSupport() && Theme.getInstance().getThemeFontType() == null) {
                        baseHolder.selectedView.setVisibility(View.VISIBLE);
                    } else {
                        baseHolder.selectedView.setVisibility(View.GONE);
                    }
                } else {
                    // The selected name is compared with info.path. When the theme supplies a font
                    // type, the match also requires that the theme font is not in use, so a theme
                    // font hides every mark.
                    if (Theme.isSupport()) {
                        if (Theme.getInstance().getThemeFontType() == null) {
                            if (listener.getSelectedFontName().equals(info.path)) {
                                baseHolder.selectedView.setVisibility(View.VISIBLE);
                            } else {
                                baseHolder.selectedView.setVisibility(View.GONE);
                            }
                        } else {
                            if (!Font.isUsingThemeFont() &&
                                    listener.getSelectedFontName().equals(info.path)) {
                                baseHolder.selectedView.setVisibility(View.VISIBLE);
                            } else {
                                baseHolder.selectedView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (listener.getSelectedFontName().equals(info.path)) {
                            baseHolder.selectedView.setVisibility(View.VISIBLE);
                        } else {
                            baseHolder.selectedView.setVisibility(View.GONE);
                        }
                    }
                }
            }
            // Taps are ignored in edit mode. Otherwise the listener is told which font was picked,
            // and the whole list is redrawn so the selection mark moves. The position is the one
            // captured at bind time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!editMode) {
                        listener.onFontSelected(info, position);
                        notifyDataSetChanged();
                    }
                }
            });
            baseHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Type 2 starts an uninstall through the system, type 3 deletes the cloud font
                    // through the font center, and any other type is only removed from the list.
                    switch (info.type) {
                        case 2:
                            // installed font packages are removed by uninstalling them
                            Uri packageUri = Uri.parse("package:" + info.packageName);
                            Intent uninstallIntent =
                                    new Intent(Intent.ACTION_DELETE, packageUri);
                            v.getContext().startActivity(uninstallIntent);
                            break;
                        case 3:
                            FontCenter.getInstance().deleteFont(info.cloudFont);
                            break;
                        default:
                            break;
                    }
                    // The row is removed right away, even though the uninstall for a type 2 font
                    // may still be pending or be cancelled by the user.
                    items.remove(info);
                    notifyDataSetChanged();
                    TraceLogger.logEventSimple(v.getContext(), "font_local", "font_delete", "item");
                }
            });
        }
    }

    /**
     * fonts must not be null, because addAll on a null list throws. When an ad is allowed, every
     * real font moves down one position to make room for the ad entry at index 0.
     */
    public void setFontList(List<FontInfo> fonts) {
        synchronized (lock) {
            items.clear();
            // reserve the first slot for a native ad
            if (AdManager.getInstance().canShowAd(activity, "font_native")) {
                FontInfo info = new FontInfo(0);
                items.add(info);
            }
            items.addAll(fonts);
            notifyDataSetChanged();
        }
    }

    public void setEditMode(boolean isEdit) {
        editMode = isEdit;
    }

    /**
     * The value from getSelectedFontName is compared with FontInfo.path; null means no font is
     * selected.
     */
    public interface FontSelectListener {
        void onFontSelected(FontInfo info, int position);

        String getSelectedFontName();
    }

    /**
     * Looks up the child views of a font row once, so binding does not repeat findViewById for
     * each row.
     */
    static class FontViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView previewText;
        public AppCompatImageView nameBackground;
        public AppCompatImageButton deleteButton;
        public View selectedView;
        public AppCompatImageView selectedIcon;
        public AppCompatImageView selectedIconBg;

        public FontViewHolder(View itemView) {
            super(itemView);
            previewText = (AppCompatTextView) itemView.findViewById(R.id.text_font_preview);
            nameBackground = (AppCompatImageView) itemView.findViewById(R.id.name_bg);
            deleteButton = (AppCompatImageButton) itemView.findViewById(R.id.action_delete);
            selectedView = itemView.findViewById(R.id.selected);
            selectedIcon = (AppCompatImageView) itemView.findViewById(R.id.icon_selected);
            selectedIconBg = (AppCompatImageView) itemView.findViewById(R.id.icon_selected_bg);
        }
    }

}
