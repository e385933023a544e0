/*
 * Hosts the keyboard settings screens in R.id.container: the root SettingsFragment, or a fragment
 * class named in the launch intent. Preference clicks push sub-screens onto the back stack. In
 * non-lite builds a floating button toggles a "try keyboard" text field along with the soft
 * keyboard, and keyboardVisible tracks that state. A local broadcast receiver, registered in
 * onStart and unregistered in onStop, resets the field when the keyboard-hidden action arrives.
 */
package com.bralerix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.preference.Preference;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.inputmethod.latin.settings.InputMethodSettingsFragment;
import com.bralerix.dictdownload.LanguageManager;
import com.bralerix.manager.DialogManager;
import com.bralerix.ui.fragment.AdvancedSettingsFragment;
import com.bralerix.ui.fragment.AutoCorrectSettingsFragment;
import com.bralerix.ui.fragment.SettingsFragment;
import com.bralerix.util.DensityUtils;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

public class SettingsActivity extends BaseActivity implements View.OnClickListener,
        AdvancedSettingsFragment.AdvancedSettingsCallback,
        AutoCorrectSettingsFragment.AutoCorrectSettingsCallback,
        SettingsFragment.PreferenceActionListener {

    private FloatingActionButton fab;
    private EditText inputView;

    /**
     * Created only in non-lite builds; onStart and onStop check the same flag before using it.
     */
    private KeyboardHiddenReceiver keyboardReceiver;

    /**
     * Guards showKeyboardInput and closeKeyboardInput, so the soft keyboard is toggled only when
     * its state actually changes.
     */
    private boolean keyboardVisible = false;
    /**
     * The button's original bottom margin, captured in onCreate. Hiding restores it; showing adds
     * the input's minimum height, so 16 px plus 48 px gives 64 px.
     */
    private int bottomMargin;

    /**
     * Uses add, not replace, and puts the step on the back stack, so back returns to the previous
     * screen. commitAllowingStateLoss avoids the exception a commit throws after state is saved.
     */
    private void addFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment, "android.support.v7.preference.PreferenceFragment")
                .addToBackStack("SettingsActivity").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commitAllowingStateLoss();
    }

    /**
     * Shows the field, lifts the button above it and raises the field's elevation. The toggle is
     * expected to open the keyboard because it was closed while keyboardVisible was false.
     */
    private void showKeyboardInput() {
        if (!keyboardVisible) {
            keyboardVisible = true;
            fab.setImageResource(R.drawable.ic_hide_try_keyboard);
            inputView.setVisibility(View.VISIBLE);
            inputView.requestFocus();
            if (fab.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
                params.setMargins(params.leftMargin, params.topMargin,
                        params.rightMargin, bottomMargin + inputView.getMinimumHeight());
            }
            ViewCompat.setElevation(inputView, DensityUtils.dpToPx(getApplicationContext(), 8.0F));
            InputMethodManager manager = (InputMethodManager) getApplicationContext().
                    getSystemService(INPUT_METHOD_SERVICE);
            manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onPreferenceClick(Fragment caller, Preference preference) {
        boolean isClick = false;
        if (preference.getKey().equalsIgnoreCase("pref_advanced_settings")) {
            addFragment(AdvancedSettingsFragment.newInstance());
            closeKeyboardInput();
            isClick = true;
        } else if (preference.getKey().equalsIgnoreCase("pref_auto_correct_settings")) {
            LanguageManager manager = LanguageManager.getInstance();
            if (manager != null && manager.getEnabledLanguages() != null
                    && manager.getEnabledLanguages().size() > 0) {
                addFragment(AutoCorrectSettingsFragment.newInstance());
                closeKeyboardInput();
                isClick = true;
            }
        } else if (preference.getKey().equals("custom_input_styles")) {
            // Builds whatever fragment class the preference declares. Unlike the other two
            // branches, it leaves the try-keyboard field open.
            addFragment(Fragment.instantiate(this, preference.getFragment()));
            isClick = true;
        }
        return isClick;
    }

    @Override
    public String getPageName() {
        return "Settings";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab) {
            if (!keyboardVisible) {
                if (DialogManager.getInstance().shouldShowDialog(this)) {
                    DialogManager.getInstance().showDialog(this);
                } else {
                    showKeyboardInput();
                }
            } else {
                closeKeyboardInput();
            }
        }
    }

    /**
     * Resets only the field and button. The keyboard-hidden receiver calls it because the keyboard
     * is already gone there.
     */
    public void hideKeyboardInput() {
        keyboardVisible = false;
        fab.setImageResource(R.drawable.ic_show_try_keyboard);
        if (fab.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin,
                    params.rightMargin, bottomMargin);
        }
        inputView.setVisibility(View.GONE);
    }

    /**
     * Also toggles the soft keyboard to close it; the guard keeps an already closed keyboard from
     * being opened.
     */
    public void closeKeyboardInput() {
        if (keyboardVisible) {
            hideKeyboardInput();
            InputMethodManager manager = (InputMethodManager) getApplicationContext().
                    getSystemService(INPUT_METHOD_SERVICE);
            manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Sends the refresh broadcast only while the try field is shown.
     */
    public void refreshKeyboard() {
        if (keyboardVisible) {
            Intent intent = new Intent("action_refresh_keyboard");
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
            broadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        String fragmentName = getIntent().getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT);
        Fragment fragment = null;
        if (TextUtils.isEmpty(fragmentName)) {
            fragment = SettingsFragment.newInstance();
        } else if (fragmentName.equalsIgnoreCase(InputMethodSettingsFragment.class.getName())) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, android.app.Fragment.instantiate(this, fragmentName),
                            "android.support.v7.preference.PreferenceFragment")
                    .commitAllowingStateLoss();
        } else {
            fragment = Fragment.instantiate(this, fragmentName);
        }

        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment, "android.support.v7.preference.PreferenceFragment")
                    .commitAllowingStateLoss();
        }

        fab = findViewById(R.id.fab);
        inputView = findViewById(R.id.input);
        if (AppConfig2.isLite) {
            fab.setVisibility(View.GONE);
            inputView.setVisibility(View.GONE);
        } else {
            fab.setOnClickListener(this);
            fab.setImageResource(R.drawable.ic_show_try_keyboard);
            // Read before any show changes it, so it holds the layout's own margin.
            if (fab.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
                bottomMargin = params.bottomMargin;
            }
            inputView.setHint(getResources().getString(R.string.text_try_keyboard,
                    getString(R.string.english_ime_name_short)));
            // Created here because onStart, which registers it, runs after onCreate.
            keyboardReceiver = new KeyboardHiddenReceiver();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!AppConfig2.isLite) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.leagoo.qisiemoji.inputmethod.KEYBOARD_HIDDEN");
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
            broadcastManager.registerReceiver(keyboardReceiver, filter);
        }
    }

    @Override
    public void onStop() {
        // Unregisters before super.onStop, matching the onStart registration.
        if (!AppConfig2.isLite) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
            broadcastManager.unregisterReceiver(keyboardReceiver);
        }
        super.onStop();
    }

    private class KeyboardHiddenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            hideKeyboardInput();
        }
    }
}
