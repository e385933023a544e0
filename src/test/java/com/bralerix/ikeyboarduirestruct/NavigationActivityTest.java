/*
 * Robolectric tests of the launcher and home screens. NavigationActivity forwards to the setup
 * wizard or to NavigationActivityNew depending on the state set through Screens.setUpKeyboard, and
 * the home screen's bottom bar swaps fragments tagged with their class names. Screens.serve and
 * Screens.close run once for the whole class. Each test sets the keyboard setup state first,
 * because both screens read it when they open and the home screen reads it again on resume.
 * Further tests cover push extras, the permission rationale dialog, recreation and the clearing of
 * a notification.
 */
package com.bralerix.ikeyboarduirestruct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.inputmethod.latin.setup.SetupWizard2Activity;
import com.bralerix.application.PermissionConfig;
import com.bralerix.model.app.Item;
import com.bralerix.ui.Screens;
import com.bralerix.ui.ThemeDetailActivity;
import com.bralerix.ui.fragment.HotWordFragment;
import com.bralerix.ui.fragment.KikaStoreFragment;
import com.bralerix.ui.fragment.MineFragment;
import com.bralerix.util.PrefUtils;
import com.qisiemoji.inputmethod.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    @BeforeClass
    public static void serve() throws Exception {
        // Runs once before all tests. close below is its counterpart after them.
        Screens.serve();
    }

    @AfterClass
    public static void close() {
        Screens.close();
    }

    /**
     * Every launch intent carries key_source, so the forwarding test can check that it is passed
     * on.
     */
    private static Intent launch() {
        return new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class).putExtra("key_source", "x");
    }

    /**
     * Returns the fragment tagged with the class's full name only if it is added and not hidden,
     * and null otherwise. A null result therefore covers a tab that is hidden as well as one that
     * was never created.
     */
    private static Fragment shown(FragmentManager manager, Class<?> fragment) {
        Fragment found = manager.findFragmentByTag(fragment.getName());
        return found != null && found.isAdded() && !found.isHidden() ? found : null;
    }

    @Test
    public void launcherOpensSetupUntilTheKeyboardIsSetUp() {
        // Without setup, the launcher must start the wizard with both clear-top and new-task flags
        // and finish itself.
        Screens.setUpKeyboard(false);
        Activity launcher = Screens.open(NavigationActivity.class, launch()).get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SetupWizard2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertTrue(launcher.isFinishing());

        // With setup done, the same launch forwards to the new home screen, copies key_source
        // across and still finishes the launcher.
        Screens.setUpKeyboard(true);
        launcher = Screens.open(NavigationActivity.class, launch()).get();
        next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(NavigationActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals("x", next.getStringExtra("key_source"));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void bottomTabsShowStoreNewsAndMine() {
        Screens.setUpKeyboard(true);
        NavigationActivityNew home = Screens.open(NavigationActivityNew.class, launch()).get();
        FragmentManager manager = home.getSupportFragmentManager();
        // The hot word page is the one visible on open.
        assertTrue(shown(manager, HotWordFragment.class) != null);

        BottomNavigationView bar = home.findViewById(R.id.bottom_bar);
        // Selecting the settings item must show MineFragment and hide the hot word page. Selecting
        // the store item then shows the store and hides Mine.
        bar.setSelectedItemId(R.id.item_settigns);
        assertTrue(shown(manager, MineFragment.class) != null);
        assertTrue(shown(manager, HotWordFragment.class) == null);
        bar.setSelectedItemId(R.id.item_store);
        assertTrue(shown(manager, KikaStoreFragment.class) != null);
        assertTrue(shown(manager, MineFragment.class) == null);
    }

    @Test
    public void themePushOpensTheThemeAndTheThemeTab() {
        Screens.setUpKeyboard(true);
        // These push extras, with theme_key k, must open ThemeDetailActivity for an Item whose key
        // is k.
        Intent push = launch().putExtra("pub_id", 7).putExtra("open_page", 5).putExtra("theme_key", "k");
        NavigationActivityNew home = Screens.open(NavigationActivityNew.class, push).get();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("k", detail.<Item>getParcelableExtra("key_item").key);
        // The same push also brings up the store, and the store's last logged page must be its
        // theme tab.
        KikaStoreFragment store = (KikaStoreFragment) shown(home.getSupportFragmentManager(), KikaStoreFragment.class);
        assertEquals(store.themeTabIndex, store.endPageLog());
    }

    @Test
    public void resumeWithoutSetupGoesBackToTheWizard() {
        Screens.setUpKeyboard(true);
        // Setup is checked again on resume, not only on create. Here it is cleared while the
        // screen is stopped, so the resume must send the user to the wizard and finish the home
        // screen.
        ActivityController<NavigationActivityNew> home = Screens.open(NavigationActivityNew.class, launch());
        assertFalse(home.get().isFinishing());
        home.pause().stop();
        Screens.setUpKeyboard(false);
        home.restart().start().resume();
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(SetupWizard2Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.get().isFinishing());
    }

    @Test
    public void permissionRationaleThenRequest() {
        Screens.setUpKeyboard(true);
        // asked after setup, once a home screen was closed before
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), "avoid_permission_dialog_in_navigation", true);
        // Every required permission reports that a rationale should be shown, which makes the home
        // screen show its explanation dialog before it asks.
        for (String permission : PermissionConfig.REQUIRED_PERMISSIONS) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        ActivityController<NavigationActivityNew> home = Screens.open(NavigationActivityNew.class, launch());
        // The rationale is the latest dialog shown. Its positive button must trigger the actual
        // permission request with request code 0.
        MaterialDialog rationale = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        rationale.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, shadowOf(home.get()).getLastRequestedPermission().requestCode);
    }

    @Test
    public void recreatedHomeKeepsOneStore() {
        Screens.setUpKeyboard(true);
        ActivityController<NavigationActivityNew> home = Screens.open(NavigationActivityNew.class, launch());
        ((BottomNavigationView) home.get().findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.item_store);
        // recreate goes through saving and restoring state. Counted over all fragments, the
        // restored manager must hold exactly one store, and that store must still be shown.
        home.recreate();
        int stores = 0;
        for (Fragment fragment : home.get().getSupportFragmentManager().getFragments()) {
            stores += fragment instanceof KikaStoreFragment ? 1 : 0;
        }
        assertEquals(1, stores);
        assertTrue(shown(home.get().getSupportFragmentManager(), KikaStoreFragment.class) != null);
    }

    @Test
    public void silentPushClickClearsItsNotification() {
        Screens.setUpKeyboard(true);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 1101 is posted and checked as present first, so its absence afterwards
        // proves that opening the screen cancelled it.
        notifications.notify(1101, new Notification());
        assertTrue(shadowOf(notifications).getNotification(1101) != null);
        // Opening with the silent-push extras must cancel that notification. The count extra is
        // passed as a String.
        Screens.open(NavigationActivityNew.class, new Intent(RuntimeEnvironment.getApplication(), NavigationActivityNew.class)
                .putExtra("from_silent_push", true).putExtra("from_silent_push_count", "3"));
        assertEquals(null, shadowOf(notifications).getNotification(1101));
    }
}
