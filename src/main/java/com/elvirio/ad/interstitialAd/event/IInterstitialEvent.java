package com.elvirio.ad.interstitialAd.event;

import android.content.Context;

import com.elvirio.util.NotProguard;

@NotProguard
public interface IInterstitialEvent {
	/**
	 * please do not use this method
	 */
	@Deprecated
	public void load();
	
	/**
	 * Loads with the caller's context.
	 */
	public void load(Context context);

	/**
	 * InterstitialAd shows only while this returns true.
	 */
	public boolean isReady();

	/**
     * please do not use this method
     */
    @Deprecated
	public void show();
	
	/**
	 * Called only after isReady returned true.
	 */
	public void show(Context context);

	/**
	 * Called once from InterstitialAd.destroy before the event is dropped.
	 */
	public void destory();

}
