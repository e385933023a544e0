// Stand-in for KikMessage of the Kik API (com.kik.kikapi), not served here: a message with fallback
// URLs, one per platform, for when the Kik app is missing.
package com.kik.kikapi;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public abstract class KikMessage {

    public enum KikMessagePlatform {
        KIK_MESSAGE_PLATFORM_ANDROID,
        KIK_MESSAGE_PLATFORM_IPHONE
    }

    private final Map<KikMessagePlatform, String> fallbackUrls = new HashMap<>();

    protected KikMessage(Context context) {
    }

    public void addFallbackUrl(String url, KikMessagePlatform platform) {
        fallbackUrls.put(platform, url);
    }

    String getFallbackUrl(KikMessagePlatform platform) {
        return fallbackUrls.get(platform);
    }

    /** The text a share of this message carries. */
    abstract String getShareText();

    /** The ACTION_SEND that hands this message to Kik: its text, unless a message has more. */
    Intent getShareIntent(Context context) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, getShareText());
    }
}
