package com.company.product.services.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * User-facing text from the message bundle, formatted with MessageFormat in the default locale.
 */
public class Lang {
    private static Locale defaultLocale = Locale.ENGLISH;

    public static void setDefaultLocale(Locale locale) {
        defaultLocale = locale;
    }

    public static String get(String key, Object... args) {
        String pattern = ResourceBundle.getBundle("messages", defaultLocale).getString(key);
        return new MessageFormat(pattern, defaultLocale).format(args);
    }
}
