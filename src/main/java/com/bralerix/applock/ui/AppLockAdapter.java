/*
 * Feeds a RecyclerView with a mixed list of category headers and app rows, picking each row's
 * layout from the item's getType() value (1 for a header, 2 for an app). App rows show an icon, a
 * name and a checkbox. Tapping the checkbox writes the new state into the AppItem itself, then
 * reports it to the optional OnAppCheckedListener.
 */
package com.bralerix.applock.ui;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.applock.model.AppItem;
import com.bralerix.applock.model.BaseItem;
import com.bralerix.applock.model.TitleItem;
import com.qisiemoji.inputmethod.R;

import java.util.List;

public class AppLockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied, and null until setItems runs, in which case getItemCount
     * gives zero rows. An entry of type 1 must be a TitleItem and one of type 2 an AppItem, or the
     * casts in onBindViewHolder fail.
     */
    private List<BaseItem> items;
    private OnAppCheckedListener listener;

    public void setListener(OnAppCheckedListener listener) {
        this.listener = listener;
    }

    /**
     * Only swaps the reference; it makes no notify call itself.
     */
    public void setItems(List<BaseItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleViewHolder) {
            TitleViewHolder titleHolder = (TitleViewHolder) holder;
            TitleItem titleItem = (TitleItem) items.get(position);
            titleHolder.category.setText(titleItem.category);
        } else if (holder instanceof AppViewHolder) {
            final AppViewHolder appHolder = (AppViewHolder) holder;
            final AppItem appItem = (AppItem) items.get(position);
            appHolder.icon.setImageDrawable(appItem.appIcon);
            appHolder.name.setText(appItem.appName);
            appHolder.checkBox.setChecked(appItem.isLocked);
            // A new listener is set on every bind because holders are recycled across positions;
            // capturing this position's appItem keeps a reused checkbox from writing into an
            // earlier item. A click listener, not a checked-change listener, is used so the
            // setChecked call above does not report a toggle.
            appHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox has already flipped when onClick runs, so isChecked() is the
                    // new state.
                    appItem.isLocked = appHolder.checkBox.isChecked();
                    if (listener != null) {
                        listener.onLockToggled(appItem, appItem.isLocked);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            // title row
            case 1:
                viewHolder = new TitleViewHolder(
                        inflater
                                .inflate(R.layout.adapter_app_lock_item_title, parent, false));
                break;
            // app row
            case 2:
                viewHolder = new AppViewHolder(
                        inflater
                                .inflate(R.layout.adapter_app_lock_item_app, parent, false));
                break;
        }
        return viewHolder;
    }

    private static class TitleViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView category;

        TitleViewHolder(View itemView) {
            super(itemView);
            category = itemView.findViewById(R.id.category);
        }
    }

    private static class AppViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView icon;
        AppCompatTextView name;
        AppCompatCheckBox checkBox;

        AppViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            name = view.findViewById(R.id.name);
            checkBox = view.findViewById(R.id.app_switch);
        }
    }

    public interface OnAppCheckedListener {

        /**
         * Called after the item's own isLocked field has been updated.
         */
        void onLockToggled(AppItem item, boolean checked);
    }
}
