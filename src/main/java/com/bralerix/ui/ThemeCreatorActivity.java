/*
 * Picks an image with the system content picker, sends the chosen Uri to ImageScissorActivity for
 * cropping, then decodes the cropped result off the main thread and saves it as a file that
 * becomes the image of a new custom theme, which is made current. Control passes from onCreate,
 * which sends the pick request, to onActivityResult, which turns the pick result into a crop
 * request and the crop result into a SaveBackgroundTask. The task's listener callbacks then lead
 * to applyBackground, which finishes the activity. A cancelled or empty result at either step ends
 * the activity, and saveTask is the only state held between steps.
 */
package com.bralerix.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.advanced.CustomKeyboardTheme;
import com.bralerix.model.CustomTheme2;
import com.bralerix.util.FileUtils2;
import com.bralerix.util.LogUtils;

import java.io.File;
import java.io.InputStream;

/**
 * Makes a custom keyboard theme from a picture: the user picks an image, crops it in
 * ImageScissorActivity, and the cropped image becomes the background of a new custom theme that
 * is added and applied.
 */
public class ThemeCreatorActivity extends BaseActivity {

    /**
     * The two request codes let onActivityResult tell a picked image from a cropped one; both
     * results carry the image Uri in their data.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_CROP_IMAGE = 2;

    /**
     * Kept so that onDestroy can cancel a save that is still running.
     */
    private SaveBackgroundTask saveTask;

    public static Intent createIntent(Context context) {
        return new Intent(context, ThemeCreatorActivity.class);
    }

    /**
     * Progress of a task that turns a picture into a bitmap.
     */
    public interface BitmapTaskListener {
        /**
         * SaveBackgroundTask reports count as -1.
         */
        void onTaskSuccess(AsyncTask task, Bitmap bitmap, int count);

        void onTaskFailed(AsyncTask task);

        void onTaskStart(AsyncTask task);
    }

    @Override
    public String getPageName() {
        return "theme_creator";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity is still waiting for the result of the earlier request, so picking
        // again would open a second picker on top of the first.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            try {
                startActivityForResult(pick, REQUEST_PICK_IMAGE);
            } catch (ActivityNotFoundException e) {
                LogUtils.reportException(e);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This check covers both request codes, because each step needs a Uri from the result to
        // go on.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        if (requestCode == REQUEST_PICK_IMAGE) {
            startActivityForResult(ImageScissorActivity.createIntent(this, data.getData()), REQUEST_CROP_IMAGE);
        } else if (requestCode == REQUEST_CROP_IMAGE) {
            // The task uses the application context for its content resolver and file saving; only
            // the listener below reaches back into this activity.
            saveTask = new SaveBackgroundTask(getApplicationContext(), data.getData(), new BitmapTaskListener() {
                @Override
                public void onTaskSuccess(AsyncTask task, Bitmap bitmap, int count) {
                    dismissDialog();
                    // The task's file field is set in doInBackground, and success is reported only
                    // when that save returned a file, so it is non-null here.
                    applyBackground(((SaveBackgroundTask) task).file);
                }

                @Override
                public void onTaskFailed(AsyncTask task) {
                    dismissDialog();
                    finish();
                }

                @Override
                public void onTaskStart(AsyncTask task) {
                    ProgressDialog progressDialog = new ProgressDialog(ThemeCreatorActivity.this);
                    // A non-cancelable dialog keeps the user on this screen until the save
                    // succeeds or fails.
                    progressDialog.setCancelable(false);
                    showDialog(progressDialog);
                }
            });
            // The thread pool executor runs this task without waiting behind other AsyncTasks on
            // the default serial executor.
            saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The saved picture is the background, preview and original of the new theme, which is then
     * applied.
     */
    private void applyBackground(File file) {
        CustomTheme2 theme = new CustomTheme2();
        theme.timeStamp = System.currentTimeMillis();
        // One saved file serves as the background, the preview and the original image alike.
        theme.backgroundImagePath = file.getAbsolutePath();
        theme.previewImagePath = file.getAbsolutePath();
        theme.originalImagePath = file.getAbsolutePath();
        theme.isSaved = true;
        // addCustomTheme returns the keyboard theme object that setCurrentTheme needs.
        CustomKeyboardTheme keyboardTheme = ThemeManager.getInstance().addCustomTheme(theme);
        ThemeManager.getInstance().setCurrentTheme(keyboardTheme, false);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (saveTask != null) {
            // A cancelled AsyncTask does not call onPostExecute, so the listener will not touch
            // dialogs of a destroyed activity.
            saveTask.cancel(true);
            saveTask = null;
        }
        super.onDestroy();
    }

    /**
     * Decodes the cropped picture and saves it into the app's files off the main thread. A null
     * result means failure.
     */
    private static class SaveBackgroundTask extends AsyncTask<Void, Void, Bitmap> {
        private final Context context;
        private final Uri uri;
        private final BitmapTaskListener callback;
        /**
         * Written on the worker thread and read in onTaskSuccess on the main thread.
         */
        File file;

        SaveBackgroundTask(Context context, Uri uri, BitmapTaskListener callback) {
            this.context = context;
            this.uri = uri;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground starts, so the progress dialog is
            // shown first.
            callback.onTaskStart(this);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            ContentResolver resolver = context.getContentResolver();
            InputStream in = null;
            try {
                in = resolver.openInputStream(uri);
                // decodeStream returns null for data it cannot decode; in that case no file is
                // saved and file stays null.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    file = FileUtils2.saveBitmap(context, bitmap);
                }
                // Success needs both a decoded bitmap and a saved file; a bitmap whose save
                // returned null counts as failure.
                return file != null ? bitmap : null;
            } catch (Exception e) {
                // Any exception, for example from opening the Uri, is reported and counts as a
                // failure.
                LogUtils.reportException(e);
                return null;
            } finally {
                // Runs on every path, including returns and exceptions.
                FileUtils2.closeQuietly(in);
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                // onPostExecute runs on the main thread, so the listener may update the UI.
                callback.onTaskSuccess(this, bitmap, -1);
            } else {
                callback.onTaskFailed(this);
            }
        }
    }
}
