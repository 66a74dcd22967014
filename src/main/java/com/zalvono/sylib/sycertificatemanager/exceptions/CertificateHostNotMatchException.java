package com.zalvono.sylib.sycertificatemanager.exceptions;

import javax.net.ssl.SSLException;

/**
 * A server certificate that does not name the host it was reached at.
 */
public class CertificateHostNotMatchException extends SSLException {

    public CertificateHostNotMatchException(String message) {
        super(message);
    }
}
