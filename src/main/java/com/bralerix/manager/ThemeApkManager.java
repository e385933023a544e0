package com.bralerix.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bralerix.application.AppHelper;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.installedapk.InstalledTheme;
import com.bralerix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps ThemeManager's installed themes in step with the theme APKs: an installed package adds
 * its theme, a removed one drops it (and the keyboard falls back to the default theme if it was
 * in use).
 */
public class ThemeApkManager {

    private static ThemeApkManager instance;

    public static synchronized ThemeApkManager getInstance() {
        if (instance == null) {
            instance = new ThemeApkManager();
        }
        return instance;
    }

    public void onApkChanged(String action, String packageName) {
        ThemeManager themeManager = ThemeManager.getInstance();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            try {
                Context themeContext = AppHelper.getContext().createPackageContext(packageName,
                        Context.CONTEXT_IGNORE_SECURITY);
                themeManager.addInstalledTheme(themeContext, "", null);
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.logException(e, false);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            List<InstalledTheme> remaining = new ArrayList<>();
            for (InstalledTheme theme : themeManager.getInstalledThemes()) {
                if (!TextUtils.equals(theme.getPackageName(), packageName)) {
                    remaining.add(theme);
                }
            }
            themeManager.setInstalledThemes(remaining);
        }
    }
}
