/*
 * Singleton tying the current keyboard language to system input method state. initialize sets up
 * LocaleUtils and RichInputMethodManager, then once caches resources, network state and
 * LanguageManager. It also picks a shortcut input method: the first entry of the system's shortcut
 * map and its first subtype. That shortcut and the network flag kept up by onConnectivityIntent
 * decide isShortcutEnabled and isShortcutUsable, and give startVoiceInput a target when no voice
 * input applies. The current and default language come from LanguageManager, with
 * NO_LANGUAGE_QWERTY as the fallback.
 */
package com.android.inputmethod.latin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.latin.utils.LocaleUtils;
import com.bralerix.application.AppHelper;
import com.bralerix.analytics2.Analytics;
import com.bralerix.dictdownload.Language;
import com.bralerix.dictdownload.LanguageManager;
import com.bralerix.inputmethod.keyboard.sticker.EventBus2;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.inputmethod.keyboard.voice.VoiceInputConfig;
import com.bralerix.inputmethod.keyboard.voice.VoiceInputEvent;
import com.bralerix.inputmethod.keyboard.voice.VoiceKeyEvent;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.util.LogUtils;
import com.bralerix.util.PermissionUtils;
import com.qisiemoji.inputmethod.R;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class is responsible for all subtype change operations.
 */
public final class SubtypeSwitcher {

    private static final SubtypeSwitcher INSTANCE = new SubtypeSwitcher();
    /**
     * The fallback language: locale "zz", qwerty layout, ASCII capable, with the listed extra
     * value keys.
     */
    public static Language NO_LANGUAGE_QWERTY = new Language(
            "zz",
            "qwerty", true,
            R.string.subtype_no_language_qwerty, "AsciiCapable,EnabledWhenDefaultIsNotAsciiCapable,EmojiCapable");
    private Resources resources;
    private RichInputMethodManager richInputMethodManager;
    private ConnectivityManager connectivityManager;

    private InputMethodInfo shortcutInputMethod;
    private Language shortcutSubtype;
    private boolean networkConnected;
    private LanguageManager subtypeManager;
    private Language qwertySubtype;

    private SubtypeSwitcher() {
        // Intentional empty constructor for singleton.
    }

    public static SubtypeSwitcher getInstance() {
        return INSTANCE;
    }

    public static void initialize(Context context) {
        LocaleUtils.init(context);
        RichInputMethodManager.init(context);
        // RichInputMethodManager.init must come first, because initializeResources calls
        // getInstance, which throws before init.
        INSTANCE.initializeResources(context);
    }

