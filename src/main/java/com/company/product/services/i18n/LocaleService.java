package com.company.product.services.i18n;

import java.util.List;
import java.util.Locale;

public class LocaleService {
    // The locales the message bundle ships.
    private static final List<Locale> SHIPPED = List.of(Locale.ENGLISH);

    /**
     * Same language and country first, then the same language, else English.
     */
    public static Locale findLocaleMatch(String key) {
        String language = key.split("_")[0];
        Locale match = Locale.ENGLISH;
        for (Locale locale : SHIPPED) {
            if (locale.toString().equals(key)) {
                return locale;
            }
            if (locale.getLanguage().equals(language)) {
                match = locale;
            }
        }
        return match;
    }
}
