/*
 * Loads up to three images of a news entry into three fixed image slots with Glide, using colour
 * placeholders while loading and on error.
 */
package com.bralerix.news.holder;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bralerix.model.app.NewsList;
import com.qisiemoji.inputmethod.R;

public class MultiImageItem extends NewsItemBase {
    @Override
    protected void bindNews(NewsList.News news) {
        if (news.images == null || news.images.size() <= 0) {
            return;
        }
        ImageView[] imageViews = new ImageView[]{viewQuery.find(R.id.news_multi_img_0).getImageView(),
                viewQuery.find(R.id.news_multi_img_1).getImageView(),
                viewQuery.find(R.id.news_multi_img_2).getImageView()};

        // Stops at the shorter of the list and the three slots. Five images fill slots 0 to 2; two
        // images leave slot 2 as it was.
        for (int i = 0; i < news.images.size() && i < 3; i++) {
            NewsList.Images image = news.images.get(i);
            // A missing slot view, a null image or an empty url skips only that slot.
            if (imageViews[i] == null || image == null || TextUtils.isEmpty(image.url)) {
                continue;
            }
            Glide.with(imageViews[i].getContext()).load(image.url)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .error(R.color.image_place_holder)
                    .placeholder(R.color.image_place_holder)
                    .into(imageViews[i]);
        }
    }
}
