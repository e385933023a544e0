package com.android.inputmethod.latin.navigation.control;

/**
 * The navigation-suggestion state of one input handler; the handler exposes it through
 * InputLogic.getNavigator().
 */
public class Navigator {
}
