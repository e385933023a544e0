package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bralerix.analytics2.Analytics;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.StickerSuggestionManager;
import com.bralerix.model.Sticker2;
import com.bralerix.util.RecyclerUtils;
import com.bralerix.widget.RatioImageView;
import com.qisiemoji.inputmethod.R;

import java.util.List;

/**
 * The activity implements all three listener interfaces, so it is passed as the callback both to
 * the adapter and to the two background tasks.
 */
public class Sticker2DetailActivity extends ToolBarActivity
        implements StickerSuggestionManager.GroupsLoadedListener,
        StickerSuggestionManager.GroupSaveListener,
        ItemClickListener2 {
    private Sticker2.StickerGroup group;

    private RecyclerView recyclerView;
    private GroupAdapter adapter;

    private StickerSuggestionManager.SaveGroupTask addTask;
    private StickerSuggestionManager.LoadGroupsTask fetchTask;


    /**
     * The extras "group" and "contains" use the same keys that onCreate reads back; contains picks
     * whether the button starts as added or add.
     */
    public static Intent newIntent(Context context, Sticker2.StickerGroup group, boolean contains) {
        Intent intent = new Intent(context, Sticker2DetailActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("contains", contains);
        return intent;
    }

    /**
     * Uses the group field, so this relies on onCreate having set it; the name is added only when
     * it is non-empty.
     */
    @Override
    protected Analytics.Params passThrough(Analytics.Params params) {
        params.putParam("group_id", group.key);
        if (!TextUtils.isEmpty(group.name)) {
            params.putParam("group_name", group.name);
        }
        return params;
    }

    /**
     * The header passes the same group the activity holds, so the saved field and the logged g
     * name one group. The state is set to saving first, which makes the button unclickable while
     * the task runs.
     */
    @Override
    public void onAddClick(View v, Sticker2.StickerGroup g) {
        adapter.setState(GroupAdapter.STATE_SAVING);
        // An earlier save still running is cancelled, so the new task is the only one that remains
        // running.
        if (addTask != null) {
            addTask.cancel(true);
        }
        addTask = new StickerSuggestionManager.SaveGroupTask(getBaseContext(), group, this);
        addTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // stats
        Analytics.Params params = Analytics.newParams();
        params.putParam("group_id", g.key);
        if (!TextUtils.isEmpty(g.name)) {
            params.putParam("group_name", g.name);
        }
        TraceLogger.logItemEvent(this, getPageName(), "add", "item", params);
    }

    @Override
    public void onItemClick(View v, Sticker2.StickerGroup g, boolean c) {
        // nothing to do
    }

    /**
     * The loaded list goes into the shared manager cache before it is checked. Example: loaded
     * keys a and b with this group's key b gives ADDED and an early return; with key c, ADD. This
     * result replaces the first state taken from the contains extra.
     */
    @Override
    public void onGroupsLoaded(StickerSuggestionManager.LoadGroupsTask task, List<Sticker2.StickerGroup> groups) {
        final StickerSuggestionManager manager = StickerSuggestionManager.getInstance();
        manager.cacheStickerGroups(groups);
        for (Sticker2.StickerGroup sg : groups) {
            if (TextUtils.equals(sg.key, group.key)) {
                adapter.setState(GroupAdapter.STATE_ADDED);
                return;
            }
        }
        adapter.setState(GroupAdapter.STATE_ADD);
    }

    /**
     * The parameter hides the field; the group handed back by the save task is what goes into the
     * result intent, under result code 0x8000 for the caller.
     */
    @Override
    public void onSaveSuccess(Sticker2.StickerGroup group) {
        adapter.setState(GroupAdapter.STATE_ADDED);
        Intent intent = new Intent();
        intent.putExtra("group", group);
        setResult(0x8000, intent);
    }

    /**
     * FAILED is drawn like ADD by the header, so the button shows the add label again and the user
     * can retry.
     */
    @Override
    public void onSaveFailed(Sticker2.StickerGroup group) {
        adapter.setState(GroupAdapter.STATE_FAILED);
        showToast(R.string.sticker2_action_save_failed);
    }

    @Override
    public String getPageName() {
        return "sticker2_detail";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_sticker2_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present, because group.name and group.stickers are used straight after
        // without a null check.
        group = getIntent().getParcelableExtra("group");
        recyclerView = findViewById(R.id.recycler_view);
        RecyclerUtils.configure(recyclerView);
        setTitle(group.name);
        adapter = new GroupAdapter(group, this);
        // Header and footer return the full span count so each fills a whole row, and each sticker
        // takes one of the four cells. Example: 6 stickers lay out as a header row, a row of 4, a
        // row of 2 and a footer row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                int type = adapter.getItemViewType(i);
                if (type == GroupAdapter.TYPE_HEADER || type == GroupAdapter.TYPE_FOOTER) {
                    return layoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // This flag decides what the button shows until the group load finishes and onGroupsLoaded
        // sets the state again.
        boolean contains = getIntent().getBooleanExtra("contains", false);
        if (contains) {
            adapter.setState(GroupAdapter.STATE_ADDED);
        } else {
            adapter.setState(GroupAdapter.STATE_ADD);
        }
        fetchTask = new StickerSuggestionManager.LoadGroupsTask(this, this);
        fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Both tasks are cancelled here so that neither keeps running for an activity that is being
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        if (addTask != null) {
            addTask.cancel(true);
        }
        if (fetchTask != null) {
            fetchTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Builds the grid as a header at position 0, the footer at the last position and the stickers
     * in between. Example: 3 stickers give a count of 5, positions 1 to 3 map to stickers 0 to 2,
     * and position 4 is the footer.
     */
    static class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        static int TYPE_HEADER = 0x1000;
        static int TYPE_ITEM = 0x1001;
        static int TYPE_FOOTER = 0x1002;

        /**
         * NONE is only the value before the first setState call, and the header draws it the same
         * way as ADDED.
         */
        static int STATE_NONE = 0;
        static int STATE_SAVING = 1;
        static int STATE_ADDED = 2;
        static int STATE_FAILED = 3;
        static int STATE_ADD = 4;

        private int state = STATE_NONE;
        Sticker2.StickerGroup group;
        ItemClickListener2 listener;

        GroupAdapter(Sticker2.StickerGroup group, ItemClickListener2 listener) {
            this.group = group;
            this.listener = listener;
        }

        /**
         * Only the header reads the state, so only position 0 is refreshed rather than the whole
         * grid.
         */
        public void setState(int state) {
            this.state = state;
            notifyItemChanged(0);
        }

        @Override
        public int getItemCount() {
            return group.stickers.size() + 2;
        }

        @Override
        public int getItemViewType(int pos) {
            if (pos == 0) {
                return TYPE_HEADER;
            } else if (pos == getItemCount() - 1) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            if (holder instanceof InfoViewHolder) {
                ((InfoViewHolder) holder).bind(group, listener, state);
            } else if (holder instanceof ImageViewHolder) {
                // The sticker index is one less than the position, to skip the header.
                Sticker2 sticker = group.stickers.get(pos - 1);
                ((ImageViewHolder) holder).bindImage(sticker);
            } else if (holder instanceof BottomViewHolder) {
                ((BottomViewHolder) holder).bindCopyright(group);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg, int type) {
            LayoutInflater inflater = LayoutInflater.from(vg.getContext());
            RecyclerView.ViewHolder holder;
            if (type == TYPE_HEADER) {
                holder = new InfoViewHolder(inflater.inflate(InfoViewHolder.layoutId, vg, false));
            } else if (type == TYPE_FOOTER) {
                holder = new BottomViewHolder(inflater.inflate(BottomViewHolder.layoutId, vg, false));
            } else {
                holder = new ImageViewHolder(inflater.inflate(ImageViewHolder.layoutId, vg, false));
            }
            return holder;
        }
    }

    static class InfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        static int layoutId = R.layout.item_view_sticker2_group_info;
        AppCompatImageView iconView;
        AppCompatTextView titleView;
        AppCompatTextView descriptionView;
        AppCompatButton actionButton;

        Sticker2.StickerGroup group;
        ItemClickListener2 listener;
        int state;

        public InfoViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.title);
            descriptionView = itemView.findViewById(R.id.description);
            actionButton = itemView.findViewById(R.id.action);
        }

        /**
         * Holders are recycled, so every field and the button's look are set again on each bind,
         * not only in the constructor.
         */
        void bind(Sticker2.StickerGroup group, ItemClickListener2 listener, int state) {
            this.listener = listener;
            this.group = group;
            this.state = state;
            Glide.with(itemView.getContext()).
                    load(group.getIconBig()).into(iconView);
            titleView.setText(group.name);
            descriptionView.setText(TextUtils.isEmpty(group.description) ? "" : group.description);

            actionButton.setOnClickListener(this);
            // Enabled is reset to true first because a recycled holder may have been disabled by
            // an earlier ADDED or NONE bind.
            actionButton.setEnabled(true);
            // ADD and FAILED give a clickable add label, SAVING gives an unclickable saving label,
            // and NONE and ADDED give a disabled added label.
            if (state == GroupAdapter.STATE_ADD || state == GroupAdapter.STATE_FAILED) {
                actionButton.setClickable(true);
                actionButton.setText(actionButton.getContext().
                        getString(R.string.sticker2_action_add_title));
            } else if (state == GroupAdapter.STATE_SAVING) {
                actionButton.setClickable(false);
                actionButton.setText(actionButton.getContext().
                        getString(R.string.sticker2_action_saving));
            } else if (state == GroupAdapter.STATE_NONE || state == GroupAdapter.STATE_ADDED){
                actionButton.setEnabled(false);
                actionButton.setText(actionButton.getContext().
                        getString(R.string.sticker2_action_added_title));
            }
        }

        @Override
        public void onClick(View v) {
            // The listener is set only in bind, so a click before the first bind is ignored.
            if (v == actionButton && listener != null) {
                listener.onAddClick(v, group);
            }
        }
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        static int layoutId = R.layout.item_view_sticker2_group_item;
        RatioImageView imageView;

        ImageViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.image);
        }

        /**
         * The image is requested only once the RatioImageView reports its size, so Glide loads it
         * at exactly that width and height. White is shown while it loads and if it fails.
         */
        void bindImage(final Sticker2 sticker) {
            imageView.setImageLoadCallback(new RatioImageView.SizeChangedListener() {
                @Override
                public void onSizeChanged(RatioImageView v, int width, int height) {
                    Glide.with(v.getContext()).
                            load(sticker.image.url).
                            crossFade().
                            placeholder(R.color.white).
                            error(R.color.white).
                            override(width, height).
                            into(imageView);
                }
            });
        }
    }

    static class BottomViewHolder extends RecyclerView.ViewHolder {
        static int layoutId = R.layout.item_view_sticker2_group_bottom;
        AppCompatTextView copyrightView;

        BottomViewHolder(View v) {
            super(v);
            copyrightView = v.findViewById(R.id.text);
        }

        void bindCopyright(Sticker2.StickerGroup group) {
            if (group.author == null || TextUtils.isEmpty(group.author.name)) {
                copyrightView.setText("");
            } else {
                copyrightView.setText(copyrightView.getContext().getString(R.string.copyright_info, group.author.name));
            }
        }
    }

    /**
     * The home button finishes with the shared-element exit transition, and the item is still
     * passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
        }
        return super.onOptionsItemSelected(item);
    }
}
