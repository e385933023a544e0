package com.elvirio.ad.bannerad.event;

import com.elvirio.util.NotProguard;

/**
 * IBannerEvent
 */
@NotProguard
public interface IBannerEvent {

	/**
	 * Called from BannerAd.destroy; the instance is dropped afterwards.
	 */
	public void destory();

	/**
	 * BannerAd passes 320x50 or 320x100.
	 */
	public void load(int width, int height);

}
