package com.elvirio.ad.nativead;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elvirio.R;
import com.elvirio.ad.base.Ad;
import com.elvirio.ad.nativead.event.INativeEvent;
import com.elvirio.interfaces.ShellInterface;
import com.elvirio.shell.utils.LoadDex;
import com.elvirio.util.NotProguard;

@Deprecated
@NotProguard
public class NativeAd extends RelativeLayout implements Ad {

	private final String TAG = "NativeAd";

	private String placementId;
	private int type;

	private NativeAdListener listener;
	private INativeEvent nativeEvent;

	@Deprecated
	@NotProguard
	public NativeAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads placement_id and type from the XML attributes; a missing type leaves 0.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ad_timing);
		if (typedArray.hasValue(R.styleable.ad_timing_placement_id)) {
			this.placementId = typedArray.getString(R.styleable.ad_timing_placement_id);
		}
		if (typedArray.hasValue(R.styleable.ad_timing_type)) {
			this.type = typedArray.getInt(R.styleable.ad_timing_type, 0);
		}
		// The TypedArray must be recycled after its values are read.
		typedArray.recycle();
	}

	@Deprecated
	@NotProguard
	public void setPlacementId(String placementId) {
		// An id given in XML makes this call a no-op.
		if (!TextUtils.isEmpty(placementId) && TextUtils.isEmpty(this.placementId)) {
			this.placementId = placementId;
		}
	}

	public void setNativeAdListener(NativeAdListener listener) {
		this.listener = listener;
	}

	@Deprecated
	@NotProguard
	@Override
	public void loadAd() {
		LoadDex loadDex = LoadDex.getInstance(getContext());
		if (loadDex != null) {
			ShellInterface sd = loadDex.getInterface();
			if (sd == null) {
				if (listener != null)
					listener.onADFail("empty ShellInterface");
				return;
			}
			// This view is passed as the container, together with the listener set so far.
			nativeEvent = sd.getNativeEvent(getContext(), placementId, this, this.listener);
			if (nativeEvent != null) {
				// Default 300x250; type 21 selects 1200x627.
				int width = 300, height = 250;
				switch (type) {
				case 21:
					width = 1200;
					height = 627;
				}
				nativeEvent.load(width, height);
			}
		}
	}

	@Deprecated
	@NotProguard
	@Override
	public void destroy() {
		// The event is destroyed before the listener is cleared.
		if (nativeEvent != null) {
			nativeEvent.destory();
			nativeEvent = null;
		}
		listener = null;
	}

	@Deprecated
	@Override
	public String getPlacementId() {
		return this.placementId;
	}

}
