/*
 * Shows one news article from a NewsModel passed in the intent. When the model has its own
 * content, the detail HTML is fetched and rendered in detailLayer, the first header of a
 * RecyclerView; related news is then requested and appended below it. When there is no own
 * content, or the fetch fails, or detailLayer reports a load error, a second WebLayer loads
 * detailUrl in layerContainer and the list is hidden. The flags detailShown, fallbackLoaded and
 * relatedLoaded coordinate the network callbacks with the WebLayer.Listener callbacks
 * (onContentReady, onPageShown, onLoadError). Back key and home button go to whichever layer is
 * visible. Exposures and clicks on related items are logged.
 */
package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import retrofit2.Response;

import com.qisiemoji.inputmethod.R;
import com.android.inputmethod.latin.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bralerix.application.AppHelper;
import com.bralerix.analytics2.Analytics;
import com.bralerix.analytics2.Analytics.Params;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.model.app.NewsDetail;
import com.bralerix.model.app.NewsList;
import com.bralerix.model.app.ResultData;
import com.bralerix.news.layer.DetailLayerNew;
import com.bralerix.news.manager.NewsViewTypes;
import com.bralerix.news.model.NewsModel;
import com.bralerix.news.model.TopbuzzSeed;
import com.bralerix.news.track.exposure.ExposureTracker;
import com.bralerix.news.widget.NewsItemDecoration;
import com.bralerix.news.widget.WebLayer;
import com.bralerix.news.widget.SwitchTitleLayout;
import com.bralerix.request.RequestManager;
import com.bralerix.widget.RoundedRatioImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as listener for both its title bar and its web layers, so layer events call straight back
 * into this activity's state.
 */
public class NewsDetailActivityNew extends BaseActivity implements SwitchTitleLayout.OnTitleSelectListener, WebLayer.Listener {

    /**
     * Read from the "news_model" extra; onCreate finishes the activity when it is absent, so later
     * code assumes it is non-null.
     */
    private NewsModel newsModel;
    /**
     * Related items. loadRelatedNews appends to this list and onPageShown hands it to the adapter.
     */
    private List<NewsModel> newsItems = new ArrayList<>();
    private SwitchTitleLayout titleLayout;
    /**
     * Chosen in loadData. It is shown in the title bar on the fallback path and sent as the
     * "source" parameter in onShare.
     */
    private String title;
    /**
     * Domain of traceURI, or of detailUrl when traceURI is null. Emptied for Trends pages.
     */
    private String traceId;
    /**
     * Renders fetched HTML as the list header. It is created in initViews and so is never null
     * after onCreate.
     */
    private WebLayer detailLayer;
    /**
     * Fallback page, created only on the first showWebLayer call. Every other use checks it for
     * null.
     */
    private WebLayer webLayer;
    private NewsItemAdapter adapter;
    private RecyclerView recyclerView;
    private MenuItem shareItem;
    /**
     * Stays ThirdParty unless loadData sees the trends URL prefix. Trends hides the share item and
     * skips related news.
     */
    private DetailLayerNew.DetailType detailType = DetailLayerNew.DetailType.ThirdParty;
    private ViewGroup layerContainer;
    private View headerView;
    /**
     * Both calls are kept so onDestroy can cancel them. Their callbacks return early on
     * cancellation.
     */
    private retrofit2.Call<ResultData<NewsList>> listCall;
    private retrofit2.Call<ResultData<NewsDetail>> detailCall;
    /**
     * Set after the fallback URL is loaded once, so repeated fallbacks do not reload it.
     */
    private boolean fallbackLoaded;
    /**
     * True while detailLayer's content is the visible page. showWebLayer clears it.
     */
    private boolean detailShown;
    /**
     * Makes sure the related-news request is sent at most once per activity.
     */
    private boolean relatedLoaded;
    private String htmlContent;
    /**
     * Adapter positions already logged, so each item's exposure is reported once. A position is
     * added only when its item was found.
     */
    private List<Integer> reportedPositions = new ArrayList<>();
    private long duration;

