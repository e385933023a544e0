package com.zendanex.adsdk.nativeads;

import android.graphics.Bitmap;

import com.facebook.ads.NativeAd;

import java.util.List;
import java.util.Map;

/**
 * Holds one ad's data. The handlers treat title as the click URL: it is the load target, the cache
 * key and the fallback link.
 */
public class NativeAdInfo {

	private Map<String,String> headerMap;
	private  String title;
	private String subtitle;
	/**
	 * MARKET_URL, PRELOAD_CACHE and SHOW_CACHE get special handling. Any other value, or null, is
	 * treated as the default.
	 */
	private  String clickType;
	private  String deeplink;
	private  String finalUrl;
	private  String packageName;
	private  String description;
	/**
	 * When this is empty, the handlers use the device user agent.
	 */
	private  String userAgent;
	private  String marketUrl;
	private  String shareUrl;
	private String landingUrl;
	private String placementId;
	private String[] keywords;
	private String category;
	private String pageUrl;
	private  String iconUrl;
	private  String coverUrl;
	private Bitmap icon;
	private String slotId;
	private  String adId;
	private String impressionUrl;
	private String strategy;
	/**
	 * 3 resolves the click URL in a WebView. Every other value resolves it over HTTP.
	 */
	private  int canPreload;
	private List<String> clickUrls;
	private List<String> impressionUrls;
	private Map<String,String> clickParams;
	private Map<String,String> trackParams;
	private  int adType;
	private NativeAd facebookAd;
	private NativeAd.Image adChoices;
	/**
	 * 1 turns on the usage post after a URL is resolved.
	 */
	private int usageReport;
	private String installs;
	private String rate;

	public String getUserAgent() {
		return userAgent;
	}
	public void setAdType(int adType) {
		this.adType = adType;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public void setAdChoices(NativeAd.Image adChoices) {
		this.adChoices = adChoices;
	}
	public void setFacebookAd(NativeAd facebookAd) {
		this.facebookAd = facebookAd;
	}
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
	public void setClickUrls(List<String> clickUrls) {
		this.clickUrls = clickUrls;
	}
	public void setClickParams(Map<String, String> clickParams) {
		this.clickParams = clickParams;
	}
	public void setKeywords(String[] keywords) {
		this.keywords = keywords;
	}
	public  String getClickType() {
		return clickType;
	}
	public void setCanPreload(int canPreload) {
		this.canPreload = canPreload;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public void setImpressionUrls(List<String> impressionUrls) {
		this.impressionUrls = impressionUrls;
	}
	public void setHeaderMap(Map<String, String> headerMap) {
		this.headerMap = headerMap;
	}
	public  String getTitle() {
		return title;
	}
	public void setUsageReport(int usageReport) {
		this.usageReport = usageReport;
	}
	public void setClickType(String clickType) {
		this.clickType = clickType;
	}

	public void setTrackParams(Map<String, String> trackParams) {
		this.trackParams = trackParams;
	}
	public  String getDescription() {
		return description;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	public Map<String, String> getClickParams() {
		return clickParams;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * Returns the stored map itself. handleClick writes into it, so it must be set before a click.
	 */
	public Map<String, String> getHeaderMap() {
		return headerMap;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public  String getIconUrl() {
		return iconUrl;
	}
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	public  String getCoverUrl() {
		return coverUrl;
	}
	public void setAdId(String adId) {
		this.adId = adId;
	}

	public Bitmap getIcon() {
		return icon;
	}
	public void setFinalUrl(String finalUrl) {
		this.finalUrl = finalUrl;
	}
	public  String getAdId() {
		return adId;
	}
	public void setMarketUrl(String marketUrl) {
		this.marketUrl = marketUrl;
	}
	public  String getFinalUrl() {
		return finalUrl;
	}

	
	public void setSlotId(String slotId) {
		this.slotId = slotId;
	}
	public  String getMarketUrl() {
		return marketUrl;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public  String getSlotId() {
		return slotId;
	}

	
	public void setDeeplink(String deeplink) {
		this.deeplink = deeplink;
	}
	public  String getPackageName() {
		return packageName;
	}
	public void setStrategy(String strategy) {
		this.strategy = strategy;
	}
	public  String getDeeplink() {
		return deeplink;
	}

	
	
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	public  String getStrategy() {
		return strategy;
	}
	public void setImpressionUrl(String impressionUrl) {
		this.impressionUrl = impressionUrl;
	}
	public  String getShareUrl() {
		return shareUrl;
	}
	public void setPlacementId(String placementId) {
		this.placementId = placementId;
	}
	public  int getCanPreload() {
		return canPreload;
	}
	public void setLandingUrl(String landingUrl) {
		this.landingUrl = landingUrl;
	}
	public  int getUsageReport() {
		return usageReport;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public  List<String> getClickUrls() {
		return clickUrls;
	}
	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}
	public  List<String> getImpressionUrls() {
		return impressionUrls;
	}
	public  String getPlacementId() {
		return placementId;
	}

	public  String getLandingUrl() {
		return landingUrl;
	}
	public  String[] getKeywords() {
		return keywords;
	}
	public String getCategory() {
		return category;
	}

	public Map<String, String> getTrackParams() {
		return trackParams;
	}

	public String getInstalls() {
		return installs;
	}

	public String getRate() {
		return rate;
	}

}
