/*
 * Shows one cloud font on a detail page with a live preview and a button that either downloads the
 * font or applies it to the keyboard. The font arrives as an intent extra, which onCreate reads
 * back before bindFont runs. bindFont asks the font center for a preview typeface and picks
 * download or apply according to whether the font is already among the downloaded fonts. The
 * activity registers itself as the callback for both the preview and the download: onSuccess sets
 * the preview face, and onSucceed turns the button into apply once the download finishes. Applying
 * writes the font settings, may update a custom theme, then closes this page and opens a try page.
 */
package com.bralerix.font.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bralerix.analytics2.Analytics;
import com.bralerix.font.FontInfo;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.advanced.CustomKeyboardTheme;
import com.bralerix.manager.DialogManager;
import com.bralerix.modularization.Theme;
import com.bralerix.ui.BaseDetailActivity;
import com.bralerix.ui.CategoryLocalActivity;
import com.bralerix.ui.ThemeTryActivity;
import com.bralerix.widget.RatioTextView;
import com.qisiemoji.inputmethod.R;
import com.zendanex365.fontsdk.FontCenter;
import com.zendanex365.fontsdk.bean.FailureInfo;
import com.zendanex365.fontsdk.bean.Font;
import com.zendanex365.fontsdk.callback.CloudFontCallBack;
import com.zendanex365.fontsdk.callback.FontDownloadCallBack;

