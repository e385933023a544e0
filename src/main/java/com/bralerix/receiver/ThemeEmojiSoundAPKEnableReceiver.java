/*
 * Applies a theme, emoji or sound add-on named by package in the broadcast's extras, and shows a
 * short "<name> enabled" toast. The three branches are exclusive and tested in order, so an intent
 * naming both a theme and an emoji package only applies the theme. Each branch runs only if its
 * feature is on in AppConfig2 or the Sound module and the package passes that feature's package
 * test. A missing name extra falls back to "Theme", "Emoji" or "Sound".
 */
package com.bralerix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.widget.Toast;

import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.service.EmojiService;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.keyboardtheme.KeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.ThemeUtils;
import com.bralerix.manager.EmojiManager;
import com.bralerix.modularization.Sound;
import com.android.inputmethod.latin.AudioHapticManager;
import com.bralerix.sound.PackageSoundEffect;
import com.bralerix.sound.pack.SoundPackUtils;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

public class ThemeEmojiSoundAPKEnableReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || context.getResources() == null) {
            return;
        }
        if (intent == null) {
            return;
        }
        AppHelper.setContext(context.getApplicationContext());
        String themeNameString = intent.getStringExtra("themename");
        String themeNamePack = intent.getStringExtra("themepackname");
        String mEmojiNamestr = intent.getStringExtra("emojiname");
        String emojiPackage = intent.getStringExtra("emojipackname");
        String soundNamestr = intent.getStringExtra("soundname");
        String soundPackage = intent.getStringExtra("soundpackname");
        // Settings service shared by the emoji and sound branches.
        KeyboardPrefs setting = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);

        if (AppConfig2.themeApkEnabled && ThemeUtils.isThemePackage(themeNamePack)) {
            Toast.makeText(context,
                    (TextUtils.isEmpty(themeNameString) ? "Theme" : themeNameString)
                            + " " + context.getString(R.string.enabled), Toast.LENGTH_SHORT)
                    .show();

            try {
                // A package context is needed to read the installed theme's resources; if the
                // package is gone, the exception is printed and nothing changes.
                Context themeContext = context.createPackageContext(themeNamePack, Context.CONTEXT_IGNORE_SECURITY);
                if (themeContext != null) {
                    // The pair's second element is applied as the current theme; a null pair or
                    // null second leaves the theme unchanged.
                    Pair installedThemes = ThemeManager.getInstance().loadInstalledThemes(themeContext);
                    if (installedThemes != null && installedThemes.second != null) {
                        ThemeManager.getInstance().setCurrentTheme((KeyboardTheme) installedThemes.second, false);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else if (!AppConfig2.emojiDisabled && emojiPackage != null && EmojiManager.isEmojiPackage(emojiPackage)) {
            // emojiPackage is null-checked before this branch, while the theme and sound package
            // tests take their extras as read.
            Toast.makeText(
                    context,
                    (TextUtils.isEmpty(mEmojiNamestr) ? "Emoji" : mEmojiNamestr)
                            + " "
                            + context.getString(R.string.enabled),
                    Toast.LENGTH_SHORT).show();
            // The emoji package name itself is stored as the emoji style.
            setting.setEmojiStyle(emojiPackage);
            EmojiService emojiService = ((EmojiService) ServiceManager.getService(ServiceCreator.SERVICE_EMOJI));
            // Only a service that has already loaded is reloaded.
            if (emojiService.isLoaded()) {
                emojiService.reload();
            }
        } else if (Sound.isSupport() && SoundPackUtils.isSoundPackage(soundPackage)) {
            Toast.makeText(
                    context,
                    (TextUtils.isEmpty(soundNamestr) ? "Sound" : soundNamestr)
                            + " " + context.getString(R.string.enabled),
                    Toast.LENGTH_SHORT).show();
            // Stores the sound package and turns key sound on; the player is swapped only when
            // AudioHapticManager already has an audio manager.
            KeyboardPrefs.setKeySoundName(context, soundPackage);
            setting.setSoundOn(true);
            if (AudioHapticManager.getInstance().hasAudioManager()) {
                PackageSoundEffect player =
                        new PackageSoundEffect(soundPackage);
                AudioHapticManager.getInstance().setSoundPlayer(player);
            }
        }
    }
}
