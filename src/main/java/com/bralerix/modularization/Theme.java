/*
 * Abstract theme module using the same callback-supplied, lazily created singleton as the other
 * modules. It adds a static helper that reads an app's display name and abstract methods to get
 * and set a theme typeface.
 */
package com.bralerix.modularization;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

public abstract class Theme extends ModuleBase {
    public static String MODULE_NAME = "Theme";

    private static volatile Theme sInstance = null;
    private static InstanceCallback sGetInstanceCallback = null;

    /**
     * Looks up the string resource app_name by name in the context's own package. Returns null
     * when the context is null, the resource is missing (id 0) or any lookup throws, since the
     * catch discards the exception.
     */
    public static String getAppName(Context context) {
        String applicationName = null;
        try {
            if (null != context) {
                Resources resources = context.getResources();
                int strLableId = resources.getIdentifier(context.getPackageName()+":string/app_name", null, null);
                if(strLableId != 0) {
                    applicationName = resources.getString(strLableId);
                }
            }
        } catch (Exception e) {
        }
        return applicationName;
    }

    public static Theme getInstance() {
        if (sInstance == null) {
            synchronized (Theme.class) {
                if (sInstance == null) {
                    // The callback must be registered first; the instance is created at most once.
                    sInstance = (Theme) sGetInstanceCallback.create();
                }
            }
        }
        return sInstance;
    }

    public static boolean isSupport() {
        return ModuleRegistry.isSupported(MODULE_NAME);
    }

    public static void setGetInstanceCallback(InstanceCallback callback) {
        sGetInstanceCallback = callback;
    }

    public abstract Typeface getThemeFontType();

    public abstract void setThemeFontType(Typeface typeface);
}
