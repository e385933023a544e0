/*
 * An entry that shows a toolbar ad taken from the current installed theme package. bind requires
 * the current theme to be an InstalledTheme, uses its keyboard_toolbar_ad_image drawable when
 * there is one, and attaches the click listener. A click with no URL does nothing. A URL without a
 * title opens through AppLauncher; with a title, it opens in WebPageActivity with source "auto"
 * and tag kb_toolbar. Every opened URL is then logged with the package, URL and title.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.bralerix.analytics2.Analytics;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.installedapk.InstalledTheme;
import com.bralerix.ui.WebPageActivity;
import com.bralerix.util.AppLauncher;
import com.bralerix.util.UrlUtils;
import com.qisiemoji.inputmethod.R;

public class ToolbarAdEntry extends EntryBase {

    /**
     * Set by bind; the click listener reads it, so clicks before bind would fail.
     */
    private InstalledTheme themeApk;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = themeApk.getResources().toolbarAdUrl;
            if (!TextUtils.isEmpty(url)) {
                if (TextUtils.isEmpty(themeApk.getResources().toolbarAdTitle)) {
                    AppLauncher.openUrl(v.getContext(), url);
                } else {
                    Intent intent = WebPageActivity.createIntent(v.getContext(), UrlUtils.appendSource(
                            url, "auto"), themeApk.getResources().toolbarAdTitle, "kb_toolbar");
                    v.getContext().startActivity(intent);
                }

                TraceLogger.logItemEvent(v.getContext(), "keyboard", "extrend_button", "item", Analytics.newParams()
                        .putParam("package_name", themeApk.getPackageName())
                        .putParam("url", url).putParam("title", themeApk.getResources().toolbarAdTitle));
            }
        }
    };

    @Override
    public void bind(EntryModel model) {
        // Throws ClassCastException when the current theme is not an InstalledTheme.
        themeApk = (InstalledTheme) ThemeManager.getInstance().getCurrentTheme();
        Drawable imageDrawable = themeApk.getResources().getDrawable("keyboard_toolbar_ad_image");
        // Without the drawable, the button keeps the image it already had.
        if (imageDrawable != null) {
            viewQuery.find(R.id.entry_image_button).setImageDrawable(imageDrawable);
        }
        viewQuery.setOnClickListener(clickListener);
    }
}
