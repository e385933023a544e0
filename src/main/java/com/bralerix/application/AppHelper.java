/*
 * Static wrappers around the IMEApplicationLike singleton, so code without an application
 * reference can reach its context, main handler, billing helper and job dispatcher. Only the
 * context and handler getters have fallbacks.
 */
package com.bralerix.application;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.bralerix.billing.IabHelper;

/**
 * Static access to application-wide objects. Every method but getContext and getMainHandler2
 * dereferences getInstance(), which is null before IMEApplicationLike.onCreate.
 */
public class AppHelper {

    private static Context appContext;

    /**
     * Prefers the Application held by the singleton, then the context stored by setContext, and
     * returns null if neither is available.
     */
    public static Context getContext() {
        IMEApplicationLike instance = IMEApplicationLike.getInstance();
        Context context = instance != null ? instance.getApplication() : null;
        if (context == null) {
            context = appContext;
        }
        return context;
    }

    /**
     * The first non-null context given is kept, and later calls cannot replace it.
     */
    public static void setContext(Context context) {
        if (appContext == null) {
            appContext = context;
        }
    }

    public static Handler getMainHandler2() {
        if (IMEApplicationLike.getInstance() == null ||
                IMEApplicationLike.getInstance().getMainHandler() == null) {
            // Each fallback call builds a new main-looper Handler, so callbacks posted through one
            // cannot be removed through another.
            return new Handler(Looper.getMainLooper());
        }
        return IMEApplicationLike.getInstance().getMainHandler();
    }

    public static boolean isNewUserFirstOpen2() {
        return IMEApplicationLike.getInstance().isNewUserFirstOpen();
    }

    public static IabHelper getIabHelper2() {
        return IMEApplicationLike.getInstance().getIabHelper();
    }

    public static boolean isIabHelperSuccess2() {
        return IMEApplicationLike.getInstance().isIabHelperSuccess();
    }

    public static void setupIabHelper2() {
        IMEApplicationLike.getInstance().setupIabHelper();
    }

    public static void destroyIabHelper2() {
        IMEApplicationLike.getInstance().destroyIabHelper();
    }

    public static FirebaseJobDispatcher getFirebaseJobDispatcher2() {
        return IMEApplicationLike.getInstance().getFirebaseJobDispatcher();
    }
}
