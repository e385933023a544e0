package com.bralerix.datacollect.config;

import android.content.Context;

/**
 * Values sent along with the app's requests.
 */
public class CollectConfig {
    public static class Settings {
        private static String installTime;

        /**
         * Reads the first install time of the app; RequestManager.init calls it.
         */
        public static void init(Context context) {
            try {
                installTime = String.valueOf(context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).firstInstallTime);
            } catch (Exception e) {
                installTime = null;
            }
        }

        /**
         * Milliseconds since the epoch, as a string; null before init.
         */
        public static String getInstallTime() {
            return installTime;
        }
    }
}
