/*
 * Binds a GIF news item: it sizes a ratio frame to the GIF's aspect and shows the first static
 * image as a preview while the GIF loads. It hides that preview once Glide reports the GIF ready.
 * Items without a GIF url return after the base binding and leave these views as they were.
 */
package com.bralerix.news.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bralerix.model.app.NewsList;
import com.bralerix.widget.RatioFrameLayout;
import com.bralerix.widget.RoundedRatioImageView;
import com.qisiemoji.inputmethod.R;

public class NewsGifHolder extends NewsItemBase {
    private RoundedRatioImageView gifImage;
    private ImageView gifPreview;
    private RatioFrameLayout ratioLayout;

    @Override
    protected void bindNews(NewsList.News news) {
        super.bindNews(news);

        if (news.gif == null || TextUtils.isEmpty(news.gif.url)) {
            return;
        }

        ratioLayout = (RatioFrameLayout) viewQuery.find(R.id.image_video).getView();
        gifPreview = viewQuery.find(R.id.news_gif_preview).getImageView();
        gifImage = (RoundedRatioImageView) viewQuery.find(R.id.news_gif).getView();

        // Float division of width by height, e.g. 480 by 270 gives about 1.78; a zero height gives
        // Infinity rather than an exception.
        float ratio = 1.0f * news.gif.width / news.gif.height;
        ratioLayout.setRatio(ratio);

        // The preview is made visible only when the first image has a url; otherwise its
        // visibility is not touched here.
        if(news.images != null && news.images.size() > 0 && !TextUtils.isEmpty(news.images.get(0).url)) {
            gifPreview.setVisibility(View.VISIBLE);
            Glide.with(gifPreview.getContext())
                    .load(news.images.get(0).url)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .error(R.color.image_place_holder)
                    .placeholder(R.color.image_place_holder)
                    .into(gifPreview);
        }

        // The result is cached on disk; a colour placeholder shows during loading and on error.
        Glide.with(gifImage.getContext()).load(news.gif.url)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .error(R.color.image_place_holder)
                .placeholder(R.color.image_place_holder)
                .listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model,
                            com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                            boolean isFromMemoryCache, boolean isFirstResource) {
                        // Reads the gifPreview field, so it hides the preview of the current bind,
                        // since the field is reassigned each time.
                        gifPreview.setVisibility(View.GONE);
                        // Returning false lets Glide go on and set the GIF on the target itself.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model,
                            com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                            boolean isFirstResource) {
                        // Returning false leaves error handling to Glide, which shows the error
                        // placeholder, while the preview stays visible.
                        return false;
                    }
                })
                .into(gifImage);
    }
}
