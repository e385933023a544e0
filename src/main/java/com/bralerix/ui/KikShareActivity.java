/*
 * Forwards a photo or a video to Kik through the Kik API and then closes at once, showing no
 * screen of its own. The two factory methods build intents with a boolean "type" extra, true for
 * video, plus the URL extras. onCreate reads these back, builds a KikVideoMessage or
 * KikPhotoMessage with a store fallback link for Android, and sends it through KikClient. The
 * activity finishes at the end of onCreate in every branch, whether or not anything was sent.
 */
package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.kik.kikapi.KikMessage;
import com.bralerix.util.LogUtils;

public class KikShareActivity extends BaseActivity {

    public static Intent createPhotoIntent(Context context, String photoUrl) {
        Intent intent = new Intent(context, KikShareActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets these intents be started from a non-activity Context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", false);
        intent.putExtra("photoUrl", photoUrl);
        return intent;
    }

    public static Intent createVideoIntent(Context context, String videoUrl, String previewUrl) {
        Intent intent = new Intent(context, KikShareActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", true);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("previewUrl", previewUrl);
        return intent;
    }

    @Override
    public String getPageName() {
        return "KikShare";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing "type" extra defaults to false, which selects the photo path.
        boolean type = intent.getBooleanExtra("type", false);
        if (type) {
            String videoUrl = intent.getStringExtra("videoUrl");
            String previewUrl = intent.getStringExtra("previewUrl");
            // An empty or missing video URL sends nothing.
            if (!TextUtils.isEmpty(videoUrl)) {
                if (TextUtils.isEmpty(previewUrl)) {
                    // An empty preview URL is replaced by a fixed placeholder image.
                    previewUrl = "http://cdn.example/image/gifload.png";
                }
                com.kik.kikapi.KikVideoMessage videoMessage = new com.kik.kikapi.KikVideoMessage(this, videoUrl, previewUrl);
                // The video autoplays, muted and looping.
                videoMessage.setShouldAutoplay(true);
                videoMessage.setShouldBeMuted(true);
                videoMessage.setShouldLoop(true);
                videoMessage.addFallbackUrl(String.format("https://play.google.com/store/apps/details?id=%1$s", "com.leagoo.qisiemoji.inputmethod"),
                        KikMessage.KikMessagePlatform.KIK_MESSAGE_PLATFORM_ANDROID);
                com.kik.kikapi.KikClient.getInstance().sendKikMessage(this, videoMessage);
            }
        } else {
            String photoUrl = intent.getStringExtra("photoUrl");
            // photoUrl is read as a local file path; if it cannot be decoded, the failure is
            // reported and no message is sent.
            Bitmap bitmap = BitmapFactory.decodeFile(photoUrl);
            if (bitmap == null) {
                LogUtils.reportException(new Exception(String.format("KikShareActivity onCreate decodeFile failed, bitmapPath is %1$s", photoUrl)));
            } else {
                com.kik.kikapi.KikPhotoMessage imageMessage = new com.kik.kikapi.KikPhotoMessage(this, bitmap);
                imageMessage.addFallbackUrl(String.format("https://play.google.com/store/apps/details?id=%1$s", "com.leagoo.qisiemoji.inputmethod"),
                        KikMessage.KikMessagePlatform.KIK_MESSAGE_PLATFORM_ANDROID);
                com.kik.kikapi.KikClient.getInstance().sendKikMessage(this, imageMessage);
            }
        }
        // Reached in every branch, so the activity never stays open.
        supportFinishAfterTransition();
    }
}
