/*
 * Robolectric tests that open the app's activities with Screens.open and drive one action each.
 * They check the started service or activity, the text shown, a stored setting, or the WebView's
 * last loaded URL. One StubServer serves the whole class: it is started in @BeforeClass and closed
 * in @AfterClass, and tests build download and image URLs from its url. Tests that depend on the
 * keyboard call Screens.setUpKeyboard(true) first. Slow loads are awaited with Screens.idleUntil,
 * often with a measure and layout inside the condition so that list rows exist.
 */
package com.bralerix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bralerix.inputmethod.keyboard.sticker.LocalStickerRepository;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.font.FontTheme;
import com.bralerix.manager.StickerSuggestionManager;
import com.bralerix.model.Sticker2;
import com.bralerix.model.app.Designer;
import com.bralerix.model.app.Emoji;
import com.bralerix.model.app.Item;
import com.bralerix.model.app.Sticker;
import com.bralerix.service.TTFEmojiDownloadService;
import com.bralerix.util.ExperimentUtils;
import com.bralerix.service.PackThemeDownloadService;
import com.qisiemoji.inputmethod.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The app's screens opened from their intents, each with its main action. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Starts the shared server once for all tests and points Servers.PROPERTY at it. Every test
     * sees the same server, including what it has received from earlier tests.
     */
    @BeforeClass
    public static void serve() throws Exception {
        Screens.serve();
    }

    @AfterClass
    public static void close() {
        Screens.close();
    }

    /**
     * Robolectric gives each test a fresh application, so this is read each time rather than kept
     * in a field.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void themeDetailDownloadsThenOffersApply() throws Exception {
        Screens.setUpKeyboard(true);
        Item item = new Item();
        item.key = "k1";
        item.name = "Blue";
        item.downloadUrl = "http://cdn.example/blue.apk";
        item.pkgName = "com.theme.blue";
        // The detail screen is opened with the item and the values "store" and 0, as passed.
        final Activity detail = Screens.open(ThemeDetailActivity.class, ThemeDetailActivity.createIntentWithItem(app(), item, "store", 0)).get();
        // the theme from the server (v1/pre-resource/theme) names its designer
        Screens.idleUntil(() -> Screens.shows(detail, detail.getString(R.string.theme_designer_name, "Ann")));
        TextView button = detail.findViewById(R.id.button_download);
        assertEquals(detail.getString(R.string.download), button.getText().toString());

        // Clearing earlier started services makes getNextStartedService return the one started by
        // this click.
        shadowOf(app()).clearStartedServices();
        button.performClick();
        Intent download = shadowOf(app()).getNextStartedService();
        assertEquals(PackThemeDownloadService.class.getName(), download.getComponent().getClassName());
        // The download service gets the item's downloadUrl as its url extra, and the progress
        // layout becomes visible.
        assertEquals("http://cdn.example/blue.apk", download.getStringExtra("url"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_download).getVisibility());

        // the download service unpacks the theme into its pack folder and tells it is done
        FontTheme.getPackDir(app(), "com.theme.blue").mkdirs();
        // The pack folder exists before the broadcast is handled. The broadcast carries the item's
        // url with status 1, and the screen then shows the button again, labelled Apply.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("com.kikatech.action.PACK_THEME_DOWNLOAD_STATUS_CHANGED")
                .putExtra("url", "http://cdn.example/blue.apk").putExtra("status", 1));
        // Local broadcasts are delivered through the main looper, so it is idled before the button
        // is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(detail.getString(R.string.apply), button.getText().toString());

        // Apply makes the blue font theme current, starts ThemeTryActivity and finishes the detail
        // screen.
        button.performClick();
        assertEquals(ThemeManager.getInstance().findFontTheme("com.theme.blue").getName(),
                ThemeManager.getInstance().getCurrentTheme().getName());
        Intent tryIt = shadowOf(app()).getNextStartedActivity();
        assertEquals(ThemeTryActivity.class.getName(), tryIt.getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void emojiDetailStartsTheDownload() {
        Screens.setUpKeyboard(true);
        Emoji emoji = new Emoji();
        emoji.key = "e1";
        emoji.name = "Twemoji";
        emoji.pkgName = "com.emoji.twemoji";
        emoji.downloadUrl = "http://cdn.example/twemoji.ttf";
        Activity detail = Screens.open(EmojiDetailActivity.class, EmojiDetailActivity.createEmojiIntent(app(), emoji, "store")).get();
        // Same pattern as the theme test: clear started services, click, then expect
        // TTFEmojiDownloadService and the visible progress layout.
        shadowOf(app()).clearStartedServices();
        detail.findViewById(R.id.button_download).performClick();
        Intent download = shadowOf(app()).getNextStartedService();
        assertEquals(TTFEmojiDownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_download).getVisibility());
    }

    @Test
    public void stickerGroupIsAdded() throws Exception {
        Sticker2.StickerGroup group = new Sticker2.StickerGroup();
        group.key = "g1";
        group.name = "Cats";
        ActivityController<Sticker2DetailActivity> screen = Screens.open(Sticker2DetailActivity.class, Sticker2DetailActivity.newIntent(app(), group, false));
        final Activity detail = screen.get();
        // The action button adds the group. The screen then shows the added title and sets the
        // result code 0x8000 as asserted.
        detail.findViewById(R.id.action).performClick();
        Screens.idleUntil(() -> Screens.shows(detail, detail.getString(R.string.sticker2_action_added_title)));
        assertTrue(Screens.shows(detail, detail.getString(R.string.sticker2_action_added_title)));
        assertEquals(0x8000, shadowOf(detail).getResultCode());
        // Pausing and stopping the controller runs the activity's pause and stop callbacks before
        // the test ends.
        screen.pause().stop();
    }

    @Test
    public void stickerPackDownloadsUnpacksStaysAndIsDeletedFromLocal() throws Exception {
        Screens.setUpKeyboard(true);
        Sticker pack = new Sticker();
        pack.stickerKey = "cats";
        pack.name = "Cats";
        pack.channelType = 1;
        // The zip URL points at the shared server, so the pack comes from the test resources.
        pack.zipPackage = Screens.server.url() + "v1/stickers/cats.zip";
        Intent intent = StickerOnlineDetailActivity.createStickerIntent(app(), pack, 0, "test");
        final Activity detail = Screens.open(StickerOnlineDetailActivity.class, intent).get();
        detail.findViewById(R.id.btn_download).performClick();
        // Waits for the Downloaded label, after which cat.png must exist under
        // files/stickers/cats.
        Screens.idleUntil(() -> Screens.shows(detail, detail.getString(R.string.downloaded)));
        final File unpacked = new File(app().getFilesDir(), "stickers/cats/cat.png");
        assertTrue(unpacked.exists());

        // Opening the same intent again shows the saved state is read back: Downloaded shows and
        // the Download label doesn't.
        Activity again = Screens.open(StickerOnlineDetailActivity.class, intent).get();
        assertTrue(Screens.shows(again, again.getString(R.string.downloaded)));
        assertFalse(Screens.shows(again, again.getString(R.string.download)));

        // The local stickers list, opened with 2 and the title Local Stickers. A 480x1600 layout
        // creates its first cell, whose delete button removes the pack.
        Activity local = Screens.open(CategoryLocalActivity.class, CategoryLocalActivity.createIntent(app(), 2, "Local Stickers")).get();
        View grid = local.findViewById(R.id.recycler_view);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 1600);
        ((android.view.ViewGroup) grid).getChildAt(0).findViewById(R.id.sticker_delete).performClick();
        // The deletion is awaited by polling until the cats folder is gone, after which the local
        // repository must hold no stickers.
        Screens.idleUntil(() -> !unpacked.getParentFile().exists());
        assertFalse(unpacked.getParentFile().exists());
        assertTrue(LocalStickerRepository.getInstance().getStickers().isEmpty());
    }

    @Test
    public void stickerGroupWithStickersOpens() throws Exception {
        Sticker2.StickerGroup group = new Sticker2.StickerGroup();
        group.key = "g1";
        group.name = "Cats";
        Sticker2 cat = new Sticker2();
        cat.image = new Sticker2.Image();
        // The sticker image URL points at the shared server.
        cat.image.url = Screens.server.url() + "cat.png";
        group.stickers.add(cat);
        Activity detail = Screens.open(Sticker2DetailActivity.class, Sticker2DetailActivity.newIntent(app(), group, false)).get();
        View screen = detail.getWindow().getDecorView();
        // Layout at 480x1600 and an idle give the image view a measured height; a height of zero
        // would mean the sticker cell was never laid out.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 1600);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(detail.findViewById(R.id.image).getHeight() > 0);
    }

    @Test
    public void designersAreListed() throws Exception {
        final Activity designers = Screens.open(DesignersActivity.class, new Intent(app(), DesignersActivity.class)).get();
        final View screen = designers.getWindow().getDecorView();
        // Measure and layout run inside the condition on every poll, so rows added when the server
        // reply arrives get views before shows searches for them. shows only counts views that are
        // visible.
        Screens.idleUntil(() -> {
            screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 480, 1600);
            return Screens.shows(designers, "Ann's themes");
        });
        assertTrue(Screens.shows(designers, "Ann's themes"));
    }

    @Test
    public void categoryShowsItsThemes() throws Exception {
        // Uses the same polling layout as designersAreListed. The category title Calm and the
        // server's theme Sea must both show.
        final Activity category = Screens.open(CategoryThemesActivity.class, CategoryThemesActivity.createIntent(app(), "calm", "Calm", 1)).get();
        final View screen = category.getWindow().getDecorView();
        Screens.idleUntil(() -> {
            screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 480, 1600);
            return Screens.shows(category, "Sea");
        });
        assertTrue(Screens.shows(category, "Calm"));
        assertTrue(Screens.shows(category, "Sea"));
    }

    @Test
    public void designerPageShowsProfileThemesAndLink() throws Exception {
        Designer designer = new Designer();
        designer.key = "d1";
        designer.name = "Ann";
        final Activity page = Screens.open(DesignerActivity.class, DesignerActivity.createIntent(app(), designer)).get();
        final View screen = page.getWindow().getDecorView();
        // Waits for the designer's themes to arrive, then checks the profile text Pastel themes
        // alongside the theme Sea.
        Screens.idleUntil(() -> {
            screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 480, 1600);
            return Screens.shows(page, "Sea");
        });
        assertTrue(Screens.shows(page, "Pastel themes"));
        assertTrue(Screens.shows(page, "Sea"));
        // The link view starts an activity whose data is the designer's link from the server
        // reply.
        page.findViewById(R.id.text_link).performClick();
        assertEquals("https://ann.example/", shadowOf(app()).getNextStartedActivity().getDataString());
    }

    @Test
    public void feedbackIsSentAndThanked() throws Exception {
        final FeedbackActivity feedback = Screens.open(FeedbackActivity.class, FeedbackActivity.createIntent(app())).get();
        ((EditText) feedback.findViewById(R.id.text)).setText("The keyboard is great");
        ((EditText) feedback.findViewById(R.id.text2)).setText("me@mail.example");
        // Sends through the options menu item. The wait ends when the latest dialog is a
        // MaterialDialog, by which time the server must have received a request whose text
        // contains tickets.
        shadowOf(feedback).clickMenuItem(R.id.action_send);
        Screens.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertTrue(Screens.server.received().toString().contains("tickets"));
        assertEquals(feedback.getString(R.string.thank_you),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }

    @Test
    public void aboutRateOpensTheStore() {
        Activity about = Screens.open(AboutActivity.class, AboutActivity.createIntent(app())).get();
        // The rate button starts ACTION_VIEW with a URI that contains the app's package name.
        about.findViewById(R.id.about_rating_btn).performClick();
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains("com.leagoo.qisiemoji.inputmethod"));
    }

    @Test
    public void newsDetailLoadsTheArticle() {
        Activity news = Screens.open(NewsDetailActivity.class,
                NewsDetailActivity.createIntent(app(), "Pub", "http://news.example/a", "n1", "push_notif")).get();
        // The publisher name Pub must show, and the WebView's last loaded URL must be the article
        // URL.
        assertTrue(Screens.shows(news, "Pub"));
        assertEquals("http://news.example/a", shadowOf(webView(news.getWindow().getDecorView())).getLastLoadedUrl());
    }

    @Test
    public void faqLoadsItsPage() {
        Activity faq = Screens.open(FaqActivity.class, FaqActivity.createIntent(app())).get();
        // webView returns null when the tree has no WebView, so this line needs the FAQ layout to
        // contain one. The URL must be https and contain type=faq.
        String url = shadowOf(webView(faq.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://") && url.contains("type=faq"));
    }

    @Test
    public void faqNetworkErrorShowsTheErrorPageAndItsRetry() throws Exception {
        Activity faq = Screens.open(FaqActivity.class, FaqActivity.createIntent(app())).get();
        WebView web = webView(faq.getWindow().getDecorView());
        String page = shadowOf(web).getLastLoadedUrl();
        String errorPage = "file:///android_asset/network_error.html";
        // Reports an error with code -2 for the FAQ URL through the WebView client, which then
        // loads the bundled network_error.html asset.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", page);
        assertEquals(errorPage, shadowOf(web).getLastLoadedUrl());
        // When the error page finishes loading, the client runs showMessage with the error title,
        // message and retry label, in that order, each in single quotes.
        shadowOf(web).getWebViewClient().onPageFinished(web, errorPage);
        assertEquals("javascript:showMessage('" + faq.getString(R.string.faq_error_title) + "','" + faq.getString(R.string.faq_error_message)
                + "','" + faq.getString(R.string.online_retry_btn) + "')", shadowOf(web).getLastLoadedUrl());
        // the page has that function, and its retry button calls the page's bridge
        String html = new java.util.Scanner(app().getAssets().open("network_error.html"), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html.contains("function showMessage(title, message, retry)"));
        assertTrue(html.contains("onclick=\"Android.refresh()\""));
        ((FaqActivity.FaqJsBridge) shadowOf(web).getJavascriptInterface("Android")).refresh();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void kikShareWithoutKikOffersTheApp() {
        // With no kik.android package installed, the share screen starts a Play Store page and
        // finishes.
        Activity kik = Screens.open(KikShareActivity.class, KikShareActivity.createPhotoIntent(app(), "http://cdn.example/a.png")).get();
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertTrue(store.getDataString(), store.getDataString().startsWith("https://play.google.com/"));
        assertTrue(kik.isFinishing());
    }

    @Test
    public void keyboardAsksForAPermissionThroughTheRequestScreen() {
        // what the keyboard does when voice input lacks the microphone
        com.bralerix.util.PermissionUtils.showPermissionRationale(app(), "android.permission.RECORD_AUDIO", "Voice");
        // The rationale call starts PermissionRequestActivity, which is then opened from that same
        // intent.
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), next.getComponent().getClassName());
        Activity request = Screens.open(PermissionRequestActivity.class, next).get();
        // The request screen asks for exactly the permission named in the rationale call, checked
        // at index 0.
        assertEquals("android.permission.RECORD_AUDIO", shadowOf(request).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void stickerStoreShowsTrendingGroups() throws Exception {
        final Activity store = Screens.open(Sticker2StoreActivity.class, Sticker2StoreActivity.createIntent(app(), 0)).get();
        final View screen = store.getWindow().getDecorView();
        // Polls with layout until the server's trending group Cats shows, then expects Dogs as
        // well.
        Screens.idleUntil(() -> {
            screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 480, 1600);
            return Screens.shows(store, "Cats");
        });
        assertTrue(Screens.shows(store, "Cats"));
        assertTrue(Screens.shows(store, "Dogs"));
    }

    @Test
    public void stickerPopupSwitchTurnsSuggestionsOff() {
        Activity setting = Screens.open(Sticker2PopupSettingActivity.class, Sticker2PopupSettingActivity.createIntent(app())).get();
        CompoundButton popup = setting.findViewById(R.id.pop_up_switch);
        // Reads the setting first, so the test holds whatever the stored value is: the switch must
        // show it, and one click must flip it.
        boolean before = StickerSuggestionManager.getInstance().isSuggestionNewEnabled();
        assertEquals(before, popup.isChecked());
        popup.performClick();
        assertEquals(!before, StickerSuggestionManager.getInstance().isSuggestionNewEnabled());
    }

    @Test
    public void developerOptionSwitchIsStored() {
        Activity options = Screens.open(DeveloperOptionsActivity.class, DeveloperOptionsActivity.createIntent(app())).get();
        View screen = options.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 1600);
        java.util.ArrayList<View> rows = new java.util.ArrayList<>();
        // Finds the row by its text, then the switch inside the row's parent. rows.get(0) throws
        // if no view has that text. The click stores the dp_dango flag as true.
        screen.findViewsWithText(rows, "Dango Feature", View.FIND_VIEWS_WITH_TEXT);
        ((View) rows.get(0).getParent()).findViewById(R.id.switchWidget).performClick();
        assertTrue(ExperimentUtils.getFlag(app(), "dp_dango", false));
    }

    @Test
    public void developerOptionsOpenTheTools() {
        Activity options = Screens.open(DeveloperOptionsActivity.class, DeveloperOptionsActivity.createIntent(app())).get();
        View screen = options.getWindow().getDecorView();
        // A 3200-pixel-high layout, so rows further down the options list are laid out and can be
        // found by their text.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3200, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 3200);
        java.util.ArrayList<View> rows = new java.util.ArrayList<>();
        screen.findViewsWithText(rows, "Tools", View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
        assertEquals(ToolsActivity.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chooseKeyboardFinishesOnceThePickerIsGone() {
        Activity choose = Screens.open(ChooseKeyboardActivity.class, ChooseKeyboardActivity.createIntent(app())).get();
        // The sequence is: focus gained, 100 ms of posted work run, focus lost to the picker, then
        // regained. After that the screen sets RESULT_OK and finishes.
        choose.onWindowFocusChanged(true);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // the picker takes the focus, and gives it back when the user chose
        choose.onWindowFocusChanged(false);
        choose.onWindowFocusChanged(true);
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertTrue(choose.isFinishing());
    }

    @Test
    public void webPageLoadsItsUrl() {
        Activity page = Screens.open(WebPageActivity.class, WebPageActivity.createIntent(app(), "http://www.app.example/p.html", "Page", "test")).get();
        assertTrue(Screens.shows(page, "Page"));
        WebView web = webView(page.getWindow().getDecorView());
        assertEquals("http://www.app.example/p.html", shadowOf(web).getLastLoadedUrl());
        // a link to the page's own site stays in the page; another site opens in the browser
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.app.example/q.html");
        assertEquals("http://www.app.example/q.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/x.html");
        assertEquals("http://www.app.example/q.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("http://other.example/x.html", shadowOf(app()).getNextStartedActivity().getDataString());
    }

    @Test
    public void themeTryClosesWhenTheKeyboardHides() {
        // The try screen is opened with "theme", the name Blue and -1, as passed.
        Activity tryIt = Screens.open(ThemeTryActivity.class, ThemeTryActivity.createIntentWithName(app(), "theme", "Blue", -1)).get();
        assertEquals(View.VISIBLE, tryIt.findViewById(R.id.input).getVisibility());
        // what the keyboard sends when its window is hidden
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("com.leagoo.qisiemoji.inputmethod.KEYBOARD_HIDDEN"));
        // The hide broadcast is delivered through the main looper, so it is idled before checking
        // that the screen finishes.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(tryIt.isFinishing());
    }

    @Test
    public void cropScreenCropsThePickedImage() throws Exception {
        File picked = new File(app().getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 300x220 PNG written to the files folder is the picked image. The test waits until
            // the crop view has a drawable before pressing apply.
            Bitmap.createBitmap(300, 220, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final Activity crop = Screens.open(ImageScissorActivity.class, ImageScissorActivity.createIntent(app(), Uri.fromFile(picked))).get();
        Screens.idleUntil(() -> ((ImageView) crop.findViewById(R.id.crop_view)).getDrawable() != null);
        crop.findViewById(R.id.btn_apply).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // Apply returns RESULT_OK with a content URI from the app's file provider as the result
        // data.
        assertTrue(shadowOf(crop).getResultIntent().getDataString().startsWith("content://com.leagoo.qisiemoji.inputmethod.provider.files/"));
    }

    @Test
    public void languagesListTheEnabledAndTheAvailable() throws Exception {
        Screens.setUpKeyboard(true);
        final Activity languages = Screens.open(LanguageChooserActivity.class, LanguageChooserActivity.createIntent(app())).get();
        final View screen = languages.getWindow().getDecorView();
        // Polls with layout until the available language Afrikaans shows; the enabled English
        // (United States) must show as well.
        Screens.idleUntil(() -> {
            screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 480, 1600);
            return Screens.shows(languages, "Afrikaans");
        });
        assertTrue(Screens.shows(languages, "English (United States)"));
        assertTrue(Screens.shows(languages, "Afrikaans"));
    }

    /**
     * Depth-first search that returns the first WebView in the tree, or null when there is none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The loop condition checks for a ViewGroup on every pass, so a plain view ends the search
        // of that branch at once.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
