/*
 * Shows a list of EmojiKey values as centred text cells in a RecyclerView and forwards taps and
 * long presses to an optional listener. setData copies the given keys into the adapter's own list
 * and redraws. onCreateViewHolder reads itemWidth only when it creates a cell, so a width set
 * later reaches only cells created afterwards.
 */
package com.bralerix.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralerix.inputmethod.keyboard.emoji.EmojiKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Emoji found by a keyboard search, one square cell per emoji of the given width. A tap sends the
 * emoji, a long press offers its variants, both through the item click listener.
 */
public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.EmojiHolder> {

    public interface ItemClickListener {
        void onEmojiClick(View view, EmojiKey key);

        void onEmojiLongClick(View view, EmojiKey key);
    }

    private final List<EmojiKey> data = new ArrayList<>();
    private ItemClickListener itemClickListener;
    /**
     * WRAP_CONTENT is negative, so by default cells wrap their text and no text size is set.
     */
    private int itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setData(List<EmojiKey> keys) {
        data.clear();
        if (keys != null) {
            data.addAll(keys);
        }
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public EmojiHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        textView.setGravity(Gravity.CENTER);
        // The same value for width and height makes each cell square.
        textView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemWidth));
        if (itemWidth > 0) {
            // The emoji fills half of its cell.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemWidth / 2f);
        }
        return new EmojiHolder(textView);
    }

    @Override
    public void onBindViewHolder(EmojiHolder holder, int position) {
        final EmojiKey key = data.get(position);
        holder.textView.setText(key.getSymbol());
        // The listeners are set again on each bind so that a recycled cell reports its current
        // key; the listener is looked up at tap time.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onEmojiClick(v, key);
                }
            }
        });
        holder.textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onEmojiLongClick(v, key);
                    // The long press is consumed only when a listener handled it; otherwise false
                    // lets the view's default handling go on.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class EmojiHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        EmojiHolder(TextView itemView) {
            super(itemView);
            textView = itemView;
        }
    }
}
