/*
 * Shows themes in a grid with one optional native ad row, on top of BaseAdAdapter, which supplies
 * the ad holder and ad binding from the page key, ad unit and limit given here. addThemes appends
 * themes and places the ad after the first two full grid rows, or after the last theme when there
 * are fewer. getDataCount, getItemType and getTheme shift positions around that row, and the span
 * lookup makes it full width. Theme clicks and download buttons go to an OnThemeActionListener;
 * DefaultThemeActionListener opens either a download url or the theme detail page and logs each
 * action.
 */
package com.bralerix.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kikatech.featureconfig.FeatureConfigManager;
import com.bralerix.ad.AdHelper;
import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.keyboardtheme.ThemeAnalytics;
import com.bralerix.model.app.Theme;
import com.bralerix.ui.ThemeDetailActivity;
import com.bralerix.ui.adapter.holder.CombineAdViewHolder;
import com.bralerix.ui.adapter.holder.SingleThemeHolder;
import com.bralerix.util.AppLauncher;
import com.bralerix.util.NetworkUtils;
import com.bralerix.widget.SingleThemeView;
import com.qisiemoji.inputmethod.AppConfig2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ThemeAdapter extends BaseAdAdapter {

    private OnThemeActionListener actionListener;
    /**
     * addThemes appends and recomputes the ad position while holding this lock; the reading
     * methods do not take it.
     */
    private final Object lock = new Object();
    /**
     * Adapter position of the ad row, recomputed only in addThemes, so it reflects hasAd as it was
     * at the last addThemes call.
     */
    private int adPosition = 0;
    private boolean hasAd = false;
    private List<Theme> themes = new ArrayList<>();
    private int spanCount;

    public ThemeAdapter(Context context, int spanCount) {
        super(context);
        this.spanCount = spanCount;
    }

    private void updateAdPosition() {
        if (!hasAd) {
            adPosition = 0;
        } else {
            // Two full grid rows come first; e.g. spanCount 3 puts the ad at 6, and with only 4
            // themes it moves to 4, after the last one.
            adPosition = spanCount * 2;
            if (adPosition > themes.size()) {
                adPosition = themes.size();
            }
        }
    }

    @Override
    public int getDataCount() {
        int count = themes.size();
        // An empty list shows no ad row, even with ads on.
        if (count > 0 && hasAd) {
            count += 1;
        }
        return count;
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(LayoutInflater inflater,
                                                        ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 0 is a theme card and type 1 the ad row built by the parent; any other type gets
        // null.
        if (viewType == 0) {
            holder = SingleThemeHolder.create(inflater, parent, viewType);
        } else if (viewType == 1) {
            holder = super.createDataViewHolder(inflater, parent, viewType);
        }
        return holder;
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SingleThemeHolder) {
            final Theme theme = getTheme(position);
            SingleThemeHolder themeHolder = (SingleThemeHolder) holder;
            themeHolder.bindTheme(theme);
            // The theme and position are captured at bind time, so the listener receives the
            // values from the row's last bind.
            themeHolder.themeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onThemeClick(v, theme, position);
                    }
                }
            });
            themeHolder.themeView.setOnActionClickListener(new SingleThemeView.ActionClickListener() {
                @Override
                public void onActionClick(View v) {
                    if (actionListener != null) {
                        actionListener.onThemeDownload(v, theme, position);
                    }
                }
            });
        } else if (holder instanceof CombineAdViewHolder) {
            // Ad rows are bound by the parent adapter from the ad keys supplied below.
            bindAd((CombineAdViewHolder) holder, position);
        }
    }

    public void setActionListener(OnThemeActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void addThemes(Collection<Theme> themeList) {
        if (themeList != null) {
            synchronized (lock) {
                // New themes are appended after the existing ones, never replacing them; null
                // input changes nothing.
                themes.addAll(themeList);
                updateAdPosition();
                notifyDataSetChanged();
            }
        }
    }

    public Theme getTheme(int position) {
        int realPosition = position;
        // E.g. with the ad at 4, position 5 reads themes[4] and position 3 reads themes[3].
        if (hasAd && position >= adPosition) {
            realPosition -= 1;
        }
        return themes.get(realPosition);
    }

    @Override
    protected String getPageKey() {
        return "more_themes";
    }

    @Override
    protected String getNativeAdKey() {
        // The ad unit comes from AdHelper and the title from configuration, both for the theme
        // category native placement.
        return AdHelper.getInstance().getAdUnitId("theme_category_native");
    }

    @Override
    protected String getAdTitle() {
        return NetworkUtils.getFromConfig("kika_theme_category_native");
    }

    @Override
    protected String getAdUnitId() {
        return "22598";
    }

    @Override
    protected int getAdLimit() {
        return AdHelper.getInstance().getAdType("theme_category_native");
    }

    @Override
    public int getItemType(int position) {
        // Only the computed ad position is type 1, and only while hasAd is true.
        return hasAd && position == adPosition ? 1 : 0;
    }

    public void enableAds() {
        // Ads turn on only if AdHelper allows the "theme_category_native" placement; otherwise
        // hasAd keeps its value.
        if (AdHelper.getInstance().isAdEnabled(AppHelper.getContext(), "theme_category_native")) {
            hasAd = true;
            setAdEnabled(true);
        }
    }

    public void disableAds() {
        // Only the parent's switch is turned off; hasAd stays true, so the row count and the
        // positions still include the ad row.
        setAdEnabled(false);
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = getItemViewType(position);
                // The ad row spans the whole grid width; e.g. with spanCount 3 it takes all three
                // columns while each theme takes one.
                return viewType == 1 ? spanCount : 1;
            }
        };
    }

    public static class DefaultThemeActionListener implements OnThemeActionListener {
        /**
         * The context is held weakly; once it has been collected, clicks and downloads do nothing.
         */
        private WeakReference<Context> contextRef;
        private String source;
        private String category;
        /**
         * Entrances 17 and 18 tag launches "store_category"; any other value tags them "Direct1".
         */
        private int entrance;
        private int tagType;

        public DefaultThemeActionListener(Context context, String source, int tagType, String category,
                                          int entrance) {
            this.contextRef = new WeakReference<>(context);
            this.source = source;
            this.entrance = entrance;
            this.tagType = tagType;
            this.category = category;
        }

        private String getButtonName(int buttonType) {
            // tagType 1 logs "buttonMore", 2 logs "buttonTag", anything else an empty tag.
            String button = "";
            if (buttonType == 1) {
                button = "buttonMore";
            } else if (buttonType == 2) {
                button = "buttonTag";
            }
            return button;
        }

        @Override
        public void onThemeClick(View v, Theme theme, int position) {
            final Context context;
            if (contextRef.get() != null) {
                context = contextRef.get();
                boolean isDirectDownload = false;
                // Direct download needs both the build switch and the remote flag
                // "download_theme_directly" equal to "1". Entrances 17 and 18 tag the launch
                // "store_category", others "Direct1". With the flag on but no downloadUrl
                // the detail page opens and the click is logged with isDirectDownload false.
                if (AppConfig2.directDownloadEnabled && "1".equals(
                        FeatureConfigManager.getInstance().getString("download_theme_directly", "0"))) {
                    if (!TextUtils.isEmpty(theme.downloadUrl)) {
                        isDirectDownload = true;
                        if (entrance != 17
                                && entrance != 18) {
                            AppLauncher.launchUrl(context, theme.downloadUrl, "Direct1");
                        } else {
                            AppLauncher.launchUrl(context, theme.downloadUrl,
                                    "store_category");
                        }
                    } else {
                        context.startActivity(ThemeDetailActivity.createIntentWithThemeCategory(context,
                                theme, "category", category, position));
                    }
                } else {
                    context.startActivity(ThemeDetailActivity.createIntentWithThemeCategory(context,
                            theme, "category", category, position));
                }

                // The card event is logged whichever path was taken, with the position passed to
                // the click.
                TraceLogger.logPageEvent(context, "category", "card", "item",
                        Analytics.newParams()
                                .putParam("n", theme.name)
                                .putParam("isDirectDownload", String.valueOf(isDirectDownload))
                                .putParam("s", source)
                                .putParam("tag", getButtonName(tagType))
                                .putParam("p", String.valueOf(position)));
            }
        }

        @Override
        public void onThemeDownload(View v, Theme theme, int position) {
            if (contextRef.get() != null) {
                Context context = contextRef.get();
                boolean isStartDownloader;
                // Entrances 17 and 18 also log a tab_change event marking a download from the
                // category detail, using the clicked view's context.
                if (entrance == 17
                        || entrance == 18) {
                    isStartDownloader = AppLauncher.launchUrl(context, theme.downloadUrl,
                            "store_category");
                    Analytics.Params params = Analytics.newParams()
                            .putParam("category_detail_download", "1");
                    TraceLogger.logPageEvent(v.getContext(), "tab_category",
                            "tab_change", "category", params);
                } else {
                    isStartDownloader = AppLauncher.launchUrl(context, theme.downloadUrl, "Direct1");
                }

                // Falls back to the detail page when there is no url or the launch returned false.
                // Otherwise the started download is reported.
                if (TextUtils.isEmpty(theme.downloadUrl) || !isStartDownloader) {
                    context.startActivity(
                            ThemeDetailActivity.createIntentWithThemeCategory(context, theme,
                                    "category", category, position));
                } else {
                    ThemeAnalytics.reportDownload(context, "category",
                            theme.key, theme.name);
                }
                // The download event is logged whether the launch started a download or the detail
                // page opened.
                TraceLogger.logPageEvent(context, "category", "download", "item",
                        Analytics.newParams()
                                .putParam("n", theme.name)
                                .putParam("s", source)
                                .putParam("tag", getButtonName(tagType))
                                .putParam("p", String.valueOf(position)));
            }
        }
    }

    public interface OnThemeActionListener {
        void onThemeClick(View v, Theme theme, int position);

        void onThemeDownload(View v, Theme theme, int position);
    }
}