    /**
     * The extra key must match the one readNewsModel reads.
     */
    public static Intent newIntent(Context context, NewsModel newsModel) {
        Intent intent = new Intent(context, NewsDetailActivityNew.class);
        intent.putExtra("news_model", newsModel);
        return intent;
    }

    /**
     * Setting detailShown lets onPageShown attach the related list once the layer reports ready.
     */
    private void loadDetailHtml(String html) {
        detailShown = true;
        detailLayer.load(true, newsModel.detailUrl, html);
    }

    /**
     * Returns false when the activity has no intent or the extra does not hold a NewsModel.
     */
    private boolean readNewsModel() {
        if (getIntent() == null) {
            return false;
        }
        newsModel = getIntent().getParcelableExtra("news_model");
        return newsModel != null;
    }

    /**
     * Must run before loadData, which uses titleLayout, recyclerView and layerContainer.
     */
    private void initViews() {
        titleLayout = findViewById(R.id.title);
        titleLayout.setOnTitleSelectListener(this);
        titleLayout.setSelectTextColor(ContextCompat.getColor(this,
                com.qisiemoji.inputmethod.R.color.news_detail_switch_select_color));
        titleLayout.setTitleTextColor(ContextCompat.getColor(this,
                com.qisiemoji.inputmethod.R.color.title_bar_text_color_primary));
        titleLayout.setIsInApp(newsModel.isInApp);

        layerContainer = findViewById(com.qisiemoji.inputmethod.R.id.web_view_window_original_layout);

        recyclerView = findViewById(com.qisiemoji.inputmethod.R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        NewsItemDecoration decoration = new NewsItemDecoration(this);
        decoration.setDividerColor(Color.parseColor("#fff2f2f2"));
        decoration.setDividerHeight(1);
        decoration.setPaddingLeft(8);
        decoration.setPaddingRight(8);
        recyclerView.addItemDecoration(decoration);

        ExposureTracker exposureTracker = new ExposureTracker(recyclerView);
        // Only onItemShown does work; hidden events are ignored.
        exposureTracker.setListener(new ExposureTracker.ItemExposureListener() {
            @Override
            public void onItemShown(int position) {
                // Position 0 is the detailLayer header and is never logged. Other positions are
                // shifted down by one for getItem and for the logged position, so position 3 reads
                // item 2 and logs "2".
                if (position != 0 && !reportedPositions.contains(position)) {
                    Analytics.Params params = Analytics.newParams();
                    // getItem returns null when the index has no item. The check below then skips
                    // logging, and the position stays unreported so a later exposure can retry.
                    NewsModel nm = (NewsModel) adapter.getItem(position - 1);
                    if (nm != null) {
                        params.putParam("sourceType", nm.mediaType);
                        params.putParam("position", String.valueOf(position - 1));
                        params.putParam("source", nm.data.sourceName);
                        params.putParam("mediaType", nm.data.mediaType);
                        params.putParam("newsId", String.valueOf(nm.data.id));
                        params.putParam("detailHtmlType", String.valueOf(nm.data.detailHtmlType));
                        TraceLogger.logItemEvent(NewsDetailActivityNew.this,
                                "layout_app_news", "item_recommend_item_enter",
                                "item", params);
                        reportedPositions.add(position);
                    }
                }
            }

            @Override
            public void onItemHidden(int position) {

            }
        });
        adapter = new NewsItemAdapter(com.qisiemoji.inputmethod.R.layout.layout_item_news_single_image, newsItems);
        detailLayer = new WebLayer(this);
        detailLayer.setListener(this);
        // Added as the first header, so the article sits above every related item and scrolls with
        // them.
        adapter.addHeaderView(detailLayer.getView());

        // Inflated now but attached only once related items exist, in loadRelatedNews or
        // onPageShown.
        headerView = View.inflate(this, com.qisiemoji.inputmethod.R.layout.layout_related_news_header, null);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Works out the page type, title and trace domain, then either fetches the article HTML or
     * goes straight to the fallback page.
     */
    private void loadData() {
        if (newsModel != null) {
            // A trends URL is accepted even without data. Any other page needs data.url, or
            // nothing is loaded and the title bar is left untouched.
            if (!TextUtils.isEmpty(newsModel.detailUrl)
                    && newsModel.detailUrl.startsWith("http://news.example/trends")) {
                detailType = DetailLayerNew.DetailType.Trends;
            } else if (newsModel.data == null || newsModel.data.url == null) {
                return;
            }
            NewsList.News news = newsModel.data;
            traceId = StringUtils.getDomain(newsModel.traceURI == null ? newsModel.detailUrl
                    : newsModel.traceURI);

            // Title choice: Trends uses the string resource; otherwise news.trends when non-empty;
            // otherwise newsModel.source. For example, data with empty trends and source "Daily"
            // gives "Daily".
            if (detailType == DetailLayerNew.DetailType.Trends) {
                title = getString(com.qisiemoji.inputmethod.R.string.news_trends_title);
                traceId = "";
            } else if (news != null && !TextUtils.isEmpty(news.trends)) {
                title = news.trends;
            } else {
                title = newsModel.source;
            }

            // Only self-content articles are fetched. The title stays in its loading state until
            // the HTML arrives or the fetch fails.
            if (newsModel.hasSelfContent()) {
                titleLayout.showLoading();
                detailCall = RequestManager.getInstance().getDefaultApi().getNewsDetail(newsModel.data.id);
                detailCall.enqueue(new RequestManager.ResponseCallback<ResultData<NewsDetail>>() {
                    @Override
                    public void onFailure(retrofit2.Call<ResultData<NewsDetail>> call, Throwable t) {
                        super.onFailure(call, t);
                        // A cancelled call comes from onDestroy, so the views must not be touched.
                        if (call.isCanceled()) {
                            return;
                        }
                        titleLayout.showTitle(title, traceId);
                        showWebLayer();
                        TraceLogger.logErrorEvent(NewsDetailActivityNew.this, "layout_app_news", "item_detail_page_error", "tech");
                    }

                    @Override
                    public void onSuccess(Response<ResultData<NewsDetail>> callback,
                                          ResultData<NewsDetail> resultData) {
                        // Needs HTTP success, a body, detail data and non-empty content. Any miss
                        // takes the same fallback as a network failure.
                        if (callback.isSuccessful() && resultData != null
                                && resultData.data != null
                                && !TextUtils.isEmpty(resultData.data.content)) {
                            //Success to load detail html, hide loading
                            titleLayout.hideLoading();
                            htmlContent = resultData.data.content;
                            loadDetailHtml(resultData.data.content);
                        } else {
                            titleLayout.showTitle(title, traceId);
                            showWebLayer();
                            TraceLogger.logErrorEvent(NewsDetailActivityNew.this, "layout_app_news", "item_detail_page_error", "tech");
                        }
                    }
                });
            } else {
                // No own content, so the title is shown at once and detailUrl is opened in the web
                // layer.
                titleLayout.showTitle(title, traceId);
                showWebLayer();
            }
        }
    }

    /**
     * Hides the list and shows the web container. The web layer is created only on first use, and
     * fallbackLoaded makes sure the URL loads only once, even when the request failure and
     * onLoadError both land here.
     */
    private void showWebLayer() {
        // Cleared so that onPageShown won't attach related news while the web layer is what is
        // visible.
        detailShown = false;
        recyclerView.setVisibility(View.INVISIBLE);
        layerContainer.setVisibility(View.VISIBLE);
        if (webLayer == null) {
            webLayer = new WebLayer(this);
            layerContainer.addView(webLayer.getView());
        }
        if (!fallbackLoaded) {
            webLayer.load(false, newsModel.detailUrl, null);
            fallbackLoaded = true;
        }
    }

    /**
     * Sends the related-news request. The onPageShown guard with relatedLoaded keeps it to one
     * call. Only onSuccess is overridden, so an empty or failed result adds nothing.
     */
    private void loadRelatedNews() {
        listCall = RequestManager.getInstance().getDefaultApi().getRelatedNews(newsModel.data.id);
        listCall.enqueue(new RequestManager.ResponseCallback<ResultData<NewsList>>() {
            @Override
            public void onSuccess(Response<ResultData<NewsList>> callback, ResultData<NewsList> resultData) {
                if (callback.isSuccessful() && resultData != null && resultData.data != null
                        && resultData.data.newsList != null && resultData.data.newsList.size() > 0) {
                    // Items are converted with the current article's pagerModel.
                    List<NewsModel> newsList = NewsViewTypes.toNewsModels(resultData.data.newsList,
                            newsModel.pagerModel);
                    newsItems.addAll(newsList);
                    // The section header is added only when there are items, so it never shows
                    // over an empty list.
                    adapter.addHeaderView(headerView);
                    // The insert starts after the headers and any existing items. With two
                    // headers, no earlier items and 5 new ones, this notifies positions 2 to 6.
                    adapter.notifyItemRangeInserted(adapter.getHeaderLayoutCount() + newsItems.size() - newsList.size(),
                            newsList.size());
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return "NewsDetailNew";
    }

    @Override
    public void onLoadError() {
        showWebLayer();
    }

    @Override
    public void onPageShown() {
        if (detailType != DetailLayerNew.DetailType.Trends) {
            if (!relatedLoaded && newsModel.hasSelfContent()) {
                loadRelatedNews();
                relatedLoaded = true;
            } else if (detailShown && adapter.getData().size() == 0 && newsItems.size() > 0) {
                adapter.addHeaderView(headerView);
                adapter.setNewData(newsItems);
                adapter.notifyItemRangeChanged(adapter.getHeaderLayoutCount(), newsItems.size());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!readNewsModel()) {
            finish();
            return;
        }
        setContentView(com.qisiemoji.inputmethod.R.layout.layout_news_detail_activity_new);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Cleared because titleLayout shows the title instead of the toolbar.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        initViews();
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.qisiemoji.inputmethod.R.menu.menu_news_details, menu);
        shareItem = menu.findItem(com.qisiemoji.inputmethod.R.id.share_icon);
        if (detailType == DetailLayerNew.DetailType.Trends) {
            shareItem.setVisible(false);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (detailCall != null) {
            detailCall.cancel();
        }
        if (listCall != null) {
            listCall.cancel();
        }
        if (detailLayer != null) {
            detailLayer.onDestroy();
        }

        if (webLayer != null) {
            webLayer.onDestroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (recyclerView.getVisibility() == View.VISIBLE) {
                detailLayer.onBackPressed();
                if (detailLayer.canGoBack()) {
                    detailLayer.goBack();
                    return true;
                }
            } else if (webLayer != null) {
                webLayer.onBackPressed();
                if (webLayer.canGoBack()) {
                    webLayer.goBack();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (recyclerView.getVisibility() == View.VISIBLE) {
                detailLayer.onBackPressed();
                if (detailLayer.canGoBack()) {
                    detailLayer.goBack();
                } else {
                    supportFinishAfterTransition();
                }
            } else if (webLayer != null) {
                webLayer.onBackPressed();
                if (webLayer.canGoBack()) {
                    webLayer.goBack();
                } else {
                    supportFinishAfterTransition();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        detailLayer.onPause();
        if (webLayer != null) {
            webLayer.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        detailLayer.onResume();
        if (webLayer != null) {
            webLayer.onResume();
        }
    }

    /**
     * Sends the article's share URL as plain text through a chooser, then logs the share twice: as
     * an item event and as realtime extras.
     */
    public void onShare(MenuItem menuItem) {
        // This local name hides the title field, which is why the "source" parameter below reads
        // this.title.
        String title = getResources().getString(com.qisiemoji.inputmethod.R.string.text_share);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, newsModel.getShareUrl());
        startActivity(Intent.createChooser(intent, title));
        Params params = Analytics.newParams();
        // The id, media type and source are added only when data exists; otherwise the event is
        // logged with empty parameters.
        if (newsModel.data != null) {
            params.putParam("newsId", String.valueOf(newsModel.data.id));
            params.putParam("id", String.valueOf(newsModel.data.id));
            params.putParam("mediaType", newsModel.data.mediaType);
            params.putParam("source", this.title);
        }
        TraceLogger.logShareEvent(AppHelper.getContext(), "layout_app_news", "item_share",
                "item", params);
        if (newsModel != null) {
            Params extra = TopbuzzSeed.fillNewsRealtimeExtra(newsModel.data);
            TraceLogger.logRealtimeParams(AppHelper.getContext(), "layout_app_news_rt", "item_share", "item", extra);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!TextUtils.isEmpty(getPageName()) && newsModel != null) {
            Params params = TopbuzzSeed.fillNewsRealtimeExtra(newsModel.data);
            params.putParam("duration", String.valueOf(duration));
            TraceLogger.logActivityEnd(this, getPageName(), params, true);
        }
    }

    @Override
    public void onContentReady() {
        detailShown = true;
        layerContainer.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Raw BaseQuickAdapter, so convert gets Object and casts it to NewsModel.
     */
    private class NewsItemAdapter extends BaseQuickAdapter {

        public NewsItemAdapter(int layoutResId, List<NewsModel> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, Object item1) {

            final NewsModel item = (NewsModel) item1;
            if (item.data != null) {
                helper.setText(com.qisiemoji.inputmethod.R.id.news_title, item.data.title);
                helper.setText(com.qisiemoji.inputmethod.R.id.news_source, item.source);
                // Only the first image is loaded. Items with no images show the placeholder.
                if (item.data.images != null && item.data.images.size() > 0) {
                    View view = helper.getView(com.qisiemoji.inputmethod.R.id.news_single_img);
                    RoundedRatioImageView image = (RoundedRatioImageView) view;
                    Glide.with(image.getContext()).load(item.data.images.get(0).url)
                            .error(com.qisiemoji.inputmethod.R.color.image_place_holder).crossFade()
                            .placeholder(com.qisiemoji.inputmethod.R.color.image_place_holder).into(image);
                } else {
                    RoundedRatioImageView image = (RoundedRatioImageView) helper.getView(
                            com.qisiemoji.inputmethod.R.id.news_single_img);
                    // Clearing cancels any Glide load still pending on this recycled view, so a
                    // late image cannot replace the placeholder.
                    Glide.clear(image);
                    image.setImageResource(com.qisiemoji.inputmethod.R.color.image_place_holder);
                }
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Params params = Analytics.newParams();
                        params.putParam("sourceType", item.mediaType);
                        // Read at click time, so the position is current even if items moved after
                        // binding. It uses the same minus-one shift as exposure logging.
                        params.putParam("position", String.valueOf(helper.getAdapterPosition() - 1));
                        params.putParam("source", item.data.sourceName);
                        params.putParam("mediaType", item.data.mediaType);
                        params.putParam("newsId", String.valueOf(item.data.id));
                        params.putParam("detailHtmlType", String.valueOf(item.data.detailHtmlType));
                        TraceLogger.logItemEvent(NewsDetailActivityNew.this,
                                "layout_app_news", "item_recommend_item_click",
                                "click", params);

                        // Opens another instance of this activity for the chosen item on top of
                        // the current one.
                        Intent intent = NewsDetailActivityNew.newIntent(NewsDetailActivityNew.this, item);
                        startActivity(intent);
                    }
                });
            }
        }
    }
}
