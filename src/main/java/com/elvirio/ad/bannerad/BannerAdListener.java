package com.elvirio.ad.bannerad;

import com.elvirio.util.NotProguard;

/**
 * BannerAdListener
 */
@NotProguard
public interface BannerAdListener {
	/**
	 * Receives a short reason text, e.g. "empty ShellInterface".
	 */
	public void onADFail(String message);

	public void onADReady();

	public void onADClick();

}
