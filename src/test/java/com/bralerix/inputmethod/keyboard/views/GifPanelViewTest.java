package com.bralerix.inputmethod.keyboard.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;

import com.bralerix.inputmethod.keyboard.KeyboardScreen;
import com.bralerix.meme.MemeManager;
import com.bralerix.request.Servers;
import com.bralerix.util.FileUtils2;
import com.kikatech.featureconfig.FeatureConfigManager;
import com.qisiemoji.inputmethod.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/**
 * GIFs from the server (the local replacement serving src/test/resources/server): the GIF tab of
 * the emoji board, where a category is searched and its GIFs fill the grid; the meme panel of the
 * toolbar, which searches a meme for the typed text and makes and sends its GIF.
 */
@RunWith(RobolectricTestRunner.class)
public class GifPanelViewTest {
    private static StubServer server;

    @BeforeClass
    public static void serve() throws Exception {
        server = new StubServer(new File(GifPanelViewTest.class.getResource("/server").toURI()));
        System.setProperty(Servers.PROPERTY, server.url());
        // the remote config of the meme feature, there before the keyboard first reads it
        FeatureConfigManager.getInstance().set("meme", "{\"width\":40,\"height\":40,\"active_subtype\":[\"en_US\"],"
                + "\"package_names\":[\"com.whatsapp\"],\"ignore_words\":true}");
    }

    @AfterClass
    public static void close() {
        server.close();
        System.clearProperty(Servers.PROPERTY);
        FeatureConfigManager.getInstance().set("meme", null);
    }

    @Test
    public void gifCategoryShowsTheGifsTheServerFinds() throws Exception {
        KeyboardScreen screen = new KeyboardScreen(InputType.TYPE_CLASS_TEXT);
        KeyboardScreen.press(-11);
        KeyboardScreen.touch(screen.find(R.id.keyboard_gif));
        screen.find("trending").performClick();
        // the answer comes on the network thread, its callback on the main looper
        com.bralerix.ui.Screens.idleUntil(() -> screen.find(R.id.recycler_view) != null
                && ((GifPanelView) screen.find(R.id.recycler_view).getParent().getParent()).getAdapter().getItemCount() > 0);
        GifPanelView panel = (GifPanelView) screen.find(R.id.recycler_view).getParent().getParent();
        // the two GIFs and the attribution
        assertEquals(3, panel.getAdapter().getItemCount());
    }

    @Test
    public void memePanelFindsAMemeForTheTypedTextAndATapMakesAndSendsItsGif() throws Exception {
        // no network entry (news), so the meme entry has a place among the three on the right
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        KeyboardScreen screen = new KeyboardScreen(InputType.TYPE_CLASS_TEXT);
        // a field of a supported app that takes GIFs
        final List<Uri> committed = new ArrayList<>();
        EditorInfo info = new EditorInfo();
        info.packageName = "com.whatsapp";
        InputConnectionCompat.OnCommitContentListener editor = new InputConnectionCompat.OnCommitContentListener() {
            @Override
            public boolean onCommitContent(InputContentInfoCompat content, int flags, android.os.Bundle opts) {
                committed.add(content.getContentUri());
                return true;
            }
        };
        InputConnection connection = screen.field.onCreateInputConnection(info);
        EditorInfoCompat.setContentMimeTypes(info, new String[] {"image/gif"});
        ((InputMethod) screen.ime.onCreateInputMethodInterface())
                .startInput(InputConnectionCompat.createWrapper(connection, info, editor), info);
        screen.ime.onStartInputView(info, false);
        KeyboardScreen.type("lol");
        // the meme entry opens the panel, which asks the server for a meme of the text
        ViewGroup entries = (ViewGroup) screen.find(R.id.entry_right_container);
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (entries.getChildAt(i).findViewById(R.id.entry_image_button).getTag() == MemeManager.State.online) {
                entries.getChildAt(i).performClick();
            }
        }
        ArrayList<View> found = new ArrayList<>();
        com.bralerix.ui.Screens.idleUntil(() -> {
            screen.root.findViewsWithText(found, "lol", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            return !found.isEmpty();
        });
        // a tap on the meme found makes its GIF from the server's source GIF and sends it
        found.get(0).performClick();
        File meme = new File(FileUtils2.getMemeDirectory(RuntimeEnvironment.getApplication()), "meme_lol_cats.gif");
        com.bralerix.ui.Screens.idleUntil(() -> !committed.isEmpty());
        assertTrue(meme.length() > 0);
        assertEquals("[content://com.leagoo.qisiemoji.inputmethod.provider.files/cache/meme/meme_lol_cats.gif]",
                committed.toString());
    }
}
