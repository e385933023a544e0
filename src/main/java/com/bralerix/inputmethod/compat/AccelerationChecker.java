package com.bralerix.inputmethod.compat;

import android.inputmethodservice.InputMethodService;
import android.os.Build;

/**
 * Turns on accelerated drawing for the keyboard window where the platform leaves it to the IME.
 * It must run before the service's onCreate, so it is called from the constructor.
 */
public final class AccelerationChecker {
    private AccelerationChecker() {
    }

    /**
     * @return whether the keyboard window draws with hardware acceleration
     */
    @SuppressWarnings("deprecation")
    public static boolean canUseHardwareAcceleration(InputMethodService service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // always on from Lollipop
            return true;
        }
        return service.enableHardwareAcceleration();
    }
}
