// Stand-in for KikClient of the Kik API (com.kik.kikapi), not served here. When the Kik app is
// installed the message is handed to it with ACTION_SEND (its text, or a photo's image); otherwise
// the message's Android fallback URL is opened.
package com.kik.kikapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class KikClient {

    private static final String KIK_PACKAGE = "kik.android";
    private static final KikClient INSTANCE = new KikClient();

    public static KikClient getInstance() {
        return INSTANCE;
    }

    public void sendKikMessage(Context context, KikMessage message) {
        Intent intent;
        if (isKikInstalled(context)) {
            intent = message.getShareIntent(context);
            if (intent == null) {
                return;
            }
            intent.setPackage(KIK_PACKAGE);
        } else {
            String url = message.getFallbackUrl(KikMessage.KikMessagePlatform.KIK_MESSAGE_PLATFORM_ANDROID);
            if (url == null) {
                return;
            }
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // nothing can take the message
        }
    }

    private static boolean isKikInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(KIK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
