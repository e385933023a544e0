/*
 * Makes a news cell's root view open the entry's detail on tap. In-app it logs trace events and
 * starts the detail activity; otherwise it sends NewsEvent analytics and posts a NEWS_SHOW_DETAIL
 * message through NewsMessenger for the detail to be shown there.
 */
package com.bralerix.news.holder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.bralerix.analytics2.Analytics;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.model.app.NewsList;
import com.bralerix.news.event.NewsEvent;
import com.bralerix.news.manager.NewsMessenger;
import com.bralerix.news.manager.NewsMsg;
import com.bralerix.news.manager.NewsViewTypes;
import com.bralerix.news.model.TopbuzzSeed;
import com.bralerix.ui.NewsDetailActivityNew;
import com.qisiemoji.inputmethod.R;

import org.json.JSONException;

public class NewsClickItem extends NewsItemBase {

    @Override
    protected void bindNews(final NewsList.News news) {
        final View root = viewQuery.find(R.id.news_root).getView();
        // Taps are disabled for one source name and for view type 1048595. Setting null also
        // removes a listener left over from an earlier bind of this recycled view.
        if (TextUtils.equals(news.sourceName, "Reddit") || NewsViewTypes.getViewType(model) == 1048595) {
            root.setOnClickListener(null);
        } else {
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap does nothing when the entry has no url.
                    if (news != null && !TextUtils.isEmpty(news.url)) {
                        // In-app, a batched trace and a realtime trace are both logged before the
                        // detail activity is started.
                        if (model.isInApp) {
                            Analytics.Params item = Analytics.newParams();
                            item.put("id", String.valueOf(news.id));
                            item.put("position", String.valueOf(model.position));
                            item.put("detailHtmlType", String.valueOf(news.detailHtmlType));
                            TraceLogger.log(root.getContext().getApplicationContext(), "layout_app_news", "item_click", "item", item);
                            Analytics.Params params = TopbuzzSeed.fillNewsRealtimeExtra(news);
                            params.put("position", String.valueOf(model.position));
                            TraceLogger.logRealtime(root.getContext().getApplicationContext(),"layout_app_news_rt", "item_click", "item", params);

                            Intent intent = NewsDetailActivityNew.newIntent(root.getContext(), model);
                            root.getContext().startActivity(intent);
                        } else {
                            NewsEvent e = new NewsEvent("openPlatform_active", "listpageclick", "click");
                            e.setPageId(model.pagerModel.pagerId);
                            e.setMediaType(news.mediaType);
                            e.put("position", String.valueOf(model.position));
                            e.put("source", news.sourceName);
                            e.put("mediaType", news.mediaType);
                            e.put("newsId", String.valueOf(news.id));
                            e.put("detailHtmlType", String.valueOf(news.detailHtmlType));
                            NewsEvent.send(e);

                            e = new NewsEvent(true, "openPlatform_active_rt", "listpageclick", "click");
                            // send sits inside the try, so a JSONException from the extra skips
                            // the realtime event altogether; the NEWS_SHOW_DETAIL message is still
                            // posted.
                            try {
                                e.put("position", String.valueOf(model.position));
                                e.setExtra(TopbuzzSeed.getNewsRealtimeExtra(news));
                                e.send();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            NewsMessenger.getInstance().post(new NewsMsg(NewsMsg.Type.NEWS_SHOW_DETAIL, model));
                        }
                    }
                }
            });
        }
    }
}
