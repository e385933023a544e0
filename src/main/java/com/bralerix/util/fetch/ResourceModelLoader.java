/*
 * Glide model loader that turns an integer raw resource id into a ResourceDataFetcher reading from
 * the given Resources; width and height are ignored.
 */
package com.bralerix.util.fetch;

import android.content.res.Resources;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

/**
 * <p>Glide加载本地资源
 */
public class ResourceModelLoader implements StreamModelLoader<Integer> {

    private Resources resources;

    public ResourceModelLoader(Resources resources) {
        this.resources = resources;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(Integer model, int width, int height) {
        return createFetcher(model, width, height);
    }

    public DataFetcher<InputStream> createFetcher(Integer resourceId, int width, int height) {
        // The cache key joins the Resources hash code and the id, for example "12345.7", so the
        // same id from another Resources object gets a different key.
        return new ResourceDataFetcher(resources.hashCode() + "." + resourceId, resourceId, resources);
    }
}
