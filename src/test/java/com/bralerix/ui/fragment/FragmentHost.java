package com.bralerix.ui.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.bralerix.request.Servers;
import com.bralerix.ui.BaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.Callable;

import server.StubServer;

/**
 * Test helper: the app's servers answered by StubServer from src/test/resources/server, and a
 * fragment shown in a plain BaseActivity.
 */
class FragmentHost {
    static StubServer server;

    static void serve() throws Exception {
        server = new StubServer(new File(FragmentHost.class.getResource("/server").toURI()));
        System.setProperty(Servers.PROPERTY, server.url());
    }

    static void close() {
        server.close();
        System.clearProperty(Servers.PROPERTY);
    }

    static ActivityController<BaseActivity> host(Fragment fragment) {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The keyboard enabled and chosen, or the app's screens open the setup instead. */
    static void enableKeyboard() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        String ime = app.getPackageName() + "/" + com.android.inputmethod.latin.LatinIME.class.getName();
        shadowOf((android.view.inputmethod.InputMethodManager) app.getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(java.util.Collections.singletonList(new android.view.inputmethod.InputMethodInfo(
                        app.getPackageName(), com.android.inputmethod.latin.LatinIME.class.getName(), "Keyboard", null)));
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ENABLED_INPUT_METHODS, ime);
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.DEFAULT_INPUT_METHOD, ime);
    }

    static boolean shows(android.app.Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** True when a shown text view of the tree has the text. */
    static boolean shows(android.view.View view, String text) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return false;
        }
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lays the list out on a phone-sized area, so its rows are bound. */
    static void layout(android.view.View list) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1600, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    /** Runs the main looper until the condition holds, for at most a minute. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        com.bralerix.ui.Screens.idleUntil(condition);
    }
}
