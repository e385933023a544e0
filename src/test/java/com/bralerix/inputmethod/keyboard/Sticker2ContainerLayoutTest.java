/*
 * Drives the keyboard's sticker features through KeyboardScreen, which binds a fresh LatinIME to a
 * text field on screen. The first test walks the toolbar entries until a StickerModule is on top
 * of the board stack, then taps that board's store and close buttons. The second points the
 * request layer at a local StubServer and installs a package the field claims to belong to. It
 * then waits on EventBus2 for the sticker popup that the typed tag brings. Between each action and
 * the check that reads its result, KeyboardScreen.idle runs the main-looper work the action
 * posted.
 */
package com.bralerix.inputmethod.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;

import com.bralerix.inputmethod.keyboard.sticker.EventBus2;
import com.bralerix.inputmethod.keyboard.sticker.StickerSuggestPopup;
import com.bralerix.inputmethod.keyboard.ui.module.base.BaseModule;
import com.bralerix.inputmethod.keyboard.ui.module.board.KeyboardModule;
import com.bralerix.inputmethod.keyboard.ui.module.board.StickerModule;
import com.bralerix.request.RequestManager;
import com.bralerix.request.Servers;
import com.bralerix.ui.Screens;
import com.bralerix.ui.Sticker2StoreActivity;
import com.qisiemoji.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import server.StubServer;

/**
 * The sticker board, opened from its toolbar entry: its store button opens the store, its close
 * button brings the keys back. The sticker suggested while typing, from the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class Sticker2ContainerLayoutTest {

    @Test
    public void stickerEntryOpensTheBoardWithTheStoreAndCloseButtons() {
        // offline: the toolbar has no news entry, whose board would ask the news server
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        KeyboardScreen screen = new KeyboardScreen(InputType.TYPE_CLASS_TEXT);
        ViewGroup entries = (ViewGroup) screen.find(R.id.entry_right_container);
        // The condition is checked before each click, so clicking stops as soon as one entry has
        // put a StickerModule on top of the board stack, and entries after it are never clicked.
        // The idle after each click lets the board switch finish before the next check.
        for (int i = 0; i < entries.getChildCount() && !(screen.top(BaseModule.WindowMode.BOARD) instanceof StickerModule); i++) {
            entries.getChildAt(i).performClick();
            KeyboardScreen.idle();
        }
        assertTrue(screen.top(BaseModule.WindowMode.BOARD).isViewShown());
        screen.find(R.id.action).performClick();
        // The store is checked by the next activity the application started, read from the shadow
        // application's queue of started intents.
        assertEquals(Sticker2StoreActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        screen.find(R.id.dismiss_btn).performClick();
        KeyboardScreen.idle();
        // Closing the sticker board leaves the input keys module on top of the board stack again.
        assertTrue(screen.top(BaseModule.WindowMode.BOARD) instanceof KeyboardModule);
    }

    @Test
    public void typedTagInASupportedAppShowsTheServersStickerAndATapTakesIt() throws Exception {
        StubServer server = new StubServer(new File(Sticker2ContainerLayoutTest.class.getResource("/server").toURI()));
        // The stub server's address goes into the system property before RequestManager.init runs.
        // It is cleared again at the end of the test.
        System.setProperty(Servers.PROPERTY, server.url());
        RequestManager.getInstance().init(RuntimeEnvironment.getApplication());
        PackageInfo app = new PackageInfo();
        app.packageName = "com.whatsapp";
        app.versionCode = 2;
        // Installs a package with that name and version code 2 in the shadow package manager, so a
        // package lookup made while typing finds it installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        KeyboardScreen screen = new KeyboardScreen(InputType.TYPE_CLASS_TEXT);
        // the input window is on screen, so the editor's selection updates reach the keyboard
        ReflectionHelpers.setField(screen.ime, "mDecorViewVisible", true);
        // the field is one of that app's
        EditorInfo info = new EditorInfo();
        info.packageName = app.packageName;
        ((InputMethod) screen.ime.onCreateInputMethodInterface()).startInput(screen.field.onCreateInputConnection(info), info);
        screen.ime.onStartInputView(info, false);
        KeyboardScreen.type("hello");
        // Tells the keyboard the cursor moved from 4 to 5 with the composing span 0 to 5, as after
        // the fifth letter of hello. The arguments are the old start and end, the new start and
        // end, then the composing start and end.
        screen.ime.onUpdateSelection(4, 4, 5, 5, 0, 5);
        // The suggestion depends on the stub server's reply, so the test idles until EventBus2
        // shows a StickerSuggestPopup rather than checking after one idle.
        Screens.idleUntil(() -> EventBus2.getInstance().isShowing(StickerSuggestPopup.class));
        StickerSuggestPopup popup = (StickerSuggestPopup) EventBus2.getInstance().getCurrentPopup();
        assertEquals("hello-wave", popup.getSticker().key);
        // the sticker goes in place of the typed tag
        screen.find(R.id.pop_container).findViewById(com.elvirio.R.id.image).performClick();
        KeyboardScreen.idle();
        assertFalse(EventBus2.getInstance().isPopupShowing());
        // The whole typed tag has left the field, and the field now reads empty.
        assertEquals("", screen.field.getText().toString());
        // another tag of the same stored list gets its own sticker
        KeyboardScreen.type("love");
        // Same trace as for hello, one letter shorter: the cursor moves from 3 to 4 and the
        // composing span is 0 to 4.
        screen.ime.onUpdateSelection(3, 3, 4, 4, 0, 4);
        Screens.idleUntil(() -> EventBus2.getInstance().isShowing(StickerSuggestPopup.class));
        assertEquals("love-heart", ((StickerSuggestPopup) EventBus2.getInstance().getCurrentPopup()).getSticker().key);
        server.close();
        System.clearProperty(Servers.PROPERTY);
    }
}
