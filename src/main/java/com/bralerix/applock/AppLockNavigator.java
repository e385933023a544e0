package com.bralerix.applock;

import android.app.Activity;
import android.content.Intent;

/**
 * Where the lock screen goes when it is left without unlocking.
 */
public class AppLockNavigator {

    /**
     * Back on the lock screen of a locked app must not return to that app: the home screen is
     * brought up instead and the lock screen closes.
     */
    public static void navigateBack(Activity activity) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(home);
        activity.finish();
    }
}
