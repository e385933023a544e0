package com.android.inputmethod.latin;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.utils.InputTypeUtils;
import com.android.inputmethod.latin.utils.StringUtils;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;

/**
 * This class gathers various attributes of the EditorInfo and helps smart keyboard features.
 */

public final class InputAttributes {
    // The {@link EditorInfo#inputType} for this editor.
    private final int inputType;
    public final boolean isSettingsSuggestionStripOn;
    public final boolean inputTypeNoAutoCorrect;
    public final boolean applicationSpecifiedCompletionOn;
    public final boolean isSpecialInputType;
    public final boolean fullscreen;

    public InputAttributes(final EditorInfo editorInfo, final boolean isFullscreenMode) {
        // A null editorInfo counts as TYPE_NULL, which is not the text class, so every flag below
        // is false.
        final int inputType = (editorInfo != null) ? editorInfo.inputType : 0;
        final int inputClass = inputType & InputType.TYPE_MASK_CLASS;
        this.inputType = inputType;
        this.fullscreen = isFullscreenMode;
        if (inputClass == InputType.TYPE_CLASS_TEXT) {
            final int variation = inputType & InputType.TYPE_MASK_VARIATION;
            final boolean noSuggestionsSpecifiedByApplication = (inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0;
            final boolean multiLine = (inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0;
            final boolean autoCorrect = (inputType & InputType.TYPE_TEXT_FLAG_AUTO_CORRECT) != 0;
            final boolean autoComplete =
                    (inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0;
            final boolean isPassword = InputTypeUtils.isPasswordInputType(inputType)
                    || InputTypeUtils.isVisiblePasswordInputType(inputType);
            final boolean isUnsuggestableVariation =
                    InputTypeUtils.isEmailVariation(variation)
                            || InputType.TYPE_TEXT_VARIATION_URI == variation
                            || InputType.TYPE_TEXT_VARIATION_FILTER == variation;
            // Suggestions are off for passwords, email, URI and filter fields, fields where the
            // app asks for no suggestions, and fields where the app supplies its own completions.
            if (isPassword || isUnsuggestableVariation || noSuggestionsSpecifiedByApplication
                    || autoComplete) {
                // The strip is only shown for this app's own fields while the search is shown.
                this.isSettingsSuggestionStripOn = editorInfo != null
                        && LatinIME.getInstance().getPackageName()
                        .equalsIgnoreCase(editorInfo.packageName)
                        && KeyboardHelper.isSearchShown();
            } else {
                this.isSettingsSuggestionStripOn = true;
            }
            this.isSpecialInputType = InputTypeUtils.isSpecialInputType(inputType);
            // Auto-correct is off for web text without the auto-correct flag, when the app asks
            // for no suggestions, and for single-line fields without the auto-correct flag. For
            // example, a plain single-line text field with no flags gets no auto-correct.
            this.inputTypeNoAutoCorrect =
                    (variation == InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT && !autoCorrect)
                            || noSuggestionsSpecifiedByApplication || (!autoCorrect && !multiLine);
            // App-supplied completions are used only in fullscreen mode.
            this.applicationSpecifiedCompletionOn = autoComplete && isFullscreenMode;
        } else {
            this.isSettingsSuggestionStripOn = false;
            this.inputTypeNoAutoCorrect = false;
            this.applicationSpecifiedCompletionOn = false;
            this.isSpecialInputType = false;
        }
    }

    /**
     * Check if the given private IME option is specified in the given editor.
     *
     * @param packageName The namespace put before the option name, or null for none.
     * @param optionName The name of the option to search.
     * @param editor The editor to search the value into.
     * @return true if the option is found, false otherwise.
     */
    public static boolean hasPrivateImeOption(final String packageName, final String optionName,
                                              final EditorInfo editor) {
        if (null == editor) {
            return false;
        }
        // A package "p" and option "o" give "p.o". A null package searches the option name alone.
        final String fullName =
                null != packageName ? packageName + "." + optionName : optionName;
        return StringUtils.containsInList(fullName, editor.privateImeOptions);
    }

    public boolean hasNoInputType() {
        return inputType == EditorInfo.TYPE_NULL;
    }

    /**
     * Unlike the constructor, this needs a non-null editorInfo.
     */
    public boolean isSameInputType(final EditorInfo editorInfo) {
        return editorInfo.inputType == inputType;
    }

    @Override
    public String toString() {
        return "\n mInputTypeNoAutoCorrect = " + inputTypeNoAutoCorrect
                + "\n mIsSettingsSuggestionStripOn = " + isSettingsSuggestionStripOn
                + "\n mApplicationSpecifiedCompletionOn = " + applicationSpecifiedCompletionOn;
    }
}
