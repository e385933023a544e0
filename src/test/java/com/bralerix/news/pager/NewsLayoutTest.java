/*
 * Drives NewsLayout inside plain activities against a local server: the FUNNY tab's feed, a tap
 * that either starts the detail activity (flag true) or adds a WebView detail layer inside the
 * layout (flag false), full-screen video layers, sharing, the ad cell and the keyboard's news
 * popup. Answers arrive off the main thread, so the helpers poll, idling the looper and forcing a
 * 480x800 layout until rows bind, and find views by text or type. Each test destroys its layouts,
 * and teardown waits for the shared request queue to drain.
 */
package com.bralerix.news.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralerix.inputmethod.keyboard.KeyboardScreen;
import com.bralerix.inputmethod.keyboard.ui.module.base.BaseModule;
import com.bralerix.inputmethod.keyboard.ui.module.popup.NewsModule;
import com.bralerix.model.app.NewsList;
import com.bralerix.news.data.request.NewsRequestQueue;
import com.bralerix.news.data.request.UrlConstants;
import com.bralerix.news.model.NewsModel;
import com.bralerix.request.RequestManager;
import com.bralerix.request.Servers;
import com.bralerix.ui.NewsDetailActivityNew;
import com.qisiemoji.inputmethod.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import okhttp3.HttpUrl;
import server.StubServer;

