// Stand-in for the Pluto ad SDK's MagicAdCache (com.kika.pluto, not served here): nothing is
// cached; a fetch gives the placeholder ad, or the failure, as PlutoTracker's load does.
package com.kika.pluto.magic;

import android.content.Context;

import com.kika.pluto.sdk.PlutoTracker;
import com.zendanex.adsdk.nativeads.NativeAdCallbacks;
import com.zendanex.adsdk.nativeads.NativeAdSource;

public class MagicAdCache {

    public static void fetchAd(Context context, NativeAdSource.NativeAdItem item,
            NativeAdCallbacks.SingleAdListener listener) {
        PlutoTracker.deliver(item, listener);
    }
}
