/*
 * Robolectric tests that drive LatinIME the way the system does for an EditText on a real
 * activity. The service is created, an input session is started on the field's input connection,
 * the input view is created and started, and the window is reported shown. Typing goes through
 * EventBus key-code events, and the instance bind helper records every suggestion list the input
 * logic publishes in shown. field and bind are public statics and AudioHapticManagerTest uses them
 * too. The tests cover service tracking and the battery receiver, dictionary unpacking on the
 * first hide, back handling, password fields and the keyboard-switch interstitial.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.android.inputmethod.core.dictionary.DictionaryManager;
import com.android.inputmethod.core.engine.suggest.SuggestedWords;
import com.bralerix.application.IMEApplicationLike;
import com.bralerix.inputmethod.keyboard.input.EmptyInputListener;
import com.bralerix.inputmethod.keyboard.input.InputLogic;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.keyboard.ui.util.EventMsg;
import com.bralerix.plugin.ad.receiver.BatteryStatusReceiver;
import com.bralerix.util.PrefUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The keyboard service as the system drives it for a text field. */
@RunWith(RobolectricTestRunner.class)
public class LatinIMETest {
    /**
     * Action of the broadcast that newDictSent looks for among every broadcast the app sent.
     */
    private static final String NEW_DICT = "com.leagoo.qisiemoji.inputmethod.dictionarypack.aosp.newdict";
    private final Application app = RuntimeEnvironment.getApplication();
    private EditText field;
    private EditorInfo info;
    /**
     * Replaced on each suggestion update by the listener set in bind, and starts empty, so size
     * checks work before any update.
     */
    private SuggestedWords shown = SuggestedWords.EMPTY;

    /** The system binds the keyboard to a field of that input type and shows it. */
    private ServiceController<LatinIME> bind(int inputType) {
        // Kept in fields so the tests can read the typed text and restart input with the same
        // editor info.
        field = field(inputType);
        ServiceController<LatinIME> controller = bind(field);
        info = (EditorInfo) field.getTag();
        controller.get().onWindowShown();
        // Installed after the window is shown, so only updates from then on land in shown.
        InputLogic.getInstance().setSuggestionListener(new EmptyInputListener() {
            @Override
            public void onSuggestionsUpdated(SuggestedWords suggestions, boolean typing) {
                shown = suggestions;
            }
        });
        return controller;
    }

