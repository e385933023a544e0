/*
 * Turns one-hand mode on through KeyboardPrefs and KeyboardModule.setOneHandMode and checks that
 * the key container and the keyboard narrow to the same width. It then taps the free side's button
 * to move the keys there, turns the mode off and checks that the full width returns. The full
 * width is read before any change. Each step idles the main looper so the layout work queued by
 * the module has run before the checks.
 */
package com.bralerix.inputmethod.keyboard.ui.module.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralerix.inputmethod.keyboard.KeyboardScreen;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.qisiemoji.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The input board in one-hand mode, as the layout menu turns it on and off.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardModuleTest {

    @Test
    public void oneHandModeNarrowsTheKeysToOneSideAndATapOnTheFreeSideMovesThem() {
        KeyboardScreen screen = new KeyboardScreen(InputType.TYPE_CLASS_TEXT);
        int fullWidth = KeyboardHelper.getKeyboard().width;
        KeyboardModule board = KeyboardHelper.getModule(ModuleCreator.BOARD_INPUT);
        KeyboardPrefs.setOneHandEnabled(true);
        board.setOneHandMode();
        KeyboardScreen.idle();
        RelativeLayout container = KeyboardHelper.getKeyboardContainer();
        int width = container.getLayoutParams().width;
        assertTrue(width < fullWidth);
        assertEquals(width, KeyboardHelper.getKeyboard().width);
        // KeyboardPrefs.getOneHandOption picks the free side: option 1 means the right-side button
        // and the align-right rule, and any other value means the left ones. After the tap the
        // container carries that rule and the tapped button is gone.
        View freeSide = screen.find(KeyboardPrefs.getOneHandOption() == 1 ? R.id.one_hand_right : R.id.one_hand_left);
        int rule = KeyboardPrefs.getOneHandOption() == 1 ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT;
        freeSide.performClick();
        KeyboardScreen.idle();
        assertTrue(((RelativeLayout.LayoutParams) container.getLayoutParams()).getRule(rule) != 0);
        assertEquals(View.GONE, freeSide.getVisibility());
        KeyboardPrefs.setOneHandEnabled(false);
        board.setFullWidth();
        KeyboardScreen.idle();
        assertEquals(fullWidth, KeyboardHelper.getKeyboard().width);
    }
}
