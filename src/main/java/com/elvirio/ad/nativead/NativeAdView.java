package com.elvirio.ad.nativead;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.elvirio.util.NotProguard;

@Deprecated
@NotProguard
public abstract class NativeAdView extends RelativeLayout {

	private View actionView;

	public NativeAdView(Context context) {
		super(context);
	}

	/**
	 * Final so subclasses cannot change how the action view is stored.
	 */
	public final void setCallToActionView(View actionView) {
		this.actionView = actionView;
	}

	/**
	 * Returns null until setCallToActionView is called.
	 */
	public View getActionView() {
		return actionView;
	}

	public abstract void destroy();

	public abstract void addAdView(View view);

}
