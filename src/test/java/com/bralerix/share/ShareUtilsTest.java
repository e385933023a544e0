/*
 * Robolectric tests of how the keyboard shares media into other apps. The first test commits a GIF
 * into a field whose EditorInfo accepts image/gif. The second routes a picture through
 * KikShareActivity when the kik.android package is installed. The third checks that
 * MessageShareActivity stays open for a pick request carrying MessengerUtils extras. Each test
 * creates the LatinIME service before sharing, and the @Before step empties FileProvider's path
 * cache so content URIs resolve against the current test's folders.
 */
package com.bralerix.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.support.v4.content.FileProvider;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.android.inputmethod.latin.LatinIME;
import com.facebook.messenger.MessengerUtils;
import com.bralerix.inputmethod.keyboard.gif.GifManager;
import com.bralerix.ui.KikShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {

    /**
     * Reads the static sCache map of FileProvider by reflection and clears it. getDeclaredField
     * throws NoSuchFieldException if the support library has no field by that name, and then every
     * test in the class fails in setup.
     */
    @Before
    public void forgetFileProviderFolders() throws Exception {
        // The file provider keeps the folders of the first test run in this JVM; each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // setAccessible lets the reflective read go through whatever the field's access modifier
        // is, and get(null) reads it as a static field, with no instance needed.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void gifSharedFromTheKeyboardIsCommittedIntoAFieldThatTakesGifs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Uri> committed = new ArrayList<>();
        EditText field = new EditText(activity);
        activity.setContentView(field);
        // This EditorInfo, not the empty one passed to onCreateInputConnection, is what both the
        // wrapper and the keyboard are given, so both see package com.chat and the image/gif
        // content type.
        EditorInfo info = new EditorInfo();
        info.packageName = "com.chat";
        EditorInfoCompat.setContentMimeTypes(info, new String[] {"image/gif"});
        // createWrapper routes commitContent calls on the returned connection to the listener,
        // which records each content URI instead of letting the EditText handle it.
        InputConnection connection = InputConnectionCompat.createWrapper(field.onCreateInputConnection(new EditorInfo()), info,
                new InputConnectionCompat.OnCommitContentListener() {
                    @Override
                    public boolean onCommitContent(InputContentInfoCompat content, int flags, android.os.Bundle opts) {
                        committed.add(content.getContentUri());
                        // Returning true reports the content as accepted by the field.
                        return true;
                    }
                });
        // The service is created, bound to the wrapped connection and has its input view started
        // with the same EditorInfo, before shareToApp is called for the matching package com.chat.
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(connection, info);
        ime.setInputView(ime.onCreateInputView());
        ime.onStartInputView(info, false);

        File gif = new File(app.getCacheDir(), "cat.gif");
        Files.write(gif.toPath(), new byte[] {'G', 'I', 'F', '8', '9', 'a'});
        GifManager.shareToApp(app, "com.chat", gif.getAbsolutePath(), "https://gifs/cat", 3, "image/gif", gif);

        // Exactly one commit must arrive, and its URI must use the app's file provider authority,
        // not a file path.
        assertEquals(1, committed.size());
        assertTrue(committed.get(0).toString(),
                committed.get(0).toString().startsWith("content://com.leagoo.qisiemoji.inputmethod.provider.files/"));
    }

    @Test
    public void pictureSharedToAnInstalledKikReachesKik() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The keyboard service is created here, but unlike the GIF test it is given no input
        // connection.
        Robolectric.buildService(LatinIME.class).create();
        PackageInfo kik = new PackageInfo();
        kik.packageName = "kik.android";
        // Registering the package with the shadow package manager makes it count as installed;
        // ScreensTest.kikShareWithoutKikOffersTheApp covers the case where it is absent.
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).installPackage(kik);
        File png = new File(app.getCacheDir(), "cat.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 4x4 bitmap, so the width decoded from the shared stream at the end can be checked
            // as 4.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Kik's field takes no content, so the picture goes through Kik's own API.
        GifManager.shareToApp(app, "kik.android", png.getAbsolutePath(), "https://stickers/cat", 1, "image/png", png);
        // The share starts KikShareActivity first. Building that activity from the same intent
        // then starts the send intent, which is taken next from the application's queue of started
        // activities.
        Intent next = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(KikShareActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(KikShareActivity.class, next).setup();
        Intent send = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("kik.android", send.getPackage());
        assertEquals("image/png", send.getType());
        // The EXTRA_STREAM URI must open through the content resolver and decode back to the
        // 4-pixel-wide picture.
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(4, BitmapFactory.decodeStream(app.getContentResolver().openInputStream(picture)).getWidth());
    }

    @Test
    public void messengerOpensTheGifsToReplyWith() {
        Robolectric.buildService(LatinIME.class).create();
        Bundle extras = new Bundle();
        // The metadata string sits in an extras bundle nested under al_applink_data, sent together
        // with ACTION_PICK and the MessengerUtils thread category. With these the activity stays
        // open and isLaunchedFromMessenger reports true.
        extras.putString(MessengerUtils.EXTRA_METADATA, "{\"image\":\"gif\"}");
        Bundle appLink = new Bundle();
        appLink.putBundle("extras", extras);
        Intent pick = new Intent(Intent.ACTION_PICK).addCategory(MessengerUtils.ORCA_THREAD_CATEGORY_20150314)
                .putExtra("al_applink_data", appLink);
        MessageShareActivity share = Robolectric.buildActivity(MessageShareActivity.class, pick).setup().get();
        assertFalse(share.isFinishing());
        assertTrue(MessageShareActivity.isLaunchedFromMessenger(share));
    }
}
