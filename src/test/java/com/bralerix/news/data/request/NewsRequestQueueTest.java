/*
 * Runs news requests through NewsRequestQueue against a local server serving test resources, then
 * checks how CacheManager keeps pages and how ProcessorRegistry parses cached ones. The queue
 * answers off the main thread, so load enqueues one request and idles until a callback fills the
 * list. In the first test, the forced network load fills the cache that the following normal load
 * reads.
 */
package com.bralerix.news.data.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bralerix.model.app.NewsList;
import com.bralerix.model.app.ResultData;
import com.bralerix.news.data.cache.CacheEntry;
import com.bralerix.news.data.cache.CacheManager;
import com.bralerix.news.data.processor.ProcessorRegistry;
import com.bralerix.request.Servers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.HttpUrl;
import server.StubServer;

/**
 * The news feeds' request queue against the server replacement (src/test/resources/server).
 */
@RunWith(RobolectricTestRunner.class)
public class NewsRequestQueueTest {
    private StubServer server;

    @Before
    public void serve() throws Exception {
        File data = new File(NewsRequestQueueTest.class.getResource("/server").toURI());
        server = new StubServer(data);
        System.setProperty(Servers.PROPERTY, server.url());
        // The feed URLs are fixed when UrlConstants is first loaded; an earlier test of this run may
        // have named another port of this host.
        int port = HttpUrl.parse(UrlConstants.TRENDS_URL).port();
        if (port != HttpUrl.parse(server.url()).port()) {
            server.close();
            server = new StubServer(data, port);
            System.setProperty(Servers.PROPERTY, server.url());
        }
    }

    @After
    public void close() {
        System.clearProperty(Servers.PROPERTY);
        server.close();
    }

    private static List<NewsResponse> load(NewsRequest2.LoadMode mode) throws Exception {
        final List<NewsResponse> answers = new ArrayList<>();
        // The single parameter is from=3. Success and error both add to the same list, so the wait
        // ends either way and the assertions then show which kind of answer came.
        NewsRequestQueue.getInstance().enqueue(new NewsRequest2(UrlConstants.TRENDS_URL,
                Collections.<String, Object>singletonMap("from", 3), mode), new NewsCallback() {
            @Override
            public void onSuccess(NewsRequest2 request, NewsResponse response) {
                answers.add(response);
            }

            @Override
            public void onError(NewsRequest2 request, NewsResponse response) {
                answers.add(response);
            }
        });
        com.bralerix.ui.Screens.idleUntil(() -> !answers.isEmpty());
        return answers;
    }

    @Test
    public void feedComesFromTheServerThenFromTheCache() throws Exception {
        // LOAD_FORCE_UPDATE fetches from the network; a list size of 1 shows that exactly one
        // callback arrived.
        List<NewsResponse> first = load(NewsRequest2.LoadMode.LOAD_FORCE_UPDATE);
        assertEquals(1, first.size());
        assertEquals(NewsResponse.DataFrom.FROM_NETWORK, first.get(0).from);
        assertEquals(3, first.get(0).result.data.newsList.size());
        assertEquals("Trend one", first.get(0).result.data.newsList.get(0).title);

        // A LOAD_NORMAL request right afterwards is answered from the cache the first load filled,
        // marked FROM_USEFUL_CACHE.
        List<NewsResponse> again = load(NewsRequest2.LoadMode.LOAD_NORMAL);
        assertEquals(NewsResponse.DataFrom.FROM_USEFUL_CACHE, again.get(0).from);
        assertEquals(3, again.get(0).result.data.newsList.size());
    }

    @Test
    public void refreshedPagesAreKeptAcrossAStart() {
        Application app = RuntimeEnvironment.getApplication();
        CacheManager cache = new CacheManager(app);
        // Three pages go under one key: the refresh puts B in front of A, and the load-more
        // appends C, giving B, A, C joined by "=::=".
        cache.updateCache("u", "A", NewsRequest2.LoadMode.LOAD_NORMAL);
        cache.updateCache("u", "B", NewsRequest2.LoadMode.LOAD_REFRESH);
        cache.updateCache("u", "C", NewsRequest2.LoadMode.LOAD_MORE);
        cache.saveAll();

        // A fresh CacheManager reads what saveAll stored rather than memory: three pages, not
        // expired.
        CacheEntry saved = new CacheManager(app).getCache("u");
        assertEquals("B=::=A=::=C", saved.content);
        assertEquals(3, saved.pageCount);
        assertFalse(saved.expired);
    }

    @Test
    public void aCachedPageWithoutNewsKeepsThePagesBeforeIt() {
        // Two pages are joined by the cache separator, and the second has empty data with no
        // newsList.
        String pages = "{\"errorCode\":0,\"data\":{\"newsList\":[{\"id\":31,\"title\":\"Trend one\"}]}}"
                + "=::={\"errorCode\":0,\"data\":{}}";
        // The first page's items are kept even though the page after them holds no news.
        ResultData<NewsList> feed = new ProcessorRegistry().parseByUrl(UrlConstants.TRENDS_URL, pages);
        assertEquals("Trend one", feed.data.newsList.get(0).title);
    }
}
