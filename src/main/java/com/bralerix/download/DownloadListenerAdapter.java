/*
 * Implements every DownloadListener callback with an empty body, so a subclass, such as the
 * listener of the app update download, overrides only the events it handles and silently ignores
 * the others.
 */
package com.bralerix.download;

/**
 * A listener that does nothing, for subclasses that only need some of the callbacks.
 */
public class DownloadListenerAdapter implements DownloadListener {
    @Override
    public void onPrepare(DownloadResult result) {
    }

    @Override
    public void onStart(DownloadTask task, DownloadResult result) {
    }

    @Override
    public void onProgress(DownloadResult result) {
    }

    @Override
    public void onPause(DownloadResult result) {
    }

    @Override
    public void onError(DownloadTask task, DownloadResult result, int errorCode) {
    }

    @Override
    public void onCancel(DownloadTask task, DownloadResult result) {
    }

    @Override
    public void onComplete(DownloadTask task, DownloadResult result) {
    }
}
