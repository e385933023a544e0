/*
 * Builds the toolbar entry buttons for the suggestion strip. createDefaultEntries and
 * createVoiceEntries decide which EntryModel items appear, from build flags, remote config,
 * account restriction, network, orientation and the current theme. createEntryView turns one model
 * into a fixed-size view, and bindEntry wraps that view in an EntryHolder and attaches the
 * behaviour handler for its type, so a view must be created before it is bound. The class keeps no
 * state of its own; every decision reads singletons at call time.
 */
package com.bralerix.inputmethod.keyboard.ui.support;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kikatech.featureconfig.FeatureConfigManager;
import com.bralerix.application.AppHelper;
import com.bralerix.applock.AppLockManager;
import com.bralerix.inputmethod.keyboard.ui.module.base.EntryHolder;
import com.bralerix.inputmethod.keyboard.ui.entry.AppLockEntry;
import com.bralerix.inputmethod.keyboard.ui.entry.KeyboardHideEntry;
import com.bralerix.inputmethod.keyboard.ui.entry.MagicTextEntry;
import com.bralerix.inputmethod.keyboard.ui.entry.MemeEntry;
import com.bralerix.inputmethod.keyboard.ui.entry.NewsEntry;
import com.bralerix.inputmethod.keyboard.ui.entry.PromotionEntry;
import com.bralerix.inputmethod.keyboard.ui.entry.PushRefreshEntry;
import com.bralerix.inputmethod.keyboard.ui.entry.StickerHandler;
import com.bralerix.inputmethod.keyboard.ui.entry.ThemeShortcutHandler;
import com.bralerix.inputmethod.keyboard.ui.entry.ToolbarAdEntry;
import com.bralerix.inputmethod.keyboard.ui.entry.VoiceHandler;
import com.bralerix.inputmethod.keyboard.ui.entry.VoiceSuggestionHandler;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.view.common.ThemeButton;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.font.FontTheme;
import com.bralerix.keyboardtheme.installedapk.InstalledTheme;
import com.bralerix.manager.AccountManager2;
import com.bralerix.meme.MemeManager;
import com.bralerix.util.NetworkUtils;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

public class EntryViewFactory {

    /**
     * Wraps the entry's button in a RelativeLayout whose width is the entry icon size and whose
     * height is the strip height, so every entry takes the same slot whatever its image. When the
     * model asks for a red dot, a second ImageView is added on top.
     */
    public static View createEntryView(EntryModel model, Context context) {
        int holderHeight = context.getResources().getDimensionPixelSize(R.dimen.suggestions_strip_height);
        int holderWidth = context.getResources().getDimensionPixelSize(R.dimen.function_entry_icon_size);
        RelativeLayout root = new RelativeLayout(context);
        RelativeLayout.LayoutParams param;
        param = new RelativeLayout.LayoutParams(holderWidth, holderHeight);

        root.setLayoutParams(param);
        root.addView(createImageButton(model, context));
        // The dot is added after the button so it draws above it. It is right-aligned and
        // vertically centred, then pushed inward by the right and bottom padding dimensions.
        if (model.isRedDot()) {
            ImageView icon = new ImageView(context);
            param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            param.addRule(RelativeLayout.CENTER_VERTICAL);
            icon.setLayoutParams(param);
            icon.setPadding(0, 0, context.getResources().getDimensionPixelSize(R.dimen.function_entry_red_dot_padding_right),
                    context.getResources().getDimensionPixelSize(R.dimen.function_entry_red_dot_padding_bottom));

            icon.setImageResource(R.drawable.menu_red_dot);
            icon.setId(R.id.entry_red_dot);
            root.addView(icon);
        }

        return root;
    }

