/*
 * Drives the app lock through its screens with Robolectric. It covers pattern and question setup,
 * the lock screen the keyboard opens when input starts in a locked package, changing the pattern
 * from settings, the lock screen ad, and the manage screen's app list. The draw helper turns dot
 * numbers into synthetic touches on a 300 x 300 pattern view. Results are read back from
 * preferences, started intents, fragments and toasts. Tests that need a stored pattern put one
 * into the preference first.
 */
package com.bralerix.applock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.application.IMEApplicationLike;
import com.bralerix.applock.AppLockManager;
import com.bralerix.applock.model.AppItem;
import com.bralerix.util.HashUtils;
import com.bralerix.util.PrefUtils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.qisiemoji.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    /** Draws a pattern through the dots (row * 3 + column) of a 300 x 300 pattern view. */
    private static void draw(Activity activity, int... dots) {
        View view = activity.findViewById(R.id.pattern_lock_view);
        // At 300 x 300 each dot's cell is 100 px wide, so its centre is at (column * 100 + 50, row
        // * 100 + 50). For example, dot 5 is row 1, column 2, and is touched at (250, 150).
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // The first dot starts the gesture and each later dot is reached by a move.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action,
                    dots[i] % 3 * 100 + 50, dots[i] / 3 * 100 + 50, 0));
        }
        int last = dots[dots.length - 1];
        // The up event repeats the last dot's position, so the gesture ends on that dot.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP,
                last % 3 * 100 + 50, last / 3 * 100 + 50, 0));
        // Runs what the view posted when the gesture completed, such as saving the pattern or
        // switching the fragment, before the asserts read it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstSetupSavesPatternAndQuestionThenOpensTheManageScreen() {
        Application app = RuntimeEnvironment.getApplication();
        AppLockSetupActivity activity = Robolectric.buildActivity(AppLockSetupActivity.class,
                AppLockSetupActivity.createIntent(app, 1, null)).setup().get();

        // This three-dot draw must store nothing. The four-dot pattern is then drawn twice, once
        // as entry and once as confirmation.
        draw(activity, 0, 1, 2);
        assertNull(PrefUtils.getString(app, "pref_pattern_lock_password"));
        draw(activity, 0, 1, 2, 5);
        draw(activity, 0, 1, 2, 5);
        // The stored value is the SHA-256 of the dot digits, so dots 0, 1, 2, 5 hash the string
        // "0125".
        assertEquals(HashUtils.sha256("0125"), PrefUtils.getString(app, "pref_pattern_lock_password"));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof SetQuestionFragment);

        ((EditText) activity.findViewById(R.id.answer)).setText(" Rex ");
        activity.findViewById(R.id.ok).performClick();
        assertEquals("Rex", PrefUtils.getString(app, "pref_app_lock_answer"));
        assertTrue(activity.isFinishing());
        assertEquals(AppLockManageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void typingInALockedAppAsksForThePatternUntilItIsDrawn() {
        Application app = RuntimeEnvironment.getApplication();
        PrefUtils.putString(app, "pref_pattern_lock_password", "0125");
        // Only com.foo is locked, so only input that starts in that package brings up the lock
        // screen.
        AppLockManager.getInstance().setLockedPackages(Collections.singleton("com.foo"));

        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        EditorInfo info = new EditorInfo();
        // The editor's package, which the keyboard checks against the locked set. The EditorInfo
        // given to onCreateInputConnection below is a separate, empty one.
        info.packageName = "com.foo";
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(
                new EditText(app).onCreateInputConnection(new EditorInfo()), info);
        // The lock screen is started through the application context, so its intent is read from
        // the application's shadow.
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(PatternLockActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("com.foo", lock.getStringExtra("package_name"));

        PatternLockActivity activity = Robolectric.buildActivity(PatternLockActivity.class, lock).setup().get();
        // Drawing the stored pattern's dots makes the lock screen finish.
        draw(activity, 0, 1, 2, 5);
        assertTrue(activity.isFinishing());

        ((InputMethod) ime.onCreateInputMethodInterface()).restartInput(
                new EditText(app).onCreateInputConnection(new EditorInfo()), info);
        // The first lock intent was already taken from the queue above. Null here therefore means
        // that restarting input in the same package after unlocking started nothing new.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void patternChangedFromTheSettingsReplacesTheOldOne() {
        Application app = RuntimeEnvironment.getApplication();
        PrefUtils.putString(app, "pref_pattern_lock_password", "0125");
        AppLockSettingsActivity settings = Robolectric.buildActivity(AppLockSettingsActivity.class).setup().get();
        // The settings button starts the setup screen. That intent is then built as a real
        // activity so the change flow runs in it.
        settings.findViewById(R.id.change_password).performClick();
        AppLockSetupActivity activity = Robolectric.buildActivity(AppLockSetupActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        // Dots 0, 3, 6, 7 go down the left column and then one step right. They are drawn twice,
        // as entry and confirmation, and stored as the hash of "0367".
        draw(activity, 0, 3, 6, 7);
        draw(activity, 0, 3, 6, 7);
        assertEquals(HashUtils.sha256("0367"), PrefUtils.getString(app, "pref_pattern_lock_password"));
        assertEquals(app.getString(R.string.app_lock_change_password_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockScreenShowsTheAdInItsContainer() {
        Application app = RuntimeEnvironment.getApplication();
        // Default for the ad control key, naming the app_lock_native item. It is set before
        // initFirebaseConfig reads the config.
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("ad_item_control_config",
                "{\"v\":0,\"s\":1,\"o\":[{\"n\":\"app_lock_native\",\"s\":1}]}"));
        // Put in place so that initFirebaseConfig sees a last update time of 0.
        PrefUtils.putLong(app, "pref_firebase_config_update_time", 0L);
        IMEApplicationLike.getInstance().initFirebaseConfig();
        shadowOf(Looper.getMainLooper()).idle();
        PatternLockActivity activity = Robolectric.buildActivity(PatternLockActivity.class,
                PatternLockActivity.createIntent(app, 2, "com.foo")).setup().get();
        // Runs work posted while the screen and its ad view were set up, before visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        View container = activity.findViewById(R.id.ad_view);
        // isShown requires the view and every ancestor to be visible, so it shows that the ad is
        // in a displayed part of the screen.
        assertTrue(container.isShown());
        TextView title = (TextView) container.findViewById(R.id.ad_view_admob_content).findViewById(R.id.ad_title);
        assertTrue(title.isShown());
        assertEquals("Placeholder ad", title.getText().toString());
    }

    @Test
    public void manageScreenListsTheLauncherAppsButNotTheKeyboard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName chat = new ComponentName("com.chat", "com.chat.Main");
        // Registers com.chat as an activity with a MAIN/LAUNCHER filter, so a launcher query finds
        // it next to this app's own launcher.
        pm.addActivityIfNotPresent(chat);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(chat, launcher);
        pm.setApplicationIcon("com.chat", new ColorDrawable());
        // Both packages get an icon, so the list's content depends on the manager's filtering
        // alone.
        pm.setApplicationIcon(app.getPackageName(), new ColorDrawable());

        final List<String> listed = new ArrayList<>();
        // Only the second list, others, is collected. The recommended apps are ignored.
        AppLockManager.getInstance().loadAppsAsync((recommends, others) -> {
            for (AppItem item : others) {
                listed.add(item.packageName);
            }
        });
        // The load is asynchronous, so the main looper runs until the callback has filled the
        // list.
        com.bralerix.ui.Screens.idleUntil(() -> !listed.isEmpty());
        // Exactly com.chat is listed: the app's own launcher entry is left out.
        assertEquals("[com.chat]", listed.toString());
    }
}
