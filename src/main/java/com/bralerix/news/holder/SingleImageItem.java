/*
 * Loads a news entry's first image with Glide. Entries from one source name get a frame sized to
 * the image's aspect ratio and no animation; all others use a separate image view with a
 * cross-fade.
 */
package com.bralerix.news.holder;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bralerix.model.app.NewsList;
import com.bralerix.widget.RatioFrameLayout;
import com.qisiemoji.inputmethod.R;

public class SingleImageItem extends NewsItemBase {

    @Override
    protected void bindNews(NewsList.News news) {
        // For this source, the frame's ratio comes from the first image. A 600x400 image gives
        // 1.5.
        if (TextUtils.equals(news.sourceName, "Reddit")) {
            if (news.images != null && news.images.size() > 0) {
                RatioFrameLayout ratioLayout = (RatioFrameLayout) viewQuery.find(R.id.image_video).getView();
                ImageView image = viewQuery.find(R.id.news_single_img_normal).getImageView();
                // Only the image view is null-checked; the ratio frame is used as found.
                if (image != null) {
                    ratioLayout.setRatio(1.0f * news.images.get(0).width / news.images.get(0).height);
                    Glide.with(image.getContext()).load(news.images.get(0).url)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .error(R.color.image_place_holder)
                            .dontAnimate()
                            .placeholder(R.color.image_place_holder)
                            .into(image);
                }
            }
        } else if (news.images != null && news.images.size() > 0) {

            ImageView image = viewQuery.find(R.id.news_single_img).getImageView();
            Glide.with(image.getContext()).load(news.images.get(0).url)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .error(R.color.image_place_holder)
                    .crossFade()
                    .placeholder(R.color.image_place_holder)
                    .into(image);
        }
    }
}
