/*
 * Drives MineFragment, hosted in a plain BaseActivity through FragmentHost, via its navigation
 * menu and login buttons, against the stub server started once for the class. Tests fire menu
 * items with performIdentifierAction or click views, then check one of: the next started activity,
 * a shown toast text, a stored preference, or the requests the server received. Asynchronous steps
 * are awaited with idleUntil on the text or state they should produce. Process-wide values such as
 * key_ad_enable and the purchased flag are set for one test and reset in finally, because later
 * tests share them.
 */
package com.bralerix.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.android.vending.billing.IInAppBillingService;
import com.bralerix.account.UserAccountManager;
import com.bralerix.ikeyboarduirestruct.NavigationActivityNew;
import com.bralerix.manager.AdManager;
import com.bralerix.ui.AboutActivity;
import com.bralerix.ui.BaseActivity;
import com.bralerix.ui.FaqActivity;
import com.bralerix.util.PrefUtils;
import com.facebook.FacebookActivity;
import com.kikatech.featureconfig.FeatureConfigManager;
import com.qisiemoji.inputmethod.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @BeforeClass
    public static void serve() throws Exception {
        FragmentHost.serve();
    }

    @AfterClass
    public static void close() {
        FragmentHost.close();
    }

    /**
     * The menu is the NavigationView under content_view. getView is only usable once host has
     * attached the fragment and run its transaction.
     */
    private static NavigationView menu(MineFragment mine) {
        return (NavigationView) mine.getView().findViewById(R.id.content_view);
    }

    @Test
    public void menuOpensAboutAndFaq() throws Exception {
        MineFragment mine = new MineFragment();
        BaseActivity host = FragmentHost.host(mine).get();

        menu(mine).getMenu().performIdentifierAction(R.id.nav_about, 0);
        assertEquals(AboutActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        menu(mine).getMenu().performIdentifierAction(R.id.nav_faq, 0);
        assertEquals(FaqActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void googleLoginBackupRestoreAndSignOut() throws Exception {
        FragmentHost.enableKeyboard();
        final MineFragment mine = new MineFragment();
        BaseActivity host = FragmentHost.host(mine).get();

        // Hands the fragment an account pick result directly, with the account name as the extra,
        // instead of going through the picker. Login success shows as its toast text and as the
        // name stored under user_account_key.
        mine.onActivityResult(234, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "a@b.example"));
        FragmentHost.idleUntil(() -> FragmentHost.shows(host, host.getString(R.string.user_toast_successful_login)));
        assertTrue(FragmentHost.shows(host, host.getString(R.string.user_toast_successful_login)));
        assertEquals("a@b.example", PrefUtils.getString(host, "user_account_key", null));

        // Backup and restore each run asynchronously, so every step waits until its success toast
        // is on screen before asserting.
        menu(mine).getMenu().performIdentifierAction(R.id.nav_backup, 0);
        FragmentHost.idleUntil(() -> FragmentHost.shows(host, host.getString(R.string.user_toast_successful_backup)));
        assertTrue(FragmentHost.shows(host, host.getString(R.string.user_toast_successful_backup)));
        // The server's record of received requests must include the dictionary backup path.
        assertTrue(FragmentHost.server.received().toString().contains("/v1/dict/backup"));

        menu(mine).getMenu().performIdentifierAction(R.id.nav_restore, 0);
        FragmentHost.idleUntil(() -> FragmentHost.shows(host, host.getString(R.string.user_toast_successful_restore)));
        assertTrue(FragmentHost.shows(host, host.getString(R.string.user_toast_successful_restore)));

        // Checked right after the menu action, with no idling, that the user is no longer online.
        menu(mine).getMenu().performIdentifierAction(R.id.nav_sign_out, 0);
        assertFalse(UserAccountManager.isUserOnline(host));
    }

    @Test
    public void unpaidPurchaseKeepsAds() throws Exception {
        // "Remove ads" is offered while the remote config has ads on.
        FeatureConfigManager.getInstance().set("key_ad_enable", "1");
        try {
            MineFragment mine = new MineFragment();
            BaseActivity host = FragmentHost.host(mine).get();
            // With ads enabled by the flag, the billing item is shown in the menu.
            assertTrue(menu(mine).getMenu().findItem(R.id.nav_billing).isVisible());

            menu(mine).getMenu().performIdentifierAction(R.id.nav_billing, 0);
            // Runs the purchase attempt's posted work before checking that the ad-block preference
            // stayed false.
            shadowOf(android.os.Looper.getMainLooper()).idle();

            // The billing stand-in refuses the purchase: ads stay and so does the menu item.
            assertFalse(PrefUtils.getBoolean(host, "is_adblock", false));
            assertTrue(menu(mine).getMenu().findItem(R.id.nav_billing).isVisible());
        } finally {
            FeatureConfigManager.getInstance().set("key_ad_enable", null);
        }
    }

    @Test
    public void purchasedUserSeesNoRemoveAds() throws Exception {
        FeatureConfigManager.getInstance().set("key_ad_enable", "1");
        // Marks the ad-block product as purchased in the billing service stub before the home
        // screen opens, so the home can find the purchase.
        IInAppBillingService.Stub.setPurchased("kika_ad_block", true);
        try {
            FragmentHost.enableKeyboard();
            // The home finds the purchase when it opens with billing set up.
            FragmentHost.idleUntil(com.bralerix.application.AppHelper::isIabHelperSuccess2);
            final Activity home = Robolectric.buildActivity(NavigationActivityNew.class).setup().get();
            // The purchase is recorded asynchronously, so this waits until AdManager reports ads
            // blocked.
            FragmentHost.idleUntil(() -> AdManager.getInstance(home).isAdBlocked(home));
            assertTrue(AdManager.getInstance(home).isAdBlocked(home));

            MineFragment mine = new MineFragment();
            FragmentHost.host(mine);
            // A fragment created after the purchase hides the billing item.
            assertFalse(menu(mine).getMenu().findItem(R.id.nav_billing).isVisible());
        } finally {
            IInAppBillingService.Stub.setPurchased("kika_ad_block", false);
            FeatureConfigManager.getInstance().set("key_ad_enable", null);
        }
    }

    @Test
    public void facebookLoginSaysLoginFailedBeforeConsentAndOpensTheLoginScreenAfter() throws Exception {
        MineFragment mine = new MineFragment();
        BaseActivity host = FragmentHost.host(mine).get();
        mine.getView().findViewById(R.id.account_login_facebook).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Before consent the click does not start a login screen; the fragment shows the
        // login-failed toast instead.
        assertTrue(FragmentHost.shows(host, host.getString(R.string.user_toast_login_failed)));

        // the user allowed the data use and the keyboard was shown twice: the SDK is up
        PrefUtils.putBoolean(host, "pref_report_facebook_user_data", true);
        // The input method service is only created, and onWindowShown and onWindowHidden are
        // called on it directly, two cycles in all.
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        for (int i = 0; i < 2; i++) {
            ime.onWindowShown();
            ime.onWindowHidden();
        }
        // A new fragment and host are used so the click runs against the state set up above.
        MineFragment after = new MineFragment();
        BaseActivity afterHost = FragmentHost.host(after).get();
        after.getView().findViewById(R.id.account_login_facebook).performClick();
        // After consent the click starts the login activity for a result instead of failing at
        // once.
        ShadowActivity.IntentForResult login = shadowOf(afterHost).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        // the user backs out of the login screen
        shadowOf(afterHost).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        // Idles so the cancelled result is handled and the login-failed toast is shown again.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(FragmentHost.shows(afterHost, afterHost.getString(R.string.user_toast_login_failed)));
    }

    @Test
    public void googleLoginOpensTheAccountPickerOnceAccountsAreAllowed() throws Exception {
        MineFragment mine = new MineFragment();
        BaseActivity host = FragmentHost.host(mine).get();
        mine.getView().findViewById(R.id.account_login_google).performClick();
        // The first click does not open the picker; it asks for GET_ACCOUNTS, which the test reads
        // from the last permission request.
        ShadowActivity.PermissionsRequest ask = shadowOf(host).getLastRequestedPermission();
        assertEquals(Manifest.permission.GET_ACCOUNTS, ask.requestedPermissions[0]);

        // the user allows it
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // Passes the grant back with the recorded request code and permissions so the fragment
        // continues. The picker it then starts carries the allowableAccountTypes extra.
        host.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadowOf(host).getNextStartedActivityForResult();
        assertTrue(picker != null && picker.intent.getExtras().containsKey("allowableAccountTypes"));
    }

    @Test
    public void clearKeyboardCacheShowsFreedSize() throws Exception {
        MineFragment mine = new MineFragment();
        BaseActivity host = FragmentHost.host(mine).get();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Writes a 2048-byte file into a cache directory under external storage. Its size is
        // reported as "2.0 KB" in front of the result string.
        File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/com.facebook.orca/cache");
        cache.mkdirs();
        final File junk = new File(cache, "junk");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[2048]);
        }

        menu(mine).getMenu().performIdentifierAction(R.id.clear_keyboard_cache, 0);
        // The cleaning result is shown in the most recent popup window, not in the activity's own
        // views.
        final PopupWindow popup = shadowOf(host.getApplication()).getLatestPopupWindow();
        // Waits until the file is deleted and the popup shows the freed size, since cleaning runs
        // asynchronously.
        FragmentHost.idleUntil(() -> !junk.exists() && FragmentHost.shows(popup.getContentView(), "2.0 KB " + host.getString(R.string.clear_keyboard_result)));
        assertFalse(junk.exists());
        assertTrue(FragmentHost.shows(popup.getContentView(), "2.0 KB " + host.getString(R.string.clear_keyboard_result)));
    }
}
