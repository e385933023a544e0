package com.zendanex.adsdk.nativeads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.kika.pluto.ads.AdEventReporter;
import com.zendanex.adsdk.report.EventTracker;
import com.zendanex.adsdk.report.ExceptionUtils;
import com.zendanex.adsdk.utils.AdStatusUtils;
import com.zendanex.adsdk.utils.Logger;
import com.zendanex.adsdk.utils.NetUtils;
import com.zendanex.adsdk.utils.ThreadManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Handles opening a native ad. The click URL is read from the ad's title. It is resolved ahead of
 * time into locationUri, and preloadStatus decides which event opens the link. One instance serves
 * one ad flow, since status, callback and locationUri are shared fields.
 */
public class AdClickHandler {
	private final String marketUrlType = "MARKET_URL";
	private final String preloadCacheType = "PRELOAD_CACHE";
	private final String showCacheType = "SHOW_CACHE";
	NativeAdCallbacks.AdOpenListener callback;
	UrlLoadTask urlLoadTask = null;
	/**
	 * Set by cancelUrlLoad. The next handleClick then does nothing, once. open clears it again.
	 */
	boolean skipNextOpen = false;
	// 1 = show cache, 16 = default, any other value preloads on open
	private int preloadStatus = 0;

	/**
	 * The resolved URL that handleClick opens. setLocationUri swaps in a new builder, so a
	 * UrlLoadTask only fills the builder that was current when the task was created.
	 */
	private StringBuilder locationUri = new StringBuilder();

