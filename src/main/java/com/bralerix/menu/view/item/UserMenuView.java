/*
 * Drives the account section of the keyboard menu. It picks one of two layouts by sign-in state
 * and wires the buttons in it. Clicks start Google or Facebook login, request a backup or restore,
 * or sign out. Backup and restore pass this object to UserAccountManager as the status listener,
 * so their outcomes come back through onStatusMessage as toasts. getLayoutId and bindView must see
 * the same sign-in state, because each bind method looks up IDs that exist in only one of the two
 * layouts. Sign-out is reported to the MoreButtonListener, which is held weakly.
 */
package com.bralerix.menu.view.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralerix.account.UserAccountManager;
import com.bralerix.analytics2.Analytics;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.menu.login.LoginActivity;
import com.bralerix.util.NetworkUtils;
import com.bralerix.util.PermissionUtils;
import com.qisiemoji.inputmethod.R;

import java.lang.ref.WeakReference;

public class UserMenuView implements View.OnClickListener,
        UserAccountManager.UserStatusListener {

    /**
     * Held through a WeakReference so this view does not keep the listener alive; the referent can
     * be cleared at any time, so both uses check get() for null before calling it.
     */
    private WeakReference<MoreButtonListener> listenerRef;
    protected Context context;

    public UserMenuView(Context context, MoreButtonListener listener) {
        listenerRef = new WeakReference<>(listener);
        this.context = context;
    }

    /**
     * Sets up the signed-out layout: both login buttons route clicks to onClick and the title
     * takes the theme's colorSuggested color. The Google button's shared button layout gets its
     * own background, logo and label.
     */
    private void bindLoggedOutView(View contentView) {
        contentView.findViewById(R.id.button_facebook).setOnClickListener(this);
        View googleButton = contentView.findViewById(R.id.button_google);
        googleButton.setOnClickListener(this);
        int color = ThemeManager.getInstance().getColor("colorSuggested", 0);
        ((TextView) contentView.findViewById(R.id.title)).setTextColor(color);
        googleButton.setBackgroundColor(
                context.getResources().getColor(R.color.menu__google_button_bg));
        ((AppCompatImageView) googleButton.findViewById(R.id.share_icon)).setImageResource(R.drawable.menu__logo_google);
        ((AppCompatTextView) googleButton.findViewById(R.id.share_text)).setText(context.getResources().getString(R.string.menu__google));
    }

    /**
     * Sets up the signed-in layout. The user icon and sign-out icon are tinted by multiplying with
     * the theme color. Backup, restore and sign-out route clicks to onClick, and the two action
     * buttons get icons and upper-cased labels. The name view is left untouched when the display
     * name is null or empty.
     */
    private void bindLoggedInView(View contentView) {
        AppCompatImageView logoView = (AppCompatImageView) contentView.findViewById(R.id.user_icon);
        int color = ThemeManager.getInstance().getColor("colorSuggested", 0);
        logoView.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        View backUpButton = contentView.findViewById(R.id.button_backup);
        backUpButton.setOnClickListener(this);
        View restoreButton = contentView.findViewById(R.id.button_restore);
        restoreButton.setOnClickListener(this);
        ImageView loginOutButton = (ImageView) contentView.findViewById(R.id.button_login_out);
        loginOutButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        loginOutButton.setOnClickListener(this);
        String userName = UserAccountManager.getDisplayName();
        if (!TextUtils.isEmpty(userName)) {
            TextView nameView = (TextView) contentView.findViewById(R.id.user_name);
            nameView.setTextColor(color);
            nameView.setText(userName);
        }
        ((AppCompatImageView) backUpButton.findViewById(R.id.button_icon)).setImageResource(R.drawable.menu_user_backup);
        ((AppCompatTextView) backUpButton.findViewById(R.id.button_text)).setText(context.getResources().getString(R.string.user_backup).toUpperCase());
        ((AppCompatImageView) restoreButton.findViewById(R.id.button_icon)).setImageResource(R.drawable.menu_user_restore);
        ((AppCompatTextView) restoreButton.findViewById(R.id.button_text)).setText(context.getResources().getString(R.string.user_restore).toUpperCase());
    }

    /**
     * Receives status messages from UserAccountManager, and msg.what selects the reaction. Code 1
     * forwards a logout to the listener. Codes 3 and 4 show backup success or failure, and 5 and 6
     * show restore success or failure. Code 2 shows the login-failed toast and signs out. Any
     * other code is ignored.
     */
    @Override
    public void onStatusMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onLoggedOut();
                }
                break;
            case 3:
                // The toast strings come from the context, so with a null context the message is
                // dropped.
                if (context != null) {
                    KeyboardHelper.showMessage(context.getString(R.string.user_toast_successful_backup), Toast.LENGTH_SHORT);
                }
                break;
            case 4:
                if (context != null) {
                    KeyboardHelper.showMessage(context.getString(R.string.user_toast_failed_backup), Toast.LENGTH_SHORT);
                }
                break;
            case 5:
                if (context != null) {
                    KeyboardHelper.showMessage(context.getString(R.string.user_toast_successful_restore), Toast.LENGTH_SHORT);
                }
                break;
            case 6:
                if (context != null) {
                    KeyboardHelper.showMessage(context.getString(R.string.user_toast_failed_restore), Toast.LENGTH_SHORT);
                }
                break;
            case 2:
                if (context != null) {
                    KeyboardHelper.showMessage(context.getString(R.string.user_toast_login_failed), Toast.LENGTH_SHORT);
                    UserAccountManager.signOut();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Must receive a view inflated from the layout getLayoutId returns. isUserOnline is queried
     * again here, so if the state changes between the two calls, the wrong set of IDs is looked
     * up.
     */
    public void bindView(View contentView) {
        if (UserAccountManager.isUserOnline(context)) {
            bindLoggedInView(contentView);
        } else {
            bindLoggedOutView(contentView);
        }
    }

    /**
     * Always reports this view as inactive.
     */
    @Override
    public boolean isActive() {
        return false;
    }

    /**
     * Signed-in users get menu_pop_user and everyone else gets layout_menu_user; this choice must
     * match the bind method that bindView picks.
     */
    public int getLayoutId() {
        return UserAccountManager.isUserOnline(context) ? R.layout.menu_pop_user : R.layout.layout_menu_user;
    }

    /**
     * Dispatches on the clicked view's ID. The login buttons start LoginActivity and close the
     * menu board. Backup and restore run only for a valid account and log an analytics event
     * carrying the user type.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_google:
                // Without GET_ACCOUNTS, Google login does not start; a rationale dialog naming the
                // keyboard is shown instead, and the button must be clicked again afterwards.
                if (!PermissionUtils.hasPermission(v.getContext(),
                        "android.permission.GET_ACCOUNTS")) {
                    PermissionUtils.showPermissionRationale(context, "android.permission.GET_ACCOUNTS",
                            context.getString(R.string.permission_rationale_dialog_content,
                                    context.getString(R.string.english_ime_name)));
                    break;
                }
                Intent intentGoogle = new Intent(context, LoginActivity.class);
                // LOGIN_TYPE 0 is sent for the Google button and 1 for the Facebook button.
                // NEW_TASK is needed because starting an activity from a context that is not an
                // Activity throws without it.
                intentGoogle.putExtra("LOGIN_TYPE", 0);
                intentGoogle.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intentGoogle);
                TraceLogger.logEvent(context, "menu_ucenter", "google", "item");
                KeyboardHelper.closeModule(ModuleCreator.BOARD_MENU);
                break;
            case R.id.button_facebook:
                // Facebook login checks connectivity instead of a permission; when offline, only a
                // toast is shown and nothing is launched.
                if (!NetworkUtils.isNetworkAvailable(v.getContext())) {
                    KeyboardHelper.showMessage(context.getString(R.string.no_network_connected_toast), Toast.LENGTH_SHORT);
                    break;
                }
                Intent intentFb = new Intent(context, LoginActivity.class);
                intentFb.putExtra("LOGIN_TYPE", 1);
                intentFb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intentFb);
                TraceLogger.logEvent(context, "menu_ucenter", "facebook", "item");
                KeyboardHelper.closeModule(ModuleCreator.BOARD_MENU);
                break;
            case R.id.button_backup:
                if (context != null && UserAccountManager.isAccountValid(context)) {
                    // Passing this as the listener routes the resulting status messages to
                    // onStatusMessage.
                    UserAccountManager.verifyAccountRemotely(this);
                    Analytics.Params map = Analytics.newParams();
                    map.putParam("type", UserAccountManager.getUserType());
                    TraceLogger.logEvent(context, "menu_ucenter", "backup", "item", map);
                }
                break;
            case R.id.button_restore:
                if (context != null && UserAccountManager.isAccountValid(context)) {
                    // As with backup, results arrive through onStatusMessage.
                    UserAccountManager.fetchDictionaryStatus(this);
                    Analytics.Params map = Analytics.newParams();
                    map.putParam("type", UserAccountManager.getUserType());
                    TraceLogger.logEvent(context, "menu_ucenter", "restore", "item", map);
                }
                break;
            case R.id.button_login_out:
                // The listener is told of the logout whenever context is set, even when the
                // account was not valid and no sign-out call was made.
                if (context != null) {
                    if (UserAccountManager.isAccountValid(context)) {
                        UserAccountManager.signOut();
                        Analytics.Params map = Analytics.newParams();
                        map.putParam("type", UserAccountManager.getUserType());
                        TraceLogger.logEvent(context, "menu_ucenter", "singn_out", "item", map);
                    }
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onLoggedOut();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Told that the user signed out, either from the sign-out button or from status code 1.
     */
    public interface MoreButtonListener {
        void onLoggedOut();
    }

}
