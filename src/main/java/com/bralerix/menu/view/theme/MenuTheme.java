package com.bralerix.menu.view.theme;

/**
 * The look of the keyboard menu, handed to MenuLayout.setTheme.
 */
public class MenuTheme {
}
