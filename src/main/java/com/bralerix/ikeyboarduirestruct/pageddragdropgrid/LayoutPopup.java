/*
 * Offers three keyboard layouts (normal, split and one-hand), marks the current one and applies
 * the one the user taps. setupViews tints the labels and icons with the theme colour and hides the
 * split option when the input root is not visible. It marks one-hand first, else split, else
 * normal. onClick updates KeyboardPrefs, then clears the layout cache and reloads or resizes the
 * input module as needed, and logs the choice. It ends with reset, which drops the group
 * references and closes the board menu, so each popup applies a single choice.
 */
package com.bralerix.ikeyboarduirestruct.pageddragdropgrid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.KeyboardLayoutSet;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.module.board.KeyboardModule;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.keyboardtheme.ThemeManager;
import com.qisiemoji.inputmethod.R;

public class LayoutPopup extends BasePopup implements View.OnClickListener {
    /**
     * Theme colour used both for the label text and as the multiply filter on the icons; it falls
     * back to Color.TRANSPARENT when the theme has no value.
     */
    protected int textColor;
    protected AppCompatTextView normalLabel;
    protected AppCompatTextView splitLabel;
    protected AppCompatTextView oneHandLabel;

    private Context context;
    private LatinIME inputService;
    /**
     * Read once during setup; when false, the split group is hidden and can never be preselected.
     */
    private boolean splitAvailable;
    private ViewGroup normalGroup;
    private ViewGroup splitGroup;
    private ViewGroup oneHandGroup;

    private LayoutPopup(Context context, View view) {
        super(view);
        this.context = context;
        this.inputService = LatinIME.getInstance();

        setupViews();
    }

    public static LayoutPopup create(Context context) {
        // The layout's root must be a SettingsLinearLayout, since both this cast and the one in
        // setupViews depend on it.
        SettingsLinearLayout view = (SettingsLinearLayout) View.inflate(context, R.layout.popup_layout, null);
        return new LayoutPopup(context, view);
    }

    private void setupViews() {
        textColor = ThemeManager.getInstance().getColor("colorSuggested", Color.TRANSPARENT);
        splitAvailable = KeyboardHelper.isInputRootVisible();

        SettingsLinearLayout layout = (SettingsLinearLayout) getContentView();

        normalGroup = (ViewGroup) layout.findViewById(R.id.normal);
        splitGroup = (ViewGroup) layout.findViewById(R.id.split);
        oneHandGroup = (ViewGroup) layout.findViewById(R.id.one_hand);

        // Each group's first child must be its AppCompatTextView label.
        normalLabel = (AppCompatTextView) normalGroup.getChildAt(0);
        normalLabel.setTextColor(textColor);
        splitLabel = (AppCompatTextView) splitGroup.getChildAt(0);
        splitLabel.setTextColor(textColor);

        oneHandLabel = (AppCompatTextView) oneHandGroup.getChildAt(0);
        oneHandLabel.setTextColor(textColor);

        normalLabel.setCompoundDrawablesWithIntrinsicBounds(null, getTintedDrawable(R.drawable.menu_layout_normal), null, null);
        splitLabel.setCompoundDrawablesWithIntrinsicBounds(null, getTintedDrawable(R.drawable.menu_layout_slip), null, null);
        oneHandLabel.setCompoundDrawablesWithIntrinsicBounds(null, getTintedDrawable(R.drawable.menu_layout_one_hand), null, null);

        KeyboardPrefs settings = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
        // All groups are cleared first, so exactly one ends up activated. One-hand takes
        // precedence: if one-hand and split are both enabled, only one-hand is marked.
        normalGroup.setActivated(false);
        splitGroup.setActivated(false);
        oneHandGroup.setActivated(false);

        if (!splitAvailable)
            splitGroup.setVisibility(View.GONE);

        if (KeyboardPrefs.isOneHandEnabled()) {
            oneHandGroup.setActivated(true);
            layout.findViewById(R.id.one_hand_selected).setVisibility(View.VISIBLE);
        } else if (splitAvailable && settings.isKeyboardLandSeparate()) {
            splitGroup.setActivated(true);
            layout.findViewById(R.id.split_selected).setVisibility(View.VISIBLE);
        } else {
            normalGroup.setActivated(true);
            layout.findViewById(R.id.normal_selected).setVisibility(View.VISIBLE);
        }

        normalGroup.setOnClickListener(this);
        splitGroup.setOnClickListener(this);
        oneHandGroup.setOnClickListener(this);
    }

