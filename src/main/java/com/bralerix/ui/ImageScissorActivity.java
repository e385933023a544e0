/*
 * Lets the user crop an image given as the intent's data Uri and returns the crop as a content
 * Uri. onCreate starts BitmapLoadTask on the thread pool. The task decodes the image through the
 * ContentResolver, scales it so the longer side is at most 1920 px and logs the elapsed time. It
 * reports back through a ThemeCreatorActivity.BitmapTaskListener that shows a progress dialog on
 * start, puts the bitmap into the crop view on success, and closes the screen on failure. The
 * apply button crops at a fixed viewport ratio, saves the bitmap to a file and returns a
 * FileProvider Uri as the RESULT_OK data.
 */
package com.bralerix.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.Toast;

import com.lyft.android.scissors.CropBorderView;
import com.bralerix.manager.EventLogger;
import com.bralerix.util.FileUtils2;
import com.bralerix.util.LogUtils;
import com.qisiemoji.inputmethod.R;

import java.io.File;
import java.io.IOException;

public class ImageScissorActivity extends BaseActivity {

    /**
     * The image to crop, taken from the launching intent's data.
     */
    private Uri sourceUri;


    private static class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {

        private Uri uri;
        private ContentResolver resolver;

        private ThemeCreatorActivity.BitmapTaskListener callback;

        BitmapLoadTask(ContentResolver resolver, Uri uri, ThemeCreatorActivity.BitmapTaskListener callback) {
            this.resolver = resolver;
            this.uri = uri;
            this.callback = callback;
        }

        /**
         * Returns null when no descriptor is opened or when BitmapFactory cannot decode the
         * content. IOException from opening goes to doInBackground, which catches it.
         */
        private Bitmap decodeBitmap(Uri uri) throws IOException {
            Bitmap bitmap = null;
            ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "r");
            if (descriptor != null) {
                bitmap = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor());
                descriptor.close();
            }
            return bitmap;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Start time; the logged duration covers both decoding and scaling.
            final long s = SystemClock.elapsedRealtime();
            final int maxBitmapDimension = 1920;
            Bitmap bitmap = null;
            try {
                Bitmap decoded = decodeBitmap(uri);
                if (decoded != null) {
                    // Scale down so that the longer side is at most maxBitmapDimension
                    if (decoded.getWidth() > maxBitmapDimension || decoded.getHeight() > maxBitmapDimension) {
                        int scaleWidth = maxBitmapDimension;
                        int scaleHeight = maxBitmapDimension;

                        int width = decoded.getWidth();
                        int height = decoded.getHeight();
                        // Keeps the aspect ratio by shrinking only the shorter side. For example,
                        // 4000x3000 gives a factor of about 2.083, so the height becomes 1440 and
                        // the result is 1920x1440. A square such as 2500x2500 matches neither
                        // branch and becomes 1920x1920.
                        if (width > height) {
                            float scaleUp = ((float) width / maxBitmapDimension);
                            scaleHeight = (int) (height / scaleUp);
                        } else if (height > width) {
                            float scaleUp = ((float) height / maxBitmapDimension);
                            scaleWidth = (int) (width / scaleUp);
                        }

                        bitmap = Bitmap.createScaledBitmap(decoded, scaleWidth, scaleHeight, true);
                    } else {
                        // Images already within the limit are used exactly as decoded.
                        bitmap = decoded;
                    }
                    final long e = SystemClock.elapsedRealtime() - s;

                    Bundle bundle = new Bundle();
                    bundle.putString("url", uri.toString());
                    // Logged only when decoding succeeded, along with the source Uri.
                    EventLogger.getInstance().logEvent("image_scissor_job", bundle, e);
                }
            } catch (Exception e) {
                // Any exception leaves the bitmap null, which deliverResult reports as a failure.
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            deliverResult(bitmap);
        }

        /**
         * Success passes -1 as the count argument; a null bitmap goes to onTaskFailed.
         */
        protected void deliverResult(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                callback.onTaskSuccess(this, result, -1);
            } else {
                callback.onTaskFailed(this);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            callback.onTaskStart(this);
        }
    }

    private CropBorderView cropView;
    private AppCompatButton applyButton;
    private BitmapLoadTask loadTask;

    public static Intent createIntent(Context context, Uri uri) {
        Intent intent = new Intent(context, ImageScissorActivity.class);
        intent.setData(uri);
        return intent;
    }

    @Override
    public String getPageName() {
        return "ImageCrop";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        if (intent != null && intent.getData() != null) {

            sourceUri = intent.getData();

            setContentView(R.layout.activity_image_scissor);
            cropView = (CropBorderView) findViewById(R.id.crop_view);
            applyButton = (AppCompatButton) findViewById(R.id.btn_apply);
            cropView.setViewportRatio(1.3636364f);

            // Cancels any earlier task before a new one is assigned.
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }


            loadTask = new BitmapLoadTask(getContentResolver(), sourceUri, new ThemeCreatorActivity.BitmapTaskListener() {

                @Override
                public void onTaskSuccess(AsyncTask task, Bitmap bitmap, int count) {
                    cropView.setImageBitmap(bitmap);
                    dismissDialog();
                }

                @Override
                public void onTaskFailed(AsyncTask task) {
                    dismissDialog();
                    // Finishes without setting a result, so the caller receives RESULT_CANCELED.
                    finish();
                }

                @Override
                public void onTaskStart(AsyncTask task) {
                    final ProgressDialog progressDialog = new ProgressDialog(ImageScissorActivity.this);
                    // The dialog cannot be cancelled by the user, so it stays up until the task
                    // reports success or failure.
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    showDialog(progressDialog);
                }

            });
            // The thread pool executor lets this load run alongside other AsyncTasks instead of
            // queueing behind them on the serial default.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null crop does nothing, and the screen stays open.
                    Bitmap croppedImage = cropView.crop();
                    Uri fileUri = null;
                    if (croppedImage != null) {
                        try {
                            File file = FileUtils2.saveBitmap(getApplicationContext(), croppedImage);
                            // The authority must match a FileProvider declared in the manifest, or
                            // getUriForFile throws, which is handled by the catch below.
                            fileUri = FileProvider.getUriForFile(v.getContext().getApplicationContext(),
                                    "com.leagoo.qisiemoji.inputmethod.provider.files", file);
                        } catch (Exception e) {
                            // On a save or Uri failure, fileUri stays null, so a toast is shown
                            // and the screen stays open without a result.
                            LogUtils.reportException(e);
                            Toast.makeText(v.getContext(), R.string.error_no_sdcard_permission, Toast.LENGTH_LONG).show();
                        }
                        if (fileUri != null) {
                            Intent intent = new Intent();
                            intent.setData(fileUri);
                            setResult(Activity.RESULT_OK, intent);
                            supportFinishAfterTransition();
                        }
                    }
                }
            });

        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // cancel(true) also interrupts the background thread if the load is still running.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }
}
