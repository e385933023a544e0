/*
 * Shows the entry's title, or hides the title view when there is none.
 */
package com.bralerix.news.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bralerix.model.app.NewsList;
import com.qisiemoji.inputmethod.R;

public class TitleItem2 extends NewsItemBase {
    @Override
    protected void bindNews(NewsList.News news) {
        TextView title = viewQuery.find(R.id.news_title).getTextView();
        // Hiding on empty keeps a recycled cell from showing the previous entry's title.
        if (TextUtils.isEmpty(news.title)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(news.title);
        }
    }
}
