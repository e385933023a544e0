/*
 * Shows the user's page: a header with avatar and name, an optional login panel that swaps places
 * with a navigation menu, and menu entries for settings, about, language, FAQ, feedback,
 * dictionary, backup and restore, an ad-removal purchase and a keyboard-cache cleaner.
 * onCreateView wires the views and builds the menu. onResume refreshes the header from the account
 * state and hides the billing entry when it does not apply. Login results arrive through
 * onActivityResult, the Facebook callback and onStatusMessage, each ending in updateLoginState.
 * Permission requests 1 and 2 resume Google login and cache cleaning, and a local broadcast
 * receiver is registered between onStart and onStop.
 */
package com.bralerix.ui.fragment;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.internal.NavigationMenuPresenter;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.bralerix.account.UserAccountManager;
import com.bralerix.application.AppHelper;
import com.bralerix.billing.IabHelper;
import com.bralerix.billing.IabResult;
import com.bralerix.billing.Purchase;
import com.bralerix.dictdownload.LanguageManager;
import com.bralerix.inputmethod.cleaner.PackageDataLoader;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.AdManager;
import com.bralerix.manager.DialogManager;
import com.bralerix.manager.EventLogger;
import com.bralerix.popup.AdDisplayManager;
import com.bralerix.ui.AboutActivity;
import com.bralerix.ui.BaseActivity;
import com.bralerix.ui.BaseFragment;
import com.bralerix.ui.FaqActivity;
import com.bralerix.ui.FeedbackActivity;
import com.bralerix.ui.LanguageChooserActivity;
import com.bralerix.ui.SettingsActivity;
import com.bralerix.util.DensityUtils;
import com.bralerix.util.GoogleAccountPicker;
import com.bralerix.util.LogUtils;
import com.bralerix.util.NetworkUtils;
import com.bralerix.util.PermissionUtils;
import com.bralerix.util.PrefUtils;
import com.bralerix.widget.ClearKeyboardPopup;
import com.qisiemoji.inputmethod.AppConfig;
import com.qisiemoji.inputmethod.R;

import java.lang.reflect.Field;

