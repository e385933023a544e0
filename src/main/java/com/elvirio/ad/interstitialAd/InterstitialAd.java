package com.elvirio.ad.interstitialAd;

import android.content.Context;
import android.util.Log;

import com.elvirio.ad.base.Ad;
import com.elvirio.ad.interstitialAd.event.IInterstitialEvent;
import com.elvirio.interfaces.ShellInterface;
import com.elvirio.shell.utils.LoadDex;
import com.elvirio.util.NotProguard;

/**
 * InterstitialAd
 */
@NotProguard
public class InterstitialAd implements Ad {

	private final String TAG = "InterstitialAd";
	private InterstitialAdListener listener;

	private String placementId;
	private IInterstitialEvent interstitialEvent;

	public InterstitialAd(String placementId) {
		this.placementId = placementId;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public boolean isReady() {
		// False until loadAd(Context) has created an event, and while that event reports not
		// ready.
		if (this.interstitialEvent == null || !this.interstitialEvent.isReady()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Only logs; nothing is shown.
	 */
	@Deprecated
	public void show() {
		Log.d(TAG, "use show(context) please");
	}

	public void show(Context context) {
		// Does nothing, with no callback, when no ad is ready.
		if (this.interstitialEvent != null && this.interstitialEvent.isReady()) {
			this.interstitialEvent.show(context);
		}
	}

	@Deprecated
	@Override
	public void loadAd() {
		// Only logs; use loadAd(Context).
		Log.d(TAG, "use loadAd(context) please");
	}

	public void loadAd(Context context) {
		// A null context is reported through onADFail when a listener is set.
		if (context == null) {
			if (listener != null)
				listener.onADFail("empty contenxt");
			return;
		}
		
		LoadDex loadDex = LoadDex.getInstance(context);
		if (loadDex != null) {
			ShellInterface sd = loadDex.getInterface();
			if (sd == null) {
				if (listener != null)
					listener.onADFail("empty ShellInterface");
				return;
			}

			// Each call replaces the stored event, and the listener is taken as it is at call
			// time.
			interstitialEvent = sd.getInterstitialEvent(context, placementId, this.listener);
			if (interstitialEvent != null) {
				interstitialEvent.load(context);
			}
		}
	}

	@Override
	public void destroy() {
		// The listener is cleared first so no callback is delivered through this object
		// afterwards.
		this.listener = null;
		if (interstitialEvent != null) {
			this.interstitialEvent.destory();
			this.interstitialEvent = null;
		}
	}

	@Override
	public String getPlacementId() {
		return this.placementId;
	}

}
