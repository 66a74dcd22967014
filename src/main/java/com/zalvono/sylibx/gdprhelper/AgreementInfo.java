package com.zalvono.sylibx.gdprhelper;

/**
 * The state of the terms-of-service and privacy agreement, as read by GDPRHelper.
 */
public class AgreementInfo {

    private final boolean mIsAgreed;

    AgreementInfo(boolean isAgreed) {
        mIsAgreed = isAgreed;
    }

    public boolean isAgreed() {
        return mIsAgreed;
    }
}
