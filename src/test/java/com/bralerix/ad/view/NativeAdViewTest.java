/*
 * Checks the native ad view for a place named in the ad config and for one that is not. The test
 * puts an ad control config naming app_lock_native into the Remote Config defaults and runs the
 * app's config setup. The helper load builds a NativeAdView, sets the holder, ad source and ad id
 * that AdManager gives for a place, loads the ad and runs the main looper. A named place must show
 * the ad content and its title, while a missing place must show the failed state with loading
 * hidden.
 */
package com.bralerix.ad.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bralerix.ad.holder.FullAdViewHolder;
import com.bralerix.ad.manager.AdManager;
import com.bralerix.application.IMEApplicationLike;
import com.bralerix.util.PrefUtils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.qisiemoji.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The native ad of the app lock and the keyboard: the ad config names the network of the place,
 * the view loads and shows it (on a fresh start too, before the home screen was opened), or its
 * empty state where no network is named.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdViewTest {

    /**
     * Each call makes a new view the activity's content, replacing the previous one, and the same
     * holder can be passed to both calls.
     */
    private static NativeAdView load(Activity activity, FullAdViewHolder holder, String place) {
        NativeAdView view = new NativeAdView(activity);
        activity.setContentView(view);
        view.setAdViewHolder(holder);
        // The item type found for the place is used both as the ad source and to look up the ad
        // id.
        int type = AdManager.getInstance().getItemType(place);
        view.setAdSource(type);
        view.setAdId(AdManager.getInstance().getAdIdByType(type, place));
        view.loadAd();
        // Runs the posted loading work, so the view is in its final state when it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void configuredPlaceShowsTheAdAndAnUnknownOneTheEmptyState() {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap(
                "ad_item_control_config", "{\"v\":0,\"s\":1,\"o\":[{\"n\":\"app_lock_native\",\"s\":1}]}"));
        PrefUtils.putLong(app, "pref_firebase_config_update_time", 0L);
        IMEApplicationLike.getInstance().initFirebaseConfig();
        shadowOf(Looper.getMainLooper()).idle();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The holder wraps app_lock_native_item inflated without a parent; the same holder is
        // reused for the second place.
        FullAdViewHolder holder = new FullAdViewHolder(LayoutInflater.from(activity).inflate(R.layout.app_lock_native_item, null, false));
        NativeAdView view = load(activity, holder, "app_lock_native");
        // For a configured place the AdMob content area becomes visible.
        assertEquals(View.VISIBLE, view.findViewById(R.id.ad_view_admob_content).getVisibility());
        // The loaded ad's title is bound into the holder's ad_title view and is expected to read
        // "Placeholder ad".
        assertEquals("Placeholder ad", ((TextView) holder.getItemView().findViewById(R.id.ad_title)).getText().toString());

        // app_lock_gift is not in the config, so the view shows its failed state.
        view = load(activity, holder, "app_lock_gift");
        assertEquals(View.VISIBLE, view.findViewById(R.id.native_ad_view_failed).getVisibility());
        // The loading view is hidden in the failed state as well.
        assertEquals(View.GONE, view.findViewById(R.id.native_ad_view_loading).getVisibility());
    }
}
