/*
 * Shows the entry's source name at text size 14, which setTextSize(float) reads as scaled pixels.
 */
package com.bralerix.news.holder;

import android.widget.TextView;

import com.bralerix.model.app.NewsList;
import com.qisiemoji.inputmethod.R;

public class SourceItem extends NewsItemBase {
    @Override
    protected void bindNews(NewsList.News news) {

        TextView sourceText = viewQuery.find(R.id.news_source).getTextView();
        sourceText.setTextSize(14);
        sourceText.setText(news.sourceName);
    }
}
