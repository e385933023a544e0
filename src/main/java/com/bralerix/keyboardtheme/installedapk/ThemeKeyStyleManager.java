/*
 * Reads a theme's keyboard.conf asset once, at construction, into three per-keyboard maps of key
 * styles plus three fallback styles. It then answers per-key questions about foreground drawables,
 * backgrounds, sounds and whether to hide hints, and it plays key, popup, click and startup
 * animations. Every lookup takes the same path: getKeyStyleMap picks the main, symbol or number
 * map, getKeyStyleName turns the key into a style name, and findKeyStyle falls back through the
 * mark, func and default styles. Key animations write their values into keyAnimationStates, which
 * the drawing side reads through the getKey* getters and ViewStyle callbacks. Popup and click
 * animations change views directly and are recorded so the hide methods can end them. The delayed
 * methods create a Handler, so they must run on a thread with a Looper.
 */
package com.bralerix.keyboardtheme.installedapk;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.inputmethod.latin.EmojiKeyNames;
import com.android.inputmethod.latin.SubtypeSwitcher;
import com.android.inputmethod.latin.utils.ViewLayoutUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.keyboardtheme.KeyboardTheme;
import com.bralerix.keyboardtheme.KeyboardTheme.ViewStyle;
import com.bralerix.util.FileUtils2;
import com.bralerix.util.fetch.ResourceModelLoader;
import com.qisiemoji.inputmethod.AppConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ThemeKeyStyleManager {

    /**
     * Asset name opened through the context's AssetManager. The constructor reads it from the
     * app's assets.
     */
    private static final String KEYBOARD_CONF = "keyboard.conf";

    /**
     * Header directives take the form "Name:value", and the value is the text after the first
     * colon. The parser matches them with startsWith, so a line only has to begin with the name.
     */
    private static final String KEY_VERSION = "Version";
    private static final String KEY_STARTUP_ANIMATION = "StartupAnimation";
    private static final String KEY_COLOR_FONT = "ColorFont";
    private static final String KEY_HIDE_HINT = "HideHint";
    private static final String KEY_LAYOUT_STYLE = "LayoutStyle";
    private static final String KEY_ANIMATION_TIMEOUT = "AnimationTimeout";
    private static final String KEY_POPUP_TIMEOUT = "PopupAnimationTimeout";
    private static final String KEY_CLICK_TIMEOUT = "ClickAnimationTimeout";

    /**
     * Section markers. Every Keyboard* name also starts with "Key", so the parser must test for
     * "Keyboard" before it tests for "Key".
     */
    private static final String KEY_KEYBOARD = "Keyboard";
    private static final String KEY_KEYBOARD_MAIN = "KeyboardMain";
    private static final String KEY_KEYBOARD_SYMBOL = "KeyboardSymbol";
    private static final String KEY_KEYBOARD_NUMBER = "KeyboardNumber";
    private static final String KEY_END_KEYBOARD = "EndKeyboard";

    private static final String KEY_ROW = "Row";

    /**
     * These three lines start the fallback styles that findKeyStyle uses. KeyMarkDefault has to be
     * tested before KeyMark, because it begins with that prefix.
     */
    private static final String KEY_KEY_DEFAULT = "KeyDefault";
    private static final String KEY_KEY_FUNC_DEFAULT = "KeyFuncDefault";
    private static final String KEY_KEY_MARK_DEFAULT = "KeyMarkDefault";

    private static final String KEY_KEY = "Key";
    private static final String KEY_KEY_MARK = "KeyMark";
    private static final String KEY_KEY_SHIFT = "KeyShift";
    private static final String KEY_KEY_DELETE = "KeyDelete";
    private static final String KEY_KEY_ALPHABET_SYMBOL = "KeyAlphaSymbol";
    private static final String KEY_KEY_EMOJI = "KeyEmoji";
    private static final String KEY_KEY_SPACE = "KeySpace";
    private static final String KEY_KEY_ENTER = "KeyEnter";

    /**
     * Attribute names inside a Key block. They are compared case-insensitively against the text
     * before the first colon.
     */
    private static final String KEY_LABEL = "Label";
    private static final String KEY_BACKGROUND = "Background";
    private static final String KEY_ANIMATION = "Animation";
    private static final String KEY_POPUP_ANIMATION = "PopupAnimation";
    private static final String KEY_CLICK_ANIMATION = "ClickAnimation";
    private static final String KEY_SOUND = "Sound";

    /**
     * Fixed style names. "default" makes findKeyStyle return defaultKeyStyle directly. "mark"
     * selects markKeyStyle as a fallback. "func" is used by getKeyDrawable and, because it starts
     * with a letter, falls back to funcKeyStyle.
     */
    private static final String KEY_DEFAULT_NAME = "default";
    private static final String KEY_MARK_NAME = "mark";
    private static final String KEY_FUNC_NAME = "func";

    /**
     * A style field set to this value is non-null, so findKeyStyle stops there instead of falling
     * back. The caller then applies nothing themed: sound 0, the default background, no drawable,
     * no animation.
     */
    private static final String VALUE_DO_NOT_FOLLOW_DEFAULT = "do_not_follow_default";
    /**
     * Unlike do_not_follow_default, "none" has an effect of its own. loadKeySound returns -1 for
     * it and getKeyBackground returns null, meaning no background at all. It also leaves the has*
     * flags unset.
     */
    private static final String VALUE_NONE = "none";
    /**
     * Prefixes of a click-animation value. One separator character follows each prefix, then
     * comma-separated parameters, so "gif_spark,500" yields "spark,500".
     */
    private static final String VALUE_IMAGE = "image";
    private static final String VALUE_GIF = "gif";
    /**
     * Labels of the alphabet/symbol switch key. When that key carries any other label,
     * getKeyDrawable uses the "func" style.
     */
    private static final String VALUE_ABC = "ABC";
    private static final String VALUE_GO_TO_SYMBOL = "?123";
    private static final String VALUE_IS_ENABLE = "1";
    /**
     * When LayoutStyle equals this value, getKeyStyleName remaps positional key names onto a
     * 12-column grid.
     */
    private static final String VALUE_SYMMETRY = "symmetry";

    /**
     * Drawable name parts. Startup drawables are "startup_" plus the lowercase locale, e.g.
     * "startup_en_us". A pressed key turns "key_a_normal" or "key_a" into "key_a_pressed".
     * Colour-font letters use "letter_img_" plus the lowercase label.
     */
    private static final String DRAWABLE_STARTUP = "startup_";
    private static final String DRAWABLE_KEY_NORMAL = "_normal";
    private static final String DRAWABLE_KEY_PRESSED = "_pressed";
    private static final String DRAWABLE_LETTER = "letter_img_";

    /**
     * ObjectAnimator property names that the bind methods recognise. The translation and pivot
     * values in animator resources are fractions of the target's size, not pixels.
     */
    private static final String KEY_TRANSLATION_X = "translationX";
    private static final String KEY_TRANSLATION_Y = "translationY";
    private static final String KEY_TRANSLATION_Z = "translationZ";
    private static final String KEY_ROTATION = "rotation";
    private static final String KEY_ROTATION_X = "rotationX";
    private static final String KEY_ROTATION_Y = "rotationY";
    private static final String KEY_SCALE_X = "scaleX";
    private static final String KEY_SCALE_Y = "scaleY";
    private static final String KEY_PIVOT_X = "pivotX";
    private static final String KEY_PIVOT_Y = "pivotY";
    private static final String KEY_ALPHA = "alpha";

    /**
     * Key codes of special keys. Their EmojiKeyNames names are the style names the parser
     * registers for KeyShift, KeyDelete and the other named Key lines.
     */
    private static final int CODE_SHIFT = -1;
    private static final int CODE_DELETE = -5;
    private static final int CODE_MODE_ALPHABET_SYMBOL = -3;
    private static final int CODE_EMOJI = -11;
    private static final int CODE_ENTER = -12;

    /**
     * Returned by the animation starters when an animation started but no duration is known. 0
     * means nothing started, and a positive value is a GIF duration in milliseconds.
     */
    private static final long LONG_INFINITE = -1L;

    /**
     * Locale strings from StartupAnimation are matched whole as "language_COUNTRY", e.g. "en_US".
     * ColorFont entries are matched against the language code alone. Both lists are empty until a
     * directive sets them.
     */
    private List<String> startupLocales = new ArrayList<>();
    private List<String> colorFontLocales = new ArrayList<>();

    /**
     * Style name to style, one map per keyboard section. Names are "mark", a key-code name, or
     * "row_index" such as "2_3".
     */
    private Map<String, KeyStyle> mainKeyStyles = new HashMap<>();
    private Map<String, KeyStyle> symbolKeyStyles = new HashMap<>();
    private Map<String, KeyStyle> numberKeyStyles = new HashMap<>();

    /**
     * Runtime state of key animations. keyAnimators holds the running Animator per key.
     * keyAnimationStates holds the latest property values that the getters below return.
     */
    private Map<Key, Animator> keyAnimators = new HashMap<>();
    private Map<Key, KeyAnimationState> keyAnimationStates = new HashMap<>();
    /**
     * Popup and click views mapped to the property Animator playing on them, so that hidePopupView
     * and hideClickView can end it. View-tween animations are not stored here.
     */
    private Map<View, Animator> popupAnimators = new HashMap<>();
    private Map<View, Animator> clickAnimators = new HashMap<>();

    /**
     * Background drawables cached by their resolved name, including any _pressed suffix. Nothing
     * shown here clears this cache.
     */
    private Map<String, Drawable> backgroundDrawables = new HashMap<>();
    /**
     * SoundPool sample ids keyed by sound resource name. An id is only meaningful for the pool
     * that loaded it, so clearSoundCache must drop them together.
     */
    private Map<String, Integer> soundIds = new HashMap<>();

    private String layoutStyle;
    /**
     * A value above 1 makes isAnimationSkipped true for every key, which disables all styling.
     */
    private int configVersion;
    /**
     * Each timeout stays 0 when its directive is missing or doesn't parse as a long.
     */
    private long animationTimeout;
    private long popupAnimationTimeout;
    private long clickAnimationTimeout;
    /**
     * These stay null until their KeyDefault, KeyFuncDefault or KeyMarkDefault line appears.
     * findKeyStyle may therefore return null when the config has no KeyDefault.
     */
    private KeyStyle defaultKeyStyle;
    private KeyStyle funcKeyStyle;
    private KeyStyle markKeyStyle;
    /**
     * The key whose animation started most recently. stopKeyAnimationDelayed compares against it,
     * and it isn't cleared when that animation ends.
     */
    private Key animatingKey;
    /**
     * Views most recently used for the startup, popup and click effects. The delayed hide methods
     * capture them.
     */
    private View startupView;
    private View popupView;
    private View clickView;
    private boolean hideHint;
    /**
     * True only when the whole file was read without an exception. When false, isAnimationSkipped
     * turns everything off.
     */
    private boolean configLoaded;
    private boolean hasStartupAnimation;
    private boolean hasColorFont;
    private boolean hasAnimation;
    private boolean hasPopupAnimation;
    private boolean hasClickAnimation;
    private boolean hasSound;

    /**
     * Parses the config line by line, each line trimmed, using a small state machine. Header lines
     * set fields. Keyboard lines choose the target map. Row lines advance the row counter. Key
     * lines start a new style. Any other line is an attribute of the current style. A null context
     * leaves every map empty and configLoaded false.
     */
    public ThemeKeyStyleManager(Context context) {
        if (context != null) {
            AssetManager am = context.getAssets();
            BufferedReader br = null;
            try {
                InputStream is = am.open(KEYBOARD_CONF);
                if (is != null) {
                    br = new BufferedReader(new InputStreamReader(is));
                    String line;
                    String trimmedLine;
                    // Parser state. keyStyles is the target map and stays null before the first
                    // Keyboard section. keyStyle and keyStyleName are the style being filled.
                    // rowIndex counts Row lines in the current section, and keyIndex counts plain
                    // Key lines in the current row.
                    Map<String, KeyStyle> keyStyles = null;
                    String keyStyleName = null;
                    KeyStyle keyStyle = null;
                    int rowIndex = 0;
                    int keyIndex = 0;
                    while ((line = br.readLine()) != null) {
                        trimmedLine = org.apache.commons.lang3.StringUtils.trim(line);
                        if (TextUtils.isEmpty(trimmedLine)) {
                            continue;
                        }
                        // A Version line with no colon or a non-numeric value throws. The outer
                        // catch turns that into configLoaded = false, which disables all styling.
                        if (trimmedLine.startsWith(KEY_VERSION)) {
                            String[] vs = trimmedLine.split(":");
                            configVersion = Integer.parseInt(vs[1]);
                        } else if (trimmedLine.startsWith(KEY_STARTUP_ANIMATION)) {
                            String[] sa = trimmedLine.split(":");
                            hasStartupAnimation = true;
                            // Arrays.asList returns a fixed-size list, which is enough since the
                            // list is only searched later.
                            startupLocales = Arrays.asList(sa[1].split(","));
                        } else if (trimmedLine.startsWith(KEY_COLOR_FONT)) {
                            String[] sa = trimmedLine.split(":");
                            hasColorFont = true;
                            colorFontLocales = Arrays.asList(sa[1].split(","));
                        } else if (trimmedLine.startsWith(KEY_HIDE_HINT)) {
                            String[] hha = trimmedLine.split(":");
                            // Only the exact value "1" enables hint hiding. Anything else,
                            // including "true", leaves it off.
                            hideHint = VALUE_IS_ENABLE.equals(hha[1]);
                        } else if (trimmedLine.startsWith(KEY_LAYOUT_STYLE)) {
                            String[] las = trimmedLine.split(":");
                            layoutStyle = las[1];
                        } else if (trimmedLine.startsWith(KEY_ANIMATION_TIMEOUT)) {
                            // Each timeout has its own catch, so a bad value keeps the timeout at
                            // 0 and parsing continues. A bad Version value, by contrast, aborts
                            // the whole load.
                            try {
                                String[] ts = trimmedLine.split(":");
                                animationTimeout = Long.parseLong(ts[1]);
                            } catch (Exception ignored) {
                            }
                        } else if (trimmedLine.startsWith(KEY_POPUP_TIMEOUT)) {
                            try {
                                String[] ts = trimmedLine.split(":");
                                popupAnimationTimeout = Long.parseLong(ts[1]);
                            } catch (Exception ignored) {
                            }
                        } else if (trimmedLine.startsWith(KEY_CLICK_TIMEOUT)) {
                            try {
                                String[] ts = trimmedLine.split(":");
                                clickAnimationTimeout = Long.parseLong(ts[1]);
                            } catch (Exception ignored) {
                            }
                        } else if (trimmedLine.startsWith(KEY_KEYBOARD)) {
                            if (trimmedLine.startsWith(KEY_KEYBOARD_MAIN)) {
                                keyStyles = mainKeyStyles;
                            } else if (trimmedLine.startsWith(KEY_KEYBOARD_SYMBOL)) {
                                keyStyles = symbolKeyStyles;
                            } else if (trimmedLine.startsWith(KEY_KEYBOARD_NUMBER)) {
                                keyStyles = numberKeyStyles;
                            }
                            rowIndex = 0;
                        } else if (trimmedLine.startsWith(KEY_END_KEYBOARD)) {
                            // Commits the pending named style when the section closes.
                            // keyStyleName is left as it was.
                            if (keyStyles != null && keyStyle != null && keyStyleName != null) {
                                keyStyles.put(keyStyleName, keyStyle);
                                keyStyle = null;
                            }
                        } else if (trimmedLine.startsWith(KEY_ROW)) {
                            // The first Row makes rowIndex 1, so positional names start at "1_x".
                            // A Row seen before any Keyboard section ends parsing, and whatever
                            // was read so far still counts as loaded.
                            if (keyStyles != null) {
                                rowIndex++;
                                keyIndex = 0;
                            } else {
                                break;
                            }
                        } else if (trimmedLine.startsWith(KEY_KEY)) {
                            // Fallback styles are filled through keyStyle but get a null
                            // keyStyleName, so they are never stored in a map.
                            if (trimmedLine.startsWith(KEY_KEY_DEFAULT)) {
                                defaultKeyStyle = new KeyStyle();
                                keyStyle = defaultKeyStyle;
                                keyStyleName = null;
                            } else if (trimmedLine.startsWith(KEY_KEY_FUNC_DEFAULT)) {
                                funcKeyStyle = new KeyStyle();
                                keyStyle = funcKeyStyle;
                                keyStyleName = null;
                            } else if (trimmedLine.startsWith(KEY_KEY_MARK_DEFAULT)) {
                                markKeyStyle = new KeyStyle();
                                keyStyle = markKeyStyle;
                                keyStyleName = null;
                            } else {
                                // Stores the previous named style before replacing it. Each
                                // attribute line has usually stored it already, so this put is
                                // normally a repeat.
                                if (keyStyles != null && keyStyle != null && keyStyleName != null) {
                                    keyStyles.put(keyStyleName, keyStyle);
                                }
                                keyStyle = new KeyStyle();
                                // Named special keys get fixed names and don't advance keyIndex.
                                // For example, Row, Key, KeyShift, Key produces "1_1", the shift
                                // code's name, then "1_2".
                                if (trimmedLine.startsWith(KEY_KEY_MARK)) {
                                    keyStyleName = KEY_MARK_NAME;
                                } else if (trimmedLine.startsWith(KEY_KEY_SHIFT)) {
                                    keyStyleName = EmojiKeyNames.getKeyCodeName(CODE_SHIFT);
                                } else if (trimmedLine.startsWith(KEY_KEY_DELETE)) {
                                    keyStyleName = EmojiKeyNames.getKeyCodeName(CODE_DELETE);
                                } else if (trimmedLine.startsWith(KEY_KEY_ALPHABET_SYMBOL)) {
                                    keyStyleName = EmojiKeyNames.getKeyCodeName(CODE_MODE_ALPHABET_SYMBOL);
                                } else if (trimmedLine.startsWith(KEY_KEY_EMOJI)) {
                                    keyStyleName = EmojiKeyNames.getKeyCodeName(CODE_EMOJI);
                                } else if (trimmedLine.startsWith(KEY_KEY_SPACE)) {
                                    keyStyleName = EmojiKeyNames.getKeyCodeName(' ');
                                } else if (trimmedLine.startsWith(KEY_KEY_ENTER)) {
                                    keyStyleName = EmojiKeyNames.getKeyCodeName('\n');
                                } else {
                                    // keyIndex is pre-incremented, so the first plain Key in a row
                                    // is index 1. A plain Key before any Row gets row 0, e.g.
                                    // "0_1".
                                    keyStyleName = rowIndex + "_" + (++keyIndex);
                                }
                            }
                        } else {
                            String trimmedAttributeLine = org.apache.commons.lang3.StringUtils.trim(trimmedLine);
                            // Only the text between the first and second colon becomes the value.
                            // A value can't contain a colon, and anything after a second colon is
                            // dropped.
                            String[] attributeStrings = trimmedAttributeLine.split(":");
                            if (KEY_LABEL.equalsIgnoreCase(attributeStrings[0])) {
                                keyStyle.label = attributeStrings[1];
                            } else if (KEY_BACKGROUND.equalsIgnoreCase(attributeStrings[0])) {
                                keyStyle.background = attributeStrings[1];
                            } else if (KEY_ANIMATION.equalsIgnoreCase(attributeStrings[0])) {
                                keyStyle.animation = attributeStrings[1];
                                // Every value except "none" turns on the flag, including
                                // do_not_follow_default.
                                if (!VALUE_NONE.equals(keyStyle.animation)) {
                                    hasAnimation = true;
                                }
                            } else if (KEY_POPUP_ANIMATION.equalsIgnoreCase(attributeStrings[0])) {
                                keyStyle.popupAnimation = attributeStrings[1];
                                if (!VALUE_NONE.equals(keyStyle.popupAnimation)) {
                                    hasPopupAnimation = true;
                                }
                            } else if (KEY_CLICK_ANIMATION.equalsIgnoreCase(attributeStrings[0])) {
                                keyStyle.clickAnimation = attributeStrings[1];
                                if (!VALUE_NONE.equals(keyStyle.clickAnimation)) {
                                    hasClickAnimation = true;
                                }
                            } else if (KEY_SOUND.equalsIgnoreCase(attributeStrings[0])) {
                                keyStyle.sound = attributeStrings[1];
                                if (!VALUE_NONE.equals(keyStyle.sound)) {
                                    hasSound = true;
                                }
                            }
                            // Re-stores the style after every attribute, so a style is in the map
                            // once it has one attribute, even without a later Key or EndKeyboard
                            // line.
                            if (keyStyles != null && keyStyle != null && keyStyleName != null) {
                                keyStyles.put(keyStyleName, keyStyle);
                            }
                        }
                    }
                    configLoaded = true;
                } else {
                    configLoaded = false;
                }
            } catch (Exception e) {
                // Any failure, including a missing asset (AssetManager.open throws), marks the
                // config as not loaded, so no key styling applies.
                configLoaded = false;
            } finally {
                // Closes the reader whether parsing finished or failed.
                FileUtils2.closeQuietly(br);
            }
        }
    }

    /**
     * Returns a SoundPool sample id for the key's themed sound. 0 means no themed sound applies,
     * and -1 means the theme sets "none". Each sound name is loaded into the pool only once until
     * clearSoundCache. SoundPool.load returns before the sample is decoded, so the id may not be
     * playable immediately.
     */
    public int loadKeySound(Key key, SoundPool soundPool, ThemeResources themeRes, Context context) {
        if (isAnimationSkipped(key)) {
            return 0;
        }
        Map<String, KeyStyle> keyStyles = getKeyStyleMap(key);
        if (soundPool == null || keyStyles == null) {
            return 0;
        }
        // The lookup asks about the Sound field, so fallback skips only styles whose sound is
        // unset. A style that sets only a background does not hide the default style's sound.
        KeyStyle keyStyle = findKeyStyle(keyStyles, getKeyStyleName(key), KEY_SOUND);
        if (keyStyle == null || keyStyle.sound == null || VALUE_DO_NOT_FOLLOW_DEFAULT.equals(keyStyle.sound)) {
            return 0;
        }
        if (VALUE_NONE.equals(keyStyle.sound)) {
            return -1;
        }
        if (soundIds.containsKey(keyStyle.sound)) {
            return soundIds.get(keyStyle.sound);
        }
        // The sound name is resolved as a "raw" resource in the theme. A missing resource, or a
        // failed load, gives 0 and caches nothing.
        int resId = themeRes.getResourceId("raw", keyStyle.sound);
        if (resId > 0) {
            try {
                int id = soundPool.load(context, resId, 1);
                soundIds.put(keyStyle.sound, id);
                return id;
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    /**
     * Drops every cached sample id. The next loadKeySound call loads each sound again into
     * whatever pool it is given.
     */
    public void clearSoundCache() {
        soundIds.clear();
    }

    /**
     * Centre and size matter only to click animations, so fixed placeholder values are passed. The
     * key-animation path ignores them.
     */
    public void playKeyAnimation(Key key, View v, ViewStyle vs, ThemeResources themeRes, Context context) {
        if (isAnimationSkipped(key)) {
            return;
        }
        runKeyAnimation(key, vs, v, 0, 0, 100, 100, themeRes, context, KEY_ANIMATION);
    }

    /**
     * Returns LONG_INFINITE when a popup animation started and 0 otherwise. This path never yields
     * a duration.
     */
    public long playPopupAnimation(Key key, View v, ThemeResources themeRes, Context context) {
        if (isAnimationSkipped(key)) {
            return 0L;
        }
        return runKeyAnimation(key, null, v, 0, 0, 100, 100, themeRes, context, KEY_POPUP_ANIMATION);
    }

    /**
     * The centre and size describe the area the click effect is placed around. A GIF effect
     * returns its configured duration, an image effect returns LONG_INFINITE, and 0 means nothing
     * started.
     */
    public long playClickAnimation(Key key, View v,
                                   int centerX, int centerY, int width, int height,
                                   ThemeResources themeRes, Context context) {
        if (isAnimationSkipped(key)) {
            return 0L;
        }
        return runKeyAnimation(key, null, v,
                centerX, centerY, width, height,
                themeRes, context, KEY_CLICK_ANIMATION);
    }

    /**
     * Captures the current click view. When delayMillis is positive, the posted task hides the
     * captured view only if clickView has since moved to a different view. A zero or negative
     * delay hides it at once.
     */
    public void hideClickDelayed(long delayMillis) {
        if (clickView != null) {
            final View view = clickView;
            if (delayMillis > 0L) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (view != clickView) {
                            hideClickView(view);
                        }
                    }
                }, delayMillis);
            } else {
                hideClickView(view);
            }
        }
    }

    /**
     * Stops the tween animation, cancels any Glide load into the view, hides it while keeping its
     * layout space, and ends any recorded Animator. end() fires that Animator's end listeners,
     * which reset the view's animated properties. The clickView field itself is not cleared.
     */
    public void hideClickView(View v) {
        if (v != null) {
            v.clearAnimation();
            Glide.clear(v);
            v.setVisibility(View.INVISIBLE);
            Animator animator = clickAnimators.get(v);
            if (animator != null) {
                try {
                    animator.end();
                } catch (Exception ignored) {
                }
                clickAnimators.remove(v);
            }
        }
    }

    /**
     * Same pattern as hideClickDelayed, applied to the popup view.
     */
    public void hidePopupDelayed(long delayMillis) {
        if (popupView != null) {
            final View view = popupView;
            if (delayMillis > 0L) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (view != popupView) {
                            hidePopupView(view);
                        }
                    }
                }, delayMillis);
            } else {
                hidePopupView(view);
            }
        }
    }

    /**
     * Popup effects never load images through Glide, so unlike hideClickView there is no Glide
     * clear here.
     */
    public void hidePopupView(View v) {
        if (v != null) {
            v.clearAnimation();
            v.setVisibility(View.INVISIBLE);
            Animator animator = popupAnimators.get(v);
            if (animator != null) {
                try {
                    animator.end();
                } catch (Exception ignored) {
                }
                popupAnimators.remove(v);
            }
        }
    }

    /**
     * Returns the horizontal offset in pixels written by bindKeyAnimator while the key animates.
     * It returns 0 when the key has no running animation.
     */
    public float getKeyTranslationX(Key key) {
        if (keyAnimationStates != null) {
            KeyAnimationState ias = keyAnimationStates.get(key);
            if (ias != null) {
                return ias.translationX;
            }
        }
        return 0;
    }

    public float getKeyTranslationY(Key key) {
        if (keyAnimationStates != null) {
            KeyAnimationState ias = keyAnimationStates.get(key);
            if (ias != null) {
                return ias.translationY;
            }
        }
        return 0;
    }

    /**
     * Pivots stay fractions of the key size, with 0.5 meaning the centre, unlike translations,
     * which are stored in pixels.
     */
    public float getKeyPivotX(Key key) {
        if (keyAnimationStates != null) {
            KeyAnimationState ias = keyAnimationStates.get(key);
            if (ias != null) {
                return ias.pivotX;
            }
        }
        return 0.5f;
    }

    public float getKeyPivotY(Key key) {
        if (keyAnimationStates != null) {
            KeyAnimationState ias = keyAnimationStates.get(key);
            if (ias != null) {
                return ias.pivotY;
            }
        }
        return 0.5f;
    }

    /**
     * Rotation in degrees as given by the animator. It is 0 when the key isn't animating.
     */
    public float getKeyRotation(Key key) {
        if (keyAnimationStates != null) {
            KeyAnimationState ias = keyAnimationStates.get(key);
            if (ias != null) {
                return ias.rotation;
            }
        }
        return 0;
    }

    /**
     * Scale factors are returned as animated. Without state they are 1, meaning the key is
     * unscaled.
     */
    public float getKeyScaleX(Key key) {
        if (keyAnimationStates != null) {
            KeyAnimationState ias = keyAnimationStates.get(key);
            if (ias != null) {
                return ias.scaleX;
            }
        }
        return 1;
    }

    public float getKeyScaleY(Key key) {
        if (keyAnimationStates != null) {
            KeyAnimationState ias = keyAnimationStates.get(key);
            if (ias != null) {
                return ias.scaleY;
            }
        }
        return 1;
    }

    /**
     * Alpha on a 0-255 scale, converted from the animator's 0-1 value. It is 255, fully opaque,
     * when no state exists.
     */
    public int getKeyAlpha(Key key) {
        if (keyAnimationStates != null) {
            KeyAnimationState ias = keyAnimationStates.get(key);
            if (ias != null) {
                return ias.alpha;
            }
        }
        return 255;
    }

    /**
     * Returns a live view of keyAnimators' keys, not a copy, so it changes as animations start and
     * end.
     */
    public Set<Key> getAnimatingKeys() {
        return keyAnimators != null ? keyAnimators.keySet() : null;
    }

    /**
     * True when any style set a sound other than "none". The value is not checked against
     * configLoaded or the version.
     */
    public boolean hasSoundEffects() {
        return hasSound;
    }

    public long getAnimationTimeout() {
        return animationTimeout;
    }

    public long getPopupAnimationTimeout() {
        return popupAnimationTimeout;
    }

    public long getClickAnimationTimeout() {
        return clickAnimationTimeout;
    }

    /**
     * Plays a one-off startup GIF over the keyboard area. It does so only when the current subtype
     * locale, formatted "language_COUNTRY", is listed in StartupAnimation and the drawable
     * "startup_" plus that string in lowercase exists. It returns true once the view is placed and
     * shown. The view removes itself when the GIF has played or fails to load.
     */
    public boolean showStartupAnimation(ImageView imageView, ThemeResources themeRes, Context context) {
        if (startupLocales.isEmpty()) {
            return false;
        }
        Locale locale = SubtypeSwitcher.getInstance().getCurrentLocale();
        if (locale == null) {
            return false;
        }
        // Matching is exact and case-sensitive against the config entries. A locale with an empty
        // country gives, e.g., "en_", which matches only an entry written that way.
        String localeStr = locale.getLanguage() + "_" + locale.getCountry();
        if (!startupLocales.contains(localeStr)) {
            return false;
        }
        int resId = themeRes.getResourceId("drawable", DRAWABLE_STARTUP + localeStr.toLowerCase());
        if (resId > 0) {
            final int keyboardWidth = KeyboardHelper.getKeyboardWidth();
            final int keyboardHeight = KeyboardHelper.getKeyboardHeight();
            Glide.with(imageView.getContext())
                    .using(new ResourceModelLoader(context.getResources())).load(Integer.valueOf(resId))
                    .asGif().listener(new RequestListener<Integer, GifDrawable>() {
                        @Override
                        public boolean onException(Exception e, Integer model, Target<GifDrawable> target,
                                                   boolean isFirstResource) {
                            // A failed load hides the view at once, and returning false lets Glide
                            // show its error placeholder.
                            hideStartupView();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, Integer model, Target<GifDrawable> target,
                                                       boolean isFromMemoryCache, boolean isFirstResource) {
                            // Sums the frame delays to get one full pass in milliseconds, e.g. 20
                            // frames of 50 ms give 1000 ms. The view is hidden after that.
                            // Returning false lets Glide still display the GIF.
                            GifDecoder decoder = resource.getDecoder();
                            int duration = 0;
                            for (int i = 0; i < resource.getFrameCount(); i++) {
                                duration += decoder.getDelay(i);
                            }
                            // hide the startup view once the whole gif has played
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideStartupView();
                                }
                            }, duration);
                            return false;
                        }
                    })
                    .placeholder(com.qisiemoji.inputmethod.R.color.transparent)
                    .error(com.qisiemoji.inputmethod.R.color.image_place_holder)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
            // Recorded before layout, so hideStartupView can find the view when the timer or error
            // callback fires.
            startupView = imageView;
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ViewGroup parent = (ViewGroup) (imageView.getParent());
            int x = 0;
            // Bottom-aligns the view in its parent at keyboard size, e.g. parent height 1200 and
            // keyboard height 600 give y = 600. When one-hand mode is on with option 2, x
            // right-aligns it: parent width 1080 and keyboard width 900 give x = 180.
            int y = parent.getHeight() - keyboardHeight;
            int w = keyboardWidth;
            int h = keyboardHeight;
            if (KeyboardPrefs.isOneHandEnabled() && KeyboardPrefs.getOneHandOption() == 2) {
                x = parent.getWidth() - keyboardWidth;
            }
            ViewLayoutUtils.placeViewAt(imageView, x, y, w, h);
            imageView.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Removes the startup view from its parent and makes every remaining child of that parent, and
     * the keyboard view, visible, whatever their earlier visibility. Clearing startupView makes
     * later calls no-ops, so the error path and the timer can both call this safely.
     */
    public void hideStartupView() {
        if (startupView != null) {
            Glide.clear(startupView);
            if (startupView.getParent() instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) startupView.getParent();
                viewGroup.removeView(startupView);
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    viewGroup.getChildAt(i).setVisibility(View.VISIBLE);
                }
                View keyboardView = KeyboardHelper.getKeyboardView();
                if (keyboardView != null) {
                    keyboardView.setVisibility(View.VISIBLE);
                }
            }
            startupView.setVisibility(View.GONE);
            startupView = null;
        }
    }

    /**
     * Same capture-and-compare pattern as hideClickDelayed, using animatingKey. The delayed stop
     * runs only if another key has become the animating key in the meantime.
     */
    public void stopKeyAnimationDelayed(long delayMillis) {
        if (animatingKey != null) {
            final Key key = animatingKey;
            if (delayMillis > 0L) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (key != animatingKey) {
                            stopKeyAnimation(key);
                        }
                    }
                }, delayMillis);
            } else {
                stopKeyAnimation(key);
            }
        }
    }

    /**
     * end() jumps the animation to its final values and fires its end listeners, which reset the
     * key's properties, clear its state and notify the ViewStyle. clearKeyAnimation then runs
     * again, which also covers keys with no animator or an end() that threw.
     */
    public void stopKeyAnimation(Key key) {
        Animator animator = keyAnimators.get(key);
        if (animator != null) {
            try {
                animator.end();
            } catch (Exception ignored) {
            }
        }
        clearKeyAnimation(key);
    }

    /**
     * Hints are hidden only when the theme enables HideHint and styling applies to this key.
     */
    public boolean shouldHideHint(Key key) {
        return !isAnimationSkipped(key) && hideHint;
    }

    /**
     * Resolves the key's style, picks the field for the requested effect type, and starts it.
     * Popup values name an anim or animator resource. Key-animation values name an animator
     * resource bound to the key state. Click values need a "gif" or "image" prefix. A click value
     * with neither prefix starts nothing. The return follows the LONG_INFINITE contract.
     */
    private long runKeyAnimation(Key key, ViewStyle vs, View v,
                                 int centerX, int centerY, int width, int height,
                                 ThemeResources themeRes, Context context,
                                 String animationName) {
        Map<String, KeyStyle> keyStyles = getKeyStyleMap(key);
        if (keyStyles == null) {
            return 0;
        }
        String keyStyleName = getKeyStyleName(key);
        KeyStyle keyStyle = findKeyStyle(keyStyles, keyStyleName, animationName);
        if (keyStyle == null) {
            return 0;
        }
        String animationString = null;
        if (KEY_CLICK_ANIMATION.equals(animationName)) {
            animationString = keyStyle.clickAnimation;
        } else if (KEY_POPUP_ANIMATION.equals(animationName)) {
            animationString = keyStyle.popupAnimation;
        } else if (KEY_ANIMATION.equals(animationName)) {
            animationString = keyStyle.animation;
        }
        // A null field can remain when even the default style lacks it. Both that case and
        // do_not_follow_default start nothing.
        if (animationString == null || VALUE_DO_NOT_FOLLOW_DEFAULT.equals(animationString)) {
            return 0;
        }
        if (KEY_POPUP_ANIMATION.equals(animationName)) {
            if (playViewAnimation(animationString, v, themeRes, context, animationName)) {
                return LONG_INFINITE;
            }
        } else if (KEY_ANIMATION.equals(animationName)) {
            if (playAnimatorResource(animationString, v, vs, themeRes, context, key)) {
                return LONG_INFINITE;
            }
        } else if (KEY_CLICK_ANIMATION.equals(animationName)) {
            if (animationString.startsWith(VALUE_GIF)) {
                // Skips the prefix and one separator character, so "gif_spark,500,150" passes
                // "spark,500,150" on.
                return loadGifImage(animationString.substring(VALUE_GIF.length() + 1), v,
                        centerX, centerY, width, height, themeRes, context);
            }
            if (animationString.startsWith(VALUE_IMAGE)) {
                if (applyImageView(animationString.substring(VALUE_IMAGE.length() + 1), v,
                        centerX, centerY, width, height, themeRes, context, animationName)) {
                    return LONG_INFINITE;
                }
            }
        }
        return 0;
    }

    /**
     * First tries an "anim" resource played as a view tween, then, only if none exists, an
     * "animator" resource played as property animation. Both hide the view when the animation
     * ends. If an anim resource exists but fails to load, the animator resource is not tried and
     * false is returned.
     */
    private boolean playViewAnimation(String animationName, View v,
                                      ThemeResources themeRes, Context context,
                                      String animationType) {
        int resId = themeRes.getResourceId("anim", animationName);
        if (resId > 0) {
            try {
                Animation animation = AnimationUtils.loadAnimation(context, resId);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        v.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // popupView and clickView are recorded only after the animation started, so a
                // failed start leaves the previous view as current.
                v.startAnimation(animation);
                if (KEY_POPUP_ANIMATION.equals(animationType)) {
                    popupView = v;
                } else if (KEY_CLICK_ANIMATION.equals(animationType)) {
                    clickView = v;
                }
                return true;
            } catch (Exception ignored) {
            }
        } else {
            resId = themeRes.getResourceId("animator", animationName);
            if (resId > 0) {
                Animator animator = null;
                try {
                    animator = AnimatorInflater.loadAnimator(context, resId);
                } catch (Exception ignored) {
                }
                // Each ObjectAnimator gets listeners that map its values onto the view, scaling
                // translation and pivot by the view's size. Other animator types are started
                // without such binding.
                if (animator instanceof AnimatorSet) {
                    AnimatorSet animatorSet = (AnimatorSet) animator;
                    for (Animator a : animatorSet.getChildAnimations()) {
                        bindViewAnimator(a, v);
                    }
                } else if (animator instanceof ObjectAnimator) {
                    ObjectAnimator objectAnimator = (ObjectAnimator) animator;
                    bindViewAnimator(objectAnimator, v);
                }
                if (animator != null) {
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            v.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            v.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    // The animator is recorded after start so hidePopupView or hideClickView can
                    // end it. The end and cancel listener then hides the view.
                    try {
                        animator.setTarget(v);
                        animator.start();
                        if (KEY_POPUP_ANIMATION.equals(animationType)) {
                            popupView = v;
                            popupAnimators.put(v, animator);
                        } else if (KEY_CLICK_ANIMATION.equals(animationType)) {
                            clickView = v;
                            clickAnimators.put(v, animator);
                        }
                        return true;
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return false;
    }

    /**
     * The parameter string is "drawable,durationMs,width%,height%,xOffset%,yOffset%". Missing or
     * unparsable fields keep the defaults: 0 ms, 100 %, 100 %, 0 and 0. It returns the parsed
     * duration, which may be 0, once the GIF is placed. It returns 0 when the drawable is missing
     * or the view isn't an ImageView.
     */
    private long loadGifImage(String imageString, View v,
                              int centerX, int centerY, int width, int height,
                              ThemeResources themeRes, Context context) {
        if (v instanceof ImageView) {
            ImageView imageView = (ImageView) v;
            String[] sa = imageString.split(",");
            long duration = 0;
            int w = 100;
            int h = 100;
            int x = 0;
            int y = 0;
            int resId = themeRes.getResourceId("drawable", sa[0]);
            if (resId > 0) {
                if (sa.length > 1) {
                    try {
                        duration = Long.parseLong(sa[1]);
                    } catch (Exception ignored) {
                    }
                }
                if (sa.length > 2) {
                    try {
                        w = Integer.parseInt(sa[2]);
                    } catch (Exception ignored) {
                    }
                }
                if (sa.length > 3) {
                    try {
                        h = Integer.parseInt(sa[3]);
                    } catch (Exception ignored) {
                    }
                }
                if (sa.length > 4) {
                    try {
                        x = Integer.parseInt(sa[4]);
                    } catch (Exception ignored) {
                    }
                }
                if (sa.length > 5) {
                    try {
                        y = Integer.parseInt(sa[5]);
                    } catch (Exception ignored) {
                    }
                }
                // The GIF is loaded by resource id with no disk caching. dontAnimate disables
                // Glide's crossfade into the view.
                Glide.with(v.getContext())
                        .using(new ResourceModelLoader(context.getResources())).load(Integer.valueOf(resId))
                        .asGif().placeholder(com.qisiemoji.inputmethod.R.color.transparent)
                        .error(com.qisiemoji.inputmethod.R.color.image_place_holder)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .dontAnimate()
                        .into(imageView);
                // Example: width 100, height 80, centre (300, 200) and "spark,500,150,150,0,-50"
                // give size 150x120 at x = 300-75+0 = 225 and y = 200-60-40 = 100. Percentages of
                // 0 or below keep the full size. Integer division truncates toward zero.
                int fixedWidth = width;
                int fixedHeight = height;
                if (w > 0) {
                    fixedWidth = (width * w) / 100;
                }
                if (h > 0) {
                    fixedHeight = (height * h) / 100;
                }
                int finalX = centerX - fixedWidth / 2 + (width * x) / 100;
                int finalY = centerY - fixedHeight / 2 + (height * y) / 100;
                ViewLayoutUtils.placeViewAt(imageView, finalX, finalY, fixedWidth, fixedHeight);
                imageView.setVisibility(View.VISIBLE);
                // Only clickView is recorded, not an animator, so hiding relies on hideClickView's
                // Glide clear and visibility change.
                clickView = imageView;
            }
            return duration;
        }
        return 0L;
    }

    /**
     * The parameter string is "animation,drawable,width%,height%,xOffset%,yOffset%": the first
     * field is an anim or animator resource, the second a theme drawable. The placement arithmetic
     * matches loadGifImage. The view is shown only if playViewAnimation starts. If the drawable
     * can't be found, the method returns false without changing visibility.
     */
    private boolean applyImageView(String imageString, View v,
                                   int centerX, int centerY, int width, int height,
                                   ThemeResources themeRes, Context context,
                                   String animationType) {
        if (v instanceof ImageView) {
            ImageView imageView = (ImageView) v;
            String[] sa = imageString.split(",");
            String drawableString = null;
            if (sa.length > 1) {
                drawableString = sa[1];
            }
            Drawable drawable = themeRes.getDrawable(drawableString);
            if (drawable != null) {
                imageView.setImageDrawable(drawable);
                int w = 100;
                int h = 100;
                int x = 0;
                int y = 0;
                if (sa.length > 2) {
                    try {
                        w = Integer.parseInt(sa[2]);
                    } catch (Exception ignored) {
                    }
                }
                if (sa.length > 3) {
                    try {
                        h = Integer.parseInt(sa[3]);
                    } catch (Exception ignored) {
                    }
                }
                if (sa.length > 4) {
                    try {
                        x = Integer.parseInt(sa[4]);
                    } catch (Exception ignored) {
                    }
                }
                if (sa.length > 5) {
                    try {
                        y = Integer.parseInt(sa[5]);
                    } catch (Exception ignored) {
                    }
                }
                int fixedWidth = width;
                int fixedHeight = height;
                if (w > 0) {
                    fixedWidth = (width * w) / 100;
                }
                if (h > 0) {
                    fixedHeight = (height * h) / 100;
                }
                int finalX = centerX - fixedWidth / 2 + (width * x) / 100;
                int finalY = centerY - fixedHeight / 2 + (height * y) / 100;
                ViewLayoutUtils.placeViewAt(imageView, finalX, finalY, fixedWidth, fixedHeight);
                // Placement happens before the animation starts, so size-relative animator values
                // are computed against the final bounds.
                if (playViewAnimation(sa[0], v, themeRes, context, animationType)) {
                    v.setVisibility(View.VISIBLE);
                    return true;
                } else {
                    v.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // A target that isn't an ImageView can't show an image effect, so it is hidden and
            // false is returned.
            v.setVisibility(View.INVISIBLE);
        }
        return false;
    }

    /**
     * Only "animator" resources are used for key animations; "anim" tweens are ignored. The
     * animator counts as bound when at least one ObjectAnimator in it has a property name. The
     * whole animator's end or cancel clears the key's state and tells the ViewStyle, which lets
     * the keyboard redraw the key untransformed.
     */
    private boolean playAnimatorResource(String animationName, View v, ViewStyle vs,
                                         ThemeResources themeRes, Context context, Key key) {
        int resId = themeRes.getResourceId("animator", animationName);
        if (resId > 0) {
            Animator animator = null;
            try {
                animator = AnimatorInflater.loadAnimator(context, resId);
            } catch (Exception ignored) {
            }
            boolean animatorBound = false;
            if (animator instanceof AnimatorSet) {
                AnimatorSet animatorSet = (AnimatorSet) animator;
                for (Animator a : animatorSet.getChildAnimations()) {
                    if (bindKeyAnimator(a, key, vs)) {
                        animatorBound = true;
                    }
                }
            } else if (animator instanceof ObjectAnimator) {
                ObjectAnimator objectAnimator = (ObjectAnimator) animator;
                if (bindKeyAnimator(objectAnimator, key, vs)) {
                    animatorBound = true;
                }
            }
            if (animatorBound) {
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        clearKeyAnimation(key);
                        if (vs != null) {
                            vs.onKeyAnimationEnd(key);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        clearKeyAnimation(key);
                        if (vs != null) {
                            vs.onKeyAnimationEnd(key);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                try {
                    // The view is set as target on the whole animator. The visible effect on the
                    // key comes from the update listeners writing into keyAnimationStates.
                    animator.setTarget(v);
                    animator.start();
                    // animatingKey and keyAnimators are set only after a successful start, so
                    // stopKeyAnimation finds nothing for a key whose start failed.
                    animatingKey = key;
                    keyAnimators.put(key, animator);
                    return true;
                } catch (Exception ignored) {
                }
            }
        }
        return false;
    }

    /**
     * Binds one ObjectAnimator to a view. On every frame it sets the named view property from the
     * animated float, and on end or cancel it resets that property to neutral. Translation and
     * pivot values are fractions of the view size, e.g. translationX 0.5 on a 200 px view moves it
     * 100 px. Rotation is in degrees. translationZ applies only from API 21. It returns false when
     * there is nothing to bind.
     */
    private boolean bindViewAnimator(Animator animator, final View view) {
        if (animator instanceof ObjectAnimator) {
            final ObjectAnimator objectAnimator = (ObjectAnimator) animator;
            final String propertyName = objectAnimator.getPropertyName();
            if (TextUtils.isEmpty(propertyName)) {
                return false;
            }
            objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    switch (propertyName) {
                        case KEY_TRANSLATION_X:
                            view.setTranslationX((float) valueAnimator.getAnimatedValue() * view.getWidth());
                            break;
                        case KEY_TRANSLATION_Y:
                            view.setTranslationY((float) valueAnimator.getAnimatedValue() * view.getHeight());
                            break;
                        case KEY_TRANSLATION_Z:
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                view.setTranslationZ((float) valueAnimator.getAnimatedValue() * view.getHeight());
                            }
                            break;
                        case KEY_ROTATION:
                            view.setRotation((float) valueAnimator.getAnimatedValue());
                            break;
                        case KEY_ROTATION_X:
                            view.setRotationX((float) valueAnimator.getAnimatedValue());
                            break;
                        case KEY_ROTATION_Y:
                            view.setRotationY((float) valueAnimator.getAnimatedValue());
                            break;
                        case KEY_SCALE_X:
                            view.setScaleX((float) valueAnimator.getAnimatedValue());
                            break;
                        case KEY_SCALE_Y:
                            view.setScaleY((float) valueAnimator.getAnimatedValue());
                            break;
                        case KEY_PIVOT_X:
                            view.setPivotX((float) valueAnimator.getAnimatedValue() * view.getWidth());
                            break;
                        case KEY_PIVOT_Y:
                            view.setPivotY((float) valueAnimator.getAnimatedValue() * view.getHeight());
                            break;
                        case KEY_ALPHA:
                            view.setAlpha((float) valueAnimator.getAnimatedValue());
                            break;
                    }
                }
            });
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator anim) {

                }

                @Override
                public void onAnimationEnd(Animator anim) {
                    resetViewProperty(propertyName, view);
                }

                @Override
                public void onAnimationCancel(Animator anim) {
                    resetViewProperty(propertyName, view);
                }

                @Override
                public void onAnimationRepeat(Animator anim) {

                }
            });
            return true;
        }
        return false;
    }

    /**
     * Like bindViewAnimator but writes into the key's KeyAnimationState instead of a view. The
     * state is created on the first frame and stored back each frame, then the ViewStyle is told
     * to redraw. translationZ, rotationX and rotationY are ignored for keys. Translations become
     * pixels via the key size. Pivots stay fractions.
     */
    private boolean bindKeyAnimator(Animator animator, final Key key, final ViewStyle vs) {
        if (animator instanceof ObjectAnimator) {
            final ObjectAnimator objectAnimator = (ObjectAnimator) animator;
            final String propertyName = objectAnimator.getPropertyName();
            if (TextUtils.isEmpty(propertyName)) {
                return false;
            }
            objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (keyAnimationStates != null) {
                        KeyAnimationState ias = keyAnimationStates.get(key);
                        if (ias == null) {
                            ias = new KeyAnimationState();
                        }
                        switch (propertyName) {
                            case KEY_TRANSLATION_X:
                                ias.translationX = (float) valueAnimator.getAnimatedValue() * key.getWidth();
                                break;
                            case KEY_TRANSLATION_Y:
                                ias.translationY = (float) valueAnimator.getAnimatedValue() * key.getHeight();
                                break;
                            case KEY_ROTATION:
                                ias.rotation = (float) valueAnimator.getAnimatedValue();
                                break;
                            case KEY_SCALE_X:
                                ias.scaleX = (float) valueAnimator.getAnimatedValue();
                                break;
                            case KEY_SCALE_Y:
                                ias.scaleY = (float) valueAnimator.getAnimatedValue();
                                break;
                            case KEY_PIVOT_X:
                                ias.pivotX = (float) valueAnimator.getAnimatedValue();
                                break;
                            case KEY_PIVOT_Y:
                                ias.pivotY = (float) valueAnimator.getAnimatedValue();
                                break;
                            case KEY_ALPHA:
                                // Maps alpha 0-1 to 0-255. The int cast truncates, so 0.5 becomes
                                // 127.
                                ias.alpha = (int) ((float) valueAnimator.getAnimatedValue() * 255);
                                break;
                        }
                        keyAnimationStates.put(key, ias);
                        if (vs != null) {
                            vs.onKeyAnimationUpdate(key);
                        }
                    }
                }
            });
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator anim) {

                }

                @Override
                public void onAnimationEnd(Animator anim) {
                    // Resets only this animator's property. Removing the whole state is left to
                    // the enclosing animator's end listener in playAnimatorResource.
                    resetKeyProperty(key, propertyName);
                }

                @Override
                public void onAnimationCancel(Animator anim) {
                    resetKeyProperty(key, propertyName);
                }

                @Override
                public void onAnimationRepeat(Animator anim) {

                }
            });
            return true;
        }
        return false;
    }

    /**
     * With both entries gone, the getKey* getters fall back to their neutral defaults for this
     * key.
     */
    private void clearKeyAnimation(Key key) {
        if (key != null) {
            keyAnimators.remove(key);
            keyAnimationStates.remove(key);
        }
    }

    private void resetViewProperty(String propertyName, View view) {
        switch (propertyName) {
            case KEY_TRANSLATION_X:
                view.setTranslationX(0);
                break;
            case KEY_TRANSLATION_Y:
                view.setTranslationY(0);
                break;
            case KEY_TRANSLATION_Z:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.setTranslationZ(0);
                }
                break;
            case KEY_ROTATION:
                view.setRotation(0);
                break;
            case KEY_ROTATION_X:
                view.setRotationX(0);
                break;
            case KEY_ROTATION_Y:
                view.setRotationY(0);
                break;
            case KEY_SCALE_X:
                view.setScaleX(1);
                break;
            case KEY_SCALE_Y:
                view.setScaleY(1);
                break;
            case KEY_PIVOT_X:
                // Pivot resets to the view centre in pixels, since pivots were set in pixels from
                // fractions.
                view.setPivotX(view.getWidth() * 0.5f);
                break;
            case KEY_PIVOT_Y:
                view.setPivotY(view.getHeight() * 0.5f);
                break;
            case KEY_ALPHA:
                view.setAlpha(1);
                break;
        }
    }

    /**
     * Resets one property to its neutral value, doing nothing for a key without state. Other
     * properties animated by sibling animators keep their current values.
     */
    private void resetKeyProperty(Key key, String propertyName) {
        if (keyAnimationStates == null) {
            return;
        }
        KeyAnimationState ias = keyAnimationStates.get(key);
        if (ias == null) {
            return;
        }
        switch (propertyName) {
            case KEY_TRANSLATION_X:
                ias.translationX = 0;
                break;
            case KEY_TRANSLATION_Y:
                ias.translationY = 0;
                break;
            case KEY_ROTATION:
                ias.rotation = 0;
                break;
            case KEY_SCALE_X:
                ias.scaleX = 1;
                break;
            case KEY_SCALE_Y:
                ias.scaleY = 1;
                break;
            case KEY_PIVOT_X:
                ias.pivotX = 0.5f;
                break;
            case KEY_PIVOT_Y:
                ias.pivotY = 0.5f;
                break;
            case KEY_ALPHA:
                ias.alpha = 255;
                break;
        }
        keyAnimationStates.put(key, ias);
    }

    /**
     * Builds the style name for a key. A null key gives "default". A functional key not on the
     * number keyboard gives its key-code name, matching the parser's named Key lines. Every other
     * key gets a position: a key at row -1 or column 0 gives "default" or "mark" depending on its
     * code, a row-0 key gives "1_column", and any other key gives "row_column".
     */
    private String getKeyStyleName(Key key) {
        if (key == null) {
            return KEY_DEFAULT_NAME;
        }
        int code = key.getCode();
        if (KeyboardTheme.isNumberKeyboard(key.getElementId()) || !KeyboardTheme.isFunctionalCode(code)) {
            if (key.getRowIndex() == -1 || key.getColumnIndex() == 0) {
                if (KeyboardTheme.isDefaultStyleCode(code)) {
                    return KEY_DEFAULT_NAME;
                } else {
                    return KEY_MARK_NAME;
                }
            } else if (key.getRowIndex() != 0) {
                if (VALUE_SYMMETRY.equals(layoutStyle)) {
                    // map the key onto a 12-column layout so rows with fewer keys line up symmetrically
                    int keyNumber = key.getRowKeyCount();
                    // With 10 keys in the row, the offset is (12-10)/2 = 1, so column 3 becomes
                    // "row_4". With 9 keys the offset is 1 as well, and the middle column 5 maps
                    // to 6.
                    if (keyNumber != -1) {
                        int keyRow = key.getColumnIndex();
                        int keyIndex;
                        if ((12 - keyNumber) % 2 == 0) {
                            keyIndex = (12 - keyNumber) / 2 + keyRow;
                        } else if (keyRow == (keyNumber / 2 + 1)) {
                            keyIndex = 6;
                        } else {
                            keyIndex = (12 - keyNumber) / 2 + keyRow;
                        }
                        return String.valueOf(key.getRowIndex()) + "_" + String.valueOf(keyIndex);
                    }
                }
                // Without the symmetry layout, or when the row's key count is -1, the key's own
                // column is used.
                return String.valueOf(key.getRowIndex()) + "_" + String.valueOf(key.getColumnIndex());
            } else {
                // Row-0 keys use row 1's style names.
                return "1" + "_" + String.valueOf(key.getColumnIndex());
            }
        } else {
            if (code == CODE_ENTER) {
                // Enter is renamed to the newline code so it matches the name the parser gave
                // KeyEnter.
                code = '\n';
            }
            return EmojiKeyNames.getKeyCodeName(code);
        }
    }

    /**
     * Row-0 keys and symbol-keyboard keys use the symbol section, number-keyboard keys use the
     * number section, and everything else uses main. Whenever the chosen section is empty, the
     * main section is used instead.
     */
    private Map<String, KeyStyle> getKeyStyleMap(Key key) {
        if (key == null) {
            return mainKeyStyles;
        }
        if (key.getRowIndex() == 0) {
            return symbolKeyStyles.isEmpty() ? mainKeyStyles : symbolKeyStyles;
        } else {
            int keyType = key.getElementId();
            if (KeyboardTheme.isNumberKeyboard(keyType)) {
                return numberKeyStyles.isEmpty() ? mainKeyStyles : numberKeyStyles;
            } else if (KeyboardTheme.isSymbolKeyboard(keyType)) {
                return symbolKeyStyles.isEmpty() ? mainKeyStyles : symbolKeyStyles;
            } else {
                return mainKeyStyles;
            }
        }
    }

    /**
     * Fallback chain. A "default" name returns defaultKeyStyle even if the field is unset. A name
     * missing from the symbol map is looked up in main. Only a missing style triggers that step,
     * not an unset field. If the style is still missing or lacks the field, "mark" falls back to
     * markKeyStyle, and names not starting with a digit, i.e. code names and "func", fall back to
     * funcKeyStyle. Anything still unresolved gets defaultKeyStyle. Example: "2_3" with only a
     * Label, asked for Background, ends at the default style.
     */
    private KeyStyle findKeyStyle(Map<String, KeyStyle> keyStyles,
                                  String keyStyleName, String animationName) {
        KeyStyle keyStyle;
        if (KEY_DEFAULT_NAME.equals(keyStyleName)) {
            keyStyle = defaultKeyStyle;
        } else {
            keyStyle = keyStyles.get(keyStyleName);
            if (keyStyle == null && keyStyles == symbolKeyStyles) {
                keyStyle = mainKeyStyles.get(keyStyleName);
            }
            if (keyStyle == null || isStyleFieldEmpty(keyStyle, animationName)) {
                if (KEY_MARK_NAME.equals(keyStyleName)) {
                    keyStyle = markKeyStyle;
                } else if (!Character.isDigit(keyStyleName.charAt(0))) {
                    keyStyle = funcKeyStyle;
                }
            }
            if (keyStyle == null || isStyleFieldEmpty(keyStyle, animationName)) {
                keyStyle = defaultKeyStyle;
            }
        }
        return keyStyle;
    }

    /**
     * An unknown field name counts as empty, which pushes lookups down to the default style.
     */
    private boolean isStyleFieldEmpty(KeyStyle keyStyle, String animationName) {
        switch (animationName) {
            case KEY_LABEL:
                return keyStyle.label == null;
            case KEY_BACKGROUND:
                return keyStyle.background == null;
            case KEY_ANIMATION:
                return keyStyle.animation == null;
            case KEY_POPUP_ANIMATION:
                return keyStyle.popupAnimation == null;
            case KEY_CLICK_ANIMATION:
                return keyStyle.clickAnimation == null;
            case KEY_SOUND:
                return keyStyle.sound == null;
        }
        return true;
    }

    /**
     * Every public styling entry point checks this first. Styling is off without a loaded config,
     * with the global disable switch, with a config version above 1, on keyboards that
     * KeyboardTheme skips, and for spacer keys. A null key passes unless one of the global
     * conditions holds.
     */
    private boolean isAnimationSkipped(Key key) {
        return !configLoaded || AppConfig.disableKeyStyles || configVersion > 1
                || (key != null && KeyboardTheme.isSkippedKeyboard(key.getElementId()))
                || key instanceof Key.Spacer;
    }

    /**
     * Returns a themed foreground drawable or null. A colour-font letter drawable takes priority.
     * Once a letter name is built, the style's Label is not consulted even if the theme lacks that
     * drawable. When the locale's language isn't in the ColorFont list, the method returns null
     * without trying style labels. For pressed keys, the _pressed drawable is tried first, then
     * the normal one.
     */
    public Drawable getKeyDrawable(Key key, ThemeResources themeRes) {
        if (isAnimationSkipped(key)) {
            return null;
        }
        if (KeyboardTheme.isDefaultStyleCode(key.getCode())) {
            return null;
        }
        String drawableString = null;
        if (hasColorFont) {
            String label = key.getLabel();
            if (!TextUtils.isEmpty(label) && label.length() == 1) {
                if (!colorFontLocales.isEmpty()) {
                    Locale locale = SubtypeSwitcher.getInstance().getCurrentLocale();
                    if (locale != null && !colorFontLocales.contains(locale.getLanguage())) {
                        return null;
                    }
                }
                char labelChar = label.toLowerCase().charAt(0);
                // The theme resource name for ñ is spelled out, since Android resource names allow
                // only lowercase ASCII letters, digits and underscores. An ordinary label "A"
                // gives "letter_img_a".
                if (labelChar == '\u00f1') {
                    drawableString = DRAWABLE_LETTER + "n_with_tilde";
                } else {
                    drawableString = DRAWABLE_LETTER + label.toLowerCase();
                }
            }
        }
        if (TextUtils.isEmpty(drawableString)) {
            Map<String, KeyStyle> keyStyles = getKeyStyleMap(key);
            if (keyStyles != null) {
                String keyStyleName;
                if (key.getCode() == CODE_MODE_ALPHABET_SYMBOL && !VALUE_GO_TO_SYMBOL.equals(key.getLabel()) && !VALUE_ABC.equals(key.getLabel())) {
                    keyStyleName = KEY_FUNC_NAME;
                } else {
                    keyStyleName = getKeyStyleName(key);
                }
                // Keys whose style name is "mark" never get a themed foreground drawable.
                if (KEY_MARK_NAME.equals(keyStyleName)) {
                    return null;
                }
                KeyStyle keyStyle = findKeyStyle(keyStyles, keyStyleName, KEY_LABEL);
                if (keyStyle != null && keyStyle.label != null && !VALUE_DO_NOT_FOLLOW_DEFAULT.equals(keyStyle.label)) {
                    drawableString = keyStyle.label;
                }
            }
        }
        if (!TextUtils.isEmpty(drawableString)) {
            if (key.isPressed()) {
                String pressedDrawableString;
                if (drawableString.endsWith(DRAWABLE_KEY_NORMAL)) {
                    pressedDrawableString = drawableString.substring(0,
                            drawableString.lastIndexOf(DRAWABLE_KEY_NORMAL));
                } else {
                    pressedDrawableString = drawableString;
                }
                pressedDrawableString += DRAWABLE_KEY_PRESSED;
                Drawable pressedDrawable = themeRes.getDrawable(pressedDrawableString);
                if (pressedDrawable != null) {
                    return pressedDrawable;
                }
            }
            Drawable drawable = themeRes.getDrawable(drawableString);
            return drawable;
        }
        return null;
    }

    /**
     * Returns one of three results. defaultDrawable is returned when no themed value applies or
     * the drawable is missing. null is returned for "none", meaning draw no background. Otherwise
     * the themed drawable is returned. Unlike getKeyDrawable, a pressed key whose _pressed
     * drawable is missing gets defaultDrawable, not the normal drawable.
     */
    public Drawable getKeyBackground(Key key, ThemeResources themeRes, Drawable defaultDrawable) {
        if (isAnimationSkipped(key)) {
            return defaultDrawable;
        }
        Map<String, KeyStyle> keyStyles = getKeyStyleMap(key);
        if (keyStyles == null) {
            return defaultDrawable;
        }
        String keyStyleName = getKeyStyleName(key);
        KeyStyle keyStyle = findKeyStyle(keyStyles, keyStyleName, KEY_BACKGROUND);
        if (keyStyle == null || keyStyle.background == null || VALUE_DO_NOT_FOLLOW_DEFAULT.equals(keyStyle.background)) {
            return defaultDrawable;
        }
        if (VALUE_NONE.equals(keyStyle.background)) {
            return null;
        }
        String backgroundString = keyStyle.background;
        if (key.isPressed()) {
            String pressedBackgroundString;
            if (backgroundString.endsWith(DRAWABLE_KEY_NORMAL)) {
                pressedBackgroundString = backgroundString.substring(0,
                        backgroundString.lastIndexOf(DRAWABLE_KEY_NORMAL));
            } else {
                pressedBackgroundString = backgroundString;
            }
            backgroundString = pressedBackgroundString + DRAWABLE_KEY_PRESSED;
        }
        // Results are cached by final name. A missing drawable isn't cached, so it is looked up
        // again on every call.
        if (backgroundDrawables.containsKey(backgroundString)) {
            return backgroundDrawables.get(backgroundString);
        }
        Drawable drawable = themeRes.getDrawable(backgroundString);
        if (drawable != null) {
            backgroundDrawables.put(backgroundString, drawable);
            return drawable;
        }
        return defaultDrawable;
    }

    /**
     * Raw values from one Key block. A null field means unset, which lets findKeyStyle fall back.
     * The words "none" and do_not_follow_default carry the special meanings described at their
     * constants.
     */
    private static class KeyStyle {
        String label;
        String background;
        String animation;
        String popupAnimation;
        String clickAnimation;
        String sound;
    }

    /**
     * Current animated values for one key. The initial values are the same neutral values the
     * getters return when no state exists. Translations are in pixels, pivots are fractions of the
     * key size, and alpha runs from 0 to 255.
     */
    private static class KeyAnimationState {
        float translationX = 0;
        float translationY = 0;
        int alpha = 255;
        float scaleX = 1;
        float scaleY = 1;
        float rotation = 0;
        float pivotX = 0.5f;
        float pivotY = 0.5f;
    }

}
