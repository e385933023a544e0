/*
 * Checks VideoListGlideModule in two steps. Glide's ManifestParser must list it among the
 * manifest's modules, and its OkHttp loader factory fetches a file from the local test server
 * while a listener registered under that URL receives progress reports. The last report must match
 * the number of bytes actually read.
 */
package com.bralerix.news.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/**
 * Images and GIFs of the news feed loaded with their progress, as the GIF cells load them.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoListGlideModuleTest {

    @Test
    public void glideFindsTheModuleAndADownloadReportsItsProgress() throws Exception {
        boolean declared = false;
        for (GlideModule module : new ManifestParser(RuntimeEnvironment.getApplication()).parse()) {
            // Any matching module sets the flag, and the loop reads the whole list.
            declared |= module instanceof VideoListGlideModule;
        }
        assertTrue("declared in the manifest", declared);

        StubServer server = new StubServer(new File(getClass().getResource("/server").toURI()));
        try {
            String url = server.url() + "v1/push_news/trends.json";
            final List<long[]> reports = new ArrayList<>();
            // The listener is keyed by the exact URL string the fetcher is later given.
            VideoListGlideModule.registerProgressListener(url, new VideoListGlideModule.ProgressCallback() {
                @Override
                public void onProgress(long bytesRead, long totalBytes) {
                    reports.add(new long[]{bytesRead, totalBytes});
                }

                @Override
                public float getGranularity() {
                    return 0;
                }
            });
            long length = 0;
            // The stream is read one byte at a time to count its length, and try-with-resources
            // closes it.
            try (InputStream in = VideoListGlideModule.getOkHttpLoaderFactory()
                    .getResourceFetcher(new GlideUrl(url), 0, 0).loadData(Priority.NORMAL)) {
                while (in.read() != -1) {
                    length++;
                }
            }
            // The reports come through the main looper, so it is idled before the last one is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            long[] last = reports.get(reports.size() - 1);
            // The final report gives both bytes read and total as the counted length; for a
            // 512-byte file it is {512, 512}.
            assertEquals(length, last[0]);
            assertEquals(length, last[1]);
        } finally {
            server.close();
        }
    }
}
