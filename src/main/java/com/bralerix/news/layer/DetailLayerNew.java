/*
 * Shows one news item in a layer whose RecyclerView carries a WebLayer as its first header.
 * createView wires the views and calls loadDetail, which either fetches self-hosted HTML by news
 * id into that header or falls back to a second WebLayer in webContainer that loads detailUrl
 * directly. The WebLayer.Listener callbacks switch which of recyclerView and webContainer is
 * visible, and onPageShown fetches related news once and appends it under a second header. Back
 * presses walk the history of whichever web layer is visible. The buttons and related rows report
 * through NewsEvent, TraceLogger and NewsMessenger messages.
 */
package com.bralerix.news.layer;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import retrofit2.Call;
import retrofit2.Response;

import com.android.inputmethod.latin.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bralerix.analytics2.Analytics;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.model.app.NewsDetail;
import com.bralerix.model.app.NewsList;
import com.bralerix.model.app.ResultData;
import com.bralerix.news.event.NewsEvent;
import com.bralerix.util.NetworkUtils;
import com.bralerix.news.manager.NewsMessenger;
import com.bralerix.news.manager.NewsMsg;
import com.bralerix.news.manager.NewsViewTypes;
import com.bralerix.news.model.NewsModel;
import com.bralerix.news.model.TopbuzzSeed;
import com.bralerix.news.track.exposure.ExposureTracker;
import com.bralerix.news.widget.NewsItemDecoration;
import com.bralerix.news.widget.SwitchTitleLayout;
import com.bralerix.news.widget.WebLayer;
import com.bralerix.request.RequestManager;
import com.bralerix.widget.RoundedRatioImageView;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DetailLayerNew extends NewsLayer
        implements View.OnClickListener, SwitchTitleLayout.OnTitleSelectListener, WebLayer.Listener {

    private View backButton;
    private View shareButton;
    private View exitButton;

    private WebLayer webLayer;
    private WebLayer errorLayer;
    private ViewGroup webContainer;

    private RecyclerView recyclerView;
    private RelatedNewsAdapter adapter;
    private List<NewsModel> relatedNews = new ArrayList<>();
    private SwitchTitleLayout titleLayout;
    private NewsModel currentNews;

    /**
     * Starts as ThirdParty and only loadDetail switches it to Trends. In Trends mode the share
     * button is hidden, and onPageShown neither loads related news nor notifies the title bar.
     */
    private DetailType detailType = DetailType.ThirdParty;

    /**
     * Set once the related request is sent, so onPageShown issues it at most once per layer even
     * when the page is shown again.
     */
    private boolean relatedLoaded;
    /**
     * True while self-hosted HTML is loaded in the header layer and false once the fallback page
     * is showing; onPageShown only restores the related list while it is true.
     */
    private boolean isContentShown;
    /**
     * Keeps the fallback page from being reloaded when showErrorLayer runs again, for example from
     * a later onLoadError.
     */
    private boolean errorLoaded;
    /**
     * Filled by loadDetail and shown in the title bar whenever the fallback page is used; title
     * also goes out as the "source" extra of the share event.
     */
    private String title;
    private String subtitle;

    /**
     * Both calls are kept only so onDestroy can cancel them if they are still pending.
     */
    private Call<ResultData<NewsDetail>> detailCall;
    private Call<ResultData<NewsList>> relatedCall;

    /**
     * Inflated once in createView but added to the adapter only when related news arrives, as the
     * second header after the web content.
     */
    private View relatedHeader;

    /**
     * Adapter positions whose exposure has already been logged, so scrolling back and forth logs
     * each related row once per layer.
     */
    private List<Integer> exposedPositions = new ArrayList<>();

    @Override
    public View createView() {
        View view = View.inflate(context, R.layout.layout_news_layer_detail, null);

        backButton = view.findViewById(R.id.btn_web_back);
        shareButton = view.findViewById(R.id.btn_web_share);
        exitButton = view.findViewById(R.id.btn_web_exit);

        titleLayout = (SwitchTitleLayout) view.findViewById(com.elvirio.R.id.title);
        titleLayout.setOnTitleSelectListener(this);
        titleLayout.setIsInApp(newsModel.isInApp);
        titleLayout.findViewById(R.id.layout_self).setBackgroundResource(R.drawable.shape_switch_bg_kbd);

        webContainer = (ViewGroup) view.findViewById(R.id.web_view_window_original_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        NewsItemDecoration decoration = new NewsItemDecoration(context);
        decoration.setDividerColor(Color.parseColor("#fff2f2f2"));
        decoration.setDividerHeight(1);
        decoration.setPaddingLeft(8);
        decoration.setPaddingRight(8);
        recyclerView.addItemDecoration(decoration);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is handed relatedNews itself; loadRelatedNews fills that list and then
        // notifies the adapter.
        adapter = new RelatedNewsAdapter(R.layout.layout_item_news_single_image, relatedNews);
        webLayer = new WebLayer(context);
        webLayer.setListener(this);
        // The web content is header 0, so adapter position 0 is never a related item and item
        // indexes are offset by getHeaderLayoutCount.
        adapter.addHeaderView(webLayer.getView());

        recyclerView.setAdapter(adapter);

        new ExposureTracker(recyclerView).setListener(new ExposureTracker.ItemExposureListener() {
            @Override
            public void onItemShown(int position) {
                // Position 0 is the web content, which is not a news row; rows already in
                // exposedPositions are not logged again.
                if (position == 0 || exposedPositions.contains(position)) {
                    return;
                }
                // Converts the adapter position to a data index. With both headers present,
                // position 2 maps to relatedNews item 0, and positions that yield no model log
                // nothing.
                final NewsModel model = adapter.getItem(position - adapter.getHeaderLayoutCount());
                if (model != null) {
                    Analytics.Params params = Analytics.newParams();
                    params.putParam("sourceType", model.mediaType);
                    params.putParam("position", String.valueOf(position - 1)); //adapter包含一个webLayer
                    params.putParam("source", model.data.sourceName);
                    params.putParam("mediaType", model.data.mediaType);
                    params.putParam("newsId", String.valueOf(model.data.id));
                    params.putParam("detailHtmlType", String.valueOf(model.data.detailHtmlType));

                    TraceLogger.logWithExtra(context, "layout_kbd_news", "item_recommend_item_enter", "item", params);
                    exposedPositions.add(position);
                }
            }

            @Override
            public void onItemHidden(int position) {

            }
        });

        relatedHeader = View.inflate(context, R.layout.layout_related_news_header, null);

        // Must be set before loadDetail, which returns immediately when currentNews is null.
        currentNews = newsModel;
        loadDetail();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        webLayer.onResume();
        if (errorLayer != null) {
            errorLayer.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webLayer.onPause();
        if (errorLayer != null) {
            errorLayer.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (detailCall != null) {
            detailCall.cancel();
        }
        if (relatedCall != null) {
            relatedCall.cancel();
        }
        webLayer.onDestroy();
        if (errorLayer != null) {
            errorLayer.onDestroy();
        }
    }

    @Override
    public boolean onBackPressed() {
        String key = newsModel.traceURI;
        String label = newsModel.pagerModel.pagerId;
        NewsEvent event = new NewsEvent("openPlatform_active", "systemback", "click");
        event.setTraceUri(key);
        event.setPageId(label);
        event.setChannel("app");
        NewsEvent.send(event);
        return consumeBack();
    }

    @Override
    public void onHide() {
        super.onHide();
        webLayer.onPause();
        if (errorLayer != null) {
            errorLayer.onPause();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        webLayer.onResume();
        if (errorLayer != null) {
            errorLayer.onResume();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_web_share:
                NewsEvent event = new NewsEvent("openPlatform_active", "itemshare", "click");
                event.setTraceUri(newsModel.traceURI);
                event.setPageId(newsModel.pagerModel.pagerId);
                // The news id, media type and source extras are added only when the item carries
                // data; the source value is the title computed in loadDetail.
                if (currentNews.data != null) {
                    event.putExtra("newsId", String.valueOf(currentNews.data.id));
                    event.putExtra("mediaType", currentNews.data.mediaType);
                    event.putExtra("source", title);
                }
                NewsEvent.send(event);
                // Items of type 1 also send a real-time share event built from the item's data. A
                // JSON failure there is printed, and the share sheet is still requested.
                if (newsModel.type == 1) {
                    final NewsList.News news = newsModel.data;
                    NewsEvent eventRt = new NewsEvent(true, "openPlatform_active_rt", "itemshare", "click");
                    try {
                        eventRt.setExtra(TopbuzzSeed.getNewsRealtimeExtra(news));
                        eventRt.send();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                NewsMessenger.getInstance().send(new NewsMsg(NewsMsg.Type.NEWS_SHOW_SHARE, newsModel));
                break;
            case R.id.btn_web_back:
                NewsEvent backEvent = new NewsEvent("openPlatform_active", "menu4click", "click");
                backEvent.setTraceUri(newsModel.traceURI);
                backEvent.setPageId(newsModel.pagerModel.pagerId);
                NewsEvent.send(backEvent);
                // When neither web layer has history to go back to, the button asks for the whole
                // detail layer to be dismissed.
                if (!consumeBack()) {
                    NewsMessenger.getInstance().send(
                            new NewsMsg(NewsMsg.Type.NEWS_DISMISS_DETAIL, new NewsModel(false)));
                }

                break;
            case R.id.btn_web_exit:
                // Tags the model with "menu" and stores it in NetworkUtils.lastExitNews before
                // asking for the news view to exit.
                newsModel.exitTag = "menu";
                NetworkUtils.lastExitNews = newsModel;
                NewsMessenger.getInstance().send(new NewsMsg(NewsMsg.Type.NEWS_EXIT, newsModel));
                break;
        }

    }

    /**
     * Picks the detail type and title, then requests the self-hosted content
     * or falls back to the original web page.
     */
    private void loadDetail() {
        if (currentNews == null) {
            return;
        }

        // A detailUrl with the trends prefix selects Trends mode and skips the url check.
        // Otherwise an item with no data or no data.url stops here, leaving the title bar and
        // content empty.
        if (!TextUtils.isEmpty(currentNews.detailUrl)
                && currentNews.detailUrl.startsWith("http://news.example/trends")) {
            detailType = DetailType.Trends;
        } else if (currentNews.data == null || currentNews.data.url == null) {
            return;
        }
        NewsList.News data = newsModel.data;
        // The subtitle is the domain of traceURI, or of detailUrl when traceURI is null, and
        // Trends mode then clears it. The title falls back from the trends string resource to
        // data.trends and then to the item's source.
        subtitle = StringUtils.getDomain(
                newsModel.traceURI == null ? newsModel.detailUrl : newsModel.traceURI);
        if (detailType == DetailType.Trends) {
            shareButton.setVisibility(View.GONE);
            title = context.getString(R.string.news_trends_title);
            subtitle = "";
        } else if (data != null && !TextUtils.isEmpty(data.trends)) {
            title = data.trends;
        } else {
            title = currentNews.source;
        }
        // Self-hosted content shows a loading state and fetches the detail by news id. Only a 2xx
        // response with non-empty content reaches showWebContent. A failure, a non-2xx status or
        // empty content shows the title and the fallback page and logs item_detail_page_error.
        if (currentNews.hasSelfContent()) {
            titleLayout.selectSelf();
            titleLayout.showLoading();
            detailCall = RequestManager.getInstance().getDefaultApi()
                    .getNewsDetail(currentNews.data.id);
            detailCall.enqueue(
                    new RequestManager.ResponseCallback<ResultData<NewsDetail>>() {
                        @Override
                        public void onFailure(Call<ResultData<NewsDetail>> call, Throwable t) {
                            super.onFailure(call, t);
                            titleLayout.showTitle(title, subtitle);
                            showErrorLayer();
                            TraceLogger
                                    .log(context, "layout_kbd_news",
                                            "item_detail_page_error", "tech");
                        }

                        @Override
                        public void onSuccess(Response<ResultData<NewsDetail>> response,
                                ResultData<NewsDetail> result) {
                            if (response.isSuccessful() && result != null && result.data != null
                                    && !TextUtils.isEmpty(result.data.content)) {
                                titleLayout.hideLoading();
                                showWebContent(result.data.content);
                            } else {
                                titleLayout.showTitle(title, subtitle);
                                showErrorLayer();
                                TraceLogger.log(context, "layout_kbd_news",
                                        "item_detail_page_error", "tech");
                            }
                        }
                    });
        } else {
            // Items without self-hosted content go straight to the fallback page.
            titleLayout.showTitle(title, subtitle);
            showErrorLayer();
        }
    }

    /**
     * Loads the HTML into the header WebLayer together with detailUrl; recyclerView becomes
     * visible only when that layer reports onContentReady.
     */
    private void showWebContent(String data) {
        isContentShown = true;
        webLayer.load(true, currentNews.detailUrl, data);
    }

    private void showErrorLayer() {
        isContentShown = false;
        // Hides the list and shows webContainer. errorLayer is created and attached on first use
        // only, so repeated calls only toggle visibility and, after the first load, do not reload
        // detailUrl.
        recyclerView.setVisibility(View.INVISIBLE);
        webContainer.setVisibility(View.VISIBLE);
        if (errorLayer == null) {
            errorLayer = new WebLayer(context);
            webContainer.addView(errorLayer.getView());
        }
        if (!errorLoaded) {
            errorLayer.load(false, currentNews.detailUrl, null);
            errorLoaded = true;
        }
    }

    /**
     * Only a successful, non-empty list is used. Its items are converted with the current pager
     * model and appended, the related header is added after the web header, and the insert is
     * notified from the header count on, so five related items give an insert of five rows at
     * position 2. Failures fall to ResponseCallback's own handling.
     */
    private void loadRelatedNews() {
        relatedCall = RequestManager.getInstance().getDefaultApi().getRelatedNews(currentNews.data.id);
        relatedCall.enqueue(new RequestManager.ResponseCallback<ResultData<NewsList>>() {
            @Override
            public void onSuccess(Response<ResultData<NewsList>> response,
                    ResultData<NewsList> result) {
                if (response.isSuccessful() && result != null && result.data != null && result.data.newsList != null
                        && result.data.newsList.size() > 0) {
                    final List<NewsModel> m = NewsViewTypes
                            .toNewsModels(result.data.newsList, currentNews.pagerModel);
                    relatedNews.addAll(m);
                    adapter.addHeaderView(relatedHeader);
                    adapter.notifyItemRangeInserted(adapter.getHeaderLayoutCount(),
                            relatedNews.size());
                }
            }

        });
    }

    /**
     * The visible view decides which history is used: recyclerView visible means the self-hosted
     * page in webLayer, otherwise the fallback errorLayer, which may not exist yet. Returns false
     * when that layer cannot go back.
     */
    private boolean consumeBack() {
        boolean result = true;
        if (recyclerView.getVisibility() == View.VISIBLE) {
            if (webLayer.canGoBack()) {
                webLayer.goBack();
            } else {
                result = false;
            }
        } else {
            if (errorLayer != null && errorLayer.canGoBack()) {
                errorLayer.goBack();
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public void onContentReady() {
        isContentShown = true;
        webContainer.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadError() {
        showErrorLayer();
    }

    @Override
    public void onPageShown() {
        // Trends pages skip related news and the title bar's onShown entirely.
        if (detailType != DetailType.Trends) {
            // The first showing of an item with self-hosted content requests related news; later
            // showings fall through to restoring the list.
            if (!relatedLoaded && currentNews.hasSelfContent()) {
                loadRelatedNews();
                relatedLoaded = true;
            } else {
                //content shown and related news loaded but the adapter is empty: restore the header and the list
                if (isContentShown && adapter.getData().size() == 0 && relatedNews.size() > 0) {
                    adapter.addHeaderView(relatedHeader);
                    // setNewData hands relatedNews back to the adapter as its data, after the
                    // related header is added again.
                    adapter.setNewData(relatedNews);
                    adapter.notifyItemRangeChanged(adapter.getHeaderLayoutCount(),
                            relatedNews.size());
                }
            }
            titleLayout.onShown();
        }
    }

    private class RelatedNewsAdapter extends BaseQuickAdapter<NewsModel, BaseViewHolder> {

        public RelatedNewsAdapter(int layoutResId,
                List<NewsModel> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, NewsModel item) {
            bindItem(holder, item);
        }

        /**
         * Rows whose model has no data are not bound. Only the first image is loaded, with a
         * placeholder color while loading and on error; rows without images skip Glide.
         */
        protected void bindItem(final BaseViewHolder holder, final NewsModel model) {
            if (model.data == null) {
                return;
            }
            holder.setText(R.id.news_title, model.data.title);
            holder.setText(R.id.news_source, model.source);
            if (model.data.images != null && model.data.images.size() > 0) {
                final RoundedRatioImageView iv = (RoundedRatioImageView) holder
                        .getView(R.id.news_single_img);
                Glide.with(iv.getContext()).load(model.data.images.get(0).url)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .error(R.color.image_place_holder).crossFade()
                        .placeholder(R.color.image_place_holder).into(iv);
            }

            // A click logs the row, using the same position offset as the exposure log, and posts
            // NEWS_SHOW_DETAIL with the row's model.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.Params params = Analytics.newParams();
                    params.putParam("sourceType", model.mediaType);
                    params.putParam("position", String.valueOf(holder.getAdapterPosition() - 1)); //adapter包含一个webLayer
                    params.putParam("source", model.data.sourceName);
                    params.putParam("mediaType", model.data.mediaType);
                    params.putParam("newsId", String.valueOf(model.data.id));
                    params.putParam("detailHtmlType", String.valueOf(model.data.detailHtmlType));

                    TraceLogger
                            .logWithExtra(mContext, "layout_kbd_news", "item_recommend_item_click", "click",
                                    params);
                    NewsMessenger.getInstance().send(new NewsMsg(NewsMsg.Type.NEWS_SHOW_DETAIL, model));
                }
            });
        }

    }

    /**
     * Trends is chosen from the detailUrl prefix in loadDetail; every other item stays ThirdParty.
     */
    public enum DetailType {
        Trends, ThirdParty
    }

}