	/**
	 * NEW_TASK is needed because the context may not be an Activity. Any failure, such as no app
	 * handling the URI, is only logged.
	 */
	public static void openBrowser(Context context, Uri uri) {
		try {
			if (Logger.isDebugEnabled()) {
				Logger.debug("ADServer::openDefaultBrowser() goto browser.");
				Logger.debug("openDefaultBroswer url > " + uri.toString());
			}
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (Exception e) {
			if (Logger.isDebugEnabled()) {
				Logger.error(ExceptionUtils.getStackTraceString(e));
			}
		}
	}

	private void startUrlLoad(final Context context,
			final NativeAdCallbacks.AdOpenListener listener, final NativeAdInfo info) {

		// The title is the click URL to resolve. It is read before posting, so the task uses its
		// value at call time.
		final String initialUrl = info.getTitle();
		ThreadManager.getUIHandler().post(new Runnable() {

			@Override
			public void run() {
				// Reset to empty so that the task's later append leaves only the resolved URL in
				// the builder.
				setLocationUri("");
                urlLoadTask = new UrlLoadTask(context, listener, info, locationUri);
				String myUserAgent = null;
				if (!TextUtils.isEmpty(info.getUserAgent())) {
					myUserAgent = info.getUserAgent();
				} else {
					myUserAgent = NetUtils.getUserAgent(context);
				}
				urlLoadTask.startLoad(initialUrl, myUserAgent);
			}
		});
	}

	/**
	 * An empty uriStr means the load gave nothing, so the raw title is opened instead. Store links
	 * go to the store app, everything else to the browser.
	 */
	public static void openLink(String uriStr, Context context, NativeAdInfo info) {
		if (TextUtils.isEmpty(uriStr)) {
			uriStr = info.getTitle();
		} else if("http://recommend.adsdk.example/list".equals(uriStr) && !TextUtils.isEmpty(info.getPackageName())){
			uriStr = "market://details?id=" + info.getPackageName();
		}
		Uri uri = Uri.parse(uriStr);
		if (uriStr.contains("play.google.com") || uriStr.startsWith("market://")) {
			try {
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				// Pins the store app's activity. If that app is missing, startActivity throws and
				// the catch below takes over.
				i.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			} catch (Exception e) {
				if (Logger.isDebugEnabled()) {
					Logger.debug(ExceptionUtils.getStackTraceString(e));
				}
				if (uriStr.startsWith("market://")) {
					String newLocation = "https://play.google.com/store/apps/" + uriStr.substring("market://".length());
					if (Logger.isDebugEnabled()) {
						Logger.debug("open market failed and new location is " + newLocation);
					}
					openBrowser(context, Uri.parse(newLocation));
				} else {
					openBrowser(context, uri);
				}
			}
		} else {
			openBrowser(context, uri);
		}
	}

	private void preload(final Context context,
			final NativeAdCallbacks.AdOpenListener listener, final NativeAdInfo info) {
		if (Logger.isDebugEnabled()) {
			Logger.debug("ADServer::preload() nativeAd.getAd_click_type() = " + info.getClickType());
		}
		// Without a click type or title there is nothing to resolve. The fallback list URL is used
		// and the click is reported at once.
		if (info == null || info.getClickType() == null || info.getTitle() == null || info.getTitle().equals("")) {
			this.setLocationUri("http://recommend.adsdk.example/list");
			preloadStatus = 16;
			AdStatusUtils.reportStatus(info, listener);
		} else {
			// A cached URL is used right away, as if its load had just finished, and the switch
			// below is skipped.
			String cachedUrl = this.getCachedUrl(info.getTitle());
			if (cachedUrl != null) {
				setLocationUri(cachedUrl);
				preloadStatus = showCacheType.equals(info.getClickType()) ? 1 : 16;
				AdStatusUtils.reportStatus(info, listener);
				return;
			}

			try {
				String adClickType = info.getClickType();
				if (Logger.isDebugEnabled()) {
					Logger.debug("ADServer::preload() click type = " + adClickType);
				}
				// A String switch needs constant labels, which is why the three type fields are
				// final with literal values. A null type was already ruled out above.
				switch (adClickType) {
				case preloadCacheType: {
					preloadStatus = 16;
					this.startUrlLoad(context,
							new NativeAdCallbacks.AdOpenListener() {
						@Override
						public void onOpened(String url) {
							AdStatusUtils.reportStatus(info, listener);
						}
					}, info);
					break;
				}
				case showCacheType:
					// Status 1 means the load and the user's open race each other. Whichever
					// finishes second, handleDefaultStatus or open, resets to 16. In the
					// handleDefaultStatus path, the click happens after the load completes.
					preloadStatus = 1;
					this.startUrlLoad(context,
							new NativeAdCallbacks.AdOpenListener() {
						@Override
						public void onOpened(String url) {
							AdStatusUtils.reportStatus(info, listener);
						}
					}, info);
					break;
				case marketUrlType: {
					this.setLocationUri(info.getMarketUrl());
					preloadStatus = 16;
					AdStatusUtils.reportStatus(info, listener);
					break;
				}
				default: {
					this.setLocationUri(info.getTitle());
					preloadStatus = 16;
					AdStatusUtils.reportStatus(info, listener);
					break;
				}
				}
			} catch (Exception ex) {
				this.setLocationUri("http://recommend.adsdk.example/list");
				preloadStatus = 16;
				AdStatusUtils.reportStatus(info, listener);
			}
		}
	}

	/**
	 * Returns the cached resolved URL for a click URL, or null. Expired entries are removed on
	 * lookup.
	 */
	private String getCachedUrl(String key) {
		if (Logger.isDebugEnabled()) {
			Map<String, String> preloadUrlMap = new HashMap<>();
			Logger.debug("size of preloadUrlMap > " + preloadUrlMap.size());
			Iterator<String> keys = preloadUrlMap.keySet().iterator();
			while (keys.hasNext()) {
				String s = keys.next();
				Logger.debug("preloadUrlMap key > " + s + ", value is "	+ preloadUrlMap.get(s));
			}
		}
		// The cache map only exists after NativeAdAgent.init. Calling this earlier throws a
		// NullPointerException.
		CachedUrl cachedUrl = NativeAdAgent.getUrlCache().get(key);
		if (cachedUrl != null) {
			if (Logger.isDebugEnabled()) {
				Logger.debug("url has been stored");
			}
			// An entry is valid while start + timeout is in the future. For example, start 1000
			// with timeout 500 is valid up to 1499.
			if (cachedUrl.getStartTime() + cachedUrl.getTimeout() > System
					.currentTimeMillis()) {
				if (Logger.isDebugEnabled()) {
					Logger.debug("url has been got");
				}
				return cachedUrl.getUrl();
			} else {
				if (Logger.isDebugEnabled()) {
					Logger.debug("cache url time out");
				}
				NativeAdAgent.getUrlCache().remove(key);
			}
		}
		return null;
	}

	/**
	 * Status 1: the load finished before the user opened, so only record that and wait for open.
	 * Any other status: report and perform the click.
	 */
	private void handleDefaultStatus(final Context context, final NativeAdInfo info) {
		switch (preloadStatus) {
		case 1: {
			preloadStatus = 16;
			break;
		}
		default: {
			// Cleared so each open's listener is handed on at most once. A later call passes null.
			AdStatusUtils.reportStatus(info, callback);
			callback = null;
			// Posted so the click runs after the current UI task has finished.
			ThreadManager.getUIHandler().post(new Runnable() {
				@Override
				public void run() {
					AdClickHandler.this.handleClick(context, info);
				}
			});
			break;
		}
		}
	}

	/**
	 * On impression, fires the ad's click URLs if it has any. Otherwise it requests the final URL
	 * and, for SHOW_CACHE ads, starts resolving the click URL early.
	 */
	public void trackImpression(final Context context, final NativeAdInfo info) {

		ThreadManager.getUIHandler().post(new Runnable() {

			@Override
			public void run() {
				if (info.getClickUrls() != null) {
					for (String url : info.getClickUrls()) {
						// replace $TS with time stamp.
						final String trackUrl = url.replace("$TS",
								""	+ System.currentTimeMillis());
						if (Logger.isDebugEnabled()) {
							Logger.debug("impression url > " + trackUrl);
						}
						ThreadManager.getBackHandler().post(new Runnable() {
							@Override
							public void run() {
								try {
									HashSet<String> visitedUrl = new HashSet<String>();
									final String myUserAgent = NetUtils.getUserAgent(context);
									NetUtils.requestUrl(trackUrl, false, null, visitedUrl, null, System.currentTimeMillis(), 0, myUserAgent);
								} catch (Exception e) {
									if (Logger.isDebugEnabled()) {
										Logger.debug("show ad failed, exception is "+ ExceptionUtils.getStackTraceString(e));
									}
								}
							}
						});
					}
				} else {
					if (info.getFinalUrl() != null) {
						Runnable task = new Runnable() {
							@Override
							public void run() {
								try {
									// Read again when the task runs, because the field may have
									// changed since it was posted.
									if(info.getFinalUrl() != null){
										HashSet<String> visitedUrl = new HashSet<String>();
										String myUserAgent;
										if (!TextUtils.isEmpty(info.getUserAgent())) {
											myUserAgent = info.getUserAgent();
										} else {
											myUserAgent = NetUtils.getUserAgent(context);
										}
										NetUtils.requestUrl(info.getFinalUrl(), false, null,
												visitedUrl, null, System.currentTimeMillis(), 0, myUserAgent);
									}
								} catch (Exception e) {
									if (Logger.isDebugEnabled()) {
										Logger.debug("get final url failed, exception is "
												+ ExceptionUtils.getStackTraceString(e));
									}
								}
							}
						};
						ThreadManager.getNormalHandler().post(task);
					}

					// Starting the preload here lets a later open use the already resolved URL.
					// The load's completion passes through handleDefaultStatus with status 1.
					if ("SHOW_CACHE".equals(info.getClickType())) {
						if (Logger.isDebugEnabled()) {
							Logger.debug("ADServer::impression CLICKTYPE.SHOW_CACHE");
						}
						AdClickHandler.this.preload(context, new NativeAdCallbacks.AdOpenListener() {
							@Override
							public void onOpened(String url) {
								AdClickHandler.this.handleDefaultStatus(context, info);
							}
						}, info);
					}

				}
			}
		});
	}

	/**
	 * Records the listener, then acts on preloadStatus. 1 only resets, 16 clicks now, and anything
	 * else resolves first and clicks when the load completes.
	 */
	public void open(final Context context, final NativeAdInfo info, final NativeAdCallbacks.AdOpenListener listener) {
		// Drops any skip left behind by an earlier cancelUrlLoad.
		skipNextOpen = false;
		callback = listener;
		ThreadManager.getUIHandler().post(new Runnable() {

			@Override
			public void run() {
				if (preloadStatus == 1) {
					if (Logger.isDebugEnabled()) {
						Logger.debug("ADServer::open preloadstatus == STATUS_SHOW_CACHE");
					}
					preloadStatus = 16;
				} else if (preloadStatus == 16) {
					if (Logger.isDebugEnabled()) {
						Logger.debug("ADServer::open preloadstatus == STATUS_DEFAULT");
					}
					AdClickHandler.this.handleDefaultStatus(context, info);
				} else {
					if (Logger.isDebugEnabled()) {
						Logger.debug("ADServer::open preloadstatus = OTHER");
					}
					AdClickHandler.this.preload(context, new NativeAdCallbacks.AdOpenListener() {
						@Override
						public void onOpened(String url) {
							AdClickHandler.this.handleDefaultStatus(context, info);
						}
					}, info);
				}

				// These URLs fire on every open, whatever the preload status.
				if (info.getImpressionUrls() != null) {
					for (String url : info.getImpressionUrls()) {
						// replace $TS with time stamp.
						final String impressionUrl = url.replace("$TS",	""	+ System.currentTimeMillis());
						if (Logger.isDebugEnabled()) {
							Logger.debug("click url > " + url);
						}
						ThreadManager.getBackHandler().post(new Runnable() {
							@Override
							public void run() {
								try {
									HashSet<String> visitedUrl = new HashSet<String>();
									String myUserAgent = NetUtils.getUserAgent(context);
									NetUtils.requestUrl(impressionUrl, false, null, visitedUrl, null, System.currentTimeMillis(), 0, myUserAgent);
								} catch (Exception e) {
									if (Logger.isDebugEnabled()) {
										Logger.debug("click ad failed, exception is " + ExceptionUtils.getStackTraceString(e));
									}
								}
							}
						});
					}
				}

			}
		});
	}

	protected void setLocationUri(String initialUrl) {
		locationUri = new StringBuilder();
		locationUri.append(initialUrl);
	}

	/**
	 * Opens the resolved link. It records the open time, reports the click, and for MARKET_URL
	 * also requests the title URL in the background.
	 */
	public void handleClick(final Context context, final NativeAdInfo info) {
		if (skipNextOpen) {
			skipNextOpen = false;
		} else {
			// before processing click event, add the ad object to open time map.
			if (info.getTitle() == null || info.getTitle().equals("")) {
				// Without a title nothing is recorded, reported or opened.
				return;
			}
			Runnable saveOpenTime = new Runnable() {
				@Override
				public void run() {
					try {
						long timeStamp = System.currentTimeMillis();
						NativeAdAgent.getOpenTimes().put(info, timeStamp);
					} catch (Exception ex) {
						if (Logger.isDebugEnabled()) {
							Logger.debug("ADServer open exception,maybe adlist overflows, exception is "+ ExceptionUtils.getStackTraceString(ex));
						}
						EventTracker.trackError(context, new Exception("ADServer open exception,maybe adlist overflows", ex));
					}
				}
			};
			ThreadManager.getBackHandler().post(saveOpenTime);
			try {
				// A null click type throws here. It is caught, and the click still goes on with
				// the default handling.
				switch (info.getClickType()) {
				case marketUrlType: {
					if (Logger.isDebugEnabled()) {
						Logger.debug("ADServer::openNativeAd() MARKET_URL");
					}
					ThreadManager.getBackHandler().post(new Runnable() {

						@Override
						public void run() {
							HashSet<String> visitedUrl = new HashSet<String>();
							String myUserAgent;
							if (!TextUtils.isEmpty(info.getUserAgent())) {
								myUserAgent = info.getUserAgent();
							} else {
								myUserAgent = NetUtils.getUserAgent(context);
							}
							NetUtils.requestUrl(info.getTitle(),
									true, null,
									visitedUrl, null,
									System.currentTimeMillis(), 0,
									myUserAgent);
						}
					});
					break;
				}
				default: {
					if (Logger.isDebugEnabled()) {
						Logger.debug("ADServer::openNativeAd() DEFAULT");
					}
					break;
				}
				}
			} catch (Exception ex) {
				if (Logger.isDebugEnabled()) {
					Logger.debug(ExceptionUtils.getStackTraceString(ex));
				}
			}
			// Empty if no URL was resolved or set. openLink then opens the title instead.
			String uriStr = locationUri.toString();
			// Requires a non-null header map. The network type is written into the same map object
			// the ad was given.
			info.getHeaderMap().put("network",
					NetUtils.getNetworkType(context));
			AdEventReporter.report(context, "ad_click",
					info.getSlotId(), info.getAdId(), "click",
					info.getHeaderMap());
			if (Logger.isDebugEnabled()) {
				Logger.debug("ADServer::openUrl() locationUri:" + uriStr);
				Logger.debug("ADServer::openUrl() package name:"+ info.getPackageName());
			}
			AdClickHandler.openLink(uriStr, context, info);
		}

	}

	/**
	 * Drops a pending load. Its late result is ignored, and the next handleClick is skipped once.
	 */
	public void cancelUrlLoad(String cancelMessage) {
		skipNextOpen = true;
		if (urlLoadTask != null) {
			if (Logger.isDebugEnabled()) {
				Logger.debug(cancelMessage);
			}
			urlLoadTask.markTimedOut();
			urlLoadTask = null;
		}
	}
}