    private void initializeResources(Context context) {

        // Later initialize calls skip this block once resources is set.
        if (this.resources == null) {
            // A context without resources falls back to the application context. If that also has
            // none, the problem is reported, resources stays null and a later initialize runs this
            // block again.
            if (context.getResources() == null) {
                context = AppHelper.getContext();
            }
            if (context.getResources() == null) {
                LogUtils.reportException(new Exception("LatinIME onCreate SubtypeSwitcher initialize null, this.getResources()=null"), false);
            }
            this.resources = context.getResources();
            this.richInputMethodManager = RichInputMethodManager.getInstance();
            this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.
                    CONNECTIVITY_SERVICE);
            final NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // The starting network state comes from the active network; no active network counts
            // as disconnected.
            this.networkConnected = info != null && info.isConnected();

            subtypeManager = LanguageManager.getInstance();
            // refresh uses richInputMethodManager, so it must run after that field is set.
            refresh();
        }
    }

    public void refresh() {
        updateShortcutSubtype();
    }


    /**
     * Returns whether the locale is supported; every locale is.
     */
    public boolean isSupportedLocale(Locale locale) {
        String localeString = locale.toString();
        if (localeString.equals("zz")) {
        }
        return true;
    }

    /**
     * Whether the subtype is marked as a shadow subtype.
     */
    public static boolean isShadowSubtype(final Language ss) {
        return ss.containsExtraValueKey("isShadowSubtype");
    }

    public static String getShadowSubtype(final Language ss) {
        return ss.getExtraValueOf("ShadowSubtype");
    }

    public static InputMethodSubtype createInputMethodSubtype(int resId, int icon, final String locale,
                                                              final String mode, final String extraValue, boolean isAsciiCapable) {
        // Only the builder path on API 19 and up uses isAsciiCapable. The older constructor sets
        // auxiliary to false and overrides implicitly enabled subtypes, like the builder.
        if (Build.VERSION.SDK_INT >= 19) {
            return new InputMethodSubtype.InputMethodSubtypeBuilder()
                    .setSubtypeNameResId(resId)
                    .setSubtypeIconResId(icon)
                    .setSubtypeLocale(locale)
                    .setSubtypeMode(mode)
                    .setSubtypeExtraValue(extraValue)
                    .setIsAuxiliary(false)
                    .setOverridesImplicitlyEnabledSubtype(true)
                    .setIsAsciiCapable(isAsciiCapable)
                    .build();
        } else {
            return new InputMethodSubtype(resId, icon, locale,
                    mode, extraValue, false, true);
        }
    }

    private void updateShortcutSubtype() {
        Map<InputMethodInfo, List<InputMethodSubtype>> shortcuts = null;
        // If the system query throws, the error is logged and the previous shortcut values stay,
        // because the return comes before they are cleared.
        try {
            shortcuts = richInputMethodManager.getInputMethodManager()
                    .getShortcutInputMethodsAndSubtypes();
        } catch (Throwable t) {
            LogUtils.logException(t);
            return;
        }

        // Cleared first, so an empty shortcut map leaves no shortcut.
        shortcutInputMethod = null;
        shortcutSubtype = null;
        // Only the first entry in the map's iteration order is used. Its subtype stays null when
        // the entry has no subtypes.
        for (Map.Entry<InputMethodInfo, List<InputMethodSubtype>> entry : shortcuts.entrySet()) {
            final InputMethodInfo imi = entry.getKey();
            final List<InputMethodSubtype> subtypes = entry.getValue();
            shortcutInputMethod = imi;
            InputMethodSubtype firstSubtype = subtypes.size() > 0 ? subtypes.get(0) : null;
            if (firstSubtype != null) {
                shortcutSubtype = RichInputMethodManager.toRichSubtype(firstSubtype);
            }
            break;
        }
    }

    public void onConnectivityIntent(Intent intent) {
        // A missing extra or an unreadable intent counts as connected; only a true
        // EXTRA_NO_CONNECTIVITY marks the network down.
        boolean noConnectivity = false;
        try {
            noConnectivity = intent.getBooleanExtra(
                    ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        } catch (Exception e) {
            // Unreadable extras are treated as connected.
        }
        networkConnected = !noConnectivity;
        KeyboardView currentInputView = KeyboardHelper.getKeyboardView();
        if (currentInputView != null) {
            SubtypeSwitcher switcher = SubtypeSwitcher.getInstance();
            // The view's shift state is set from isShortcutUsable, which now uses the updated
            // network flag.
            currentInputView.setShiftState(switcher.isShortcutUsable());
        }
    }

    public void startVoiceInput(InputMethodService inputMethodService) {
        boolean succeed = false;
        int voiceVersion = 0;
        String inputMethodId = "";
        // Three paths in order: new voice input posts VoiceInputEvent (version 2), older voice
        // input, when available, posts VoiceKeyEvent (version 1), and otherwise the shortcut input
        // method is switched to. Either voice path without RECORD_AUDIO leaves succeed false and
        // shows the permission rationale.
        if (VoiceInputConfig.isNewVoice()) {
            if (PermissionUtils.hasPermission(inputMethodService, Manifest.permission.RECORD_AUDIO)) {
                voiceVersion = 2;
                EventBus2.getInstance().post(VoiceInputEvent.class, null);
                succeed = true;
            }
        } else if (VoiceKeyEvent.isAvailable(inputMethodService)) {
            if (PermissionUtils.hasPermission(inputMethodService, Manifest.permission.RECORD_AUDIO)) {
                voiceVersion = 1;
                EventBus2.getInstance().post(VoiceKeyEvent.class, null);
                succeed = true;
            }
        } else {
            // With no shortcut input method the method returns before logging anything.
            if (shortcutInputMethod == null) {
                return;
            }
            // The shortcut switch counts as success without checking the microphone permission.
            succeed = true;
            inputMethodId = shortcutInputMethod.getId();
            switchInputMethodAndSubtype(inputMethodId, shortcutSubtype, inputMethodService);
        }
        if (!succeed) {
            PermissionUtils.showPermissionRationale(inputMethodService, Manifest.permission.RECORD_AUDIO,
                    inputMethodService.getString(R.string.permission_rationale_audio_record_content, inputMethodService.getString(R.string.english_ime_name)));
        }

        // The event logs an empty locale when there is no current language. has_permission records
        // succeed, which is also true on the shortcut path.
        String locale = "";
        if (LanguageManager.getInstance().getCurrentLanguage() != null) {
            locale = LanguageManager.getInstance().getCurrentLanguage().getLocale();
        }
        Analytics.Params params = new Analytics.Params();
        params.putParam("locale", locale)
                .putParam("kika_voice_version", String.valueOf(voiceVersion))
                .putParam("isSeparatorVoiceKey", String.valueOf(VoiceInputConfig.isSeparatorVoiceKey()))
                .putParam("isNewVoice", String.valueOf(VoiceInputConfig.isNewVoice()))
                .putParam("imiId", inputMethodId)
                .putParam("has_permission", String.valueOf(succeed));
        TraceLogger.logItemEvent(inputMethodService,
                "keyboard", "voice",
                "item",
                params);
    }

    @SuppressWarnings("deprecation")
    private void switchInputMethodAndSubtype(String subtypeId, final Language subtype,
                                             InputMethodService context) {
        // The switch needs the input method window's token; without one nothing happens.
        final IBinder token = context.getWindow().getWindow().getAttributes().token;
        if (token == null) {
            return;
        }
        final InputMethodManager inputMethodManager = richInputMethodManager.getInputMethodManager();
        // The system call runs on the thread pool, and any exception there is only logged.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The Language is turned back into an InputMethodSubtype with the switcher
                    // icon and "keyboard" mode; a null shortcut subtype is passed on as null.
                    final InputMethodSubtype subt = subtype == null ? null
                            : createInputMethodSubtype(subtype.getNameResId(),
                            R.drawable.ic_ime_switcher_dark, subtype.getLocale(), "keyboard",
                            subtype.getExtraValue(), subtype.isAsciiCapable());
                    inputMethodManager.setInputMethodAndSubtype(token, subtypeId, subt);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void onSubtypeChanged(Language newSubtype) {
        // The shortcut is re-read only when all three are set; otherwise the report names which
        // was null. The new language's value is not used beyond the null check.
        if(resources != null && newSubtype != null && richInputMethodManager != null) {
            updateShortcutSubtype();
        } else {
            LogUtils.reportException(new Exception("LatinIME onCreate SubtypeSwitcher onSubtypeChanged null, "
                    + "mResources == null?" + (resources == null)
                    + " newSubtype == null?" + (newSubtype == null)
                    + " mRichImm == null?" + (richInputMethodManager == null)), false);
        }
    }

    /**
     * No shortcut input method gives false, one without a subtype gives true, and otherwise the
     * result is whether the system lists that subtype as enabled.
     */
    public boolean isShortcutEnabled() {
        return (shortcutInputMethod == null) ? false :
                shortcutSubtype == null ? true :
                        richInputMethodManager.isSubtypeEnabled(shortcutInputMethod, shortcutSubtype);
    }

    /**
     * Same shape as isShortcutEnabled, except a subtype with the "requireNetworkConnectivity" key
     * is usable only while the network is connected.
     */
    public boolean isShortcutUsable() {
        return (shortcutInputMethod == null) ? false :
                shortcutSubtype == null ? true :
                        shortcutSubtype.containsExtraValueKey("requireNetworkConnectivity") ? networkConnected :
                                true;
    }

    /**
     * Both list methods need initialize to have set subtypeManager.
     */
    public int getSubtypeCount() {
        return subtypeManager.getEnabledLanguages().size();
    }

    public List<Language> getEnabledSubtypes() {
        return subtypeManager.getEnabledLanguages();
    }

    /**
     * Follows getCurrentSubtype, so the locale is the fallback language's when there is no current
     * language.
     */
    public Locale getCurrentLocale() {
        return LocaleUtils.getLocale(getCurrentSubtype());
    }

    /**
     * Before initialization the fallback is returned silently. A missing current language is
     * logged and also gives the fallback.
     */
    public Language getCurrentSubtype() {
        if (subtypeManager != null) {
            Language language = subtypeManager.getCurrentLanguage();
            if (language != null) {
                return language;
            } else {
                LogUtils.logException(new Exception("current inputMethodSubtype is null!"));
            }
        }
        return NO_LANGUAGE_QWERTY;
    }

    public Language getDefaultSubtype() {
        // The lookup runs lazily and its result is kept; a failed lookup leaves the field null, so
        // it is retried on the next call.
        if (qwertySubtype == null) {
            qwertySubtype = subtypeManager.findLanguage("zz",
                    "qwerty");
        }
        return qwertySubtype != null ? qwertySubtype : NO_LANGUAGE_QWERTY;
    }

}
