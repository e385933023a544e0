package com.android.inputmethod.core.engine;

/**
 * Handed to an engine together with a new locale, by the code that switches the locale. No
 * engine reports back through it yet, so it declares nothing.
 */
public interface LocaleChangeCallback {
}
