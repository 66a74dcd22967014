package com.zalvono.sylib.util;

import android.content.Context;

import com.zalvono.lib.util.Utilities;

import java.util.Locale;

/**
 * Language codes of the current locale: the locale folder name of the local documents, and the
 * three-letter language code of the vendor's web pages.
 */
public class ISOUtils {

    /**
     * Chinese keeps its region ("zh_TW"), so does Brazilian Portuguese ("pt_BR"); other locales
     * give the language alone ("de").
     */
    public static String getLocaleString(Context context) {
        final Locale locale = context.getResources().getConfiguration().locale;
        String localeLanguage = locale.getLanguage();
        if (localeLanguage.equals(Locale.CHINESE.toString())) {
            final String country = locale.getCountry();
            localeLanguage = country.isEmpty() ? localeLanguage : localeLanguage + "_" + country;
        } else if (locale.toString().equals("pt_BR")) {
            localeLanguage = "pt_BR";
        }
        return localeLanguage;
    }

    /**
     * e.g. "enu", "ger", "cht"; languages missing from the map fall back to "enu".
     */
    public static String getLanguageString(Context context) {
        return Utilities.getLanguageString(context);
    }
}
