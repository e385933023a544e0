package com.bralerix.news.pager;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.news.layer.DetailLayerNew;
import com.bralerix.news.layer.FullscreenVideoLayer;
import com.bralerix.news.layer.NewsLayer;
import com.bralerix.news.layer.NewsTabsLayer;
import com.bralerix.news.manager.NewsMessenger;
import com.bralerix.news.manager.NewsMsg;
import com.bralerix.news.model.NewsModel;
import com.bralerix.news.stats.LoadTimeStats;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the news: the tabs at the bottom of a stack of layers, with the detail pages the user
 * opens on top. It carries out the requests of the news views (NewsMessenger): open a detail page,
 * share an item, close the top detail page, or leave the details for the tabs.
 */
public class NewsLayout implements NewsMessenger.Listener {

    private final Context context;
    private final boolean inApp;
    private final NewsModel newsModel;
    private final List<NewsLayer> layers = new ArrayList<>();
    private FrameLayout root;
    private boolean resumed;

    public NewsLayout(Context context, boolean inApp, NewsModel newsModel) {
        this.context = context;
        this.inApp = inApp;
        this.newsModel = newsModel != null ? newsModel : new NewsModel(inApp);
    }

    /**
     * Makes the view with the tabs layer (and over it the detail of the model's news, when it
     * carries one, as from a brief) and starts taking the news views' requests.
     */
    public void prepare() {
        if (root != null) {
            // A view made before (the host's view was made again) leaves its old parent.
            if (root.getParent() instanceof ViewGroup) {
                ((ViewGroup) root.getParent()).removeView(root);
            }
            return;
        }
        LoadTimeStats.markRequestStart();
        root = new FrameLayout(context);
        NewsTabsLayer tabs = new NewsTabsLayer();
        tabs.bind(context, inApp, newsModel);
        push(tabs);
        if (newsModel.data != null) {
            onNewsMsg(new NewsMsg(NewsMsg.Type.NEWS_SHOW_DETAIL, newsModel));
        }
        NewsMessenger.getInstance().register(this);
    }

    public View getView() {
        return root;
    }

    private NewsLayer top() {
        return layers.isEmpty() ? null : layers.get(layers.size() - 1);
    }

    private void push(NewsLayer layer) {
        NewsLayer below = top();
        if (below != null) {
            below.onPause();
            below.onHide();
        }
        layer.layerView = layer.createView();
        layers.add(layer);
        root.addView(layer.layerView, new FrameLayout.LayoutParams(-1, -1));
        layer.onShow();
        if (resumed) {
            layer.onResume();
        }
    }

    /** Closes the top layer; the tabs at the bottom stay. */
    private boolean pop() {
        if (layers.size() <= 1) {
            return false;
        }
        NewsLayer layer = layers.remove(layers.size() - 1);
        layer.onPause();
        layer.onHide();
        layer.onDestroy();
        root.removeView(layer.layerView);
        NewsLayer below = top();
        below.onShow();
        if (resumed) {
            below.onResume();
        }
        return true;
    }

    @Override
    public void onNewsMsg(NewsMsg msg) {
        // a request is carried out by the news it came from, the keyboard's or the app's; a page's
        // request by the news that holds the page
        if (root == null || (msg.page == null && msg.model != null && msg.model.isInApp != inApp)) {
            return;
        }
        switch (msg.type) {
            case NEWS_SHOW_DETAIL:
                if (msg.model != null) {
                    DetailLayerNew detail = new DetailLayerNew();
                    detail.bind(context, inApp, msg.model);
                    push(detail);
                }
                break;
            case NEWS_SHOW_FULLSCREEN:
                // only a page that this news holds puts its video over it
                if (holds(msg.page)) {
                    FullscreenVideoLayer video = new FullscreenVideoLayer();
                    video.bind(context, inApp, msg.model);
                    push(video);
                }
                break;
            case NEWS_SHOW_SHARE:
                share(msg.model);
                break;
            case NEWS_DISMISS_DETAIL:
                if (msg.page == null || holds(msg.page)) {
                    pop();
                }
                break;
            case NEWS_EXIT:
                while (pop()) {
                    // closes every detail page down to the tabs
                }
                if (!inApp) {
                    // over the keyboard the exit closes the news popup itself
                    KeyboardHelper.closeModule(ModuleCreator.POPUP_NEWS);
                }
                break;
        }
    }

    /** True when the page is among this news's views. */
    private boolean holds(View page) {
        for (ViewParent parent = page.getParent(); parent != null; parent = parent.getParent()) {
            if (parent == root) {
                return true;
            }
        }
        return false;
    }

    private void share(NewsModel model) {
        String url = model != null ? model.getShareUrl() : null;
        if (url == null) {
            return;
        }
        String title = context.getString(R.string.text_share);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, url);
        Intent chooser = Intent.createChooser(send, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public void resume() {
        resumed = true;
        NewsLayer layer = top();
        if (layer != null) {
            layer.onResume();
        }
    }

    public void pause() {
        resumed = false;
        NewsLayer layer = top();
        if (layer != null) {
            layer.onPause();
        }
    }

    public void destroy() {
        NewsMessenger.getInstance().unregister(this);
        for (int i = layers.size() - 1; i >= 0; i--) {
            layers.get(i).onDestroy();
        }
        layers.clear();
        if (root != null) {
            root.removeAllViews();
        }
    }
}
