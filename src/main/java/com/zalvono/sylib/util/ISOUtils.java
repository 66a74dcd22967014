package com.zalvono.sylib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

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
            localeLanguage = locale.toString();
        } else if (locale.toString().equals("pt_BR")) {
            localeLanguage = "pt_BR";
        }
        return localeLanguage;
    }

    /**
     * e.g. "enu", "ger", "cht"; languages missing from the map fall back to "en".
     */
    public static String getLanguageString(Context context) {
        Map<String, String> locMap = getLocaleMap();

        Configuration config = context.getResources().getConfiguration();
        String key = config.locale.getLanguage();

        // Zh locale is different from others.
        if (key.equals(Locale.CHINESE.toString())) {
            key = config.locale.toString();
        } else if (key.equals("pt")) {
            // deal with pt_BR.
            String prefix = config.locale.toString();
            // Only pt_BR keeps its region; other Portuguese locales map through "pt".
            if (prefix.equals("pt_BR"))
                key = prefix;
        }

        String result = locMap.get(key);

        // Languages missing from the map fall back to "en".
        if (TextUtils.isEmpty(result)) {
            result = Locale.ENGLISH.toString();
        }

        return result;
    }

    private static Map<String, String> getLocaleMap() {
        Map<String, String> map = new HashMap<String, String>();

        map.put("cs", "csy"); // czech
        map.put("da", "dan"); // danish
        map.put("nl", "nld"); // dutch
        map.put("en", "enu"); // english
        map.put("fr", "fre"); // french
        map.put("de", "ger"); // german
        map.put("hu", "hun"); // hungarian
        map.put("it", "ita"); // italian
        map.put("ja", "jpn"); // japanese
        map.put("ko", "krn"); // korean
        map.put("no", "nor");
        map.put("nb", "nor");
        map.put("nn", "nor");
        map.put("pl", "plk"); // polish
        map.put("pt_BR", "ptb"); // brazilian portuguese
        map.put("pt", "ptg"); // portuguese
        map.put("ru", "rus"); // russian
        map.put("zh_CN", "chs"); // simplified chinese
        map.put("zh_TW", "cht"); // traditional chinese
        map.put("zh_HK", "cht");
        map.put("es", "spn"); // spanish
        map.put("sv", "sve"); // swedish
        map.put("tr", "trk"); // turkish

        return map;
    }
}
