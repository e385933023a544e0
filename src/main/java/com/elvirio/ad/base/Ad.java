package com.elvirio.ad.base;

import com.elvirio.util.NotProguard;

@NotProguard
public interface Ad {
	/**
	 * Formats that need a Context or a type log a message here instead of loading.
	 */
	public void loadAd();

	public void destroy();

	/**
	 * NativeAdLoader always returns an empty string, since it serves many ids.
	 */
	public String getPlacementId();
}
