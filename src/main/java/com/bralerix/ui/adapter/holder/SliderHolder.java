/*
 * Turns a layout entry's items into an auto-cycling image slider. Each bind clears the existing
 * slides and adds one SlideView per item, with the item's image URL and a click callback. The
 * callback reports the slide, the entry, the item and its index to the SlideClickListener set
 * through setListener, and does nothing when no listener is set. resetSlider and stopSlider let
 * the owner restart or stop the cycling.
 */
package com.bralerix.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.slider.SlideView;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Item;
import com.qisiemoji.inputmethod.R;

import java.util.List;

public class SliderHolder extends BaseLayoutViewHolder {

    public SliderLayout sliderLayout;

    private SlideClickListener clickListener;

    private LayoutItemEntry layoutEntry;

    public SliderHolder(View itemView) {
        super(itemView);
        sliderLayout = itemView.findViewById(R.id.slider_layout);
    }

    public static View inflateSlider(LayoutInflater inflater, ViewGroup parent, int padding) {
        View view = inflater.inflate(R.layout.home_item_slider, parent, false);
        return view;
    }

    public static SliderHolder createSlider(LayoutInflater inflater, ViewGroup parent, int padding) {
        View view = inflateSlider(inflater, parent, padding);
        return new SliderHolder(view);
    }

    /**
     * Starts cycling and removes every slide; slides come back only on the next bind.
     */
    public void resetSlider() {
        if (sliderLayout != null) {
            sliderLayout.startAutoCycle();
            sliderLayout.removeAllSliders();
        }
    }

    @Override
    public void bind(LayoutItemEntry layoutItemEntry) {
        if (layoutItemEntry != null) {
            // The entry is stored before the slides are built because their click callbacks take
            // it when they are built.
            layoutEntry = layoutItemEntry;
            bindSlides(layoutItemEntry.getItems());
        }
    }

    public void setListener(SlideClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Stops the automatic advance; resetSlider starts it again.
     */
    public void stopSlider() {
        sliderLayout.stopAutoCycle();
    }

    private void bindSlides(List<Item> items) {
        // A null or empty item list leaves the current slides and visibility as they were.
        if (sliderLayout != null && items != null && items.size() != 0) {
            // Old slides are removed first, so a rebind replaces the previous set instead of
            // appending to it.
            sliderLayout.removeAllSliders();
            sliderLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < items.size(); i++) {
                final SlideView slideView = new SlideView(itemView.getContext());
                final Item item = items.get(i);
                // The entry and the index are copied into final locals, so each callback keeps the
                // values from its own bind even after a later bind changes layoutEntry.
                final LayoutItemEntry entry = layoutEntry;
                slideView.setImageUrl(item.image);
                final int position = i;
                slideView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                    @Override
                    public void onSliderClick(BaseSliderView slider) {
                        // clickListener is read when a tap happens, so a listener set after bind
                        // still receives the tap.
                        if (clickListener != null) {
                            clickListener.onSlideClick(slideView, entry, item, position);
                        }
                    }
                });
                sliderLayout.addSlider(slideView);
            }
        }
    }

    /**
     * The owner implements this; index is the slide's position in the entry's item list, starting
     * at 0.
     */
    public interface SlideClickListener {

        /**
         * 滑动项点击
         *
         * @param sliderView  slide view
         * @param itemEntry   layout entry
         * @param item        data
         * @param index       position
         */
        void onSlideClick(BaseSliderView sliderView, LayoutItemEntry itemEntry, Item item, int index);
    }
}