    /** A text field of that input type on an app's screen. */
    public static EditText field(int inputType) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(activity);
        field.setInputType(inputType);
        activity.setContentView(field);
        return field;
    }

    /**
     * Binds the keyboard to the field as the system does; the editor info is left in the field's tag.
     */
    public static ServiceController<LatinIME> bind(EditText field) {
        // create runs onCreate only; the rest of the lifecycle is driven by hand below.
        ServiceController<LatinIME> controller = Robolectric.buildService(LatinIME.class).create();
        LatinIME ime = controller.get();
        EditorInfo info = new EditorInfo();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(info), info);
        field.setTag(info);
        ime.setInputView(ime.onCreateInputView());
        ime.onStartInputView(info, false);
        return controller;
    }

    /** Robolectric opens no input method window: the input view is shown in the app's window instead. */
    public static View showInWindow(EditText field, LatinIME ime) {
        // The view is detached from its current parent first, because a view can have only one
        // parent and addContentView throws otherwise.
        View input = ime.getKeyboardViewManager().getRootView();
        ((ViewGroup) input.getParent()).removeView(input);
        ((Activity) field.getContext()).addContentView(input, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Runs queued main-thread work, so the posted attach and layout work has run before the
        // caller uses the view.
        shadowOf(Looper.getMainLooper()).idle();
        return input;
    }

    /**
     * Depth-first with each parent before its children and the given view first, so a non-group
     * yields a one-item list.
     */
    public static List<View> children(View view) {
        List<View> out = new ArrayList<>();
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(children(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Returns the first match in that order, which may be root itself, or null when nothing
     * matches.
     */
    public static <T> T find(View root, Class<T> type) {
        for (View view : children(root)) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    public static void type(String text) {
        for (char c : text.toCharArray()) {
            // Each char becomes its own key-code event on the default bus, so text goes in one key
            // at a time rather than as a whole.
            EventBus.getDefault().post(new EventMsg(EventMsg.Type.KEYBOARD_CODE_INPUT, new EventMsg.EventData(c, 0, true)));
        }
    }

    private boolean hasBatteryReceiver() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // Only a BatteryStatusReceiver registered for ACTION_BATTERY_CHANGED counts; other
            // receivers are ignored.
            if (wrapper.getBroadcastReceiver() instanceof BatteryStatusReceiver
                    && wrapper.getIntentFilter().hasAction(Intent.ACTION_BATTERY_CHANGED)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startTracksTheServiceAndWatchesTheBatteryUntilDestroyed() {
        ServiceController<LatinIME> controller = bind(InputType.TYPE_CLASS_TEXT);
        assertTrue(LatinIME.getInstance() == controller.get());
        assertTrue(hasBatteryReceiver());
        controller.destroy();
        // destroy runs onDestroy, which has to unregister the receiver for this check to pass.
        assertFalse(hasBatteryReceiver());
    }

    /** On a fresh install the first hide unpacks the English dictionary and the engine takes it up. */
    @Test
    public void firstHideUnpacksTheDictionaryAndTheEngineThenSuggests() throws Exception {
        // a fresh process: no dictionary manager of an earlier test's app
        Field manager = DictionaryManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        // The target is null because the field is static.
        manager.set(null, null);
        LatinIME ime = bind(InputType.TYPE_CLASS_TEXT).get();
        final List<Intent> hidden = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                hidden.add(intent);
            }
        }, new IntentFilter("com.leagoo.qisiemoji.inputmethod.KEYBOARD_HIDDEN"));
        type("helo");
        // Before the dictionary is in place, at most one word may be offered; the message prints
        // the list on failure.
        assertFalse(shown.toString(), shown.size() > 1);

        ime.onWindowHidden();
        // Hiding must have stored a positive time under the decay pref.
        assertTrue(PrefUtils.getLong(app, "pref_dictionary_decay_time", 0L) > 0);
        // the dictionary is unpacked off the main thread, then its broadcast is delivered
        com.bralerix.ui.Screens.idleUntil(() -> newDictSent());
        shadowOf(Looper.getMainLooper()).idle();
        // The hidden broadcast is counted only after the looper idles, and the single hide must
        // send exactly one.
        assertEquals(1, hidden.size());

        ime.onWindowShown();
        ime.onStartInputView(info, true);
        type(" helo");
        boolean offered = false;
        for (int i = 0; i < shown.size(); i++) {
            offered |= "hello".equals(shown.getWord(i));
        }
        assertTrue(shown.toString(), offered);
    }

    private boolean newDictSent() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (NEW_DICT.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void backClosesTheMenuBeforeTheKeyboard() {
        LatinIME ime = bind(InputType.TYPE_CLASS_TEXT).get();
        // The board menu is opened first so that back has something to close.
        KeyboardHelper.openModuleDefault(ModuleCreator.BOARD_MENU);
        assertTrue(KeyboardHelper.getModule(ModuleCreator.BOARD_MENU) != null);
        // true from onKeyUp means the keyboard consumed back, and the menu module must be gone
        // afterwards.
        assertTrue(ime.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertNull(KeyboardHelper.getModule(ModuleCreator.BOARD_MENU));
    }

    /** A password field takes letters as they are typed: nothing composed, nothing suggested. */
    @Test
    public void passwordFieldGetsNoComposingAndNoSuggestions() {
        bind(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        type("hel");
        assertTrue(field.getText().toString().endsWith("hel"));
        // -1 means the field's text holds no composing span.
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(field.getText()));
        assertEquals(0, shown.size());
    }

    private int switchTo(String imeId) {
        // Sends the system input-method-change broadcast for the id and idles the main looper so
        // receivers handle it. It then counts every logged "item_lock_switch_ad_open" event, so
        // the result is cumulative over the test, not per call.
        app.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED).putExtra("input_method_id", imeId));
        shadowOf(Looper.getMainLooper()).idle();
        int opened = 0;
        for (Pair<String, Bundle> event : FirebaseAnalytics.getInstance(app).getLoggedEvents()) {
            opened += "item_lock_switch_ad_open".equals(event.first) ? 1 : 0;
        }
        return opened;
    }

    /** Switching to another keyboard shows the switch interstitial, at most once an hour; this keyboard shows none. */
    @Test
    public void switchingToAnotherKeyboardShowsTheInterstitialOncePerInterval() {
        // Sets a remote-config default for the ad item control with a single switch_interstitial
        // entry.
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("ad_item_control_config",
                "{\"v\":0,\"s\":1,\"o\":[{\"n\":\"switch_interstitial\",\"s\":1,\"h\":1}]}"));
        PrefUtils.putLong(app, "pref_firebase_config_update_time", 0L);
        IMEApplicationLike.getInstance().initFirebaseConfig();
        bind(InputType.TYPE_CLASS_TEXT);
        // a switch to this keyboard loads the ad but shows none
        assertEquals(0, switchTo(app.getPackageName() + "/com.android.inputmethod.latin.LatinIME"));
        // The count is cumulative: the first switch away opens one ad, the second switch within
        // the interval adds none, and the total stays at 1.
        assertEquals(1, switchTo("com.example.keyboard/.Ime"));
        assertEquals(1, switchTo("com.example.keyboard/.Ime"));
    }
}
