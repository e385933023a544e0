package com.bralerix.news.config;

import com.bralerix.application.AppHelper;

import java.util.Locale;

/**
 * Whether this device gets the news feed. The feeds are English, so the news is offered where the
 * device language is English.
 */
public class NewsConfig {

    public static boolean isNewsAvailable() {
        Locale locale = AppHelper.getContext() != null
                ? AppHelper.getContext().getResources().getConfiguration().locale : Locale.getDefault();
        return locale != null && Locale.ENGLISH.getLanguage().equals(locale.getLanguage());
    }
}
