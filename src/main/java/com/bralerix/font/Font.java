package com.bralerix.font;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bralerix.font.ui.fragment.FontLocalFragment;
import com.bralerix.font.ui.fragment.FontOnlineFragment;
import com.bralerix.modularization.Theme;
import com.bralerix.ui.BaseFragment;
import com.bralerix.ui.fragment.BaseCategoryFragment;
import com.zendanex365.fontsdk.FontCenter;
import com.zendanex365.fontsdk.callback.FontPackChangeFontCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The font module: which typeface the keyboard draws with. The user's choice is kept in the font
 * prefs (name, package, path); an installed theme's own font wins unless the user chose a font
 * over it.
 */
public class Font extends com.bralerix.modularization.Font {

    /**
     * Installed font packages, whose fonts are assets under fonts/.
     */
    public static final String FONT_PACKAGE_PREFIX = "com.monotype.android.font";
    private static final String PACKAGE_FONT_DIR = "fonts";

    private static Typeface sFontType;
    private static boolean sFontTypeLoaded;

    private String fontFolder = "fonts";
    private FontPackChangeFontCallBack fontPackChangeFontCallBack;

    public static Font getRealInstance() {
        return new Font();
    }

    /**
     * True while the installed theme's font is in use, that is the theme has one and the user
     * chose no font over it.
     */
    public static boolean isUsingThemeFont() {
        Context context = com.bralerix.application.AppHelper.getContext();
        return Theme.isSupport() && Theme.getInstance().getThemeFontType() != null
                && !readFontSettingWithApkTheme(context);
    }

    /**
     * Makes typeface the keyboard font at once; the theme's font is left as it is.
     */
    public static void setFontTypeWithoutChangeThemeFont(Typeface typeface) {
        sFontType = typeface;
        sFontTypeLoaded = true;
    }

    @Override
    public void init() {
        initFontCenter(null, com.bralerix.application.AppHelper.getContext());
    }

    @Override
    public BaseCategoryFragment getBaseCategoryFragment() {
        return FontOnlineFragment.newInstance();
    }

    @Override
    public BaseFragment getBaseFragment() {
        return new FontLocalFragment();
    }

    @Override
    public String getFontFolder() {
        return fontFolder;
    }

    @Override
    public void setFontFolder(String folder) {
        fontFolder = folder;
    }

    /**
     * The font files in the font folder under the app's files.
     */
    @Override
    public String[] getFontList() {
        File dir = new File(com.bralerix.application.AppHelper.getContext().getFilesDir(), fontFolder);
        String[] names = dir.list();
        return names != null ? names : new String[0];
    }

    @Override
    public Typeface getFontType(Context context) {
        if (isUsingThemeFont()) {
            return Theme.getInstance().getThemeFontType();
        }
        if (!sFontTypeLoaded) {
            initFontType(context);
        }
        return sFontType;
    }

    @Override
    public Typeface getThemeFontType(Context context) {
        return Theme.isSupport() ? Theme.getInstance().getThemeFontType() : null;
    }

    /**
     * Loads the saved font: a file path, or an asset path of the saved package. No path means the
     * system font (null).
     */
    @Override
    public void initFontType(Context context) {
        String path = readFontSettingPath(context, null);
        Typeface typeface = null;
        if (!TextUtils.isEmpty(path)) {
            String packageName = readFontSettingPackageName(context, null);
            boolean fromAsset = !new File(path).isFile();
            typeface = new FontInfo(readFontSettingName(context, null), path, null, packageName, fromAsset, 0)
                    .getTypeface(context);
        }
        sFontType = typeface;
        sFontTypeLoaded = true;
    }

    @Override
    public void initFontCenter(String packageName, Context context) {
        FontCenter.getInstance().init(context);
    }

    /**
     * Lists the fonts: the system font first, then the fonts of installed font packages (or of
     * packageName alone when given), then the downloaded cloud fonts.
     */
    @Override
    public AsyncTask<Void, Void, List<FontInfo>> getScanTask(final Activity activity, final FontScanListener listener,
            final String type, final String packageName) {
        final Context context = activity.getApplicationContext();
        return new AsyncTask<Void, Void, List<FontInfo>>() {
            @Override
            protected List<FontInfo> doInBackground(Void... params) {
                List<FontInfo> fonts = new ArrayList<>();
                fonts.add(new FontInfo("Default", "", type, context.getPackageName(), false, 1));
                for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
                    if (app.packageName.startsWith(FONT_PACKAGE_PREFIX)
                            && (packageName == null || packageName.equals(app.packageName))) {
                        addPackageFonts(context, app, type, fonts);
                    }
                }
                for (com.zendanex365.fontsdk.bean.Font cloudFont : FontCenter.getInstance().getDownloadedFonts()) {
                    FontInfo info = new FontInfo(cloudFont.getFontName(), cloudFont.getEnLocalPath(), type,
                            context.getPackageName(), false, 3);
                    info.cloudFont = cloudFont;
                    fonts.add(info);
                }
                return fonts;
            }

            @Override
            protected void onPostExecute(List<FontInfo> fonts) {
                if (listener != null) {
                    listener.onScanComplete(fonts);
                }
            }
        };
    }

    private static void addPackageFonts(Context context, ApplicationInfo app, String type, List<FontInfo> fonts) {
        try {
            Context packageContext = context.createPackageContext(app.packageName, Context.CONTEXT_IGNORE_SECURITY);
            String[] files = packageContext.getAssets().list(PACKAGE_FONT_DIR);
            if (files == null) {
                return;
            }
            CharSequence label = context.getPackageManager().getApplicationLabel(app);
            for (String file : files) {
                fonts.add(new FontInfo(String.valueOf(label), PACKAGE_FONT_DIR + "/" + file, type,
                        app.packageName, true, 2));
            }
        } catch (Exception e) {
            // A package that can't be read adds no fonts.
        }
    }

    /**
     * When the package of the font in use goes away, the keyboard goes back to the system font.
     */
    @Override
    public void onAPKChanged(String action, String packageName) {
        Context context = com.bralerix.application.AppHelper.getContext();
        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
                && TextUtils.equals(packageName, readFontSettingPackageName(context, null))) {
            writeFontSettingName(context, null);
            writeFontSettingPackageName(context, null);
            writeFontSettingPath(context, null);
            setFontTypeWithoutChangeThemeFont(null);
        }
    }

    /**
     * Takes a font file found elsewhere as the keyboard font.
     */
    @Override
    public void onScanOne(String filePath) {
        Context context = com.bralerix.application.AppHelper.getContext();
        File file = new File(filePath);
        if (!file.isFile()) {
            return;
        }
        writeFontSettingName(context, file.getName());
        writeFontSettingPackageName(context, context.getPackageName());
        writeFontSettingPath(context, filePath);
        initFontType(context);
    }

    @Override
    public void setFontPackChangeFontCallBack(FontPackChangeFontCallBack callback) {
        fontPackChangeFontCallBack = callback;
    }
}
