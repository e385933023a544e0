package com.bralerix.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.bralerix.application.AppHelper;
import com.bralerix.util.PrefUtils;
import com.qisiemoji.inputmethod.AppConfig2;

/**
 * The state of the partner ("maui") app that can take the keyboard over. The partner registers
 * its package through MauiReceiver while the feature is enabled; from then on the keyboard runs
 * "logged in" to the partner: the partner's themes, its theme center and store, and the account
 * tier the partner declares in the meta-data of its package (restricted, limited, vip,
 * gif_allowed, blocked, promotion_url, star_sticker_id).
 */
public class AccountManager2 {

    private static final String PREF_FEATURE_ENABLED = "maui_feature_enabled";
    private static final String PREF_FEATURE_SWITCHED = "maui_feature_switched";
    private static final String PREF_PACKAGE_NAME = "maui_package_name";
    private static final String PREF_STICKER_SYNCED = "maui_sticker_synced";
    private static final String PREF_THEME_PACKAGE = "maui_theme_package_name";
    private static final String PREF_THEME_ID = "maui_theme_id";

    private static AccountManager2 instance;

    /** The name the feature is logged under when the keyboard switches to it. */
    public String featureName = "maui";

    private boolean pendingRedirect;
    private boolean redirectToSetup;
    private Bundle accountInfo;

    public static class PromotionTab {
        public String url;

        PromotionTab(String url) {
            this.url = url;
        }
    }

    public static synchronized AccountManager2 getInstance() {
        if (instance == null) {
            instance = new AccountManager2();
        }
        return instance;
    }

    private static Context context() {
        return AppHelper.getContext();
    }

    public boolean isEnabled() {
        return AppConfig2.ENABLE_ACCOUNT && PrefUtils.getBoolean(context(), PREF_FEATURE_ENABLED, false);
    }

    public void setFeatureEnabled(boolean enabled) {
        PrefUtils.putBoolean(context(), PREF_FEATURE_ENABLED, enabled);
    }

    public void setFeatureSwitched(boolean switched) {
        PrefUtils.putBoolean(context(), PREF_FEATURE_SWITCHED, switched);
    }

    public String getPackageName() {
        return PrefUtils.getString(context(), PREF_PACKAGE_NAME, null);
    }

    public void setPackageName(String packageName) {
        if (!TextUtils.equals(packageName, getPackageName())) {
            PrefUtils.putString(context(), PREF_PACKAGE_NAME, packageName);
            accountInfo = null;
        }
    }

    /** The feature is on and a partner app has registered. */
    public boolean isLoggedIn() {
        return isEnabled() && !TextUtils.isEmpty(getPackageName());
    }

    /**
     * Drops the partner when its app is gone, and otherwise reads its declared account again.
     */
    public void refreshAccount() {
        String packageName = getPackageName();
        accountInfo = null;
        if (!TextUtils.isEmpty(packageName) && getPartnerInfo() == null) {
            PrefUtils.remove(context(), PREF_PACKAGE_NAME);
        }
    }

    /** The keyboard switches back from the partner to the default keyboard. */
    public void switchAccount() {
        setFeatureEnabled(false);
        LocalBroadcastManager.getInstance(context()).sendBroadcast(new Intent("action_refresh_keyboard"));
    }

    /** The partner app started: the app screens send the user to setup if it is not done. */
    public void onMauiStart() {
        pendingRedirect = true;
        redirectToSetup = DialogManager.needsSetup(context());
    }

    public boolean hasPendingRedirect() {
        return pendingRedirect;
    }

    public boolean isRedirectToSetup() {
        return redirectToSetup;
    }

    public void clearPendingRedirect() {
        pendingRedirect = false;
        redirectToSetup = false;
    }

    public void setStickerSynced(boolean synced) {
        PrefUtils.putBoolean(context(), PREF_STICKER_SYNCED, synced);
    }

    public void setAppliedTheme(String packageName, String themeId) {
        PrefUtils.putString(context(), PREF_THEME_PACKAGE, packageName);
        PrefUtils.putString(context(), PREF_THEME_ID, themeId);
    }

    /** What the partner reads back through InfoProvider's maui_info. */
    public Cursor getMauiInfoCursor() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"enabled", "package_name",
                "sticker_synced", "theme_package_name", "theme_name"});
        Context context = context();
        cursor.addRow(new Object[]{isEnabled() ? 1 : 0, getPackageName(),
                PrefUtils.getBoolean(context, PREF_STICKER_SYNCED, false) ? 1 : 0,
                PrefUtils.getString(context, PREF_THEME_PACKAGE, null),
                PrefUtils.getString(context, PREF_THEME_ID, null)});
        return cursor;
    }

    /** Sends the intent to the partner app only. */
    public void dispatchIntent(Context context, Intent intent) {
        String packageName = getPackageName();
        if (isLoggedIn()) {
            intent.setPackage(packageName);
            context.sendBroadcast(intent);
        }
    }

    /** Opens the partner app at the given page ("store", "theme"). */
    public boolean launch(Activity activity, String target) {
        return launchPartner(activity, target);
    }

    public void openThemeCenter(Context context) {
        launchPartner(context, "theme");
    }

    private boolean launchPartner(Context context, String target) {
        String packageName = getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        intent.putExtra("target", target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        return true;
    }

    /** A theme package is the partner's when the partner app installed it. */
    public boolean isPackageAllowed(Context context, String themePackageName) {
        String packageName = getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            return TextUtils.equals(packageName,
                    context.getPackageManager().getInstallerPackageName(themePackageName));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public String getDisplayName(Context context) {
        ApplicationInfo info = getPartnerInfo();
        return info == null ? "" : String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    public Drawable getThemeIcon(Context context) {
        ApplicationInfo info = getPartnerInfo();
        return info == null ? null : context.getPackageManager().getApplicationIcon(info);
    }

    public Drawable getBackground(Context context) {
        ApplicationInfo info = getPartnerInfo();
        return info == null ? null : context.getPackageManager().getApplicationBanner(info);
    }

    private ApplicationInfo getPartnerInfo() {
        String packageName = getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context().getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The account the logged-in partner declares; empty when logged out. */
    private Bundle getAccountInfo() {
        if (!isLoggedIn()) {
            return Bundle.EMPTY;
        }
        if (accountInfo == null) {
            ApplicationInfo info = getPartnerInfo();
            accountInfo = info == null || info.metaData == null ? Bundle.EMPTY : info.metaData;
        }
        return accountInfo;
    }

    public boolean isRestricted() {
        return getAccountInfo().getBoolean("restricted", false);
    }

    public boolean isLimited() {
        return getAccountInfo().getBoolean("limited", false);
    }

    public boolean isGifAllowed() {
        return getAccountInfo().getBoolean("gif_allowed", false);
    }

    public boolean isVip() {
        return getAccountInfo().getBoolean("vip", false);
    }

    public boolean isBlocked() {
        return getAccountInfo().getBoolean("blocked", false);
    }

    public String getStarStickerId() {
        return getAccountInfo().getString("star_sticker_id");
    }

    public boolean isPromotionOn() {
        return getPromotionTab() != null;
    }

    public PromotionTab getPromotionTab() {
        String url = getAccountInfo().getString("promotion_url");
        return TextUtils.isEmpty(url) ? null : new PromotionTab(url);
    }
}
