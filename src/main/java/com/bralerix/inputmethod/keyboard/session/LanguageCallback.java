package com.bralerix.inputmethod.keyboard.session;

import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.core.engine.DefaultEngine;
import com.android.inputmethod.latin.SubtypeSwitcher;
import com.bralerix.inputmethod.keyboard.input.InputLogic;
import com.bralerix.inputmethod.keyboard.ui.manager.KeyboardUiListener;

import java.util.Locale;

/**
 * Follows the language of the keyboard: when input starts in another language than the engine
 * was set up for (the subtype was switched meanwhile), the engine is set to the new one.
 */
public class LanguageCallback implements KeyboardUiListener {
    private Locale engineLocale;

    @Override
    public void onCreate() {
        engineLocale = SubtypeSwitcher.getInstance().getCurrentLocale();
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        final Locale locale = SubtypeSwitcher.getInstance().getCurrentLocale();
        if (locale != null && !locale.equals(engineLocale)) {
            engineLocale = locale;
            InputLogic.getInstance().setLocale(locale, new DefaultEngine());
        }
    }
}
