package com.elvirio.ad.nativead.event;

import android.content.Context;

import com.elvirio.ad.nativead.NativeAdListener;
import com.elvirio.util.NotProguard;

@Deprecated
@NotProguard
public interface INativeEvent {

	/**
	 * please use load(int width,int height,String placementId)
	 */
	@Deprecated
	public void load(int width, int height);

	/**
	 * The placement id is passed so one event can be cached per id.
	 */
	public void load(int width, int height, String placementId);

	public void destory();

	/**
	 * Replaces the listener that receives this event's callbacks.
	 */
	public void setListener(NativeAdListener listener);

	/**
	 * Shows the ad loaded for the given id.
	 */
	public void show(Context context, String placementId);

}
