/*
 * Builds and caches the keyboards an editor can show, one per element (alphabet in each shift
 * state, symbols, phone, number). Builder collects the context, the editor, the size, the subtype
 * and the optional keys, and build() fixes them into the set. getKeyboard maps an element to a
 * keyboard xml, then loads it through LayoutBuilder, or reuses an earlier keyboard from a static
 * cache shared by all sets. The cache is keyed by xml, element, size and options, so any change of
 * these builds a new keyboard, and refreshLayouts empties it so the next request rebuilds.
 */
package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.bralerix.dictdownload.Language;
import com.bralerix.inputmethod.keyboard.internal.KeyboardBuilder;
import com.bralerix.inputmethod.keyboard.internal.KeyboardParams;
import com.bralerix.inputmethod.keyboard.internal.KeyboardState;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.qisiemoji.inputmethod.R;

import java.util.HashMap;

/**
 * The keyboards (alphabet, shifted alphabet, symbols, numbers) for one editor, one subtype and one
 * keyboard size. Built keyboards are cached across editors until the cache is cleared.
 */
public class KeyboardLayoutSet {
    /**
     * Alphabet elements 0 to 4 share their numbers with the shift modes of KeyboardLayout.State,
     * which getKeyboard relies on when it sets the shift mode.
     */
    public static final int ELEMENT_ALPHABET = 0;
    public static final int ELEMENT_ALPHABET_MANUAL_SHIFTED = 1;
    public static final int ELEMENT_ALPHABET_AUTOMATIC_SHIFTED = 2;
    public static final int ELEMENT_ALPHABET_SHIFT_LOCKED = 3;
    public static final int ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED = 4;
    public static final int ELEMENT_SYMBOLS = 5;
    public static final int ELEMENT_SYMBOLS_SHIFTED = 6;
    public static final int ELEMENT_PHONE = 7;
    public static final int ELEMENT_PHONE_SYMBOLS = 8;
    public static final int ELEMENT_NUMBER = 9;

    private static final String LAYOUT_PREFIX = "kbd_";
    /**
     * Static, so a keyboard built for one editor is returned to any later set that asks with the
     * same key; all access goes through a lock on this map.
     */
    private static final HashMap<String, Keyboard> keyboardCache = new HashMap<>();

    /** the optional keys of the keyboards, named as the xml's if/unless attributes name them */
    public static final class Options {
        public boolean voiceKey;
        public boolean languageSwitchKey;
        public boolean multipleLanguages;
        public boolean emojiKey;
        public boolean numberKey;

        /**
         * The language switch key is only on when more than one language is enabled too, so
         * languageSwitchKey alone gives false; an unknown name gives false.
         */
        public boolean isOn(String name) {
            switch (name) {
                case "voiceKey":
                    return voiceKey;
                case "languageSwitchKey":
                    return languageSwitchKey && multipleLanguages;
                case "multipleLanguages":
                    return multipleLanguages;
                case "emojiKey":
                    return emojiKey;
                case "numberKey":
                    return numberKey;
                default:
                    return false;
            }
        }

        @Override
        public String toString() {
            // Part of the cache key, so each combination of the five flags gets its own cached
            // keyboards, e.g. "true:false:false:true:false".
            return voiceKey + ":" + languageSwitchKey + ":" + multipleLanguages + ":" + emojiKey + ":" + numberKey;
        }
    }

    private final Context context;
    private final EditorInfo editorInfo;
    private final int width;
    private final int height;
    private final Language subtype;
    private final Options options;

    private KeyboardLayoutSet(Builder builder) {
        context = builder.context;
        editorInfo = builder.editorInfo;
        width = builder.width;
        height = builder.height;
        subtype = builder.subtype;
        options = builder.options;
    }

    /** the width the keyboards of the set are built for */
    public int getWidth() {
        return width;
    }

    public static final class Builder {
        private final Context context;
        private final EditorInfo editorInfo;
        private int width;
        private int height;
        private Language subtype;
        private final Options options = new Options();

        public Builder(Context context, EditorInfo editorInfo) {
            this.context = context;
            // A missing editor is replaced by an empty EditorInfo, whose input type is zero, so
            // getBaseElement then falls to the alphabet.
            this.editorInfo = editorInfo != null ? editorInfo : new EditorInfo();
        }

