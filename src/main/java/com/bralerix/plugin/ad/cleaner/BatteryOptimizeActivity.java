package com.bralerix.plugin.ad.cleaner;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.bralerix.ad.AdHelper;
import com.bralerix.ad.manager.AdManager;
import com.bralerix.application.AppHelper;
import com.qisiemoji.inputmethod.R;

public class BatteryOptimizeActivity extends AppCompatActivity {

    protected Handler handler = new Handler();

    private boolean adReady = false;
    private boolean timerExpired = false;
    private InterstitialAd interstitialAd;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_battery_optimize);
        loadInterstitialAd();
    }

    private void startBackgroundAnimation() {
        ImageView bgView = (ImageView) findViewById(R.id.battery_optimize_bg);
        if (null != bgView) {
            bgView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_sweeper));
        }
    }

    private void loadInterstitialAd() {
        if (AdManager.getInstance().canShowAd(this, "battery_ad")) {

            interstitialAd = new InterstitialAd(AppHelper.getContext());
            interstitialAd.setAdUnitId(AdHelper.getInstance().getAdUnitId("battery_ad"));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(final int error) {
                    // Without an ad the screen closes as the timer ends.
                    if (timerExpired) {
                        finish();
                    } else {
                        adReady = true;
                    }
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdLoaded() {
                    // The ad preloaded once one is opened is not shown after the screen closed.
                    if (timerExpired && !isFinishing()) {
                        showInterstitialAd();
                        finish();
                    } else {
                        adReady = true;
                    }
                }

                @Override
                public void onAdOpened() {
                    // preload next ad
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
            interstitialAd.loadAd(new AdRequest.Builder().build());
        } else {
            adReady = true;
        }

    }

    private void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

        startBackgroundAnimation();

        // sau 5s: hiển thị quảng cáo nếu đã sẵn sàng rồi đóng
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adReady) {
                    showInterstitialAd();
                    finish();
                } else {
                    timerExpired = true;
                }
            }
        }, 5000);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
