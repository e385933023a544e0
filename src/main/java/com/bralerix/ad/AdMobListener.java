package com.bralerix.ad;

import com.google.android.gms.ads.AdListener;

/**
 * The app's AdMob ad listener; callers override the events they forward.
 */
public class AdMobListener extends AdListener {
}
