/*
 * Shows the keyboard settings screen, removes options that the device or resource config does not
 * support, and keeps a shared settings service in step with the user's changes. While started it
 * listens to the shared preferences. Most changes are logged, the main toggles are copied into the
 * settings service, some keys shift the stored keyboard height, and then the vibration controls,
 * layouts and the host's keyboard are refreshed. Advanced-group clicks go to the hosting activity,
 * which must implement PreferenceActionListener. A config flag wires the reset group to a reset
 * dialog. At most one dialog is tracked at a time.
 */
package com.bralerix.ui.fragment;

import android.app.Dialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.util.Log;
import android.view.View;

import com.android.inputmethod.latin.AudioHapticManager;
import com.android.inputmethod.latin.SubtypeSwitcher;
import com.android.inputmethod.latin.userdictionary.UserDictionaryListFragment;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.keyboard.KeyboardLayoutSet;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.preference.SeekBarPreference;
import com.bralerix.ui.SettingsActivity;
import com.qisiemoji.inputmethod.AppConfig;
import com.qisiemoji.inputmethod.R;

/**
 * Main keyboard settings screen.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set from the hosting context in onAttach and cleared in onDetach. The advanced-group click
     * dereferences it, so the fragment must be attached at click time.
     */
    private PreferenceActionListener listener;

    /**
     * True on API 18 and below, where dictionary settings open inside this app instead of on the
     * system screen.
     */
    private static final boolean isOldSdk = Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2;
    private CheckBoxPreference vibrateCheckBox;
    private CheckBoxPreference popupCheckBox;
    private CheckBoxPreference voiceInputCheckBox;
    /**
     * The one dialog currently shown through showDialog; it is replaced or dismissed via
     * dismissDialog.
     */
    private Dialog dialog;

    /**
     * On old SDKs, builds an explicit SettingsActivity intent asking it to show
     * UserDictionaryListFragment; otherwise uses the system user-dictionary settings action.
     * NEW_TASK lets a non-activity context start it.
     */
    public static Intent createDictionarySettingsIntent(final Context context) {
        final Intent intent = new Intent();
        if (isOldSdk) {
            intent.setClass(context, SettingsActivity.class);
            intent.putExtra(":android:show_fragment", UserDictionaryListFragment.class.getName());
        } else {
            intent.setAction(Settings.ACTION_USER_DICTIONARY_SETTINGS);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Syncs the vibrate checkbox from the settings service and the sound checkbox from the shared
     * preferences. The settings service must be available, because its result is used without a
     * null check.
     */
    private void refreshToggles(final SharedPreferences prefs, final Resources res) {
        final KeyboardPrefs values = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
        setCheckBoxChecked("vibrate_on", values.isVibrateOn());
        setCheckBoxChecked("sound_on", KeyboardPrefs.isSoundEnabledPref(prefs, res));
    }

    /**
     * Silently ignores keys that are missing or are not checkboxes, e.g. after that checkbox was
     * removed from its group.
     */
    private void setCheckBoxChecked(final String key, boolean checked) {
        final Preference pref = findPreference(key);
        if (pref instanceof CheckBoxPreference) {
            ((CheckBoxPreference) pref).setChecked(checked);
        }
    }

    /**
     * Also enables the duration seek bar only while vibration is on, and keeps the seek bar
     * selectable whether or not it is enabled.
     */
    private void refreshVibrationPrefs(final SharedPreferences prefs, final Resources res) {
        final KeyboardPrefs values = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
        final boolean vibrateOn = values.isVibrateOn();
        setCheckBoxChecked("vibrate_on", vibrateOn);
        setPreferenceEnabled("pref_vibration_duration_settings", vibrateOn);
        final Preference pref = findPreference("pref_vibration_duration_settings");
        if (pref != null) {
            pref.setSelectable(true);
        }
        setCheckBoxChecked("sound_on", KeyboardPrefs.isSoundEnabledPref(prefs, res));
    }

    private void setPreferenceEnabled(final String key, boolean enabled) {
        final Preference pref = findPreference(key);
        if (pref != null) {
            pref.setEnabled(enabled);
        }
    }

    /**
     * Links the duration seek bar to the shared preferences through a value proxy. The cast
     * assumes this key maps to a SeekBarPreference.
     */
    private void setupVibrationDurationSeekBar(final SharedPreferences prefs, final Resources res) {
        final SeekBarPreference pref = (SeekBarPreference) findPreference("pref_vibration_duration_settings");
        if (pref != null) {
            pref.setValueProxy(new SeekBarPreference.ValueProxy() {
                @Override
                public int getValue(String key) {
                    return KeyboardPrefs.getVibrationDurationPref(prefs, res);
                }

                @Override
                public String getDisplayText(int value) {
                    // Negative values display as the system default; other values display in
                    // milliseconds, e.g. 20 gives the milliseconds string formatted with "20".
                    return value < 0 ? res.getString(R.string.settings_system_default)
                            : res.getString(R.string.abbreviation_unit_milliseconds,
                            String.valueOf(value));
                }

                @Override
                public void setValue(int value, String key) {
                    prefs.edit().putInt(key, value).apply();
                }

                @Override
                public int getDefaultValue(String key) {
                    return KeyboardPrefs.getVibrationDurationDefault(res);
                }

                @Override
                public void setPendingValue(int value) {
                    // Previews a pending value by vibrating for that duration, without saving it.
                    AudioHapticManager.getInstance().vibrate(value);
                }

                @Override
                public void resetValue(String key) {
                    prefs.edit().remove(key).apply();
                }
            });
        }
    }

    /**
     * Implemented by the hosting activity, which onAttach casts to this type; it handles
     * advanced-settings clicks.
     */
    public interface PreferenceActionListener {
        boolean onPreferenceClick(final Fragment fragment, final Preference preference);
    }

    public static SettingsFragment newInstance() {
        final SettingsFragment fragment = new SettingsFragment();

        return fragment;
    }

    /**
     * Dismisses any dialog already showing before tracking and showing the new one, so at most one
     * is open through this fragment.
     */
    public void showDialog(Dialog dialog) {
        dismissDialog();
        this.dialog = dialog;
        this.dialog.show();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The preferences must be inflated before the findPreference lookups below, which would
        // otherwise return null.
        addPreferencesFromResource(R.xml.prefs_compat);

        vibrateCheckBox = (CheckBoxPreference) findPreference("vibrate_on");
        popupCheckBox = (CheckBoxPreference) findPreference("popup_on");
        voiceInputCheckBox = (CheckBoxPreference) findPreference("pref_voice_input_key");

        final Resources res = getResources();
        // SubtypeSwitcher and AudioHapticManager are initialized before they are used here and in
        // onResume.
        SubtypeSwitcher.initialize(getActivity());
        AudioHapticManager.getInstance().initialize();
        final SharedPreferences prefs = getPreferenceManager().getSharedPreferences();

        final PreferenceGroup generalGroup = (PreferenceGroup) findPreference("general_settings");
        if (!res.getBoolean(R.bool.config_enable_show_voice_key_option)) {
            generalGroup.removePreference(voiceInputCheckBox);
        }

        setupVibrationDurationSeekBar(prefs, res);
        refreshVibrationPrefs(prefs, res);
        CheckBoxPreference prefSelectorBar = (CheckBoxPreference) findPreference("pref_selector_bar");
        CheckBoxPreference prefPushKey = (CheckBoxPreference) findPreference("pref_push_key");
        // With the flag set, the selector-bar option is removed and the push-key box is synced
        // from the stored preferences.
        if (AppConfig.isEnabledFlag) {
            generalGroup.removePreference(prefSelectorBar);
            prefPushKey.setChecked(KeyboardPrefs.isPushKeyEnabledIn(prefs));
        }

        final PreferenceGroup advancedGroup = (PreferenceGroup) findPreference("pref_advanced_settings");
        advancedGroup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                TraceLogger.logSettingsEvent(getActivity(), "settings", "adv_settings", "item");
                // Delegates to the activity listener, which must still be attached when the click
                // happens.
                return listener.onPreferenceClick(SettingsFragment.this, preference);
            }
        });

        if (AppConfig.isEnabledFlag) {
            final PreferenceGroup resetGroup = (PreferenceGroup) findPreference("reset_settings");
            resetGroup.setOnPreferenceClickListener(new ResetPreferenceListener(this));
        }

        // Options the device cannot use are removed from the general group: vibrate when there is
        // no vibrator, and popup when resources disable key preview.
        if (!AudioHapticManager.getInstance().hasVibrator()) {
            generalGroup.removePreference(vibrateCheckBox);
        }

        if (!KeyboardPrefs.isKeyPreviewOptionEnabled(res)) {
            generalGroup.removePreference(popupCheckBox);
        }
    }

    /**
     * Adds 80 to the stored keyboard height when enabling and subtracts 80 when disabling, e.g.
     * 400 becomes 480 or 320. Enable and disable calls must pair up to return to the starting
     * height.
     */
    public void setSelectorBarEnabled(boolean value) {
        int height = KeyboardPrefs.getKeyboardHeight(getContext());
        if (value) {
            height = height + 80;
            KeyboardPrefs.setKeyboardHeight(height, getContext());
        } else {
            height = height - 80;
            KeyboardPrefs.setKeyboardHeight(height, getContext());
        }
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // Seek-bar preferences show their own dialog; other types use the default handling.
        if (preference instanceof SeekBarPreference) {
            ((SeekBarPreference) preference).showDialog(this);
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog is not showing, so no stale reference is kept.
        dialog = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the hosting context does not implement
        // PreferenceActionListener.
        listener = (PreferenceActionListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the detached fragment no longer holds the activity.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        final Resources res = getResources();
        final SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        // Re-reads the vibrate and sound checkboxes from current values on every resume.
        refreshToggles(prefs, res);

        TraceLogger.logSettingsEvent(AppHelper.getContext(), "settings", "show", "page");

        // Re-checked on every resume. The voice checkbox is removed from its general group.
        if (!SubtypeSwitcher.getInstance().isShortcutEnabled()) {
            PreferenceGroup group = (PreferenceGroup) findPreference("general_settings");
            group.removePreference(voiceInputCheckBox);
        }
    }

    @Override
    public void onSharedPreferenceChanged(
            final SharedPreferences prefs, final String key) {
        final FragmentActivity activity = getActivity();

        // Changes delivered while no activity is attached are logged and ignored.
        if (activity == null) {
            Log.w("SettingsFragment", "onSharedPreferenceChanged called before activity starts.");
            return;
        }

        // Changes to this key are ignored entirely: no logging, backup or refresh.
        if (key.equals("PREF_SHARE_FILE_NAME")) {
            return;
        }

        try {
            // Keys in this list skip the logging and toggle handling below, but still reach the
            // backup and refresh steps after the try block.
            if (key.equals("pref_keyboard_layout")
                    || key.equals("emoji_recent_keys")
                    || key.startsWith("pref_keyboard_font")
                    || key.equals("pref_apktheme_package_name")
                    || key.equals("last_user_dictionary_write_time")) {
                // These keys are not tracked here
            } else {
                // Turns the new value into text: "true" and "false" become "on" and "off" and set
                // onOrOff, while other values such as ints keep their text and leave onOrOff
                // false. A removed key yields null here, and the resulting exception is absorbed
                // by the catch below.
                String onOrOffString = prefs.getAll().get(key).toString();
                boolean onOrOff = false;
                if (onOrOffString.equals("true")) {
                    onOrOff = true;
                    onOrOffString = "on";
                } else if (onOrOffString.equals("false")) {
                    onOrOffString = "off";
                }
                // Only auto_cap, vibrate_on, sound_on and popup_on are copied into the settings
                // service; the other cases only log, and some also adjust the keyboard height.
                final KeyboardPrefs values = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
                switch (key) {
                    case "auto_cap":
                        TraceLogger.logSettingsItemEvent(getActivity(), "settings", "auto_cap", "item", "n", onOrOffString);
                        values.setAutoCap(onOrOff);
                        break;
                    case "vibrate_on":
                        TraceLogger.logSettingsItemEvent(getActivity(), "settings", "vibrate_on", "item", "n", onOrOffString);
                        values.setVibrateOn(onOrOff);
                        break;
                    case "sound_on":
                        TraceLogger.logSettingsItemEvent(getActivity(), "settings", "sound_on", "item", "n", onOrOffString);
                        values.setSoundOn(onOrOff);
                        break;
                    case "popup_on":
                        TraceLogger.logSettingsItemEvent(getActivity(), "settings", "popup_on", "item", "n", onOrOffString);
                        values.setPopupOn(onOrOff);
                        break;
                    case "pref_push_key":
                        TraceLogger.logSettingsItemEvent(getActivity(), "settings", "pref_push_key", "item", "n", onOrOffString);
                        break;
                    case "gesture_input":
                        TraceLogger.logSettingsItemEvent(getActivity(), "settings_adv_settings", "gesture_input", "item", "n", onOrOffString);
                        break;
                    case "pref_key_block_potentially_offensive":
                        TraceLogger.logSettingsItemEvent(getActivity(), "settings_adv_settings", "pref_key_block_potentially_offensive", "item", "n", onOrOffString);
                        break;
                    case "pref_emoji_key":
                        TraceLogger.logSettingsItemEvent(getActivity(), "settings", "pref_emoji_key", "item", "n", onOrOffString);
                        break;
                    case "pref_selector_bar":
                        // Applies the same plus-or-minus 80 height rule as setSelectorBarEnabled,
                        // written inline.
                        int height = KeyboardPrefs.getKeyboardHeight(getContext());
                        if (onOrOffString.equals("on")) {
                            height = height + 80;
                            KeyboardPrefs.setKeyboardHeight(height, getContext());
                        } else if (onOrOffString.equals("off")) {
                            height = height - 80;
                            KeyboardPrefs.setKeyboardHeight(height, getContext());
                        }
                        TraceLogger.logSettingsItemEvent(getActivity(), "settings", "pref_selector_bar", "item", "n", onOrOffString);
                        break;
                    case "pref_number_input_key":
                        // Non-boolean values match neither branch, so the height is left
                        // unchanged.
                        if (onOrOffString.equals("on")) {
                            setSelectorBarEnabled(true);
                        } else if (onOrOffString.equals("off")) {
                            setSelectorBarEnabled(false);
                        }
                        TraceLogger.logSettingsItemEvent(getActivity(), "settings", "pref_number_input_key", "item", "n", onOrOffString);
                        break;
                    case "pref_sticker2_suggestion_new":
                        TraceLogger.logSettingsItemEvent(getActivity(), "settings", "pref_sticker2_suggestion_new", "item", "n", onOrOffString);
                        break;
                    // Unlisted keys are neither logged nor copied into the settings service.
                    default:
                }
            }
        } catch (Exception e) {
            // Any failure in logging or copying is printed, and the post-change steps below still
            // run.
            e.printStackTrace();
        }

        // Tells the backup service that the preference data changed.
        new BackupManager(activity).dataChanged();
        final Resources res = getResources();
        // Runs for every handled key, keeping the vibrate box and the seek bar's enabled state
        // current.
        refreshVibrationPrefs(prefs, res);
        final KeyboardPrefs values = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
        if (key.equals("popup_on")) {
            // The dismiss-delay option is enabled only while key preview popups are on.
            setPreferenceEnabled("pref_key_preview_popup_dismiss_delay",
                    KeyboardPrefs.isKeyPreviewPopupEnabled(prefs, res));
        } else if (key.equals("keyboard_size_setting")) {
            // A keyboard size change only flags the settings service as started.
            values.setStarted(true);
        } else if (key.equals("pref_emoji_key")) {
            KeyboardLayoutSet.refreshLayouts();
        } else if (key.equals("pref_number_input_key")
                || key.equals("pref_selector_bar")) {
            values.setStarted(true);
            KeyboardLayoutSet.refreshLayouts();
            final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(AppHelper.getContext());
            Intent refreshIntent = new Intent("action_refresh_keyboard");
            broadcastManager.sendBroadcast(refreshIntent);
        }

        // Only a SettingsActivity host is asked to refresh its keyboard.
        if (activity instanceof SettingsActivity) {
            final SettingsActivity settingActivity = (SettingsActivity) activity;
            settingActivity.refreshKeyboard();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listening is limited to the started state: registered here and unregistered in onStop,
        // so no callbacks arrive while the fragment is stopped.
        final SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        if (prefs != null) {
            prefs.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        final SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Gives the preference list a white background and a zero divider height.
        view.setBackgroundResource(R.color.white);
        setDividerHeight(0);
    }
}
