package com.elvirio.ad.bannerad;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.elvirio.ad.bannerad.event.IBannerEvent;
import com.elvirio.ad.base.Ad;
import com.elvirio.interfaces.ShellInterface;
import com.elvirio.shell.utils.LoadDex;
import com.elvirio.util.NotProguard;

/**
 * BannerAd
 */
@NotProguard
public class BannerAd extends RelativeLayout implements Ad {

	private final String TAG = "BannerAd";
	private String placementId;
	private int type;
	private BannerAdListener listener;
	private IBannerEvent bannerEvent;

	public BannerAd(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPlacementId(String placementId) {
		// Only the first non-empty id is kept; empty or null ids and later calls are ignored.
		if (!TextUtils.isEmpty(placementId) && TextUtils.isEmpty(this.placementId)) {
			this.placementId = placementId;
		}
	}

	/**
	 * Empty body, so listeners passed here are never stored.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
	}

	public void setBannerAdListener(BannerAdListener listener) {
		this.listener = listener;
	}

	@Override
	public void loadAd() {

		LoadDex loadDex = LoadDex.getInstance(getContext());
		// When no LoadDex instance exists, nothing is loaded and the listener is not told.
		if (loadDex != null) {
			ShellInterface sd = loadDex.getInterface();
			if (sd == null) {
				if (listener != null)
					listener.onADFail("empty ShellInterface");
				return;
			}
			// The listener is passed as it is now; setting another listener afterwards does not
			// reach this event.
			bannerEvent = sd.getBannerEvent(getContext(), placementId, this, this.listener);
			if (bannerEvent != null) {
				// Default size is 320x50; type 11 selects 320x100, and any other value keeps the
				// default.
				int width = 320, height = 50;
				switch (type) {
				case 11:
					height = 100;
					break;
				}
				bannerEvent.load(width, height);
			}
		}
	}

	@Override
	public void destroy() {
		// The listener is cleared before the event is destroyed; a second call finds both fields
		// null and does nothing more.
		listener = null;
		if (bannerEvent != null) {
			bannerEvent.destory();
			bannerEvent = null;
		}
	}

	@Override
	public String getPlacementId() {
		return this.placementId;
	}

}
