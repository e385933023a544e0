/*
 * Builds the home page: a grid of layout items fetched from the home layout API, shown through an
 * ad-configured adapter, with an optional "try keyboard" input field over a dimmed background.
 * newInstance stores the arguments. onCreate reads the try-keyboard flag, and onCreateView builds
 * the list and, if the flag is set, the input field. onActivityCreated then calls onRetry, which
 * sends the request; a non-empty result goes to showItems, while empty results and failures show a
 * message or the theme grid from createEmptyView. keyboardShown is written to the saved state and
 * read back in onCreateView. onStart and onStop pair the broadcast receiver registration and the
 * adapter's active state.
 */
package com.bralerix.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.ad.AdHelper;
import com.bralerix.manager.DialogManager;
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
import com.bralerix.widget.UltimateRecyclerView;
import com.qisiemoji.inputmethod.AppConfig;
import com.qisiemoji.inputmethod.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CategoryHomeFragment extends EmptyStateFragment {

    /**
     * backgroundView and inputField are only assigned when showTryKeyboard is true; otherwise they
     * stay null.
     */
    private View backgroundView;
    private EditText inputField;
    private LayoutAdapter adapter;
    /**
     * Read once in onCreate from the arguments. It defaults to false when there are no arguments.
     */
    private boolean showTryKeyboard;
    /**
     * Created in onCreate. It is only registered and unregistered when showTryKeyboard is true.
     */
    private KeyboardHiddenReceiver keyboardReceiver;
    /**
     * True while the try-keyboard field is shown. onSaveInstanceState stores it under
     * keyboard_is_showing.
     */
    private boolean keyboardShown = false;

    /**
     * The argument keys must match those read in onCreate and onRetry.
     */
    public static CategoryHomeFragment newInstance(boolean showTryKeyboard, String themeKey,
                                                   String position, int count) {
        CategoryHomeFragment fragment = new CategoryHomeFragment();
        Bundle args = new Bundle();
        args.putBoolean("show_try_keyboard", showTryKeyboard);
        args.putString("theme_key", themeKey);
        args.putString("position", position);
        args.putInt("count", count);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 根据返回的json数据，构造页面显示所采用的数据
     *
     * @param layoutItems 网络返回的json对应的列表数据
     */
    private synchronized void showItems(List<LayoutItem> layoutItems) {
        // Emptiness is checked on the built entries, not on the raw list. So a non-empty list that
        // builds to no entries still shows the empty hint.
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        List<LayoutItemEntry> entries = LayoutEntries.build(layoutItems, layoutManager.getSpanCount(), "home");
        if (entries == null || entries.size() == 0) {
            // empty hint
            if (getContext() != null) {
                showError(getString(R.string.empty_data));
            }
        } else {
            if (adapter != null) {
                // Hides any empty view left over from an earlier failure before the new data is
                // shown.
                recyclerView.hideEmptyView();
                adapter.setData(entries);
            }
        }
    }

    private void showInputField() {
        // The flag is set first, so saved state reflects the field even if the later steps do not
        // complete.
        keyboardShown = true;
        inputField.setVisibility(View.VISIBLE);
        // The field takes focus before showSoftInput, so the forced soft keyboard targets it.
        inputField.requestFocus();
        ViewCompat.setElevation(inputField, DensityUtils.dpToPx(getContext(), 8.0f));
        backgroundView.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputField, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Hides only the views. hideTryKeyboard also closes the soft keyboard.
     */
    private void hideInputField() {
        keyboardShown = false;
        inputField.setVisibility(View.GONE);
        backgroundView.setVisibility(View.GONE);
    }

    /**
     * startAdapter and stopAdapter toggle the adapter's active state from onStart and onStop. Both
     * are no-ops while the adapter is null.
     */
    private void startAdapter() {
        if (adapter != null) {
            adapter.setActive(true);
        }
    }

    private void stopAdapter() {
        if (adapter != null) {
            adapter.setActive(false);
        }
    }

    @Override
    protected void onRetry() {
        // Every request, including a refresh from the menu, shows progress first.
        recyclerView.showProgress();
        // These defaults, null and 0, are sent when the fragment has no arguments.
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
            call = RequestManager.getInstance().getDefaultApi().getHomeLayoutForPartner("KA_LEAGOO_01");
        } else {
            call = RequestManager.getInstance().getDefaultApi().getHomeLayout(categoryId, tag, count);
        }

        call.enqueue(new RequestManager.ResponseCallback<ResultData<LayoutList>>() {

            @Override
            public void onSuccess(retrofit2.Response<ResultData<LayoutList>> call, ResultData<LayoutList> response) {
                // If the response, its data or its list is missing or empty, the empty hint is
                // shown instead of items.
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
                // Server errors and any other error show the custom empty view instead of a text
                // message.
                showCustomEmptyView();
            }

            @Override
            public void onNetworkError(IOException e) {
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

    /**
     * Hides the views and closes the soft keyboard using the input field's window token. It needs
     * inputField, which exists only when showTryKeyboard is true.
     */
    public void hideTryKeyboard() {
        hideInputField();
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
    }

    @Override
    public String getPageName() {
        return "CategoryHome";
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_home);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The load starts only after onCreateView has built the recycler view and the adapter.
        onRetry();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showTryKeyboard = getArguments().getBoolean("show_try_keyboard", false);
        } else {
            showTryKeyboard = false;
        }
        // Without this, onCreateOptionsMenu is not called, and the refresh item handled in
        // onOptionsItemSelected would not appear.
        setHasOptionsMenu(true);

        // The receiver is always created, but it is only registered when the try-keyboard field is
        // in use.
        keyboardReceiver = new KeyboardHiddenReceiver();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.category_fragment_home, container, false);
        this.recyclerView = (UltimateRecyclerView) view.findViewById(R.id.home_list);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.recycler_view_grid_layout_manager_span_count));
        recyclerView.setLayoutManager(layoutManager);

        // The ad unit and the ad type are looked up with the same placement key.
        String adId = AdHelper.getInstance().getAdUnitId("home_native");
        int adStyle = AdHelper.getInstance().getAdType("home_native");
        adapter = new LayoutAdapter(getContext(), "home");
        adapter.setAdUnitId(adId);
        // Whether ads are enabled is decided once, when the view is created.
        adapter.setAdEnabled(NetworkUtils.isAdEnabled("kika_home_native"));
        adapter.setPlacementId("YOUR_HOME_PLACEMENT_ID");
        adapter.setAdType(adStyle);
        adapter.setAdListener(new LayoutAdapter.AdListener2("home"));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Single-span items take one column and all others take the full row. With a span
                // count of 2, single-span items pair up while the others each fill a row.
                return adapter.isSingleSpan(position) ? 1 : layoutManager.getSpanCount();
            }
        });
        recyclerView.setAdapter(adapter);

        recyclerView.showProgress();

        if (showTryKeyboard) {
            backgroundView = view.findViewById(R.id.background);
            inputField = (EditText) view.findViewById(R.id.input);
            inputField.setHint(
                    getResources().getString(R.string.text_try_keyboard, getString(R.string.english_ime_name_short)));

            backgroundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideTryKeyboard();
                }
            });

            // 恢复保存的输入框状态，必要时不显示输入框
            if ((savedInstanceState == null || savedInstanceState.getBoolean("keyboard_is_showing", true))
                    && !DialogManager.shouldSkipTryKeyboard(getContext().getApplicationContext())) {
                showInputField();
            } else {
                hideTryKeyboard();
            }
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        if (item.getItemId() == R.id.action_refresh) {
            // Refresh reruns the whole request, with progress shown again.
            onRetry();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onPause() {
        // The adapter is paused before the base class pauses. It assumes onCreateView has already
        // created the adapter.
        adapter.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.resume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Read back in onCreateView to decide whether the field is shown again.
            outState.putBoolean("keyboard_is_showing", keyboardShown);
        }
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration and unregistration use the same flag, so onStop only unregisters a receiver
        // that onStart registered.
        if (showTryKeyboard) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.leagoo.qisiemoji.inputmethod.KEYBOARD_HIDDEN");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(keyboardReceiver, intentFilter);
        }
        startAdapter();
    }

    @Override
    public void onStop() {
        if (showTryKeyboard) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(keyboardReceiver);
        }
        stopAdapter();
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View getEmptyView() {
        // Returns null when the view hierarchy has not been built yet.
        return recyclerView != null ? recyclerView.getEmptyView() : null;
    }

    @Override
    public View createEmptyView() {
        // Parses the bundled themes JSON. On any read or parse failure it logs the error, and the
        // method returns null instead of a layout.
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
            // maximum card width. For example, with 8px padding and a 720px width, (720 - 80) / 2
            // = 320px, unless the cap is smaller.
            int size =
                    Math.min(
                            (recyclerView.getWidth() - padding * 10) / 2,
                            getContext().getResources().getDimensionPixelSize(R.dimen.empty_view_card_max_width));
            GridLayout.LayoutParams params;
            // Fills a 2x2 grid from the first four themes, using i % 2 as the column and i / 2 as
            // the row. For example, i = 3 is placed at column 1, row 1.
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
                        // Tapping a card opens that theme's download URL.
                        AppLauncher.openUrl(getContext(), theme.downloadUrl);
                    }
                });
                layout.addView(themeView, params);
            }
        }
        return layout;
    }

    private class KeyboardHiddenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only hides the input views; the soft keyboard is already hidden when this broadcast
            // arrives.
            hideInputField();
        }
    }
}
