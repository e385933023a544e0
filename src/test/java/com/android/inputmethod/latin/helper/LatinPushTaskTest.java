/*
 * Checks that running LatinPushTask makes LatinUtils report the news as ready. The test writes a
 * canned top-news JSON file into a temporary folder and serves it with StubServer. The server's
 * URL reaches the request layer through the Servers.PROPERTY system property. LatinUtils.isReady
 * must be false before the task runs and true after it.
 */
package com.android.inputmethod.latin.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralerix.request.RequestManager;
import com.bralerix.request.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import server.StubServer;

/** A news push loads the featured news ahead; once the server has given some, the news is ready. */
@RunWith(RobolectricTestRunner.class)
public class LatinPushTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void newsPushPreloadsFeaturedNews() throws Exception {
        File data = folder.newFolder("data");
        // The file sits at v1/push_news/topNews.json under the folder handed to StubServer; parent
        // folders are created first, because Files.write does not create them.
        File news = new File(data, "v1/push_news/topNews.json");
        news.getParentFile().mkdirs();
        // The body has errorCode 0 and a news list with one item (id 7, title "Rain").
        Files.write(news.toPath(),
                "{\"errorCode\":0,\"data\":{\"newsList\":[{\"id\":7,\"title\":\"Rain\"}]}}".getBytes("UTF-8"));
        StubServer server = new StubServer(data);
        try {
            // The stub URL is set before RequestManager is initialised and before the task runs.
            System.setProperty(Servers.PROPERTY, server.url());
            RequestManager.getInstance().init(RuntimeEnvironment.getApplication());
            // Precondition: the news must not be ready before the task runs, or the final check
            // would prove nothing.
            assertFalse(LatinUtils.isReady());

            // run() is called directly on the test thread, and the next assertion expects the news
            // to be ready as soon as it returns.
            new LatinPushTask().run();

            assertTrue(LatinUtils.isReady());
        } finally {
            // The finally block clears the property and closes the server even when an assertion
            // fails, so later tests in the same JVM do not see the stub URL.
            System.clearProperty(Servers.PROPERTY);
            server.close();
        }
    }
}
