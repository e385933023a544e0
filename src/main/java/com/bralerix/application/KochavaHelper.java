/*
 * Static helpers that send session, referral and custom events either through the service
 * registered as SERVICE_KOCHAVA or straight through Tracker. Session reports are gated by
 * ActiveTracker: an event is sent only when shouldReport allows it, and the session is then marked
 * active so the next check can take that into account.
 */
package com.bralerix.application;

import android.content.Context;
import android.content.Intent;

import com.kochava.base.ReferralReceiver;
import com.kochava.base.Tracker;
import com.bralerix.inputmethod.keyboard.service.KochavaService;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.util.ActiveTracker;
import com.bralerix.util.PrefUtils;

public class KochavaHelper {

    public static void reportAppSession() {
        if (ActiveTracker.shouldReportApp(AppHelper.getContext())) {
            KochavaService service = (KochavaService) ServiceManager.getService(ServiceCreator.SERVICE_KOCHAVA);
            service.reportEvent("report_app_session", "");
            ActiveTracker.markAppActive(AppHelper.getContext());
        }
    }

    public static void handleReferral(Context context, Intent intent) {
        KochavaService service = (KochavaService) ServiceManager.getService(ServiceCreator.SERVICE_KOCHAVA);
        service.trackReferral();
        // The service records the referral first, then the raw intent is handed to the SDK's
        // ReferralReceiver as if it had received the broadcast.
        new ReferralReceiver().onReceive(context, intent);
    }

    public static void reportEvent(String event, String payload) {
        Tracker.sendEvent(event, payload);
    }

    public static void reportKeyboardSession() {
        if (ActiveTracker.shouldReportKeyboard(AppHelper.getContext())) {
            KochavaService service = (KochavaService) ServiceManager.getService(ServiceCreator.SERVICE_KOCHAVA);
            service.reportEvent("report_keyboard_session", "");
            ActiveTracker.markKeyboardActive(AppHelper.getContext());
        }

        // This check is separate from the session gate, and after the event is sent the stored
        // setup time is reset to 0.
        if (ActiveTracker.isSetupShownOneDayAgo(AppHelper.getContext())) {
            Tracker.sendEvent("report_active_second_day", "active_second_day");
            PrefUtils.putLong(AppHelper.getContext(),
                    "pref_setup_first_show", 0L);
        }
    }
}
