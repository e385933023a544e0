/*
 * Lists locally stored emojis in a load-more RecyclerView, with a locked flag passed into each
 * EmojiPreviewHolder and checked on row clicks. setEmojis copies the given list and refreshes.
 * getItemType gives 0 for emoji type 3 and 1 otherwise, and type 1 rows get an image ratio of 1.3.
 */
package com.bralerix.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.model.app.Emoji;
import com.bralerix.ui.adapter.holder.EmojiPreviewHolder;
import com.bralerix.widget.AutoMoreRecyclerView;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

public class LocalEmojiAdapter extends AutoMoreRecyclerView.LoadMoreAdapter {

    private final Object lock = new Object();

    private OnEmojiItemListener listener;

    private List<Emoji> emojis;

    private boolean locked = false;

    public LocalEmojiAdapter() {
        super();
        emojis = new ArrayList<>();
    }

    @Override
    public int getDataCount() {
        return emojis == null ? 0 : emojis.size();
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.emoji_local_item, parent, false);
        final EmojiPreviewHolder holder = new EmojiPreviewHolder(view);
        if (viewType == 1) {
            holder.imageView.setRatio(1.3f);
        }
        return holder;
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (emojis != null && position < emojis.size()) {
            Emoji emoji = emojis.get(position);
            final EmojiPreviewHolder preHolder = (EmojiPreviewHolder) holder;
            preHolder.bindEmoji(emoji, locked);
            // Click handlers are attached only if a listener exists when the row is bound; a
            // listener set later takes effect after a rebind.
            if (listener != null) {
                preHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // locked is read at click time, so setLocked blocks row clicks at once,
                        // but bound views change only on the next bind, since setLocked does not
                        // notify.
                        if (!locked) {
                            int position = preHolder.getLayoutPosition();
                            // A row click reports onItemButtonClick, then refreshes every row; the
                            // action button below reports onItemClick and is not blocked by
                            // locked.
                            listener.onItemButtonClick(preHolder, position);
                            notifyDataSetChanged();
                        }
                    }
                });
                preHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = preHolder.getLayoutPosition();
                        listener.onItemClick(preHolder, position);
                    }
                });
            }
        }
    }

    public void setListener(OnEmojiItemListener listener) {
        this.listener = listener;
    }

    /**
     * The argument must not be null; its items are copied into the adapter's own list.
     */
    public void setEmojis(List<Emoji> emojis) {
        synchronized (lock) {
            this.emojis.clear();
            this.emojis.addAll(emojis);
            notifyDataSetChanged();
        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public int getItemType(int position) {
        // No bounds check; position must be a valid index into emojis.
        Emoji emoji = emojis.get(position);
        return emoji.type == 3 ? 0 : 1;
    }

    public interface OnEmojiItemListener {
        void onItemClick(EmojiPreviewHolder holder, int position);

        void onItemButtonClick(EmojiPreviewHolder holder, int position);
    }
}
