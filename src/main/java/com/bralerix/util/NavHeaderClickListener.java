package com.bralerix.util;

import android.app.Activity;
import android.view.View;

/**
 * A tap on the drawer header of a build without accounts opens the app's store page.
 */
public class NavHeaderClickListener implements View.OnClickListener {

    private final Activity activity;

    public NavHeaderClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppLauncher.openStorePage(activity, activity.getPackageName());
    }
}
