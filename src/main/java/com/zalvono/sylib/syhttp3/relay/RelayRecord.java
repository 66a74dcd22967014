package com.zalvono.sylib.syhttp3.relay;

import java.net.URL;

/**
 * The address a relay lookup found for a server, and how it is reached: the connectivity value
 * counts up from 0 (not connected), 1 (plain address) through the relay's direct kinds to 6 (hole
 * punched) and 7 (tunnelled through the relay).
 */
public class RelayRecord {

    private final URL mRealURL;
    private final int mConnectivity;

    public RelayRecord(RelayResult result) {
        mRealURL = result.getRealURL();
        mConnectivity = result.getConnectivity();
    }

    public URL getRealURL() {
        return mRealURL;
    }

    public int getConnectivity() {
        return mConnectivity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RelayRecord)) {
            return false;
        }
        RelayRecord other = (RelayRecord) o;
        return mConnectivity == other.mConnectivity
                && (mRealURL == null ? other.mRealURL == null : mRealURL.toString().equals(String.valueOf(other.mRealURL)));
    }

    @Override
    public int hashCode() {
        return 31 * (mRealURL == null ? 0 : mRealURL.toString().hashCode()) + mConnectivity;
    }
}
