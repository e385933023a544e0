/*
 * One launcher app row for the lock list, holding its label, icon, package and lock state,
 * reported with type code 2.
 */
package com.bralerix.applock.model;

import android.graphics.drawable.Drawable;

public class AppItem extends BaseItem {
    public String appName;
    public Drawable appIcon;
    public String packageName;
    public boolean isLocked;
    public boolean isRecommend;

    @Override
    public int getType() {
        return 2;
    }
}
