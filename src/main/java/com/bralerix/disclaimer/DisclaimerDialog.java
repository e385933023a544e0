/*
 * Shows a modal disclaimer that closes only through its agree button. Agreeing starts logging and
 * tracking, checks dictionary updates when needed, logs a setup launch event and sets up the SDK
 * through FacebookReporter. It then stores can_show_disclaimer as false and dismisses the dialog.
 */
package com.bralerix.disclaimer;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.kika.pluto.sdk.PlutoTracker;
import com.bralerix.analytics.FacebookReporter;
import com.bralerix.application.AppHelper;
import com.bralerix.analytics2.Analytics;
import com.bralerix.inputmethod.keyboard.service.LogService;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.dictdownload.DictDownloadManager;
import com.bralerix.dictdownload.LanguageManager;
import com.bralerix.util.PrefUtils;
import com.qisiemoji.inputmethod.R;

public class DisclaimerDialog {

    public static void show(final Context context) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .customView(R.layout.disclaimer_popup_window, false)
                .build();
        // Together these calls block the back key and outside taps, so agree is the only way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View view = dialog.getCustomView();
        if (view != null) {
            TextView agree = (TextView) view.findViewById(R.id.agree);
            agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // A second tap after dismissal returns here, so the setup below runs at most
                    // once per dialog.
                    if (!dialog.isShowing()) {
                        return;
                    }
                    LogService.setEnabled(true);
                    PlutoTracker.init(AppHelper.getContext());
                    // Dictionary updates are checked only when LanguageManager reports that a
                    // download is needed.
                    if (LanguageManager.needsDownload()) {
                        DictDownloadManager.getInstance().checkDictUpdates();
                    }
                    TraceLogger.logParams(
                            AppHelper.getContext(),
                            new Analytics.Params()
                                    .putParam("kb_lang", "")
                                    .putParam("launch_type", "setup"));
                    FacebookReporter.getInstance().initFacebookSdk(AppHelper.getContext());
                    PrefUtils.putBoolean(context, "can_show_disclaimer", false);
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }
}
