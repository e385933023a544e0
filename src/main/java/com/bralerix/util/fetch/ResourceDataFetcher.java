package com.bralerix.util.fetch;

import android.content.res.Resources;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.IOException;
import java.io.InputStream;

/**
 * Glide fetcher that opens a raw resource as a stream. It keeps the stream it opens and closes
 * it in cleanup; cancel has nothing to do.
 */
public class ResourceDataFetcher implements DataFetcher<InputStream> {
    private final String key;
    private final Resources resources;
    private final int resourceId;
    private InputStream stream;

    public ResourceDataFetcher(String key, int resourceId, Resources resources) {
        this.key = key;
        this.resourceId = resourceId;
        this.resources = resources;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        stream = loadStream(priority);
        return stream;
    }

    public InputStream loadStream(Priority priority) throws Exception {
        return resources.openRawResource(resourceId);
    }

    @Override
    public void cleanup() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Ignored.
            }
            stream = null;
        }
    }

    /**
     * The key from the constructor is the id this fetcher reports to Glide.
     */
    @Override
    public String getId() {
        return key;
    }

    @Override
    public void cancel() {
    }
}
