/*
 * Lists the locally stored sticker groups and lets the user reorder them by long-press drag and
 * remove them with a per-row button. After the activity is created, endPageLog calls loadGroups,
 * which reads the groups on a background task and appends them to the adapter; an empty result
 * shows a retry view. Both removals and moves reach onGroupRemoved. That method caches a copy of
 * the adapter's list and writes it to disk with a SaveGroupsTask, cancelling any earlier save.
 * Groups added elsewhere are inserted at the top without being saved here.
 */
package com.bralerix.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.qisiemoji.inputmethod.R;
import com.bralerix.analytics2.Analytics;
import com.bralerix.inputmethod.keyboard.GroupListeners;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.StickerSuggestionManager;
import com.bralerix.model.Sticker2.StickerGroup;
import com.bralerix.ui.Sticker2ManagementActivity;
import com.bralerix.ui.Sticker2StoreActivity;
import com.bralerix.ui.adapter.TouchAdapter;
import com.bralerix.util.LogUtils;
import com.bralerix.widget.AutoMoreRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Sticker2ManagementFragment extends BaseStickerFragment implements GroupListeners.LoadListener,
        GroupListeners.SaveListener, GroupListeners.RemoveListener {

    /**
     * At most one load and one save are kept; starting a new one cancels the one held here.
     */
    LoadGroupsTask loadTask;
    SaveGroupsTask saveTask;

    ManagementAdapter adapter;
    /**
     * Built around the adapter and attached through ItemTouchHelper in onViewCreated, so drags
     * call the adapter's onItemMove.
     */
    Sticker2ManagementActivity.ItemTouchCallback touchCallback;

    /**
     * Row holder that only reports remove clicks, passing its group and current adapter position
     * to the adapter.
     */
    private static class ManagementViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AppCompatTextView titleView;
        AppCompatImageView thumbView;
        AppCompatImageView removeIcon;
        AppCompatImageView viewIcon;

        OnGroupRemoveListener listener;
        StickerGroup group;

        ManagementViewHolder(View itemView) {
            super(itemView);
            titleView = (AppCompatTextView) itemView.findViewById(com.elvirio.R.id.title);
            thumbView = (AppCompatImageView) itemView.findViewById(com.elvirio.R.id.icon);
            viewIcon = (AppCompatImageView) itemView.findViewById(com.qisiemoji.inputmethod.R.id.icon1);
            removeIcon = (AppCompatImageView) itemView.findViewById(com.qisiemoji.inputmethod.R.id.icon2);
        }

        void bind(StickerGroup group, OnGroupRemoveListener listener) {
            if (LogUtils.isLoggable("Sticker2")) {
                Log.v("Sticker2", "viewHolder.bind");
            }
            this.listener = listener;
            this.group = group;
            titleView.setText(group.name);


            // Prefers the large icon and falls back to the small one when the large one is null or
            // empty.
            String url = TextUtils.isEmpty(group.iconBig) ? group.icon : group.iconBig;

            // The default group (key "1") cannot be removed
            if (TextUtils.equals(group.key, "1")) {
                removeIcon.setVisibility(View.GONE);
            } else {
                removeIcon.setVisibility(View.VISIBLE);
                removeIcon.setImageResource(com.qisiemoji.inputmethod.R.drawable.ic_generic_remove_circle);
                // The resource is set first, then its drawable is wrapped so the red tint can be
                // applied on all API levels.
                Drawable drawable = DrawableCompat.wrap(removeIcon.getDrawable());
                DrawableCompat.setTint(drawable, Color.RED);
                removeIcon.setImageDrawable(drawable);

            }

            viewIcon.setVisibility(View.VISIBLE);
            viewIcon.setImageResource(com.qisiemoji.inputmethod.R.drawable.ic_generic_view_headline);
            // Only the remove icon gets a click listener; the view icon is shown but does nothing
            // on click.
            removeIcon.setOnClickListener(this);
            Glide.with(thumbView.getContext())
                    .load(url)
                    .placeholder(com.qisiemoji.inputmethod.R.color.image_place_holder)
                    .error(com.qisiemoji.inputmethod.R.color.image_place_holder)
                    .centerCrop()
                    .dontAnimate()
                    .into(thumbView);


        }

        @Override
        public void onClick(View v) {
            // The default group is refused here as well as hidden in bind, so a click can never
            // remove it.
            if (TextUtils.equals(group.key, "1")) {
                return;
            }
            listener.onRemoveGroup(group, getAdapterPosition());
        }
    }

    /**
     * Owns the displayed list, guarded by lock, and reports every removal and every move to the
     * fragment's RemoveListener. Each removal and move is also logged with the page name as
     * source.
     */
    private static class ManagementAdapter extends AutoMoreRecyclerView.LoadMoreAdapter<RecyclerView.ViewHolder>
            implements TouchAdapter, OnGroupRemoveListener {

        /**
         * Guards changes to groups; getDataCount, getGroup and getGroups read without it.
         */
        private final Object lock;
        private List<StickerGroup> groups;
        private GroupListeners.RemoveListener listener;

        private String source;
        private Context context;

        public ManagementAdapter(Context context, String source, GroupListeners.RemoveListener listener) {
            this.lock = new Object();
            this.groups = new ArrayList<>();
            this.listener = listener;
            this.context = context;
            this.source = source;
        }

        /**
         * Positions outside the list, such as -1 from a holder that is no longer bound, are
         * ignored with no notify, callback or log. The notify and callback run after the lock is
         * released.
         */
        private void removeGroup(StickerGroup group, int position) {
            synchronized (lock) {
                if (position < 0 || position >= groups.size()) {
                    return;
                }
                groups.remove(position);
            }
            notifyItemRemoved(position);
            if (listener != null) {
                listener.onGroupRemoved(group);
            }
            Analytics.Params params = Analytics.newParams();
            params.putParam("group_id", group.key);
            TraceLogger.logStickerAction(context, source, "delete", "click", params);
        }

        @Override
        public int getDataCount() {
            return groups.size();
        }

        @Override
        public RecyclerView.ViewHolder createDataViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            return new ManagementViewHolder(
                    inflater.inflate(com.qisiemoji.inputmethod.R.layout.item_view_sticker2_management, parent,
                            false));
        }

        /**
         * position must be between 0 and the list size, or List.add throws.
         */
        void insertGroup(int position, StickerGroup group) {
            synchronized (lock) {
                groups.add(position, group);
            }
            notifyItemInserted(position);
        }

        @Override
        public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ManagementViewHolder) {
                ((ManagementViewHolder) holder).bind(getGroup(position), this);
            }
        }


        @Override
        public void onRemoveGroup(StickerGroup group, int position) {
            removeGroup(group, position);
        }

        /**
         * Appends to the current rows instead of replacing them.
         */
        void addGroups(Collection<StickerGroup> newGroups) {
            synchronized (lock) {
                groups.addAll(newGroups);
            }
            notifyDataSetChanged();
        }

        @Override
        public boolean onItemMove(RecyclerView.ViewHolder holder, int fromPosition, int toPosition) {
            if (LogUtils.isLoggable("Sticker2")) {
                Log.v("Sticker2", "onItemMove");
            }
            synchronized (lock) {
                StickerGroup group = groups.get(fromPosition);
                if (fromPosition < toPosition) {
                    groups.remove(fromPosition);
                    groups.add(toPosition, group);
                } else {
                    groups.add(toPosition, group);
                    groups.remove(fromPosition + 1);
                }

                notifyItemMoved(fromPosition, toPosition);
                if (listener != null) {
                    listener.onGroupRemoved(group);
                }

                Analytics.Params params = Analytics.newParams();
                params.putParam("from", String.valueOf(fromPosition));
                params.putParam("to", String.valueOf(toPosition));
                params.putParam("group_id", group.key);
                TraceLogger.logStickerAction(context, source, "sort", "move", params);
                return true;
            }
        }

        /**
         * Dragging starts on long press; swiping is off, so onItemSwiped is not reached through
         * user swipes.
         */
        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        public StickerGroup getGroup(int position) {
            return groups.get(position);
        }

        /**
         * Returns the live list, not a copy; onGroupRemoved copies it before handing it to the
         * save task.
         */
        public List<StickerGroup> getGroups() {
            return groups;
        }

        @Override
        public void onItemSwiped(int position) {
            synchronized (lock) {
                if (position < 0 || position >= groups.size()) {
                    return;
                }
                StickerGroup group = groups.get(position);
                // The default group is never removed here: its row is redrawn instead. Other
                // groups go through removeGroup while the lock is held, which works because Java
                // monitors are reentrant.
                if (TextUtils.equals(group.key, "1")) {
                    notifyDataSetChanged();
                } else {
                    removeGroup(group, position);
                }
            }
        }

    }

    /**
     * Uses the application context, which the task holds only weakly, and cancels any load still
     * running so a single result arrives.
     */
    private void loadGroups() {
        recyclerView.showProgress();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadGroupsTask(getContext().getApplicationContext(), this);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public String getPageName() {
        return "sticker2_store_management";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // For this page endPageLog just loads the groups, so loading starts once the activity
        // exists.
        endPageLog();
    }

    @Override
    public void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void endPageLog() {
        loadGroups();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All groups are loaded at once, so the list never asks for more.
        recyclerView.disableLoadMore();
        adapter = new ManagementAdapter(getContext(), getPageName(), this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        touchCallback = new Sticker2ManagementActivity.ItemTouchCallback(adapter);
        ItemTouchHelper helper = new ItemTouchHelper(touchCallback);
        helper.attachToRecyclerView(recyclerView.getRecyclerView());
    }

    @Override
    protected void onStickerAdded(StickerGroup group) {
        super.onStickerAdded(group);
        // New groups go to the top, and the list scrolls there so the addition is visible.
        adapter.insertGroup(0, group);
        scrollToPosition(0);
    }

    @Override
    public void onLoadFailed() {
        if (LogUtils.isLoggable("Sticker2")) {
            Log.v("Sticker2", "load failed");
        }
        // The empty view's click retries the same load.
        recyclerView.showEmptyView(getString(R.string.load_failed), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGroups();
            }
        });
    }

    @Override
    public void onGroupsLoaded(List<StickerGroup> groups) {
        // The loaded groups are cached in the shared manager before being shown.
        StickerSuggestionManager.getInstance().cacheStickerGroups(groups);
        recyclerView.hideEmptyView();
        adapter.addGroups(groups);
    }

    @Override
    public void onGroupRemoved(StickerGroup group) {
        if (LogUtils.isLoggable("Sticker2")) {
            Log.v("Sticker2", "onRemove group item");
        }
        // Cancelling the earlier save means the write that finishes is the one holding the newest
        // list.
        if (saveTask != null) {
            saveTask.cancel(true);
        }
        // This is a copy of the adapter's list. The save task writes the list as it was when the
        // task was created.
        List<StickerGroup> groups = new ArrayList<>(adapter.getGroups());
        // The cache is updated at once, before the disk write finishes.
        StickerSuggestionManager.getInstance().cacheStickerGroups(groups);
        saveTask = new SaveGroupsTask(getContext().getApplicationContext(), groups, this);
        saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // A moved group is still in the list: only a removal is told to the store pages.
        if (getActivity() instanceof Sticker2StoreActivity && !groups.contains(group)) {
            ((Sticker2StoreActivity) getActivity()).notifyGroupUpdated(group);
        }
    }

    @Override
    public void onSaveFinished(boolean success) {
        if (LogUtils.isLoggable("Sticker2")) {
            Log.v("Sticker2", "save sticker groups afterExecuted " + success);
        }
    }

    /**
     * Callback from a row holder to its adapter when the remove icon is clicked.
     */
    interface OnGroupRemoveListener {
        void onRemoveGroup(StickerGroup group, int position);
    }

    /**
     * Reads the stored groups in the background. If the context has been collected, an empty list
     * is returned, and that is reported the same way as an empty store: as a failure.
     */
    private static class LoadGroupsTask extends AsyncTask<Void, Void, List<StickerGroup>> {

        WeakReference<Context> contextRef;
        GroupListeners.LoadListener listener;

        public LoadGroupsTask(Context context, GroupListeners.LoadListener listener) {
            super();
            contextRef = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        protected List<StickerGroup> doInBackground(Void... params) {
            List<StickerGroup> groups;
            if (contextRef != null) {
                Context context = contextRef.get();
                if (context != null) {
                    groups = StickerSuggestionManager.getInstance().loadStickerGroups(context);
                    return groups;
                }
            }
            return new ArrayList<>();
        }

        @Override
        protected void onPostExecute(List<StickerGroup> groups) {
            super.onPostExecute(groups);
            if (listener != null) {
                if (groups.size() > 0) {
                    listener.onGroupsLoaded(groups);
                } else {
                    listener.onLoadFailed();
                }
            }
        }
    }

    /**
     * Writes the given list to disk in the background; the result is false when the context has
     * been collected.
     */
    private static class SaveGroupsTask extends AsyncTask<Void, Void, Boolean> {

        WeakReference<Context> contextRef;
        List<StickerGroup> groups;
        GroupListeners.SaveListener listener;

        public SaveGroupsTask(Context context, List<StickerGroup> groups, GroupListeners.SaveListener listener) {
            super();
            this.contextRef = new WeakReference<>(context);
            this.groups = groups;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Measures the write with elapsedRealtime so the logged cost is in milliseconds.
            long start = SystemClock.elapsedRealtime();
            boolean result = false;
            if (contextRef != null) {
                Context context = contextRef.get();
                if (context != null) {
                    result = StickerSuggestionManager.getInstance().writeStickerGroups(context, groups);
                }

            }
            long end = SystemClock.elapsedRealtime();
            if (LogUtils.isLoggable("Sticker2")) {
                Log.v("Sticker2", String.format("Save sticker2 group to disk, result[%1$s], cost[%2$s]",
                        result, end - start));
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onSaveFinished(result);
            }
        }
    }
}