    /**
     * Creates a new holder around the view each call. For the model's type, it attaches a freshly
     * made handler and calls bind on whatever attach returns. Types with no case, such as
     * ENTRY_EXPERIENCE, which createDefaultEntries can add, fall to default and get a holder with
     * nothing attached.
     */
    public static EntryHolder bindEntry(View view, EntryModel model) {
        EntryHolder viewHolder = new EntryHolder(view);
        switch (model.entryType()) {
            case ENTRY_MORE_OPTION:
                viewHolder.attach(new PushRefreshEntry()).bind(model);
                break;
            case ENTRY_THEME_SHORTCUT:
                viewHolder.attach(new ThemeShortcutHandler()).bind(model);
                break;
            case ENTRY_HIDE:
                viewHolder.attach(new KeyboardHideEntry()).bind(model);
                break;
            case ENTRY_STICKER:
                viewHolder.attach(new StickerHandler()).bind(model);
                break;
            case ENTRY_OPEN_PLATFORM:
                viewHolder.attach(new NewsEntry()).bind(model);
                break;
            case ENTRY_AD:
                viewHolder.attach(new ToolbarAdEntry()).bind(model);
                break;
            case ENTRY_MEME:
                viewHolder.attach(new MemeEntry()).bind(model);
                break;
            case ENTRY_MAGIC_TEXT:
                viewHolder.attach(new MagicTextEntry()).bind(model);
                break;
            case ENTRY_LOGO:
                viewHolder.attach(new PromotionEntry()).bind(model);
                break;
            case ENTRY_VOICE:
                viewHolder.attach(new VoiceHandler()).bind(model);
                break;
            case ENTRY_VOICE_SUGGESTION:
                viewHolder.attach(new VoiceSuggestionHandler()).bind(model);
                break;
            case ENTRY_APP_LOCK:
                viewHolder.attach(new AppLockEntry()).bind(model);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    /**
     * List order is fixed: more-options first, then the optional left entries, an optional theme
     * ad, the right-side entries, and the logo last. Every condition is read on each call, so a
     * new call reflects the current account, network, orientation and theme.
     */
    public static List<EntryModel> createDefaultEntries() {
        List<EntryModel> list = new ArrayList<>();
        // Always present and always flagged with a red dot.
        list.add(new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_MORE_OPTION)
                .setPos(EntryModel.EntryPos.POS_LEFT)
                .setRedDot(true)
                .setThemeImageId(R.drawable.more_option_button)
                .setThemeBackground("suggestionMenuKeyBackground")
                .builder());
        // The remote value defaults to 1, so the theme shortcut shows unless the config holds
        // another value. A simple toolbar shows it regardless of the config.
        if (AppConfig2.SIMPLE_TOOLBAR || FeatureConfigManager.getInstance().getInt("keyboard_menu_theme", 1) == 1) {
            list.add(new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_THEME_SHORTCUT)
                    .setPos(EntryModel.EntryPos.POS_LEFT)
                    .setThemeImageId(R.drawable.ic_keyboard_theme)
                    .setThemeBackground("suggestionMenuKeyBackground")
                    .builder());
        }

        // add app lock
        if (AppLockManager.getInstance().needsSetup()) {
            list.add(new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_APP_LOCK)
                    .setPos(EntryModel.EntryPos.POS_LEFT)
                    .setThemeImageId(R.drawable.ic_function_entry_app_lock)
                    .setThemeBackground("suggestionMenuKeyBackground")
                    .builder());
        }

