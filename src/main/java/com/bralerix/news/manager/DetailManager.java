package com.bralerix.news.manager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Opens the page of a list row by its url, in the browser. The page is opened once the click has been
 * handled; a second click that comes before then opens nothing more, and stopping or releasing
 * the list drops an open that has not happened yet.
 */
public class DetailManager {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    public DetailManager(Context context) {
        this.context = context;
    }

    public void openDetail(final String url) {
        if (TextUtils.isEmpty(url) || pending != null) {
            return;
        }
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        };
        handler.post(pending);
    }

    /** Drops a detail page that was asked for but not opened yet. */
    public void stop() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }

    public void release() {
        stop();
    }
}
