/*
 * Feeds a list of NewsModel rows to a RecyclerView that can load more at its end. Each row's kind
 * comes from NewsViewTypes. createDataViewHolder picks a layout for that kind and builds an
 * EntryHolder whose items bind the row's parts. bindDataViewHolder then hands the row's model to
 * those items and wires the row click. When a holder is recycled, its items are released. setData
 * swaps the whole list and redraws.
 */
package com.bralerix.news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.inputmethod.keyboard.ui.module.base.EntryHolder;
import com.bralerix.news.holder.GifVideoItem;
import com.bralerix.news.holder.MultiImageItem;
import com.bralerix.news.holder.NewsAdHolder;
import com.bralerix.news.holder.NewsClickItem;
import com.bralerix.news.holder.NewsMediaIconHolder;
import com.bralerix.news.holder.ShareItem;
import com.bralerix.news.holder.SingleImageItem;
import com.bralerix.news.holder.SourceItem;
import com.bralerix.news.holder.TitleItem2;
import com.bralerix.news.holder.TrendsItem;
import com.bralerix.news.manager.NewsViewTypes;
import com.bralerix.news.model.NewsModel;
import com.bralerix.news.widget.KikaRecyclerView;
import com.bralerix.widget.AutoMoreRecyclerView;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a news tab. Each row kind (NewsViewTypes) has its layout and the items that bind
 * its parts: title, source, share button, images or gif, media icon and the click that opens the
 * detail; trends and ad rows have an item of their own. A click on a row whose items set no click
 * of their own goes to the item click listener.
 */
public class NewsAdapter extends AutoMoreRecyclerView.LoadMoreAdapter<NewsAdapter.RowHolder> {

    private final Context context;
    /**
     * Starts empty and is never null, so getDataCount and getItemType need no null check; setData
     * keeps it that way.
     */
    private List<NewsModel> data = new ArrayList<>();
    private KikaRecyclerView.OnItemClickListener onItemClickListener;

    public NewsAdapter(Context context) {
        this.context = context;
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final EntryHolder entries;

        RowHolder(View itemView, EntryHolder entries) {
            super(itemView);
            this.entries = entries;
        }
    }

    public void setOnItemClickListener(KikaRecyclerView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setData(List<NewsModel> data) {
        // A null list becomes an empty one; a given list is kept, not copied, so the caller's
        // later changes reach the screen only after another notify.
        this.data = data != null ? data : new ArrayList<NewsModel>();
        notifyDataSetChanged();
    }

    public List<NewsModel> getData() {
        // Returns the live list the adapter draws from, not a copy.
        return data;
    }

    /** A load has ended: the loading row stops spinning. */
    public void notifyLoadFinished() {
        stopLoading();
    }

    @Override
    public int getDataCount() {
        return data.size();
    }

    @Override
    public int getItemType(int position) {
        return NewsViewTypes.getViewType(data.get(position));
    }

    @Override
    public RowHolder createDataViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        int layout;
        switch (viewType) {
            case NewsViewTypes.TYPE_SINGLE_IMAGE:
                layout = R.layout.layout_news_item_single_image;
                break;
            case NewsViewTypes.TYPE_MULTI_IMAGE:
                layout = R.layout.layout_news_item_multi_image;
                break;
            case NewsViewTypes.TYPE_GIF:
                layout = R.layout.layout_news_item_gif;
                break;
            case NewsViewTypes.TYPE_VIDEO:
                layout = R.layout.layout_news_item_video;
                break;
            case NewsViewTypes.TYPE_TRENDS:
                layout = R.layout.layout_news_item_trends;
                break;
            case NewsViewTypes.TYPE_AD:
                layout = R.layout.layout_news_item_ad;
                break;
            // Any kind not listed above, a plain text row included, falls back to the text layout.
            default:
                layout = R.layout.layout_news_item_text;
                break;
        }
        View view = inflater.inflate(layout, parent, false);
        EntryHolder entries = new EntryHolder(view);
        // Trends and ad rows each get a single item of their own; every other kind gets title,
        // source and share, then its media item, then the click item last.
        if (viewType == NewsViewTypes.TYPE_TRENDS) {
            entries.add(new TrendsItem());
        } else if (viewType == NewsViewTypes.TYPE_AD) {
            entries.add(new NewsAdHolder());
        } else {
            entries.add(new TitleItem2()).add(new SourceItem()).add(new ShareItem());
            if (viewType == NewsViewTypes.TYPE_SINGLE_IMAGE) {
                entries.add(new SingleImageItem());
            } else if (viewType == NewsViewTypes.TYPE_MULTI_IMAGE) {
                entries.add(new MultiImageItem());
            } else if (viewType == NewsViewTypes.TYPE_GIF) {
                entries.add(new GifVideoItem());
            } else if (viewType == NewsViewTypes.TYPE_VIDEO) {
                // A video row binds with the same item as a single image row, plus a media icon
                // item.
                entries.add(new SingleImageItem()).add(new NewsMediaIconHolder());
            }
            entries.add(new NewsClickItem());
        }
        return new RowHolder(view, entries);
    }

    @Override
    public void bindDataViewHolder(RowHolder holder, int position) {
        final NewsModel model = data.get(position);
        // Stores the row's current index in the model before binding, so its items and the click
        // listener see where it sits in the list.
        model.position = position;
        // The listener field is read at click time, so a listener set after binding still receives
        // clicks; with none set, a click does nothing here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(model);
                }
            }
        });
        holder.entries.setData(model);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // The parameter may be any holder the RecyclerView owns, so only a RowHolder's entries are
        // released.
        if (holder instanceof RowHolder) {
            ((RowHolder) holder).entries.release();
        }
    }
}
