package com.vellaza.language.manager;

import java.util.Locale;

/**
 * Gives the language the screens send with their requests, taken from the current locale.
 */
public class LanguageManager {

    private static LanguageManager instance;

    private LanguageManager() {
    }

    public static synchronized LanguageManager getInstance() {
        if (instance == null) {
            instance = new LanguageManager();
        }
        return instance;
    }

    /**
     * The current locale's language code, for example "en".
     */
    public String getLocale() {
        return Locale.getDefault().getLanguage();
    }
}
