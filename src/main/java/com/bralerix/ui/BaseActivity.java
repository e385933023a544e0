/*
 * A base activity that gives screens shared plumbing. It tracks one dialog at a time, keeps a list
 * of Retrofit calls that is cancelled on destroy, and holds a main-thread handler for delayed
 * work, plus snackbar, toast and URL helpers. onStart and onStop send page analytics using hooks
 * that subclasses override: getPageName, getItemName and passThrough. onResume applies a pending
 * redirect to the setup screen from AccountManager2 when canRedirect allows it.
 */
package com.bralerix.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bralerix.analytics.FirebaseReporter;
import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.ikeyboarduirestruct.NavigationActivityNew;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.AccountManager2;
import com.bralerix.util.AdUtils;
import com.bralerix.util.AppLauncher;
import com.bralerix.util.LogUtils;
import com.bralerix.util.PermissionUtils;
import com.qisiemoji.inputmethod.R;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {

    /**
     * The only dialog tracked here, which showDialog replaces and dismissDialog clears.
     */
    private Dialog dialog;
    /**
     * Exists only from onCreate until onDestroy, where it is set to null, so addTask works only in
     * that window.
     */
    private List<Call> tasks;
    /**
     * Bound to the main looper. postDelayed creates it lazily if onCreate has not set it yet.
     */
    private android.os.Handler handler;
    private boolean destroyed = false;

    /**
     * Hook for the page-end event that returns the params unchanged by default. Subclasses may add
     * values or return another instance.
     */
    protected Analytics.Params passThrough(Analytics.Params params) {
        return params;
    }

    /**
     * Dismisses the current dialog first, so at most one tracked dialog is showing.
     */
    public void showDialog(Dialog dialog) {
        dismissDialog();
        this.dialog = dialog;
        this.dialog.show();
    }

    protected void addTask(Call task) {
        tasks.add(task);
    }

    /**
     * Negative dismisses and then calls dismissCallback. Positive tries to open the app settings,
     * logs a failure to start them, then dismisses and calls settingsCallback. Either callback may
     * be null.
     */
    public void showPermissionDialog(final MaterialDialog.SingleButtonCallback dismissCallback, final MaterialDialog.SingleButtonCallback settingsCallback) {
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.error_permission_title)
                .content(getString(R.string.error_permission_content, getString(R.string.english_ime_name_short)))
                .negativeText(R.string.dismiss)
                .positiveText(R.string.setting_settings)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        if (dismissCallback != null) {
                            dismissCallback.onClick(dialog, which);
                        }
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Intent intent = PermissionUtils.getAppSettingsIntent(BaseActivity.this);
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                        dialog.dismiss();
                        if (settingsCallback != null) {
                            settingsCallback.onClick(dialog, which);
                        }
                    }
                })
                .build();
        showDialog(dialog);
    }

    /**
     * Does nothing if the handler was never created or the runnable is null.
     */
    public void removeCallbacks(Runnable runnable) {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    public void postDelayed(Runnable runnable, long delay) {
        if (handler == null) {
            handler = new android.os.Handler(Looper.getMainLooper());
        }
        handler.postDelayed(runnable, delay);
    }

    /**
     * Negative calls preCallback and positive calls afterCallback, each after the dialog is
     * dismissed. Both may be null.
     */
    public void showMessageDialog(String message, final MaterialDialog.SingleButtonCallback preCallback, final MaterialDialog.SingleButtonCallback afterCallback) {
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .content(message)
                .negativeText(R.string.dismiss)
                .positiveText(R.string.action_ok)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        if (preCallback != null) {
                            preCallback.onClick(dialog, which);
                        }
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        if (afterCallback != null) {
                            afterCallback.onClick(dialog, which);
                        }
                    }
                }).build();
        showDialog(dialog);
    }

    /**
     * Shows nothing when getRootView returns null, for example while the decor view has no
     * children.
     */
    public void showSnackbar(int resId) {
        if (getRootView() != null) {
            Snackbar.make(getRootView(), resId, Snackbar.LENGTH_SHORT).show();
        }
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    protected void trackScreen(String screenName) {
        FirebaseReporter.getInstance().getAnalytics().setCurrentScreen(this, screenName, null);
    }

    /**
     * Walks the list from the end and cancels only calls that were executed and not yet cancelled.
     * Null entries and calls never executed are left alone.
     */
    protected void cancelTasks(List<Call> tasks) {
        for (int i = tasks.size() - 1; i >= 0; i--) {
            Call task = tasks.get(i);
            if (task != null && task.isExecuted()) {
                if (!task.isCanceled()) {
                    task.cancel();
                }
            }
        }
    }

    public boolean isDetailDownload(String nativeLink) {
        return AppLauncher.openStoreDetail(this, nativeLink, "DetailDownload");
    }

    /**
     * Returns false if parsing fails or no activity handles the VIEW intent, because the exception
     * is swallowed.
     */
    public boolean openUrl(String url) {
        boolean success = false;
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
            success = true;
        } catch (Exception e) {
        }
        return success;
    }

    /**
     * Null by default, which turns off page start and end tracking in onStart and onStop.
     */
    public String getPageName() {
        return null;
    }

    public String getItemName() {
        return null;
    }

    /**
     * When a subclass returns false, onResume discards a pending redirect instead of following it.
     */
    public boolean canRedirect() {
        return true;
    }

    /**
     * Returns the decor view's first child, or null if it has none. The cast assumes the decor
     * view is a ViewGroup.
     */
    public View getRootView() {
        View view = getWindow().getDecorView();
        if (view == null) {
            return null;
        }
        if (((ViewGroup) view).getChildCount() == 0) {
            return null;
        }
        return (((ViewGroup) view).getChildAt(0));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The list is created before super.onCreate so that it already exists while the superclass
        // sets up.
        tasks = new ArrayList<>();
        super.onCreate(savedInstanceState);
        AppHelper.setContext(getApplicationContext());
        destroyed = false;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onDestroy() {
        // Marks the activity destroyed first, then dismisses the dialog, cancels the calls, and
        // clears and releases the list before the superclass teardown.
        destroyed = true;
        dismissDialog();
        cancelTasks(tasks);
        tasks.clear();
        tasks = null;
        AdUtils.destroy(getApplicationContext());
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removes the window background on every screen except BaseDetailActivity subclasses.
        if (!(this instanceof BaseDetailActivity)) {
            getWindow().setBackgroundDrawable(null);
        }
        AccountManager2 accountManager2 = AccountManager2.getInstance();
        // A setup redirect launches NavigationActivityNew in a cleared task and then clears the
        // pending flag. If canRedirect is false, the flag is cleared with no navigation. A pending
        // redirect that is not to setup stays pending.
        if (accountManager2.hasPendingRedirect()) {
            if (canRedirect()) {
                if (accountManager2.isRedirectToSetup()) {
                    Intent intent = new Intent(this, NavigationActivityNew.class);
                    intent.putExtra("key_source", "other");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    accountManager2.clearPendingRedirect();
                }
            } else {
                accountManager2.clearPendingRedirect();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Page start is logged only for a non-empty name, but trackScreen runs anyway and may
        // receive null.
        String pageName = getPageName();
        if (!TextUtils.isEmpty(pageName)) {
            TraceLogger.trackPageStart(this, getPageName());
        }
        trackScreen(pageName);
    }

    @Override
    protected void onStop() {
        // The item param is added only when non-empty, and passThrough can then add more before
        // the page-end event.
        if (!TextUtils.isEmpty(getPageName())) {
            String item = getItemName();
            Analytics.Params params = Analytics.newParams();
            if (!TextUtils.isEmpty(item)) {
                params.putParam("item", item);
            }
            // Subclasses add their own values to the page-end event.
            params = passThrough(params);
            TraceLogger.trackPageEnd(this, getPageName(), params, false);
        }
        // Clears the current analytics screen on every stop, whether or not a page name exists.
        FirebaseReporter.getInstance().getAnalytics().setCurrentScreen(this, null, null);
        super.onStop();
    }

    /**
     * Dismisses only a dialog that is showing, but always forgets the reference.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * True from the start of onDestroy, and set back to false by onCreate.
     */
    public boolean isActivityDestroyed() {
        return destroyed;
    }
}
