// Stand-in for KikPhotoMessage of the Kik API (com.kik.kikapi), not served here: a photo as a bitmap,
// handed to Kik as a PNG in the app's cache, through the app's file provider.
package com.kik.kikapi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class KikPhotoMessage extends KikMessage {

    private final Bitmap image;

    public KikPhotoMessage(Context context, Bitmap image) {
        super(context);
        this.image = image;
    }

    @Override
    String getShareText() {
        return getFallbackUrl(KikMessagePlatform.KIK_MESSAGE_PLATFORM_ANDROID);
    }

    /** The photo written to the cache and sent as an image stream; none when it can't be written. */
    @Override
    Intent getShareIntent(Context context) {
        File file = new File(context.getCacheDir(), "kik_photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider.files", file);
        return new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
