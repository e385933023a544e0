package com.bralerix.tinker;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.bralerix.config.ConfigManager;
import com.bralerix.config.HotFixConfig;
import com.bralerix.request.RequestManager;
import com.bralerix.tinker.service.TinkerResultService;
import com.bralerix.util.NetworkUtils;
import com.bralerix.util.PrefUtils;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.util.UpgradePatchRetry;

import java.io.File;

import okhttp3.Request;

/**
 * Sets Tinker up for the application delegate, and fetches the hot-fix patch that the strategy
 * config (HotFixConfig: version, url, rate) names.
 */
public class TinkerManager {
    private static final String TAG = "TinkerManager";

    /**
     * A crash this soon after the start of a process that runs a patch counts against the patch.
     */
    private static final long QUICK_CRASH_ELAPSE = 10 * 1000L;

    private static ApplicationLike applicationLike;
    private static boolean installed = false;
    private static boolean fetching = false;

    public static void setApplicationLike(ApplicationLike appLike) {
        applicationLike = appLike;
    }

    public static ApplicationLike getApplicationLike() {
        return applicationLike;
    }

    /**
     * A crash right after the start of a patched process removes the patch, so a bad patch can't
     * keep the app from starting. The crash then goes on to the handler that was there before.
     */
    public static void installUncaughtHandler() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                ApplicationLike appLike = applicationLike;
                if (appLike != null && TinkerApplicationHelper.isTinkerLoadSuccess(appLike)
                        && SystemClock.elapsedRealtime() - appLike.getApplicationStartElapsedTime() < QUICK_CRASH_ELAPSE) {
                    Log.e(TAG, "quick crash in a patched process, clean the patch");
                    TinkerApplicationHelper.cleanPatch(appLike);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }

    public static void setRetryEnabled(boolean enabled) {
        UpgradePatchRetry.getInstance(applicationLike.getApplication()).setRetryEnable(enabled);
    }

    /**
     * Installs Tinker once per process, with TinkerResultService for the patch results.
     */
    public static void installTinker(ApplicationLike appLike) {
        if (installed) {
            return;
        }
        Context context = appLike.getApplication();
        TinkerInstaller.install(appLike, new DefaultLoadReporter(context), new DefaultPatchReporter(context),
                new DefaultPatchListener(context), TinkerResultService.class, new UpgradePatch());
        installed = true;
    }

    /**
     * Downloads the patch of the hot-fix config when its version is newer than the last one
     * fetched and this device falls within its rate (percent of devices), then hands it to
     * Tinker. Runs the download off the calling thread.
     */
    public static void fetchPatchIfNeeded(Context context) {
        final HotFixConfig config = ConfigManager.getInstance().getHotFixConfig();
        if (config == null || TextUtils.isEmpty(config.url) || fetching) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        if (config.version <= PrefUtils.getLong(appContext, "pref_tinker_patch_version", 0L)) {
            return;
        }
        if (Math.abs(NetworkUtils.getDeviceId(appContext).hashCode() % 100) >= config.rate) {
            return;
        }
        if (!NetworkUtils.isNetworkConnected(appContext)) {
            return;
        }
        fetching = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File patch = new File(appContext.getFilesDir(), "patch_" + config.version + ".apk");
                if (RequestManager.getInstance().downloadFile(new Request.Builder().url(config.url).build(),
                        patch.getAbsolutePath())) {
                    PrefUtils.putLong(appContext, "pref_tinker_patch_version", config.version);
                    TinkerInstaller.onReceiveUpgradePatch(appContext, patch.getAbsolutePath());
                } else {
                    Log.w(TAG, "patch download failed: " + config.url);
                }
                fetching = false;
            }
        }, TAG).start();
    }
}
