package com.zalvono.sylib.history;

/**
 * The apps that share the login history, by the names they store it under.
 */
public class SynoApplication {
    /** The app that manages the server itself: it logs in with the newest record's full info. */
    public static final String DS_FINDER = "com.zalvono.dsfinder";

    /**
     * Whether the app logs in with the full info of the newest record (the DSM login data that
     * any app stored) instead of its own auto-login choice.
     */
    public static boolean needLatestFullInfo(String synoApp) {
        return DS_FINDER.equals(synoApp);
    }
}
