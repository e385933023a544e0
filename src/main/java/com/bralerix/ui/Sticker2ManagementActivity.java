/*
 * Lists the user's sticker groups so they can be reordered by long-press drag, or removed by
 * tapping a row's delete icon or swiping it while editing mode is on. Loading starts in
 * onPostCreate on a background LoadGroupsTask, which reports back through onGroupsLoaded or
 * onLoadFailed. Every move or removal in GroupAdapter calls onGroupsUpdated, which cancels the
 * previous save, caches a copy of the list and writes it on a new SaveGroupsTask. When a save
 * ends, onSaveFinished sets the groups deleted so far as the activity result. The toolbar delete
 * action toggles editing, which switches the adapter between allowing drags and allowing swipes
 * and delete taps.
 */
package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bralerix.analytics2.Analytics;
import com.bralerix.inputmethod.keyboard.StickerCallbacks;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.StickerSuggestionManager;
import com.bralerix.model.Sticker2;
import com.bralerix.ui.adapter.TouchAdapter;
import com.bralerix.util.LogUtils;
import com.bralerix.widget.AutoMoreRecyclerView;
import com.bralerix.widget.UltimateRecyclerView;
import com.qisiemoji.inputmethod.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Acts as the load, save and update callback for its own tasks and adapter, so all results come
 * back to this activity on the main thread.
 */
