package com.bralerix.inputmethod.keyboard.gif;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a GIF or sticker file to a path on a pool thread. A file already at the path is taken
 * as done. The callback runs on the main thread.
 */
public class GifDownloader {

    public interface DownloadCallback {
        void onStart();

        void onComplete();

        void onFailed();
    }

    public static void download(Context context, final String url, final String destPath, final DownloadCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                callback.onStart();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                return fetch(url, new File(destPath));
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                if (ok) {
                    callback.onComplete();
                } else {
                    callback.onFailed();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Writes to a temporary file first, so a broken download never leaves a partial file at the
     * destination.
     */
    static boolean fetch(String url, File dest) {
        if (dest.exists() && dest.length() > 0) {
            return true;
        }
        File tmp = new File(dest.getPath() + "." + Thread.currentThread().getId() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() / 100 != 2) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            return tmp.renameTo(dest);
        } catch (Exception e) {
            tmp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
