/*
 * Checks that CombineBannerAdView shows an ad on the theme try page. The test seeds the Remote
 * Config defaults with an ad control config naming theme_try_banner and runs the app's config
 * setup. It inflates activity_theme_try into a bare activity and sets up the banner with a
 * placement id and that place's ad unit. After the load, the ad container must be visible with an
 * AdView as its last child, and the loading view must be gone.
 */
package com.bralerix.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.application.IMEApplicationLike;
import com.bralerix.util.PrefUtils;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.qisiemoji.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The banner of the theme try page, loaded as the page loads it once it is on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CombineBannerAdViewTest {

    @Test
    public void bannerShowsTheAdOfItsPlace() {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap(
                "ad_item_control_config", "{\"v\":0,\"s\":1,\"o\":[{\"n\":\"theme_try_banner\",\"s\":1}]}"));
        // With the stored update time at 0, initFirebaseConfig runs with no record of an earlier
        // update; the idle that follows runs the work it posted.
        PrefUtils.putLong(app, "pref_firebase_config_update_time", 0L);
        IMEApplicationLike.getInstance().initFirebaseConfig();
        shadowOf(Looper.getMainLooper()).idle();

        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        page.setContentView(R.layout.activity_theme_try);
        // The banner comes from the inflated layout, not from code, so it has the page's own
        // layout parameters.
        CombineBannerAdView banner = (CombineBannerAdView) page.findViewById(R.id.combine_ad_banner_view);
        // The setters are chained and return the view; the ad unit is the one AdHelper gives for
        // theme_try_banner.
        banner.setPlacementId("1373").setAdSourceId(AdHelper.getInstance().getAdUnitId("theme_try_banner"));
        banner.loadAd();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup ads = (ViewGroup) banner.findViewById(R.id.ad_view);
        assertEquals(View.VISIBLE, ads.getVisibility());
        // The newest child of the ad_view container is expected to be the AdView the load added.
        View ad = ads.getChildAt(ads.getChildCount() - 1);
        assertTrue(ad instanceof AdView && ad.getVisibility() == View.VISIBLE);
        // Once the ad shows, the loading indicator is hidden with GONE.
        assertEquals(View.GONE, banner.findViewById(R.id.ad_view_loading).getVisibility());
    }
}
