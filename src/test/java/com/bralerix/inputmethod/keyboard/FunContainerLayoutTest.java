/*
 * Robolectric tests open the emoji board by pressing key code -11 through KeyboardScreen.press,
 * then use screen.top to check which module sits on top of the BOARD or EXTRA window. Tabs and
 * items are found by text or id and clicked, and typed results are read from screen.field after
 * KeyboardScreen.idle has run the pending work. Skin tones come from the latest popup window, and
 * its children are picked by index.
 */
package com.bralerix.inputmethod.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.ViewGroup;

import com.bralerix.inputmethod.keyboard.ui.module.base.BaseModule;
import com.bralerix.inputmethod.keyboard.ui.module.extra.SearchModule;
import com.bralerix.inputmethod.keyboard.ui.module.board.FunContainerModule;
import com.bralerix.inputmethod.keyboard.ui.module.board.KeyboardModule;
import com.bralerix.util.PrefUtils;
import com.qisiemoji.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The emoji board over the keys: opened by the emoji key, its emoji (in a skin tone picked on a
 * long press) and emoticon tabs type what is tapped, its ABC button brings the keys back.
 */
@RunWith(RobolectricTestRunner.class)
public class FunContainerLayoutTest {

    @Test
    public void emojiKeyOpensTheBoardWhoseEmojiAreTypedAndKeptInRecentsAndAbcCloses() {
        // Each test builds a fresh screen for a plain text field, so the field starts empty.
        KeyboardScreen screen = new KeyboardScreen(InputType.TYPE_CLASS_TEXT);
        KeyboardScreen.press(-11);
        assertTrue(screen.top(BaseModule.WindowMode.BOARD) instanceof FunContainerModule);
        // the tab of the smileys, then one of them
        screen.find("\uD83D\uDE00").performClick();
        // The tab click must type nothing: after the next click the field holds only the tapped
        // emoji.
        KeyboardScreen.idle();
        screen.find("\uD83D\uDE01").performClick();
        KeyboardScreen.idle();
        assertEquals("\uD83D\uDE01", screen.field.getText().toString());
        // the recent tab
        screen.find("\u2605").performClick();
        KeyboardScreen.idle();
        // The recent tab must list the emoji just typed.
        assertTrue(screen.find("\uD83D\uDE01") != null);
        // ABC swaps the board module back to the keyboard module.
        screen.find(R.id.keyboard_abc).performClick();
        KeyboardScreen.idle();
        assertTrue(screen.top(BaseModule.WindowMode.BOARD) instanceof KeyboardModule);
    }

    @Test
    public void emoticonTabTypesTheEmoticonAndKeepsItInRecents() {
        KeyboardScreen screen = new KeyboardScreen(InputType.TYPE_CLASS_TEXT);
        KeyboardScreen.press(-11);
        KeyboardScreen.touch(screen.find(R.id.keyboard_emoticon));
        screen.find("(^_^)").performClick();
        KeyboardScreen.idle();
        // The tapped emoticon is typed as-is into the field.
        assertEquals("(^_^)", screen.field.getText().toString());
        // The board is closed with ABC before the check, and the recents are then stored as a JSON
        // array string under emoticon_recent_keys.
        screen.find(R.id.keyboard_abc).performClick();
        KeyboardScreen.idle();
        // the recent page of the next opening reads them
        assertEquals("[\"(^_^)\"]", PrefUtils.getString(screen.field.getContext(), "emoticon_recent_keys"));
    }

    @Test
    public void longPressedEmojiOffersSkinTonesAndTypesThePickedOne() {
        KeyboardScreen screen = new KeyboardScreen(InputType.TYPE_CLASS_TEXT);
        KeyboardScreen.press(-11);
        // the tab of the people, then a girl
        screen.find("\uD83D\uDC66").performClick();
        KeyboardScreen.idle();
        // A long press opens the tone popup, and its child at index 3 is picked. The field then
        // holds the picked variant rather than the base emoji.
        screen.find("\uD83D\uDC67").performLongClick();
        ViewGroup tones = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tones.getChildAt(3).performClick();
        KeyboardScreen.idle();
        assertEquals("\uD83D\uDC67\uD83C\uDFFD", screen.field.getText().toString());
    }

    @Test
    public void emojiSearchListsTheMatchesAndATapTypesOne() {
        KeyboardScreen screen = new KeyboardScreen(InputType.TYPE_CLASS_TEXT);
        KeyboardScreen.press(-11);
        screen.find("\uD83D\uDD0D").performClick();
        KeyboardScreen.idle();
        assertTrue(screen.top(BaseModule.WindowMode.EXTRA) instanceof SearchModule);
        // While search is open, typing goes into the query rather than the app's field, which
        // stays empty until a match is tapped.
        KeyboardScreen.type("heart");
        RecyclerView matches = (RecyclerView) screen.find(R.id.search_emoji_result);
        assertTrue(matches.getAdapter().getItemCount() > 0);
        assertEquals("", screen.field.getText().toString());
        // a tap on the first match types it into the app's field
        matches.getChildAt(0).performClick();
        KeyboardScreen.idle();
        assertEquals("\u2619", screen.field.getText().toString());
        // the emoji key again: the matches are on the board
        KeyboardScreen.press(-11);
        assertTrue(screen.top(BaseModule.WindowMode.EXTRA) == null);
        screen.find("\u2764").performClick();
        KeyboardScreen.idle();
        assertEquals("\u2619\u2764", screen.field.getText().toString());
    }

    @Test
    public void toneOfASearchMatchGoesToTheAppsFieldAndTheSearchKeepsItsQuery() {
        KeyboardScreen screen = new KeyboardScreen(InputType.TYPE_CLASS_TEXT);
        // Text typed before the board opened is kept, and the toned match is appended after it.
        KeyboardScreen.type("ok ");
        KeyboardScreen.press(-11);
        screen.find("\uD83D\uDD0D").performClick();
        KeyboardScreen.idle();
        KeyboardScreen.type("thumbs");
        RecyclerView matches = (RecyclerView) screen.find(R.id.search_emoji_result);
        matches.getChildAt(0).performLongClick();
        ViewGroup tones = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Index 2 of the tone popup is picked. The search must keep its query after the pick.
        tones.getChildAt(2).performClick();
        KeyboardScreen.idle();
        assertEquals("ok \uD83D\uDC4D\uD83C\uDFFC", screen.field.getText().toString());
        assertEquals("thumbs", ((SearchModule) screen.top(BaseModule.WindowMode.EXTRA)).getQuery());
    }
}