/**
 * The news tabs as the app's hot news screen shows them, fed by the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsLayoutTest {
    private StubServer server;

    @Before
    public void serve() throws Exception {
        File data = new File(NewsLayoutTest.class.getResource("/server").toURI());
        server = new StubServer(data);
        System.setProperty(Servers.PROPERTY, server.url());
        // The feed URLs are fixed when UrlConstants is first loaded; an earlier test of this run may
        // have named another port of this host.
        int port = HttpUrl.parse(UrlConstants.REDDIT_URL).port();
        if (port != HttpUrl.parse(server.url()).port()) {
            server.close();
            server = new StubServer(data, port);
            System.setProperty(Servers.PROPERTY, server.url());
        }
        // init runs after the property is set, and again in teardown after it is cleared, so
        // RequestManager follows the server address current at that moment.
        RequestManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() throws Exception {
        // The news queue outlives the test's main looper: the answers still on their way are let in,
        // so that none holds one of its four running places into the next test.
        Field running = NewsRequestQueue.class.getDeclaredField("runningCount");
        running.setAccessible(true);
        com.bralerix.ui.Screens.idleUntil(() -> running.getInt(NewsRequestQueue.getInstance()) == 0);
        System.clearProperty(Servers.PROPERTY);
        RequestManager.getInstance().init(RuntimeEnvironment.getApplication());
        server.close();
    }

    /**
     * A depth-first search that returns the first TextView whose text equals the given string, or
     * null when none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The same depth-first search, for the first WebView under the view.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the news in an activity, picks the FUNNY tab and waits for the row of its first item. */
    private static View openFunnyTab(NewsLayout news, AppCompatActivity activity) throws Exception {
        // The order is prepare to build the view, then attach it to the activity, then resume.
        news.prepare();
        activity.setContentView(news.getView());
        news.resume();
        View root = news.getView();
        TabLayout tabs = (TabLayout) root.findViewById(R.id.tabs);
        // The tab at index 1 must be FUNNY before it is selected.
        assertEquals("FUNNY", tabs.getTabAt(1).getText().toString());

        ((ViewPager) root.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Each poll sleeps, idles and lays the view out again, because rows only bind after a
        // layout pass once the answer is in.
        com.bralerix.ui.Screens.idleUntil(() -> {
            settle(root);
            return find(root, "Funny one") != null;
        });
        View row = find(root, "Funny one");
        assertNotNull("the FUNNY feed is shown", row);
        // The returned view is the title text; callers click its parent, the row.
        return row;
    }

    private static void settle(View root) throws InterruptedException {
        // The 50 ms pause gives the network thread time to deliver before the looper is idled.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    @Test
    public void chosenTabShowsItsFeedAndATapOpensTheNews() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NewsLayout news = new NewsLayout(activity, true, null);
        View row = openFunnyTab(news, activity);

        ((View) row.getParent()).performClick();
        // With the flag true, the row click starts NewsDetailActivityNew with the item's NewsModel
        // under "news_model".
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivityNew.class.getName(), opened.getComponent().getClassName());
        NewsModel model = opened.getParcelableExtra("news_model");
        assertEquals("http://127.0.0.1:9/n41", model.data.url);
        news.destroy();
    }

    /** In the keyboard, taps the first FUNNY item and waits for the page of its detail layer. */
    private static WebView openDetail(NewsLayout news, AppCompatActivity activity) throws Exception {
        View row = openFunnyTab(news, activity);
        ((View) row.getParent()).performClick();
        // The wait ends once a WebView sits in the layout and the shadow has recorded a load of
        // data with a base URL.
        com.bralerix.ui.Screens.idleUntil(() -> {
            settle(news.getView());
            WebView shown = findWebView(news.getView());
            return shown != null && shadowOf(shown).getLastLoadDataWithBaseURL() != null;
        });
        WebView page = findWebView(news.getView());
        assertNotNull("the detail layer shows a page", page);
        return page;
    }

    @Test
    public void inTheKeyboardATapShowsTheNewsDetailLayer() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NewsLayout news = new NewsLayout(activity, false, null);
        WebView page = openDetail(news, activity);
        // The detail layer loads the item's content as data, not by URL.
        assertEquals("<p>Funny one, in full</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
        news.destroy();
    }

    @Test
    public void aVideoOfThePageGoingFullScreenIsShownOverTheNewsUntilItLeaves() throws Exception {
        // the home's news tab is open at the same time
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NewsLayout homeNews = new NewsLayout(home, true, null);
        homeNews.prepare();
        home.setContentView(homeNews.getView());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NewsLayout news = new NewsLayout(activity, false, null);
        WebChromeClient page = shadowOf(openDetail(news, activity)).getWebChromeClient();
        ViewGroup layers = (ViewGroup) news.getView();
        // The home layout's layer count is noted so the later check can show that nothing was
        // added to it.
        int homeLayers = ((ViewGroup) homeNews.getView()).getChildCount();
        View detail = layers.getChildAt(layers.getChildCount() - 1);

        FrameLayout video = new FrameLayout(activity);
        // A full-screen view shown by the page goes into a new top layer over the detail and keeps
        // the screen on; hiding it removes that layer, makes the detail layer the top again and
        // clears the flag.
        page.onShowCustomView(video, () -> { });
        assertEquals(layers.getChildAt(layers.getChildCount() - 1), video.getParent());
        assertTrue(video.getKeepScreenOn());

        page.onHideCustomView();
        assertEquals(detail, layers.getChildAt(layers.getChildCount() - 1));
        assertFalse(video.getKeepScreenOn());

        // a video of the app's detail screen goes into neither news
        NewsList.News item = new NewsList.News();
        item.url = "http://127.0.0.1:9/n42";
        NewsDetailActivityNew screen = Robolectric.buildActivity(NewsDetailActivityNew.class,
                NewsDetailActivityNew.newIntent(home, new NewsModel(item, null))).setup().get();
        // A full-screen video from the separate detail activity must leave both layouts' layer
        // stacks unchanged.
        shadowOf(findWebView(screen.getWindow().getDecorView())).getWebChromeClient().onShowCustomView(new FrameLayout(screen), () -> { });
        assertEquals(detail, layers.getChildAt(layers.getChildCount() - 1));
        assertEquals(homeLayers, ((ViewGroup) homeNews.getView()).getChildCount());
        news.destroy();
        homeNews.destroy();
    }

    /**
     * Drains every activity started on the application and counts them; the first call below only
     * discards starts from earlier steps.
     */
    private static int choosersStarted() {
        int count = 0;
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            count++;
        }
        return count;
    }

    @Test
    public void withTheHomesNewsOpenEachNewsCarriesOutOnlyItsOwnRequests() throws Exception {
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NewsLayout homeNews = new NewsLayout(home, true, null);
        View homeRow = openFunnyTab(homeNews, home);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NewsLayout news = new NewsLayout(activity, false, null);
        openDetail(news, activity);
        ViewGroup layers = (ViewGroup) news.getView();
        ViewGroup homeLayers = (ViewGroup) homeNews.getView();
        // The keyboard layout holds its feed plus the detail layer, while the home layout keeps
        // its single layer.
        assertEquals(2, layers.getChildCount());
        assertEquals(1, homeLayers.getChildCount());
        choosersStarted();

        layers.findViewById(R.id.btn_web_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each share click starts exactly one activity, so neither layout also carries out the
        // other's share.
        assertEquals(1, choosersStarted());
        ((View) homeRow.getParent()).findViewById(R.id.news_share_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, choosersStarted());

        // Back removes only the keyboard's detail layer; the home layout still shows its row.
        layers.findViewById(R.id.btn_web_back).performClick();
        assertEquals(1, layers.getChildCount());
        assertEquals(1, homeLayers.getChildCount());
        assertNotNull(find(homeLayers, "Funny one"));
        news.destroy();
        homeNews.destroy();
    }

    @Test
    public void feedShowsItsAdCell() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NewsLayout news = new NewsLayout(activity, true, null);
        openFunnyTab(news, activity);
        settle(news.getView());
        // The ad cell's text comes from the data on the test server.
        assertNotNull("the ad cell between the two news", find(news.getView(), "Placeholder ad"));
        news.destroy();
    }

    @Test
    public void exitBarClosesTheKeyboardsNewsPopup() {
        KeyboardScreen screen = new KeyboardScreen(InputType.TYPE_CLASS_TEXT);
        ((ViewGroup) screen.find(R.id.entry_right_container)).getChildAt(0).performClick();
        KeyboardScreen.idle();
        assertTrue(screen.top(BaseModule.WindowMode.POPUP) instanceof NewsModule);
        screen.find(R.id.btn_news_exit).performClick();
        KeyboardScreen.idle();
        // The exit bar leaves no module in POPUP mode.
        assertNull(screen.top(BaseModule.WindowMode.POPUP));
    }
}
