package com.bralerix.news.data.request;

/**
 * Receives a request's outcome on the main thread; cancelled tasks never report.
 */
public interface NewsCallback {
    void onSuccess(NewsRequest2 request, NewsResponse response);
    void onError(NewsRequest2 request, NewsResponse response);
}
