package com.zalvono.sylib.ui3.help;

import android.content.Context;
import android.content.res.AssetManager;

import com.zalvono.sylib.ui3.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * The documents HelpActivity and HelpFragment show, by the "type" extra: "Help", "About" or
 * "WhatsNew" (any letter case); anything else is Unknown. Local documents are assets under
 * data/[LOCALE]/; only What's New also has an online page.
 */
public enum DocumentType {
    Unknown, Help, About, WhatsNew;

    private static final String HELP = "Help";
    private static final String ABOUT = "About";
    private static final String WHATS_NEW = "WhatsNew";

    private static final String ONLINE_WHATS_NEW_URL = "http://mobile.vendor.example/mnews/[VERSION]/Android-[APP_NAME]/[LOCALE]/whats_new.html";
    private static final String DEFAULT_URL = "file:///android_asset/";
    private static final String DEFAULT_WHATS_NEW_URL = "file:///android_asset/data/[LOCALE]/whats_new.html";
    private static final String DEFAULT_HELP_URL = "file:///android_asset/data/[LOCALE]/help.html";
    private static final String DEFAULT_ABOUT_URL = "file:///android_asset/data/[LOCALE]/about.html";

    public boolean hasOnline() {
        boolean hasOnlineVersion = false;
        if (WhatsNew.equals(this))
            hasOnlineVersion = true;
        return hasOnlineVersion;
    }

    public String getOnlineUrlTemplate() {
        String urlTemplate = "";
        if (WhatsNew.equals(this)) {
            urlTemplate = ONLINE_WHATS_NEW_URL;
        }
        return urlTemplate;
    }

    public String getLocalUrlTemplate() {
        String urlTemplate = DEFAULT_URL;
        if (WhatsNew.equals(this)) {
            urlTemplate = DEFAULT_WHATS_NEW_URL;
        } else if (Help.equals(this)) {
            urlTemplate = DEFAULT_HELP_URL;
        } else if (About.equals(this)) {
            urlTemplate = DEFAULT_ABOUT_URL;
        }

        return urlTemplate;
    }

    /**
     * @return the title string resource id, 0 for Unknown
     */
    public int getTitleId() {
        int id = 0;
        if (WhatsNew.equals(this)) {
            id = R.string.str_whatsnew;
        } else if (Help.equals(this)) {
            id = R.string.str_help;
        } else if (About.equals(this)) {
            id = R.string.str_about;
        }

        return id;
    }

    public static DocumentType getType(String typeName) {
        DocumentType type = Unknown;
        if (HELP.equalsIgnoreCase(typeName)) {
            type = Help;
        } else if (ABOUT.equalsIgnoreCase(typeName)) {
            type = About;
        } else if (WHATS_NEW.equalsIgnoreCase(typeName)) {
            type = WhatsNew;
        }

        return type;
    }

    /**
     * @param path a "file:///android_asset/" URL
     * @return true if the asset it names exists
     */
    public static boolean checkUrlExist(Context context, String path) {
        AssetManager am = context.getAssets();
        // remove "file:///android_asset/" to retrieve asset path
        String assetPath = path.substring(DEFAULT_URL.length());
        boolean urlExists = false;
        try {
            InputStream is = am.open(assetPath);
            is.close();
            urlExists = true;
        } catch (IOException e) {
        }

        return urlExists;
    }
}
