/*
 * Backs the grid of sounds offered online, with one SoundItemHolder per entry and no other cell
 * type. setSounds copies the given list under a lock and refreshes. Binding passes action-button
 * and card taps, by position, to an ItemClickListener. It also counts each bound sound's key with
 * ItemStatistics under category 3.
 */
package com.bralerix.sound.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.model.app.Sound;
import com.bralerix.ui.ItemClickListener;
import com.bralerix.ui.ItemStatistics;
import com.bralerix.ui.adapter.holder.SoundItemHolder;
import com.bralerix.widget.AutoMoreRecyclerView;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

public class SoundOnlineAdapter extends AutoMoreRecyclerView.LoadMoreAdapter {
    private final Object lock = new Object();
    private List<Sound> sounds = new ArrayList<>();
    private ItemClickListener listener;

    @Override
    public int getDataCount() {
        return sounds == null ? 0 : sounds.size();
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.sound_online_item, parent, false);
        return new SoundItemHolder(view);
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Null holders and positions past the end of the list are skipped.
        if (holder == null) {
            return;
        }
        if (sounds == null || position >= sounds.size()) {
            return;
        }
        final Sound sound = sounds.get(position);
        final SoundItemHolder soundItemHolder = (SoundItemHolder) holder;
        soundItemHolder.bindSound(sound);
        if (listener != null) {
            soundItemHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position captured at bind time. SoundOnlineFragment looks it up
                    // in the list it gave to setSounds, so both lists must keep the same order.
                    listener.onItemButtonClick(soundItemHolder.actionButton, position);
                }
            });
            soundItemHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(soundItemHolder.container, position);
                }
            });
        }
        if (sound != null) {
            // Counts on every bind, so scrolling an item back into view counts it again.
            ItemStatistics.count(sound.key, 3);
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies entries rather than keeping data, so the caller may clear and refill its own list
     * afterwards.
     */
    public void setSounds(List<Sound> data) {
        synchronized (lock) {
            sounds.clear();
            sounds.addAll(data);
            notifyDataSetChanged();
        }
    }
}
