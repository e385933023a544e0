/*
 * Checks that a style picked in the cool font panel changes the letters the keyboard commits to a
 * field, until the first, default style is picked. LatinIME is bound to an EditText by hand. A
 * style is picked by building the panel and clicking one grid cell. Typing posts key code events
 * on the default EventBus, one per character.
 */
package com.bralerix.coolfont;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.ui.util.EventMsg;
import com.bralerix.modularization.CoolFont;
import com.bralerix.menu.view.pop.PopChild;
import com.qisiemoji.inputmethod.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Native graphics, so the font check of which styled letters the device can show is real. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoolFontTest {

    private static void type(String text) {
        for (char c : text.toCharArray()) {
            // One event per character, so "hi " posts three events, the space among them.
            EventBus.getDefault().post(new EventMsg(EventMsg.Type.KEYBOARD_CODE_INPUT, new EventMsg.EventData(c, 0, true)));
        }
    }

    /** Taps the style cell at the position in the menu's cool font panel. */
    private static void pickStyle(Activity activity, int position) {
        // A detached container, into which the panel puts its grid as child 0.
        FrameLayout container = new FrameLayout(activity);
        PopChild pop = CoolFont.getInstance().getCoolFontPop();
        pop.show(activity, container, 0, "Cool font");
        RecyclerView grid = (RecyclerView) container.getChildAt(0);
        // The grid is never attached to a window, so it is measured and laid out at 600 x 2000 to
        // make RecyclerView create its cells. Without that, getChildAt would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 600, 2000);
        grid.getChildAt(position).findViewById(R.id.cool_font_preview).performClick();
        pop.hide(container);
        // Runs what the pick posted before the next characters are typed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedStyleShapesTheLettersTypedUntilDefaultIsPicked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(activity);
        field.setInputType(InputType.TYPE_CLASS_TEXT);
        activity.setContentView(field);
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        EditorInfo info = new EditorInfo();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(info), info);
        ime.setInputView(ime.onCreateInputView());
        // Starting the input view after it is set lets the keyboard handle the key events that
        // follow.
        ime.onStartInputView(info, false);

        // The circled letters, the fourth style of the panel.
        pickStyle(activity, 3);
        type("hi ");
        // Only the letters change; the space is committed as typed.
        assertEquals("\u24D7\u24D8 ", field.getText().toString());

        pickStyle(activity, 0);
        type("hi ");
        // Text committed earlier keeps its style, and only the newly typed letters come out plain.
        assertEquals("\u24D7\u24D8 hi ", field.getText().toString());
    }
}
