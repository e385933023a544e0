package com.bralerix.inputmethod.keyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.inputmethod.core.dictionary.DictionaryManager;
import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.ui.module.base.BaseModule;
import com.bralerix.inputmethod.keyboard.ui.util.EventMsg;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The keyboard bound to a text field as in TypingTest, its input view on screen under the field
 * (as the system shows the input window), for tests that use the keyboard's panels and boards.
 */
public class KeyboardScreen {
    /** the keyboard of the test before, taken off the screen when the next one comes */
    private static KeyboardScreen shown;
    public final EditText field;
    public final LatinIME ime;
    public final View root;

    public KeyboardScreen(int inputType) {
        if (shown != null) {
            ((ViewGroup) shown.root.getParent()).removeView(shown.root);
        }
        shown = this;
        DictionaryManager.getInstance(RuntimeEnvironment.getApplication()).ensureLocalDictionary("en_US");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(activity);
        field.setInputType(inputType);
        ime = Robolectric.buildService(LatinIME.class).create().get();
        root = ime.onCreateInputView();
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(field);
        screen.addView(root);
        activity.setContentView(screen);
        start(field);
    }

    /** The keyboard starts on the field (again), as when the field gets the focus. */
    public void start(EditText editor) {
        EditorInfo info = new EditorInfo();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(editor.onCreateInputConnection(info), info);
        ime.onStartInputView(info, false);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses keys of the keyboard, by code. */
    public static void press(int... codes) {
        for (int code : codes) {
            EventBus.getDefault().post(new EventMsg(EventMsg.Type.KEYBOARD_CODE_INPUT,
                    new EventMsg.EventData(code, 0, true)));
        }
        idle();
    }

    public static void type(String text) {
        for (char c : text.toCharArray()) {
            press(c);
        }
    }

    /** A finger down and up on the view. */
    public static void touch(View view) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    public View find(int id) {
        return root.findViewById(id);
    }

    /** The shown view with the text on screen, or null. */
    public View find(String text) {
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** The module on top of the stack of its window mode, null when the stack is empty. */
    public BaseModule top(BaseModule.WindowMode mode) {
        java.util.Stack<BaseModule> stack = ime.getKeyboardViewManager().getModuleManager(mode).modulesStack;
        return stack.isEmpty() ? null : stack.peek();
    }
}
