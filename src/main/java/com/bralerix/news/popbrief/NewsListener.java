/*
 * Callback that fetchBrief uses to hand over one validated brief news item.
 */
package com.bralerix.news.popbrief;

import com.bralerix.model.app.NewsList;

public interface NewsListener {
    void onNewsLoaded(NewsList.News news);
}
