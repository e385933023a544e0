/*
 * Receives launcher apps split into a recommended list and all the rest.
 */
package com.bralerix.applock;

import com.bralerix.applock.model.AppItem;

import java.util.List;

public interface AppListCallback {
    void onAppsLoaded(List<AppItem> recommends, List<AppItem> others);
}
