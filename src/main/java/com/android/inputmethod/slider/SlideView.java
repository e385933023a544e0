package com.android.inputmethod.slider;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;

/**
 * One picture of a home-page slider, loaded from its URL; a tap goes to the slider's click
 * listener.
 */
public class SlideView extends BaseSliderView {

    public SlideView(Context context) {
        super(context);
        setScaleType(ScaleType.CenterCrop);
    }

    public void setImageUrl(String url) {
        image(url);
    }

    @Override
    public View getView() {
        final ImageView imageView = new ImageView(getContext());
        bindEventAndShow(imageView, imageView);
        return imageView;
    }
}
