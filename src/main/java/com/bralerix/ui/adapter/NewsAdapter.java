/*
 * Lists news items with at most one native ad row inserted among them, on top of
 * AdRecyclerAdapter. enableNewsAds turns ads on unless AdManager reports them blocked, and each
 * later setNewsList recomputes the ad row from the "news_ads_position" feature value.
 * getDataCount, getItemType and getNews all shift positions around that row. News rows use
 * NewsHolder with a layout picked from the item's list style, and a click logs two events and
 * opens NewsDetailActivity.
 */
package com.bralerix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kikatech.featureconfig.FeatureConfigManager;
import com.bralerix.analytics2.Analytics;
import com.bralerix.defaults.AppDefaults;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.AdManager;
import com.bralerix.model.app.NewsList;
import com.bralerix.news.model.TopbuzzSeed;
import com.bralerix.ui.NewsDetailActivity;
import com.bralerix.ui.adapter.holder.CombineAdViewHolder;
import com.bralerix.ui.adapter.holder.NewsHolder;
import com.qisiemoji.inputmethod.R;
import com.zendanex.adsdk.nativeads.NativeAdSource;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends AdRecyclerAdapter {
    private boolean hasAds = false;
    /**
     * Adapter position of the ad row, or -1 for none; it is read only while hasAds is true.
     */
    private int adPosition = 0;
    private List<NewsList.News> newsList = new ArrayList<>();
    private String searchKeyword;
    /**
     * Passed to the detail page on click; null until setSource is called.
     */
    private String source;

    public NewsAdapter(Context context) {
        super(context);
    }

    private NewsList.News getNews(int position) {
        int realPosition = position;
        // Positions at or after the ad row map one index back; e.g. with the ad at 3, position 5
        // reads newsList[4]. With adPosition -1 no shift happens.
        if (hasAds && position >= adPosition && adPosition != -1) {
            realPosition -= 1;
        }
        return newsList.get(realPosition);
    }

    private void updateAdPosition() {
        // A list of zero or one item gets no ad row.
        if (newsList.size() <= 1) {
            adPosition = -1;
            return;
        }
        if (FeatureConfigManager.getInstance().hasFeature("news_ads_position")) {
            // Only a non-negative feature value places the ad; a missing feature or a negative
            // value means no ad.
            int feature = FeatureConfigManager.getInstance().getInt("news_ads_position", -1);
            if (feature < 0) {
                adPosition = -1;
            } else {
                adPosition = feature;
            }
        } else {
            adPosition = -1;
        }
        // Clamped to the list size, so the ad sits at most after the last item; e.g. 5 items and a
        // feature value of 8 give adPosition 5, the sixth row.
        if (adPosition > newsList.size()) {
            adPosition = newsList.size();
        }
    }

    @Override
    protected String getCategory() {
        // mapCategory does not know this value, so ad_show logs an empty "n"; it is also neither
        // "home" nor "theme_online", so replaced and detached ads are cancelled and released.
        return "hot_word_layout";
    }

    @Override
    protected String getAdKeyword() {
        return null;
    }

    @Override
    public int getItemType(int position) {
        // With adPosition -1 no position matches, so every row is a news row.
        if (hasAds && position == adPosition) {
            return 4096;
        }
        NewsList.News news = getNews(position);
        return news != null
                ? AppDefaults.MessageTypeMapper.getTypeCode(news.listStyle)
                : -1;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent,
                                                        int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        int layoutId;
        // The ad row gets the ad holder; types 1, 3 and 4 pick image layouts. Every other type, -1
        // included, gets the no-image layout.
        switch (viewType) {
            case 4096:
                // The parent sees a type other than 11 and one column, so the ad row gets the
                // normal-size holder.
                return super.createItemViewHolder(inflater, parent, viewType);
            case 1:
                layoutId = R.layout.layout_item_news_single_image;
                break;
            case 3:
                layoutId = R.layout.layout_item_news_multi_image;
                break;
            case 4:
                layoutId = R.layout.layout_item_news_big_image;
                break;
            default:
                layoutId = R.layout.layout_item_news_no_image;
                break;
        }
        view = inflater.inflate(layoutId, parent, false);
        viewHolder = new NewsHolder(view);
        return viewHolder;
    }

    @Override
    protected int getColumnCount() {
        return 1;
    }

    @Override
    protected void prepareAdRequest(NativeAdSource.NativeAdItem item) {
        // Channel "XM" is set on every ad request, before the optional parameters.
        item.setChannel("XM");
    }

    public void enableNewsAds(String keyword) {
        if (!AdManager.getInstance(getContext()
                .getApplicationContext()).isAdBlocked(getContext())) {
            searchKeyword = keyword;
            // The ad row stays hidden until the next setNewsList computes its position from the
            // feature.
            adPosition = -1;
            hasAds = true;
            // Rebinds only the last bound row; the list itself is refreshed by setNewsList.
            showAds();
        }
    }

    public void setNewsList(List<NewsList.News> list) {
        // The items are copied into the adapter's own list, so adding to or removing from the
        // caller's list later does not change the rows.
        newsList.clear();
        newsList.addAll(list);
        // The ad position is recomputed only while ads are on; with ads off it keeps its last
        // value, but every check that reads it also needs hasAds.
        if (hasAds) {
            updateAdPosition();
        }
        notifyDataSetChanged();
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public int getDataCount() {
        int count = newsList.size();
        // E.g. 5 items with the ad at 2 give 6 rows; with adPosition -1 the count is just the item
        // count.
        if (hasAds && adPosition >= 0) {
            count += 1;
        }
        return count;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CombineAdViewHolder) {
            // Ad rows get a white background and the news-feed ad content layout, using the
            // keyword stored by enableNewsAds.
            holder.itemView.setBackgroundColor(Color.WHITE);
            bindAd((CombineAdViewHolder) holder, searchKeyword, position,
                    R.layout.item_ad_category_news_feed_content);
        } else if (holder instanceof NewsHolder) {
            NewsList.News news = getNews(position);
            if (news != null) {
                ((NewsHolder) holder).bind(news);
                ((NewsHolder) holder).setListener(newsClickListener);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // The parent call marks ad holders unselected; a news row's video player is released when
        // the row leaves the window.
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof NewsHolder) {
            NewsHolder newsHolder = (NewsHolder) holder;
            if (newsHolder.videoPlayer != null) {
                newsHolder.videoPlayer.release();
            }
        }
    }

    private NewsHolder.OnNewsClickListener newsClickListener
            = new NewsHolder.OnNewsClickListener() {
        @Override
        public void onNewsClick(View v, NewsList.News news) {
            // Items with no url are ignored: nothing is logged and nothing opens.
            if (news == null || TextUtils.isEmpty(news.url)) {
                return;
            }
            Analytics.Params params = Analytics.newParams();
            params.putParam("id", String.valueOf(news.id));
            TraceLogger.logPageEvent(v.getContext().getApplicationContext(), "hot_word_layout",
                    "fragment_click", "item", params);
            // Besides the page event, a realtime event carries the extras that TopbuzzSeed builds
            // from the item.
            Analytics.Params realtimeParams = TopbuzzSeed.fillNewsRealtimeExtra(news);
            TraceLogger.logRealtimeEventWithParams(v.getContext().getApplicationContext(),
                    "hot_word_layout", "fragment_click_rt", "item", realtimeParams);

            // Opens the detail page with the source set through setSource.
            Intent intent = NewsDetailActivity.createIntent(v.getContext(),
                    news.sourceName, news.url, String.valueOf(news.id), source, news);
            v.getContext().startActivity(intent);
        }
    };
}
