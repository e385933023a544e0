/*
 * Shows a layout entry's items as a horizontal row of square image tiles inside a nested
 * RecyclerView. The holder creates one ColorAdapter in its constructor and keeps it. bind copies
 * the entry's items into that adapter, stores the entry, and installs a fresh horizontal
 * LinearLayoutManager plus the adapter. A tile tap first goes to the holder's listener, which
 * dispatches the item with the stored entry and the "button" tag. The tap then logs a tab-change
 * event with the tile position and the item name.
 */
package com.bralerix.ui.adapter.holder;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;
import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.glide.ImeGlideModule;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Item;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

public class ColorListHolder extends BaseLayoutViewHolder {

    public RecyclerView recyclerView;

    private ColorAdapter colorAdapter;

    private LayoutItemEntry layoutEntry;

    public ColorListHolder(View itemView) {
        super(itemView);
        recyclerView = itemView.findViewById(R.id.recycler_view);
        colorAdapter = new ColorAdapter();
        // The listener reads layoutEntry when a tap fires, not when the listener is set, so a tap
        // reports the entry from the most recent bind.
        colorAdapter.setItemClickListener(new ListHolder.ItemClickListener() {
            @Override
            public void onItemClick(View view, Item item) {
                //处理点击
                dispatchItemClickWithData(view, layoutEntry, item, "button");
            }
        });
    }

    public static View inflateColorList(LayoutInflater inflater, ViewGroup parent, int padding) {
        return inflater.inflate(R.layout.color_list, parent, false);
    }

    public static ColorListHolder createColorList(LayoutInflater inflater, ViewGroup parent, int padding) {
        View view = inflateColorList(inflater, parent, padding);
        return new ColorListHolder(view);
    }

    @Override
    public void bind(LayoutItemEntry layoutItemEntry) {
        // setItems already notifies the adapter; the notify at the end of bind repeats this after
        // the adapter is attached.
        colorAdapter.setItems(layoutItemEntry.getItems());
        layoutEntry = layoutItemEntry;
        // A RecyclerView takes one layout manager at a time, so the manager created on each bind
        // replaces the one from the previous bind.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(colorAdapter);
        colorAdapter.notifyDataSetChanged();
    }

    static class ColorAdapter extends RecyclerView.Adapter {

        /**
         * The field is private and gets a new list in the constructor; setItems changes the list's
         * contents but never the reference.
         */
        private List<Item> items = null;

        private ListHolder.ItemClickListener itemClickListener;

        public ColorAdapter() {
            items = new ArrayList<>();
        }

        public ColorViewHolder createColorItem(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_item, parent, false);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Each tile is a square whose side is the screen width divided by 5.5, so about five
            // and a half tiles fit across. On a 1080-pixel-wide screen, 1080 / 5.5 ≈ 196.36, which
            // is truncated to 196 pixels for both width and height.
            float parentWidth = parent.getResources().getDisplayMetrics().widthPixels/5.5f;
            layoutParams.width = (int) parentWidth;
            layoutParams.height = (int) parentWidth;
            itemView.setLayoutParams(layoutParams);
            return new ColorViewHolder(itemView);
        }

        public void bindColorItem(ColorViewHolder holder, final int position) {
            if (items == null || position > items.size()) {
                return;
            }
            final Item item = items.get(position);
            final AppCompatImageView imageView = holder.image;
            // items.get(position) returns the same item that was captured in the line above.
            loadImage(items.get(position).image, imageView, position);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, item);
                    }
                    // Position and name are sent as strings. The position is the one captured at
                    // bind time, which is the index in the current item list.
                    Analytics.Params params = Analytics.newParams().putParam("category_click_x", "" + position);
                    params.putParam("n", "" + item.name);
                    TraceLogger.logTabEvent(AppHelper.getContext(), "tab_category",
                            "tab_change", "category", params);
                }
            });
        }

        public void setItemClickListener(ListHolder.ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        /**
         * onResourceReady sets the loaded drawable on the view itself and then returns what the
         * base listener returns. In Glide, a true return from a listener tells Glide the result is
         * already handled. Source data is cached on disk, so a URL that is loaded again can skip
         * the network.
         */
        public void loadImage(String url, final AppCompatImageView imageView, final int position) {
            Glide.with(AppHelper.getContext())
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.color.theme_color_item_inner)
                    .placeholder(R.color.theme_color_item_inner)
                    .listener(new ImeGlideModule.BaseRequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean b, boolean b2) {
                            imageView.setImageDrawable(resource);
                            return super.onResourceReady(resource, model, target, b, b2);
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return super.onException(e, model, target, isFirstResource);
                        }
                    })
                    .into(imageView);
        }

        /**
         * The items are copied into the adapter's own list, so later changes to the caller's list
         * do not reach the adapter. A null argument makes addAll throw after the list has already
         * been cleared.
         */
        public void setItems(List<Item> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // The count follows the copied list, so an entry with no items shows an empty row.
            return (items == null) ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindColorItem((ColorViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createColorItem(parent, viewType);
        }
    }

    static class ColorViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView image;

        public ColorViewHolder(View itemView) {
            super(itemView);
            // The image is the view with id color inside the tile layout.
            image = itemView.findViewById(R.id.color);
        }
    }
}
