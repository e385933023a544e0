package com.android.inputmethod.latin.helper;

import com.bralerix.model.app.NewsList;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Loads the featured news ahead, into the HTTP cache, so that the news page that a news push or
 * the news tab opens shows at once. run() loads on the calling thread, start() on a thread of its
 * own; cancel() stops the load.
 */
public class LatinPushTask implements Runnable {
    private volatile boolean cancelled;
    private volatile Call<ResultData<NewsList>> call;

    public void start() {
        new Thread(this, "LatinPushTask").start();
    }

    public void cancel() {
        cancelled = true;
        final Call<ResultData<NewsList>> current = call;
        if (current != null) {
            current.cancel();
        }
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        final Call<ResultData<NewsList>> current = RequestManager.getInstance().getDefaultApi().getFeaturedNews();
        call = current;
        if (cancelled) {
            current.cancel();
            return;
        }
        try {
            final Response<ResultData<NewsList>> response = current.execute();
            final ResultData<NewsList> body = response.isSuccessful() ? response.body() : null;
            LatinUtils.setNewsLoaded(body != null && body.data != null && body.data.newsList != null
                    && !body.data.newsList.isEmpty());
        } catch (IOException e) {
            // the news page loads it itself then
        }
    }
}
