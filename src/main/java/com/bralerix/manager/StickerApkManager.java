package com.bralerix.manager;

import android.content.Intent;

import com.bralerix.inputmethod.keyboard.ui.util.EventMsg;

import org.greenrobot.eventbus.EventBus;

/**
 * Follows the sticker pack APKs: a newly installed pack makes the keyboard's sticker entry
 * animate, so the user finds the new stickers.
 */
public class StickerApkManager {

    private static StickerApkManager instance;

    public static synchronized StickerApkManager getInstance() {
        if (instance == null) {
            instance = new StickerApkManager();
        }
        return instance;
    }

    public void onApkChanged(String action, String packageName) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            EventBus.getDefault().post(new EventMsg(EventMsg.Type.FUNCTION_ANIM_STICKER));
        }
    }
}
