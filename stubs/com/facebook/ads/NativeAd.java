// Stand-in for Facebook Audience Network's NativeAd (com.facebook.ads, not served here): the ad
// data only keeps a reference to one and to its AdChoices image.
package com.facebook.ads;

public class NativeAd {

    public static class Image {
    }
}
