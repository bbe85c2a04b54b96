/*
 * Sets process-wide settings, quieter SLF4J internal output and a default language matched from
 * the JVM locale, then hands the arguments to EntryPoint.
 */
package com.company.product.bootstrap;

import com.company.product.services.i18n.Lang;
import com.company.product.services.i18n.LocaleService;

import java.util.Locale;

public class Bootstrap {

    public static void main(String[] args) {
        initializeSystem();
        new EntryPoint().start(args);
    }

    private static void initializeSystem() {
        //Hide logging
        System.setProperty("slf4j.internal.verbosity", "WARN");
        //Load languages
        Locale locale = Locale.getDefault();
        // The lookup key is language and country joined by an underscore, for example en_US.
        locale = LocaleService.findLocaleMatch(locale.getLanguage() + "_" + locale.getCountry());
        Lang.setDefaultLocale(locale);
    }

}
