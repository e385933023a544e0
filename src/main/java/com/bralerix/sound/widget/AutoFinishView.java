package com.bralerix.sound.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * Root of a page that is tried out with the keyboard: once the keyboard has shrunk the page and
 * then goes away again, the page closes.
 */
public class AutoFinishView extends FrameLayout {

    private WeakReference<Activity> activityRef;
    private boolean keyboardShown;

    public AutoFinishView(Context context) {
        super(context);
    }

    public AutoFinishView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivityRef(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldh == 0) {
            return;
        }
        if (h < oldh) {
            keyboardShown = true;
        } else if (h > oldh && keyboardShown) {
            Activity activity = activityRef != null ? activityRef.get() : null;
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
