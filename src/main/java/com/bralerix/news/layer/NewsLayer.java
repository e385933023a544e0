/*
 * Base for the news layers. bind stores the context, the embedded flag and the news model, which
 * subclasses read in createView, so bind has to run first. The lifecycle hooks do nothing by
 * default, and layers are swipeable and dismissible unless a subclass overrides this.
 */
package com.bralerix.news.layer;

import android.content.Context;
import android.view.View;

import com.bralerix.news.model.NewsModel;

public abstract class NewsLayer {

    protected Context context;

    protected boolean embedded;

    protected NewsModel newsModel;

    public abstract View createView();

    public View layerView;

    public void bind(Context context, boolean embedded, NewsModel newsModel) {
        this.context = context;
        this.embedded = embedded;
        this.newsModel = newsModel;
    }

    public boolean isSwipeable() {
        return true;
    }

    public boolean isDismissible() {
        return true;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public boolean onBackPressed() {
        return false;
    }

    public void onHide() {
    }

    public void onShow() {
    }
}
