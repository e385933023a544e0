/*
 * Backs the store list with the groups in display order and the set of keys the user already has.
 * Rows show a check mark for owned groups and a plus icon otherwise. A row click goes to
 * ItemClickListener2 with the selection flag, while a click on the action icon reports an add only
 * for groups not yet selected. Changes to the list and the key set happen under one lock. Most of
 * them redraw every row, but addGroups leaves notification to the caller.
 */
package com.bralerix.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bralerix.model.Sticker2.StickerGroup;
import com.bralerix.ui.ItemClickListener2;
import com.bralerix.widget.AutoMoreRecyclerView;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Sticker2StoreAdapter extends AutoMoreRecyclerView.LoadMoreAdapter<RecyclerView.ViewHolder> {
    /**
     * Guards changes to groups and selectedKeys; binding and isSelected read without it.
     */
    private final Object lock = new Object();
    private List<StickerGroup> groups;
    private ItemClickListener2 listener;
    private Context context;
    /**
     * Matches by key, so a group object from any page counts as selected if its key is present.
     */
    private Set<String> selectedKeys;

    public Sticker2StoreAdapter(Context context, ItemClickListener2 listener) {
        this.context = context;
        groups = new ArrayList<>();
        this.listener = listener;
        selectedKeys = new HashSet<>();
    }

    @Override
    public int getDataCount() {
        return groups.size();
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new StoreViewHolder(inflater.inflate(R.layout.item_view_sticker2_store, parent, false));
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StoreViewHolder) {
            StickerGroup group = groups.get(position);
            ((StoreViewHolder) holder).bind(group, listener, selectedKeys.contains(group.key));
        }
    }

    public void markSelected(StickerGroup group) {
        synchronized (lock) {
            selectedKeys.add(group.key);
        }
        notifyDataSetChanged();
    }

    public void unmarkSelected(StickerGroup group) {
        synchronized (lock) {
            selectedKeys.remove(group.key);
        }
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so the caller must announce the inserted range afterwards.
     */
    public void addGroups(Collection<StickerGroup> addGroups) {
        synchronized (lock) {
            groups.addAll(addGroups);
        }
    }

    public void clearGroups() {
        synchronized (lock) {
            groups.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole set rather than merging; an empty list clears every check mark.
     */
    public void setSelectedKeys(List<StickerGroup> selectedGroups) {
        synchronized (lock) {
            selectedKeys.clear();
            for (StickerGroup group : selectedGroups) {
                selectedKeys.add(group.key);
            }
        }
        notifyDataSetChanged();
    }

    public boolean isSelected(String key) {
        return selectedKeys.contains(key);
    }


    static class StoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AppCompatTextView titleView;
        ItemClickListener2 listener;
        AppCompatImageView thumbView;
        AppCompatImageView actionIcon;

        StickerGroup group;

        /**
         * Captured when the row is bound; a change shows only after the next rebind, which the
         * selection methods trigger with notifyDataSetChanged.
         */
        boolean selected;

        StoreViewHolder(View itemView) {
            super(itemView);
            titleView = (AppCompatTextView) itemView.findViewById(R.id.title);
            thumbView = (AppCompatImageView) itemView.findViewById(R.id.icon);
            actionIcon = (AppCompatImageView) itemView.findViewById(R.id.icon1);
        }

        void bind(StickerGroup group, ItemClickListener2 listener, boolean selected) {
            this.listener = listener;
            this.group = group;
            this.selected = selected;
            titleView.setText(group.name);



            String iconUrl = TextUtils.isEmpty(group.iconBig) ? group.icon : group.iconBig;
            // A selected group shows a check tinted in the disabled text color; an unselected one
            // shows a plus tinted in the accent color.
            if (selected) {
                actionIcon.setImageResource(R.drawable.ic_generic_check);
                Drawable drawable = DrawableCompat.wrap(actionIcon.getDrawable());
                DrawableCompat.setTint(drawable, ContextCompat.getColor(itemView.getContext(), R.color.text_color_disabled));
                actionIcon.setImageDrawable(drawable);
            } else {
                actionIcon.setImageResource(R.drawable.ic_generic_plus_circle_dark);
                Drawable drawable = DrawableCompat.wrap(actionIcon.getDrawable());
                DrawableCompat.setTint(drawable, ContextCompat.getColor(itemView.getContext(), R.color.accent_color));
                actionIcon.setImageDrawable(drawable);
            }
            // The row and the action icon share one listener, and onClick tells them apart by the
            // view clicked.
            actionIcon.setOnClickListener(this);

            Glide.with(thumbView.getContext())
                 .load(iconUrl)
                 .placeholder(R.color.image_place_holder)
                 .error(R.color.image_place_holder)
                 .centerCrop()
                 .dontAnimate()
                 .into(thumbView);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A row click always reports the selection flag, but a click on the action icon of an
            // owned group is ignored.
            if (v == itemView) {
                if (listener != null) {
                    listener.onItemClick(v, group, selected);
                }
            } else if (v == actionIcon) {
                if (!selected) {
                    if (listener != null) {
                        listener.onAddClick(v, group);
                    }
                }
            }
        }
    }
}
