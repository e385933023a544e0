package com.bralerix.inputmethod.keyboard.views;

import static org.junit.Assert.assertEquals;

import android.text.InputType;

import com.bralerix.inputmethod.keyboard.KeyboardScreen;
import com.bralerix.request.Servers;
import com.qisiemoji.inputmethod.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StubServer;

/**
 * The GIF tab of the emoji board: a category is searched on the GIF server (the local
 * replacement serving src/test/resources/server) and its GIFs fill the grid.
 */
@RunWith(RobolectricTestRunner.class)
public class GifPanelViewTest {
    private static StubServer server;

    @BeforeClass
    public static void serve() throws Exception {
        server = new StubServer(new File(GifPanelViewTest.class.getResource("/server").toURI()));
        System.setProperty(Servers.PROPERTY, server.url());
    }

    @AfterClass
    public static void close() {
        server.close();
        System.clearProperty(Servers.PROPERTY);
    }

    @Test
    public void gifCategoryShowsTheGifsTheServerFinds() throws Exception {
        KeyboardScreen screen = new KeyboardScreen(InputType.TYPE_CLASS_TEXT);
        KeyboardScreen.press(-11);
        KeyboardScreen.touch(screen.find(R.id.keyboard_gif));
        screen.find("trending").performClick();
        GifPanelView panel = null;
        // the answer comes on the network thread, its callback on the main looper: at most 10 s
        for (int i = 0; i < 100 && (panel == null || panel.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(100);
            KeyboardScreen.idle();
            panel = (GifPanelView) screen.find(R.id.recycler_view).getParent().getParent();
        }
        // the two GIFs and the attribution
        assertEquals(3, panel.getAdapter().getItemCount());
    }
}
