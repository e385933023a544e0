package com.elvirio.ad.nativead;

import android.content.Context;
import android.util.Log;

import com.elvirio.ad.base.Ad;
import com.elvirio.ad.nativead.event.INativeEvent;
import com.elvirio.interfaces.ShellInterface;
import com.elvirio.shell.utils.LoadDex;
import com.elvirio.util.NotProguard;

import java.util.HashMap;
import java.util.Map;

@Deprecated
@NotProguard
public class NativeAdLoader implements Ad {

	private final String TAG = "NativeAdLoader";
	private NativeAdListener listener;

	/**
	 * Values for the type argument of loadAd.
	 */
	public static final int SMALLNATIVEIMG = 20;
	public static final int LARGENATIVEIMG = 21;

	/**
	 * Static, so all loaders share one event per placement id.
	 */
	private static Map<String, INativeEvent> nativeEventMap = new HashMap<String, INativeEvent>();

	public NativeAdLoader() {
	}

	/**
	 * this method has Deprecated use loadAd(Context context, String
	 * placementId,int type)
	 */
	@Deprecated
	@Override
	public void loadAd() {
		Log.w(TAG, "this method has Deprecated use loadAd(Context context, String placementId, int type)");
	}

	@NotProguard
	public void loadAd(Context context, String placementId, int type) {
		// A listener must be set first; otherwise the call only logs.
		if (this.listener == null) {
			Log.d(TAG, "empty listener");
			return;
		}
		Log.d(TAG, "load nativead placementId:" + placementId);
		LoadDex loadDex = LoadDex.getInstance(context);
		if (loadDex != null) {
			ShellInterface sd = loadDex.getInterface();
			if (sd == null) {
				listener.onADFail("empty ShellInterface");
				return;
			}

			INativeEvent nativeEvent = nativeEventMap.get(placementId);
			if (nativeEvent == null) {
				// Created only when no event is cached for this id.
				nativeEvent = sd.getNativeEvent(context, placementId, listener);
			}
			if (nativeEvent != null) {
				// Rebinds a cached event to this loader's listener.
				nativeEvent.setListener(listener);
				nativeEventMap.put(placementId, nativeEvent);
				// Unknown types fall back to 1200x627, the same as LARGENATIVEIMG; SMALLNATIVEIMG
				// gives 300x250.
				int width = 1200, height = 627;
				switch (type) {
				case SMALLNATIVEIMG:
					width = 300;
					height = 250;
					break;
				case LARGENATIVEIMG:
					width = 1200;
					height = 627;
					break;
				}
				nativeEvent.load(width, height, placementId);
			}
		}
	}

	@NotProguard
	@Override
	public void destroy() {
		// Destroys every cached event, including those loaded by other instances.
		for (INativeEvent nativeEvent : nativeEventMap.values()) {
			if (nativeEvent != null) {
				nativeEvent.destory();
			}
		}
		nativeEventMap.clear();
		listener = null;
	}

	@Deprecated
	@Override
	public String getPlacementId() {
		return "";
	}

	@NotProguard
	public void setNativeAdListener(NativeAdListener listener) {
		this.listener = listener;
	}

	public void show(final Context context, final String placementId) {
		// With no listener, an unknown id fails without any callback.
		this.show(context, placementId, null);
	}

	public void show(final Context context, final String placementId, final NativeAdListener listener) {
		INativeEvent nativeEvent = nativeEventMap.get(placementId);
		if (nativeEvent != null) {
			// A non-null listener replaces the one bound to the cached event.
			if (listener != null)
				nativeEvent.setListener(listener);
			nativeEvent.show(context, placementId);
		} else {
			// Only the listener passed here is told about an unknown id.
			if (listener != null)
				listener.onADFail("error placementId");
		}
	}

}
