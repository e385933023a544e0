package com.bralerix.inputmethod.keyboard.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.android.inputmethod.core.dictionary.DictionaryManager;
import com.android.inputmethod.core.engine.suggest.SuggestedWords;
import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.KeyboardScreen;
import com.bralerix.inputmethod.keyboard.ui.module.base.BaseModule;
import com.bralerix.inputmethod.keyboard.ui.module.popup.NewsModule;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.keyboard.ui.util.EventMsg;
import com.bralerix.news.popbrief.PopBriefStore;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.Screens;
import com.kikatech.featureconfig.FeatureConfigManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The keyboard bound to a text field, typed on as its keys send their codes.
 */
@RunWith(RobolectricTestRunner.class)
public class TypingTest {
    private EditText field;
    private SuggestedWords shown = SuggestedWords.EMPTY;

    @Before
    public void bind() {
        DictionaryManager.getInstance(RuntimeEnvironment.getApplication()).ensureLocalDictionary("en_US");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(activity);
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        activity.setContentView(field);
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        EditorInfo info = new EditorInfo();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(info), info);
        ime.setInputView(ime.onCreateInputView());
        ime.onStartInputView(info, false);
        InputLogic.getInstance().setSuggestionListener(new EmptyInputListener() {
            @Override
            public void onSuggestionsUpdated(SuggestedWords suggestions, boolean typing) {
                shown = suggestions;
            }
        });
    }

    private static void press(int... codes) {
        for (int code : codes) {
            EventBus.getDefault().post(new EventMsg(EventMsg.Type.KEYBOARD_CODE_INPUT,
                    new EventMsg.EventData(code, 0, true)));
        }
    }

    /** Presses the key of the keyboard on screen for each char (its shifted letter while shifted). */
    private static void type(String text) {
        for (int c : text.codePoints().toArray()) {
            int code = c;
            for (Key key : KeyboardHelper.getKeyboard().getKeys()) {
                code = Character.toLowerCase(key.getCode()) == c ? key.getCode() : code;
            }
            press(code);
        }
    }

    @Test
    public void typedWordIsSuggestedForAndAutoCorrectedBySpace() {
        type("helo");
        assertEquals("helo", field.getText().toString());
        boolean offered = false;
        for (int i = 0; i < shown.size(); i++) {
            offered |= "hello".equals(shown.getWord(i));
        }
        assertTrue(shown.toString(), offered && shown.willAutoCorrect());
        String correction = shown.getBestSuggestion().word;
        type(" ");
        assertEquals(correction + " ", field.getText().toString());
    }

    @Test
    public void pickedSuggestionReplacesTheWordAndOwesASpace() {
        type("hel");
        int index = -1;
        for (int i = 0; i < shown.size(); i++) {
            if ("hello".equals(shown.getWord(i))) {
                index = i;
            }
        }
        assertTrue(shown.toString(), index > 0);
        // what the suggestion strip does on a tap
        InputLogic.getInstance().getSuggestionStatus().onCandidates(index, shown.getWordInfo(index));
        assertEquals("hello", field.getText().toString());
        type("w");
        assertEquals("hello w", field.getText().toString());
    }

    @Test
    public void deleteShiftEnterAndDoubleSpace() {
        type("ab");
        press(-5);
        assertEquals("a", field.getText().toString());
        press(-5, -5);
        assertEquals("", field.getText().toString());
        // shift holds for one letter
        press(-1);
        type("it");
        assertEquals("It", field.getText().toString());
        type("\n");
        assertEquals("It\n", field.getText().toString());
        type("to  ");
        assertEquals("It\nto. ", field.getText().toString());
    }

    @Test
    public void newsBriefOfTheTypedWordsShowsOverTheStripAndOpensItsNews() throws Exception {
        Screens.serve();
        RequestManager.getInstance().init(RuntimeEnvironment.getApplication());
        FeatureConfigManager.getInstance().set("news_pop_brief", "1");
        try {
            KeyboardScreen screen = new KeyboardScreen(InputType.TYPE_CLASS_TEXT);
            // the brief words are read 5 s after the keyboard starts
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            for (int i = 0; i < 100 && PopBriefStore.findBrief("world cup") == null; i++) {
                Thread.sleep(50);
            }
            EditorInfo info = new EditorInfo();
            info.packageName = "com.whatsapp";
            ((InputMethod) screen.ime.onCreateInputMethodInterface()).startInput(screen.field.onCreateInputConnection(info), info);
            screen.ime.onStartInputView(info, false);
            KeyboardScreen.type("world cup");
            View brief = null;
            for (int i = 0; i < 100 && brief == null; i++) {
                Thread.sleep(50);
                KeyboardScreen.idle();
                brief = screen.find("The final is tonight");
            }
            brief.performClick();
            KeyboardScreen.idle();
            assertTrue(screen.top(BaseModule.WindowMode.POPUP) instanceof NewsModule);
        } finally {
            FeatureConfigManager.getInstance().set("news_pop_brief", "0");
            Screens.close();
            RequestManager.getInstance().init(RuntimeEnvironment.getApplication());
        }
    }
}
