/*
 * Shows a user's sticker list as draggable cards backed by a StickerList2, for the advanced
 * RecyclerView draggable manager. Dragging starts only when the touch falls on a card's drag
 * handle. Each move reorders StickerList2 and notifies both the listener and the RecyclerView.
 * Rows load their icon either from an installed package or with Glide, and clicks report the
 * holder's current layout position to an OnStickerActionListener. setStickerList must be called
 * before the adapter is attached, since the count, the ids and every binding read the list.
 */
package com.bralerix.ui.adapter;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bralerix.model.app.Sticker;
import com.bralerix.ui.adapter.holder.DraggableCardHolder;
import com.bralerix.util.RecyclerUtils;
import com.bralerix.widget.sticker.StickerList2;
import com.qisiemoji.inputmethod.R;

public class StickerAdapter extends RecyclerView.Adapter implements com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter {
    private StickerList2 stickerList;
    private OnStickerActionListener listener;

    public StickerAdapter() {
        // Item ids come from sticker.id in getItemId, so each sticker in the list needs a distinct
        // id for the RecyclerView to track rows through moves.
        setHasStableIds(true);
    }

    @Override
    public com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
        // Delegates to getDragItem, which returns null here, so no range is given for the drag.
        return getDragItem((DraggableCardHolder) holder, position);
    }

    public DraggableCardHolder createStickerHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.app_sticker_list_item, parent, false);
        DraggableCardHolder holder = new DraggableCardHolder(view);
        return holder;
    }

    @Override
    public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
        // Delegates to canSwipeHolder, which tests the touch point against the card's drag handle.
        return canSwipeHolder((DraggableCardHolder) holder, position, x, y);
    }

    public com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange getDragItem(DraggableCardHolder holder, int i) {
        return null;
    }

    @Override
    public boolean onCheckCanDrop(int fromPosition, int toPosition) {
        return false;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // A move onto the same position changes nothing and notifies no one.
        if (fromPosition == toPosition) {
            return;
        }
        // The listener hears of the move before the list is reordered; then the list moves and the
        // RecyclerView animates the change.
        if (listener != null) {
            listener.onItemMove(fromPosition, toPosition);
        }
        stickerList.moveSticker(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDragStarted(int position) {
        // Rows show no drag state of their own; moves are handled in onMoveItem.
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        // The list was already reordered move by move in onMoveItem.
    }

    public boolean canSwipeHolder(DraggableCardHolder holder, int position, int x, int y) {
        View containerView = holder.cardView;
        View dragHandleView = holder.dragHandle;
        // The touch point is relative to the item view, so the card's left and top plus its
        // translation, rounded to the nearest pixel, are subtracted; e.g. left 16 and translationX
        // 3.6 give an offset of 20, so x 50 becomes 30 inside the card.
        int offsetX = containerView.getLeft() + (int) (ViewCompat.getTranslationX(containerView) + 0.5f);
        int offsetY = containerView.getTop() + (int) (ViewCompat.getTranslationY(containerView) + 0.5f);
        // RecyclerUtils.canSwipeView decides from the handle view and that card-relative point
        // whether the drag may start.
        return RecyclerUtils.canSwipeView(dragHandleView, x - offsetX, y - offsetY);
    }

    public void bindStickerHolder(final DraggableCardHolder holder, final int position) {
        final Sticker sticker = stickerList.getSticker(position);
        // Every row shows the drag handle and hides the delete button.
        holder.dragHandle.setVisibility(View.VISIBLE);
        holder.stickerDelete.setVisibility(View.GONE);
        final int strId;
        // For channelType 5 the icon and name come from the installed package named by jumpTarget,
        // and the name is written back onto the sticker. If the lookup fails, the trace is
        // printed, the icon is set to the placeholder colour and sticker.name is kept.
        if (sticker.channelType == 5) {
            // Installed-package rows are labelled with the google_play string, all others with the
            // free string.
            strId = R.string.google_play;
            PackageManager packageManager = holder.imageIcon.getContext().getPackageManager();
            try {
                ApplicationInfo app = packageManager.getApplicationInfo(sticker.jumpTarget, 0);
                holder.imageIcon.setImageDrawable(app.loadIcon(packageManager));
                sticker.name = packageManager.getApplicationLabel(app).toString();
            } catch (Exception e) {
                e.printStackTrace();
                holder.imageIcon.setImageResource(R.color.image_place_holder);
            }
        } else {
            strId = R.string.free;
            // Other rows load sticker.icon through Glide, caching it on disk and showing the
            // placeholder colour meanwhile.
            Glide.with(holder.imageIcon.getContext())
                    .load(sticker.icon)
                    .placeholder(R.color.image_place_holder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imageIcon);
        }

        String text = holder.extraText.getContext()
                .getResources()
                .getString(strId);
        holder.extraText.setText(text);
        // For channelType 5 this is the package label written above, unless the lookup failed.
        holder.titleText.setText(sticker.name);
        // Listeners are set only if a listener exists at bind time; rows bound earlier keep
        // whatever they had when setStickerListener is called later.
        if (listener != null) {
            holder.stickerDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than taken from the bind, so a row
                    // moved after binding reports where it now sits.
                    int bindingAdapterPosition = holder.getLayoutPosition();
                    listener.onActionClick(holder.itemView, bindingAdapterPosition);
                }
            });
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int bindingAdapterPosition = holder.getLayoutPosition();
                    listener.onItemClick(holder.cardView, bindingAdapterPosition);
                }
            });
            holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int bindingAdapterPosition = holder.getLayoutPosition();
                    // The listener's return value tells the view whether the long click was
                    // consumed.
                    return listener.onItemLongClick(holder.cardView, bindingAdapterPosition);
                }
            });
        }
    }

    public void setStickerListener(OnStickerActionListener listener) {
        this.listener = listener;
    }

    public void setStickerList(StickerList2 stickerList) {
        this.stickerList = stickerList;
    }

    @Override
    public int getItemCount() {
        // Needs setStickerList first; with a null list this call throws.
        return stickerList.size();
    }

    @Override
    public long getItemId(int position) {
        Sticker sticker = stickerList.getSticker(position);
        return sticker.id;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindStickerHolder((DraggableCardHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStickerHolder(parent, viewType);
    }

    /**
     * Callbacks to the screen that owns the list; positions are layout positions read when the
     * event happens, and onItemMove fires for every move the drag manager reports.
     */
    public interface OnStickerActionListener {
        void onItemMove(int from, int to);
        void onItemClick(View v, int position);
        boolean onItemLongClick(View v, int position);
        void onActionClick(View v, int position);
    }

}
