/*
 * Looks up colors, drawables, strings, integers and raw files in the package of its context by
 * building "<package>:<type>/<name><suffix>" names and resolving them with getIdentifier. For
 * example, with suffix "_blue", getColor("key_text_color", d) searches color/key_text_color_blue
 * and returns d when it is absent. Missing resources yield 0, null or the caller's default, and
 * lookup exceptions are logged and handled the same way. The constructor preloads every symbol
 * drawable and reads the toolbar ad strings, and the key preview state list is built on first
 * request and then reused.
 */
package com.bralerix.keyboardtheme.installedapk;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.TextUtils;

import com.bralerix.modularization.Font;
import com.bralerix.modularization.Theme;
import com.qisiemoji.inputmethod.R;

public class ThemeResources {

    /**
     * Value of the isFlatLayout integer that marks a flat layout; applyFont copies it into
     * flatLayout.
     */
    public static final int LAYOUT_CONFIG_FLAT = 1;
    private static final String SYMBOL_SUFFIX = "";
    /**
     * The position in this array is the key code used by getDrawableAt, so inserting or reordering
     * names shifts which icon each code gets; the space name sits at both 4 and 10.
     */
    private static final String[] SYMBOL_NAMES =
            {"undefined", "sym_keyboard_shift", "sym_keyboard_delete", "sym_keyboard_settings",
                    "sym_keyboard_space", "sym_keyboard_return", "sym_keyboard_search_keyboard",
                    "sym_keyboard_tab", "sym_keyboard_mic", "sym_keyboard_label_mic",
                    "sym_keyboard_space", "sym_keyboard_shift_locked", "sym_keyboard_voice_off",
                    "sym_keyboard_feedback_tab", "sym_keyboard_language_switch",
                    "sym_keyboard_zwnj", "sym_keyboard_zwj", "sym_keyboard_smiley",
                    "sym_keyboard_arrow_key_up", "sym_keyboard_arrow_key_down",
                    "sym_keyboard_arrow_key_left", "sym_keyboard_arrow_key_right",
                    "sym_keyboard_voice_key", "sym_keyboard_shift_key_shifted_locked",
                    "sym_keyboard_number_grid"};
    /**
     * Built lazily by getFeedbackDrawable and kept for the life of this object.
     */
    private StateListDrawable feedbackDrawable;

    /**
     * 1 when the theme declares a flat layout, otherwise 0.
     */
    public int flatLayout = 0;
    /**
     * Set only by loadAdConfig, together with the URL and, for flag 2, the title.
     */
    public boolean toolbarAdEnabled = false;
    public String toolbarAdTitle;
    public String toolbarAdUrl;
    /**
     * Filled in SYMBOL_NAMES order by loadDrawables; an entry stays null when the theme lacks that
     * icon.
     */
    protected Drawable[] symbolDrawables = new Drawable[SYMBOL_NAMES.length];

    private Context context;
    private String suffix;

    ThemeResources(Context context, String suffix) {
        this.context = context;
        // A null suffix becomes the empty string so that lookups don't append "null". It must be
        // set before loadDrawables, which uses it.
        this.suffix = suffix == null ? SYMBOL_SUFFIX : suffix;
        loadDrawables();
        loadAdConfig(context);
    }

    private void loadAdConfig(Context context) {
        String keyboardToolbarAdFlag = getString(context, "keyboard_toolbar_ad_flag");
        // A missing flag string is null and matches neither case, leaving the ad disabled. Flag 1
        // needs a URL, and flag 2 needs a URL and a title.
        if ("1".equalsIgnoreCase(keyboardToolbarAdFlag)) {
            String adUrl = getString(context, "keyboard_toolbar_ad_url");
            if (!TextUtils.isEmpty(adUrl)) {
                this.toolbarAdEnabled = true;
                this.toolbarAdUrl = adUrl;
            }
        } else if ("2".equalsIgnoreCase(keyboardToolbarAdFlag)) {
            String keyboardToolbarAdUrl = getString(context, "keyboard_toolbar_ad_url");
            String keyboardToolbarWebpageTitle = getString(context, "keyboard_toolbar_webpage_title");
            if (!TextUtils.isEmpty(keyboardToolbarAdUrl) && !TextUtils.isEmpty(keyboardToolbarWebpageTitle)) {
                this.toolbarAdEnabled = true;
                this.toolbarAdUrl = keyboardToolbarAdUrl;
                this.toolbarAdTitle = keyboardToolbarWebpageTitle;
            }
        }
    }