    /**
     * MULTIPLY scales each colour channel of the icon by textColor, so white areas take the theme
     * colour. A missing drawable is returned as null.
     */
    public Drawable getTintedDrawable(int id) {
        Drawable defaultDrawable = ResourcesCompat.getDrawable(context.getResources(), id, null);
        if (defaultDrawable != null) {
            defaultDrawable.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
        }
        return defaultDrawable;
    }

    /**
     * Nulling the groups makes any later click return at the null check in onClick.
     */
    public void reset() {
        normalGroup = null;
        splitGroup = null;
        oneHandGroup = null;

        KeyboardHelper.closeModule(ModuleCreator.BOARD_MENU);
    }

    @Override
    public void onClick(View v) {
        if (context == null) {
            reset();
            return;
        }

        // The group references are null after reset, so a second tap on the same popup changes
        // nothing.
        if (normalGroup == null || splitGroup == null || oneHandGroup == null) {
            return;
        }

        normalGroup.setActivated(false);
        splitGroup.setActivated(false);
        oneHandGroup.setActivated(false);

        boolean isOneHandEnabled = KeyboardPrefs.isOneHandEnabled();
        // The other groups were cleared just above, so only the tapped group is shown as
        // activated.
        v.setActivated(true);
        KeyboardPrefs settings = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
        switch (v.getId()) {
            case R.id.normal:
                // Choosing normal leaves one-hand mode and restores full width. If split is set,
                // it clears that setting, clears the layout cache and reloads the keyboard. Normal
                // is logged in every case.
                if (isOneHandEnabled) {
                    KeyboardPrefs.setOneHandEnabled(false);
                    KeyboardModule inputModule = (KeyboardModule) KeyboardHelper.getModule(ModuleCreator.BOARD_INPUT);
                    if (inputModule != null) {
                        inputModule.setFullWidth();
                    }
                }
                if (settings.isKeyboardLandSeparate()) {
                    settings.setKeyboardLandSeparate(false);
                    KeyboardLayoutSet.clearKeyboardCache();
                    KeyboardHelper.getController().reloadKeyboard();
                }
                TraceLogger.logEvent(inputService, "keyboard_menu_layout", "normal", "item");
                break;
            case R.id.split:
                // If split is already set, this branch does nothing and logs nothing. Otherwise it
                // leaves one-hand mode, enables split, clears the cache and reloads the keyboard.
                if (!settings.isKeyboardLandSeparate()) {
                    if (isOneHandEnabled) {
                        KeyboardPrefs.setOneHandEnabled(false);
                        KeyboardModule inputModule = (KeyboardModule) KeyboardHelper.getModule(ModuleCreator.BOARD_INPUT);
                        if (inputModule != null) {
                            inputModule.setFullWidth();
                        }
                    }
                    settings.setKeyboardLandSeparate(true);
                    KeyboardLayoutSet.clearKeyboardCache();
                    KeyboardHelper.getController().reloadKeyboard();
                    TraceLogger.logEvent(inputService, "keyboard_menu_layout", "split", "item");
                }
                break;
            case R.id.one_hand:
                // Choosing one-hand clears the split setting and the layout cache when set, then
                // enables one-hand mode and switches the input module only if it is not already
                // on.
                if (settings.isKeyboardLandSeparate()) {
                    settings.setKeyboardLandSeparate(false);
                    KeyboardLayoutSet.clearKeyboardCache();
                }
                if (!isOneHandEnabled) {
                    KeyboardPrefs.setOneHandEnabled(true);
                    KeyboardModule inputModule = (KeyboardModule) KeyboardHelper.getModule(ModuleCreator.BOARD_INPUT);
                    if (inputModule != null) {
                        inputModule.setOneHandMode();
                    }
                }
                TraceLogger.logEvent(inputService, "keyboard_menu_layout", "one_hand", "item");
                break;
            default:
                break;
        }
        // Runs after every click, including an unknown view id, so the menu always closes.
        reset();
    }
}
