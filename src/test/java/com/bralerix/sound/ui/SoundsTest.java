/*
 * Robolectric tests of the keyboard's sound screens and settings: the local sound list and its try
 * page, a bundled sound name that survives loading by AudioHapticManager, and the online sound
 * category served by StubServer. The @Before step registers LatinIME as both the enabled and the
 * default input method. Each result is read back through the KeyboardPrefs instance that
 * ServiceManager returns for SERVICE_SETTING, the shared state the screens write to.
 */
package com.bralerix.sound.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.SeekBar;

import com.android.inputmethod.latin.AudioHapticManager;
import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.modularization.Sound;
import com.bralerix.request.RequestManager;
import com.bralerix.request.Servers;
import com.bralerix.ui.BaseActivity;
import com.bralerix.sound.ui.fragment.SoundLocalFragment;
import com.bralerix.ui.CategoryLocalActivity;
import com.bralerix.widget.UltimateRecyclerView;
import com.qisiemoji.inputmethod.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SoundsTest {

    @Before
    public void enableKeyboard() {
        Application app = RuntimeEnvironment.getApplication();
        // The keyboard is enabled and chosen, or a tap opens the setup instead.
        String ime = app.getPackageName() + "/" + LatinIME.class.getName();
        // The id has the form package/class, and the same string is written to both
        // ENABLED_INPUT_METHODS and DEFAULT_INPUT_METHOD, next to the shadow manager's single
        // InputMethodInfo.
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo(app.getPackageName(), LatinIME.class.getName(), "Keyboard", null)));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, ime);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime);
    }

    @Test
    public void localSoundTapSelectsItAndOpensTheTryPage() {
        Application app = RuntimeEnvironment.getApplication();
        CategoryLocalActivity activity = Robolectric.buildActivity(CategoryLocalActivity.class,
                CategoryLocalActivity.createIntent(app, 3, "Sounds")).setup().get();
        // Idling the main looper runs work posted during setup, so the adapter is filled before
        // its count is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ((UltimateRecyclerView) activity.findViewById(R.id.recycler_view)).getRecyclerView();
        // Measuring and laying out at 480x200 creates the row views. Without a layout the
        // RecyclerView has no children, so getChildAt(0) below would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 200);

        // Sound Off, Default and the three bundled sounds.
        assertEquals(5, list.getAdapter().getItemCount());
        // Sound Off is no theme sound.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.sound_super_theme_icon).getVisibility());
        // Scrolling to the end of the list asks for no more pages.
        list.scrollBy(0, 1000);

        // Tapping the first row, Sound Off, records it as the selected sound, turns sound off in
        // KeyboardPrefs and starts SoundTryActivity.
        list.getChildAt(0).performClick();
        assertEquals("Sound Off", SoundLocalFragment.selectedSound.name);
        assertFalse(((KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING)).isSoundOn());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SoundTryActivity.class.getName(), next.getComponent().getClassName());

        SoundTryActivity tryPage = Robolectric.buildActivity(SoundTryActivity.class, next).setup().get();
        SeekBar volume = (SeekBar) tryPage.findViewById(R.id.sb_volume);
        // Calls the seek bar's listener directly with progress 40 and fromUser true. The stored
        // key press volume becomes 40 / 100 = 0.4, checked with a 0.001 tolerance.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 40, true);
        assertEquals(0.4f, ((KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING)).getKeyPressVolume(), 0.001f);
        assertFalse(tryPage.isFinishing());
    }

    @Test
    public void bundledSoundLoadsItsOwnSample() {
        Application app = RuntimeEnvironment.getApplication();
        ((KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING)).setSoundOn(true);
        // Sound is turned on and the name Typewriter is stored before initialize, so the manager
        // starts with that name; release then frees what it loaded.
        KeyboardPrefs.setKeySoundName(app, "Typewriter");
        AudioHapticManager.getInstance().initialize();
        AudioHapticManager.getInstance().release();
        // Loaded from assets/sounds/typewriter, so the system clicks do not replace it.
        assertEquals("Typewriter", KeyboardPrefs.getKeySoundName(app, "Default"));
    }

    @Test
    public void onlineSoundsNotInstalledAreListedAndOpenTheirDetail() throws Exception {
        // The server answers from the /server test resources, and Servers.PROPERTY points requests
        // at its url. The finally block clears the property and closes the server even when an
        // assertion fails, so later tests don't reach a closed server.
        StubServer server = new StubServer(new File(SoundsTest.class.getResource("/server").toURI()));
        System.setProperty(Servers.PROPERTY, server.url());
        try {
            RequestManager.getInstance().init(RuntimeEnvironment.getApplication());
            PackageInfo installed = new PackageInfo();
            // With the drum sound package installed, the server's list is expected to leave that
            // item out, so one item remains.
            installed.packageName = "com.ikeyboard.sound.drum";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);

            // A plain BaseActivity hosts the category fragment from Sound. commitNow attaches the
            // fragment at once, so its views exist for findViewById on the next line.
            BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
            activity.getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, Sound.getInstance().getBaseCategoryFragment()).commitNow();
            RecyclerView list = ((UltimateRecyclerView) activity.findViewById(R.id.recycler_view)).getRecyclerView();
            // The list fills from a network reply, so the test polls with Screens.idleUntil. If a
            // minute passes with no items, the count assertion reports the failure.
            com.bralerix.ui.Screens.idleUntil(() -> list.getAdapter().getItemCount() > 0);
            assertEquals(1, list.getAdapter().getItemCount());

            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 400);
            // The click goes to the container view inside the row, not to the row itself.
            list.getChildAt(0).findViewById(R.id.container).performClick();
            Intent detail = shadowOf(activity).getNextStartedActivity();
            assertEquals(SoundDetailActivity.class.getName(), detail.getComponent().getClassName());
        } finally {
            System.clearProperty(Servers.PROPERTY);
            server.close();
        }
    }
}