public class MineFragment extends BaseFragment implements NavigationView.OnNavigationItemSelectedListener,
        UserAccountManager.UserStatusListener {

    private View rootView;
    private View headerView;
    private NavigationView navigationView;
    private View loginView;
    private ImageView avatarView;
    private TextView nameView;
    private View logoutButton;
    private AppCompatButton facebookLoginButton;
    private AppCompatButton googleLoginButton;
    private AppCompatImageView navHeaderOptionView;

    /**
     * When true, a menu selection skips its analytics report. It is reset to false in onCreate and
     * after every selection that reaches the end of onNavigationItemSelected, so a true value
     * silences at most one selection.
     */
    private boolean skipStats;

    /**
     * Created lazily in onStart and reused across start and stop cycles; unregistered in onStop
     * and set to null in onDestroy.
     */
    private BroadcastReceiver actionReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        skipStats = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        headerView = rootView.findViewById(R.id.header);
        navigationView = (NavigationView) rootView.findViewById(R.id.content_view);
        loginView = rootView.findViewById(R.id.login_view);
        avatarView = (ImageView) rootView.findViewById(R.id.avatar);
        nameView = (TextView) rootView.findViewById(R.id.name);
        logoutButton = rootView.findViewById(R.id.btn_login_out);
        navHeaderOptionView = (AppCompatImageView) rootView.findViewById(R.id.nav_header_option);

        // initNavigation runs before bindLoginListeners, so the logout click listener set in
        // bindLoginListeners replaces the one initNavigation installs.
        initNavigation();
        if (AppConfig.ACCOUNT_ENABLED) {
            bindLoginListeners();
        }
        if (AppConfig.CUSTOM_SEPARATOR) {
            // Must run after the NavigationView has been found, because setSeparatorStyle attaches
            // its listener to that view's internal menu list.
            setSeparatorStyle(navigationView, ContextCompat.getColor(getContext(), R.color.background_color), DensityUtils.dpToPx(getContext(), 8.0f));
        }
        return rootView;
    }

    /**
     * Only called when accounts are enabled. The two login button fields stay null otherwise,
     * which is why the Facebook callback null-checks them.
     */
    private void bindLoginListeners() {
        facebookLoginButton = (AppCompatButton) loginView.findViewById(R.id.account_login_facebook);
        googleLoginButton = (AppCompatButton) loginView.findViewById(R.id.account_login_google);
        googleLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each login tap first calls toggleNavigationMenu, which acts only while logged
                // out, so the login panel is hidden again before the flow starts.
                toggleNavigationMenu();
                // Without the accounts permission, login waits for request code 1.
                // onRequestPermissionsResult starts Google login only if the first result is
                // granted.
                if (!PermissionUtils.hasPermission(v.getContext(), Manifest.permission.GET_ACCOUNTS)) {
                    MineFragment.this.requestPermissions(new String[]{
                            Manifest.permission.GET_ACCOUNTS
                    }, 1);
                } else {
                    startGoogleLogin();
                }
            }
        });

        facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNavigationMenu();
                // When offline, a snackbar is shown and the method returns before any callback is
                // registered, so no Facebook flow starts.
                if (!NetworkUtils.isNetworkConnected(v.getContext())) {
                    Snackbar.make(MineFragment.this.rootView, getString(R.string.no_network_connected_toast), Snackbar.LENGTH_SHORT).show();
                    return;
                }
                TraceLogger.reportEvent(MineFragment.this.getContext(), "account", "account_facebook", "item");
                // The callback is registered before the login call so that the result is routed to
                // facebookCallback.
                UserAccountManager.registerFacebookCallback(facebookCallback);
                UserAccountManager.loginWithFacebook(MineFragment.this);
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAccountManager.signOut();
                // The header is redrawn from the account manager's reported state after signing
                // out, not simply set to offline.
                updateLoginState(UserAccountManager.isUserOnline(getContext()));
            }
        });
    }

    /**
     * Swaps visibility between the menu and the login panel and flips the header arrow image to
     * match. It does nothing while a user is online, so a logged-in user keeps the menu.
     */
    private void toggleNavigationMenu() {
        if (!UserAccountManager.isUserOnline(getContext())) {
            if (navigationView.getVisibility() == View.VISIBLE) {
                navigationView.setVisibility(View.GONE);
                loginView.setVisibility(View.VISIBLE);
                navHeaderOptionView.setImageResource(R.drawable.nav_header_option_rotate);
            } else {
                navigationView.setVisibility(View.VISIBLE);
                loginView.setVisibility(View.GONE);
                navHeaderOptionView.setImageResource(R.drawable.nav_header_option);
            }
        }
    }

    private void updateLoginState(boolean isLogin) {
        // The launcher icon is the default avatar. It is replaced by the online icon only when
        // accounts are enabled and the user is logged in.
        int avatarRes = R.mipmap.ic_launcher_keyboard;
        if (AppConfig.ACCOUNT_ENABLED) {
            if (isLogin) {
                String name = UserAccountManager.getDisplayName();
                // An empty display name leaves whatever text the name view already shows.
                if (!TextUtils.isEmpty(name)) {
                    this.nameView.setText(name);
                }
                avatarRes = R.drawable.ic_user_online;
                logoutButton.setVisibility(View.VISIBLE);
                navHeaderOptionView.setVisibility(View.GONE);
            } else {
                nameView.setText(R.string.no_account_login);
                logoutButton.setVisibility(View.GONE);
                navHeaderOptionView.setVisibility(View.VISIBLE);
            }
        } else {
            logoutButton.setVisibility(View.GONE);
            navHeaderOptionView.setVisibility(View.GONE);
            nameView.setText(R.string.default_user_name);
        }

        // Loads the resource id through Glide with no disk cache; skipMemoryCache(false) leaves
        // memory caching on.
        Glide.with(this)
             .load(Integer.valueOf(avatarRes))
             .skipMemoryCache(false)
             .diskCacheStrategy(DiskCacheStrategy.NONE)
             .into(avatarView);
    }

    private void initNavigation() {
        navigationView.setNavigationItemSelectedListener(this);
        if (AppConfig.ACCOUNT_ENABLED) {
            // The header click toggles between the menu and the login panel, and the toggle is
            // reported as an app_menu account event.
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleNavigationMenu();
                    TraceLogger.reportEvent(MineFragment.this.getContext(), "app_menu", "account", "item");
                }
            });
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshMenu();
                }
            });
            // The header arrow is shown only when accounts are enabled; updateLoginState later
            // hides it again for logged-in users.
            navHeaderOptionView.setVisibility(View.VISIBLE);
        } else {
            navHeaderOptionView.setVisibility(View.GONE);
        }
        refreshMenu();
        refreshContent();
    }

    private void refreshMenu() {
        // Clearing before inflating keeps repeated calls from stacking duplicate items.
        navigationView.getMenu().clear();
        navigationView.inflateMenu(R.menu.menu_mine);
        // With feedback disabled the item is only hidden. In lite mode it is removed outright,
        // along with the dictionary and billing items.
        if (!AppConfig.FEEDBACK_ENABLED) {
            navigationView.getMenu().findItem(R.id.nav_feedback).setVisible(false);
        }
        if (AppConfig.LITE_VERSION) {
            navigationView.getMenu().removeItem(R.id.nav_personal_dictionary);
            navigationView.getMenu().removeItem(R.id.nav_feedback);
            navigationView.getMenu().removeItem(R.id.nav_billing);
        }
        if (AppConfig.HIDE_FAQ) {
            navigationView.getMenu().removeItem(R.id.nav_faq);
        }
        refreshContent();
        // Runs last because the fresh inflation brings the billing item back as visible, and
        // endPageLog hides it again when billing does not apply.
        endPageLog();
    }

    private void refreshContent() {
    }

    private void recreateActivity() {
        // Called after a successful ad-block purchase so the whole screen is rebuilt.
        getActivity().recreate();
    }

    @Override
    public void onStatusMessage(Message newMessage) {
        // Status messages can arrive after the fragment is detached. getString would then throw,
        // so those messages are dropped.
        if (getActivity() == null) {
            return;
        }

        // Code 1 marks a login and redraws the header, and code 2 reports a failed login and also
        // signs out. Codes 3 to 6 only show backup or restore success or failure toasts, and any
        // other code is ignored.
        switch (newMessage.what) {
            case 1:
                updateLoginState(true);
                Snackbar.make(rootView, getString(R.string.user_toast_successful_login), Snackbar.LENGTH_SHORT).show();
                break;
            case 2:
                Snackbar.make(rootView, getString(R.string.user_toast_login_failed), Snackbar.LENGTH_SHORT).show();
                UserAccountManager.signOut();
                break;
            case 3:
                Snackbar.make(rootView, getString(R.string.user_toast_successful_backup), Snackbar.LENGTH_SHORT).show();
                break;
            case 4:
                Snackbar.make(rootView, getString(R.string.user_toast_failed_backup), Snackbar.LENGTH_SHORT).show();
                break;
            case 5:
                Snackbar.make(rootView, getString(R.string.user_toast_successful_restore), Snackbar.LENGTH_SHORT).show();
                break;
            case 6:
                Snackbar.make(rootView, getString(R.string.user_toast_failed_restore), Snackbar.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        if (navigationView != null) {
            // Child views of the navigation view are removed before the superclass teardown runs.
            navigationView.removeAllViews();
        }
        super.onDestroy();
        actionReceiver = null;
    }

    // Reaches the navigation view's internal menu list by reflection to restyle its section separators.
    public void setSeparatorStyle(NavigationView navigationView, final int color, final int height) {
        try {
            // "mPresenter" and "mMenuView" are looked up on the runtime classes. If either field
            // is absent, the catch below swallows the error and the default separators stay.
            Field presenterField = navigationView.getClass().getDeclaredField("mPresenter");
            presenterField.setAccessible(true);
            NavigationMenuPresenter presenter = (NavigationMenuPresenter) presenterField.get(navigationView);

            Field menuViewField = presenter.getClass().getDeclaredField("mMenuView");
            menuViewField.setAccessible(true);
            final NavigationMenuView menuView = (NavigationMenuView) menuViewField.get(presenter);
            menuView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    RecyclerView.ViewHolder holder = menuView.getChildViewHolder(view);
                    // Separator rows are recognised by the holder's simple class name. Only rows
                    // whose item view is a FrameLayout are changed, and their first child gets the
                    // colour and height.
                    if (holder != null && "SeparatorViewHolder".equals(holder.getClass().getSimpleName())) {
                        if (holder.itemView != null) {
                            if (holder.itemView instanceof FrameLayout) {
                                View view2 = ((FrameLayout) holder.itemView).getChildAt(0);
                                view2.setBackgroundColor(color);
                                view2.getLayoutParams().height = height;
                                // Assigning the layout params again requests a new layout, so the
                                // changed height takes effect.
                                view2.setLayoutParams(view2.getLayoutParams());
                            }
                        }
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {

                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isActive() {
        // Only a BaseActivity host can report the page as active; any other host, or no host,
        // gives false.
        if (getActivity() instanceof BaseActivity) {
            return !((BaseActivity) getActivity()).isActivityDestroyed();
        }
        return false;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Several entries first ask DialogManager. When it shows a dialog, the selection stops
        // there with no action and no report. Every early return also leaves skipStats unchanged.
        if (item.getItemId() == R.id.nav_setting) {
            if (DialogManager.getInstance().shouldShowDialog(getActivity())) {
                DialogManager.getInstance().showDialog(getActivity());
                return true;
            }
            if (!skipStats) {
                TraceLogger.reportEvent(getContext(), "app_menu", "settings", "item");
            }
            // Settings open only once LanguageManager is ready; otherwise a snackbar explains the
            // failure.
            if (LanguageManager.isReady()) {
                startActivity(new Intent(getContext(), SettingsActivity.class));
            } else {
                Snackbar.make(rootView, getString(R.string.setting_load_failed), Snackbar.LENGTH_SHORT).show();
            }
        } else if (item.getItemId() == R.id.nav_about) {
            if (!skipStats) {
                TraceLogger.reportEvent(getContext(), "app_menu", "about", "item");
            }
            startActivity(AboutActivity.createIntent(getActivity()));
        } else if (item.getItemId() == R.id.nav_billing) {
            // The purchase is not offered when ads are allowed or are already blocked, matching
            // the condition in endPageLog that hides this item.
            if (AdManager.getInstance(getContext()).isAdsAllowed()
                    || AdManager.getInstance(getContext()).isAdBlocked(getContext())) {
                return true;
            }
            try {
                IabHelper iabHelper = AppHelper.getIabHelper2();
                if (iabHelper != null) {
                    // Uses request code 10001. The outcome reaches purchaseListener after
                    // onActivityResult passes the result to the helper's handleActivityResult.
                    iabHelper.launchPurchaseFlow(getActivity(), "kika_ad_block", 10001,
                            purchaseListener, "");
                } else {
                    Snackbar.make(rootView, "Request failed", Snackbar.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Snackbar.make(rootView, "Request failed", Snackbar.LENGTH_SHORT).show();
                LogUtils.logException(e);
            }
            // The click is reported whether the flow started or failed.
            TraceLogger.reportEvent(AppHelper.getContext(), "app_menu", "no_ads", "click");
        } else if (item.getItemId() == R.id.nav_backup) {
            if (DialogManager.getInstance().shouldShowDialog(getActivity())) {
                DialogManager.getInstance().showDialog(getActivity());
                return true;
            }
            // Backup and restore contact the account service only for a valid account, but the
            // analytics report is sent either way.
            if (UserAccountManager.isAccountValid(getContext())) {
                UserAccountManager.verifyAccountRemotely(MineFragment.this);
            }
            if (!skipStats) {
                TraceLogger.reportEvent(getContext(), "theme_menu_account", "backup", "item");
            }
        } else if (item.getItemId() == R.id.nav_restore) {
            if (DialogManager.getInstance().shouldShowDialog(getActivity())) {
                DialogManager.getInstance().showDialog(getActivity());
                return true;
            }
            if (UserAccountManager.isAccountValid(getContext())) {
                UserAccountManager.fetchDictionaryStatus(MineFragment.this);
            }
            if (!skipStats) {
                TraceLogger.reportEvent(getContext(), "theme_menu_account", "restore", "item");
            }
        } else if (item.getItemId() == R.id.nav_sign_out) {
            UserAccountManager.signOut();

            // The header is set to logged out directly, without asking the account manager again.
            updateLoginState(false);

            if (!skipStats) {
                TraceLogger.reportEvent(getContext(), "theme_menu_account", "logout", "item");
            }
        } else if (item.getItemId() == R.id.nav_personal_dictionary) {
            if (DialogManager.getInstance().shouldShowDialog(getActivity())) {
                DialogManager.getInstance().showDialog(getActivity());
                return true;
            }
            startActivity(SettingsFragment.createDictionarySettingsIntent(getContext()));
            if (!skipStats) {
                TraceLogger.reportEvent(getContext(), "app_menu", "personal_dictionary", "item");
            }
        } else if (item.getItemId() == R.id.nav_language) {
            if (DialogManager.getInstance().shouldShowDialog(getActivity())) {
                DialogManager.getInstance().showDialog(getActivity());
                return true;
            }
            // Unlike settings, the language entry is silently ignored while languages are not
            // ready.
            if (!LanguageManager.isReady()) {
                return true;
            }
            startActivity(LanguageChooserActivity.createIntent(getActivity()));
            if (!skipStats) {
                TraceLogger.reportEvent(getContext(), "app_menu", "language", "item");
            }
        } else if (item.getItemId() == R.id.nav_faq) {
            startActivity(FaqActivity.createIntent(getContext()));
            if (!skipStats) {
                TraceLogger.reportEvent(getContext(), "app_menu", "help", "item");
            }
        } else if (item.getItemId() == R.id.nav_feedback) {
            startActivity(FeedbackActivity.createIntent(MineFragment.this.getContext()));
            if (!skipStats) {
                TraceLogger.reportEvent(getContext(), "app_menu", "feedback", "item");
            }
        } else if (item.getItemId() == R.id.clear_keyboard_cache){
            // The storage permission is requested with code 2 when missing, and cleaning then
            // continues in onRequestPermissionsResult. The click is reported in both cases.
            if (PermissionUtils.hasPermission(AppHelper.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                clearKeyboardCache();
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
            TraceLogger.reportEvent(MineFragment.this.getContext(), "app_menu", "cleankeyboardcache", "click");
        }
        skipStats = false;
        // Every selection is reported as handled, including ids that match no branch.
        return true;
    }

    public void endPageLog() {
        // The billing item is hidden when billing is hidden or disabled, or when ads are allowed
        // or already blocked. The item may be absent after lite mode removes it, hence the null
        // check. Only the re-inflation in refreshMenu makes it visible again.
        if (AppConfig.HIDE_BILLING || !AppConfig.BILLING_ENABLED
                || AdManager.getInstance(getContext()).isAdsAllowed()
                || AdManager.getInstance(getContext()).isAdBlocked(getContext())) {
            MenuItem item = navigationView.getMenu().findItem(R.id.nav_billing);
            if (item != null && item.isVisible()) {
                item.setVisible(false);
            }
        }
    }

    @Override
    public String getPageName() {
        return "SETTINGS";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IabHelper iabHelper = AppHelper.getIabHelper2();
        // The billing helper gets the first chance at every result. Only results it does not
        // consume, or any result when there is no helper, go on to the login handling.
        if (iabHelper == null || !iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // An OK result with code 234, from startGoogleLogin's picker, or 236 is handled as a
            // Google login. 236 is reported as a setup step and 234 as a login popup confirmation.
            if ((requestCode == 234 || requestCode == 236) && resultCode == Activity.RESULT_OK) {
                if (requestCode == 236) {
                    TraceLogger.reportEvent(getActivity(), "setup_step4", "complete_google", "item");
                } else {
                    TraceLogger.reportEvent(getContext(), "login_popup_google", "ok", "item");
                }
                // The chosen account name is stored as both key and name, then the user is
                // registered. If data is null, nothing is stored and no registration happens.
                if (data != null) {
                    String accountKey = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (AppConfig.LITE_VERSION) {
                        UserAccountManager.saveAccountKey(getContext(), accountKey);
                        UserAccountManager.saveAccountName(getContext(), accountKey);
                    } else {
                        PrefUtils.putString(getContext(), "user_account_key", accountKey);
                        PrefUtils.putString(getContext(), "user_account_name", accountKey);
                    }
                    UserAccountManager.registerGoogleUser(MineFragment.this);
                }
            } else {
                // Every other result goes to the Facebook handler, including a cancelled Google
                // picker.
                UserAccountManager.onFacebookActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so a login that finished while another screen was open is shown on
        // return.
        updateLoginState(UserAccountManager.isUserOnline(getContext()));
        endPageLog();
    }

    /**
     * Cancel and error show the same login-failure toast and leave the buttons as they are.
     */
    private FacebookCallback facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onCancel() {
            Snackbar.make(rootView, R.string.user_toast_login_failed, Snackbar.LENGTH_SHORT).show();
        }

        @Override
        public void onError(FacebookException e) {
            Snackbar.make(rootView, R.string.user_toast_login_failed, Snackbar.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            // Both buttons are disabled right after the profile fetch is started. They are enabled
            // again only when onLoginSuccess runs while an activity is still attached.
            UserAccountManager.fetchFacebookProfile(getActivity(), loginResult, new UserAccountManager.LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    if (getActivity() != null) {
                        updateLoginState(true);
                        Snackbar.make(rootView, R.string.user_toast_successful_login, Snackbar.LENGTH_SHORT).show();

                        if (facebookLoginButton != null) {
                            facebookLoginButton.setClickable(true);
                        }
                        if (googleLoginButton != null) {
                            googleLoginButton.setClickable(true);
                        }
                    }
                }
            });
            if (facebookLoginButton != null) {
                facebookLoginButton.setClickable(false);
            }
            if (googleLoginButton != null) {
                googleLoginButton.setClickable(false);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registration in onStart is paired with unregistration in onStop. A broadcast with action
        // "rd_action" triggers refreshContent.
        if (actionReceiver == null) {
            actionReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    refreshContent();
                }
            };
        }
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter("rd_action");
        localBroadcastManager.registerReceiver(actionReceiver, filter);
    }

    @Override
    public void onStop() {
        if (actionReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(actionReceiver);
        }
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResultes) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResultes);
        // Code 1 is the accounts request from the Google login button. Login starts only if the
        // first result is granted.
        if (requestCode == 1) {
            if (grantResultes != null && grantResultes.length > 0
                    && grantResultes[0] == PackageManager.PERMISSION_GRANTED) {
                startGoogleLogin();
            }
        }
        if (requestCode == 2) {
            TraceLogger.reportEvent(MineFragment.this.getContext(), "app_menu", "cleankeyboardcache", "grant_pop");
            // A cancelled request can arrive with empty arrays, which skips cleaning. Otherwise
            // every result must be granted. For example, a single denied result sets allAgree to
            // false and cleaning does not start.
            if (permissions != null && permissions.length != 0) {
                boolean allAgree = true;

                for (int i = 0; i < permissions.length; i++) {
                    if (grantResultes[i] != PackageManager.PERMISSION_GRANTED) {
                        allAgree = false;
                        break;
                    }
                }
                if (allAgree) {
                    TraceLogger.reportEvent(MineFragment.this.getContext(), "app_menu", "cleankeyboardcache", "grant_agree");
                    clearKeyboardCache();
                }
            }
        }
    }

    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            // Results are ignored once the helper has been destroyed.
            if (AppHelper.getIabHelper2() == null) {
                return;
            }

            // Read as (result non-null and failed) or info null, so a null result paired with a
            // purchase still goes on.
            if (result != null && result.isFailure() || info == null) {
                TraceLogger.reportEvent(AppHelper.getContext(), "app_menu", "no_ads", "pay_0");
                return;
            }

            // Only the ad-block SKU has an effect. It marks ads as blocked, logs the purchase,
            // destroys the helper, hides the billing item and rebuilds the activity. Purchases of
            // any other SKU do nothing here.
            if (info.getSku().equals("kika_ad_block")) {
                Bundle params = new Bundle();
                params.putString("purchase", "success");
                EventLogger.getInstance().logEvent("purchase", params, 4);

                AdManager.getInstance(getContext()).setAdBlock(getContext(), true);
                TraceLogger.reportEvent(AppHelper.getContext(), "app_menu", "no_ads", "pay_1");

                AppHelper.destroyIabHelper2();
                endPageLog();
                recreateActivity();
            }
        }
    };

    private void clearKeyboardCache() {
        final ClearKeyboardPopup clearKeyboardPopup = new ClearKeyboardPopup();
        // The popup is shown at once, while the cleaning runs on the thread pool. onPostExecute
        // then runs on the main thread with the Long from cleanPackageCache.
        AdDisplayManager.getInstance().show(rootView, clearKeyboardPopup);
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... voids) {
                return PackageDataLoader.cleanPackageCache("com.facebook.orca");
            }

            @Override
            protected void onPostExecute(Long aLong) {
                Message message = Message.obtain();
                message.what = 0;
                // If the activity is gone when cleaning ends, the popup is neither given a result
                // nor dismissed. Otherwise it shows the formatted size and a Handler message with
                // what 0 dismisses it 3000 ms later.
                if (getActivity() != null) {
                    String result = PackageDataLoader.formatSize(aLong);
                    result = result + " " + AppHelper.getContext().getString(R.string.clear_keyboard_result);
                    clearKeyboardPopup.showResult(result);
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                case 0:
                                    AdDisplayManager.getInstance().dismiss(clearKeyboardPopup);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }.sendMessageDelayed(message, 3000);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
        // "cleaned" is reported as soon as the task is started, before the cleaning has finished.
        TraceLogger.reportEvent(getContext(), "app_menu", "cleankeyboardcache", "cleaned");
    }

    private void startGoogleLogin() {
        // The picker offers only "com.google" accounts. Its result comes back with code 234 to
        // onActivityResult, which stores the account and registers the user.
        Intent intent = GoogleAccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null);
        startActivityForResult(intent, 234);
        TraceLogger.reportEvent(getContext(), "account", "account_google", "item");
    }
}
