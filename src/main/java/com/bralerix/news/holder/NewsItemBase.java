/*
 * Base for the news cell parts: bind stores the NewsModel, and subclasses override bindNews and
 * onRecycle, both of which do nothing by default.
 */
package com.bralerix.news.holder;

import com.bralerix.inputmethod.keyboard.ui.item.base.BaseItemView;
import com.bralerix.model.app.NewsList;
import com.bralerix.news.model.NewsModel;

public abstract class NewsItemBase extends BaseItemView {
    protected NewsModel model;

    @Override
    protected void bind(Object data) {
        model = (NewsModel) data;

        if (model.data instanceof NewsList.News) {
            bindNews(model.data);
        }
    }

    protected void bindNews(NewsList.News news) {

    }

    @Override
    protected void onRecycle() {

    }
}
