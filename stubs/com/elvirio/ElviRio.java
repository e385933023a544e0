// Stand-in for the ElviRio ad SDK's entry ElviRio (com.elvirio, not served here): start-up always
// succeeds, on the main thread.
package com.elvirio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ElviRio {

    public static void init(Context context, final ElviRioCallback.Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }
}
