/*
 * Hosts the pattern lock screen. It reads an event case and an optional target package from its
 * launch intent, sets up the header for that case, and places a PatternLockFragment built from the
 * same two values into the fragment container. Case 2 shows the locked app's label and icon and
 * may load a native ad over the header; case 3 shows this app's own name and launcher icon with a
 * back arrow. A drop-down menu leads to a security-question dialog that, on the right answer,
 * relaunches setup in case 6 to reset the pattern. A gift ad loads in the background and is
 * revealed as a clickable icon only once it arrives.
 */
package com.bralerix.applock.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.formats.NativeAd;
import com.bralerix.ad.AdDataListener;
import com.bralerix.ad.AdProvider;
import com.bralerix.ad.AdResultListener;
import com.bralerix.ad.holder.FullAdViewHolder;
import com.bralerix.ad.manager.AdManager;
import com.bralerix.ad.view.AppLockLoadingView;
import com.bralerix.ad.view.NativeAdView;
import com.bralerix.ad.view.PopupAdView;
import com.bralerix.applock.AppLockNavigator;
import com.bralerix.popup.AdDisplayManager;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.EventLogger;
import com.bralerix.ui.BaseActivity;
import com.bralerix.util.PrefUtils;
import com.qisiemoji.inputmethod.R;

public class PatternLockActivity extends BaseActivity implements View.OnClickListener {

    private View topView;
    private PopupWindow popupMenu;
    private NativeAdView nativeAdView;
    private View adContainer;
    private AppCompatImageView moreButton;
    private AppCompatImageView giftButton;
    /**
     * Event case from the intent; 0 means the extra was missing, and onCreate rejects it. The
     * branches here use 2 and 3, and the value is passed unchanged to the fragment.
     */
    private int eventCase;
    private String packageName;
    private PopupAdView giftAdDisplay;
    private AdProvider giftAdLoader;
    /**
     * Ad object from giftAdLoader, null until onAdLoaded. That callback is also when the gift icon
     * first becomes visible, so a click on the icon finds this set.
     */
    private Object giftAd;
    /**
     * Set only when the security answer matches; the dialog's dismiss listener reads it to tell a
     * successful reset from a "later" exit.
     */
    private boolean passwordChanged = false;

