package com.bralerix.inputmethod.keyboard.service.manager;

import com.bralerix.inputmethod.keyboard.service.BaseService;
import com.bralerix.inputmethod.keyboard.service.EmojiService;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.KoalaService;
import com.bralerix.inputmethod.keyboard.service.KochavaService;
import com.bralerix.inputmethod.keyboard.service.LogService;

/**
 * The ids of the services ServiceManager keeps, each with the service it creates.
 */
public enum ServiceCreator {
    SERVICE_LOG,
    /**
     * Crash reporting. The app reports crashes through LogUtils and has no crash-reporting
     * library, so this id creates no service.
     */
    SERVICE_FABRIC,
    SERVICE_SETTING,
    SERVICE_KOALA,
    SERVICE_KOCHAVA,
    SERVICE_EMOJI;

    BaseService create() {
        switch (this) {
            case SERVICE_LOG:
                return new LogService();
            case SERVICE_SETTING:
                return new KeyboardPrefs();
            case SERVICE_KOALA:
                return new KoalaService();
            case SERVICE_KOCHAVA:
                return new KochavaService();
            case SERVICE_EMOJI:
                return new EmojiService();
            default:
                return null;
        }
    }
}
