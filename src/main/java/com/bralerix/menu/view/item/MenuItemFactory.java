/*
 * Builds the keyboard's overflow menu: buildMenuItems puts one entry per enabled feature into a
 * map keyed by short strings, then copies them out in the sequence of one of three order arrays,
 * and places a native ad at index 7 when ads are allowed. Each entry's click listener does one of
 * three things: it toggles one of the factory's reusable pop panels inside the constructor's
 * container, starts an activity after hiding the soft input, or opens a dialog or panel attached
 * to the keyboard window. Red-dot badges are consumed on click, and the result picks which
 * analytics event is logged. The pop fields and the locationPending flag live as long as the
 * factory, so every list it builds shares panel state and at most one outstanding location
 * request.
 */
package com.bralerix.menu.view.item;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.ad.AdHelper;
import com.bralerix.analytics2.Analytics;
import com.bralerix.applock.AppLockManager;
import com.bralerix.applock.ui.PatternLockActivity;
import com.bralerix.application.AppHelper;
import com.bralerix.popup.AdDisplayManager;
import com.bralerix.panel.SizePanel;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.inputmethod.magictext.MagicTextGate;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.inputmethod.pop.MagicTextPop;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.AccountManager2;
import com.bralerix.manager.PromoManager;
import com.bralerix.manager.StickerSuggestionManager;
import com.bralerix.menu.view.pop.PopChild;
import com.bralerix.menu.view.pop.panel.ClipboardPop;
import com.bralerix.menu.view.pop.panel.LayoutPop;
import com.bralerix.menu.view.pop.panel.SelectorPop;
import com.bralerix.menu.view.pop.panel.StylePop;
import com.bralerix.menu.view.pop.panel.ThemePop;
import com.bralerix.menu.view.popup.item.ActionMenuItem;
import com.bralerix.menu.view.popup.item.ActionMenuItemBuilder;
import com.bralerix.menu.view.popup.item.MenuItem2;
import com.bralerix.menu.view.popup.item.NativeAdMenuItem;
import com.bralerix.menu.view.popup.item.SwitchMenuItem;
import com.bralerix.modularization.CoolFont;
import com.bralerix.pushmsg.PushMsgRedDots;
import com.bralerix.ui.LanguageChooserActivity;
import com.bralerix.ui.Sticker2PopupSettingActivity;
import com.bralerix.ui.ThemeCreatorActivity;
import com.bralerix.util.AppLauncher;
import com.bralerix.util.LinkOpener;
import com.bralerix.util.LocationHelper;
import com.bralerix.util.PermissionUtils;
import com.bralerix.util.PrefUtils;
import com.bralerix.widget.FeatureSwitchPopup;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MenuItemFactory {
    /**
     * Display order used when the language entry is enabled. It has no slot for update, cool font,
     * magic text, location, like us, sticker or partner entries, so those are dropped in
     * this mode.
     */
    private static final String[] DEFAULT_ORDER = {
            "language", "theme", "layout", "size", "setting", "clipboard", "selector",
            "customized", "style", "switch_to", "vibrate", "sound", "app_lock"
    };

    /**
     * Differs from OTHER_ORDER only in putting setting after layout and size rather than before
     * them. Neither this array nor OTHER_ORDER lists language, app_lock or ads, so those entries
     * are never copied through them.
     */
    private static final String[] IKEYBOARD_ORDER = {
            "force_update", "theme", "cool_font", "style", "magic_text", "customized", "clipboard",
            "selector", "layout", "size", "setting", "location", "switch_to", "like_us",
            "sticker2_pop", "vibrate", "sound", "dango", "pa_menu"
    };

    /**
     * Chosen when the language entry is disabled; same keys as IKEYBOARD_ORDER, with setting moved
     * ahead of layout and size.
     */
    private static final String[] OTHER_ORDER = {
            "force_update", "theme", "cool_font", "style", "magic_text", "customized", "clipboard",
            "selector", "setting", "layout", "size", "location", "switch_to", "like_us",
            "sticker2_pop", "vibrate", "sound", "dango", "pa_menu"
    };

    /**
     * Parent that every pop panel is shown into and hidden from; each show call also passes its
     * R.id.tab_animation_container child as the animation target.
     */
    private ViewGroup container;
    /**
     * Panels created here are reused by every menu this factory builds, so a panel's showing state
     * carries over from one build to the next. magicTextPop and coolFontPop start null and are
     * created on their first click.
     */
    protected PopChild themePop = new ThemePop();
    protected PopChild magicTextPop;
    protected PopChild coolFontPop;
    protected PopChild stylePop = new StylePop();
    protected PopChild clipboardPop = new ClipboardPop();
    protected PopChild selectorPop = new SelectorPop();
    protected PopChild layoutPop = new LayoutPop();
    /**
     * True from the start of a location fetch until its callback runs; guards requestLocation
     * against overlapping fetches.
     */
    private boolean locationPending;

    public MenuItemFactory(ViewGroup container) {
        this.container = container;
    }

    /**
     * @return the given id if a pending red dot was consumed, else -1
     */
    private int consumeRedDot(ActionMenuItem item, PushMsgRedDots.RedDotsType type, int id) {
        // State 1 marks an unseen badge; it is moved to state 2 and the dot on this item is
        // cleared. Example: theme badge in state 1 with pub_id 42 returns 42, so logMenuClick logs
        // a push click; in any other state it returns -1 and a plain click is logged. If pub_id
        // was never stored, its default -1 also yields a plain click.
        if (PushMsgRedDots.getState(type) == 1) {
            PushMsgRedDots.setState(type, 2);
            item.updateRedDot(false);
        } else {
            id = -1;
        }
        return id;
    }

    private void openPatternLock() {
        Intent intent = PatternLockActivity.createIntent(AppHelper.getContext(), 3, null);
        LatinIME ime = LatinIME.getInstance();
        // The pattern-lock activity starts from the application context only while an input method
        // implementation exists; otherwise the click just closes the menu.
        if (ime.getInputMethodImpl() != null) {
            ime.getInputMethodImpl().hideSoftInput(0, null);
            AppHelper.getContext().startActivity(intent);
        }

        // Runs in both branches, so the menu never stays open after this entry is tapped.
        KeyboardHelper.closeModule(ModuleCreator.BOARD_MENU);
    }

    private void logMenuClick(Context context, String item, int redDotTypeId) {
        // Only whether the id is -1 matters; the id itself is not passed on. -1 logs a plain
        // click, any other value logs the same click with a push marker set to "1".
        if (redDotTypeId == -1) {
            TraceLogger.logMenuSettingSimple(context, "keyboard_menu_setting", item,
                    "item");
        } else {
            TraceLogger.logMenuSettingWithPush(context, "keyboard_menu_setting",
                    item, "item", "push", "1");
        }
    }

    private void openStickerSettings() {
        // Logged first, so the click is recorded even when the activity below can't start.
        TraceLogger.logMenuSettingSimple(
                AppHelper.getContext(), "keyboard_menu_setting",
                "pref_sticker2_suggestion_new", "item");
        Intent intent = Sticker2PopupSettingActivity.createIntent(AppHelper.getContext());
        LatinIME ime = LatinIME.getInstance();
        // The activity starts only when the input method implementation exists, and the menu
        // closes regardless.
        if (ime != null && ime.getInputMethodImpl() != null) {
            ime.getInputMethodImpl().hideSoftInput(0, null);
            AppHelper.getContext().startActivity(intent);
        }

        KeyboardHelper.closeModule(ModuleCreator.BOARD_MENU);
    }

    private void requestLocation(final Context context) {
        // Without fine location permission the click does nothing at all: no message, no
        // permission prompt.
        if (!PermissionUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
            return;
        }

        // Blocks a second fetch while one is outstanding. The flag is cleared once a result or a
        // failure arrives.
        if (locationPending) {
            return;
        }

        // Set before the message and the helper start, so a quick second tap already sees the
        // fetch as pending.
        locationPending = true;

        KeyboardHelper.showMessageResource(R.string.location_fetching, 0);

        // On success the coordinate string is sent to the current field through the keyboard
        // view's action listener, as if typed. Every callback path clears locationPending, early
        // returns included, so a later tap can fetch again.
        new LocationHelper(context, new LocationHelper.Callback() {

            @Override
            public void onLocated(String latLngStr) {
                KeyboardView view = KeyboardHelper.getKeyboardView();
                if (view == null) {
                    locationPending = false;
                    return;
                }

                view.getActionListener().onTextInput(latLngStr);
                locationPending = false;
            }

            @Override
            public void onFail() {
                LatinIME ime = LatinIME.getInstance();
                // Once the input method implementation is gone no failure message is shown, but
                // the flag is still cleared.
                if (ime.getInputMethodImpl() == null) {
                    locationPending = false;
                    return;
                }

                KeyboardHelper.showMessageResource(R.string.location_fail, 0);
                locationPending = false;
            }
        }).start();
    }

    private void openSettings() {
        Intent intent = NavigationActivity.createIntentWithSource(AppHelper.getContext(),
                "keyboard_setting");
        // NEW_TASK lets the application context, which is not an activity, start the activity;
        // CLEAR_TOP removes anything above an existing instance of it in that task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ACTION_OPEN_DRAWER", true);

        LatinIME ime = LatinIME.getInstance();
        if (ime.getInputMethodImpl() != null) {
            ime.getInputMethodImpl().hideSoftInput(0, null);
            AppHelper.getContext().startActivity(intent);
        }
        // Logged and the menu closed even when the activity was not started.
        TraceLogger.logMenuSetting(AppHelper.getContext(), "keyboard_menu_setting",
                "settings",
                "item");
        KeyboardHelper.closeModule(ModuleCreator.BOARD_MENU);
    }

    private void showPartnerAppsDialog(final Context context) {
        String[] arr = {"Real Madrid"};
        // Parallel to arr: the index the user taps selects both the label and the package, so the
        // two arrays must stay the same length.
        final String[] packages = {"com.example.keyboard.theme.realmadrid"};
        AlertDialog dialog = new AlertDialog.Builder(context).setItems(arr,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An installed package is launched in a new task; when the package manager
                        // has no launch intent for it, its market listing opens instead.
                        Intent intent = context.getPackageManager()
                                .getLaunchIntentForPackage(packages[which]);
                        if (intent != null) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {
                            AppLauncher.openMarket(context, packages[which]);
                        }
                        dialog.dismiss();
                    }
                }).setTitle("Partner Apps").create();

        // The dialog is built first but shown only when the keyboard view exists and is attached,
        // because its window token becomes the dialog's parent.
        KeyboardView view = KeyboardHelper.getKeyboardView();
        if (view == null) {
            return;
        }

        IBinder token = view.getWindowToken();
        if (token == null) {
            return;
        }

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // An input method has no activity window, so the dialog borrows the keyboard view's token
        // and the attached-dialog window type to be allowed on screen.
        params.token = token;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(params);
        // With the dialog focusable, this platform flag makes it behave as if it needs no input
        // method, so it can sit over the keyboard.
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.show();
    }

    private void openSizePanel() {
        View view = KeyboardHelper.getKeyboardView();
        // The panel needs an attached keyboard view; when either check fails nothing is logged and
        // the menu stays open.
        if (view == null) {
            return;
        }
        if (view.getWindowToken() == null) {
            return;
        }
        SizePanel panel = new SizePanel(LatinIME.getInstance(), view);
        // The size panel is shown through AdDisplayManager anchored to the keyboard view, and only
        // then is the click logged and the menu closed.
        AdDisplayManager.getInstance().show(view, panel);

        TraceLogger.logMenuSetting(AppHelper.getContext(), "keyboard_menu_setting",
                "size",
                "item");
        KeyboardHelper.closeModule(ModuleCreator.BOARD_MENU);
    }

    private void openLanguageChooser() {
        Intent intent = LanguageChooserActivity.createIntent(AppHelper.getContext());
        // Same drawer extra that openSettings sends to its activity.
        intent.putExtra("ACTION_OPEN_DRAWER", true);
        LatinIME ime = LatinIME.getInstance();
        // The activity starts only when the input method implementation exists, and the menu
        // closes regardless.
        if (ime != null && ime.getInputMethodImpl() != null) {
            ime.getInputMethodImpl().hideSoftInput(0, null);
            AppHelper.getContext().startActivity(intent);
        }
        KeyboardHelper.closeModule(ModuleCreator.BOARD_MENU);
    }

    /**
     * Builds a fresh list on each call; feature flags, sign-in state and preferences are read now,
     * so the list reflects this moment. Listeners capture context, pubId and loggedIn, and those
     * captured values stay fixed for the life of the returned items.
     */
    public ArrayList<MenuItem2> buildMenuItems(final Context context) {
        // Keyed by the same strings as the order arrays; each key is put at most once. Style,
        // customized, layout, sticker2_pop and ads are offered only when signed out.
        Map<String, MenuItem2> menuItems = new HashMap<>();

        // Read once per build and shared by every red-dot click in this list; a value stored later
        // is not seen until the next build.
        final int pubId = PrefUtils.getInt(context, "pub_id", -1);

        final SharedPreferences defaultSharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);

        ActionMenuItemBuilder languageBuilder = new ActionMenuItemBuilder()
                .setTitle(context.getResources().getString(R.string.subtype_locale))
                .setIconRes(R.drawable.menu_icon_language)
                .setClickListener(new ActionMenuItem.ClickListener() {
                    @Override
                    public void onClick(ActionMenuItem item) {
                        openLanguageChooser();
                    }
                });

        // The badge follows a boolean preference only in this mode. Otherwise the language item is
        // still built but never shown, since the arrays used then have no language slot.
        if (AppConfig2.SHOW_LANGUAGE_MENU) {
            languageBuilder.setRedDotChecker(new ActionMenuItem.RedDotChecker() {
                @Override
                public boolean check() {
                    return PrefUtils.getBoolean(
                            context, "menu_language_reddot", false);
                }
            });
        }

        menuItems.put("language", languageBuilder.build());

        // Update
        if (PromoManager.isUpdateAvailable(context)) {
            // The dot is fixed on rather than tied to a red-dot type, so a click does not clear
            // it, and the update click is always logged as a plain click.
            menuItems.put("force_update", new ActionMenuItemBuilder()
                    .setTitle(context.getResources().getString(R.string.update))
                    .setIconRes(R.drawable.menu_icon_update)
                    .setRedDot(true)
                    .setClickListener(new ActionMenuItem.ClickListener() {
                        @Override
                        public void onClick(ActionMenuItem item) {
                            AppLauncher.openMarket(context, AppLauncher.getMarketUrl(
                                    "utm_source%3Dkeyboard_menu"));
                            TraceLogger.logMenuSettingSimple(
                                    context, "keyboard_menu_setting",
                                    "update", "item");
                        }
                    })
                    .build());
        }

        // theme
        menuItems.put("theme", new ActionMenuItemBuilder()
                .setTitle(context.getResources().getString(R.string.edit_tool_bar_theme))
                .setIconRes(R.drawable.menu_icon_theme)
                .setRedDotType(PushMsgRedDots.RedDotsType.RD_KB_THEME)
                .setClickListener(new ActionMenuItem.ClickListener() {
                    @Override
                    public void onClick(ActionMenuItem item) {
                        // Each click toggles: a showing panel is hidden, otherwise it is shown
                        // with this item's title. The badge is consumed on every click, hiding
                        // included.
                        if (themePop.isShowing()) {
                            themePop.hide(container);
                        } else {
                            themePop.show(context, container,
                                    R.id.tab_animation_container, item.getTitle());
                        }
                        logMenuClick(context, "theme", consumeRedDot(item,
                                PushMsgRedDots.RedDotsType.RD_KB_THEME, pubId));
                    }
                }).build());

        // cool font
        if (CoolFont.isSupport()) {
            menuItems.put("cool_font", new ActionMenuItemBuilder()
                    .setTitle(context.getResources().getString(R.string.cool_font_entry))
                    .setIconRes(R.drawable.menu_icon_cool_font)
                    .setRedDotType(PushMsgRedDots.RedDotsType.RD_MENU_COOLFONT)
                    .setClickListener(new ActionMenuItem.ClickListener() {
                        @Override
                        public void onClick(ActionMenuItem item) {
                            // Fetched from CoolFont on the first click and kept in the field for
                            // later clicks and later builds.
                            if (coolFontPop == null) {
                                coolFontPop = CoolFont.getInstance().getCoolFontPop();
                            }
                            if (coolFontPop.isShowing()) {
                                coolFontPop.hide(container);
                            } else {
                                coolFontPop.show(context, container,
                                        R.id.tab_animation_container, item.getTitle());
                            }
                            logMenuClick(context, "cool_font", consumeRedDot(item,
                                    PushMsgRedDots.RedDotsType.RD_MENU_COOLFONT, pubId));
                        }
                    }).build());
        }

        // style
        if (AppConfig2.STYLE_MENU_ENABLED && !AccountManager2.getInstance().isLoggedIn()) {
            // Logged under the label emoji, not the map key style.
            menuItems.put("style", new ActionMenuItemBuilder()
                    .setTitle(context.getResources().getString(R.string.menu_style))
                    .setIconRes(R.drawable.menu_icon_emoji)
                    .setRedDotType(PushMsgRedDots.RedDotsType.RD_MENU_STYLE)
                    .setClickListener(new ActionMenuItem.ClickListener() {
                        @Override
                        public void onClick(ActionMenuItem item) {
                            if (stylePop.isShowing()) {
                                stylePop.hide(container);
                            } else {
                                stylePop.show(context, container,
                                        R.id.tab_animation_container, item.getTitle());
                            }
                            logMenuClick(context, "emoji", consumeRedDot(item,
                                    PushMsgRedDots.RedDotsType.RD_MENU_STYLE, pubId));
                        }
                    }).build());
        }

        // magic text
        boolean isMagicTextSupported = MagicTextGate.isSupported();
        // Both results are kept because the like-us entry below uses them again.
        boolean isMagicTextEnabled = MagicTextGate.isEnabled();
        // The magic text entry needs both checks to pass.
        if (isMagicTextSupported && isMagicTextEnabled) {
            menuItems.put("magic_text", new ActionMenuItemBuilder()
                    .setTitle(context.getResources().getString(R.string.magic_text_setting_entry))
                    .setIconRes(R.drawable.menu_icon_magic_text)
                    .setRedDotType(PushMsgRedDots.RedDotsType.RD_KB_MAGIC_TEXT)
                    .setClickListener(new ActionMenuItem.ClickListener() {
                        @Override
                        public void onClick(ActionMenuItem item) {
                            if (magicTextPop == null) {
                                magicTextPop = new MagicTextPop();
                            }
                            if (magicTextPop.isShowing()) {
                                magicTextPop.hide(container);
                            } else {
                                magicTextPop.show(context, container,
                                        R.id.tab_animation_container, item.getTitle());
                            }
                            logMenuClick(context, "magic_text", consumeRedDot(item,
                                    PushMsgRedDots.RedDotsType.RD_KB_MAGIC_TEXT, pubId));
                        }
                    }).build());
        }

        // custom theme
        if (!AccountManager2.getInstance().isLoggedIn()) {
            menuItems.put("customized", new ActionMenuItemBuilder()
                    .setTitle(context.getResources().getString(R.string.customized))
                    .setIconRes(R.drawable.menu_icon_customized)
                    .setClickListener(new ActionMenuItem.ClickListener() {
                        @Override
                        public void onClick(ActionMenuItem item) {
                            // Hiding the soft input depends on the implementation existing, but
                            // the creator activity starts either way; NEW_TASK lets a non-activity
                            // context start it.
                            if (LatinIME.getInstance().getInputMethodImpl() != null) {
                                LatinIME.getInstance().getInputMethodImpl().hideSoftInput(0, null);
                            }
                            Intent intent = ThemeCreatorActivity.createIntent(context);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            logMenuClick(context, "customized_theme", -1);
                        }
                    }).build());
        }

        // clipboard
        menuItems.put("clipboard", new ActionMenuItemBuilder()
                .setTitle(context.getResources().getString(R.string.clip_board))
                .setIconRes(R.drawable.menu_icon_clipboard)
                .setClickListener(new ActionMenuItem.ClickListener() {
                    @Override
                    public void onClick(ActionMenuItem item) {
                        // Same toggle as the theme panel, but with no badge, so the click is
                        // always logged as plain.
                        if (clipboardPop.isShowing()) {
                            clipboardPop.hide(container);
                        } else {
                            clipboardPop.show(context, container,
                                    R.id.tab_animation_container, item.getTitle());
                        }
                        // The clipboard click is logged on both show and hide, under the label
                        // clip_board.
                        logMenuClick(context, "clip_board", -1);
                    }
                }).build());

        // selector
        menuItems.put("selector", new ActionMenuItemBuilder()
                .setTitle(context.getResources().getString(R.string.edit_tool_bar_selector))
                .setIconRes(R.drawable.menu_icon_selector)
                .setClickListener(new ActionMenuItem.ClickListener() {
                    @Override
                    public void onClick(ActionMenuItem item) {
                        // Same toggle as the clipboard panel, logged under the label selector.
                        if (selectorPop.isShowing()) {
                            selectorPop.hide(container);
                        } else {
                            selectorPop.show(context, container,
                                    R.id.tab_animation_container, item.getTitle());
                        }
                        logMenuClick(context, "selector", -1);
                    }
                }).build());

        // setting
        menuItems.put("setting", new ActionMenuItemBuilder()
                .setTitle(context.getResources().getString(R.string.spoken_description_settings))
                .setIconRes(R.drawable.menu_icon_setting)
                .setClickListener(new ActionMenuItem.ClickListener() {
                    @Override
                    public void onClick(ActionMenuItem item) {
                        // All launching, logging and menu closing happen inside openSettings.
                        openSettings();
                    }
                }).build());

        // layout
        if (!AccountManager2.getInstance().isLoggedIn()) {
            menuItems.put("layout", new ActionMenuItemBuilder()
                    .setTitle(context.getResources().getString(R.string.layout))
                    .setIconRes(R.drawable.menu_icon_layout)
                    .setClickListener(new ActionMenuItem.ClickListener() {
                        @Override
                        public void onClick(ActionMenuItem item) {
                            // Same toggle as the other panels, but layout logs no click event.
                            if (layoutPop.isShowing()) {
                                layoutPop.hide(container);
                            } else {
                                layoutPop.show(context, container,
                                        R.id.tab_animation_container, item.getTitle());
                            }
                        }
                    }).build());
        }

        // size
        menuItems.put("size", new ActionMenuItemBuilder()
                .setTitle(context.getResources().getString(R.string.edit_tool_bar_size))
                .setIconRes(R.drawable.menu_icon_size)
                .setClickListener(new ActionMenuItem.ClickListener() {
                    @Override
                    public void onClick(ActionMenuItem item) {
                        // openSizePanel closes the menu only when the panel could be shown.
                        openSizePanel();
                    }
                }).build());

        // location
        if (AppConfig2.LOCATION_MENU_ENABLED) {
            menuItems.put("location", new ActionMenuItemBuilder()
                    .setTitle(context.getResources().getString(R.string.location_title))
                    .setIconRes(R.drawable.menu_icon_location)
                    .setClickListener(new ActionMenuItem.ClickListener() {
                        @Override
                        public void onClick(ActionMenuItem item) {
                            // The click is logged before the permission check, so it is recorded
                            // even when requestLocation returns at once.
                            TraceLogger.logMenuSetting(context, "keyboard_menu_setting",
                                    "location", "item");
                            requestLocation(context);
                        }
                    }).build());
        }

        // switch keyboard: the feature-switch popup offers the partner's keyboard, or while
        // signed in the default one back
        final boolean loggedIn = AccountManager2.getInstance().isLoggedIn();
        menuItems.put("switch_to", new ActionMenuItemBuilder()
                .setTitle(context.getResources().getString(R.string.english_ime_name))
                .setIconRes(R.mipmap.ic_launcher_keyboard)
                .setClickListener(new ActionMenuItem.ClickListener() {
                    @Override
                    public void onClick(ActionMenuItem item) {
                        // loggedIn was fixed at build time: popup mode 1 while signed in, 2
                        // otherwise. The feature name used in the log below is read at click time.
                        AdDisplayManager.getInstance().show(container, new FeatureSwitchPopup(loggedIn ? 1 : 2));
                        final Analytics.Params params = Analytics.newParams();
                        params.putParam("switch_to", loggedIn ? "default" : AccountManager2.getInstance().featureName);
                        TraceLogger.logMenuSettingParams(
                                context,
                                "keyboard_menu_setting",
                                "switch_keyboard",
                                "item", params);
                    }
                }).build());
        if (loggedIn) {
            // The "show" event is logged on every build while signed in, not on click.
            TraceLogger.logMenuSettingSimple(context,
                    "keyboard_menu_setting", "maui", "show");
        } else {
            // magicText and like us are mutually exclusive
            if (AppConfig2.LIKE_US_MENU_ENABLED && (!isMagicTextSupported || !isMagicTextEnabled)) {
                // facebook
                menuItems.put("like_us", new ActionMenuItemBuilder()
                        .setTitle(context.getResources().getString(R.string.edit_tool_bar_facebook))
                        .setIconRes(R.drawable.menu_icon_like_us)
                        .setClickListener(new ActionMenuItem.ClickListener() {
                            @Override
                            public void onClick(ActionMenuItem item) {
                                // The click is logged before the link goes to LinkOpener, which
                                // gets an app link first and a web link second.
                                logMenuClick(context, "fb", -1);
                                LinkOpener.open(AppHelper.getContext(),
                                        "fb://page/1000000000000000",
                                        "https://www.facebook.com/SamplePage");
                            }
                        }).build());
            }
        }

        // sticker2 popup
        if (!AccountManager2.getInstance().isLoggedIn() &&
                StickerSuggestionManager.getInstance().isStickerEnabled(context)) {
            // Needs a signed-out user and sticker suggestions enabled for this context at build
            // time.
            menuItems.put("sticker2_pop", new ActionMenuItemBuilder()
                    .setTitle(context.getResources().getString(R.string.sticker_menu_name))
                    .setIconRes(R.drawable.menu_icon_sticker2_pop_on)
                    .setClickListener(new ActionMenuItem.ClickListener() {
                        @Override
                        public void onClick(ActionMenuItem item) {
                            // openStickerSettings logs, tries to start the sticker settings
                            // activity and closes the menu.
                            openStickerSettings();
                        }
                    }).build());
        }

        // App Lock
        if (AppLockManager.getInstance().isLockFeatureActive()) {
            // Only DEFAULT_ORDER has an app_lock slot, so this entry appears only while the
            // language entry is enabled.
            menuItems.put("app_lock", new ActionMenuItemBuilder()
                    .setTitle(context.getResources().getString(R.string.title_app_lock))
                    .setIconRes(R.drawable.ic_menu_app_lock)
                    .setClickListener(new ActionMenuItem.ClickListener() {
                        @Override
                        public void onClick(ActionMenuItem item) {
                            // openPatternLock hides the soft input, starts the lock screen and
                            // closes the menu.
                            openPatternLock();
                        }
                    }).build());
        }

        // sound
        menuItems.put("sound", new SwitchMenuItem.Builder(context)
                .setTitle(context.getResources().getString(R.string.title_sound))
                .setOnIconRes(R.drawable.menu_icon_sound_on)
                .setOffIconRes(R.drawable.menu_icon_sound_off)
                .setPrefKey("sound_on")
                .setStateProvider(new SwitchMenuItem.StateProvider() {
                    @Override
                    public boolean isOn() {
                        // State is read from the default shared preferences with resource
                        // defaults, while a toggle is written through the settings service.
                        return KeyboardPrefs.isSoundEnabledPref(
                                defaultSharedPreferences, context.getResources());
                    }
                })
                .setListener(new SwitchMenuItem.OnToggleListener() {
                    @Override
                    public void onToggled(SwitchMenuItem item) {
                        ((KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING))
                                .setSoundOn(item.isChecked());
                    }
                })
                .build());

        if (AppConfig2.PARTNER_APPS_MENU_ENABLED) {
            // The title is a literal rather than a string resource and matches the dialog's own
            // title.
            menuItems.put("pa_menu", new ActionMenuItemBuilder()
                    .setTitle("Partner Apps")
                    .setIconRes(R.drawable.menu_icon_pa)
                    .setClickListener(new ActionMenuItem.ClickListener() {
                        @Override
                        public void onClick(ActionMenuItem item) {
                            // The dialog shows only if the keyboard view is attached at click
                            // time; otherwise the click does nothing.
                            showPartnerAppsDialog(context);
                        }
                    }).build());
        }

        // The ad entry and vibrate exclude each other: when ads are allowed for a signed-out user,
        // vibrate is not built.
        if (!AccountManager2.getInstance().isLoggedIn() &&
                AdHelper.getInstance().isAdEnabled(context.getApplicationContext(),
                        "menu")) {
            menuItems.put("ads", new NativeAdMenuItem.Builder()
                    .setTitle(context.getResources().getString(R.string.option_ads_entry_text))
                    .setIconRes(R.drawable.menu_icon_ads)
                    .setClickListener(new ActionMenuItem.ClickListener() {
                        @Override
                        public void onClick(ActionMenuItem item) {
                        }
                    }).build());
        } else {
            // vibrate
            menuItems.put("vibrate", new SwitchMenuItem.Builder(context)
                    .setTitle(context.getResources().getString(R.string.vibrate))
                    .setOnIconRes(R.drawable.menu_icon_vibrate_on)
                    .setOffIconRes(R.drawable.menu_icon_vibrate_off)
                    .setPrefKey("vibrate_on")
                    .setStateProvider(new SwitchMenuItem.StateProvider() {
                        @Override
                        public boolean isOn() {
                            // Unlike sound, vibrate reads its state from the settings service, the
                            // same object its toggle writes to.
                            return ((KeyboardPrefs) ServiceManager.getService(
                                    ServiceCreator.SERVICE_SETTING))
                                    .isVibrateOn();
                        }
                    })
                    .setListener(new SwitchMenuItem.OnToggleListener() {
                        @Override
                        public void onToggled(SwitchMenuItem item) {
                            ((KeyboardPrefs) ServiceManager.getService(
                                    ServiceCreator.SERVICE_SETTING))
                                    .setVibrateOn(item.isChecked());
                        }
                    })
                    .build());
        }

        ArrayList<MenuItem2> itemArray = new ArrayList<>();
        String[] orders;
        // The language flag takes priority when picking the order.
        if (AppConfig2.SHOW_LANGUAGE_MENU) {
            orders = DEFAULT_ORDER;
        } else if ("auto".startsWith("ikeyboard")) {
            orders = IKEYBOARD_ORDER;
        } else {
            orders = OTHER_ORDER;
        }

        // Keys missing from the map are skipped, and map entries the chosen order does not list
        // are dropped, so the list can be shorter than the array.
        for (String title : orders) {
            if (menuItems.containsKey(title)) {
                itemArray.add(menuItems.get(title));
            }
        }

        // the ad entry replaces whatever sits in the eighth slot
        if (menuItems.containsKey("ads")) {
            // ads is in no order array, so it enters the list only here. Example with OTHER_ORDER,
            // style enabled, and no update, cool font or magic text: theme, style, customized,
            // clipboard, selector, setting, layout and size fill indices 0 to 7, so size is
            // replaced by the ad.
            itemArray.set(7, menuItems.get("ads"));
        }

        // The caller gets a new list it can change without touching this factory's state.
        return itemArray;
    }
}
