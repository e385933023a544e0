/*
 * Checks the theme grid that CategoryThemesActivity shows for the "calm" category, with the app's
 * requests answered by a StubServer serving the /server test resources. The server starts once for
 * the class and its URL is published through the Servers.PROPERTY system property, which is
 * cleared when the class ends. Each test opens the grid through openCalm, which waits for items
 * and lays the list out, then clicks a cell to check the started intent or reads the ad row.
 * Feature flags and remote-config defaults are process-wide, so a test that changes them can
 * affect the tests after it.
 */
package com.bralerix.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bralerix.application.IMEApplicationLike;
import com.bralerix.request.Servers;
import com.bralerix.ui.CategoryThemesActivity;
import com.bralerix.ui.ThemeDetailActivity;
import com.bralerix.ui.adapter.holder.SingleThemeHolder;
import com.bralerix.util.PrefUtils;
import com.bralerix.widget.UltimateRecyclerView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.kikatech.featureconfig.FeatureConfigManager;
import com.qisiemoji.inputmethod.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

import server.StubServer;

/**
 * The theme grid of one category, as CategoryThemesActivity shows it with themes from StubServer.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeAdapterTest {
    /**
     * Shared by every test of the class: started in serve before the first test and closed in
     * close after the last.
     */
    private static StubServer server;

    @BeforeClass
    public static void serve() throws Exception {
        server = new StubServer(new File(ThemeAdapterTest.class.getResource("/server").toURI()));
        // Set before any activity is built, so the screens direct their requests to the stub
        // server.
        System.setProperty(Servers.PROPERTY, server.url());
    }

    @AfterClass
    public static void close() {
        server.close();
        System.clearProperty(Servers.PROPERTY);
    }

    /**
     * Themes load asynchronously, so this waits until the adapter reports at least one item before
     * laying out. The 480 by 1600 area is large enough to bind the first cells, which the tests
     * read by child index.
     */
    private static CategoryThemesActivity openCalm() throws Exception {
        CategoryThemesActivity activity = Robolectric.buildActivity(CategoryThemesActivity.class,
                CategoryThemesActivity.createIntent(RuntimeEnvironment.getApplication(), "calm", "Calm", 1)).setup().get();
        RecyclerView list = ((UltimateRecyclerView) activity.findViewById(R.id.recycler_view)).getRecyclerView();
        com.bralerix.ui.Screens.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void categoryGridShowsThemesAndOpensOne() throws Exception {
        CategoryThemesActivity activity = openCalm();
        RecyclerView list = ((UltimateRecyclerView) activity.findViewById(R.id.recycler_view)).getRecyclerView();
        // The three themes of the category, none installed; no ad cell while ads are off.
        assertEquals(3, list.getAdapter().getItemCount());

        ((SingleThemeHolder) list.getChildViewHolder(list.getChildAt(1))).themeView.performClick();
        // The child at index 1 was clicked, and its tap must start the theme detail screen.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void withDirectDownloadOnAThemeWithoutDownloadLinkOpensItsDetail() throws Exception {
        // Turns direct download on. The assertion below shows that a theme without a download link
        // still opens its detail screen rather than downloading.
        FeatureConfigManager.getInstance().set("download_theme_directly", "1");
        try {
            CategoryThemesActivity activity = openCalm();
            RecyclerView list = ((UltimateRecyclerView) activity.findViewById(R.id.recycler_view)).getRecyclerView();
            ((SingleThemeHolder) list.getChildViewHolder(list.getChildAt(0))).themeView.performClick();
            Intent detail = shadowOf(activity).getNextStartedActivity();
            assertEquals(ThemeDetailActivity.class.getName(), detail.getComponent().getClassName());
        } finally {
            // Clearing the flag in finally restores the shared FeatureConfigManager even when an
            // assertion fails, so later tests see the default.
            FeatureConfigManager.getInstance().set("download_theme_directly", null);
        }
    }

    @Test
    public void adRowShowsTheAdOfItsPlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // an hour between shows, so the grids of the other tests of this run get no ad row
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("ad_item_control_config",
                "{\"v\":0,\"s\":1,\"o\":[{\"n\":\"theme_category_native\",\"s\":1,\"h\":1}]}"));
        // Zeroes the stored config update time before initFirebaseConfig runs. Idling afterwards
        // lets the work it posts finish before the grid is opened.
        PrefUtils.putLong(app, "pref_firebase_config_update_time", 0L);
        IMEApplicationLike.getInstance().initFirebaseConfig();
        shadowOf(Looper.getMainLooper()).idle();

        // The ad row lives inside combine_ad_view. Its content view must be visible and show the
        // title and button text checked below.
        View ad = openCalm().findViewById(R.id.combine_ad_view).findViewById(R.id.ad_view_admob_content);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Placeholder ad", ((TextView) ad.findViewById(R.id.ad_title)).getText().toString());
        assertEquals("Open", ((TextView) ad.findViewById(R.id.ad_button)).getText().toString());
    }
}
