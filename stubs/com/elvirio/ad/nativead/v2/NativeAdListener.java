// Stand-in for the ElviRio ad SDK's v2 NativeAdListener (com.elvirio, not served here): the
// events of one native ad.
package com.elvirio.ad.nativead.v2;

import com.elvirio.bean.AdInfo;

public interface NativeAdListener {
    void onADReady(AdInfo adInfo);

    void onADFail(String message);

    void onADClick(AdInfo adInfo);
}
