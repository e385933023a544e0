package com.bralerix.util;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * A pixel size from a float dimension, rounded as the framework rounds dimension sizes.
     */
    public static int getPixelSize(Context context, float px) {
        int size = (int) (px + 0.5f);
        return size == 0 && px > 0 ? 1 : size;
    }
}
