// Stand-in for com.google.firebase.FirebaseApp (firebase-common), not served here: initializeApp keeps
// the application context and answers the one app instance.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp sInstance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sInstance == null) {
            Context app = context.getApplicationContext();
            sInstance = new FirebaseApp(app != null ? app : context);
        }
        return sInstance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
