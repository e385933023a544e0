// Stand-in for KikPhotoMessage of the Kik API (com.kik.kikapi), not served here: a photo as a bitmap.
package com.kik.kikapi;

import android.content.Context;
import android.graphics.Bitmap;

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
}
