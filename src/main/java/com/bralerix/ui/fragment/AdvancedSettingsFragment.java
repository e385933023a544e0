/*
 * Builds the advanced keyboard settings screen from an XML preference resource, shows or hides
 * items according to the simple-settings flag and device capabilities, and copies changed values
 * into the keyboard settings service. onActivityCreated stores the list and checkbox preferences
 * in fields and attaches value proxies to three seek-bar preferences. onStart registers the
 * fragment as a shared-preference listener and onStop unregisters it, so onSharedPreferenceChanged
 * runs only while the fragment is started. Each handled change is pushed to the service, flagged
 * to the backup manager, reflected in summaries and enabled states, and passed on as a keyboard
 * refresh to a hosting SettingsActivity.
 */
package com.bralerix.ui.fragment;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;
import android.view.View;

import com.android.inputmethod.latin.AudioHapticManager;
import com.android.inputmethod.latin.SubtypeSwitcher;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.KeyboardLayoutSet;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.preference.SeekBarPreference;
import com.bralerix.ui.SettingsActivity;
import com.bralerix.ui.Sticker2PopupSettingActivity;
import com.bralerix.util.PrefUtils;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

public class AdvancedSettingsFragment extends android.support.v7.preference.PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    private ListPreference suggestionVisibilityPref;
    /**
     * Assigned only when simple settings are off; updateAutoCorrectionState reads it and is called
     * only on that path.
     */
    private ListPreference autoCorrectionThresholdPref;
    private ListPreference previewDismissDelayPref;
    private CheckBoxPreference nextWordPredictionPref;
    /**
     * Set in onAttach and cleared in onDetach; used only by the auto-correct item's click listener
     * in simple-settings mode.
     */
    private AdvancedSettingsCallback callback;

    /**
     * Lets the host activity handle a click on a preference of this fragment; its return value
     * becomes the click listener's handled result.
     */
    public interface AdvancedSettingsCallback {
        boolean onPreferenceClick(Fragment preferenceFragment, Preference preference);
    }

    public static AdvancedSettingsFragment newInstance() {
        return new AdvancedSettingsFragment();
    }

    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.prefs_advanced_compat);
    }

    /**
     * SeekBarPreference opens its own dialog through showDialog(this); every other type uses the
     * support library's default dialog handling.
     */
    public void onDisplayPreferenceDialog(Preference preference) {
        if (preference instanceof SeekBarPreference) {
            ((SeekBarPreference) preference).showDialog(this);
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both managers are set up before hasVibrator() is queried and before the vibration proxy
        // below can use the haptic manager.
        SubtypeSwitcher.initialize(getContext());
        AudioHapticManager.getInstance().initialize();
        final Resources resources = getResources();
        final SharedPreferences preferences = getPreferenceManager().getSharedPreferences();
        suggestionVisibilityPref = (ListPreference) findPreference("show_suggestions_setting");
        nextWordPredictionPref = (CheckBoxPreference) findPreference("next_word_prediction");
        // Full mode keeps the global threshold list and hides auto-cap and the per-language
        // auto-correct entry; simple mode hides the global threshold and offensive-word filter and
        // routes the per-language entry through the host callback.
        if (!AppConfig2.simpleSettings) {
            autoCorrectionThresholdPref = (ListPreference) findPreference("auto_correction_threshold");
            // Runs only after both autoCorrectionThresholdPref and nextWordPredictionPref have
            // been looked up, since it reads one and changes the other.
            updateAutoCorrectionState();
            findPreference("auto_cap").setVisible(false);
            findPreference("pref_auto_correct_settings").setVisible(false);
        } else {
            findPreference("pref_auto_correct_settings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    return callback.onPreferenceClick(AdvancedSettingsFragment.this, preference);
                }
            });
            findPreference("pref_key_block_potentially_offensive").setVisible(false);
            findPreference("auto_correction_threshold").setVisible(false);
        }
        previewDismissDelayPref = (ListPreference) findPreference("pref_key_preview_popup_dismiss_delay");
        // The vibration duration bar is hidden in simple mode and on devices without a vibrator.
        if (AppConfig2.simpleSettings || !AudioHapticManager.getInstance().hasVibrator()) {
            findPreference("pref_vibration_duration_settings").setVisible(false);
        }
        if (!KeyboardPrefs.isKeyPreviewOptionEnabled(resources)) {
            previewDismissDelayPref.setVisible(false);
        } else {
            // The list gets exactly two choices, no delay as "0" and the configured linger timeout
            // as a string; if the resource held 100, the entry values would be "0" and "100".
            final String defaultDelay = Integer.toString(resources.getInteger(R.integer.config_key_preview_linger_timeout));
            previewDismissDelayPref.setEntries(new String[]{resources.getString(R.string.key_preview_popup_dismiss_no_delay),
                    resources.getString(R.string.key_preview_popup_dismiss_default_delay)});
            previewDismissDelayPref.setEntryValues(new String[]{"0", defaultDelay});
            // The initial value is "0" only when the config flag and the stored no-delay boolean
            // are both true, and it is written only when the list has no value yet, so an earlier
            // choice is kept.
            String delay = (AppConfig2.previewPopupNoDelayConfig && PrefUtils.getBoolean(getContext(), "pref_key_preview_popup_dismiss_no_delay")
            ) ? "0" : defaultDelay;
            if (previewDismissDelayPref.getValue() == null) {
                previewDismissDelayPref.setValue(delay);
            }
            // The delay list is usable only while the key preview popup is on;
            // onSharedPreferenceChanged updates this when "popup_on" changes.
            previewDismissDelayPref.setEnabled(KeyboardPrefs.isKeyPreviewPopupEnabled(preferences, resources));
        }
        if (!KeyboardPrefs.isGestureInputConfigured(resources)) {
            findPreference("gesture_typing_settings").setVisible(false);
        }
        setupLongpressTimeoutPref(preferences, resources);
        setupVibrationDurationPref(preferences, resources);
        setupKeypressVolumePref(preferences, resources);
        // Sets the enabled state of the vibration and volume bars from the service's current
        // switches.
        refreshSeekBarValues(preferences, resources);
        // In full mode, a click on the sticker suggestion entry logs an event and starts the
        // sticker popup settings activity from the application context.
        PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("pref_sticker2_suggestion_new");
        if (AppConfig2.simpleSettings) {
            preferenceScreen.setVisible(false);
        } else {
            preferenceScreen.setVisible(true);
            preferenceScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    TraceLogger.logEvent(getActivity(), "adv_settings", "pref_sticker2_suggestion_new", "item");
                    Intent intent = Sticker2PopupSettingActivity.createIntent(AppHelper.getContext());
                    AppHelper.getContext().startActivity(intent);
                    return true;
                }
            });
        }
        // Makes the list redraw, so the visibility, entry and enabled changes made above are
        // shown.
        getListView().getAdapter().notifyDataSetChanged();
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement AdvancedSettingsCallback; otherwise this cast throws
        // ClassCastException.
        this.callback = (AdvancedSettingsCallback) context;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onDetach() {
        super.onDetach();
        this.callback = null;
    }

    public void onResume() {
        super.onResume();
        TraceLogger.logEvent(AppHelper.getContext(), "settings", "show", "page");
        // The listener is not registered while the fragment is stopped, so summaries are rebuilt
        // here to match any values changed in the meantime.
        updateSuggestionVisibilitySummary();
        updatePreviewDelaySummary();
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences preferences, final String key) {
        // A removed key, for example a seek bar reset through remove(), reads as null here and is
        // skipped entirely, including the summary and keyboard refreshes.
        if (!key.equals("PREF_SHARE_FILE_NAME") && preferences.getAll().get(key) != null) {
            final KeyboardPrefs prefs = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
            // "true" gives b true and s "on", and "false" gives b false and s "off". Any other
            // value, such as a number or list index, leaves b false and s unchanged; s is used
            // only for logging.
            String s = preferences.getAll().get(key).toString();
            boolean b = false;
            if (s.equals("true")) {
                b = true;
                s = "on";
            } else if (s.equals("false")) {
                s = "off";
            } else {
                b = false;
            }
            try {
                // Excluded keys skip the service setters but still reach the backup and refresh
                // steps below; keys not named in the switch are ignored here.
                if (!key.equals("pref_keyboard_layout") &&
                !key.equals("emoji_recent_keys") &&
                        !key.startsWith("pref_keyboard_font") &&
                        !key.equals("pref_apktheme_package_name") && !key.equals("last_user_dictionary_write_time")
                ) {
                    switch (key) {
                        case "pref_key_use_double_space_period":
                            prefs.setDoubleSpacePeriod(b);
                            break;
                        case "next_word_prediction":
                            prefs.setNextWordPrediction(b);
                            break;
                        case "pref_gesture_preview_trail":
                            prefs.setGesturePreviewTrail(b);
                            break;
                        case "pref_sliding_key_input_preview":
                            prefs.setSlidingKeyPreview(b);
                            break;
                        case "gesture_input":
                            TraceLogger.logEventWithExtra(this.getActivity(), "settings_adv_settings", "gesture_input", "item", "n", s);
                            prefs.setGestureInput(b);
                            break;
                        case "pref_key_block_potentially_offensive":
                            TraceLogger.logEventWithExtra(this.getActivity(), "settings_adv_settings", "pref_key_block_potentially_offensive", "item", "n", s);
                            prefs.setBlockOffensive(b);
                            break;
                    }
                }
            } catch (final Exception ex) {
                // Exceptions from the setters are printed and swallowed, so the backup and refresh
                // steps still run.
                ex.printStackTrace();
            }
            // Tells the Android backup service that this app's data has changed and should be
            // backed up again.
            new BackupManager(AppHelper.getContext()).dataChanged();
            final Resources resources = AppHelper.getContext().getResources();
            // Runs for every handled key, including the excluded ones. b reflects only a boolean
            // value, so a list value passes false.
            switch (key) {
                case "auto_correction_threshold":
                case "pref_auto_correct_settings":
                    prefs.resetAutoCorrection(b);
                    break;
                case "keyboard_size_setting":
                    prefs.setStarted(true);
                    break;
                case "pref_emoji_key":
                    KeyboardLayoutSet.clearKeyboardCache();
                    break;
                case "popup_on":
                    // Keeps the delay list enabled only while key preview popups are on.
                    this.setPreferenceEnabled("pref_key_preview_popup_dismiss_delay", KeyboardPrefs.isKeyPreviewPopupEnabled(preferences, resources));
                    break;
            }
            // Only full mode has autoCorrectionThresholdPref set, so the update would fail on a
            // null field otherwise.
            if (!AppConfig2.simpleSettings) {
                this.updateAutoCorrectionState();
            }
            this.updateSuggestionVisibilitySummary();
            this.updatePreviewDelaySummary();
            this.refreshSeekBarValues(preferences, AppHelper.getContext().getResources());
            final FragmentActivity activity = this.getActivity();
            // Only a SettingsActivity host is asked to refresh the keyboard; other hosts get no
            // refresh.
            if (activity instanceof SettingsActivity) {
                ((SettingsActivity) activity).refreshKeyboard();
            }
        }
    }

    public void onStart() {
        super.onStart();
        // Paired with onStop, so the listener is registered only while the fragment is started.
        SharedPreferences preferences = getPreferenceManager().getSharedPreferences();
        if (preferences != null) {
            preferences.registerOnSharedPreferenceChangeListener(this);
        }
    }

    public void onStop() {
        super.onStop();
        SharedPreferences preferences = getPreferenceManager().getSharedPreferences();
        if (preferences != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundResource(R.color.white);
        // A white background and zero-height dividers give the list a flat look.
        setDividerHeight(0);
    }

    /**
     * Disables next-word prediction when the threshold value equals the "off" index string. The
     * list's value must be non-null, because equals is called on it.
     */
    private void updateAutoCorrectionState() {
        String off = AppHelper.getContext().getResources().getString(R.string.auto_correction_threshold_mode_index_off);
        String mode = this.autoCorrectionThresholdPref.getValue();
        this.nextWordPredictionPref.setEnabled(!mode.equals(off));
    }

    /**
     * The summary comes from a parallel string array at the index of the current value among the
     * entry values. The value must be one of those entry values, since an index of -1 would be out
     * of bounds.
     */
    private void updateSuggestionVisibilitySummary() {
        final Resources resources = AppHelper.getContext().getResources();
        suggestionVisibilityPref.setSummary(
                resources.getStringArray(R.array.prefs_suggestion_visibilities)
                        [suggestionVisibilityPref.findIndexOfValue(suggestionVisibilityPref.getValue())]);
    }

    private void setPreferenceEnabled(final String key, final boolean enabled) {
        final Preference p = this.findPreference(key);
        if (p != null) {
            p.setEnabled(enabled);
        }
    }

    /**
     * Does nothing when the list has no entries; otherwise it shows the label whose value matches,
     * so a value of "0" selects the no-delay label.
     */
    private void updatePreviewDelaySummary() {
        final ListPreference p = this.previewDismissDelayPref;
        final CharSequence[] entries = p.getEntries();
        if (entries != null && entries.length > 0) {
            p.setSummary(entries[p.findIndexOfValue(p.getValue())]);
        }
    }

    /**
     * Enables the vibration duration bar only while vibration is on, and the volume bar only while
     * key sound is on, based on the service's state.
     */
    private void refreshSeekBarValues(final SharedPreferences prefs, final Resources res) {
        final KeyboardPrefs keyboardPrefs = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
        this.setPreferenceEnabled("pref_vibration_duration_settings", keyboardPrefs.isVibrateOn());
        this.setPreferenceEnabled("pref_keypress_sound_volume", keyboardPrefs.isSoundOn());
    }

    /**
     * The proxy reads the stored duration through KeyboardPrefs, writes it as an int, vibrates for
     * the chosen length as a preview, and removes the key on reset so the default applies again.
     */
    private void setupVibrationDurationPref(final SharedPreferences prefs, final Resources res) {
        final SeekBarPreference p = (SeekBarPreference) this.findPreference("pref_vibration_duration_settings");
        if (p != null) {
            p.setValueProxy(new SeekBarPreference.ValueProxy() {
                @Override
                public int getValue(final String key) {
                    return KeyboardPrefs.getVibrationDurationPref(prefs, res);
                }

                @Override
                public String getDisplayText(final int value) {
                    // A value of 20 is formatted into the milliseconds abbreviation with "20"; any
                    // negative value shows the system-default label.
                    return (value < 0) ? res.getString(R.string.settings_system_default) : res.getString(R.string.abbreviation_unit_milliseconds, new Object[]{String.valueOf(value)});
                }

                @Override
                public void setValue(final int value, final String key) {
                    prefs.edit().putInt(key, value).apply();
                }

                @Override
                public int getDefaultValue(final String key) {
                    return KeyboardPrefs.getVibrationDurationDefault(res);
                }

                @Override
                public void setPendingValue(final int value) {
                    AudioHapticManager.getInstance().vibrate(value);
                }

                @Override
                public void resetValue(final String key) {
                    prefs.edit().remove(key).apply();
                }
            });
        }
    }

    /**
     * The long-press timeout is read from the service and written to both the prefs and the
     * service, so the keyboard gets the new value at once; it has no preview.
     */
    private void setupLongpressTimeoutPref(final SharedPreferences prefs, final Resources res) {
        final SeekBarPreference p = (SeekBarPreference) this.findPreference("pref_key_longpress_timeout");
        if (p != null) {
            p.setValueProxy(new SeekBarPreference.ValueProxy() {
                @Override
                public int getValue(final String key) {
                    return ((KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING)).getLongpressTimeout();
                }

                @Override
                public void setValue(final int value, final String key) {
                    prefs.edit().putInt(key, value).apply();
                    ((KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING)).setLongpressTimeout(value);
                }

                @Override
                public String getDisplayText(final int value) {
                    return res.getString(R.string.abbreviation_unit_milliseconds, new Object[]{String.valueOf(value)});
                }

                @Override
                public int getDefaultValue(final String key) {
                    // The reset and default value comes from a resource integer, not from the
                    // service.
                    return res.getInteger(R.integer.config_default_longpress_key_timeout);
                }

                @Override
                public void setPendingValue(final int value) {
                }

                @Override
                public void resetValue(final String key) {
                    prefs.edit().remove(key).apply();
                }
            });
        }
    }

    /**
     * The volume is stored as a float fraction but shown on the bar as a whole percent.
     */
    private void setupKeypressVolumePref(final SharedPreferences prefs, final Resources res) {
        final SeekBarPreference p = (SeekBarPreference) this.findPreference("pref_keypress_sound_volume");
        if (p != null) {
            // "audio" is the string value of Context.AUDIO_SERVICE.
            final AudioManager audioManager = (AudioManager) this.getActivity().getSystemService("audio");
            p.setValueProxy(new SeekBarPreference.ValueProxy() {

                private int toPercent(final float value) {
                    // Truncates toward zero, so a volume of 0.255 becomes 25.
                    return (int) (100.0f * value);
                }

                private float toVolume(final int percent) {
                    // Maps 25 back to 0.25, so a whole percent survives the round trip through
                    // toPercent.
                    return percent / 100.0f;
                }

                @Override
                public int getValue(final String key) {
                    final KeyboardPrefs keyboardPrefs = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
                    keyboardPrefs.getKeyPressVolume();
                    return this.toPercent(keyboardPrefs.getKeyPressVolume());
                }

                @Override
                public void setValue(final int percent, final String key) {
                    // As for the long-press timeout, the service is updated here as well as prefs.
                    prefs.edit().putFloat(key, this.toVolume(percent)).apply();
                    ((KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING)).setKeyPressVolume(this.toVolume(percent));
                }

                @Override
                public String getDisplayText(final int percent) {
                    // A negative percent shows the system-default label; any other value is shown
                    // as a bare number.
                    return (percent < 0) ? res.getString(R.string.settings_system_default) : Integer.toString(percent);
                }

                @Override
                public int getDefaultValue(final String key) {
                    return this.toPercent(KeyboardPrefs.getKeypressVolume(res));
                }

                @Override
                public void setPendingValue(final int percent) {
                    // Plays a sound effect at the pending volume so the user can hear the level
                    // before saving it.
                    audioManager.playSoundEffect(5, this.toVolume(percent));
                }

                @Override
                public void resetValue(final String key) {
                    prefs.edit().remove(key).apply();
                }
            });
        }
    }
}
