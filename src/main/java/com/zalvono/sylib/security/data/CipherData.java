package com.zalvono.sylib.security.data;

import android.text.TextUtils;
import android.util.Base64;

/**
 * An encrypted value: the cipher's IV and the encrypted bytes (with their authentication tag).
 * Encoded as one Base64 string of [IV length][IV][encrypted bytes].
 */
public class CipherData {

    private static final int MIN_IV_LENGTH = 12;
    private static final int MAX_IV_LENGTH = 16;
    private static final int TAG_LENGTH = 16;

    private final byte[] mIv;
    private final byte[] mData;

    public CipherData(byte[] iv, byte[] data) {
        mIv = iv;
        mData = data;
    }

    public byte[] getIv() {
        return mIv;
    }

    public byte[] getData() {
        return mData;
    }

    public String getEncoded() {
        byte[] out = new byte[1 + mIv.length + mData.length];
        out[0] = (byte) mIv.length;
        System.arraycopy(mIv, 0, out, 1, mIv.length);
        System.arraycopy(mData, 0, out, 1 + mIv.length, mData.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * Returns null for a string that is not an encoded CipherData, e.g. a value stored in plain
     * text.
     */
    public static CipherData fromEncoded(String encoded) {
        if (TextUtils.isEmpty(encoded)) {
            return null;
        }
        byte[] raw;
        try {
            raw = Base64.decode(encoded, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (raw.length < 1) {
            return null;
        }
        int ivLength = raw[0];
        if (ivLength < MIN_IV_LENGTH || ivLength > MAX_IV_LENGTH || raw.length < 1 + ivLength + TAG_LENGTH) {
            return null;
        }
        byte[] iv = new byte[ivLength];
        byte[] data = new byte[raw.length - 1 - ivLength];
        System.arraycopy(raw, 1, iv, 0, ivLength);
        System.arraycopy(raw, 1 + ivLength, data, 0, data.length);
        return new CipherData(iv, data);
    }
}
