/*
 * Shows a keyboard popup with a grid of theme tiles that the user taps to switch themes or to
 * reach theme screens. create() inflates the layout, and the constructor runs loadThemes(), which
 * sets up the RecyclerView. When no account is logged in, loadThemes() also fills themeList with
 * secondary themes and recommendation data; it then registers themeListener and this popup with
 * ThemeManager, and themeListener later appends font and installed APK themes. ThemeAdapter
 * derives every tile's position from themeList's size: a leading ad holder, an optional
 * custom-theme tile, the themes, recommendations and a "more" tile. Tapping a theme calls
 * applyTheme(), whose animation callbacks set the theme and then call dismiss(), which unregisters
 * the popup and nulls recyclerView so later listener calls do nothing.
 */
package com.bralerix.ikeyboarduirestruct.pageddragdropgrid;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bralerix.analytics2.Analytics;
import com.bralerix.download.util.DebugLog;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.inputmethod.keyboard.session.InputState;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.keyboardtheme.KeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.ThemeNotifier;
import com.bralerix.keyboardtheme.inner.InnerKeyboardTheme;
import com.bralerix.keyboardtheme.installedapk.InstalledTheme;
import com.bralerix.manager.AccountManager2;
import com.bralerix.manager.EventLogger;
import com.bralerix.manager.ThemeRecommendManager;
import com.bralerix.ui.ThemeCreatorActivity;
import com.bralerix.ui.adapter.holder.BaseHolder;
import com.bralerix.ui.adapter.holder.CardHolder;
import com.bralerix.ui.adapter.holder.RecommendAdHolder;
import com.bralerix.util.AnimationHelper;
import com.bralerix.util.AppLauncher;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QuickThemePopup extends BasePopup implements ThemeNotifier.ThemeChangeListener {

    private Context context;
    /**
     * Keyboard service used to log events and hide the keyboard window; the "more" tile does
     * nothing when it is null, and a recommendation click calls it inside a try block.
     */
    private LatinIME ime;
    /**
     * Set in initRecyclerView() and nulled by dismiss(); themeListener checks it, so theme
     * additions after dismissal are ignored.
     */
    private RecyclerView recyclerView;
    private ThemeAdapter adapter;
    /**
     * Guards the custom font theme list in themeListener so that repeated notifications add it
     * only once.
     */
    private boolean defaultThemesAdded = false;
    /**
     * The same once-only guard, applied to installed APK themes.
     */
    private boolean apkThemesAdded = false;
    /**
     * Themes shown between the custom-theme tile and the recommendations; the adapter reads index
     * i from themeList.get(i - 1) and shows no items at all while this list is empty.
     */
    private List<KeyboardTheme> themeList = new ArrayList<>();
    /**
     * True from the start of the apply animation until it ends, is cancelled or repeats; taps on
     * theme tiles skip applyTheme() while it is set.
     */
    private boolean applying = false;
    /**
     * Only the second list is read; its size adds to the item count and its entries back the
     * recommendation tiles.
     */
    private Pair<List<ThemeRecommendManager.RecommendData>, List<ThemeRecommendManager.RecommendData>> recommendData;

    // positions whose "show" event has already been logged
    private Set<Integer> reportedPositions = new HashSet<>();

    /**
     * Appends theme sources when ThemeManager reports a change; after dismiss() nulls
     * recyclerView, calls are ignored.
     */
    private ThemeNotifier.FontListener themeListener = new ThemeNotifier.FontListener() {
        @Override
        public void onFontChanged() {
            if (recyclerView != null) {
                List<KeyboardTheme> themes = new ArrayList<>();
                // Each flag lets its source join themeList at most once, however often this
                // callback fires.
                if (AppConfig2.FONT_THEME_ENABLED && !defaultThemesAdded) {
                    themes.addAll(ThemeManager.getInstance().getCustomFontThemes());
                    defaultThemesAdded = true;
                }
                if (AppConfig2.APK_THEME_ENABLED && !apkThemesAdded) {
                    List<InstalledTheme> installedThemes = ThemeManager.getInstance().getInstalledThemes();

                    if (AccountManager2.getInstance().isLoggedIn()) {
                        // Walks backwards so that removing an entry never shifts one not yet
                        // visited; when logged in, a package is kept if it has the prefix or the
                        // account allows it.
                        for (int count = installedThemes.size() - 1; count >= 0; count--) {
                            InstalledTheme theme = installedThemes.get(count);
                            String pkg = theme.getPackageName();
                            if (!pkg.startsWith("com.ikeyboard.theme")
                                    && !AccountManager2.getInstance().isPackageAllowed(context, pkg)) {
                                installedThemes.remove(count);
                            }
                        }

                    }

                    themes.addAll(installedThemes);
                    apkThemesAdded = true;
                }

                // Appends to whatever themeList already holds, so secondary themes added in
                // loadThemes() stay first.
                themeList.addAll(themes);
                // Full refresh, because the item count, the more-tile position and the
                // recommendation indexes all shift with themeList's size.
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Private so callers go through create(); super must store the content view before
     * loadThemes() reads it.
     */
    private QuickThemePopup(Context context, View contentView, LatinIME ime) {
        super(contentView);
        this.context = context;
        this.ime = ime;

        loadThemes();
    }

    /**
     * Inflates with no parent; the view later reaches initRecyclerView() through loadThemes() and
     * is cast to RecyclerView there.
     */
    public static QuickThemePopup create(Context context, LatinIME ime) {
        View view = View.inflate(context, R.layout.popup_quick_theme, null);
        return new QuickThemePopup(context, view, ime);
    }

    /**
     * Uses 4 columns in landscape and 2 otherwise, based on the orientation InputState reports
     * when the popup is built; the column count is not changed afterwards.
     */
    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view;
        adapter = new ThemeAdapter();
        int orientation = InputState.getInstance().getOrientation();
        int numColumns = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 4 : 2;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, numColumns);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Overrides nothing, so it adds no spacing between tiles.
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        };

        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Garbage collection is requested each time scrolling comes to rest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    System.gc();
                }
            }
        });
    }


    /**
     * Binds one flat item list: position 0 is the ad holder, and every other position p maps to
     * index p - 1, which bindHolder() sorts into the custom tile, theme tiles, recommendations and
     * the "more" tile.
     */
    private class ThemeAdapter extends RecyclerView.Adapter {
        /**
         * Selection indicator of the last highlighted theme tile, kept so that a tap can hide it;
         * held weakly so a recycled or discarded view is not kept alive.
         */
        private WeakReference<View> previousView;

        /**
         * Tile that opens ThemeCreatorActivity after hiding the keyboard through the LatinIME
         * singleton; NEW_TASK lets the activity start from a context that is not an Activity.
         */
        private void bindCustomThemeItem(final View selectedIndicator,
                                         AppCompatImageView imageView, final CardHolder holder) {
            selectedIndicator.setVisibility(View.GONE);

            imageView.setImageResource(R.drawable.ic_generic_custom_theme);
            holder.moreContent.setVisibility(View.VISIBLE);
            holder.moreContentText.setText(R.string.custom_theme);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndicator.setVisibility(View.VISIBLE);
                    if (LatinIME.getInstance() != null) {
                        LatinIME.getInstance().getInputMethodImpl().hideSoftInput(0, null);
                    }
                    Intent intent = ThemeCreatorActivity.createIntent(holder.itemView.getContext());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    holder.itemView.getContext().startActivity(intent);
                }
            });
        }

        /**
         * Binds themeList entry currentIndex - 1, so index 1 is the first theme; for example,
         * index 3 shows themeList.get(2).
         */
        private void bindThemeItem(final View selectedIndicator,
                                   final AppCompatImageView imageView, final CardHolder holder, int currentIndex) {
            final KeyboardTheme theme = themeList.get(currentIndex - 1);
            // Only the current theme is marked and remembered in previousView, so that a later tap
            // can move the mark.
            if (ThemeManager.getInstance().isCurrentTheme(theme)) {
                selectedIndicator.setVisibility(View.VISIBLE);
                previousView = new WeakReference<View>(holder.selectedView);
            } else {
                selectedIndicator.setVisibility(View.GONE);
            }

            Drawable drawable = theme.getPreview();

            holder.moreContent.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mark moves as soon as the tile is tapped; when the theme is already
                    // current or an apply is running, the tap moves the mark and nothing more.
                    if (previousView != null && previousView.get() != null) {
                        View previous = previousView.get();
                        previous.setVisibility(View.GONE);
                    }
                    selectedIndicator.setVisibility(View.VISIBLE);
                    previousView = new WeakReference<View>(selectedIndicator);
                    boolean isCurrent = ThemeManager.getInstance().isCurrentTheme(theme);
                    if (!isCurrent && !applying) {
                        applyTheme(theme, holder);
                    }
                }
            });

            // Themes without a preview get a solid color placeholder instead.
            if (drawable == null) {
                imageView.setImageDrawable(new ColorDrawable(0xFFCFD6D9));
            } else {
                imageView.setImageDrawable(drawable);
            }
        }

        /**
         * Tile that leads to more themes; logged-in users see the account's icon when one is
         * returned, and everyone else sees the generic icon.
         */
        private void bindMoreItem(final View selectedIndicator, AppCompatImageView imageView, CardHolder holder) {
            selectedIndicator.setVisibility(View.GONE);
            Drawable iconDraw = null;
            if (AccountManager2.getInstance().isLoggedIn()) {
                iconDraw = AccountManager2.getInstance().getThemeIcon(holder.itemView.getContext());
            }
            if (iconDraw != null) {
                imageView.setImageDrawable(iconDraw);
            } else {
                imageView.setImageResource(R.drawable.ic_generic_more_theme);
            }

            holder.moreContent.setVisibility(View.VISIBLE);
            holder.moreContentText.setText(R.string.quick_theme_more_theme);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndicator.setVisibility(View.VISIBLE);
                    // Without an IME, the tap only shows the indicator.
                    if (ime != null) {
                        TraceLogger.logEvent(ime, "keyboard_menu_theme", "theme_more", "item");
                        ime.hideWindow();

                        KeyboardHelper.closeModule(ModuleCreator.BOARD_MENU);

                        // Logged-in users go to the account theme center; others get
                        // NavigationActivity tagged with source "theme_more" and the from_third
                        // extra.
                        if (AccountManager2.getInstance().isLoggedIn()) {
                            AccountManager2.getInstance().openThemeCenter(context);
                        } else {
                            Intent intent = NavigationActivity.createIntentWithSource(context, "theme_more");
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("from_third", true);
                            context.startActivity(intent);
                        }
                    }
                }
            });
        }

        /**
         * Zero while themeList is empty, which hides even the ad, custom and more tiles. Otherwise
         * it is recommendations plus themes plus the ad holder, the more tile and, if enabled, the
         * custom tile; for example, 3 themes, 2 recommendations and the custom tile give 2 + 3 + 3
         * = 8.
         */
        @Override
        public int getItemCount() {
            int count = 0;

            int themeNum = themeList.size();
            if (themeNum > 0) {
                if (recommendData != null) {
                    count = recommendData.second.size();
                }

                if (AppConfig2.CUSTOM_THEME_ENABLED) {
                    count += themeNum + 3;
                } else {
                    count += themeNum + 2;
                }

            }
            return count;
        }

        /**
         * Type 0 (RecommendAdHolder) is used only at position 0; every other position uses
         * CardHolder as type 1.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((BaseHolder) holder, position);
        }

        /**
         * Any type other than 0 or 1 yields null, but getItemViewType() returns only those two.
         */
        private BaseHolder createHolder(ViewGroup parent, int type) {
            LayoutInflater inflater = LayoutInflater.from(context);
            BaseHolder holder;
            switch (type) {
                case 1:
                    holder = CardHolder.create(inflater, parent);
                    break;
                case 0:
                    holder = RecommendAdHolder.create(inflater, parent);
                    break;
                default:
                    holder = null;
                    break;
            }
            return holder;
        }


        /**
         * Only CardHolder items are bound here, so the ad holder at position 0 gets no binding.
         * With 3 themes, 2 recommendations and the custom tile (8 items), index = position - 1
         * gives: 0 custom, 1 to 3 themes, 4 and 5 recommendations, 6 more. With the custom tile
         * off (7 items): 0 more, 1 to 3 themes, 4 and 5 recommendations.
         */
        private void bindHolder(BaseHolder holder, int position) {
            if (holder instanceof CardHolder) {
                int currentIndex = position - 1;
                final CardHolder cardHolder = (CardHolder) holder;
                final AppCompatImageView imageView = cardHolder.cardImage;
                final View selectedIndicator = cardHolder.selectedView;
                int themeListSize = themeList.size();
                final AppCompatImageView typeIcon = cardHolder.adView;
                boolean hasRecomm = false;
                if (AppConfig2.CUSTOM_THEME_ENABLED) {
                    // the item at getItemCount() - 2 is the "more" item
                    hasRecomm = (recommendData != null && currentIndex >= themeListSize + 1 && currentIndex < getItemCount() - 2);
                } else {
                    // Without the custom tile the more tile sits at index 0, so every index past
                    // the themes is a recommendation.
                    hasRecomm = (recommendData != null && currentIndex >= themeListSize + 1);
                }
                if (hasRecomm) {
                    //recommendManager apk item
                    cardHolder.progressBar.setVisibility(View.GONE);
                    // The entry is index minus theme count minus one; for example, index 4 with 3
                    // themes gives entry 0, which is logged as position 1000.
                    final ThemeRecommendManager.RecommendData data = recommendData.second.get(currentIndex - themeListSize - 1);
                    int pos = currentIndex - themeListSize - 1 + 1000;

                    if (!reportedPositions.contains(pos)) {
                        data.logItemEvent("show", pos);
                        reportedPositions.add(pos);
                    }

                    // The type icon marks only theme-type recommendations.
                    typeIcon.setVisibility(data.type == ThemeRecommendManager.RecommType.theme ? View.VISIBLE : View.GONE);
                    selectedIndicator.setVisibility(View.GONE);

                    // A recomm-type entry with no picture falls back to the built-in image and the
                    // "more theme" label, and nothing is loaded.
                    if (data.type == ThemeRecommendManager.RecommType.recomm && TextUtils.isEmpty(data.picUrl)) {
                        cardHolder.cardImage.setImageResource(R.drawable.def_recomm);
                        cardHolder.progressBar.setVisibility(View.GONE);
                        cardHolder.moreContent.setVisibility(View.VISIBLE);
                        cardHolder.moreContentText.setText(R.string.quick_theme_more_theme);
                    } else {
                        cardHolder.progressBar.setVisibility(View.VISIBLE);
                        // The label is hidden only when the entry has a name; otherwise its
                        // visibility is left as the holder had it.
                        if (data.name != null) {
                            cardHolder.moreContent.setVisibility(View.GONE);
                        }
                        // Both callbacks only hide the progress bar and return false, so Glide
                        // still applies the image or its own failure handling to the view.
                        Glide.with(imageView.getContext()).load(data.picUrl)
                                .placeholder(R.color.image_place_holder)
                                .listener(new RequestListener<String, GlideDrawable>() {
                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        cardHolder.progressBar.setVisibility(View.GONE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                        cardHolder.progressBar.setVisibility(View.GONE);
                                        return false;
                                    }
                                })
                                .into(imageView);
                    }

                    cardHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedIndicator.setVisibility(View.VISIBLE);
                            // Dismisses first, then logs the click under the same 1000-based
                            // position as the show event; any exception along the way, including
                            // one from launching, is logged and swallowed.
                            try {
                                dismiss();
                                int pos = currentIndex - themeListSize - 1 + 1000;
                                data.logItemEvent("click", pos);

                                // Theme entries launch their package; recomm entries open the
                                // theme center, or open NavigationActivity on its theme fragment
                                // with its task cleared.
                                if (data.type == ThemeRecommendManager.RecommType.theme) {
                                    AppLauncher.launchPackage(v.getContext(), data.pkgName);
                                } else if (data.type == ThemeRecommendManager.RecommType.recomm) {
                                    if (AccountManager2.getInstance().isLoggedIn()) {
                                        AccountManager2.getInstance().openThemeCenter(v.getContext());
                                    } else {
                                        Intent intent = NavigationActivity.createIntentWithSource(context, "theme_more");
                                        intent.putExtra("currentFragment", "theme");
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    }
                                }

                                ime.hideWindow();
                            } catch (Exception e) {
                                DebugLog.logException(e);
                            }

                        }
                    });
                } else {
                    // These tiles load nothing, so the progress bar and type icon a reused
                    // recommendation holder may have shown are hidden.
                    cardHolder.progressBar.setVisibility(View.GONE);
                    typeIcon.setVisibility(View.GONE);

                    // The last position, count - 1, becomes index getItemCount() - 2 here, which
                    // is the more tile.
                    if (AppConfig2.CUSTOM_THEME_ENABLED) {
                        if (currentIndex == 0) {
                            bindCustomThemeItem(selectedIndicator, imageView, cardHolder);
                        } else if (currentIndex == getItemCount() - 2) {
                            bindMoreItem(selectedIndicator, imageView, cardHolder);
                        } else {
                            bindThemeItem(selectedIndicator, imageView, cardHolder, currentIndex);
                        }
                    } else {
                        // Without the custom tile, index 0 goes to the more tile and theme indexes
                        // still start at 1.
                        if (currentIndex == 0) {
                            bindMoreItem(selectedIndicator, imageView, cardHolder);
                        } else {
                            bindThemeItem(selectedIndicator, imageView, cardHolder, currentIndex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Logs the switch with the old and new theme names and the key position offset, then animates
     * the card; the theme is set when the animation starts and the popup closes when it ends.
     */
    private void applyTheme(final KeyboardTheme theme, final CardHolder holder) {
        holder.selectedView.setVisibility(View.VISIBLE);
        KeyboardTheme currentTheme = ThemeManager.getInstance().getCurrentTheme();
        String lastname = currentTheme.getName();
        String clickname = theme.getName();
        Analytics.Params params = Analytics.newParams();
        params.putParam("last_name", lastname);
        params.putParam("click_name", clickname);
        params.putParam("theme_order_type", String.valueOf(KeyboardPrefs.getKeyPosOffset()));
        TraceLogger.logEvent(context, "keyboard_menu_theme", "theme_apply", "item", params);
        EventLogger.getInstance().logEvent("keyboard_menu_theme_theme_apply", params.getBundle(), 2);
        AnimationHelper.animate(holder.cardImage, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Blocks further applies until one of the other callbacks clears it.
                applying = true;
                if (AppConfig2.APK_THEME_ENABLED) {
                    ThemeManager.getInstance().notifyCustomThemesChanged();
                }

                if (AppConfig2.FONT_THEME_ENABLED) {
                    ThemeManager.getInstance().notifyFontChanged();
                }

                // Unregisters this popup before the theme is set, so the change is made while it
                // is not listening.
                ThemeManager.getInstance().removeListener(QuickThemePopup.this);
                ThemeManager.getInstance().setCurrentTheme(theme, true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Closing the popup and broadcasting a refresh wait until the animation has
                // finished.
                applying = false;
                dismiss();
                ThemeManager.getInstance().broadcastRefresh();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled animation skips the dismiss and the refresh, even though
                // setCurrentTheme() already ran at the start.
                applying = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Repeat also clears the flag, so new taps are accepted while a repeating
                // animation runs.
                applying = false;
            }
        });
    }

    /**
     * Called once from the constructor; it needs the content view already stored by super.
     */
    private void loadThemes() {
        initRecyclerView(getContentView());

        // Logged-in users start with an empty list and receive themes only through themeListener.
        if (!AccountManager2.getInstance().isLoggedIn()) {
            //inner theme
            List<InnerKeyboardTheme> secondaryThemes = ThemeManager.getInstance().getSecondaryThemes();
            themeList.addAll(secondaryThemes);

            //recommendManager data
            if (AppConfig2.RECOMMEND_ENABLED) {
                // Requests fresh data, then reads whatever getRecommendations() holds at that
                // moment.
                ThemeRecommendManager.getInstance().requestRecommendations();
                recommendData = ThemeRecommendManager.getInstance().getRecommendations();
            }
        }

        // Refreshes once for the secondary themes before the listeners can append more.
        adapter.notifyDataSetChanged();
        //apk theme
        if (AppConfig2.APK_THEME_ENABLED) {
            // themeListener is added as a data listener only when APK themes are on; when font
            // themes are on, it is also handed to notifyFontListener.
            ThemeManager.getInstance().addDataListener(themeListener);
        }
        if (AppConfig2.FONT_THEME_ENABLED) {
            ThemeManager.getInstance().notifyFontListener(themeListener);
        }
        //add update listener
        ThemeManager.getInstance().addListener(this);
    }

    @Override
    public void onThemeUpdated() {
        // leave empty
    }

    /**
     * Public so the apply animation and recommendation clicks can close the popup; it removes this
     * listener, closes the board menu module and drops the RecyclerView so that themeListener
     * stops touching the adapter.
     */
    public void dismiss() {
        ThemeManager.getInstance().removeListener(this);
        KeyboardHelper.closeModule(ModuleCreator.BOARD_MENU);
        recyclerView = null;
        System.gc();
    }
}
