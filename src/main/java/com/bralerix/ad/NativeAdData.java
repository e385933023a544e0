/*
 * Gathers the display fields of three ad kinds into one object: title, description, call to
 * action, icon and image Uris, drawables (AdMob ads only) and a bitmap (Zendanex ads only). The
 * Object constructor picks the fill method by instanceof. The typed constructors call the matching
 * fill method directly.
 */
package com.bralerix.ad;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.elvirio.bean.AdInfo;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.zendanex.adsdk.nativeads.NativeAdInfo;

public class NativeAdData {

    /**
     * Text fields stay null when the source ad lacks them or is of an unhandled kind.
     */
    private String title;
    private String description;
    private String callToAction;

    private Uri iconUri;
    private Uri imageUri;

    /**
     * Set only by fillFromNativeAd, from the AdMob image objects.
     */
    private Drawable iconDrawable;
    private Drawable imageDrawable;

    /**
     * Set only by fillFromZendanexAd.
     */
    private Bitmap bitmap;

    /**
     * Each instanceof is tested separately. A null ad, or an object matching none of them, leaves
     * every field null.
     */
    public NativeAdData(Object ad) {
        if (ad instanceof NativeAdInfo) {
            fillFromZendanexAd((NativeAdInfo) ad);
        }

        if (ad instanceof NativeAd) {
            fillFromNativeAd((NativeAd) ad);
        }

        if (ad instanceof AdInfo) {
            fillFromAdInfo((AdInfo) ad);
        }
    }

    public NativeAdData(AdInfo adInfo) {
        fillFromAdInfo(adInfo);
    }

    /**
     * The iconUri comes from getIconUrl through the local bannerUrl. The imageUri comes from the
     * first image's url through the local iconUrl. A null or empty image list leaves imageUri
     * null.
     */
    private void fillFromAdInfo(AdInfo adInfo) {
        String bannerUrl = adInfo.getIconUrl();
        String iconUrl = null;
        if (adInfo.getImgs() != null
                && adInfo.getImgs().size() > 0
                && adInfo.getImgs().get(0) != null) {
            iconUrl = adInfo.getImgs().get(0).getUrl();
        }

        // TextUtils.isEmpty rejects both null and "", so Uri.parse never receives null here.
        if (!TextUtils.isEmpty(bannerUrl)) {
            iconUri = Uri.parse(bannerUrl);
        }

        if (!TextUtils.isEmpty(iconUrl)) {
            imageUri = Uri.parse(iconUrl);
        }

        this.title = adInfo.getTitle();
        this.description = adInfo.getDesc();
        this.callToAction = adInfo.getCallToActionText();
    }

    public NativeAdData(NativeAd ad) {
        fillFromNativeAd(ad);
    }

    private void fillFromNativeAd(NativeAd ad) {
        // Handles the app-install and content subtypes. Any other NativeAd leaves every field
        // null.
        if (ad instanceof NativeAppInstallAd) {
            NativeAppInstallAd nativeAppInstall = (NativeAppInstallAd) ad;

            title = nativeAppInstall.getHeadline().toString();
            description = nativeAppInstall.getBody().toString();
            callToAction = nativeAppInstall.getCallToAction().toString();

            if (nativeAppInstall.getIcon() != null) {
                iconDrawable = nativeAppInstall.getIcon().getDrawable();
                iconUri = nativeAppInstall.getIcon().getUri();
            }

            // Only the first image is used; the rest are ignored.
            if (nativeAppInstall.getImages().size() > 0) {
                imageDrawable = nativeAppInstall.getImages().get(0).getDrawable();
                imageUri = nativeAppInstall.getImages().get(0).getUri();
            }
        } else if (ad instanceof NativeContentAd) {
            NativeContentAd nativeContent = (NativeContentAd) ad;

            if (nativeContent.getHeadline() != null) {
                title = nativeContent.getHeadline().toString();
            }

            if (nativeContent.getBody() != null) {
                description = nativeContent.getBody().toString();
            }

            if (nativeContent.getCallToAction() != null) {
                callToAction = nativeContent.getCallToAction().toString();
            }

            // Content ads have no icon, so their logo fills the icon fields.
            if (nativeContent.getLogo() != null) {
                iconDrawable = nativeContent.getLogo().getDrawable();
                iconUri = nativeContent.getLogo().getUri();
            }

            if (nativeContent.getImages().size() > 0) {
                imageDrawable = nativeContent.getImages().get(0).getDrawable();
                imageUri = nativeContent.getImages().get(0).getUri();
            }
        }
    }

    public NativeAdData(NativeAdInfo nativeAdInfo) {
        fillFromZendanexAd(nativeAdInfo);
    }

    /**
     * Fields are copied as written: title from getShareUrl, description from getIconUrl, call to
     * action from getDescription, and iconUri from the cover url.
     */
    private void fillFromZendanexAd(NativeAdInfo nativeAdInfo) {
        title = nativeAdInfo.getShareUrl();
        description = nativeAdInfo.getIconUrl();
        callToAction = nativeAdInfo.getDescription();

        bitmap = nativeAdInfo.getIcon();

        String url = nativeAdInfo.getCoverUrl();
        if (!TextUtils.isEmpty(url)) {
            iconUri = Uri.parse(url);
        }

        // The 1200x628 key matches the image size that AdHelper.loadZendanexNativeAd requests.
        if (nativeAdInfo.getClickParams() != null && nativeAdInfo.getClickParams().get("1200x628") != null) {
            url = nativeAdInfo.getClickParams().get("1200x628");
            if (!TextUtils.isEmpty(url)) {
                imageUri = Uri.parse(url);
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCallToAction() {
        return callToAction;
    }

    /**
     * The Uri getters return null when the source had no usable url for that slot.
     */
    public Uri getIconUri() {
        return iconUri;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public Drawable getImageDrawable() {
        return imageDrawable;
    }
}
