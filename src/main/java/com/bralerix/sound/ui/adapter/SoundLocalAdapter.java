/*
 * Backs the grid of sounds available on the device, optionally led by one native ad cell.
 * setSounds rebuilds the list and puts a placeholder Sound of type 0 first when an ad may be
 * shown. getItemType maps that placeholder to view type 2 (ad holder) and every other entry to
 * type 1 (sound icon). Binding shows a delete button only for type 3 sounds in edit mode and marks
 * the entry equal to SoundLocalFragment.selectedSound. Taps go to OnSoundItemListener: a cell tap
 * selects, and only outside edit mode, while the delete button asks for removal.
 */
package com.bralerix.sound.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.ad.manager.AdManager;
import com.bralerix.model.app.Sound;
import com.bralerix.sound.ui.fragment.SoundLocalFragment;
import com.bralerix.ui.adapter.holder.ElvirioViewHolder;
import com.bralerix.ui.adapter.holder.SoundIconHolder;
import com.bralerix.widget.AutoMoreRecyclerView;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

public class SoundLocalAdapter extends AutoMoreRecyclerView.LoadMoreAdapter {
    /**
     * Serialises setSounds, so two concurrent refills cannot interleave their clear and add steps.
     */
    private final Object lock = new Object();
    /**
     * In edit mode, cell taps are ignored and type 3 sounds show a delete button instead of the
     * selection badge.
     */
    private boolean editable = false;
    private List<Sound> sounds = new ArrayList<>();
    private OnSoundItemListener listener;
    private Activity activity;

    public SoundLocalAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getDataCount() {
        return sounds == null ? 0 : sounds.size();
    }

    /**
     * Type 0 is the ad placeholder added by setSounds. Its view type 2 spans a full grid row in
     * SoundLocalFragment.
     */
    @Override
    public int getItemType(int position) {
        if (sounds.get(position).type == 0) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.sound_local_item, parent, false);
            viewHolder = new SoundIconHolder(view);
        } else if (viewType == 2) {
            // Ad cells come from ElvirioViewHolder.create. bindDataViewHolder leaves them
            // untouched, because it handles only SoundIconHolder.
            viewHolder = ElvirioViewHolder.create(inflater, parent, activity, "1385");
        }
        return viewHolder;
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SoundIconHolder) {
            // Positions outside the list are skipped without changing the holder.
            if (sounds != null && position >= 0 && position < sounds.size()) {
                final Sound sound = sounds.get(position);
                final SoundIconHolder iconHolder = (SoundIconHolder) holder;
                iconHolder.bindSound(sound);

                // Only type 3 entries, which SoundLocalFragment uninstalls as packages, get a
                // delete button; the selected badge and its background are hidden while it shows.
                if (editable && sound.type == 3) {
                    iconHolder.deleteButton.setVisibility(View.VISIBLE);
                    iconHolder.selectedIcon.setVisibility(View.GONE);
                    iconHolder.selectedIconBg.setVisibility(View.GONE);
                    iconHolder.nameBg.setVisibility(View.VISIBLE);
                } else {
                    iconHolder.deleteButton.setVisibility(View.GONE);
                    iconHolder.selectedIcon.setVisibility(View.VISIBLE);
                    iconHolder.selectedIconBg.setVisibility(View.VISIBLE);
                    iconHolder.nameBg.setVisibility(View.GONE);
                }

                // The selection is read from the fragment's static field, so every bind reflects
                // the latest choice.
                if (sound.equals(SoundLocalFragment.selectedSound)) {
                    iconHolder.selectedView.setVisibility(View.VISIBLE);
                } else {
                    iconHolder.selectedView.setVisibility(View.GONE);
                }

                // Click handlers are attached only if a listener was set before binding; without
                // one, taps do nothing.
                if (listener != null) {
                    iconHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!editable) {
                                listener.onButtonClick(iconHolder, sound);
                                // A full refresh after selecting moves the selected marker from
                                // the old cell to the new one.
                                notifyDataSetChanged();
                            }
                        }
                    });

                    // The delete button calls onItemClick, while a tap on the cell calls
                    // onButtonClick.
                    iconHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onItemClick(iconHolder, sound);
                        }
                    });
                }
            }
        }
    }

    public void setListener(OnSoundItemListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the entries of data into the adapter's own list, so data must be non-null. Later
     * changes to data appear only after the next setSounds.
     */
    public void setSounds(List<Sound> data) {
        synchronized (lock) {
            sounds.clear();

            // The ad placeholder goes at index 0, so when an ad is allowed, data's first element
            // shows at position 1.
            if (AdManager.getInstance().canShowAd(activity, "sound_native")) {
                Sound sound = new Sound();
                sound.type = 0;
                sounds.add(sound);
            }
            sounds.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Does not refresh by itself; the caller must call notifyDataSetChanged afterwards, as
     * SoundLocalFragment does.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public interface OnSoundItemListener {
        void onItemClick(SoundIconHolder holder, Sound sound);
        void onButtonClick(SoundIconHolder holder, Sound sound);
    }
}