    public static Intent createIntent(Context context, int eventCase, String targetPackage) {
        Intent intent = new Intent(context, PatternLockActivity.class);
        // NEW_TASK lets the intent be started from a non-activity context; CLEAR_TOP clears any
        // activities above an existing instance of this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("event_case", eventCase);
        intent.putExtra("package_name", targetPackage);
        return intent;
    }

    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (fragment != null) {
            // The tag passed is the new fragment's own, which is null for one just created.
            // commitAllowingStateLoss lets the swap run even after state was saved, at the cost of
            // the swap not being restored.
            ft.replace(R.id.fragment_container, fragment, fragment.getTag())
                    .commitAllowingStateLoss();
        }
    }

    private Fragment createFragment() {
        return PatternLockFragment.newInstance(eventCase, packageName);
    }

    private void showChangePasswordDialog() {
        String question = PrefUtils.getString(this, "pref_app_lock_question");
        final String answer = PrefUtils.getString(this, "pref_app_lock_answer");
        View view = LayoutInflater.from(this).inflate(R.layout.change_password_dialog_view, null);
        AppCompatTextView questionView = view.findViewById(R.id.question);
        questionView.setText(question);
        final AppCompatEditText answerView = view.findViewById(R.id.answer);
        final AppCompatImageView moodView = view.findViewById(R.id.mood);
        moodView.setVisibility(View.INVISIBLE);
        // Gives live feedback while typing. The mood icon is hidden for blank input; otherwise it
        // shows right or wrong by comparing the trimmed text with the stored answer, exactly and
        // case-sensitively.
        answerView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = answerView.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    moodView.setVisibility(View.INVISIBLE);
                } else {
                    moodView.setVisibility(View.VISIBLE);
                    if (TextUtils.equals(text, answer)) {
                        moodView.setImageResource(R.drawable.ic_mood_right);
                    } else {
                        moodView.setImageResource(R.drawable.ic_mood_wrong);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // autoDismiss(false) keeps the dialog open after a button press, so a wrong answer on OK
        // leaves it up for another try; each callback dismisses it itself.
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this)
                .title(R.string.change_password_dialog_title)
                .customView(view, true)
                .positiveText(R.string.ok)
                .positiveColor(getResources().getColor(R.color.primary_color))
                .negativeText(R.string.later_1)
                .negativeColor(getResources().getColor(R.color.primary_color))
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        String text = answerView.getText().toString().trim();
                        // A blank answer never passes, even when the stored answer is blank too; a
                        // missing stored answer never matches either.
                        if (!TextUtils.isEmpty(text) && TextUtils.equals(text, answer)) {
                            // Set before the dialog is dismissed so the dismiss listener, which
                            // checks it, does not log the "later" event for a successful reset.
                            passwordChanged = true;
                            dismissDialog();
                            // This screen is finished first; startActivity still works from the
                            // finishing activity, and the setup screen gets the same target
                            // package.
                            PatternLockActivity.this.finish();
                            // 6: reset a forgotten password
                            Intent intent = AppLockSetupActivity.createIntent(PatternLockActivity.this,
                                    6, packageName);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            TraceLogger.logEvent(PatternLockActivity.this, "app_lock_forget", "dialog_ok", "click");
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dismissDialog();
                    }
                })
                .canceledOnTouchOutside(true)
                .dismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs for every way the dialog closes, including the Later button and a
                        // touch outside, so anything short of a correct answer is logged as
                        // "later".
                        if (!passwordChanged) {
                            TraceLogger.logEvent(PatternLockActivity.this, "app_lock_forget", "dialog_later", "item");
                        }
                    }
                });

        showDialog(dialogBuilder.build());
        TraceLogger.logEvent(this, "app_lock_forget", "dialog_show", "show");
    }

    private void showMenu() {
        // Returns early if the popup is already up, so repeated taps do not re-anchor it.
        if (popupMenu != null && popupMenu.isShowing()) {
            return;
        }
        // The popup is built once on first use and reused afterwards; its whole content view acts
        // as one item that opens the security-question dialog. Focusable plus outside-touchable
        // makes a tap outside close it, and INPUT_METHOD_NOT_NEEDED lets it ignore the soft
        // keyboard.
        if (popupMenu == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.app_lock_menu_pop, null);
            popupMenu = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            popupMenu.setOutsideTouchable(true);
            popupMenu.setFocusable(true);
            popupMenu.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The menu closes first so it is not left over the dialog.
                    dismissMenu();
                    showChangePasswordDialog();
                }
            });
        }
        popupMenu.showAsDropDown(moreButton);
    }

    private void dismissMenu() {
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
    }

    private void showGiftAd() {
        // Swaps the icon to its plain gift image, then attaches the gift popup to the root view
        // and hands it the already-loaded ad and the loader it came from.
        giftButton.setImageResource(R.drawable.app_lock_icon_gift);
        AdDisplayManager.getInstance().show(getRootView(), giftAdDisplay);
        giftAdDisplay.loadAd(giftAd, giftAdLoader);
        TraceLogger.logUserEvent(this, "layout_lock_ad", "item_lock_gift_icon_click", "item");
        EventLogger.getInstance().logEvent("item_lock_gift_icon_click", 2);
    }

    @Override
    public void onBackPressed() {
        // 2: unlocking a locked app
        if (eventCase == 2) {
            // Instead of the default finish, navigation out of the unlock case is left to
            // AppLockNavigator.
            AppLockNavigator.navigateBack(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the menu button, the back view and the gift icon; the back view has this
        // listener only in case 3.
        switch (v.getId()) {
            case R.id.action:
                showMenu();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.app_lock_gift_icon:
                showGiftAd();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_lock);
        if (getIntent() != null) {
            // A missing extra leaves eventCase 0 and packageName null.
            eventCase = getIntent().getIntExtra("event_case", 0);
            packageName = getIntent().getStringExtra("package_name");
        }
        // An intent without event_case is rejected here rather than producing a fragment with no
        // mode; the fragment checks the same rule itself.
        if (eventCase == 0) {
            throw new RuntimeException("PatternLockActivity parameter EVENT_CASE is wrong !!!");
        }
        AppCompatImageView backView = findViewById(R.id.back);
        AppCompatTextView titleView = findViewById(R.id.title);
        moreButton = findViewById(R.id.action);
        moreButton.setOnClickListener(this);
        moreButton.setImageResource(R.drawable.ic_more);
        moreButton.setVisibility(View.VISIBLE);
        giftButton = findViewById(R.id.app_lock_gift_icon);
        giftButton.setOnClickListener(this);
        giftButton.setImageResource(R.drawable.app_lock_icon_gift_new);
        // The gift icon starts GONE and appears only after a gift ad has loaded.
        giftButton.setVisibility(View.GONE);

        topView = findViewById(R.id.top_view);
        topView.setVisibility(View.VISIBLE);

        adContainer = findViewById(R.id.ad_view);
        AppCompatImageView iconView = findViewById(R.id.icon);
        AppCompatTextView nameView = findViewById(R.id.name);

        nativeAdView = findViewById(R.id.ad_view_native);
        // The inflated full-ad layout becomes the ad holder, and two separate AppLockLoadingView
        // instances become the loading and failed holders.
        FullAdViewHolder holder = new FullAdViewHolder(LayoutInflater.from(this).inflate(R.layout.app_lock_native_item, null, false));
        nativeAdView.setCallback(new AdResultListener() {
            @Override
            public void onAdLoaded(String adSource) {

            }

            @Override
            public void onAdFailed(String adSource) {

            }
        });
        AppLockLoadingView loadingView = new AppLockLoadingView(this);
        AppLockLoadingView failedView = new AppLockLoadingView(this);
        nativeAdView.setFailedHolder(failedView);
        nativeAdView.setLoadingHolder(loadingView);
        nativeAdView.setAdViewHolder(holder);
        // The type and the id are both looked up under the "app_lock_native" key, with the id
        // depending on the type.
        int adType = AdManager.getInstance().getItemType("app_lock_native");
        nativeAdView.setAdSource(adType);
        nativeAdView.setAdId(AdManager.getInstance().getAdIdByType(adType, "app_lock_native"));

        // 2: unlocking a locked app, 3: opening App Lock itself
        if (eventCase == 2) {
            // Without a package name, case 2 sets up neither header nor ad; the fragment itself
            // rejects an empty package in this case.
            if (!TextUtils.isEmpty(packageName)) {
                PackageManager pm = getPackageManager();
                try {
                    // GET_UNINSTALLED_PACKAGES also matches packages uninstalled with their data
                    // kept. On NameNotFoundException the header keeps its layout defaults and only
                    // the stack trace is printed.
                    ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                    CharSequence label = pm.getApplicationLabel(appInfo);
                    Drawable icon = pm.getApplicationIcon(packageName);
                    backView.setImageDrawable(icon);
                    iconView.setImageDrawable(icon);
                    // Here the back view carries the locked app's icon and has no click action, so
                    // leaving goes through onBackPressed.
                    backView.setOnClickListener(null);
                    titleView.setText(label.toString());
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                if (AdManager.getInstance().canShowAd(this, "app_lock_native")) {
                    // When an ad may be shown, the ad container appears and the header turns
                    // INVISIBLE, which hides it but keeps its space in the layout.
                    adContainer.setVisibility(View.VISIBLE);
                    topView.setVisibility(View.INVISIBLE);
                    nativeAdView.loadAd();
                    TraceLogger.logUserEvent(this, "layout_lock_ad", "item_lock_native_ad_load", "item");
                    EventLogger.getInstance().logEvent("item_lock_native_ad_load", 2);
                }
            }

        } else if (eventCase == 3){
            topView.setVisibility(View.VISIBLE);
            backView.setImageResource(R.drawable.ic_back);
            backView.setOnClickListener(this);
            titleView.setText(R.string.title_app_lock);
            iconView.setImageResource(R.mipmap.ic_launcher_keyboard);
            nameView.setText(R.string.app_name);
        }
        // The fragment is added in every accepted case, after the header is set up.
        showFragment(createFragment());

        // The popup view always exists, but the loader is created only when the gift ad is
        // allowed, so giftAdLoader stays null otherwise.
        giftAdDisplay = new PopupAdView();
        if (AdManager.getInstance().canShowAd(this, "app_lock_gift")) {
            giftAdLoader = new AdProvider();
            int type = AdManager.getInstance().getItemType("app_lock_gift");
            giftAdLoader.loadAd(type, AdManager.getInstance().getAdIdByType(type, "app_lock_gift"), new AdDataListener() {
                @Override
                public void onAdLoaded(Object dataObject, String adSource) {
                    giftAd = dataObject;
                    giftButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdShown(String adSource) {
                    // Only a NativeAd result is shown through AdDisplayManager from this callback.
                    if (giftAd instanceof NativeAd) {
                        AdDisplayManager.getInstance().show(giftAdDisplay);
                    }
                }

                @Override
                public void onAdFailed(String adSource) {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every teardown, including in case 3 where no native ad was requested.
        nativeAdView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The menu popup is closed whenever the screen pauses, so it is not still showing when the
        // user returns.
        dismissMenu();
    }
}
