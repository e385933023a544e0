package com.android.inputmethod.latin.utils;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

/**
 * Tells kinds of editor fields apart by their input type.
 */
public final class InputTypeUtils {
    private InputTypeUtils() {
    }

    /**
     * A hidden password: text with the password or web password variation, or a numeric
     * password.
     */
    public static boolean isPasswordInputType(final int inputType) {
        final int classAndVariation =
                inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return classAndVariation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || classAndVariation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || classAndVariation == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    public static boolean isVisiblePasswordInputType(final int inputType) {
        return (inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION))
                == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

    /**
     * @param variation the variation bits of a text input type
     */
    public static boolean isEmailVariation(final int variation) {
        return variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS;
    }

    /**
     * A field whose text is not ordinary words: any kind of password, an email address or a URI.
     */
    public static boolean isSpecialInputType(final int inputType) {
        final int variation = inputType & InputType.TYPE_MASK_VARIATION;
        return isPasswordInputType(inputType) || isVisiblePasswordInputType(inputType)
                || ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
                && (isEmailVariation(variation) || variation == InputType.TYPE_TEXT_VARIATION_URI));
    }

    public static boolean isUriType(final int inputType) {
        return (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
                && (inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_URI;
    }

    public static boolean isEmailType(final int inputType) {
        return (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
                && isEmailVariation(inputType & InputType.TYPE_MASK_VARIATION);
    }

    /**
     * The kind of field: 0 none (no editor or a null input type), 1 ordinary text, 2 numbers,
     * phone numbers or dates, 3 a special field (password, email address or URI).
     */
    public static int getInputType(final EditorInfo editorInfo) {
        if (editorInfo == null || editorInfo.inputType == InputType.TYPE_NULL) {
            return 0;
        }
        final int inputType = editorInfo.inputType;
        if (isSpecialInputType(inputType)) {
            return 3;
        }
        return (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT ? 1 : 2;
    }
}
