/*
 * Shows the locally stored stickers in a grid whose rows can be dragged, with an empty view in
 * place of the grid when there are none. The StickerList2 is created in onCreate and outlives
 * views; each onViewCreated wraps a new StickerAdapter in a RecyclerViewDragDropManager and fills
 * it through reloadStickers from LocalStickerRepository. Package changes reported by
 * ApkMonitorReceiver, registered from onCreate to onDestroy, trigger the same reload. Deleting
 * either opens a jump target for channelType 5 entries, or removes the files on a background
 * thread and drops the row. onDestroyView releases the drag manager, then the view's adapter and
 * animator, then the wrapper chain.
 */
package com.bralerix.ui.fragment;

import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.bralerix.analytics2.Analytics;
import com.bralerix.inputmethod.keyboard.sticker.LocalStickerRepository;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.model.app.Sticker;
import com.bralerix.receiver.ApkMonitorReceiver;
import com.bralerix.receiver.PackageChangeListener;
import com.bralerix.ui.BaseFragment;
import com.bralerix.ui.StickerOnlineDetailActivity;
import com.bralerix.ui.adapter.StickerAdapter;
import com.bralerix.util.FileUtils2;
import com.bralerix.util.PackageUtils;
import com.bralerix.widget.sticker.StickerList2;
import com.qisiemoji.inputmethod.R;

import java.util.List;

public class LocalStickerFragment extends BaseFragment implements PackageChangeListener,
        StickerAdapter.OnStickerActionListener {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Owned by the fragment rather than the view, so it keeps its content across view recreation.
     */
    private StickerList2 stickerList;
    /**
     * Drag-drop wrapper around the StickerAdapter; every notify call goes through it, not the
     * inner adapter.
     */
    private RecyclerView.Adapter wrappedAdapter;

    private RecyclerViewDragDropManager dragManager;
    private View emptyView;

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listening lasts for the fragment's whole life, matched by removeListener in onDestroy.
        ApkMonitorReceiver.addListener(this);
        stickerList = new StickerList2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_local, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ApkMonitorReceiver.removeListener(this);
    }

    @Override
    public void onDestroyView() {

        // Teardown order: release the drag manager, detach animator and adapter from the view,
        // then release every adapter in the wrapper chain.
        if (dragManager != null) {
            dragManager.release();
            dragManager = null;
        }

        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }
        layoutManager = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Cancels any drag in progress before the fragment pauses.
        dragManager.cancelDrag();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row on each resume.
        if (wrappedAdapter != null) {
            wrappedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //RecyclerView
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.empty_view);

        AppCompatTextView emptyButton = (AppCompatTextView) view.findViewById(R.id.empty_button);
        // The empty-state button finishes the host activity.
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        // The grid's span count comes from an integer resource.
        layoutManager = new GridLayoutManager(getContext(),
                getResources().getInteger(R.integer.recycler_view_grid_layout_manager_sticker_span_count));

        // drag & drop manager
        dragManager = new RecyclerViewDragDropManager();
        // The drawable drawn under a dragged item; the cast means the resource must be a
        // nine-patch.
        dragManager.setDraggingItemShadowDrawable(
                (NinePatchDrawable) ContextCompat.getDrawable(getContext(),
                        R.drawable.material_shadow_z3));

        //adapter
        final StickerAdapter adapter = new StickerAdapter();
        adapter.setStickerList(stickerList);
        adapter.setStickerListener(this);
        // The RecyclerView receives this wrapper, which the drag manager needs to move rows.
        wrappedAdapter = dragManager.createWrappedAdapter(adapter);

        final RefactoredDefaultItemAnimator animator =
                new RefactoredDefaultItemAnimator();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrappedAdapter);
        recyclerView.setItemAnimator(animator);

        // Loading after the adapter and views exist lets reloadStickers notify the adapter and
        // update the empty state.
        reloadStickers();

        // The drag manager is attached only after the layout manager, adapter and animator are
        // set.
        dragManager.attachRecyclerView(recyclerView);
    }

    @Override
    public void onActionClick(View v, int position) {
        deleteSticker(position);
    }

    /**
     * A channelType 5 entry is not deleted; its jumpTarget is opened through PackageUtils. Any
     * other entry has its files deleted in the background, leaves the list, and its row is
     * removed. Both cases log the name and position.
     */
    public void deleteSticker(int position) {
        Sticker removeItem = stickerList.getSticker(position);
        if (removeItem.channelType == 5) {
            //商店跳转
            PackageUtils.openJumpTarget(getContext(), removeItem.jumpTarget);
        } else {
            deleteStickerFiles(removeItem);
            // The list shrinks before notifyItemRemoved so the adapter already sees the new count.
            stickerList.removeSticker(position);
            wrappedAdapter.notifyItemRemoved(position);
            updateEmptyState();
        }
        Analytics.Params params = Analytics.newParams();
        params.putParam("name", removeItem.name);
        params.putParam("index", position + "");
        TraceLogger.logFragmentEvent(getContext(), "sticker_local", "delete", "page", params);
    }

    public void deleteStickerFiles(final Sticker sticker) {
        // File deletion runs off the main thread; a failure is only printed, and the list entry is
        // already gone either way.
        new Thread() {
            @Override
            public void run() {
                try {
                    FileUtils2.deleteFile(sticker.localPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public boolean onItemLongClick(View itemView, int position) {
        ImageView dragAction = (ImageView) itemView.findViewById(R.id.drag_handle);
        ImageView deleteAction = (ImageView) itemView.findViewById(R.id.sticker_delete);
        deleteAction.setVisibility(View.VISIBLE);
        dragAction.setVisibility(View.GONE);
        return true;
    }

    @Override
    public void onPackageChanged(String packageName, String action) {
        // Any package change, whatever the package or action, triggers a full reload.
        reloadStickers();
    }

    @Override
    public void onItemClick(View v, int position) {
        Sticker sticker = stickerList.getSticker(position);
        // Opens the detail screen with the sticker, its position and the source page name
        // "sticker_local".
        getContext().startActivity(StickerOnlineDetailActivity.createStickerIntent(getContext(), sticker, position, "sticker_local"));

        TraceLogger.logItemEventWithExtra(getContext(), "sticker_local", "details",
                "item", "name", sticker.name);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < stickerList.size() && toPosition < stickerList.size()) {
            Sticker sticker = stickerList.getSticker(fromPosition);
            Analytics.Params params = Analytics.newParams();
            params.putParam("n", sticker.name);
            params.putParam("from", String.valueOf(fromPosition));
            params.putParam("to", String.valueOf(toPosition));
            TraceLogger.logFragmentEvent(getContext(), "sticker_local", "move", "page", params);
        }
    }

    /**
     * Can run from onPackageChanged while no view exists, before onViewCreated or after
     * onDestroyView. That is why the adapter notify and the empty-state update each wait for their
     * views to be present.
     */
    public void reloadStickers() {
        List<Sticker> list = LocalStickerRepository.getInstance().getStickers();
        if (stickerList == null) {
            stickerList = new StickerList2();
        }
        stickerList.setStickers(list);
        if (wrappedAdapter != null) {
            wrappedAdapter.notifyDataSetChanged();
        }
        if (recyclerView != null && emptyView != null) {
            updateEmptyState();
        }
    }

    /**
     * Shows exactly one of emptyView and recyclerView, based on whether the list has entries.
     */
    private void updateEmptyState() {
        if (stickerList.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
