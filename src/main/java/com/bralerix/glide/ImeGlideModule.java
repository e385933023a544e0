package com.bralerix.glide;

import com.bralerix.util.LogUtils;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Glide helpers of the app's image loads.
 */
public class ImeGlideModule {

    /**
     * Base of the app's request listeners: failed loads are logged, and both callbacks return
     * false so Glide still sets the resource or the error drawable on the target.
     */
    public static class BaseRequestListener<T, R> implements RequestListener<T, R> {
        @Override
        public boolean onException(Exception e, T model, Target<R> target, boolean isFirstResource) {
            if (e != null) {
                LogUtils.logException("image load failed: " + model, e);
            }
            return false;
        }

        @Override
        public boolean onResourceReady(R resource, T model, Target<R> target, boolean isFromMemoryCache,
                                       boolean isFirstResource) {
            return false;
        }
    }
}
