package com.elvirio.ad.nativead;

import com.elvirio.bean.AdInfo;
import com.elvirio.util.NotProguard;

@Deprecated
@NotProguard
public interface NativeAdListener {

	/**
	 * Receives a reason text, e.g. "error placementId".
	 */
	public void onADFail(String message);

	public void onADReady(AdInfo model);

	/**
	 * Gives the view built for the ad along with its data.
	 */
	public void onADShow(NativeAdView nativeAdView, AdInfo model);

	public void onADClick(AdInfo model);

}
