/*
 * Sets up a share icon on a news cell. In-app, a tap opens the system share chooser with the
 * entry's url; otherwise it posts NEWS_SHOW_SHARE through NewsMessenger. Both paths log a share
 * click.
 */
package com.bralerix.news.holder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bralerix.analytics2.Analytics;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.model.app.NewsList;
import com.bralerix.news.manager.NewsMessenger;
import com.bralerix.news.manager.NewsMsg;
import com.qisiemoji.inputmethod.R;

public class ShareItem extends NewsItemBase {
    @Override
    protected void bindNews(NewsList.News news) {
        super.bindNews(news);
        ImageView shareIcon = viewQuery.find(R.id.news_share_icon).getImageView();
        shareIcon.setImageResource(R.drawable.ic_news_item_share);
        // A null entry clears the listener, so a recycled cell cannot share an earlier entry.
        if (news != null) {
            shareIcon.setOnClickListener(new ShareClickListener(news.url, ""));
        } else {
            shareIcon.setOnClickListener(null);
        }
    }

    private class ShareClickListener implements View.OnClickListener {
        private String url;
        private String title;

        /**
         * The title passed in is the empty string; onClick declares its own local title from the
         * share string resource, which hides this field.
         */
        public ShareClickListener(String url, String title) {
            this.url = url;
            this.title = title;
        }

        @Override
        public void onClick(View v) {
            String pageName = "";
            // A plain-text ACTION_SEND carries the url as its text and the share string as its
            // subject and chooser title.
            if (model.isInApp) {
                String title = viewQuery.getContext().getResources().getString(R.string.text_share);

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                intent.putExtra(Intent.EXTRA_TEXT, url);
                viewQuery.getContext().startActivity(Intent.createChooser(intent, title));
                pageName = "layout_app_news";
            } else {
                NewsMessenger.getInstance().post(new NewsMsg(NewsMsg.Type.NEWS_SHOW_SHARE, model));
                pageName = "layout_kbd_news";
            }
            // The log is written on both paths, with pageName chosen by the branch above.
            Analytics.Params p = Analytics.newParams();
            p.put("newsid", String.valueOf(model.data.id));
            p.put("mediatype", String.valueOf(model.data.mediaType));
            p.put("source", String.valueOf(model.data.sourceName));
            TraceLogger.log(viewQuery.getContext(), pageName, "item_list_item_share",
                    "click", p);
        }
    }
}
