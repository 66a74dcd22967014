package com.zalvono.sylib.sycertificatemanager.exceptions;

import javax.net.ssl.SSLException;

/**
 * A server certificate that no trusted authority vouches for.
 */
public class CertificateUntrustedException extends SSLException {

    public CertificateUntrustedException(String message) {
        super(message);
    }
}