        /**
         * Width and height stay 0 unless this is called, and the keyboards are then built and
         * cached for a 0x0 size.
         */
        public Builder setKeyboardGeometry(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setSubtype(Language subtype) {
            this.subtype = subtype;
            return this;
        }

        public Builder setOptions(boolean voiceKey, boolean languageSwitchKey, boolean multipleLanguages,
                                  boolean emojiKey, boolean numberKey) {
            options.voiceKey = voiceKey;
            options.languageSwitchKey = languageSwitchKey;
            options.multipleLanguages = multipleLanguages;
            options.emojiKey = emojiKey;
            options.numberKey = numberKey;
            return this;
        }

        public KeyboardLayoutSet build() {
            return new KeyboardLayoutSet(this);
        }
    }

    private static final class LayoutBuilder extends KeyboardBuilder<KeyboardParams> {
        LayoutBuilder(Context context, int width, int height) {
            super(context, new KeyboardParams());
            // The base size must be in the params before load() reads the xml, since the keys are
            // laid out against it.
            params.baseWidth = width;
            params.baseHeight = height;
        }

        @Override
        public Keyboard buildLayout() {
            return new Keyboard(params);
        }
    }

    /** the element the editor starts with: numbers for number fields, phone keys for phones */
    public int getBaseElement() {
        // Only the class bits of the input type count; variations and flags such as a password
        // variation do not change the element.
        switch (editorInfo.inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_DATETIME:
                return ELEMENT_NUMBER;
            case InputType.TYPE_CLASS_PHONE:
                return ELEMENT_PHONE;
            default:
                return ELEMENT_ALPHABET;
        }
    }

    /** the keyboard of an element, from the cache when it was built before */
    public Keyboard getKeyboard(int elementId) {
        final int xmlId = getXmlId(elementId);
        // The subtype does not appear on its own, only through the xml id it picks, so two
        // subtypes naming the same layout share keyboards.
        final String cacheKey = xmlId + "/" + elementId + "/" + width + "x" + height + "/" + options;
        synchronized (keyboardCache) {
            Keyboard keyboard = keyboardCache.get(cacheKey);
            // Build and put happen under the lock, so two callers asking for the same key at once
            // get one shared instance.
            if (keyboard == null) {
                final LayoutBuilder builder = new LayoutBuilder(context, width, height);
                builder.load(xmlId, elementId, options);
                keyboard = builder.buildLayout();
                // Alphabet elements set their own number as the shift mode (e.g. shift locked, 3,
                // gives 3); symbols, phone and number, 5 and up, get 0.
                keyboard.state.shiftMode = elementId <= ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED ? elementId : 0;
                keyboardCache.put(cacheKey, keyboard);
            }
            return keyboard;
        }
    }

    private int getXmlId(int elementId) {
        switch (elementId) {
            case ELEMENT_SYMBOLS:
            case ELEMENT_SYMBOLS_SHIFTED:
            case ELEMENT_PHONE_SYMBOLS:
                return R.xml.kbd_symbols;
            case ELEMENT_PHONE:
            case ELEMENT_NUMBER:
                return R.xml.kbd_number;
            default:
                // the subtype names its layout (KeyboardLayoutSet=qwerty in method.xml); unknown ones
                // fall back to qwerty
                final String layout = subtype != null ? subtype.getLayout() : null;
                if (layout != null && !layout.isEmpty()) {
                    // getIdentifier returns 0 when no xml of that name exists, e.g. a layout
                    // qwertz asks for kbd_qwertz, and a missing one falls through to qwerty.
                    final int id = context.getResources().getIdentifier(LAYOUT_PREFIX + layout, "xml",
                            context.getPackageName());
                    if (id != 0) {
                        return id;
                    }
                }
                return R.xml.kbd_qwerty;
        }
    }

    public EditorInfo getEditorInfo() {
        return editorInfo;
    }

    public static void clearKeyboardCache() {
        synchronized (keyboardCache) {
            keyboardCache.clear();
        }
    }

    /**
     * Drops the built keyboards after a setting changed the keys they hold, and puts a rebuilt
     * keyboard on the view when the keyboard is up.
     */
    public static void refreshLayouts() {
        // The cache is emptied first, so the refresh that follows builds keyboards with the new
        // setting rather than reusing old ones; without a current state nothing is refreshed.
        clearKeyboardCache();
        final KeyboardState keyboardState = KeyboardHelper.getKeyboardState();
        if (keyboardState != null) {
            keyboardState.refresh();
        }
    }
}
