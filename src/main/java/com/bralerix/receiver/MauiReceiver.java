/*
 * Handles commands broadcast by a companion app to the keyboard. A pack-theme download request
 * goes straight to PackThemeDownloadService. Every other action needs a package_name extra and an
 * enabled AccountManager2, and START only notifies it. The remaining actions first record the
 * sender's package name. They then start Sticker2Service for open or sticker add, or apply a theme
 * through ThemeManager, chosen by the theme_type extra. The private helpers each make a theme
 * current and return whether one was found.
 */
package com.bralerix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.bralerix.application.AppHelper;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.ThemeUtils;
import com.bralerix.keyboardtheme.advanced.CustomKeyboardTheme;
import com.bralerix.keyboardtheme.font.FontTheme;
import com.bralerix.keyboardtheme.installedapk.InstalledTheme;
import com.bralerix.manager.AccountManager2;
import com.bralerix.service.PackThemeDownloadService;
import com.bralerix.service.Sticker2Service;
import com.bralerix.util.LogUtils;

public class MauiReceiver extends BroadcastReceiver {

    /**
     * Looks up the font theme registered for packageName and makes it current; returns false when
     * none exists.
     */
    private boolean removeThemePack(Context context, String packageName, String themeName) {
        boolean success = false;
        FontTheme theme = ThemeManager.getInstance().findFontTheme(packageName);
        if (theme != null) {
            ThemeManager.getInstance().setCurrentTheme(theme, false);
            success = true;
        }
        return success;
    }

    private boolean applyApkTheme(Context context, String packageName, String themeSuffix, String themeName) {
        boolean success = false;
        try {
            // CONTEXT_IGNORE_SECURITY lets the keyboard load resources from the theme package; a
            // package that is not installed throws NameNotFoundException, which is logged and
            // yields false.
            Context themeContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            if (themeContext != null) {
                InstalledTheme theme = ThemeManager.getInstance().
                        addInstalledTheme(themeContext, themeSuffix, themeName);
                // A null result leaves the current theme unchanged and returns false.
                if (theme != null) {
                    ThemeManager.getInstance().setCurrentTheme(theme, false);
                    success = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logException(e, false);
        }
        return success;
    }

    /**
     * Applies the first custom theme whose timestamp string equals timeStamp; TextUtils.equals
     * treats two nulls as equal.
     */
    private boolean removeCustomTheme(Context context, String packageName, String timeStamp) {
        for (CustomKeyboardTheme theme : ThemeManager.getInstance().getCustomThemes()) {
            if (TextUtils.equals(theme.getTimeStampString(), timeStamp)) {
                ThemeManager.getInstance().setCurrentTheme(theme, false);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checking isLoggable first avoids building the message when the tag is not loggable.
        if (LogUtils.isLoggable("Maui")) {
            Log.v("Maui", "onMauiReceiver received");
        }
        if (intent == null) {
            return;
        }
        AppHelper.setContext(context.getApplicationContext());
        String action = intent.getAction();
        // Read for every action but only required outside the download branch.
        String packageName = intent.getStringExtra("package_name");

        if (LogUtils.isLoggable("Maui")) {
            Log.v("Maui", String.format(
                    "onMauiReceiver received, action=%1$s, packageName=%2$s", action, packageName));
        }

        // Handled before the package_name and account checks, so it works without either; an empty
        // url or theme package name is ignored.
        if (TextUtils.equals(action, "com.kikatech.action.PACK_THEME_DOWNLOAD")) {
            String url = intent.getStringExtra("url");
            String themePackageName = intent.getStringExtra("theme_package_name");
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(themePackageName)) {
                PackThemeDownloadService.requestDownload(context.getApplicationContext(), url, themePackageName);
            }
        } else {
            if (packageName == null || !AccountManager2.getInstance().isEnabled()) {
                return;
            }

            // START does not store the package name, unlike the actions below.
            if (TextUtils.equals(action, "com.kikatech.keyboard.action.START")) {
                AccountManager2.getInstance().onMauiStart();
            } else {
                AccountManager2.getInstance().setPackageName(packageName);

                if (TextUtils.equals(action, "com.kikatech.keyboard.action.MAUI_OPEN")) {
                    context.startService(new Intent(context, Sticker2Service.class));
                } else if (TextUtils.equals(action, "com.kikatech.keyboard.action.STICKER2_ADD")) {
                    String[] stickerIds = intent.getStringArrayExtra("sticker_ids");
                    // Marks stickers as unsynced before the service starts with the new ids.
                    AccountManager2.getInstance().setStickerSynced(false);
                    Intent stickerIntent = new Intent(context, Sticker2Service.class);
                    stickerIntent.putExtra("sticker_ids", stickerIds);
                    context.startService(stickerIntent);
                } else if (TextUtils.equals(action, "com.kikatech.keyboard.action.THEME_APPLY")) {
                    String themePackageName = intent.getStringExtra("theme_package_name");
                    String themeSuffix = intent.getStringExtra("theme_suffix");
                    String themeId = intent.getStringExtra("theme_name");
                    String themeType = intent.getStringExtra("theme_type");

                    // Recorded before any type check, so it is saved even if no theme ends up
                    // applied.
                    AccountManager2.getInstance().setAppliedTheme(themePackageName, themeId);

                    if (TextUtils.equals(themeType, "custom-theme")) {
                        // For custom themes, theme_name holds the timestamp that removeCustomTheme
                        // matches.
                        removeCustomTheme(context.getApplicationContext(), themePackageName, themeId);
                    } else if (ThemeUtils.isThemePackage(themePackageName)) {
                        // A missing theme_name falls back to "Theme".
                        String themeName = TextUtils.isEmpty(themeId) ? "Theme" : themeId;
                        if (TextUtils.equals(themeType, "apk-theme")) {
                            applyApkTheme(context.getApplicationContext(), themePackageName, themeSuffix, themeName);
                        } else if (TextUtils.equals(themeType, "pack-theme")) {
                            removeThemePack(context.getApplicationContext(), themePackageName, themeName);
                        } else {
                            // Untyped requests prefer a known font theme and stop there; otherwise
                            // they are treated as an APK theme.
                            if (ThemeManager.getInstance().hasFontTheme(themePackageName)) {
                                FontTheme theme = ThemeManager.getInstance().findFontTheme(themePackageName);
                                if (theme != null) {
                                    ThemeManager.getInstance().setCurrentTheme(theme, false);
                                }
                                return;
                            }
                            applyApkTheme(context.getApplicationContext(), themePackageName, themeSuffix, themeName);
                        }
                    }
                }
            }
        }
    }
}
