package com.android.inputmethod.latin.utils;

import android.text.InputType;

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
}
