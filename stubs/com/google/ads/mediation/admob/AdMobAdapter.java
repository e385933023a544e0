// Stand-in for the AdMob mediation adapter (com.google.ads.mediation, not served here): only its
// class is used, as the key of an AdRequest's network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
