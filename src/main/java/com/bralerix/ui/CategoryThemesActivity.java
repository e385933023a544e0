/*
 * Shows a grid of themes for one category key, loaded asynchronously from the theme API and handed
 * to a ThemeAdapter. onCreate takes the key from a Category extra or a plain string extra, builds
 * the grid with the adapter's span sizes, shows a progress view and starts loadThemes. The
 * response is trimmed of installed themes while keeping at least eight entries when there were
 * that many. Any failure shows an empty view whose click retries the same key, and the adapter's
 * ads are enabled only between onStart and onStop.
 */
package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import retrofit2.Response;

import com.bralerix.model.app.Category;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.Theme;
import com.bralerix.model.app.ThemeList;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.adapter.ThemeAdapter;
import com.bralerix.util.PackageUtils;
import com.bralerix.widget.UltimateRecyclerView;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CategoryThemesActivity extends ToolBarActivity {

    UltimateRecyclerView themeRecyclerView;

    private ThemeAdapter themeAdapter;
    private Category category;
    private String categoryKey;
    private int fromSource;

    /**
     * This variant sets no from extra, so onCreate ends up with fromSource at -1.
     */
    public static Intent createIntent(Context context, String key, String title, int source) {
        Intent intent = new Intent(context, CategoryThemesActivity.class);
        intent.putExtra("key_category_key", key);
        intent.putExtra("title", title);
        intent.putExtra("key_source_button", source);
        return intent;
    }

    /**
     * Same as createIntent, but also passes from, which onCreate reads into fromSource for the
     * adapter's action listener.
     */
    public static Intent createIntentWithFrom(Context context, String key, String title, int source, int from) {
        Intent intent = new Intent(context, CategoryThemesActivity.class);
        intent.putExtra("key_category_key", key);
        intent.putExtra("title", title);
        intent.putExtra("key_source_button", source);
        intent.putExtra("from", from);
        return intent;
    }

    private void loadThemes(String key) {
        retrofit2.Call<ResultData<ThemeList>> call;
        // On the channel build, the channel-specific list is requested with a fixed channel id;
        // either way the call is only queued below.
        if (AppConfig2.isKaChannel) {
            call = RequestManager.getInstance().getDefaultApi().getChannelCategoryThemes(key, "KA_LEAGOO_01");
        } else {
            call = RequestManager.getInstance().getDefaultApi().getCategoryThemes(key);
        }
        call.enqueue(new RequestManager.ResponseCallback<ResultData<ThemeList>>() {

            @Override
            public void onSuccess(Response<ResultData<ThemeList>> response, ResultData<ThemeList> result) {
                // A null theme list adds nothing to the adapter.
                List<Theme> themes = response.body().data.themeList;
                // 过滤已安装的
                if (themes != null) {
                    List<Theme> installedList = new ArrayList<>();

                    for (int i = 0; i < themes.size(); i++) {
                        Theme bean = themes.get(i);
                        if (PackageUtils.isPackageInstalled(getApplicationContext(),
                                bean.pkgName)) {
                            installedList.add(bean);
                        }
                    }

                    // Removal of installed themes is capped so the list keeps eight entries when
                    // it had at least eight. In the capped case, loopTime reduces to themes.size()
                    // - 8. For example, 10 themes with 5 installed gives 2, so the first two
                    // installed are dropped and 8 remain, while 20 themes with 3 installed removes
                    // all 3. With fewer than eight themes loopTime is negative and nothing is
                    // removed.
                    int loopTime = installedList.size();
                    if (themes.size() - installedList.size() < 8) {
                        loopTime = installedList.size() - (8 - themes.size() + installedList.size());
                    }

                    for (int i = 0; i < loopTime; i++) {
                        themes.remove(installedList.get(i));
                    }

                    themeAdapter.addThemes(themes);
                }
            }

            @Override
            public void onClientError(Response<ResultData<ThemeList>> response, RequestManager.Error error, String message) {
                super.onClientError(response, error, message);
                showError(message);
            }

            @Override
            public void onServerError(Response<ResultData<ThemeList>> response, String message) {
                super.onServerError(response, message);
                showError(message);
            }

            @Override
            public void onNetworkError(IOException exception) {
                super.onNetworkError(exception);
                showError(getString(R.string.connection_error_network));
            }

            // Replaces the grid with an empty view showing the message; tapping it repeats
            // loadThemes with the same key.
            private void showError(String message) {
                themeRecyclerView.showEmptyView(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadThemes(key);
                    }
                });
            }
        });
        addTask(call);
    }

    @Override
    public String getPageName() {
        return "CategoryThemes";
    }

    @Override
    public String getItemName() {
        return categoryKey;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_category_themes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A Category parcel takes priority; the string key extra is used only when the parcel is
        // missing or its key is empty.
        category = getIntent().getParcelableExtra("key_category");
        fromSource = getIntent().getIntExtra("from", -1);
        if (category != null) {
            categoryKey = category.key;
        }
        if (TextUtils.isEmpty(categoryKey)) {
            categoryKey = getIntent().getStringExtra("key_category_key");
        }
        if (getIntent().hasExtra("title")) {
            setTitle(getIntent().getStringExtra("title"));
        }

        themeRecyclerView = (UltimateRecyclerView) findViewById(R.id.recycler_view);
        // Defaults to 1 when the extra is absent.
        int source = getIntent().getIntExtra("key_source_button", 1);
        int spanCount = getResources().getInteger(R.integer.recycler_view_grid_layout_manager_span_count);
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        themeAdapter = new ThemeAdapter(this, spanCount);
        // The layout manager asks the adapter how many of the spanCount columns each position
        // takes.
        layoutManager.setSpanSizeLookup(themeAdapter.getSpanSizeLookup());
        themeAdapter.setActionListener(new ThemeAdapter
                .DefaultThemeActionListener(this, categoryKey, source, (String) getTitle(), fromSource));
        themeRecyclerView.setLayoutManager(layoutManager);
        themeRecyclerView.setAdapter(themeAdapter);
        // The progress view stays until the callback fills the adapter or shows the error view.
        themeRecyclerView.showProgress();
        loadThemes(categoryKey);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the adapter lets the recycler drop its references to it when the screen is
        // destroyed.
        themeRecyclerView.setAdapter(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home starts the finish transition and still passes the item on to super.
            supportFinishAfterTransition();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Grid ads are enabled only while the screen is started, and onStop disables them again.
        if (themeAdapter != null) {
            themeAdapter.enableAds();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (themeAdapter != null) {
            themeAdapter.disableAds();
        }
    }
}
