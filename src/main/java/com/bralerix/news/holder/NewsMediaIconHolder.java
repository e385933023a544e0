/*
 * Sets the media badge icon: a GIF item gets the GIF icon even if it also has a video, and a
 * video-only item gets the video icon.
 */
package com.bralerix.news.holder;

import android.widget.ImageView;

import com.bralerix.model.app.NewsList;
import com.qisiemoji.inputmethod.R;

public class NewsMediaIconHolder extends NewsItemBase {
    @Override
    protected void bindNews(NewsList.News news) {
        ImageView icon = viewQuery.find(R.id.news_media_icon).getImageView();
        // When there is neither a GIF nor a video, the icon background is left unchanged.
        if (news.gif != null) {
            icon.setBackgroundResource(R.drawable.ic_news_gif);
        } else if (news.video != null) {
            icon.setBackgroundResource(R.drawable.ic_news_video);
        }
    }
}
