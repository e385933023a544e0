package com.bralerix.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.request.Servers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.Callable;

import server.StubServer;

/**
 * Test helper: the app's servers answered by StubServer from src/test/resources/server, the
 * keyboard set up or not, and screens opened from their intents.
 */
public class Screens {
    public static StubServer server;

    public static void serve() throws Exception {
        server = new StubServer(new File(Screens.class.getResource("/server").toURI()));
        System.setProperty(Servers.PROPERTY, server.url());
    }

    public static void close() {
        server.close();
        System.clearProperty(Servers.PROPERTY);
    }

    /** The keyboard enabled and chosen (set up), or neither. */
    public static void setUpKeyboard(boolean setUp) {
        Application app = RuntimeEnvironment.getApplication();
        String ime = app.getPackageName() + "/" + LatinIME.class.getName();
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(setUp
                ? Collections.singletonList(new InputMethodInfo(app.getPackageName(), LatinIME.class.getName(), "Keyboard", null))
                : Collections.<InputMethodInfo>emptyList());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, setUp ? ime : "");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, setUp ? ime : "");
    }

    /** The screen of the intent, created, started and resumed as Android does. */
    public static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Runs the main looper until the condition holds, for at most a minute: a busy machine only makes it slower. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; !condition.call() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** True when a shown text view of the tree has the text. */
    public static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }
}
