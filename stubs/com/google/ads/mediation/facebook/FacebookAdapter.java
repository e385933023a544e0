// Stand-in for the Facebook mediation adapter of Google Mobile Ads (com.google.ads.mediation, not
// served here): only its class is used, as the key of an AdRequest's network extras.
package com.google.ads.mediation.facebook;

public final class FacebookAdapter {
}
