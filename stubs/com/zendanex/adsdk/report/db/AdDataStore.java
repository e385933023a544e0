// Stand-in for the native-ad SDK's AdDataStore (com.zendanex.adsdk, the part the first commit
// lacks): the SDK's store of ad records; nothing is stored, so there is nothing to delete.
package com.zendanex.adsdk.report.db;

import android.content.Context;

public class AdDataStore {

    public static void deleteExpired(Context context) {
    }

    public static void deleteOldRecords(Context context) {
    }
}
