/*
 * Shows online emojis with at most one native ad row inserted among them. setEmojis replaces the
 * list and decides from AdHelper whether the ad shows and at which row. getDataCount, getItemType
 * and bindDataViewHolder all use adShown and adPosition to map rows to emojis, and the ad row is
 * handed to the base class's bindAd. The overrides at the end give the base class its page key and
 * ad configuration.
 */
package com.bralerix.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.ad.AdHelper;
import com.bralerix.application.AppHelper;
import com.bralerix.model.app.Emoji;
import com.bralerix.ui.ItemClickListener;
import com.bralerix.ui.adapter.holder.CombineAdViewHolder;
import com.bralerix.ui.adapter.holder.EmojiItemHolder;
import com.bralerix.util.NetworkUtils;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

public class OnlineEmojiAdapter extends BaseAdAdapter {

    private final Object lock = new Object();

    private boolean adShown = false;

    private int adPosition = 2;

    private ItemClickListener listener;

    private List<Emoji> emojis;

    /**
     * Row index for the ad, given at construction; getAdLimit is separate and supplies an AdHelper
     * value to the base class.
     */
    private int adLimit;

    public OnlineEmojiAdapter(Context context, int limit) {
        super(context);
        emojis = new ArrayList<>();
        this.adLimit = limit;
    }

    @Override
    public int getDataCount() {
        int count = emojis == null ? 0 : emojis.size();
        // With the ad shown, one extra row is counted, e.g. 10 emojis give 11 rows.
        return adShown ? count + 1 : count;
    }

    @Override
    public int getItemType(int position) {
        // Only one row has type 1; every other row is an emoji row, and so is every row when the
        // ad is off.
        return (adShown && position == adPosition) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Unknown view types leave holder null.
        if (viewType == 0) {
            final View view = inflater.inflate(R.layout.emoji_online_item, parent, false);
            holder = new EmojiItemHolder(view);
        } else if (viewType == 1) {
            holder = CombineAdViewHolder.createNormal(inflater, parent);
        }
        return holder;
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, final int dataPosition) {
        if (holder == null || emojis == null) {
            return;
        }
        if (holder instanceof EmojiItemHolder) {
            // Items after the ad slot are shifted by one
            int position = adShown ? (dataPosition < adPosition ? dataPosition : dataPosition - 1) : dataPosition;
            Emoji emoji = emojis.get(position);
            final EmojiItemHolder itemHolder = (EmojiItemHolder) holder;
            itemHolder.bindEmojiItem(emoji);
            if (listener != null) {
                // Captured as the emoji index, so listeners get an index into emojis, not the
                // adapter row.
                final int position2 = position;
                itemHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemButtonClick(itemHolder.actionButton, position2);
                    }
                });

                itemHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(itemHolder.container, position2);
                    }
                });
            }
        } else if (holder instanceof CombineAdViewHolder) {
            // The ad passes its adapter row to bindAd, so ad events log the row index.
            bindAd((CombineAdViewHolder) holder, dataPosition);
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setEmojis(List<Emoji> emojis) {
        synchronized (lock) {
            this.emojis.clear();
            this.emojis.addAll(emojis);
            // adShown is only ever set here, from the ad setting on each call. adPosition becomes adLimit, clamped to
            // the list size: limit 4 with 3 emojis puts the ad at 3, after the last item.
            adShown = AdHelper.getInstance().isAdEnabled(AppHelper.getContext(), "emoji_native");
            if (adShown) {
                adPosition = adLimit;
                if (this.emojis.size() < adPosition) {
                    adPosition = this.emojis.size();
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    protected String getPageKey() {
        // The base class maps this key to the "emoji" statistics tag.
        return "emoji_online";
    }

    @Override
    protected String getNativeAdKey() {
        return AdHelper.getInstance().getAdUnitId("emoji_native");
    }

    @Override
    protected String getAdTitle() {
        return NetworkUtils.getConfig("kika_emoji_native");
    }

    @Override
    protected String getAdUnitId() {
        return "22592";
    }

    @Override
    protected int getAdLimit() {
        return AdHelper.getInstance().getAdType("emoji_native");
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only defers to the base class, which resets ad holders.
        super.onViewRecycled(holder);
    }
}
