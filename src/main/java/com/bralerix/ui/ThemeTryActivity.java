/*
 * Runs a floating window with an input field where a theme or font is tried out, which closes on a
 * tap on the root layout, a touch outside the window or a keyboard-hidden local broadcast. The
 * intent's "type" extra picks the analytics event name, ad placement, banner config and ad slot
 * for the two known types. onCreate stores those values, onPostCreate loads the banner from them
 * and onDestroy releases it. onStart registers the broadcast receiver and notes the start time;
 * onStop unregisters it and logs how long the window was shown.
 */
package com.bralerix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bralerix.ad.AdEventListener;
import com.bralerix.ad.AdHelper;
import com.bralerix.ad.CombineBannerAdView;
import com.bralerix.analytics2.Analytics;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.rate.RateDialogManager;
import com.bralerix.util.NetworkUtils;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

public class ThemeTryActivity extends BaseActivity {
    /**
     * Monotonic start time in ms, set in onStart; onStop subtracts it to get the time the window
     * was shown.
     */
    private long startTime = 0;
    private KeyboardHiddenReceiver keyboardReceiver;
    /**
     * Null unless the type is "theme" or "font"; every analytics call here checks it, so other
     * types log nothing.
     */
    private String eventName;
    AppCompatEditText inputView;
    LinearLayoutCompat bottomLayout;
    private CombineBannerAdView bannerAdView;
    private String adId;
    private String bannerText;
    private int adType;
    private String adSlot;
    /**
     * Stays false when the type has no placement, which keeps the banner hidden and unloaded.
     */
    private boolean hasAd;

