package com.bralerix.inputmethod.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.ViewGroup;

import com.bralerix.inputmethod.keyboard.ui.module.base.BaseModule;
import com.bralerix.inputmethod.keyboard.ui.module.board.KeyboardModule;
import com.bralerix.inputmethod.keyboard.ui.module.board.StickerModule;
import com.bralerix.ui.Sticker2StoreActivity;
import com.qisiemoji.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The sticker board, opened from its toolbar entry: its store button opens the store, its close
 * button brings the keys back.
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
        for (int i = 0; i < entries.getChildCount() && !(screen.top(BaseModule.WindowMode.BOARD) instanceof StickerModule); i++) {
            entries.getChildAt(i).performClick();
            KeyboardScreen.idle();
        }
        assertTrue(screen.top(BaseModule.WindowMode.BOARD).isViewShown());
        screen.find(R.id.action).performClick();
        assertEquals(Sticker2StoreActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        screen.find(R.id.dismiss_btn).performClick();
        KeyboardScreen.idle();
        assertTrue(screen.top(BaseModule.WindowMode.BOARD) instanceof KeyboardModule);
    }
}
