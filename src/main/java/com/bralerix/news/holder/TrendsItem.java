/*
 * Fills a trends card: the entry's own trend in the first row, up to three related entries from
 * news.more in the next rows, and a "more" row. Each tap sends a NewsEvent under a page name
 * chosen by isInApp and then opens a detail, either as an activity in-app or as a NEWS_SHOW_DETAIL
 * message through NewsMessenger.
 */
package com.bralerix.news.holder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralerix.model.app.NewsList;
import com.bralerix.news.event.NewsEvent;
import com.bralerix.news.manager.NewsMessenger;
import com.bralerix.news.manager.NewsMsg;
import com.bralerix.news.model.NewsModel;
import com.bralerix.ui.NewsDetailActivity;
import com.bralerix.ui.NewsDetailActivityNew;
import com.qisiemoji.inputmethod.R;

public class TrendsItem extends NewsItemBase {
    private String pageSource = "";

    /**
     * index is 1-based into news.more, so index 1 reads more.get(0). The row is the text view's
     * parent; it is hidden when the entry is missing. With two related entries, the index-3 row is
     * hidden.
     */
    private void bindTrend(final NewsList.News news, TextView trendsView, int index) {
        if (news.more != null && news.more.size() > index - 1 && news.more.get(index - 1) != null) {
            final NewsList.News trend = news.more.get(index - 1);
            trendsView.setText(trend.trends);
            ((ViewGroup)trendsView.getParent()).setVisibility(View.VISIBLE);

            ((ViewGroup)trendsView.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsEvent e = new NewsEvent(pageSource, "trends_click", "click");
                    e.put("trends", trend.trends);
                    NewsEvent.send(e);
                    // The tapped trend gets its own NewsModel built from the trend and the current
                    // pager model.
                    NewsModel newsModel = new NewsModel(trend, model.pagerModel);
                    openNewsDetail(newsModel, trend);
                }
            });
        } else {
            ((ViewGroup)trendsView.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Used only by the "more" row. In-app it starts NewsDetailActivity with the model's source and
     * detailUrl.
     */
    private void openDetail(NewsModel model) {
        if (model.isInApp) {
            Intent intent = NewsDetailActivity.createIntent(itemView.getContext(), model.source,
                    model.detailUrl, model.source, NewsMessenger.getInstance().getDetailExtra());
            itemView.getContext().startActivity(intent);
        } else {
            NewsMessenger.getInstance().post(new NewsMsg(NewsMsg.Type.NEWS_SHOW_DETAIL, model));
        }
    }

    private void openNewsDetail(NewsModel model, NewsList.News news) {
        // Does nothing unless both the model's detailUrl and the entry's url are non-empty.
        if (!TextUtils.isEmpty(model.detailUrl) && !TextUtils.isEmpty(news.url)) {
            if (model.isInApp) {
                Intent intent = NewsDetailActivityNew.newIntent(itemView.getContext(), model);
                itemView.getContext().startActivity(intent);
            } else {
                NewsMessenger.getInstance().post(new NewsMsg(NewsMsg.Type.NEWS_SHOW_DETAIL, model));
            }
        }
    }
    @Override
    protected void bindNews(final NewsList.News news) {

        if (news == null) {
            return;
        }
        // Every event from this card is sent under this page name.
        pageSource = model.isInApp ? "layout_app_news" : "openPlatform_active";

        TextView trends1 = viewQuery.find(R.id.trends1).getTextView();
        trends1.setText(news.trends);
        viewQuery.find(R.id.trends1_root).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsEvent e = new NewsEvent(pageSource, "trends_click", "click");
                e.put("trends", news.trends);
                NewsEvent.send(e);

                openNewsDetail(model, news);
            }
        });
        TextView trends2 = viewQuery.find(R.id.trends2).getTextView();
        TextView trends3 = viewQuery.find(R.id.trends3).getTextView();
        TextView trends4 = viewQuery.find(R.id.trends4).getTextView();

        bindTrend(news, trends2, 1);
        bindTrend(news, trends3, 2);
        bindTrend(news, trends4, 3);

        // The "more" row is the parent of the trends_more text view.
        ViewGroup moreView = (ViewGroup) viewQuery.find(R.id.trends_more).getTextView().getParent();
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsEvent e = new NewsEvent(pageSource, "trends_more", "click");
                NewsEvent.send(e);

                // A new model with the trends title, a fixed url, the current pager model and type
                // 4 is built for the "more" page.
                NewsModel newsModel = new NewsModel(model.isInApp);
                newsModel.source = viewQuery.getContext().getString(R.string.news_trends_title);
                newsModel.detailUrl = "http://news.example/trends";
                newsModel.pagerModel = model.pagerModel;
                newsModel.type = 4;
                openDetail(newsModel);
            }
        });
    }
}
