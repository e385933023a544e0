/*
 * Checks the function strip above the keys through KeyboardScreen: the word view after an unknown
 * word, the number and e-mail strips, the paste offer for a new clip and a toolbar entry.
 * shownChild finds the strip's first visible child of a given view class, which is how each test
 * tells which strip mode is active.
 */
package com.bralerix.inputmethod.keyboard.ui.view.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bralerix.inputmethod.keyboard.KeyboardScreen;
import com.bralerix.inputmethod.keyboard.ui.module.base.BaseModule;
import com.bralerix.inputmethod.keyboard.ui.module.board.MenuModule;
import com.qisiemoji.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The strip above the keys: the typed word and its suggestions, the number and e-mail strips of
 * such fields, the paste offer of a new clip and the toolbar entries.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionStripViewTest {

    /**
     * Checks getVisibility rather than isShown, so only the child's own flag counts; returns null
     * when no child of that class is visible.
     */
    private static View shownChild(KeyboardScreen screen, Class<?> type) {
        ViewGroup strip = (ViewGroup) screen.find(R.id.function_strip_view);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (type.isInstance(strip.getChildAt(i)) && strip.getChildAt(i).getVisibility() == View.VISIBLE) {
                return strip.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void unknownWordPickedFromTheStripIsOfferedForTheDictionary() {
        KeyboardScreen screen = new KeyboardScreen(InputType.TYPE_CLASS_TEXT);
        KeyboardScreen.type("qzxv");
        // The view tagged 0 in the word view holds the typed word itself, qzxv.
        View word = shownChild(screen, FunctionWordView.class).findViewWithTag(0);
        assertEquals("qzxv", ((android.widget.TextView) word).getText().toString());
        word.performClick();
        KeyboardScreen.idle();
        assertEquals("qzxv", screen.field.getText().toString());
        // After the pick, a view showing the arrow is on screen, and tapping it brings the toolbar
        // entries back.
        View hint = screen.find("←");
        assertTrue(hint != null);
        hint.performClick();
        KeyboardScreen.idle();
        assertTrue(shownChild(screen, FunctionEntryView.class) != null);
    }

    @Test
    public void numberAndEmailFieldsShowStripsThatType() {
        KeyboardScreen screen = new KeyboardScreen(InputType.TYPE_CLASS_PHONE);
        assertTrue(shownChild(screen, NumbersView.class) != null);
        KeyboardScreen.touch(screen.find(R.id.text_7));
        // A second field, not added to any layout, is started with screen.start. Its address input
        // type gives the e-mail strip, and with the cursor after me the tapped button's ending is
        // appended there.
        EditText email = new EditText(screen.field.getContext());
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        email.setText("me");
        email.setSelection(2);
        screen.start(email);
        KeyboardScreen.touch(screen.find(R.id.email_gmail));
        // The first field kept the 7 typed from the number strip while the keyboard moved on to
        // the second field.
        assertEquals("7", screen.field.getText().toString());
        assertEquals("me@gmail.com", email.getText().toString());
    }

    @Test
    public void newClipIsOfferedAndPasted() {
        KeyboardScreen screen = new KeyboardScreen(InputType.TYPE_CLASS_TEXT);
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("copied", "see you at 8"));
        // Idling runs the main-looper work queued after the clip change, so the paste view is
        // visible before it is looked for.
        KeyboardScreen.idle();
        shownChild(screen, PasteView.class).performClick();
        KeyboardScreen.idle();
        assertEquals("see you at 8", screen.field.getText().toString());
        // Once the clip is pasted, the strip goes back to the toolbar entries.
        assertTrue(shownChild(screen, FunctionEntryView.class) != null);
    }

    @Test
    public void moreOptionEntryOpensTheMenuBoard() {
        KeyboardScreen screen = new KeyboardScreen(InputType.TYPE_CLASS_TEXT);
        ViewGroup left = (ViewGroup) screen.find(R.id.entry_left_container);
        // Clicking the first child of the left entry container must leave a shown MenuModule on
        // top of the board stack.
        left.getChildAt(0).performClick();
        KeyboardScreen.idle();
        BaseModule top = screen.top(BaseModule.WindowMode.BOARD);
        assertTrue(top instanceof MenuModule && top.isViewShown());
    }
}