    public int getFlatLayout() {
        try {
            Resources resources = context.getResources();
            // Looks up isFlatLayout plus the suffix on each call; a missing resource or a failure
            // gives 0.
            String source = context.getPackageName() + ":integer/" + "isFlatLayout" + suffix;
            int id = resources.getIdentifier(source, null, null);
            if (id != 0) {
                return resources.getInteger(id);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }

    public int getColor(String name, int defaultColor) {
        if (context != null && name != null) {
            try {
                Resources resources = context.getResources();
                String source = context.getPackageName() + ":color/" + name + suffix;
                final int id = resources.getIdentifier(source, null, null);
                // An id of 0 means there is no such color, so the caller's default is returned
                // unchanged.
                if (id != 0) {
                    defaultColor = resources.getColor(id);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return defaultColor;
    }

    public int getResourceId(String type, String name) {
        if (context != null && name != null) {
            try {
                // Resolves through the package manager's resources for this package rather than
                // context.getResources(); the id is returned as is, 0 when not found.
                Resources resources = context.getPackageManager()
                        .getResourcesForApplication(context.getPackageName());
                String source = context.getPackageName() + ":" + type + "/" + name + suffix;
                final int resId = resources.getIdentifier(source, null, null);
                return resId;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return 0;
    }

    public Drawable getDrawableAt(int index) {
        // Codes outside the array, negative ones included, give null, as do codes whose icon the
        // theme lacks.
        if (index >= 0 && index < symbolDrawables.length) {
            return symbolDrawables[index];
        }
        return null; // No such drawable
    }

    public Drawable getDrawable(String name) {
        Drawable drawable = null;
        if (context != null && name != null) {
            try {
                Resources resources = context.getPackageManager()
                        .getResourcesForApplication(context.getPackageName());
                String source;
                source = context.getPackageName() + ":drawable/" + name + suffix;
                final int drawableId = resources.getIdentifier(source, null, null);
                if (drawableId != 0) {
                    drawable = resources.getDrawable(drawableId);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return drawable;
    }

    /**
     * Uses the passed context for both resources and package name, while the suffix comes from
     * this object; returns null when the string is absent.
     */
    public String getString(Context context, String name) {
        String string = null;
        try {
            Resources resources = context.getResources();
            final String source = context.getPackageName() + ":string/" + name + suffix;
            final int id = resources.getIdentifier(source, null, null);
            if (id != 0) {
                string = resources.getString(id);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return string;
    }

    /**
     * Returns 0 when the drawable is absent, which getPreviewDrawable in InstalledTheme turns into
     * a caught exception.
     */
    public int getDrawableId(Context context, String name) {
        int id = 0;
        if (context != null && name != null) {
            try {
                Resources resources = context.getPackageManager()
                        .getResourcesForApplication(context.getPackageName());
                String source;
                source = context.getPackageName() + ":drawable/" + name + suffix;
                id = resources.getIdentifier(source, null, null);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return id;
    }

    public ColorStateList getColorStateList(String name) {
        if (name != null) {
            try {
                Resources resources = context.getResources();
                String source = context.getPackageName() + ":color/" + name + suffix;
                final int id = resources.getIdentifier(source, null, null);
                if (id != 0) {
                    return resources.getColorStateList(id);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    protected void applyFont() {
        if (Font.isSupport()) {
            Typeface typeface = null;
            try {
                // The flat flag is recorded before the font loads, so a missing font asset does
                // not skip it.
                if (getFlatLayout() == 1) {
                    flatLayout = LAYOUT_CONFIG_FLAT;
                }
                // Loads the font from the context's assets; when that fails the typeface stays
                // null, and null is what Theme receives.
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/font.ttf");
            } catch (Exception e) {
                // ignore
            }
            if (Theme.isSupport()) {
                Theme.getInstance().setThemeFontType(typeface);
            }
        }
    }

    /**
     * Builds the key preview background for each key state.
     */
    public StateListDrawable getFeedbackDrawable() {
        // Without a context nothing is built and null is returned; a later call tries again.
        if (context == null) {
            return null;
        } else if (feedbackDrawable != null) {
            return feedbackDrawable;
        } else {
            feedbackDrawable = new StateListDrawable();
            Drawable previewDrawableLeftEdge = getDrawable("keyboard_key_feedback_left_background");
            Drawable previewDrawableLeftEdgeMore = getDrawable("keyboard_key_feedback_left_more_background");
            Drawable previewDrawableRightEdge = getDrawable("keyboard_key_feedback_right_background");
            Drawable previewDrawableRightEdgeMore = getDrawable("keyboard_key_feedback_right_more_background");
            // Edge states are added only when both the plain and the more-keys edge drawables
            // exist.
            if (previewDrawableLeftEdge != null && previewDrawableLeftEdgeMore != null) {
                // StateListDrawable picks the first entry whose states all match, so two-state
                // entries come before one-state ones and the empty catch-all goes last. A
                // left-edge key with more keys matches this first entry, while a middle key with
                // neither state falls through to the catch-all.
                feedbackDrawable.addState(
                        new int[]{R.attr.state_left_edge, R.attr.state_has_morekeys}, getDrawable("keyboard_key_feedback_left_more_background"));
                feedbackDrawable.addState(new int[]{R.attr.state_left_edge},
                        getDrawable("keyboard_key_feedback_left_background"));
            }
            if (previewDrawableRightEdge != null && previewDrawableRightEdgeMore != null) {
                feedbackDrawable.addState(new int[]{R.attr.state_right_edge, R.attr.state_has_morekeys},
                        getDrawable("keyboard_key_feedback_right_more_background"));
                feedbackDrawable.addState(new int[]{R.attr.state_right_edge}, getDrawable("keyboard_key_feedback_right_background"));
            }
            // Keys with more keys that are not at a handled edge land here. This entry and the
            // catch-all are added even when their drawable is missing.
            feedbackDrawable.addState(new int[]{R.attr.state_has_morekeys},
                    getDrawable("keyboard_key_feedback_more_background"));
            feedbackDrawable.addState(new int[]{}, getDrawable("keyboard_key_feedback_background"));
            return feedbackDrawable;
        }
    }

    public Uri getRawUri(String name) {
        Uri uri = null;
        Resources resources = null;
        try {
            resources = context.getPackageManager().getResourcesForApplication(context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        int id = 0;
        if (resources != null) {
            id = resources.getIdentifier(context.getPackageName() + ":raw/" + name + suffix, null, null);
        }
        // getIdentifier returns 0 for a missing name, and the resources stay null on failure, so
        // either way null is returned.
        if (id > 0) {
            // Builds an android.resource URI from the package name and the numeric id.
            uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                    context.getPackageName() + "/" + id);
            return uri;
        }
        return uri;
    }

    /**
     * Not part of SYMBOL_NAMES, so it is fetched on each call; InstalledTheme caches it for code
     * 6.
     */
    public Drawable getSearchDrawable() {
        return getDrawable("sym_keyboard_search");
    }

    // Loads the symbol drawables in the order of SYMBOL_NAMES.
    protected void loadDrawables() {
        // Runs from the constructor and reads each icon once; getDrawableAt only returns these
        // stored results.
        for (int i = 0; i < symbolDrawables.length; i++) {
            symbolDrawables[i] = getDrawable(SYMBOL_NAMES[i]);
        }
    }
}
