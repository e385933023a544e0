package com.zendanex.adsdk.nativeads;

import android.content.Context;
import android.text.TextUtils;

import com.zendanex.adsdk.config.AdConfig2;
import com.zendanex.adsdk.report.EventTracker;
import com.zendanex.adsdk.utils.AdStatusUtils;
import com.zendanex.adsdk.utils.HttpUtils;
import com.zendanex.adsdk.utils.Logger;
import com.zendanex.adsdk.utils.NetUtils;
import com.zendanex.adsdk.utils.ThreadManager;
import com.zendanex.adsdk.utils.WebViewUrlLoader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Resolves an ad's click URL over HTTP or in a WebView. It appends the result to the shared
 * locationUri and then reports the status to the callback.
 */
public class UrlLoadTask {
    Context context;
	NativeAdInfo adInfo;
	StringBuilder locationUri;
	Map<String, String> strategyParams = null;
	NativeAdCallbacks.AdOpenListener callback = null;
	boolean timedOut = false;
	private long startTime = 0;


    public UrlLoadTask(Context context, NativeAdCallbacks.AdOpenListener callback, NativeAdInfo adInfo, StringBuilder locationUri) {
        this.context = context;
        this.adInfo = adInfo;
        this.callback = callback;
        // The same builder the handler later reads. The resolved URL is appended to it, not
        // copied.
        this.locationUri = locationUri;
        this.strategyParams = new HashMap<String, String>();
        // The strategy is sent with the request, and tracked, only when the track flag is nonzero.
        this.strategyParams.put("strategy", adInfo.getStrategy());
    }

    private void loadUrlByWebView(String initialUrl) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("LoadUrlTask:get url by webview...");
        }
        WebViewUrlLoader loader = new WebViewUrlLoader();
        final HashSet<String> visitedUrl = new HashSet<String>();
        final long time = System.currentTimeMillis();
        final WebViewUrlLoader finalLoader = loader;
        // An 8 second watchdog. If the loader has no URL by then, the task is marked timed out and
        // the fallback list URL is reported instead.
        ThreadManager.getUIHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String finalUrl = finalLoader.getUrl();
                if (TextUtils.isEmpty(finalUrl)) {
                    markTimedOut();
                    ThreadManager.getUIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (Logger.isDebugEnabled()) {
                                Logger.debug("webview load canceled by timeout");
                            }
                            UrlLoadTask.this.onUrlLoaded("http://recommend.adsdk.example/list");
                        }
                    });
                }
            }
        }, 8000L);

        loader.load(context, initialUrl, new NativeAdCallbacks.AdOpenListener() {
            @Override
            public void onOpened(String url) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("LoadUrlTask.getUrlByWebView:final url is " + url);
                }
                // Results arriving after the timeout or a cancel are dropped.
                if (!isTimedOut()) {
                    UrlLoadTask.this.onUrlLoaded(url);
                }
            }
        }, adInfo.getSlotId(), this, time, visitedUrl);
    }

	private void loadUrlByHttp(String initialUrl, String ua) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				String finalUrl = fetchFinalUrl(initialUrl, ua);
				if (Logger.isDebugEnabled()) {
					Logger.debug("LoadUrlTask.getUrlByHttpUrlConn:final url is " + finalUrl);
				}
				if (!isTimedOut()) {
					ThreadManager.getUIHandler().post(new Runnable() {
						@Override
						public void run() {
							onUrlLoaded(finalUrl);
						}
					});
				}

			}
		};

		ThreadManager.getBackHandler().post(task);
	}

	protected String fetchFinalUrl(String initialUrl, String ua) {
		long time = System.currentTimeMillis();
		if (Logger.isDebugEnabled()) {
			Logger.debug("time ="+time);
		}
		HashSet<String> visitedUrl = new HashSet<String>();
		if (AdConfig2.getTrackFlag() != 0) {
			return NetUtils.requestUrl(initialUrl, false, strategyParams, visitedUrl, this , time, 0, ua);
		}else{
			return NetUtils.requestUrl(initialUrl, false, null, visitedUrl, this, time, 0, ua);
		}
	}

	protected void onUrlLoaded(String finalUrl) {
		if(Logger.isDebugEnabled()) {
			Logger.debug("LoadUrlTask::onPostExecute() start");
		}

		//report usage after load url complete
		if(adInfo.getUsageReport() == 1){
			final String usageParams;
			// The fallback list URL counts as unused (0), any other URL as used (1). When usage
			// reporting is on, finalUrl must not be null.
			if(finalUrl.equals("http://recommend.adsdk.example/list")){
				usageParams = "id=" + adInfo.getAdId() + "&usage=0";
			}else{
				usageParams = "id=" + adInfo.getAdId() + "&usage=1";
			}
			ThreadManager.getDataHandler().post(new Runnable() {
				@Override
				public void run() {
					HttpUtils.post("http://a.adusage.example/api/adUsage", usageParams);
				}
			});
		}
		/*
		 * track preload traces.
		 */
		if (AdConfig2.getTrackFlag() != 0) {
			EventTracker.track(context, "ad_tracker", adInfo.getSlotId(), adInfo.getAdId(), "preload_traces", this.strategyParams);
		}

        /*
         * report when the ad url could not be resolved.
         */
		if("http://recommend.adsdk.example/list".equals(finalUrl)){
			EventTracker.track(context, adInfo.getTitle());
		}

        if (AdConfig2.getReportFlag() != 0) {
            final long endTime = System.currentTimeMillis();
            final Map<String, String> params = new HashMap<String, String>();
            // Elapsed time since startLoad. For example, a start at 1000 and an end at 1800 give
            // "800".
            params.put("ad_preload_timeused", ""+(endTime-startTime));
            if("http://recommend.adsdk.example/list".equals(finalUrl)){
                params.put("open_succeed", "0");
            }else{
                params.put("open_succeed", "1");
            }
            EventTracker.track(context, "ad_tracker", adInfo.getSlotId(), adInfo.getAdId(), "preload_report", params);
        }
		// Appended, so the builder must be empty at start to end up holding just this URL.
		locationUri.append(finalUrl);
        AdStatusUtils.reportStatus(adInfo, callback);
	}

	public boolean isTimedOut() {
		return timedOut;
	}

	/**
	 * One-way. Nothing resets it, so the task cannot be reused after a timeout or cancel.
	 */
	public void markTimedOut() {
		timedOut = true;
	}

	public void startLoad(String initialUrl, String ua) {
		// Start of the time measured in onUrlLoaded.
		startTime = System.currentTimeMillis();
		int adCanPreload = adInfo.getCanPreload();
		if (Logger.isDebugEnabled()) {
			Logger.debug("adCanPreload is " + adCanPreload);
		}
		// 3 resolves the url in a WebView, every other value over HTTP
		if(0 == adCanPreload || 1 == adCanPreload || 2 == adCanPreload){
			loadUrlByHttp(initialUrl, ua);
		}else if(3 == adCanPreload) {
			loadUrlByWebView(initialUrl);
		} else{
			loadUrlByHttp(initialUrl, ua);
		}
	}
}
