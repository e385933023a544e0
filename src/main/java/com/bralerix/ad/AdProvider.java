/*
 * Holds one ad loader chosen by a numeric source code, hands it the caller's data listener and
 * starts its load. Each loadAd call replaces the previous loader. release only detaches the
 * listener.
 */
package com.bralerix.ad;

import com.elvirio.ad.nativead.v2.NativeAd;
import com.bralerix.ad.loader.AdMobLoader;
import com.bralerix.ad.loader.ElviRioLoader;
import com.bralerix.ad.loader.BaseAdLoader;
import com.bralerix.ad.loader.KoalaLoader;

public class AdProvider {

    /**
     * Loader from the latest loadAd call. An unknown code sets it to null, and getNativeAd then
     * returns null.
     */
    private BaseAdLoader source;

    public NativeAd getNativeAd() {
        // Only an ElviRio source has a native ad. Returns null otherwise.
        if (source != null && source instanceof ElviRioLoader) {
            return ((ElviRioLoader) source).getNativeAd();
        }
        return null;
    }

    /**
     * Type codes match AdHelper.getAdType: 1 AdMob, 2 Koala, 8 ElviRio.
     */
    public void loadAd(int sourceType, String adId, AdDataListener listener) {
        switch (sourceType) {
            case 1:
                source = new AdMobLoader(adId);
                break;
            case 2:
                source = new KoalaLoader(adId);
                break;
            case 8:
                source = new ElviRioLoader(adId);
                break;
            // An unknown code fails at once, for example 0, which getAdType returns for a null
            // placement.
            default:
                source = null;
                break;
        }

        if (source == null) {
            if (listener != null) {
                listener.onAdFailed(adId);
            }
        } else {
            source.setListener(listener);
            source.load();
        }
    }


    /**
     * Detaches the listener so later loader callbacks reach no one. The loader itself stays in
     * place.
     */
    public void release() {
        if (source != null) {
            source.setListener(null);
        }
    }

}
