package com.zalvono.sylibx.gdprhelper;

/**
 * Describes what the agreement of an app covers, built in a chain, e.g.
 * {@code AppType.forChina(true).udc(false).pushService(false)}.
 * <ul>
 * <li>forChina: the app is also published for China, where the agreement must be given before use
 * even in a build that is not the global one.</li>
 * <li>udc: the app collects usage data (user data collection).</li>
 * <li>pushService: the app receives push notifications.</li>
 * </ul>
 * The udc and pushService flags are recorded with the type; the agreement dialog asks only for the
 * terms of service and the privacy statement.
 */
public class AppType {

    private final boolean mIsForChina;
    private boolean mIsUdc = false;
    private boolean mIsPushService = false;

    private AppType(boolean isForChina) {
        mIsForChina = isForChina;
    }

    public static AppType forChina(boolean isForChina) {
        return new AppType(isForChina);
    }

    public AppType udc(boolean isUdc) {
        mIsUdc = isUdc;
        return this;
    }

    public AppType pushService(boolean isPushService) {
        mIsPushService = isPushService;
        return this;
    }

    boolean isForChina() {
        return mIsForChina;
    }
}
