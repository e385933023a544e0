/*
 * Shows the online theme list: a grid of layout items fetched from the theme layout API through an
 * ad-configured adapter. onViewCreated sets up the grid and the adapter, and onActivityCreated
 * calls onRetry, which reads the category arguments and enqueues the request. On success the
 * elapsed request time is traced before the list goes to showItems; empty results and errors show
 * a message or the theme grid from createEmptyView. The AutoLoadable methods endPageLog and
 * stopLoading switch the adapter's active state. The adapter is also paused when the fragment is
 * paused or becomes invisible to the user.
 */
package com.bralerix.ui.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.ad.AdHelper;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.LayoutItem;
import com.bralerix.model.app.LayoutList;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.Theme;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.adapter.LayoutAdapter;
import com.bralerix.util.AppLauncher;
import com.bralerix.util.DensityUtils;
import com.bralerix.util.FileUtils2;
import com.bralerix.util.LayoutEntries;
import com.bralerix.util.LogUtils;
import com.bralerix.util.NetworkUtils;
import com.bralerix.widget.SingleThemeView;
import com.qisiemoji.inputmethod.AppConfig;
import com.qisiemoji.inputmethod.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ThemeFragment extends BaseCategoryFragment implements AutoLoadable {
    /**
     * Created in onViewCreated. onPause and onResume assume it exists.
     */
    private LayoutAdapter adapter;

    /**
     * The argument keys must match those read in onRetry.
     */
    public static ThemeFragment newInstance(String categoryId, String tag, int count) {
        ThemeFragment fragment = new ThemeFragment();
        Bundle args = new Bundle();
        args.putString("theme_key", categoryId);
        args.putString("position", tag);
        args.putInt("count", count);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 根据返回的json数据，构造页面显示所采用的数据
     *
     * @param layoutItems  网络返回的json对应的列表数据
     */
    private synchronized void showItems(List<LayoutItem> layoutItems) {
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        List<LayoutItemEntry> entries = LayoutEntries.build(layoutItems, layoutManager.getSpanCount(), "theme");
        // Emptiness is judged on the built entries, so items that build to nothing also show the
        // empty hint.
        if (entries == null || entries.size() == 0) {
            if (getContext() != null) {
                showError(getString(R.string.empty_data));
            }
        } else {
            if (adapter != null) {
                // Removes any empty view left by an earlier failure before showing data.
                recyclerView.hideEmptyView();
                adapter.setData(entries);
            }
        }
    }

    @Override
    protected void onRetry() {
        // elapsedRealtime is monotonic, so the measured response time is not affected by
        // wall-clock changes.
        final long startTime = SystemClock.elapsedRealtime();
        String categoryId = null;
        String tag = null;
        int count = 0;
        Bundle arguments = getArguments();
        if (arguments != null) {
            categoryId =  arguments.getString("theme_key");
            tag = arguments.getString("position");
            count = arguments.getInt("count");
        }

        retrofit2.Call<ResultData<LayoutList>> call;
        // The partner build sends a fixed code and ignores the arguments.
        if (AppConfig.IS_PARTNER_BUILD) {
            call = RequestManager.getInstance().getDefaultApi().getThemeLayoutForPartner("KA_LEAGOO_01");
        } else {
            call = RequestManager.getInstance().getDefaultApi().getThemeLayout(categoryId, tag, count);
        }
        call.enqueue(new RequestManager.ResponseCallback<ResultData<LayoutList>>() {

            @Override
            public void onSuccess(retrofit2.Response<ResultData<LayoutList>> call, ResultData<LayoutList> response) {
                // The time is logged before the response is checked, so empty responses are timed
                // too. For example, a start at 1000 ms and a success at 1350 ms logs "350".
                TraceLogger.logEventWithExtraKey(getContext(), "theme_list", "react_time", "page",
                        "time", String.valueOf(SystemClock.elapsedRealtime() - startTime));
                if (response == null ||
                        response.data == null ||
                        response.data.layoutList == null ||
                        response.data.layoutList.size() == 0) {
                    // empty hint
                    if (getContext() != null) {
                        showError(getContext().getString(R.string.empty_data));
                    }
                    // 清除该请求的缓存
                    RequestManager.removeCache(RequestManager.getInstance().getHttpClient(), call.raw().request());
                } else {
                    showItems(response.data.layoutList);
                }
            }

            @Override
            public void onClientError(retrofit2.Response<ResultData<LayoutList>> call, RequestManager.Error error, String message) {
                super.onClientError(call, error, message);
                showError(message);
            }

            @Override
            public void onServerError(retrofit2.Response<ResultData<LayoutList>> call, String error) {
                // Server errors and other errors show the custom empty view instead of a text
                // message.
                showCustomEmptyView();
            }

            @Override
            public void onNetworkError(IOException e) {
                // Network failures print the stack trace and then show the connection message.
                e.printStackTrace();
                if (getContext() != null) {
                    showError(getString(R.string.connection_error_network));
                }
            }

            @Override
            public void onError(Throwable t) {
                showCustomEmptyView();
            }
        });
        addTask(call);
    }

    @Override
    public void endPageLog() {
        // endPageLog and stopLoading are a pair: they set the adapter active and inactive.
        if (adapter != null) {
            adapter.setActive(true);
        }
    }

    @Override
    protected String getCategoryName() {
        return "theme_online";
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_theme);
    }

    @Override
    protected int getIconRes() {
        return R.drawable.ic_local_theme;
    }

    @Override
    protected int getCategoryType() {
        return 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The load starts after onViewCreated has set up the recycler view and the adapter.
        onRetry();
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter is paused after the base class. onResume resumes it after the base class as
        // well.
        adapter.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.resume();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.recycler_view_grid_layout_manager_span_count));
        recyclerView.setLayoutManager(layoutManager);

        String adId = AdHelper.getInstance().getAdUnitId("theme_native");
        int adStyle = AdHelper.getInstance().getAdType("theme_native");
        adapter = new LayoutAdapter(getContext(), "theme_online");
        adapter.setAdUnitId(adId);
        adapter.setAdEnabled(NetworkUtils.isAdEnabled("kika_theme_native"));
        adapter.setPlacementId("YOUR_THEME_PLACEMENT_ID");
        adapter.setAdType(adStyle);
        adapter.setAdListener(new LayoutAdapter.AdListener2("theme_online"));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Single-span items take one column and all others fill the row, using the span
                // count read from resources.
                return adapter.isSingleSpan(position) ? 1 : layoutManager.getSpanCount();
            }
        });
        recyclerView.setAdapter(adapter);

        recyclerView.showProgress();
    }

    @Override
    public void stopLoading() {
        if (adapter != null) {
            adapter.setActive(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only hiding the fragment pauses the adapter here. Resuming is left to onResume.
        if (!isVisibleToUser) {
            if (adapter != null) {
                adapter.pause();
            }
        }
    }

    @Override
    public View createEmptyView() {
        // Parses the bundled themes JSON. On any failure it logs the error and returns null.
        List<Theme> themes = null;
        InputStream inputStream = null;
        try {
            inputStream = getContext().getAssets().open("errors/themes.json");
            themes = LoganSquare.parseList(inputStream, Theme.class);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            FileUtils2.closeQuietly(inputStream);
        }
        GridLayout layout = null;
        if (themes != null) {
            layout = new GridLayout(getContext());
            layout.setColumnCount(2);
            layout.setRowCount(2);
            int padding = DensityUtils.dpToPx(getContext(), 4);
            // The card width is half of the recycler width minus ten paddings, capped at the
            // maximum card width. For example, with 8px padding and 720px, the width is 320px
            // unless the cap is smaller.
            int size =
                    Math.min(
                            (recyclerView.getWidth() - padding * 10) / 2,
                            getContext().getResources().getDimensionPixelSize(R.dimen.empty_view_card_max_width));
            GridLayout.LayoutParams params;
            // Places the first four themes in a 2x2 grid, with column i % 2 and row i / 2. Each
            // card opens its theme's download URL when tapped.
            for (int i = 0; i < 4; i++) {
                final Theme theme = themes.get(i);
                SingleThemeView themeView = new SingleThemeView(getContext());
                themeView.setTheme(theme);
                params = new GridLayout.LayoutParams();
                params.width = size;
                params.leftMargin = padding;
                params.topMargin = padding;
                params.rightMargin = padding;
                params.bottomMargin = padding;
                params.columnSpec = GridLayout.spec(i % 2, 1, 1.0f);
                params.rowSpec = GridLayout.spec(i / 2, 1, 1.0f);
                themeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLauncher.openUrl(getContext(), theme.downloadUrl);
                    }
                });
                layout.addView(themeView, params);
            }
        }
        return layout;
    }
}
