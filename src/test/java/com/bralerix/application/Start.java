/*
 * Starts the app under Robolectric and prints what it sets up, making no assertions. The class
 * hooks start one StubServer for the whole class and put its URL into the system property named by
 * Servers.PROPERTY. They clear that property again after the class. The start test first waits for
 * the strategy config. It then resolves the launcher activity and the input method service through
 * the package manager, builds each with Robolectric and idles the main looper. Last, it gathers
 * visible texts and draws screenshots. StartTest reuses serve, close and awaitStrategyConfig.
 */
package com.bralerix.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.bralerix.config.ConfigManager;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.request.Servers;
import com.bralerix.util.PrefUtils;
import com.bralerix.util.ProcessUtils;
import com.tencent.tinker.lib.tinker.Tinker;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/**
 * The app's start as Android does it, under Robolectric: mvn -B test -Dtest=Start
 * Robolectric creates the application the manifest names, with the app's servers replaced by stubs/server serving src/test/resources/server. This prints what the app set up, then opens the
 * launcher from its MAIN/LAUNCHER intent (and the screens it hands on to) and binds the keyboard (the manifest's input method) to
 * a text field, printing what each shows, and saves the last screen and the keyboard to
 * start-launcher.png and start-keyboard.png in the temporary directory.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    static StubServer server;

    @BeforeClass
    public static void serve() throws Exception {
        // The directory is looked up on the test classpath, so the server resources must be
        // packaged with the tests for this line to succeed.
        server = new StubServer(new File(Start.class.getResource("/server").toURI()));
        // Set before any test method runs, and so before the application Robolectric creates for
        // that test can make requests.
        System.setProperty(Servers.PROPERTY, server.url());
    }

    @AfterClass
    public static void close() {
        server.close();
        // Cleared so that a later class in the same JVM does not read the URL of this now closed
        // server.
        System.clearProperty(Servers.PROPERTY);
    }

    /** Runs the main looper until the strategy config came, for at most a minute. */
    static void awaitStrategyConfig() throws Exception {
        // A non-null report config is taken as the sign that the strategy config has arrived. The
        // hot fix config and ad item map read below are relied on after this wait.
        com.bralerix.ui.Screens.idleUntil(() -> ConfigManager.getInstance().getReportConfig() != null);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IMEApplicationLike appLike = IMEApplicationLike.getInstance();
        // Waiting first lets the printout show the values fetched from the server instead of what
        // the app had before the fetch.
        awaitStrategyConfig();
        ConfigManager configs = ConfigManager.getInstance();
        System.out.println("application: " + app.getClass().getName() + ", delegate: " + appLike);
        System.out.println("process: " + ProcessUtils.getProcessName(app) + ", main handler: " + appLike.getMainHandler());
        System.out.println("tinker: installed " + Tinker.with(app).isTinkerInstalled() + ", patch loaded " + Tinker.with(app).isTinkerLoaded());
        System.out.println("first install: " + appLike.isNewUserFirstOpen() + ", upgraded: " + appLike.isUpgradeApp()
                + ", billing ready: " + appLike.isIabHelperSuccess());
        // Prints "none" when the report config is still null after the wait.
        System.out.println("strategy config from " + server.url() + ": "
                + (configs.getReportConfig() == null ? "none" : "report rate " + configs.getReportConfig().frequency
                + ", hot fix version " + configs.getHotFixConfig().version + ", ad items " + configs.getAdItemMap().keySet()));
        // Both preferences default to 0, so a printed 0 means the app has stored no such time.
        System.out.println("remote config fetched at " + PrefUtils.getLong(app, "pref_firebase_config_update_time", 0L)
                + ", first launch at " + PrefUtils.getLong(app, "pref_first_launcher_time", 0L));

        // Limiting the intent to the app's own package makes resolveActivity return this app's
        // launcher and no other one.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Activity launcher = null;
        // inBuild yields null when nothing resolves or the class is missing from the build. The
        // loop and the launcher screenshot then do nothing.
        Class<?> launcherClass = inBuild(app.getPackageManager().resolveActivity(main, 0));
        // Naming the resolved class makes the intent explicit, so buildActivity gets a concrete
        // component.
        Intent next = launcherClass == null ? null : main.setClassName(app, launcherClass.getName());
        // The launcher routes on (setup wizard or home); each screen it hands on to is opened in turn.
        while (next != null) {
            // setup() takes each screen through create, start, resume and visible, passing it the
            // intent that opened it.
            launcher = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Runs work the screen posted to the main thread, such as a finish or a start of the
            // next screen, before its state is read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("launcher opens " + launcher.getClass().getName() + (launcher.isFinishing() ? " (hands on)" : "")
                    + ", showing: " + texts(launcher.getWindow().getDecorView(), new ArrayList<String>()));
            // Only a finishing screen hands on. The loop ends at the first screen that stays open,
            // or when a finishing one started nothing, because getNextStartedActivity then returns
            // null.
            next = launcher.isFinishing() ? shadowOf(launcher).getNextStartedActivity() : null;
        }
        // launcher holds the last screen opened, which is the one the screenshot shows.
        if (launcher != null) {
            System.out.println("launcher screenshot: " + screenshot(launcher.getWindow().getDecorView(), "start-launcher.png"));
        }

        // This is the action an input method's manifest filter declares, the same string as
        // InputMethod.SERVICE_INTERFACE.
        Intent bind = new Intent("android.view.InputMethod").setPackage(app.getPackageName());
        Class<?> imeClass = inBuild(app.getPackageManager().resolveService(bind, 0));
        if (imeClass != null) {
            // The service is created but not bound by the system. The following calls do by hand
            // what the framework does when a field gains focus.
            InputMethodService ime = Robolectric.buildService(imeClass.asSubclass(InputMethodService.class),
                    bind.setClassName(app, imeClass.getName())).create().get();
            // Uses the last launcher screen as context when one opened, and the application
            // otherwise.
            EditText field = new EditText(launcher != null ? launcher : app);
            EditorInfo editorInfo = new EditorInfo();
            ((InputMethod) ime.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(editorInfo), editorInfo);
            View inputView = ime.onCreateInputView();
            ime.setInputView(inputView);
            // Runs after the input view is set, in the order the framework uses, so the keyboard
            // has a view to show into.
            ime.onStartInputView(editorInfo, false);
            shadowOf(Looper.getMainLooper()).idle();
            List<String> keys = new ArrayList<>();
            for (Key key : KeyboardHelper.getKeyboard().getKeys()) {
                keys.add(key.getLabel());
            }
            System.out.println("keyboard " + imeClass.getName() + " shows " + inputView.getClass().getName()
                    + ": " + texts(inputView, new ArrayList<String>()) + ", keys " + keys);
            // The input view is never attached to a window, so getWidth and getHeight would stay 0
            // and the screenshot would be 1 x 1. Measuring at the screen width with unbounded
            // height, then laying out at that size, gives it a real size.
            inputView.measure(View.MeasureSpec.makeMeasureSpec(app.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            inputView.layout(0, 0, inputView.getMeasuredWidth(), inputView.getMeasuredHeight());
            System.out.println("keyboard screenshot: " + screenshot(inputView, "start-keyboard.png"));
        }
    }

    private static File screenshot(View view, String name) throws Exception {
        // createBitmap rejects a zero width or height. A view that was never laid out therefore
        // yields a 1 x 1 image instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("java.io.tmpdir"), name);
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** The class Android would start for the match, or null (printed) when it is not in the build. */
    private static Class<?> inBuild(ResolveInfo match) {
        // A match for an activity carries activityInfo and a match for a service carries
        // serviceInfo, so the name comes from whichever one is set.
        String name = match == null ? null
                : match.activityInfo != null ? match.activityInfo.name : match.serviceInfo.name;
        try {
            // The manifest can name a class that this build does not contain. That case prints a
            // line and returns null, and the caller then skips that part.
            return name == null ? null : Class.forName(name);
        } catch (ClassNotFoundException e) {
            System.out.println(name + ": not in the build");
            return null;
        }
    }

    private static List<String> texts(View view, List<String> out) {
        // Only non-empty texts are kept, so empty fields and blank labels do not pad the printout.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        // Walks depth-first in child order, adding to the one list that is passed down and finally
        // returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
