/*
 * Robolectric tests drive the font pages through their real views. setUp starts a StubServer on
 * the test resources' server folder, points Servers.PROPERTY at it before RequestManager is
 * initialised, and registers the keyboard as enabled and default; tearDown closes the server and
 * clears the property. The list helper waits for a page's recycler to fill and lays it out at a
 * fixed size so rows exist to click, and fontTab hosts the store fragment and returns its font
 * page. The tests check the listed fonts, the detail screen a click opens, a download followed by
 * apply, and picking the system font from the local list.
 */
package com.bralerix.font.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.font.Font;
import com.bralerix.font.ui.FontDetailActivity;
import com.bralerix.request.RequestManager;
import com.bralerix.request.Servers;
import com.bralerix.ui.BaseActivity;
import com.bralerix.ui.CategoryLocalActivity;
import com.bralerix.ui.fragment.KikaStoreFragment;
import com.bralerix.widget.UltimateRecyclerView;
import com.qisiemoji.inputmethod.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

import server.StubServer;

/**
 * The font module's pages: the store's Font tab with the server's fonts, and the local font list.
 */
@RunWith(RobolectricTestRunner.class)
public class FontPagesTest {
    /**
     * Serves the files under the test resources' server directory. It is created anew for each
     * test and closed after it.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(new File(getClass().getResource("/server").toURI()));
        // Set before RequestManager.init so that requests made from here on go to the stub
        // server's url. It is cleared in tearDown so later tests don't inherit it.
        System.setProperty(Servers.PROPERTY, server.url());
        RequestManager.getInstance().init(RuntimeEnvironment.getApplication());
        // The keyboard enabled and chosen, or a tap opens the setup instead.
        Application app = RuntimeEnvironment.getApplication();
        // The id takes the form package/class-name, which is the form both secure settings below
        // store for an input method.
        String ime = app.getPackageName() + "/" + LatinIME.class.getName();
        // The shadow's enabled list and the two secure settings describe the same IME, so a check
        // through either path sees it as enabled. The InputMethodInfo is built from package and
        // class name with a null settings activity.
        shadowOf((InputMethodManager) app.getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(new InputMethodInfo(
                        app.getPackageName(), LatinIME.class.getName(), "Keyboard", null)));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, ime);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime);
    }

    @After
    public void tearDown() {
        server.close();
        System.clearProperty(Servers.PROPERTY);
    }

    /**
     * Returns the page's inner RecyclerView once its adapter has at least one item. Without the
     * measure and layout at 480 by 1600 pixels the list would have no child views, and the tests'
     * getChildAt(0) and getChildAt(1) would return null.
     */
    private static RecyclerView list(View page) throws Exception {
        RecyclerView list = ((UltimateRecyclerView) page.findViewById(R.id.recycler_view)).getRecyclerView();
        // Waits until the adapter is set and non-empty, so a list still loading from the stub
        // server doesn't fail the count checks.
        com.bralerix.ui.Screens.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /** The store's Font tab, shown in a host screen. */
    private static FontOnlineFragment fontTab(BaseActivity host) {
        // commitNow makes the store's view exist at once, so the pager lookup on the next line can
        // find it.
        KikaStoreFragment store = new KikaStoreFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, store).commitNow();
        ((ViewPager) store.getView().findViewById(R.id.view_pager)).setCurrentItem(store.fontTabIndex);
        // Running the main looper lets the pager create the selected tab's child fragment before
        // the search below.
        shadowOf(Looper.getMainLooper()).idle();

        // If no FontOnlineFragment is among the child fragments this stays null, and the caller's
        // getView then throws. If there are several, the last match wins.
        FontOnlineFragment fonts = null;
        for (Fragment page : store.getChildFragmentManager().getFragments()) {
            if (page instanceof FontOnlineFragment) {
                fonts = (FontOnlineFragment) page;
            }
        }
        return fonts;
    }

    @Test
    public void storeFontTabListsServerFontsAndOpensOne() throws Exception {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        RecyclerView list = list(fontTab(host).getView());
        // The stub server's data yields two fonts, and the first row's title is the first of them.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Round Sans", ((TextView) list.getChildAt(0).findViewById(R.id.text_title)).getText().toString());

        // Clicking the second row must start FontDetailActivity with that font as a Serializable
        // under key_font, and its font key must be script.
        list.getChildAt(1).performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(FontDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("script", ((com.zendanex365.fontsdk.bean.Font) detail.getSerializableExtra("key_font")).getFontKey());
    }

    @Test
    public void cloudFontDownloadsAndApplies() throws Exception {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        list(fontTab(host).getView()).getChildAt(0).performClick();
        // Robolectric only records started activities, so the recorded intent is replayed here to
        // build the detail screen.
        FontDetailActivity detail = Robolectric.buildActivity(FontDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        final TextView button = (TextView) detail.findViewById(R.id.button_download);
        assertEquals(detail.getString(R.string.download), button.getText().toString());

        // The first click starts the download. The button's text turns to apply only when the
        // download finishes, so idleUntil waits on that text rather than on a fixed time.
        button.performClick();
        com.bralerix.ui.Screens.idleUntil(() -> detail.getString(R.string.apply).equals(button.getText().toString()));
        // The second click applies the font, which stores its name and a file path. The file must
        // be non-empty, which shows the download wrote it.
        button.performClick();
        assertEquals("Round Sans", Font.readFontSettingName(detail, null));
        assertTrue(new File(Font.readFontSettingPath(detail, null)).length() > 0);
    }

    @Test
    public void localFontsListTheSystemFontAndApplyIt() throws Exception {
        // Because the stored name starts as something other than Default, the final check can show
        // that the click changed the setting.
        Font.writeFontSettingName(RuntimeEnvironment.getApplication(), "Old");
        CategoryLocalActivity local = Robolectric.buildActivity(CategoryLocalActivity.class,
                CategoryLocalActivity.createIntent(RuntimeEnvironment.getApplication(), 4, "Fonts")).setup().get();
        // The same list helper used for the store tab is applied here, starting from the
        // activity's content view.
        RecyclerView list = list(local.findViewById(android.R.id.content));
        assertTrue(list.getAdapter().getItemCount() >= 1);

        // The system font is listed first, before any downloaded one.
        list.getChildAt(0).performClick();
        assertEquals("Default", Font.readFontSettingName(local, null));
    }
}
