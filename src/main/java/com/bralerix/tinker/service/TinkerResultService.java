/*
 * Handles the outcome of a Tinker patch attempt: it reports success or failure to several logging
 * and analytics channels, stops the separate patch service process, and on success removes the raw
 * patch file. When the inherited checkIfNeedKill agrees, it does not restart at once but registers
 * a one-shot screen-off receiver whose callback kills the current process. ScreenOffWatcher
 * carries that deferral. Its receiver is registered on the application context and removes itself
 * after the first broadcast it gets.
 */
package com.bralerix.tinker.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.bralerix.analytics2.Analytics;
import com.bralerix.config.ConfigUtil;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.EventLogger;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.lib.util.TinkerServiceInternals;
import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;

import java.io.File;

public class TinkerResultService extends DefaultTinkerResultService {
    @Override
    public void onPatchResult(PatchResult result) {
        // A null result is only logged; nothing is reported and the patch process is left running.
        if (result == null) {
            TinkerLog.e("TinkerResultService", "TinkerResultService received null result!!!!");
            return;
        }
        ConfigUtil.debugLog("tinker_load_result: " + result.isSuccess);
        Bundle bundle = new Bundle();
        // Success is encoded as "1" and failure as "0", the same encoding used in the trace event
        // on the next lines.
        bundle.putString("result", result.isSuccess ? "1" : "0");
        EventLogger.getInstance().logEvent("tinker_load_patch_result", bundle, 2);
        TraceLogger.logEventWithParams(getApplicationContext(), "tinker",  "patch_result", "item", Analytics.newParams().putParam("result", result.isSuccess ? "1" : "0"));
        TinkerLog.i("TinkerResultService", "TinkerResultService receive result: %s", result.toString());
        // Runs for both success and failure, after the result has been recorded.
        TinkerServiceInternals.killTinkerPatchServiceProcess(getApplicationContext());
        // on success delete the raw patch file; if needed, restart the process once the screen turns off
        if (result.isSuccess) {
            File rawFile = new File(result.rawPatchFilePath);
            // deleteRawPatchFile comes from DefaultTinkerResultService; only the raw file is
            // removed, not the installed patch.
            deleteRawPatchFile(rawFile);
            // The restart waits for the screen to turn off only when checkIfNeedKill(result) is true.
            if (checkIfNeedKill(result)) {
                TinkerLog.i("TinkerResultService", "tinker wait screen to restart process");
                // The watcher instance is not stored, because the registered receiver holds the
                // listener and keeps it alive until a broadcast arrives.
                new ScreenOffWatcher(getApplicationContext(), new ScreenOffWatcher.OnScreenOffListener() {
                    @Override
                    public void onScreenOff() {
                        Log.d("TinkerResultService", "tinker_restart_process");

                        killSelf();
                    }
                });
            } else {
                TinkerLog.i("TinkerResultService", "I have already install the newly patch version!");
            }
        }
    }

    /**
     * Ends the process this service runs in by its own pid, so nothing placed after the call would
     * run.
     */
    private void killSelf() {
        TinkerLog.i("TinkerResultService", "app is background now, i can kill quietly");
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static class ScreenOffWatcher {
        public interface OnScreenOffListener {
            void onScreenOff();
        }

        /**
         * Registers a receiver for ACTION_SCREEN_OFF only, and the listener may be null, in which
         * case the broadcast is only logged.
         */
        public ScreenOffWatcher(Context context, final OnScreenOffListener listener) {
            IntentFilter intentFilter = new IntentFilter();

            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A null intent maps to an empty action, so the equals check fails instead of
                    // throwing.
                    final String action = (intent == null) ? "" : intent.getAction();
                    TinkerLog.i("TinkerResultService", "ScreenReceiver action [%s] ", action);
                    if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        if (listener != null) {
                            listener.onScreenOff();
                        }
                    }
                    // Unregisters after the first delivered broadcast whatever its action, so the
                    // listener fires at most once per watcher.
                    context.unregisterReceiver(this);
                }
            }, intentFilter);
        }
    }
}
