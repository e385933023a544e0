/*
 * Types on a LatinIME bound to a multi-line EditText by posting key codes on the EventBus, the
 * same messages the keys send, and checks the field's text, the suggestions and the logged
 * reports. Before each test, bind builds the activity and the field. Then create builds the
 * service, gives it its input view, starts input on the field and hooks a listener on InputLogic
 * that keeps the latest SuggestedWords in shown. Tests that change the field's input type or the
 * languages call start again so the keyboard gets a new EditorInfo. Tests that enable a language
 * or switch engine undo that at their end.
 */
package com.bralerix.inputmethod.keyboard.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.webkit.WebView;
import android.widget.EditText;

import com.android.inputmethod.core.dictionary.DictionaryManager;
import com.android.inputmethod.core.engine.EngineSelector;
import com.android.inputmethod.core.engine.suggest.SuggestedWords;
import com.android.inputmethod.latin.LatinIME;
import com.bralerix.dictdownload.Language;
import com.bralerix.dictdownload.LanguageManager;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.KeyboardScreen;
import com.bralerix.inputmethod.keyboard.service.LogService;
import com.bralerix.inputmethod.keyboard.ui.module.base.BaseModule;
import com.bralerix.inputmethod.keyboard.ui.module.popup.NewsModule;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.keyboard.ui.util.EventMsg;
import com.bralerix.news.popbrief.PopBriefStore;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.Screens;
import com.kikatech.featureconfig.FeatureConfigManager;
import com.qisiemoji.inputmethod.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Locale;

/**
 * The keyboard bound to a text field, typed on as its keys send their codes.
 */
@RunWith(RobolectricTestRunner.class)
public class TypingTest {
    private EditText field;
    private LatinIME ime;
    /**
     * Starts empty and is overwritten by each suggestion update, so a test that reads it before
     * any update sees no words rather than null.
     */
    private SuggestedWords shown = SuggestedWords.EMPTY;

    @Before
    public void bind() {
        // The English dictionary is ensured before the service is built, as the suggestion checks
        // read English words.
        DictionaryManager.getInstance(RuntimeEnvironment.getApplication()).ensureLocalDictionary("en_US");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(activity);
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        activity.setContentView(field);
        create();
    }

    /** The keyboard service starts, and input starts on the field; the test sees the suggestions. */
    private void create() {
        ime = Robolectric.buildService(LatinIME.class).create().get();
        // No window system creates the input view here, so it is built and set on the service by
        // hand before input starts.
        ime.setInputView(ime.onCreateInputView());
        start(false);
        // The listener is hooked after start, overwrites shown on each update and ignores the
        // typing flag.
        InputLogic.getInstance().setSuggestionListener(new EmptyInputListener() {
            @Override
            public void onSuggestionsUpdated(SuggestedWords suggestions, boolean typing) {
                shown = suggestions;
            }
        });
    }

    /** Input starts on the field (restarting: again on the same field, as after the app restarts it). */
    private void start(boolean restarting) {
        EditorInfo info = new EditorInfo();
        // field.onCreateInputConnection fills the fresh EditorInfo from the field's input type,
        // which is how a changed input type reaches the keyboard.
        InputMethod method = (InputMethod) ime.onCreateInputMethodInterface();
        if (restarting) {
            method.restartInput(field.onCreateInputConnection(info), info);
        } else {
            method.startInput(field.onCreateInputConnection(info), info);
        }
        // The same restarting flag goes to onStartInputView, matching the choice of restartInput
        // or startInput above.
        ime.onStartInputView(info, restarting);
    }

    /**
     * Linear scan of shown; false when shown is empty.
     */
    private boolean offers(String word) {
        for (int i = 0; i < shown.size(); i++) {
            if (word.equals(shown.getWord(i))) {
                return true;
            }
        }
        return false;
    }

    /** Enables the language, and input starts again so that the language key shows. */
    private void enable(String locale) {
        LanguageManager.getInstance().persistLanguage(LanguageManager.getInstance().findLanguage(locale));
        start(false);
    }

    /** Presses the language key of the keyboard on screen. */
    private static void pressLanguageKey() {
        Key languageKey = null;
        // The whole keyboard is scanned and the last key with code -10 is kept. The assertion
        // fails when no key has that code, as when only one language is enabled and the key isn't
        // shown.
        for (Key key : KeyboardHelper.getKeyboard().getKeys()) {
            languageKey = key.getCode() == -10 ? key : languageKey;
        }
        assertNotNull(languageKey);
        press(languageKey.getCode());
    }

    /**
     * Posts one KEYBOARD_CODE_INPUT message per code on the default EventBus. Unlike
     * KeyboardScreen.press, it does not idle the main looper afterwards.
     */
    private static void press(int... codes) {
        for (int code : codes) {
            EventBus.getDefault().post(new EventMsg(EventMsg.Type.KEYBOARD_CODE_INPUT,
                    new EventMsg.EventData(code, 0, true)));
        }
    }

