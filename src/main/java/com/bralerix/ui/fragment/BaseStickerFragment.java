/*
 * Base fragment for lists of sticker groups, built around an UltimateRecyclerView found in its
 * inflated layout. The widget's empty-view callbacks are routed to showLoading, hideLoading and
 * showEmptyView, which switch between a progress bar and an empty layout. Between onStart and
 * onStop, a local broadcast receiver passes sticker added and removed events to hooks that
 * subclasses override. Item clicks open the detail screen for a result, and add clicks start a
 * SaveGroupTask that reports back through onSaveSuccess or onSaveFailed. Subclasses fill the list
 * and override endPageLog, which the retry paths call to reload.
 */
package com.bralerix.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.StickerSuggestionManager;
import com.bralerix.model.Sticker2;
import com.bralerix.ui.BaseActivity;
import com.bralerix.ui.BaseFragment;
import com.bralerix.ui.ItemClickListener2;
import com.bralerix.ui.Sticker2DetailActivity;
import com.bralerix.util.LogUtils;
import com.bralerix.util.PrefUtils;
import com.bralerix.widget.DividerItemDecoration;
import com.bralerix.widget.UltimateRecyclerView;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;

public abstract class BaseStickerFragment extends BaseFragment implements View.OnClickListener,
        StickerSuggestionManager.GroupSaveListener,
        ItemClickListener2 {

    /**
     * Set in onViewCreated and cleared in onDestroy, so getEmptyView and scrollToPosition check it
     * for null.
     */
    protected UltimateRecyclerView recyclerView;
    /**
     * Holds only the most recent save task; each add click replaces it.
     */
    protected StickerSuggestionManager.SaveGroupTask addTask;

    /**
     * Handles two actions: the added action carries one group under "group", and the removed
     * action carries a list under "groups", each of which is handed separately to
     * onStickerRemoved.
     */
    protected BroadcastReceiver stickerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "com.leagoo.qisiemoji.inputmethod.sticker_added")) {
                Sticker2.StickerGroup stickerGroup = intent.getParcelableExtra("group");
                if (LogUtils.isLoggable("Sticker2")) {
                    Log.v("Sticker2", String.format("on sticker2 added broadcast received! group %1$s %2$s", stickerGroup.key, stickerGroup.name));
                }
                // A broadcast without a group extra is dropped here rather than passed to the
                // hook.
                if (stickerGroup != null) {
                    onStickerAdded(stickerGroup);
                }
            }else if (TextUtils.equals(intent.getAction(), "com.leagoo.qisiemoji.inputmethod.sticker_removed")) {
                // A removal broadcast without a list is ignored.
                ArrayList<Sticker2.StickerGroup> deleteData = intent.getParcelableArrayListExtra("groups");
                if (deleteData != null) {
                    for (Sticker2.StickerGroup stickerGroup : deleteData) {
                        onStickerRemoved(stickerGroup);
                    }
                }
            }
        }
    };

    /**
     * Both hooks do nothing by default; subclasses override them to update their own list state.
     */
    protected void onStickerAdded(Sticker2.StickerGroup stickerGroup) {
    }

    public void onStickerRemoved(Sticker2.StickerGroup stickerGroup) {
    }

    /**
     * Adds the category_bottom_btn_height dimension to the existing bottom padding and keeps the
     * other three sides, for example 16px plus 48px gives 64px. Each call adds the height again,
     * so it runs once per onViewCreated.
     */
    private void applyBottomPadding(View recyclerView) {
        int buttonHeight = getResources().getDimensionPixelSize(R.dimen.category_bottom_btn_height);
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), buttonHeight + recyclerView.getPaddingBottom());
    }

    /**
     * Hides the empty layout and shows the progress bar; either view may be missing from the empty
     * view, and then its step is skipped.
     */
    public void showLoading() {

        View emptyView = getEmptyView();
        if (emptyView != null) {

            View emptyLayout = emptyView.findViewById(R.id.empty_layout_empty);
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.GONE);
            }

            ProgressBar loading = (ProgressBar) emptyView.findViewById(R.id.progress_bar);
            if (loading != null) {
                loading.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only hides the progress bar; the empty layout keeps whatever visibility it had.
     */
    public void hideLoading() {
        View emptyView = getEmptyView();
        if (emptyView != null) {
            ProgressBar loading = (ProgressBar) emptyView.findViewById(R.id.progress_bar);
            if (loading != null) {
                loading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Swaps the progress bar for the empty layout and makes this fragment the empty button's
     * listener, so a tap reaches onClick and from there endPageLog.
     */
    public void showEmptyView() {
        View emptyView = getEmptyView();
        if (emptyView != null) {
            ProgressBar loading = (ProgressBar) emptyView.findViewById(R.id.progress_bar);
            if (loading != null) {
                loading.setVisibility(View.GONE);
            }

            View emptyLayout = emptyView.findViewById(R.id.empty_layout_empty);
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.VISIBLE);

                Button button = (Button) emptyLayout.findViewById(R.id.empty_btn_empty);
                if (button != null) {
                    button.setOnClickListener(this);
                }
            }
        }
    }

    /**
     * Returns null before onViewCreated or after onDestroy, which turns the three methods above
     * into no-ops.
     */
    public View getEmptyView() {
        View emptyView = null;
        if (recyclerView != null) {
            emptyView = recyclerView.getEmptyView();
        }
        return emptyView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain an UltimateRecyclerView with id recycler_view, which
        // onViewCreated looks up.
        View view = inflater.inflate(R.layout.fragment_recycler_view_layout, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        // Dropping the reference makes the null-checked helpers do nothing once the fragment is
        // destroyed.
        recyclerView = null;
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (UltimateRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.getRecyclerView().addItemDecoration(new DividerItemDecoration(-1118482, 1));

        if (recyclerView != null) {
            // Both empty variants show the same empty layout; the text and action listener that
            // the widget passes in are not used here.
            recyclerView.setEmptyViewCallback(new UltimateRecyclerView.EmptyViewCallback() {
                @Override
                public void onEmpty(View view, CharSequence text) {
                    showEmptyView();
                }

                @Override
                public void onEmptyAction(View view, CharSequence text, View.OnClickListener actionListener) {
                    showEmptyView();
                }


                @Override
                public void onLoadingShown(UltimateRecyclerView view, View emptyView) {
                    showLoading();
                }

                @Override
                public void onLoadingHidden(UltimateRecyclerView view, View emptyView) {
                    hideLoading();
                }
            });
            // Padding goes on the inner RecyclerView, not the wrapper widget.
            applyBottomPadding(recyclerView.getRecyclerView());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the empty-layout button reacts; endPageLog is the subclass reload hook.
        if (id == R.id.empty_btn_empty) {
            // retry loading
            endPageLog();
        }
    }

    @Override
    public void onAddClick(View itemView, Sticker2.StickerGroup stickerGroup) {
        // Runs the save on the shared thread pool; the result arrives through this fragment's
        // GroupSaveListener methods.
        addTask = new StickerSuggestionManager.SaveGroupTask(getContext(), stickerGroup, this);
        addTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        Analytics.Params params = Analytics.newParams();
        params.putParam("group_id", stickerGroup.key);
        // The group name is logged only when non-empty; the key is always sent.
        if (!TextUtils.isEmpty(stickerGroup.name)) {
            params.putParam("group_name", stickerGroup.name);
        }
        TraceLogger.logItemEvent(getContext(), getPageName(), "add", "item", params);
    }

    @Override
    public void onItemClick(View itemView, Sticker2.StickerGroup stickerGroup, boolean isSelected) {
        Intent intent = Sticker2DetailActivity.newIntent(getContext(), stickerGroup, isSelected);
        // Request code 12288 lets a subclass's onActivityResult recognise the result from this
        // detail screen.
        startActivityForResult(intent, 12288);

        Analytics.Params params = Analytics.newParams();
        params.putParam("group_id", stickerGroup.key);
        if (!TextUtils.isEmpty(stickerGroup.name)) {
            params.putParam("group_name", stickerGroup.name);
        }
        TraceLogger.logItemEvent(getContext(), getPageName(), "sticker2_group_item",
                "click", params);
    }

    protected void endPageLog() {
    }

    /**
     * Sends the same action that stickerReceiver listens for, so every registered sticker
     * fragment, this one included, gets onStickerAdded. Nothing is sent once the fragment is
     * detached and getContext is null.
     */
    protected void broadcastStickerAdded(Sticker2.StickerGroup stickerGroup) {
        if (getContext() != null) {
            Intent intent = new Intent();
            intent.setAction("com.leagoo.qisiemoji.inputmethod.sticker_added");
            intent.putExtra("group", stickerGroup);
            LocalBroadcastManager.getInstance(getContext().getApplicationContext()).sendBroadcast(intent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with unregistration in onStop, so the hooks only run while
        // the fragment is started.
        IntentFilter intentFilter = new IntentFilter("com.leagoo.qisiemoji.inputmethod.sticker_added");
        intentFilter.addAction("com.leagoo.qisiemoji.inputmethod.sticker_removed");
        LocalBroadcastManager.getInstance(getContext().getApplicationContext()).registerReceiver(stickerReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        if (stickerReceiver != null) {
            LocalBroadcastManager.getInstance(getContext().getApplicationContext()).unregisterReceiver(stickerReceiver);
        }
        super.onStop();
    }

    @Override
    public void onSaveSuccess(Sticker2.StickerGroup stickerGroup) {
        // A successful save clears the stored sticker2_last_display_item preference.
        PrefUtils.remove(AppHelper.getContext(), "sticker2_last_display_item");
    }

    @Override
    public void onSaveFailed(Sticker2.StickerGroup stickerGroup) {
        // The snackbar is shown only while attached, through the host activity cast to
        // BaseActivity.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showSnackbar(R.string.sticker2_action_save_failed);
        }
    }

    /**
     * Shows the error text in the empty view with a retry action that brings back the progress bar
     * and calls endPageLog to reload.
     */
    protected void showEmptyMessage(String errMsg) {
        recyclerView.showEmptyView(errMsg
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recyclerView.showProgress();
                        endPageLog();
                    }
                });
    }

    public void scrollToPosition(int position) {
        // Ignored when there is no view.
        if (recyclerView != null) {
            recyclerView.getRecyclerView().scrollToPosition(position);
        }
    }
}
