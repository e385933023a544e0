/*
 * Checks the pane of more suggestions under Robolectric. The test loads the en_US dictionary and
 * types "h" so the suggestion strip fills. It long-presses a visible word of the strip, which
 * opens a PopupWindow holding a MoreSuggestionsView. It then taps inside that pane and expects the
 * popup to close and the field to hold one word of two or more letters in place of "h".
 */
package com.android.inputmethod.latin.suggestions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.android.inputmethod.core.dictionary.DictionaryManager;
import com.android.inputmethod.latin.LatinIMETest;
import com.bralerix.inputmethod.keyboard.ui.view.function.FunctionWordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A long press on the suggestion strip opens the pane of more suggestions; a word picked there goes in. */
@RunWith(RobolectricTestRunner.class)
public class MoreSuggestionsPaneTest {

    @Test
    public void longPressOpensThePaneAndAPickedWordReplacesTheTypedOne() {
        Application app = RuntimeEnvironment.getApplication();
        // A local en_US dictionary is needed for "h" to produce suggestions in the strip.
        DictionaryManager.getInstance(app).ensureLocalDictionary("en_US");
        EditText field = LatinIMETest.field(InputType.TYPE_CLASS_TEXT);
        View input = LatinIMETest.showInWindow(field, LatinIMETest.bind(field).get());
        LatinIMETest.type("h");
        shadowOf(Looper.getMainLooper()).idle();
        FunctionWordView strip = LatinIMETest.find(input, FunctionWordView.class);
        View word = null;
        for (View child : LatinIMETest.children(strip)) {
            // Keeps the first child that is shown and tagged with an Integer; later matches are
            // skipped because word is already set, and if none matches the long press below throws
            // a NullPointerException.
            word = word == null && child.getTag() instanceof Integer && child.isShown() ? child : word;
        }
        // performLongClick returns true only when a listener consumed the long press.
        assertTrue(word.performLongClick());

        // The popup is read from the shadow application as its most recent PopupWindow.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        MoreSuggestionsView pane = LatinIMETest.find(popup.getContentView(), MoreSuggestionsView.class);
        // x is the pane's horizontal middle.
        float x = pane.getMeasuredWidth() / 2f;
        // y lies 2 px above the bottom padding, inside the lowest row of content; for a height of
        // 300 and a bottom padding of 10, y is 288.
        float y = pane.getMeasuredHeight() - pane.getPaddingBottom() - 2;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap, with meta state 0.
        pane.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        pane.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertFalse(popup.isShowing());
        String text = field.getText().toString().trim();
        // The text is trimmed because a commit may add a space; the pattern needs two or more
        // letters or apostrophes, so the lone "h" would fail.
        assertTrue(text, text.matches("[A-Za-z']{2,}"));
    }
}