    /**
     * Sets only the type, so onCreate logs no item event, since that needs a non-empty "name".
     */
    public static Intent createIntent(Context context, String type) {
        Intent intent = new Intent(context, ThemeTryActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    /**
     * Adds the item name and its position; onCreate logs both, but only when the name is
     * non-empty.
     */
    public static Intent createIntentWithName(Context context, String type, String name, int index) {
        Intent intent = new Intent(context, ThemeTryActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("name", name);
        intent.putExtra("index", index);
        return intent;
    }

    @Override
    public String getPageName() {
        return "ThemeTry";
    }

    /**
     * Runs after onCreate, once the decor view is attached and carries window layout params, so
     * these centered full-size values replace the top-left gravity set in onCreate;
     * updateViewLayout is what applies them to the live window.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        View rootView = getWindow().getDecorView();
        WindowManager.LayoutParams windowLayoutParams = (WindowManager.LayoutParams) rootView.getLayoutParams();
        windowLayoutParams.gravity = Gravity.CENTER;
        windowLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        windowLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindowManager().updateViewLayout(rootView, windowLayoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // super.onCreate and setContentView. NOT_TOUCH_MODAL lets touches outside the window reach
        // what lies behind it, and WATCH_OUTSIDE_TOUCH delivers ACTION_OUTSIDE to onTouchEvent.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams windowLayoutParam = getWindow().getAttributes();
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        windowLayoutParam.gravity = Gravity.TOP | Gravity.LEFT;
        windowLayoutParam.verticalMargin = 0.0f;
        getWindow().setAttributes(windowLayoutParam);

        // Created once here, before onStart first registers it, and reused for every start/stop
        // pair.
        keyboardReceiver = new KeyboardHiddenReceiver();

        setContentView(R.layout.activity_theme_try);
        setTitle("");
        inputView = (AppCompatEditText) findViewById(R.id.input);
        bottomLayout = (LinearLayoutCompat) findViewById(R.id.bottom);
        View root = findViewById(R.id.root_layout);
        if (root != null) {
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    supportFinishAfterTransition();
                }
            });
        }
        // Only "theme" and "font" are handled; any other value, or a missing extra, leaves
        // eventName, adPlacementId, bannerText and adSlot null.
        String type = getIntent().getStringExtra("type");
        String adPlacementId = null;
        if (TextUtils.equals("theme", type)) {
            eventName = "theme_apply";
            adPlacementId = "theme_try_banner";
            // Per-type config string that loadBannerAd later passes to setAdUnitId.
            bannerText = NetworkUtils.getConfigString("kika_theme_try_banner");
            adSlot = "22597";
            // The rate dialog source is set only when ads are off app-wide.
            if (!AppConfig2.adEnabled) {
                RateDialogManager.getInstance().setSource("rate_hide_kb_theme");
            }
        } else if (TextUtils.equals("font", type)) {
            eventName = "font_apply";
            adPlacementId = "font_try_banner";
            bannerText = NetworkUtils.getConfigString("kika_font_try_banner");
            adSlot = "22596";
            if (!AppConfig2.adEnabled) {
                RateDialogManager.getInstance().setSource("rate_hide_kb_font");
            }
        }

        // Without a placement the ad fields keep their defaults, so hasAd stays false.
        if (adPlacementId != null) {
            AdHelper adHelper = AdHelper.getInstance();
            hasAd = adHelper.isAdEnabled(getApplicationContext(), adPlacementId);
            adId = adHelper.getAdUnitId(adPlacementId);
            adType = adHelper.getAdType(adPlacementId);
        }
        // bannerAdView is looked up only when ads are on app-wide; otherwise it stays null, which
        // the null check in onDestroy and the flag check in onPostCreate both allow for.
        if (AppConfig2.adEnabled) {
            bannerAdView = (CombineBannerAdView) findViewById(R.id.combine_ad_banner_view);
            if (!hasAd) {
                bannerAdView.setVisibility(View.GONE);
            } else {
                bannerAdView.setVisibility(View.VISIBLE);
            }
        }
        String name = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(name)) {
            Analytics.Params params = Analytics.newParams();
            // Example: type "font", a non-empty name and index 3 log category "font_local" and
            // action "font_try" with i=3; a missing index is sent as 0.
            params.putParam("i", String.valueOf(getIntent().getIntExtra("index", 0)));
            params.putParam("n", name);
            TraceLogger.logUserEventWithParams(this, type + "_local", type + "_try", "item", params);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when ads are off app-wide, because the view was never looked up.
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Loading waits until onCreate has filled hasAd, adId, adType and adSlot.
        if (AppConfig2.adEnabled) {
            loadBannerAd();
        }
    }

    private void loadBannerAd() {
        // Only reached when ads are on app-wide, so bannerAdView is non-null here; hasAd further
        // limits loading to the two known types with an enabled placement.
        if (hasAd) {
            bannerAdView.setPlacementId("1373")
                    .setAdSourceId(adId)
                    .setAdUnitId(bannerText)
                    .setAdTag(adSlot)
                    .setAdType(adType)
                    .setHideKeyboardOnClick(false).setListener(new AdEventListener() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdOpened() {
                    // Ad events are logged only for the two known types.
                    if (!TextUtils.isEmpty(eventName)) {
                        TraceLogger.logPageEvent(getApplicationContext(), eventName, "ad_show", "page", TraceLogger.newParams().putParam("ad_type", "ad_type_admob"));
                    }
                }

                @Override
                public void onAdClicked() {
                    if (!TextUtils.isEmpty(eventName)) {
                        Bundle param = new Bundle();
                        param.putString("fb_content_type", eventName);
                        TraceLogger.logPageEvent(getApplicationContext(), eventName, "ad_click", "page", TraceLogger.newParams().putParam("ad_type", "ad_type_admob"));
                    }
                }
            }).loadAd();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on each start and removed in onStop, so the broadcast closes the window only
        // between those two calls.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.leagoo.qisiemoji.inputmethod.KEYBOARD_HIDDEN");
        LocalBroadcastManager.getInstance(this).registerReceiver(keyboardReceiver, intentFilter);
        // elapsedRealtime keeps counting through wall-clock changes, so the measured duration
        // can't go negative.
        startTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(keyboardReceiver);
        // Example: started at 120000 ms and stopped at 123500 ms, this logs session_time "3500".
        long time = SystemClock.elapsedRealtime() - startTime;
        if (!TextUtils.isEmpty(eventName)) {
            TraceLogger.logPageEvent(this, eventName, "time",
                    "item", Analytics.newParams()
                            .putParam("session_time", String.valueOf(time)));
        }
    }

    // A touch outside the window closes the preview.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            supportFinishAfterTransition();
            return true;
        }
        return super.onTouchEvent(event);
    }

    // Closes the preview once the keyboard has been hidden.
    private class KeyboardHiddenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "com.leagoo.qisiemoji.inputmethod.KEYBOARD_HIDDEN")) {
                supportFinishAfterTransition();
            }
        }
    }
}