public class Sticker2ManagementActivity extends ToolBarActivity
        implements StickerCallbacks.LoadCallback, StickerCallbacks.SaveCallback, StickerCallbacks.UpdateCallback {

    UltimateRecyclerView recyclerView;
    GroupAdapter adapter;
    ItemTouchCallback touchCallback;

    /**
     * The latest save task, kept so the next update can cancel it before starting its own write.
     */
    SaveGroupsTask saveTask;
    LoadGroupsTask loadTask;

    /**
     * Cancels any earlier load before starting a new one, so a retry does not leave two tasks that
     * could both deliver groups; cancel(true) stops the older task's onPostExecute from running.
     */
    private void loadGroups() {
        recyclerView.reset();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        // The task holds this context only through a WeakReference and loads nothing once it has
        // been collected.
        loadTask = new LoadGroupsTask(getApplicationContext(), this);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onLoadFailed() {
        if (LogUtils.isLoggable("Sticker2M")) {
            Log.v("Sticker2M", "load failed");
        }
        recyclerView.showEmptyView(getString(R.string.load_failed), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadGroups();
            }
        });
    }

    public void showEmptyAction(CharSequence message, String actionTitle, View.OnClickListener action) {
        showEmptyView();
    }

    @Override
    public void onGroupsLoaded(List<Sticker2.StickerGroup> groups) {
        StickerSuggestionManager.getInstance().cacheStickerGroups(groups);
        adapter.addGroups(groups);
    }

    @Override
    public void onSaveFinished(boolean success) {
        if (LogUtils.isLoggable("Sticker2M")) {
            Log.v("Sticker2M", "save sticker groups afterExecuted " + success);
        }
        Intent intent = new Intent();
        // The cast holds because GroupAdapter creates deletedGroups as an ArrayList.
        intent.putParcelableArrayListExtra("groups", (ArrayList<? extends Parcelable>) adapter.deletedGroups);
        setResult(32769, intent);
    }

    @Override
    public void onGroupsUpdated(List<Sticker2.StickerGroup> groups) {
        if (LogUtils.isLoggable("Sticker2M")) {
            Log.v("Sticker2M", "onUpdated group item");
        }
        if (groups.size() == 0) {
            showEmptyView();
        }
        if (saveTask != null) {
            saveTask.cancel(true);
        }
        // The copy decouples the background write from the adapter's list, which the UI thread
        // keeps changing during a drag.
        List<Sticker2.StickerGroup> snapshot = new ArrayList<>(groups);
        StickerSuggestionManager.getInstance().cacheStickerGroups(snapshot);
        saveTask = new SaveGroupsTask(getApplicationContext(), snapshot, this);
        saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public String getPageName() {
        return "sticker2_management";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_sticker2_management;
    }

    /**
     * Shows the progress bar inside the recycler's empty view and hides the empty-message layout,
     * so the two never show together.
     */
    public void showLoading() {
        View emptyView = recyclerView.getEmptyView();
        if (emptyView != null) {
            ProgressBar progressBar = (ProgressBar) emptyView.findViewById(R.id.progress_bar);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            View actionView = emptyView.findViewById(R.id.empty_layout_empty);
            if (actionView != null) {
                actionView.setVisibility(View.GONE);
            }
        }
    }

    public void hideLoading() {
        View emptyView = recyclerView.getEmptyView();
        if (emptyView != null) {
            ProgressBar progressBar = (ProgressBar) emptyView.findViewById(R.id.progress_bar);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the empty layout with the recommendation text and a button that closes this screen;
     * the progress bar is hidden first so a finished load does not leave it spinning.
     */
    public void showEmptyView() {
        View emptyView = recyclerView.getEmptyView();
        if (emptyView != null) {
            ProgressBar progressBar = (ProgressBar) emptyView.findViewById(R.id.progress_bar);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            View actionView = emptyView.findViewById(R.id.empty_layout_empty);
            if (actionView != null) {
                actionView.setVisibility(View.VISIBLE);
                ((AppCompatTextView) actionView.findViewById(R.id.empty_title))
                        .setText(getString(R.string.sticker2_action_recommend_empty));
                Button button = (Button) actionView.findViewById(R.id.empty_btn_empty);
                if (button != null) {
                    button.setText(getString(R.string.sticker2_action_recommend_empty_button));
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            supportFinishAfterTransition();
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callback is attached before setup() so the empty-view and loading events it handles
        // are in place when the recycler is set up.
        recyclerView = (UltimateRecyclerView) findViewById(R.id.recycler_view);

        recyclerView.setEmptyViewCallback(new UltimateRecyclerView.EmptyViewCallback() {
            @Override
            public void onEmpty(View emptyView, CharSequence message) {
                showEmptyAction(message, getString(R.string.sticker2_action_recommend_empty_button), null);
            }

            @Override
            public void onEmptyAction(View emptyView, CharSequence message, View.OnClickListener listener) {
                showEmptyAction(message, getString(R.string.sticker2_action_recommend_empty_button), listener);
            }

            @Override
            public void onLoadingShown(UltimateRecyclerView uRecyclerView, View loadingView) {
                showLoading();
            }

            @Override
            public void onLoadingHidden(UltimateRecyclerView uRecyclerView, View loadingView) {
                hideLoading();
            }
        });

        recyclerView.setup();

        adapter = new GroupAdapter(this, getPageName(), this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // ItemTouchCallback asks the adapter on each gesture whether drag or swipe is allowed, so
        // toggling editing changes gestures without reattaching the helper.
        touchCallback = new ItemTouchCallback(adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(touchCallback);
        // The helper is attached to the inner RecyclerView that UltimateRecyclerView wraps, not to
        // the wrapper itself.
        touchHelper.attachToRecyclerView(recyclerView.getRecyclerView());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sticker2_management, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
        } else if (item.getItemId() == R.id.action_delete) {
            // The logged "delete" value is the state before the toggle, so entering editing mode
            // logs "false" and leaving it logs "true".
            boolean editing = adapter.isEditing();
            //toggle state
            adapter.setEditing(!editing);
            //switch the menu title to match the new state
            item.setTitle(!editing ? R.string.label_done_key : R.string.util_panel_delete_btn_txt);
            Analytics.Params params = Analytics.newParams();
            params.putParam("delete", String.valueOf(editing));
            TraceLogger.logClickEvent(this, getPageName(), "manage_action", "click", params);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        loadGroups();
    }

    /**
     * Row for one group; it keeps the group, editing flag and listener from its last bind so a tap
     * acts on whatever the row currently shows.
     */
    private static class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatTextView titleView;
        AppCompatImageView iconView;
        AppCompatImageView deleteIcon;

        OnGroupDeleteListener listener;

        Sticker2.StickerGroup group;
        boolean editing;

        GroupViewHolder(View itemView) {
            super(itemView);
            titleView = (AppCompatTextView) itemView.findViewById(R.id.title);
            iconView = (AppCompatImageView) itemView.findViewById(R.id.icon);
            deleteIcon = (AppCompatImageView) itemView.findViewById(R.id.icon1);
        }

        void bind(Sticker2.StickerGroup group, boolean editing, OnGroupDeleteListener listener) {
            if (LogUtils.isLoggable("Sticker2M")) {
                Log.v("Sticker2M", "viewHolder.bind");
            }
            this.editing = editing;
            this.listener = listener;
            this.group = group;

            titleView.setText(group.name);
            // Prefers the large icon and falls back to the small one when iconBig is null or
            // empty.
            String iconUrl = !TextUtils.isEmpty(group.iconBig) ? group.iconBig : group.icon;

            // In editing mode the right-hand icon is a delete button, hidden for the group keyed
            // "1"; outside editing it shows a different, non-deleting icon.
            if (editing) {
                // the group with key "1" can't be deleted
                if (TextUtils.equals(group.key, "1")) {
                    deleteIcon.setVisibility(View.GONE);
                } else {
                    deleteIcon.setVisibility(View.VISIBLE);
                    deleteIcon.setImageResource(R.drawable.ic_action_delete);
                }
            } else {
                deleteIcon.setVisibility(View.VISIBLE);
                deleteIcon.setImageResource(R.drawable.ic_generic_view_headline);
            }
            // The drawable is wrapped and mutated before tinting so the tint does not spill onto
            // other views sharing the same resource drawable.
            Drawable drawable = DrawableCompat.wrap(deleteIcon.getDrawable()).mutate();
            DrawableCompat.setTint(drawable, ContextCompat.getColor(itemView.getContext(), R.color.text_color_disabled));
            deleteIcon.setImageDrawable(drawable);

            // The click listener is set in both modes, so onClick itself has to check the mode and
            // the group key.
            deleteIcon.setOnClickListener(this);

            Glide.with(iconView.getContext())
                    .load(iconUrl)
                    .placeholder(R.color.image_place_holder)
                    .error(R.color.image_place_holder)
                    .centerCrop()
                    .dontAnimate()
                    .into(iconView);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be -1 while the list is being laid out; removeGroup ignores
            // positions outside the list.
            if (editing && !TextUtils.equals(group.key, "1")) {
                listener.onGroupDelete(group, getAdapterPosition());
            }
        }
    }

    /**
     * Owns the ordered group list and the list of deleted groups; deletions and moves are reported
     * to the activity through the UpdateCallback passed in.
     */
    private static class GroupAdapter extends AutoMoreRecyclerView.LoadMoreAdapter<RecyclerView.ViewHolder> implements OnGroupDeleteListener, TouchAdapter {

        private List<Sticker2.StickerGroup> groups;
        /**
         * Grows with every removed group and is never cleared; the activity returns it as its
         * result.
         */
        List<Sticker2.StickerGroup> deletedGroups;
        private boolean editing;
        /**
         * Guards adding to and removing from the group list in addGroups, removeGroup and
         * onItemSwiped.
         */
        private final Object lock = new Object();
        private StickerCallbacks.UpdateCallback listener;
        private Context context;
        private String pageName;

        public GroupAdapter(Context context, String pageName, StickerCallbacks.UpdateCallback listener) {
            this.groups = new ArrayList<>();
            this.deletedGroups = new ArrayList<>();
            this.editing = false;
            this.listener = listener;
            this.context = context;
            this.pageName = pageName;
        }

        /**
         * For example, with groups [A, B, C] and position 1, B goes to deletedGroups, groups
         * becomes [A, C], and row 1 is animated out before the listener triggers a save.
         */
        private void removeGroup(Sticker2.StickerGroup group, int position) {
            synchronized (lock) {
                if (position < 0 || position >= groups.size()) {
                    return;
                }
                deletedGroups.add(group);
                groups.remove(position);
            }
            notifyItemRemoved(position);
            if (listener != null) {
                // The listener gets the live list and copies it before saving.
                listener.onGroupsUpdated(groups);
            }
            Analytics.Params params = Analytics.newParams();
            params.putParam("group_id", group.key);
            TraceLogger.logPageEvent(context, pageName, "delete", "click", params);
        }

        @Override
        public RecyclerView.ViewHolder createDataViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.item_view_sticker2_management, parent, false);
            return new GroupViewHolder(v);
        }

        @Override
        public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof GroupViewHolder) {
                Sticker2.StickerGroup group = getGroup(position);
                ((GroupViewHolder) holder).bind(group, editing, this);
            }
        }

        @Override
        public int getDataCount() {
            return groups.size();
        }

        @Override
        public void onGroupDelete(Sticker2.StickerGroup group, int position) {
            removeGroup(group, position);
        }

        void addGroups(Collection<Sticker2.StickerGroup> data) {
            synchronized (lock) {
                groups.addAll(data);
            }
            notifyDataSetChanged();
        }

        /**
         * Rebinds every row so each one switches between the delete icon and the non-editing icon.
         */
        void setEditing(boolean toggle) {
            editing = toggle;
            notifyDataSetChanged();
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return editing;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return !editing;
        }

        @Override
        public boolean onItemMove(RecyclerView.ViewHolder viewHolder, int fromPos, int endPos) {
            if (LogUtils.isLoggable("Sticker2M")) {
                Log.v("Sticker2M", "onItemMove");
            }
            Sticker2.StickerGroup group = groups.get(fromPos);
            if (fromPos < endPos) {
                groups.remove(fromPos);
                groups.add(endPos, group);
            } else {
                groups.add(endPos, group);
                groups.remove(fromPos + 1);
            }

            notifyItemMoved(fromPos, endPos);
            if (listener != null) {
                listener.onGroupsUpdated(groups);
            }
            Analytics.Params params = Analytics.newParams();
            params.putParam("from", String.valueOf(fromPos));
            params.putParam("to", String.valueOf(endPos));
            params.putParam("group_id", group.key);
            TraceLogger.logPageEvent(context, pageName, "sort", "move", params);
            return true;
        }

        @Override
        public void onItemSwiped(int adapterPosition) {
            synchronized (lock) {
                if (adapterPosition >= 0 && adapterPosition < groups.size()) {
                    Sticker2.StickerGroup group = groups.get(adapterPosition);
                    if (TextUtils.equals(group.key, "1")) {
                        notifyDataSetChanged();
                    } else {
                        removeGroup(group, adapterPosition);
                    }
                }
            }
        }

        public Sticker2.StickerGroup getGroup(int position) {
            return groups.get(position);
        }

        boolean isEditing() {
            return editing;
        }
    }

    /**
     * Routes ItemTouchHelper gestures to a TouchAdapter; up/down drag and start/end swipe are
     * always declared, and the adapter's enabled flags decide which gesture can actually start.
     */
    public static class ItemTouchCallback extends ItemTouchHelper.Callback {

        private final TouchAdapter adapter;

        public ItemTouchCallback(TouchAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return adapter.isLongPressDragEnabled();
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return adapter.isItemViewSwipeEnabled();
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            adapter.onItemMove(viewHolder, viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Clears the selected state set in onSelectedChanged once the drag or swipe ends.
            viewHolder.itemView.setSelected(false);
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (viewHolder != null && actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder.itemView.setSelected(true);
            }
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            adapter.onItemSwiped(viewHolder.getAdapterPosition());
        }

        @Override
        public float getMoveThreshold(RecyclerView.ViewHolder viewHolder) {
            // A dragged row must cover 75% of a neighbour before a move is reported, more than
            // ItemTouchHelper's default of half.
            return 0.75f;
        }
    }

    /**
     * doInBackground delegates to fetchGroups and onPostExecute to onFetchComplete; if the weakly
     * held context is gone it yields an empty list, which is reported as a failed load.
     */
    private static class LoadGroupsTask extends AsyncTask<Void, Void, List<Sticker2.StickerGroup>> {

        WeakReference<Context> contextRef;
        StickerCallbacks.LoadCallback listener;

        public LoadGroupsTask(Context context, StickerCallbacks.LoadCallback listener) {
            this.contextRef = new WeakReference<>(context);
            this.listener = listener;
        }

        protected List<Sticker2.StickerGroup> fetchGroups(Void... voids) {
            List<Sticker2.StickerGroup> groups;
            if (contextRef != null) {
                Context context = contextRef.get();
                if (context != null) {
                    groups = StickerSuggestionManager.getInstance().loadStickerGroups(context);
                    return groups;
                }
            }
            return new ArrayList<>();
        }

        protected void onFetchComplete(List<Sticker2.StickerGroup> result) {
            // AsyncTask's own onPostExecute does nothing, so this call only keeps the base
            // behaviour.
            super.onPostExecute(result);
            if (listener != null) {
                if (result.size() > 0) {
                    listener.onGroupsLoaded(result);
                } else {
                    listener.onLoadFailed();
                }
            }
        }

        @Override
        protected List<Sticker2.StickerGroup> doInBackground(Void[] params) {
            return fetchGroups(params);
        }

        @Override
        protected void onPostExecute(List<Sticker2.StickerGroup> groups) {
            onFetchComplete(groups);
        }
    }

    /**
     * Writes the snapshot it was given on a background thread and reports the result; it reports
     * false without writing if the weakly held context has been collected.
     */
    private static class SaveGroupsTask extends AsyncTask<Void, Void, Boolean> {
        List<Sticker2.StickerGroup> groups;
        WeakReference<Context> contextRef;
        StickerCallbacks.SaveCallback listener;

        public SaveGroupsTask(Context context, List<Sticker2.StickerGroup> groups, StickerCallbacks.SaveCallback listener) {
            this.contextRef = new WeakReference<>(context);
            this.groups = groups;
            this.listener = listener;
        }

        protected Boolean saveGroups(Void... voids) {
            // elapsedRealtime is used for timing because it is monotonic and unaffected by
            // wall-clock changes.
            long startTime = SystemClock.elapsedRealtime();
            boolean result = false;
            if (contextRef != null) {
                Context context = contextRef.get();
                if (context != null) {
                    result = StickerSuggestionManager.getInstance().writeStickerGroups(context, groups);
                }
            }
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            if (LogUtils.isLoggable("Sticker2M")) {
                Log.v("Sticker2M", String.format("Save sticker2 group to disk, result[%1$s], cost[%2$s]", result, elapsed));
            }
            return result;
        }

        protected void onSaveComplete(Boolean result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onSaveFinished(result);
            }
        }

        @Override
        protected Boolean doInBackground(Void[] params) {
            return saveGroups(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSaveComplete(result);
        }
    }

    /**
     * Lets a row's view holder hand a delete tap to the adapter, along with the row's adapter
     * position.
     */
    interface OnGroupDeleteListener {

        void onGroupDelete(Sticker2.StickerGroup group, int position);
    }
}
