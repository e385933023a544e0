package com.bralerix.util.fetch;

import android.content.res.Resources;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.InputStream;

/**
 * Glide fetcher that opens a raw resource as a stream. It holds nothing open itself, so cleanup
 * and cancel have nothing to do.
 */
public class ResourceDataFetcher implements DataFetcher<InputStream> {
    private final String key;
    private final Resources resources;
    private final int resourceId;

    public ResourceDataFetcher(String key, int resourceId, Resources resources) {
        this.key = key;
        this.resourceId = resourceId;
        this.resources = resources;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        return loadStream(priority);
    }

    public InputStream loadStream(Priority priority) throws Exception {
        return resources.openRawResource(resourceId);
    }

    @Override
    public void cleanup() {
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
