/*
 * Abstract font module combining a lazily created singleton with static helpers that store the
 * chosen keyboard font in preferences. The choice is kept under separate keys for index, display
 * name, package name and file path, plus two flags for whether it came with an APK theme or a
 * custom theme. The implementation is registered through setGetInstanceCallback before getInstance
 * is first called. It supplies fragments, typefaces, scan tasks and handling for changed font
 * packages.
 */
package com.bralerix.modularization;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;

import com.bralerix.font.FontInfo;
import com.bralerix.ui.BaseFragment;
import com.bralerix.ui.fragment.BaseCategoryFragment;
import com.bralerix.util.PrefUtils;
import com.zendanex365.fontsdk.callback.FontPackChangeFontCallBack;

import java.util.List;

public abstract class Font extends ModuleBase {
    public static String MODULE_NAME = "Font";

    /**
     * volatile so a thread reading it outside the lock sees a fully built instance.
     */
    private static volatile Font sInstance = null;
    private static InstanceCallback sGetInstanceCallback = null;

    public static Font getInstance() {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner one prevents a second create when two threads race.
        if (sInstance == null) {
            synchronized (Font.class) {
                if (sInstance == null) {
                    // The registered callback must exist and return a Font; create runs at most
                    // once.
                    sInstance = (Font) sGetInstanceCallback.create();
                }
            }
        }
        return sInstance;
    }

    public static boolean isSupport() {
        return ModuleRegistry.isSupported(MODULE_NAME);
    }

    /**
     * Read and write helpers pair up by key. After writeFontSettingID(ctx, 2),
     * readFontSettingID(ctx, -1) returns 2; it returns -1 only when nothing was written.
     */
    public static int readFontSettingID(Context context, int defalut) {
        return PrefUtils.getInt(context, "pref_keyboard_font_index", defalut);
    }

    public static String readFontSettingName(Context context, String defalut) {
        return PrefUtils.getString(context, "pref_keyboard_font_name", defalut);
    }

    public static String readFontSettingPackageName(Context context, String defalut) {
        return PrefUtils.getString(context, "pref_keyboard_font_package_name", defalut);
    }

    public static String readFontSettingPath(Context context, String defalut) {
        return PrefUtils.getString(context, "pref_keyboard_font_path", defalut);
    }

    /**
     * Unlike the other readers, this one takes no default from the caller.
     */
    public static boolean readFontSettingWithApkTheme(Context context) {
        return PrefUtils.getBoolean(context, "pref_keyboard_font_with_apk_theme");
    }

    /**
     * The APK-theme and custom-theme flags are stored under separate keys, so both can be true at
     * once.
     */
    public static boolean readFontSettingWithCustomTheme(Context context) {
        return PrefUtils.getBoolean(context, "pref_keyboard_font_with_custom_theme");
    }

    public static void setGetInstanceCallback(InstanceCallback callback) {
        sGetInstanceCallback = callback;
    }

    public static void writeFontSettingID(Context context, int id) {
        PrefUtils.putInt(context, "pref_keyboard_font_index", id);
    }

    public static void writeFontSettingName(Context context, String name) {
        PrefUtils.putString(context, "pref_keyboard_font_name", name);
    }

    public static void writeFontSettingPackageName(Context context, String packageName) {
        PrefUtils.putString(context, "pref_keyboard_font_package_name", packageName);
    }

    public static void writeFontSettingPath(Context context, String path) {
        PrefUtils.putString(context, "pref_keyboard_font_path", path);
    }

    public static void writeFontSettingWithApkTheme(Context context, boolean isWithAPK) {
        PrefUtils.putBoolean(context, "pref_keyboard_font_with_apk_theme", isWithAPK);
    }

    public static void writeFontSettingWithCustomTheme(Context context, boolean isWithFile) {
        PrefUtils.putBoolean(context, "pref_keyboard_font_with_custom_theme", isWithFile);
    }

    public abstract BaseCategoryFragment getBaseCategoryFragment();

    public abstract BaseFragment getBaseFragment();

    public abstract String getFontFolder();

    public abstract String[] getFontList();

    public abstract Typeface getFontType(Context context);

    /**
     * Returns an AsyncTask yielding a List of FontInfo; it takes the listener, the type and the
     * package name the scan is for.
     */
    public abstract AsyncTask<Void, Void, List<FontInfo>> getScanTask(Activity activity, FontScanListener listener,
            String type, String packageName);

    public abstract Typeface getThemeFontType(Context context);

    public abstract void initFontCenter(String packageName, Context context);

    public abstract void initFontType(Context context);

    public abstract void onAPKChanged(String packageName, String sha1);

    public abstract void onScanOne(String filePath);

    public abstract void setFontFolder(String folder);

    public abstract void setFontPackChangeFontCallBack(FontPackChangeFontCallBack callback);

    /**
     * Callback for font scans: onScanProgress carries an int progress value, onScanComplete the
     * fonts found, and onScanFailed signals failure with no detail.
     */
    public interface FontScanListener {
        void onScanComplete(List<FontInfo> fonts);

        void onScanFailed();

        void onScanProgress(int progress);
    }
}
