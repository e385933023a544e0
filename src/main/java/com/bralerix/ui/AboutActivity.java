/*
 * Shows the About screen, with the app name and version and a set of rows that share one click
 * handler. The rows open the store page, a share chooser, a social page, an update path, an email
 * composer and a thanks web page, and each logs a TraceLogger event under "about". AppConfig2
 * flags decide which rows are visible and whether a developer options row is added at runtime. Ten
 * quick taps on the version row copy device info to the clipboard when a log tag is enabled, and
 * offline builds also get a channel toast.
 */
package com.bralerix.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.bralerix.download.DownloadManager2;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.LogService;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.util.AppLauncher;
import com.bralerix.util.DensityUtils;
import com.bralerix.util.LinkOpener;
import com.bralerix.util.LogUtils;
import com.bralerix.util.NetworkUtils;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

/**
 * Show app version, some basic info, links and other things
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the rows, and onCreate appends the developer options entry to it.
     */
    private LinearLayoutCompat containerLayout;
    /**
     * Counts taps on the version row. resetClickTask sets it back to 0 once 500 ms pass without a
     * tap.
     */
    private int clickCount = 0;
    /**
     * Created with the activity on the main thread, so the reset task runs there and touches
     * clickCount without synchronization.
     */
    private Handler resetHandler = new Handler();
    private Runnable resetClickTask = new Runnable() {
        @Override
        public void run() {
            clickCount = 0;
        }
    };

    /**
     * Use this to open the screen, for example from settings.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, AboutActivity.class);
    }

    /**
     * Builds a multi-line report of identifiers, version, channel, SDK values and network info. It
     * is logged and copied to the clipboard only when the tag is enabled; otherwise the string is
     * built and dropped. Any Throwable, including one from the token lookup, is caught and
     * printed.
     */
    private void showDeviceInfo() {
        try {
            String deviceInfo = "PackageName = " + "com.leagoo.qisiemoji.inputmethod" + "\n"
                    + "DeviceUID = " + LogService.getDeviceUid() + "\n"
                    + "FCM Token = " + FirebaseInstanceId.getInstance().getToken() + "\n"
                    + "Version = " + "6.0.4" + "\n"
                    + "VersionCode = " + "4004" + "\n"
                    + "Channel = " + LogService.getChannel() + "\n"
                    + "Kola SDKVersion = " + LogService.getKolaSdkVersion() + "\n"
                    + "Kola AppKey = " + LogService.getKolaAppKey() + "\n"
                    + NetworkUtils.getNetworkInfo() + "\n";

            if (LogUtils.isTagEnabled("KikaTech")) {
                Log.e("KikaTech", "device info: " + deviceInfo);
                ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip gets no label, only the plain text.
                ClipData clipData = ClipData.newPlainText((CharSequence) null, deviceInfo);
                clip.setPrimaryClip(clipData);
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    @Override
    public String getPageName() {
        return "About";
    }

    /**
     * Called only from the hidden version-tap path, and only in offline builds.
     */
    public void showChannelToast() {
        String channelInfo = "Channel:KA_PARTNER_01" + "\n"
                + "VersionCode:4004";
        Toast.makeText(this, channelInfo, Toast.LENGTH_LONG).show();
    }

    @Override
    public View getRootView() {
        // Overrides the base decor-view lookup so that snackbars attach to root_layout.
        return findViewById(R.id.root_layout);
    }

    @Override
    public void onClick(View v) {
        // All rows route here, and the branch is chosen by view id. Each branch logs its own trace
        // event.
        if (v.getId() == R.id.about_rating_btn) {
            AppLauncher.openStorePage(AboutActivity.this, "com.leagoo.qisiemoji.inputmethod");
            TraceLogger.logEvent(AboutActivity.this, "about", "mark_comment", "item");
        } else if (v.getId() == R.id.about_share_btn) {
            try {
                // The store URL is appended directly after the formatted share text, with no
                // separator added here.
                String content = getString(R.string.about_share_content, getString(R.string.english_ime_name)) + "https://play.google.com/store/apps/details?id=com.leagoo.qisiemoji.inputmethod";
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, content);
                // Any exception while building or starting the chooser is printed and the share
                // event is not logged.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(shareIntent, AboutActivity.this.getTitle()));
                TraceLogger.logEvent(AboutActivity.this, "about", "share", "item");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.about_follow_us_btn) {
            LinkOpener.open(v.getContext(), "fb://page/1000000000000000", "https://www.facebook.com/ExampleApp");
            TraceLogger.logEvent(AboutActivity.this, "about", "followus", "item");
        } else if (v.getId() == R.id.about_update_btn) {
            // Offline builds download the update in-app through DownloadManager2 with argument 1;
            // other builds open the store page.
            if (AppConfig2.isOffline) {
                DownloadManager2.getInstance().startDownload(AboutActivity.this, 1);
            } else {
                AppLauncher.openStorePage(AboutActivity.this, "com.leagoo.qisiemoji.inputmethod");
            }
            TraceLogger.logEvent(AboutActivity.this, "about", "update", "item");
        } else if (v.getId() == R.id.about_business_btn) {
            try {
                // ACTION_SENDTO uses the address resource as its data URI. If no app can handle
                // it, the exception shows a snackbar. The trace event is logged before
                // startActivity, so it is recorded even when no mail app opens.
                Intent intent = new Intent (Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(getResources().getString(R.string.setting_business_email_address)));
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.about_email_title));
                intent.putExtra(Intent.EXTRA_TEXT, "");
                TraceLogger.logEvent(AboutActivity.this, "about", "business", "item");
                startActivity(intent);
            } catch (Exception e) {
                showSnackbar(R.string.about_no_email_hint);
            }
        } else if (v.getId() == R.id.about_acknowledgement_btn) {
            AppLauncher.openWebPage(AboutActivity.this, "http://www.app.example/thanks.html");
            TraceLogger.logEvent(AboutActivity.this, "about", "thanks", "item");
        } else if (v.getId() == R.id.about_version_btn) {
            // Worked case: taps one through nine raise clickCount from 0 to 9, each within 500 ms
            // of the last. The tenth tap sees 9, resets the count and shows the info. A gap longer
            // than 500 ms sends the count back to 0.
            if (clickCount == 9) {
                clickCount = 0;
                showDeviceInfo();

                if (AppConfig2.isOffline) {
                    showChannelToast();
                }
            } else {
                clickCount++;
                // Removing the task before posting it again restarts the 500 ms window on every
                // tap instead of queuing several resets.
                resetHandler.removeCallbacks(resetClickTask);
                resetHandler.postDelayed(resetClickTask, 500);
            }
        }
    }

    @SuppressLint({"SetTextI18n", "WrongViewCast"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        android.support.v7.app.ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        containerLayout = (LinearLayoutCompat) findViewById(R.id.container);
        LinearLayout rateAppLayout = (LinearLayout) findViewById(R.id.about_rating_btn);
        LinearLayout shareToLayout = (LinearLayout) findViewById(R.id.about_share_btn);
        LinearLayout followUsLayout = (LinearLayout) findViewById(R.id.about_follow_us_btn);
        LinearLayout checkUpdateLayout = (LinearLayout) findViewById(R.id.about_update_btn);
        LinearLayout businessLayout = (LinearLayout) findViewById(R.id.about_business_btn);
        LinearLayout acknowledgementLayout = (LinearLayout) findViewById(R.id.about_acknowledgement_btn);
        LinearLayout versionLayout = (LinearLayout) findViewById(R.id.about_version_btn);

        final TextView versionNum = (TextView) findViewById(R.id.version_num_tv);
        TextView versionText = (TextView) findViewById(R.id.version_text_tv);
        versionText.setText(String.format("%1$s %2$s", getString(R.string.english_ime_name), getString(R.string.about_version_txt)));
        // Renders as name(code), for example "6.0.4(4004)".
        versionNum.setText(String.format("%1$s(%2$s)", "6.0.4", String.valueOf(4004)));

        rateAppLayout.setOnClickListener(this);
        shareToLayout.setOnClickListener(this);

        // This choice can be overridden further down, where offline builds hide the follow row
        // whatever this flag says.
        if (AppConfig2.showFollowUs) {
            followUsLayout.setVisibility(View.VISIBLE);
            followUsLayout.setOnClickListener(this);
        } else {
            followUsLayout.setVisibility(View.GONE);
        }

        checkUpdateLayout.setOnClickListener(this);
        businessLayout.setOnClickListener(this);
        // The acknowledgement row only gets a listener online, and offline builds also hide it
        // below.
        if (!AppConfig2.isOffline) {
            acknowledgementLayout.setOnClickListener(this);
        }
        versionLayout.setOnClickListener(this);

        // The developer row is added if either the build flag or the stored preference is on; the
        // preference defaults to false.
        if (AppConfig2.developerMode || KeyboardPrefs.isDeveloperOptions(false)) {
            AppCompatTextView optionsView = new AppCompatTextView(this);
            optionsView.setText("Developer Options");
            LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            optionsView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // Sizes are in dp and converted to pixels: a minimum height of 56 dp and 16 dp of
            // padding on every side.
            optionsView.setMinHeight(DensityUtils.dpToPx(this, 56.0F));
            int padding = DensityUtils.dpToPx(this, 16.0F);
            optionsView.setPadding(padding, padding, padding, padding);
            containerLayout.addView(optionsView, layoutParams);
            optionsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent is built from the application context but started from this
                    // activity.
                    Intent intent = DeveloperOptionsActivity.createIntent(v.getContext().getApplicationContext());
                    startActivity(intent);
                }
            });
        }

        // Runs after the listeners and visibility above are set, so offline builds always hide
        // these rows.
        if (AppConfig2.isOffline) {
            rateAppLayout.setVisibility(View.GONE);
            shareToLayout.setVisibility(View.GONE);
            followUsLayout.setVisibility(View.GONE);
        }

        if (AppConfig2.isOffline
                || AppConfig2.hideAcknowledgement) {
            acknowledgementLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow finishes with the shared-element transition, and the event still
        // passes to super.
        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, not only the first time the screen shows.
        TraceLogger.logEvent(AboutActivity.this, "about", "show", "page");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops any pending reset when the screen stops, so clickCount keeps its value until the
        // next tap.
        resetHandler.removeCallbacks(resetClickTask);
    }
}