public class FontDetailActivity extends BaseDetailActivity<Font> implements
        CloudFontCallBack, FontDownloadCallBack {

    private Font font;
    private RatioTextView previewText;
    private ProgressBar progressBar;

    /**
     * The font is stored under "key_font", which onCreate reads back with getSerializableExtra, so
     * the Font must survive serialization; "key_source" is not read anywhere in this class.
     */
    public static Intent createIntent(Context context, Font font, String src) {
        Intent intent = new Intent(context, FontDetailActivity.class);
        intent.putExtra("key_font", font);
        intent.putExtra("key_source", src);
        return intent;
    }

    /**
     * itemName and pendingName are inherited fields that the download listener later sends to
     * analytics. Whether the font counts as downloaded depends on how Font defines equality,
     * because contains compares the downloaded list's entries with this font.
     */
    protected void bindFont(Font font) {
        itemName = font.getFontName();
        pendingName = font.getFontKey();
        // Passing this as the callback means the rendered preview typeface arrives later in
        // onSuccess, not as a return value.
        FontCenter.getInstance().getTypeface(font, getString(R.string.font_preview_text_l), this);
        if (FontCenter.getInstance().getDownloadedFonts().contains(font)) {
            downloadButton.setText(getString(R.string.apply));
            downloadButton.setOnClickListener(new ApplyClickListener());
        } else {
            downloadButton.setText(getString(R.string.download));
            downloadButton.setOnClickListener(new DownloadClickListener());
        }
    }

    @Override
    protected boolean shouldShowPreview() {
        return false;
    }

    @Override
    protected String getAdKeyword() {
        return null;
    }

    @Override
    protected String getAdCategory() {
        return null;
    }

    @Override
    protected boolean isDesignerShown() {
        return false;
    }

    @Override
    protected String getAdSize() {
        return null;
    }

    @Override
    protected int getAdPosition() {
        return 0;
    }

    @Override
    protected String getSourcePage() {
        return "font";
    }

    @Override
    public String getPageName() {
        return "FontDetail";
    }

    @Override
    protected String getPageName2() {
        return "font_detail";
    }

    @Override
    public String getItemName() {
        return font != null ? font.getFontName() : null;
    }

    @Override
    protected void loadContent(String runPayItem) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or wrong extra leaves font null, and the check below then finishes the page
        // without binding.
        font = (Font) getIntent().getSerializableExtra("key_font");

        previewText = (RatioTextView) findViewById(R.id.text_font_preview);
        previewText.setVisibility(View.VISIBLE);

        progressBar = (ProgressBar) findViewById(R.id.download_progress_circle);
        // mutate gives this bar its own copy of the drawable, so the white tint does not spread to
        // other views sharing the same drawable state.
        progressBar.getIndeterminateDrawable().mutate().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        if (font != null) {
            bindFont(font);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this activity so download callbacks stop arriving once the page is destroyed.
        if (font != null) {
            FontCenter.getInstance().removeFontDownloadCallBack(this, font);
        }
    }

    /**
     * When a download is cancelled, the spinner is swapped back for the button. The button still
     * holds DownloadClickListener, so pressing it again retries the download.
     */
    @Override
    public void canceled(String fontKey) {
        progressBar.setVisibility(View.GONE);
        downloadButton.setVisibility(View.VISIBLE);
    }

    /**
     * Failure restores the button in the same way as cancellation, which lets the user retry.
     */
    @Override
    public void onFailed(String fontKey, int errorCode, String message) {
        progressBar.setVisibility(View.GONE);
        downloadButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailure(FailureInfo failureInfo) {
    }

    @Override
    public void onStart(String fontKey) {
    }

    /**
     * The download finished, so the button switches to apply. Installing a new ApplyClickListener
     * replaces the download listener, so a second press cannot start another download.
     */
    @Override
    public void onSucceed(String fontKey, String fontLocalPath) {
        progressBar.setVisibility(View.GONE);
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setText(getString(R.string.apply));
        downloadButton.setOnClickListener(new ApplyClickListener());
    }

    /**
     * A null typeface leaves the preview in whatever face it already had.
     */
    @Override
    public void onSuccess(String fontKey, Typeface typeface) {
        if (typeface != null) {
            previewText.setTypeface(typeface);
        }
    }

    /**
     * Byte counts are ignored, so the spinner stays indeterminate for the whole download.
     */
    @Override
    public void onUpgrade(String fontKey, long downloaded, long total) {

    }

    @Override
    public void paused(String fontKey) {

    }

    @Override
    public void waited(String fontKey) {

    }

    /**
     * When DialogManager wants to show a dialog, it takes over the click and nothing is
     * downloaded. Otherwise two analytics events are logged, the button is replaced by the
     * spinner, and the download starts with this activity receiving its callbacks.
     */
    private class DownloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            if (DialogManager.getInstance().shouldShowDialog(FontDetailActivity.this)) {
                DialogManager.getInstance().showDialog(FontDetailActivity.this);
            } else {
                Analytics.Params params = Analytics.newParams();
                params.putParam("n", itemName);
                params.putParam("from", sourceFrom);
                // The reported event carries the font key (pendingName), while the page event
                // below carries the display name and the source held in params.
                TraceLogger.reportEvent(FontDetailActivity.this, getPageName2(), "download", "item",
                        Analytics.newParams().putParam("n", pendingName));
                TraceLogger.logPageEvent(FontDetailActivity.this, getPageName2(),
                        "download", "item", params);
                addToWishlist();
                downloadButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                FontCenter.getInstance().downloadFont(FontDetailActivity.this, font);
            }
        }
    }

    /**
     * Applies the downloaded font, unless DialogManager takes over the click first.
     */
    private class ApplyClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            if (DialogManager.getInstance().shouldShowDialog(FontDetailActivity.this)) {
                DialogManager.getInstance().showDialog(FontDetailActivity.this);
            } else {
                // The cast assumes the current theme is a CustomKeyboardTheme whenever a custom
                // theme is selected. When that theme answers true to canChangeFont, a dialog is
                // shown instead of applying the font; its positive button opens the local category
                // page at index 0.
                if (ThemeManager.getInstance().isCustomThemeSelected() &&
                        ((CustomKeyboardTheme) ThemeManager.getInstance().getCurrentTheme()).canChangeFont()) {
                    MaterialDialog md = new MaterialDialog.Builder(v.getContext())
                            .content(R.string.msg_font_can_not_set_for_custom_theme)
                            .positiveText(R.string.action_modify_custom_theme)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    Intent intent =
                                            CategoryLocalActivity.createIntent(v.getContext()
                                                    .getApplicationContext(), 0, getString(R.string.local_button_text,
                                                    getString(R.string.title_theme)));
                                    startActivity(intent);
                                }
                            })
                            .negativeText(R.string.action_ok)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .build();
                    showDialog(md);
                } else {
                    // Type 3 is the type that FontLocalAdapter's delete button handles through
                    // cloudFont, so cloudFont must be set on the next line for that delete to
                    // work.
                    FontInfo fontInfo = new FontInfo(font.getFontName(), font.getEnLocalPath(),
                            "hiFont", getPackageName(), false, 3);
                    fontInfo.cloudFont = font;

                    // When the APK theme supplies its own font type, that theme font is cleared so
                    // the cloud font set below is used instead.
                    if (Theme.isSupport() && Theme.getInstance().getThemeFontType() != null) {
                        com.bralerix.font.Font.writeFontSettingWithApkTheme(getApplicationContext(), true);
                        Theme.getInstance().setThemeFontType(null);
                    }

                    if (ThemeManager.getInstance().isCustomThemeSelected()) {
                        CustomKeyboardTheme customKeyboardTheme = (CustomKeyboardTheme)
                                ThemeManager.getInstance().getCurrentTheme();
                        // Only version 1 custom themes store a font. If the theme already holds an
                        // equal FontInfo, the click returns early: no settings are written and the
                        // page stays open.
                        if (customKeyboardTheme.getVersion() == 1) {
                            // the custom theme already uses this font
                            if (customKeyboardTheme.getFont() != null &&
                                    customKeyboardTheme.getFont().equals(fontInfo)) {
                                return;
                            }
                            customKeyboardTheme.setFont(fontInfo);
                            com.bralerix.font.Font.writeFontSettingWithCustomTheme(getApplicationContext(), true);
                        }
                    }
                    // The package name, font name and local path are saved as separate settings.
                    com.bralerix.font.Font.writeFontSettingPackageName(getApplicationContext(), getPackageName());
                    com.bralerix.font.Font.writeFontSettingName(getApplicationContext(), font.getFontName());
                    com.bralerix.font.Font.writeFontSettingPath(getApplicationContext(), font.getEnLocalPath());
                    ((KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING))
                            .setStarted(true);
                    // The typeface is loaded from the path stored in fontInfo and made current
                    // without changing the theme's own font.
                    com.bralerix.font.Font.setFontTypeWithoutChangeThemeFont(fontInfo.getTypeface(getApplicationContext()));
                    // This page is finished before the try page opens, so pressing back from the
                    // try page does not return here.
                    finish();
                    startActivity(ThemeTryActivity.createIntentWithName(FontDetailActivity.this,
                            "font", fontInfo.name, -1));
                }
            }
        }
    }
}
