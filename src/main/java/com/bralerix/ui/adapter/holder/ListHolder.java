/*
 * Shows a layout entry's items as a horizontal row of text labels inside a nested RecyclerView.
 * The holder creates one TextAdapter in its constructor and keeps it. bind copies the entry's
 * items into that adapter, stores the entry, and attaches a fresh horizontal LinearLayoutManager
 * and the adapter. A label tap goes through the adapter's ItemClickListener to the holder, which
 * dispatches the item with the stored entry and the "button" tag. ColorListHolder uses the same
 * ItemClickListener type for its tiles.
 */
package com.bralerix.ui.adapter.holder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Item;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

public class ListHolder extends BaseLayoutViewHolder {

    public RecyclerView recyclerView;

    private TextAdapter listAdapter;

    private LayoutItemEntry layoutEntry;

    public ListHolder(View itemView) {
        super(itemView);
        recyclerView = itemView.findViewById(R.id.recycler_view);
        listAdapter = new TextAdapter();
        // layoutEntry is read when a tap happens, so the tap reports the entry from the most
        // recent bind.
        listAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, Item item) {
                //处理点击
                dispatchItemClickWithData(view, layoutEntry, item, "button");
            }
        });
    }

    public static View inflateList(LayoutInflater inflater, ViewGroup parent, int padding) {
        View view = inflater.inflate(R.layout.home_item_list, parent, false);
        return view;
    }

    public static ListHolder createList(LayoutInflater inflater, ViewGroup parent, int padding) {
        View view = inflateList(inflater, parent, padding);
        return new ListHolder(view);
    }

    @Override
    public void bind(LayoutItemEntry layoutItemEntry) {
        listAdapter.setItems(layoutItemEntry.getItems());
        layoutEntry = layoutItemEntry;
        // Each bind installs a new layout manager, which replaces any earlier one on the
        // RecyclerView.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(listAdapter);
    }

    static class TextAdapter extends RecyclerView.Adapter {

        /**
         * The constructor replaces this with a new list; setItems only changes the list's
         * contents.
         */
        private List<Item> items = null;

        private ItemClickListener itemClickListener;

        public TextAdapter() {
            items = new ArrayList<>();
        }

        public TextViewHolder createTextItem(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_list_textview_item, parent, false);
            return new TextViewHolder(itemView);
        }

        public void bindTextItem(TextViewHolder holder, int position) {
            if (items == null || position > items.size()) {
                return;
            }
            final Item item = items.get(position);
            // Each row shows only the item's name.
            holder.textView.setText(item.name);
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are dropped when no listener is set.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, item);
                    }
                }
            });
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        /**
         * The items are copied, so later changes to the caller's list do not alter the rows.
         * notifyDataSetChanged then redraws every row from the copy.
         */
        public void setItems(List<Item> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // The count follows the copied list, so an entry with no items gives an empty row.
            return (items == null) ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTextItem((TextViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTextItem(parent, viewType);
        }
    }

    static class TextViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public TextViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
        }
    }

    /**
     * Click callback shared with ColorListHolder; it receives the tapped view and the item for
     * that row.
     */
    public interface ItemClickListener {
        void onItemClick(View view, Item item);
    }
}
