package com.elvirio.ad.interstitialAd;

import com.elvirio.util.NotProguard;

@NotProguard
public interface InterstitialAdListener {

	/**
	 * Called with a reason text when loading cannot start.
	 */
	public void onADFail(String message);

	public void onADReady();

	public void onADClick();

	public void onADClose();

}
