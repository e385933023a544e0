/*
 * Switches the keyboard's emoji style to "System" when the emoji-font-setting broadcast arrives,
 * then reloads the emoji service. Nothing happens when emoji support is disabled in AppConfig2 or
 * the context has no resources. The setting and emoji services are looked up from ServiceManager
 * by key.
 */
package com.bralerix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.service.EmojiService;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.qisiemoji.inputmethod.AppConfig2;

public class EmojiFontReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppConfig2.emojiDisabled) {
            return;
        }
        if (context == null || context.getResources() == null) {
            return;
        }
        AppHelper.setContext(context.getApplicationContext());

        if ("android.intent.qisi.action.EMOJI_FONT_SETTING".equals(intent.getAction())) {
            ((KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING))
                    .setEmojiStyle("System");
            ((EmojiService) ServiceManager.getService(ServiceCreator.SERVICE_EMOJI)).reload();
        }
    }
}
