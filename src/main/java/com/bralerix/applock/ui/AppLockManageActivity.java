/*
 * Screen where the user picks which apps to lock. onCreate shows a progress bar and asks
 * AppLockManager for a background scan. onAppsLoaded fills a shared item list with a recommended
 * heading, the recommended apps, an others heading and the remaining apps, then refreshes the
 * adapter that holds that same list. Toggling a row edits the manager's live locked set directly,
 * onPause saves that set to preferences, and onStop logs the locked packages as one comma-joined
 * string.
 */
package com.bralerix.applock.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.bralerix.analytics2.Analytics;
import com.bralerix.applock.AppListCallback;
import com.bralerix.applock.AppLockManager;
import com.bralerix.applock.model.AppItem;
import com.bralerix.applock.model.BaseItem;
import com.bralerix.applock.model.TitleItem;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.ui.BaseActivity;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AppLockManageActivity extends BaseActivity implements View.OnClickListener, AppListCallback, AppLockAdapter.OnAppCheckedListener {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * The same list object is handed to the adapter in onCreate, so it is cleared and refilled in
     * place rather than replaced.
     */
    private List<BaseItem> items = new ArrayList<>();

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, AppLockManageActivity.class);
        // NEW_TASK lets a non-activity context start this screen; CLEAR_TOP removes screens above
        // an existing instance of it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void onLockToggled(AppItem item, boolean isLock) {
        // Edits take effect in the manager at once because this is the live set, but they reach
        // preferences only when onPause calls saveLockedPackages.
        Set<String> lockedPackages = AppLockManager.getInstance().getLockedPackages();
        if (isLock) {
            lockedPackages.add(item.packageName);
        } else {
            lockedPackages.remove(item.packageName);
        }
    }

    @Override
    public void onAppsLoaded(List<AppItem> recommends, List<AppItem> others) {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        // Headings appear only when something is recommended; otherwise the list holds just the
        // other apps. Example: 2 recommended and 5 others give 1 + 2 + 1 + 5 = 9 rows.
        if (recommends.size() > 0) {
            items.add(new TitleItem(getString(R.string.recommend)));
            items.addAll(recommends);
            items.add(new TitleItem(getString(R.string.others)));
        }
        items.addAll(others);
        // The adapter holds this same list, so notifying it is enough to show the new rows.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.action:
                startActivity(new Intent(AppLockManageActivity.this,
                        AppLockSettingsActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_manage);

        AppCompatImageView backView = (AppCompatImageView) findViewById(R.id.back);
        backView.setOnClickListener(this);
        ((AppCompatTextView) findViewById(com.elvirio.R.id.title)).setText(R.string.title_app_lock);
        AppCompatImageView settingView = (AppCompatImageView) findViewById(R.id.action);
        settingView.setOnClickListener(this);
        settingView.setImageResource(R.drawable.ic_setting);
        settingView.setVisibility(View.VISIBLE);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        AppLockAdapter adapter = new AppLockAdapter();
        recyclerView.setAdapter(adapter);
        // Passes the field itself, which onAppsLoaded later refills.
        adapter.setItems(items);
        adapter.setListener(this);

        // The list stays hidden until onAppsLoaded swaps these two visibilities.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        AppLockManager.getInstance().loadAppsAsync(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved on every pause, so toggles made here are stored once the screen leaves the
        // foreground.
        AppLockManager.getInstance().saveLockedPackages();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.Params params = new Analytics.Params();
        StringBuilder sb = new StringBuilder();
        // Example: locked packages a and b give "a,b," with a trailing comma; the order follows
        // the hash set's iteration order.
        for (String item : AppLockManager.getInstance().getLockedPackages()) {
            sb.append(item).append(",");
        }
        params.putParam("apps", sb.toString());
        TraceLogger.logPageEvent(this, "app_lock_manage", "leave", "item", params);
    }
}