    /** Presses the key of the keyboard on screen for each char (its shifted letter while shifted). */
    private static void type(String text) {
        // Works on code points, not chars, so a character outside the basic plane is pressed as
        // one code.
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
        // willAutoCorrect must hold as well, because the following space puts the best suggestion
        // in place of the typed helo.
        assertTrue(shown.toString(), offered && shown.willAutoCorrect());
        // The correction is read before the space, since the space commits the word and the
        // suggestions change.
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
        // The loop keeps the last slot holding hello. The check requires hello to be found in a
        // slot after the first one.
        assertTrue(shown.toString(), index > 0);
        // what the suggestion strip does on a tap
        InputLogic.getInstance().getSuggestionStatus().onCandidates(index, shown.getWordInfo(index));
        assertEquals("hello", field.getText().toString());
        type("w");
        // The space owed after the picked word is added only when the next letter comes, which is
        // why the field read hello without one just before.
        assertEquals("hello w", field.getText().toString());
    }

    @Test
    public void deleteShiftEnterAndDoubleSpace() {
        type("ab");
        // Each -5 press removes one character: ab becomes a, then the next two presses empty the
        // field, the second having nothing left to delete.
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
        // Two spaces after a word turn into a period and one space, so to plus two spaces ends the
        // field as to, a period and a single space.
        type("to  ");
        assertEquals("It\nto. ", field.getText().toString());
    }

    @Test
    public void doubleSpaceAfterACommaAddsNoPeriod() {
        type("to,  ");
        // After a comma the second space is kept as typed and no period is added.
        assertEquals("to,  ", field.getText().toString());
    }

