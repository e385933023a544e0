/*
 * Lists the user's keyboard themes in an expandable RecyclerView, with one group per entry of
 * groupNames and group positions 0 to 3 standing for recommendations, custom, downloaded and
 * pre-installed themes. loadThemes copies the current lists from ThemeManager and
 * ThemeRecommendManager into four local lists, both at construction and on each refresh, and
 * counts and binding read only those copies. Child rows are either recommendation images or
 * LocalThemeHolder theme rows. A theme tap applies the theme and reports its flat position to the
 * listener, or, while userVisible is set, deletes the theme instead. Group ids are group positions
 * and child ids are child positions.
 */
package com.bralerix.ui.adapter;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.keyboardtheme.KeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.advanced.CustomKeyboardTheme;
import com.bralerix.keyboardtheme.installedapk.InstalledTheme;
import com.bralerix.manager.ThemeRecommendManager;
import com.bralerix.ui.adapter.holder.ExpandableHolder;
import com.bralerix.ui.adapter.holder.ImageAdHolder;
import com.bralerix.ui.adapter.holder.LocalThemeHolder;
import com.bralerix.util.AppLauncher;
import com.bralerix.widget.LocalThemeView;
import com.bumptech.glide.Glide;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's themes in four expandable groups, in the order of the group names: recommended theme
 * apps, custom themes, downloaded theme apps and the pre-installed themes. Tapping a theme applies
 * it and tells the listener; in edit mode (user visible) a tap deletes a custom theme or asks to
 * uninstall a downloaded one. Tapping a recommendation opens its app.
 */
public class ThemeAdapter2 extends AbstractExpandableItemAdapter<ExpandableHolder, RecyclerView.ViewHolder> {

    /**
     * The indices must follow the order of groupNames; getThemes returns null for
     * GROUP_RECOMMENDED and for any index outside 1 to 3.
     */
    private static final int GROUP_RECOMMENDED = 0;
    private static final int GROUP_CUSTOM = 1;
    private static final int GROUP_DOWNLOADED = 2;
    private static final int GROUP_PRE_INSTALLED = 3;

    private static final int TYPE_THEME = 0;
    private static final int TYPE_RECOMMENDED = 1;

    public interface OnItemClickListener {
        void onItemClick(ThemeAdapter2 adapter, View view, String name, int position);
    }

    /**
     * Its length sets the number of groups shown.
     */
    private final String[] groupNames;
    private final RecyclerViewExpandableItemManager expandableManager;
    private final List<ThemeRecommendManager.RecommendData> recommendations = new ArrayList<>();
    private final List<KeyboardTheme> customThemes = new ArrayList<>();
    private final List<KeyboardTheme> downloadedThemes = new ArrayList<>();
    private final List<KeyboardTheme> preInstalledThemes = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private boolean userVisible = false;

