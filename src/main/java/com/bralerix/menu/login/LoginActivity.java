/*
 * Runs one sign-in attempt chosen by the LOGIN_TYPE extra and closes itself afterwards. Type 0
 * opens the Google account picker. Its result arrives in onActivityResult under request code 234,
 * where the picked name is stored and the Google user registered. Type 1 starts a Facebook login,
 * whose result onActivityResult forwards to UserAccountManager so that it reaches the callback
 * field. As a UserStatusListener, the activity also turns status messages into toasts in
 * onStatusMessage and then finishes.
 */
package com.bralerix.menu.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.bralerix.account.UserAccountManager;
import com.bralerix.application.AppHelper;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.ui.BaseActivity;
import com.bralerix.util.GoogleAccountPicker;
import com.bralerix.util.NetworkUtils;
import com.bralerix.util.PrefUtils;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

public class LoginActivity extends BaseActivity implements UserAccountManager.UserStatusListener {

    /**
     * On success the activity finishes only once the profile fetch reports onLoginSuccess; cancel
     * and error show the failure toast and finish at once.
     */
    FacebookCallback callback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(final LoginResult loginResult) {
            UserAccountManager.fetchFacebookProfile(LoginActivity.this, loginResult, new UserAccountManager.LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    Toast.makeText(LoginActivity.this, R.string.user_toast_successful_login, Toast.LENGTH_SHORT).show();
                    supportFinishAfterTransition();
                }
            });
        }

        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this, R.string.user_toast_login_failed, Toast.LENGTH_SHORT).show();
            supportFinishAfterTransition();
        }

        @Override
        public void onError(FacebookException exception) {
            Toast.makeText(LoginActivity.this, R.string.user_toast_login_failed, Toast.LENGTH_SHORT).show();
            supportFinishAfterTransition();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 0, the Google flow; values other than 0 and 1 start no
        // login.
        final int login_type = getIntent().getIntExtra("LOGIN_TYPE", 0);
        switch (login_type) {
            case 0:
                // Limits the picker to Google accounts; 234 is the request code that
                // onActivityResult treats as the main login.
                final Intent accountPickerIntent = GoogleAccountPicker.createAccountPickerIntent(null, null, new String[]{"com.google"}, null, null, null, null);
                startActivityForResult(accountPickerIntent, 234);
                TraceLogger.logSimpleEvent(this, "account", "account_google", "item");
                break;
            case 1:
                // Without a network the Facebook flow is dropped before anything is logged or
                // registered.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    Toast.makeText(this, getString(R.string.no_network_connected_toast), Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                TraceLogger.logSimpleEvent(this, "account", "account_facebook", "item");
                // The callback is registered before login starts, so the result forwarded from
                // onActivityResult has a receiver.
                UserAccountManager.registerFacebookCallback(callback);
                UserAccountManager.loginWithFacebook(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 234: picker opened from the main login, 236: picker opened from the setup guide
        if (requestCode == 234 || requestCode == 236) {
            // Any result other than RESULT_OK, such as a cancelled picker, skips storing and only
            // finishes.
            final boolean wantSignInOrOut = resultCode == RESULT_OK;
            if (wantSignInOrOut) {
                // Successfully signed in
                if (requestCode == 236) {
                    TraceLogger.logSimpleEvent(this, "setup_step4", "complete_google", "item");
                } else {
                    TraceLogger.logSimpleEvent(this, "login_popup_google", "ok", "item");
                }
                // With no data the method returns early, before supportFinishAfterTransition, so
                // on this path the activity stays open.
                if (data == null) {
                    return;
                }
                // Store the picked account.
                final String accountName = data.getStringExtra("authAccount");
                // Key and name are both set to the account name; the flag only decides whether
                // UserAccountManager or plain preferences hold them.
                if (AppConfig2.USE_ACCOUNT_MANAGER) {
                    UserAccountManager.saveAccountKey(this, accountName);
                    UserAccountManager.saveAccountName(this, accountName);
                } else {
                    PrefUtils.putString(AppHelper.getContext(), "user_account_key", accountName);
                    PrefUtils.putString(AppHelper.getContext(), "user_account_name", accountName);
                }
                UserAccountManager.registerGoogleUser(this);
            }
            supportFinishAfterTransition();
        } else {
            // Any other request code is treated as a Facebook SDK result and handed on, so
            // callback can fire.
            UserAccountManager.onFacebookActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStatusMessage(Message msg) {
        // Codes 1 and 2 report login, 3 and 4 backup, 5 and 6 restore, and a failed login also
        // signs out; unknown codes show nothing, and every message closes the activity.
        switch (msg.what) {
            case 1:
                Toast.makeText(this, getString(R.string.user_toast_successful_login), Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this, getString(R.string.user_toast_login_failed), Toast.LENGTH_SHORT).show();
                UserAccountManager.signOut();
                break;
            case 3:
                Toast.makeText(this, getString(R.string.user_toast_successful_backup), Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(this, getString(R.string.user_toast_failed_backup), Toast.LENGTH_SHORT).show();
                break;
            case 5:
                Toast.makeText(this, getString(R.string.user_toast_successful_restore), Toast.LENGTH_SHORT).show();
                break;
            case 6:
                Toast.makeText(this, getString(R.string.user_toast_failed_restore), Toast.LENGTH_SHORT).show();
                break;
        }
        supportFinishAfterTransition();
    }

    @Override
    public boolean isActive() {
        // Reports the listener as live until the activity is destroyed.
        return !isActivityDestroyed();
    }

    @Override
    public String getPageName() {
        return "Login";
    }

}