    @Test
    public void newsBriefOfTheTypedWordsShowsOverTheStripAndOpensItsNews() throws Exception {
        // Screens.serve is paired with Screens.close in the finally block, and RequestManager is
        // initialised after each. Together with resetting the feature flag to 0, this restores all
        // three even when an assertion fails.
        Screens.serve();
        RequestManager.getInstance().init(RuntimeEnvironment.getApplication());
        FeatureConfigManager.getInstance().set("news_pop_brief", "1");
        try {
            KeyboardScreen screen = new KeyboardScreen(InputType.TYPE_CLASS_TEXT);
            // the brief words are read 5 s after the keyboard starts
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // Then idles until the brief for world cup has been stored.
            Screens.idleUntil(() -> PopBriefStore.findBrief("world cup") != null);
            EditorInfo info = new EditorInfo();
            // Input starts again on the same field, this time with an app package name in the
            // EditorInfo.
            info.packageName = "com.whatsapp";
            ((InputMethod) screen.ime.onCreateInputMethodInterface()).startInput(screen.field.onCreateInputConnection(info), info);
            screen.ime.onStartInputView(info, false);
            KeyboardScreen.type("world cup");
            // Waits until the brief text is on screen inside the keyboard view; find with text
            // returns only views that are shown.
            Screens.idleUntil(() -> screen.find("The final is tonight") != null);
            View brief = screen.find("The final is tonight");
            brief.performClick();
            KeyboardScreen.idle();
            assertTrue(screen.top(BaseModule.WindowMode.POPUP) instanceof NewsModule);
            // the popup shows the brief's news page, as a tap on a news of its feed does
            ViewGroup pages = (ViewGroup) screen.find(R.id.web_view_window_original_layout);
            // The first child of the page container wraps the WebView, whose shadow reports the
            // last URL it loaded.
            assertEquals("http://127.0.0.1:9/n61", shadowOf((WebView) ((ViewGroup) pages.getChildAt(0)).getChildAt(0)).getLastLoadedUrl());
        } finally {
            FeatureConfigManager.getInstance().set("news_pop_brief", "0");
            Screens.close();
            RequestManager.getInstance().init(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void shiftOnTheAutoShiftedKeyboardGivesLowerCaseAndTwiceLocks() {
        // A changed input type reaches the keyboard only through a new EditorInfo, so start(false)
        // follows each change.
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        start(false);
        // With sentence caps the empty field starts auto-shifted, and this shift press takes it
        // back to lower case, so hi stays lower case. After the period the next shift press does
        // the same for xyz. Two presses in a row lock shift, so both a and b come out capitalised.
        press(-1);
        type("hi. ");
        press(-1);
        type("xyz");
        assertEquals("hi. xyz", field.getText().toString());
        press(-1, -1);
        type("ab");
        assertEquals("hi. xyzAB", field.getText().toString());
    }

    @Test
    public void sentenceAndCharacterFieldsAreCapitalised() {
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        start(false);
        // Sentence caps raise the first letter of the field and the first letter after a period
        // and space: hi. there becomes Hi. There.
        type("hi. there");
        assertEquals("Hi. There", field.getText().toString());
        field.setText("");
        // The field is cleared first, then character caps raise every letter, so ab becomes AB.
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        start(false);
        type("ab");
        assertEquals("AB", field.getText().toString());
    }

    @Test
    public void learnedPairIsPredictedAfterItsFirstWord() {
        // Three repeats of the pair give the keyboard the word after good to learn.
        type("good morning. good morning. good morning. ");
        // shown is cleared before typing good again, so only suggestions made after it count.
        shown = SuggestedWords.EMPTY;
        type("good ");
        assertTrue(shown.toString(), offers("morning"));
    }

    @Test
    public void languageKeyMovesToTheNextLanguageAndTheSuggestionsFollow() {
        // enable persists vi next to English. The first language key press moves to vi and the
        // second goes back to en_US.
        enable("vi");
        pressLanguageKey();
        assertEquals("vi", LanguageManager.getInstance().getCurrentLanguage().getLocale());
        type("helo");
        assertFalse(shown.toString(), offers("hello"));
        // Four deletes clear helo before switching back.
        press(-5, -5, -5, -5);
        pressLanguageKey();
        assertEquals("en_US", LanguageManager.getInstance().getCurrentLanguage().getLocale());
        type("helo");
        assertTrue(shown.toString(), offers("hello"));
        // vi is removed at the end so later tests start with English alone.
        LanguageManager.getInstance().removeLanguage(LanguageManager.getInstance().findLanguage("vi"));
    }

    @Test
    public void systemLanguageChangeAddsThatLanguage() {
        // The configuration is a copy of the current one. Passing it unchanged first and then with
        // the vi locale makes the second call differ only in locale.
        Configuration config = new Configuration(ime.getResources().getConfiguration());
        ime.onConfigurationChanged(config);
        config.setLocale(new Locale("vi"));
        ime.onConfigurationChanged(config);
        Language vi = LanguageManager.getInstance().findLanguage("vi");
        assertTrue(LanguageManager.getInstance().getEnabledLanguages().contains(vi));
        LanguageManager.getInstance().removeLanguage(vi);
    }

    @Test
    public void typingCountersAreReportedWhenInputRestarts() {
        LogService.setEnabled(true);
        // Six presses follow: a, b, delete, shift, c and newline, which give efficient_types_count
        // 6 and one each for delete, shift and enter.
        type("ab");
        press(-5, -1);
        type("c\n");
        // Input restarts on the same field, then flush writes the pending counters. The loop keeps
        // the last logged event with that name.
        start(true);
        new LogService().flush();
        Bundle report = null;
        for (Pair<String, Bundle> event : FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents()) {
            report = "keyboard_input_keyboard_input_efficient".equals(event.first) ? event.second : report;
        }
        assertNotNull(report);
        assertEquals("6", report.getString("efficient_types_count"));
        assertEquals("1", report.getString("efficient_delete_count"));
        assertEquals("1", report.getString("efficient_shift_count"));
        assertEquals("1", report.getString("efficient_enter_count"));
    }

    @Test
    public void restartKeepsTheWordComposedBefore() {
        type("thanks");
        // The restart falls between thanks and the space; the composed word survives it, and the
        // space and lol follow unchanged.
        start(true);
        type(" lol");
        assertEquals("thanks lol", field.getText().toString());
    }

    @Test
    public void telexOnTheVietnameseSubtype() {
        enable("vi");
        pressLanguageKey();
        // Each pair is the letters typed and the field text expected once the Telex rules have
        // combined them.
        String[][] words = {{"chaof", "ch\u00e0o"}, {"toois", "t\u1ed1i"}, {"hoir", "h\u1ecfi"},
                {"nguowif", "ng\u01b0\u1eddi"}, {"mootj", "m\u1ed9t"}, {"vieetj", "vi\u1ec7t"}, {"tieengs", "ti\u1ebfng"}};
        for (String[] word : words) {
            // Each word starts from an empty field with input started again, so no composing state
            // carries over from the word before.
            field.setText("");
            start(false);
            type(word[0]);
            assertEquals(word[1], field.getText().toString());
        }
        // Switches off vi before vi is removed.
        pressLanguageKey();
        LanguageManager.getInstance().removeLanguage(LanguageManager.getInstance().findLanguage("vi"));
    }

    @Test
    public void hinglishSuggestsFromItsVocabulary() {
        // the standard engine, as a test build chooses it
        EngineSelector.selectStandardEngine(RuntimeEnvironment.getApplication());
        // create builds a new service and starts input after the engine choice, so the new service
        // uses the standard engine. The fallback engine is selected again at the end.
        create();
        enable("hi_HINGLISH");
        pressLanguageKey();
        type("nam");
        // The expected word is in another script, offered for the Latin letters typed.
        assertTrue(shown.toString(), offers("\u0928\u092e\u0938\u094d\u0924\u0947"));
        pressLanguageKey();
        LanguageManager.getInstance().removeLanguage(LanguageManager.getInstance().findLanguage("hi_HINGLISH"));
        EngineSelector.selectFallbackEngine(RuntimeEnvironment.getApplication());
    }
}