    public ThemeAdapter2(String[] groupNames, RecyclerViewExpandableItemManager expandableManager) {
        this.groupNames = groupNames;
        this.expandableManager = expandableManager;
        setHasStableIds(true);
        loadThemes();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Edit mode: theme taps delete instead of applying.
     */
    public void setUserVisible(boolean userVisible) {
        this.userVisible = userVisible;
    }

    /**
     * Reads the themes again and redraws.
     */
    public void refresh() {
        loadThemes();
        notifyDataSetChanged();
    }

    private void loadThemes() {
        ThemeManager manager = ThemeManager.getInstance();
        customThemes.clear();
        customThemes.addAll(manager.getCustomThemes());
        downloadedThemes.clear();
        downloadedThemes.addAll(manager.getInstalledThemes());
        preInstalledThemes.clear();
        preInstalledThemes.addAll(manager.getSecondaryThemes());
        recommendations.clear();
        // Only recommendations of type theme that have a package name are kept, since a tap
        // launches that package.
        for (ThemeRecommendManager.RecommendData data : ThemeRecommendManager.getInstance().getRecommendations().second) {
            if (data.type == ThemeRecommendManager.RecommType.theme && !TextUtils.isEmpty(data.pkgName)) {
                recommendations.add(data);
            }
        }
    }

    private List<KeyboardTheme> getThemes(int groupPosition) {
        switch (groupPosition) {
            case GROUP_CUSTOM:
                return customThemes;
            case GROUP_DOWNLOADED:
                return downloadedThemes;
            case GROUP_PRE_INSTALLED:
                return preInstalledThemes;
            default:
                return null;
        }
    }

    @Override
    public int getGroupCount() {
        return groupNames.length;
    }

    @Override
    public int getChildCount(int groupPosition) {
        if (groupPosition == GROUP_RECOMMENDED) {
            return recommendations.size();
        }
        List<KeyboardTheme> themes = getThemes(groupPosition);
        // A group with no list counts no children, so group names beyond the fourth show empty
        // groups.
        return themes != null ? themes.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return groupPosition == GROUP_RECOMMENDED ? TYPE_RECOMMENDED : TYPE_THEME;
    }

    @Override
    public ExpandableHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_theme_group, parent, false);
        return new ExpandableHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_RECOMMENDED) {
            return new ImageAdHolder(inflater.inflate(R.layout.item_local_theme_recommended, parent, false));
        }
        return new LocalThemeHolder(inflater.inflate(R.layout.item_local_theme, parent, false));
    }

    @Override
    public void onBindGroupViewHolder(ExpandableHolder holder, int groupPosition, int viewType) {
        holder.titleText.setText(groupNames[groupPosition]);
        // The indicator is set only when the library marks the state as updated, and it animates
        // only when the expanded state actually changed.
        int flags = holder.getExpandStateFlags();
        if ((flags & ExpandableItemConstants.STATE_FLAG_IS_UPDATED) != 0 && holder.indicator != null) {
            boolean expanded = (flags & ExpandableItemConstants.STATE_FLAG_IS_EXPANDED) != 0;
            boolean animate = (flags & ExpandableItemConstants.STATE_FLAG_HAS_EXPANDED_STATE_CHANGED) != 0;
            holder.indicator.setExpandedState(expanded, animate);
        }
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, final int groupPosition, final int childPosition, int viewType) {
        if (holder instanceof ImageAdHolder) {
            // Only the recommended group creates ImageAdHolder, so childPosition indexes
            // recommendations here.
            final ThemeRecommendManager.RecommendData data = recommendations.get(childPosition);
            ImageAdHolder adHolder = (ImageAdHolder) holder;
            Glide.with(adHolder.imageView.getContext()).load(data.picUrl)
                    .placeholder(R.color.image_place_holder)
                    .error(R.color.image_place_holder)
                    .into(adHolder.imageView);
            adHolder.adImageView.setVisibility(View.VISIBLE);
            adHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is logged with its child position before the app is launched.
                    data.logItemEvent("click", childPosition);
                    AppLauncher.launchPackage(v.getContext(), data.pkgName);
                }
            });
            return;
        }
        // Only groups 1 to 3 reach this line, since other groups either use ImageAdHolder or have
        // no children, so getThemes is non-null.
        final KeyboardTheme theme = getThemes(groupPosition).get(childPosition);
        LocalThemeHolder themeHolder = (LocalThemeHolder) holder;
        themeHolder.bindTheme(theme, userVisible);
        themeHolder.setListener(new LocalThemeHolder.OnLocalThemeClickListener() {
            @Override
            public void onThemeClick(LocalThemeView localThemeView, KeyboardTheme clicked) {
                if (userVisible) {
                    deleteTheme(localThemeView, clicked);
                } else {
                    // Every row is redrawn after the current theme changes.
                    ThemeManager.getInstance().setCurrentTheme(clicked, false);
                    notifyDataSetChanged();
                    if (onItemClickListener != null) {
                        // The packed group and child pair is turned into the row's position in the
                        // whole flattened list.
                        onItemClickListener.onItemClick(ThemeAdapter2.this, localThemeView, clicked.getName(),
                                expandableManager.getFlatPosition(
                                        RecyclerViewExpandableItemManager.getPackedPositionForChild(groupPosition, childPosition)));
                    }
                }
            }
        });
    }

    /**
     * Custom themes are removed at once; a downloaded theme app is handed to the system uninstaller
     * and leaves the list once it is gone. Pre-installed themes stay.
     */
    private void deleteTheme(View view, KeyboardTheme theme) {
        if (theme instanceof CustomKeyboardTheme) {
            ThemeManager.getInstance().removeCustomTheme((CustomKeyboardTheme) theme);
            // refresh reloads the lists so the removed theme leaves the view at once.
            refresh();
        } else if (theme instanceof InstalledTheme) {
            // ACTION_DELETE with a package: Uri asks the system to uninstall the app; the list
            // itself is not changed here.
            Intent intent = new Intent(Intent.ACTION_DELETE,
                    Uri.parse("package:" + ((InstalledTheme) theme).getPackageName()));
            view.getContext().startActivity(intent);
        }
    }

    /**
     * The touch position is not checked; a disabled or non-clickable header refuses to expand or
     * collapse.
     */
    @Override
    public boolean onCheckCanExpandOrCollapseGroup(ExpandableHolder holder, int groupPosition, int x, int y, boolean expand) {
        // The whole header row toggles its group.
        return holder.itemView.isEnabled() && holder.itemView.isClickable();
    }
}
