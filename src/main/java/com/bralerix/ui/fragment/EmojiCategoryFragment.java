/*
 * Online emoji category page: it fetches an emoji list from the server, drops entries whose
 * package is already installed, and shows the rest in a grid through an OnlineEmojiAdapter.
 * onViewCreated builds the grid and adapter and shows progress; onActivityCreated then calls
 * onRetry to enqueue the request. The response callbacks either pass the results to updateList or
 * show an error through the empty-state methods. Item clicks open the detail screen or log an
 * event, each after a dialog check. endPageLog and stopLoading turn the adapter's ads on and off
 * as the page starts and stops.
 */
package com.bralerix.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.DialogManager;
import com.bralerix.manager.EventLogger;
import com.bralerix.model.app.Emoji;
import com.bralerix.model.app.EmojiList;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.EmojiDetailActivity;
import com.bralerix.ui.ItemClickListener;
import com.bralerix.ui.adapter.OnlineEmojiAdapter;
import com.bralerix.util.AppLauncher;
import com.bralerix.util.PackageUtils;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class EmojiCategoryFragment extends BaseCategoryFragment
        implements View.OnClickListener, ItemClickListener, AutoLoadable {
    /**
     * Holds the filtered list given to the adapter; click positions index into it, so it must
     * match what setEmojis last received.
     */
    private List<Emoji> emojiList = new LinkedList<>();
    /**
     * Created in onViewCreated and cleared in onDestroy; updateList and the AutoLoadable methods
     * skip it when null.
     */
    private OnlineEmojiAdapter adapter;

    public static EmojiCategoryFragment newInstance() {
        EmojiCategoryFragment fragment = new EmojiCategoryFragment();
        return fragment;
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
    }

    @Override
    protected void onRetry() {
        // Partner builds request a fixed channel's emoji list, and all other builds request the
        // general list.
        retrofit2.Call<ResultData<EmojiList>> call;
        if (AppConfig2.isPartnerBuild) {
            call = RequestManager.getInstance().getDefaultApi().getChannelEmojis("KA_LEAGOO_01");
        } else {
            call = RequestManager.getInstance().getDefaultApi().getEmojis();
        }
        call.enqueue(new RequestManager.ResponseCallback<ResultData<EmojiList>>() {
            @Override
            public void onSuccess(retrofit2.Response<ResultData<EmojiList>> response, ResultData<EmojiList> result) {
                // A missing or empty payload counts as a failure: the cached response for this
                // request is removed, then the empty_data message is shown if the fragment is
                // still attached.
                if (result == null || result.data == null || result.data.emojiList == null ||
                        result.data.emojiList.size() == 0) {
                    RequestManager.removeCache(RequestManager.getInstance().getHttpClient(),
                            response.raw().request());
                    if (getContext() != null) {
                        showError(getContext().getString(R.string.empty_data));
                    }
                } else {
                    updateList(result.data.emojiList);
                }
            }

            @Override
            public void onClientError(retrofit2.Response<ResultData<EmojiList>> response, RequestManager.Error error,
                                      String errorMsg) {
                super.onClientError(response, error, errorMsg);
                // The server's message becomes the empty-state title through
                // EmptyStateFragment.showError.
                showError(errorMsg);
            }

            @Override
            public void onServerError(retrofit2.Response<ResultData<EmojiList>> response, String errorMsg) {
                showError(errorMsg);
            }

            @Override
            public void onNetworkError(IOException t) {
                // This branch has to resolve a string resource, which needs an attached fragment;
                // the other error paths pass their message directly.
                if (getContext() != null) {
                    showError(getString(R.string.connection_error_network));
                }
            }
        });
        addTask(call);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the adapter and recycler exist before the response arrives,
        // and after EmptyStateFragment has installed the empty-view callback.
        onRetry();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Keeps only emojis whose package is not installed yet
    private synchronized void updateList(List<Emoji> emojiResults) {
        // Also guards direct calls; onSuccess already filters out empty results.
        if (emojiResults == null || emojiResults.size() == 0) {
            if (getContext() != null) {
                showError(getString(R.string.empty_data));
            }
            return;
        }

        // The same list object is cleared and refilled. For example, five results with two
        // packages installed leave three entries.
        emojiList.clear();
        for (Emoji emoji : emojiResults) {
            if (!PackageUtils.isPackageInstalled(AppHelper.getContext(), emoji.pkgName)) {
                emojiList.add(emoji);
            }
        }

        // If every result is already installed, no_more_data is shown and the adapter keeps its
        // old contents; the new list is handed over only when it is non-empty and the adapter
        // exists.
        if (emojiList.size() == 0) {
            showError(getString(R.string.no_more_data));
        } else if (adapter != null) {
            recyclerView.hideEmptyView();
            adapter.setEmojis(emojiList);
        }
    }


    @Override
    public void onDestroy() {
        // Detaches this fragment as the adapter's listener before the base onDestroy clears
        // recyclerView.
        adapter.setListener((ItemClickListener) null);
        adapter = null;
        super.onDestroy();
    }

    @Override
    public void onItemClick(View view, int position) {
        // When the dialog manager wants a dialog, it is shown in place of handling the click.
        if (DialogManager.getInstance().shouldShowDialog(getContext())) {
            DialogManager.getInstance().showDialog(getContext());
            return;
        }
        // A position past the end of the filtered list is ignored.
        if (emojiList == null || emojiList.size() <= position) {
            return;
        }
        Emoji emoji = emojiList.get(position);
        Analytics.Params params = Analytics.newParams();
        if (emoji != null) {
            params.putParam("n", emoji.key);
        }
        params.putParam("i", String.valueOf(position));
        TraceLogger.logSimpleEventWithParams(view.getContext(), "emoji_online", "click", "item", params);
        startActivity(EmojiDetailActivity.createEmojiIntent(getContext(), emojiList.get(position), "emoji_online"));
    }

    @Override
    public void onItemButtonClick(View view, int position) {
        if (DialogManager.getInstance().shouldShowDialog(getContext())) {
            DialogManager.getInstance().showDialog(getContext());
            return;
        }
        if (emojiList == null || emojiList.size() <= position) {
            return;
        }
        // When the url is non-empty and something on the device can handle it, the click logs an
        // add-to-wishlist event with the category and key; otherwise the detail screen opens. Both
        // paths then log the item event below.
        if (!TextUtils.isEmpty(emojiList.get(position).url)
                && AppLauncher.canHandleUrl(getContext(), emojiList.get(position).url)) {
            Bundle bundle = new Bundle();
            bundle.putString("fb_content_type", getCategoryName());
            bundle.putString("fb_content_id", emojiList.get(position).key);
            EventLogger.getInstance().logEvent("fb_mobile_add_to_wishlist", bundle, 2);
        } else {
            startActivity(EmojiDetailActivity.createEmojiIntent(getContext(), emojiList.get(position), "emoji_online"));
        }
        Analytics.Params params = Analytics.newParams();
        params.putParam("n", emojiList.get(position).name);
        params.putParam("i", String.valueOf(position));
        String cardType = "emoji_card";
        // An image button is the download button; any other view counts as a card click.
        if (view instanceof AppCompatImageButton) {
            cardType = "download";
        }
        TraceLogger.logItemEventWithParams(getContext(), "emoji_online", cardType, "item", params);
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_emoji);
    }

    @Override
    protected int getCategoryType() {
        // openLocal passes this value to the local screen.
        return 1;
    }

    @Override
    protected int getIconRes() {
        return R.drawable.ic_local_emoji;
    }

    @Override
    protected String getCategoryName() {
        return "emoji_online";
    }

    @Override
    public String getPageName() {
        // Overrides the base default, which would return the category name.
        return "CategoryEmoji";
    }

    @Override
    public void endPageLog() {
        // Called from BaseCategoryFragment.onStart to enable ads in the adapter; stopLoading,
        // called from onStop, disables them.
        if (adapter != null) {
            adapter.setAdEnabled(true);
        }
    }

    @Override
    public void stopLoading() {
        if (adapter != null) {
            adapter.setAdEnabled(false);
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The span count comes from an integer resource, so it can differ by configuration.
        final GridLayoutManager layoutManager =
                new GridLayoutManager(getActivity(),
                        getResources().getInteger(R.integer.recycler_view_grid_layout_manager_emoji_span_count));
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OnlineEmojiAdapter(getContext(), layoutManager.getSpanCount());
        // Example: with a span count of 4, an item of type 1 fills all 4 columns, while other
        // items take 1 column each, four to a row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of type 1 take the full row
                if (adapter.getItemType(position) == 1) {
                    return layoutManager.getSpanCount();
                }
                return 1;
            }
        });
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // Progress stays on screen until onRetry's callback fills the list or shows an error.
        recyclerView.showProgress();
    }
}
