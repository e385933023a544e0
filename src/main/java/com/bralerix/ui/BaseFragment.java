/*
 * Base fragment that ties page-view analytics, a main-thread Handler, a list of Retrofit calls and
 * one dialog to the fragment lifecycle. onCreate creates the handler and the call list. onDestroy
 * cancels the calls, clears pending callbacks and the dialog, then passes the fragment to
 * LeakCanary's watcher if one exists. Page tracking runs only for subclasses that return a page
 * name: setUserVisibleHint starts or ends it, onStart and onStop resume and end it while
 * pageVisible is set, and endPageLog sends the parent page name plus any params added in
 * prepareEvent.
 */
package com.bralerix.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppInitializer;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.news.util.NewsHelper;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment {

    protected Analytics.Params prepareEvent(Analytics.Params params) {
        return params;
    }

    /**
     * Any dialog already held is dismissed first, so only the latest one is tracked and closed by
     * dismissDialog or onDestroy.
     */
    public void showDialog(Dialog dialog) {
        dismissDialog();
        this.dialog = dialog;
        this.dialog.show();
    }

    private void endPageLog() {
        String parentPageName;
        if (getActivity() instanceof BaseActivity) {
            parentPageName = ((BaseActivity) getActivity()).getPageName();
        } else {
            parentPageName = getActivity().getClass().getSimpleName();
        }
        Analytics.Params params = Analytics.newParams();
        prepareEvent(params);
        TraceLogger.trackFragmentEnd(getContext(), parentPageName, getPageName(), params);
    }

    private Handler handler;
    private List<Call> tasks;
    private Dialog dialog;

    /**
     * tasks is null before onCreate and after onDestroy, so a call outside that window throws a
     * NullPointerException.
     */
    protected void addTask(Call task) {
        tasks.add(task);
    }

    public void removeCallback(Runnable runnable) {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Returns false only before onCreate has built the handler; after onDestroy the handler is
     * kept, so posts still return true.
     */
    public boolean postDelayedTask(Runnable runnable, long delay) {
        if (handler == null) {
            return false;
        }
        handler.postDelayed(runnable, delay);
        return true;
    }

    public void onVisibilityChanged(boolean visible) {
    }

    protected void cancelTasks(List<Call> clses) {
        if (clses != null && clses.size() > 0) {
            for (Call task : clses) {
                // Calls that were never executed are skipped, and each executed call is cancelled
                // at most once.
                if (task != null && task.isExecuted() && !task.isCanceled()) {
                    task.cancel();
                }
            }
        }
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    protected void onFirstVisible() {
    }

    public String getPageName() {
        return null;
    }

    private boolean initialized = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!initialized) {
            initialized = true;
            onFirstVisible();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        handler = new Handler(getActivity().getMainLooper());
        tasks = new ArrayList<>();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        cancelTasks(tasks);
        tasks.clear();
        tasks = null;
        // A null token removes every pending callback and message, including those posted through
        // postDelayedTask.
        handler.removeCallbacksAndMessages(null);
        dismissDialog();
        super.onDestroy();
        com.squareup.leakcanary.RefWatcher watcher = AppInitializer.getWatcher();
        if (watcher != null) {
            watcher.watch(this);
        }
    }

    private boolean pageVisible = false;

    @Override
    public void onStart() {
        super.onStart();
        if (pageVisible) {
            TraceLogger.trackFragmentStart(getPageName());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (pageVisible) {
            endPageLog();
        }
        NewsHelper.release(getContext());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This runs on every visible hint that has a context, so onFirstVisible can run more than
        // once here; setting initialized only stops onActivityCreated from also calling it.
        if (isVisibleToUser && getContext() != null) {
            initialized = true;
            onFirstVisible();
        }
        // Hiding with a context ends tracking once, because pageVisible guards a second end;
        // showing starts tracking even when no context is attached yet.
        if (!TextUtils.isEmpty(getPageName())) {
            if (getContext() != null && !isVisibleToUser) {
                if (pageVisible) {
                    pageVisible = false;
                    endPageLog();
                }
            } else if (isVisibleToUser) {
                pageVisible = true;
                TraceLogger.trackFragmentStart(getPageName());
            }
        }
    }
}
