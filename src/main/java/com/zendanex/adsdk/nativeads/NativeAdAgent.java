package com.zendanex.adsdk.nativeads;

import android.content.Context;

import com.zendanex.adsdk.config.AdConfig2;
import com.zendanex.adsdk.report.ExceptionUtils;
import com.zendanex.adsdk.report.db.AdDataStore;
import com.zendanex.adsdk.utils.Logger;
import com.zendanex.adsdk.utils.NetUtils;
import com.zendanex.adsdk.utils.ThreadManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Static shared state for the ad flow.
 */
public class NativeAdAgent {
	private static Map<NativeAdInfo, Long> openTimes = new HashMap<NativeAdInfo, Long>();
	private static Map<String, CachedUrl> urlCache;
	private static Map<Long, Boolean> openFlags = new HashMap<Long, Boolean>();

	public static Map<Long, Boolean> getOpenFlags() {
		return openFlags;
	}

	/**
	 * Must run before any click handling, because urlCache stays null until then. Each call
	 * replaces the cache and the open-time map, dropping their earlier entries.
	 */
	public static void init(final Context context) {
		if (Logger.isDebugEnabled()) {Logger.debug("init NativeAdAgent");}
		ExceptionUtils.init(context);
		NetUtils.init(context);
		ThreadManager.getBackHandler().post(new Runnable() {
			@Override
			public void run() {
				AdDataStore.deleteExpired(context);
				AdDataStore.deleteOldRecords(context);
			}
		});

		urlCache = new HashMap<>();
		openTimes = new HashMap<>();
		// Called here so the user agent is fetched early.
		NetUtils.getUserAgent(context);
	}
	
	/**
	 * This method sets debug mode.
	 * 
	 * @param debug to turn on or off log.
	 * 
	 * @param logLevel passed on to the ad config.
	 */
	public static void setDebugMode(boolean debug,int logLevel) {
		Logger.setDebugEnabled(debug);
		AdConfig2.setConfig(0L,logLevel);
	}

	public static Map<String, CachedUrl> getUrlCache() {
		return urlCache;
	}

	public static Map<NativeAdInfo, Long> getOpenTimes() {
		return openTimes;
	}

}
