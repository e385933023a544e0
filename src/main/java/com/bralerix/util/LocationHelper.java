/*
 * Every path through start() reaches finish() on the main thread: a failed permission or service
 * check, a recent last-known fix, a fallback, the single update or the timeout. finish() acts only
 * on its first call, cancels both the timeout and the update request, and turns the fix into the
 * callback. An instance is good for one lookup, since done is never reset.
 */
package com.bralerix.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import java.util.Locale;

/**
 * Finds where the device is, once: the freshest last known fix if there is one, else a single new
 * fix, given up after 15 seconds. The callback runs on the main thread with "lat,lng".
 */
public class LocationHelper {

    private static final long TIMEOUT_MS = 15000L;
    /**
     * Ten minutes, 600000 ms; a newer last-known fix is reported at once, and an older one only as
     * a fallback.
     */
    private static final long MAX_FIX_AGE_MS = 10 * 60 * 1000L;

    public interface Callback {
        void onLocated(String latLngStr);

        void onFail();
    }

    private final Context context;
    private final Callback callback;
    /**
     * The posted results, the update listener and the timeout all run on the main looper, so done
     * needs no locking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationManager locationManager;
    private boolean done;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            finish(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finish(null);
        }
    };

    public LocationHelper(Context context, Callback callback) {
        // The application context is kept so that the helper, which lives until the lookup ends,
        // doesn't hold an activity.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @SuppressWarnings("MissingPermission")
    public void start() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The result is posted rather than finished here, so the callback arrives later on the
            // main thread and never inside start().
            post(null);
            return;
        }
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            post(null);
            return;
        }
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        // A fix 5 minutes old (300000 < 600000 ms) is reported; one 12 minutes old stays in best
        // while a new fix is sought.
        if (best != null && System.currentTimeMillis() - best.getTime() < MAX_FIX_AGE_MS) {
            post(best);
            return;
        }
        String provider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        // When neither provider is on, or GPS is chosen without fine permission, the stale best is
        // delivered, or onFail runs when there is none.
        if (!locationManager.isProviderEnabled(provider)
                || (LocationManager.GPS_PROVIDER.equals(provider)
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)) {
            post(best);
            return;
        }
        locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
        handler.postDelayed(timeout, TIMEOUT_MS);
    }

    private void post(final Location location) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish(location);
            }
        });
    }

    private void finish(Location location) {
        if (done) {
            return;
        }
        done = true;
        handler.removeCallbacks(timeout);
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
        }
        if (location == null) {
            callback.onFail();
        } else {
            // Locale.US keeps the decimal point a dot whatever the device locale, so the comma
            // stays the only separator.
            callback.onLocated(String.format(Locale.US, "%.6f,%.6f", location.getLatitude(), location.getLongitude()));
        }
    }
}