        if (AppConfig2.ENABLE_EXPERIENCE) {
            list.add(new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_EXPERIENCE)
                    .setPos(EntryModel.EntryPos.POS_LEFT)
                    .setThemeImageId(R.drawable.ic_experience)
                    .setThemeBackground("suggestionMenuKeyBackground")
                    .builder());
        }

        if (AppConfig2.ENABLE_MAGIC_TEXT && !AccountManager2.getInstance().isRestricted()) {
            list.add(new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_MAGIC_TEXT)
                    .setPos(EntryModel.EntryPos.POS_LEFT)
                    .setThemeImageId(R.drawable.btn_magic_text_shortcut)
                    .setThemeBackground("suggestionMenuKeyBackground")
                    .builder());
        }

        // theme type 2: installed theme, theme type 5: font theme
        if (ThemeManager.getInstance().getCurrentThemeType() == 2) {
            // Theme type 2 is cast to InstalledTheme. The ad entry is added only when the theme
            // both carries the ad image and has its toolbar ad enabled.
            InstalledTheme installedTheme = (InstalledTheme) ThemeManager.getInstance().getCurrentTheme();
            if (installedTheme.getResources().getDrawable("keyboard_toolbar_ad_image") != null
                    && installedTheme.getResources().toolbarAdEnabled) {
                list.add(new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_AD)
                        .setPos(EntryModel.EntryPos.POS_RIGHT)
                        .setSupportTheme(false)
                        .builder());
            }
        } else if (ThemeManager.getInstance().getCurrentThemeType() == 5) {
            // Theme type 5 is cast to FontTheme and only needs the ad image. Ad entries turn
            // theming off, so createImageButton shows them through setImageResource.
            if (((FontTheme) ThemeManager.getInstance().getCurrentTheme()).getImage("keyboard_toolbar_ad_image") != null) {
                list.add(new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_AD)
                        .setPos(EntryModel.EntryPos.POS_RIGHT)
                        .setSupportTheme(false)
                        .builder());
            }
        }

        // A simple toolbar skips this whole right-side block: open platform, sticker, voice and
        // meme.
        if (!AppConfig2.SIMPLE_TOOLBAR) {
            if (NetworkUtils.isNetworkAvailable(AppHelper.getContext())) {
                // Open platform needs a network connection, an unrestricted account and portrait
                // orientation. All three are read from the application context, not the keyboard's
                // context.
                if (!AccountManager2.getInstance().isRestricted()
                        && AppHelper.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    list.add(new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_OPEN_PLATFORM)
                            .setPos(EntryModel.EntryPos.POS_RIGHT)
                            .setRedDot(true)
                            .setThemeImageId(R.drawable.ic_op_entrance_a1)
                            .setThemeBackground("suggestionMenuKeyBackground")
                            .builder());
                }
            }

            list.add(new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_STICKER)
                    .setPos(EntryModel.EntryPos.POS_RIGHT)
                    .setThemeImageId(R.drawable.btn_gif_emoji)
                    .setThemeBackground("suggestionMenuKeyBackground")
                    .builder());

            list.add(new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_VOICE)
                    .setPos(EntryModel.EntryPos.POS_RIGHT)
                    .setThemeImageId(R.drawable.ic_keyboard_bar_vioce)
                    .setThemeBackground("suggestionMenuKeyBackground")
                    .builder());

            // Meme is added only when the meme feature is available and the account is
            // unrestricted.
            if (MemeManager.getInstance().isAvailable() && !AccountManager2.getInstance().isRestricted()) {
                list.add(new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_MEME)
                        .setPos(EntryModel.EntryPos.POS_RIGHT)
                        .setThemeImageId(R.drawable.ic_meme_icon)
                        .setThemeBackground("suggestionMenuKeyBackground")
                        .builder());
            }
        }

        // Always appended last and centred. It is themed by image name, not by resource id.
        list.add(new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_LOGO)
                .setPos(EntryModel.EntryPos.POS_CENTER)
                .setThemeImageName("suggestionLogo")
                .setThemeBackground("suggestionMenuKeyBackground")
                .setSupportTheme(true)
                .builder());
        return list;
    }

    /**
     * Makes a centred ThemeButton with the fixed id entry_image_button. Themed models pass the
     * image name, background key and resource id to setThemeDrawables; all other models just show
     * their resource id.
     */
    private static View createImageButton(EntryModel model, Context context) {
        ThemeButton iButton = new ThemeButton(context);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        iButton.setLayoutParams(param);
        iButton.setScaleType(ImageView.ScaleType.CENTER);
        iButton.setId(R.id.entry_image_button);
        if (model.isSupportTheme()) {
            iButton.setThemeDrawables(model.getThemeImageName(), model.getThemeBackground(), model
                    .getThemeImageId());
        } else {
            iButton.setImageResource(model.getThemeImageId());
        }
        return iButton;
    }

    /**
     * Meme comes first when available, then voice suggestion. Neither entry gets a position.
     * Unlike in createDefaultEntries, the meme entry here does not check account restriction.
     */
    public static List<EntryModel> createVoiceEntries() {
        List<EntryModel> list = new ArrayList<>();
        if (MemeManager.getInstance().isAvailable()) {
            list.add(new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_MEME)
                    .setThemeImageId(R.drawable.ic_meme_icon)
                    .setThemeBackground("suggestionMenuKeyBackground")
                    .builder());
        }
        list.add(new EntryModel.EntryBuilder(EntryModel.EntryType.ENTRY_VOICE_SUGGESTION)
                .setThemeImageId(R.drawable.ic_keyboard_bar_vioce)
                .setThemeBackground("suggestionMenuKeyBackground")
                .builder());
        return list;
    }

    /**
     * Three columns for an unrestricted account, two otherwise.
     */
    public static int getColumnCount() {
        boolean isLogin = !AccountManager2.getInstance().isRestricted();
        return isLogin ? 3 : 2;
    }
}
