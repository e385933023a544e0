package com.bralerix.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lets Glide load an already open InputStream (for example an image read from a disk cache),
 * wrapped in an InputStreamKey whose key names the image.
 */
public class InputstreamGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // The app's defaults are kept.
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(InputStreamKey.class, InputStream.class, new ModelLoaderFactory<InputStreamKey, InputStream>() {
            @Override
            public ModelLoader<InputStreamKey, InputStream> build(Context context, GenericLoaderFactory factories) {
                return new ModelLoader<InputStreamKey, InputStream>() {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(InputStreamKey model, int width, int height) {
                        return new InputStreamFetcher(model);
                    }
                };
            }

            @Override
            public void teardown() {
                // Nothing is held.
            }
        });
    }

    /**
     * An open stream and the key it is cached and told apart by.
     */
    public static class InputStreamKey {
        private final InputStream inputStream;
        private final String key;

        public InputStreamKey(InputStream inputStream, String key) {
            this.inputStream = inputStream;
            this.key = key;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof InputStreamKey && key != null && key.equals(((InputStreamKey) o).key);
        }

        @Override
        public int hashCode() {
            return key != null ? key.hashCode() : 0;
        }
    }

    /**
     * Hands the key's stream to Glide and closes it in cleanup.
     */
    private static class InputStreamFetcher implements DataFetcher<InputStream> {
        private final InputStreamKey model;

        InputStreamFetcher(InputStreamKey model) {
            this.model = model;
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            return model.inputStream;
        }

        @Override
        public void cleanup() {
            try {
                model.inputStream.close();
            } catch (IOException ignored) {
                // Already closed.
            }
        }

        @Override
        public String getId() {
            return model.key;
        }

        @Override
        public void cancel() {
            // A stream already open cannot be cancelled.
        }
    }
}
