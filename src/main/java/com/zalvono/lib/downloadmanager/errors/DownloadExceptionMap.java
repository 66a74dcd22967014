/*
 * Translates exceptions raised during downloads into the integer codes of ErrorCode. A fixed table
 * maps exception classes to codes. getErrInfo looks up the exact runtime class of the given
 * exception. When that class has no entry, it logs the exception and returns ERR_UNKNOWN.
 */
package com.zalvono.lib.downloadmanager.errors;

import android.accounts.NetworkErrorException;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;

public class DownloadExceptionMap {
	private static final String TAG = DownloadExceptionMap.class.getSimpleName();
	/**
	 * Filled by the initializer block of an anonymous HashMap subclass, then wrapped as
	 * unmodifiable so callers cannot change it; a new exception type must be added here or it
	 * reports as unknown.
	 */
	public static final Map<Class<?>, Integer> exceptionMap = Collections.unmodifiableMap(new HashMap<Class<?>, Integer>() {
	    private static final long serialVersionUID = 1L;
	    {
	        put(ConnectException.class, ErrorCode.ERR_NETWORK);
	        put(ConnectionClosedException.class, ErrorCode.ERR_FAILED_CONNECTION);
	        put(ConnectTimeoutException.class, ErrorCode.ERR_TIMEOUT);
	        put(NoHttpResponseException.class, ErrorCode.ERR_NETWORK);
	        put(SocketTimeoutException.class, ErrorCode.ERR_TIMEOUT);
	        put(SocketException.class, ErrorCode.ERR_NETWORK);
	        put(UnknownHostException.class, ErrorCode.ERR_NETWORK);
	        put(NetworkErrorException.class, ErrorCode.ERR_NETWORK);
	        put(FileNotFoundException.class, ErrorCode.ERR_NETWORK);
	        // Matches only an exception whose class is exactly IOException; subclasses without
	        // their own entry, such as EOFException, do not fall back to this code.
	        put(IOException.class, ErrorCode.ERR_NETWORK);
	        // SSL
	        put(SSLException.class, ErrorCode.ERR_SSL);
	        put(CertificateException.class, ErrorCode.ERR_SSL);
	        put(SignatureException.class, ErrorCode.ERR_SSL);
	        put(NoSuchProviderException.class, ErrorCode.ERR_SSL);
	        put(InvalidKeyException.class, ErrorCode.ERR_SSL);
	        put(NoSuchAlgorithmException.class, ErrorCode.ERR_SSL);
	        put(SSLHandshakeException.class, ErrorCode.ERR_SSL);
            put(FileExistException.class, ErrorCode.ERR_FILE_ALREADY_EXIST);
            put(NoEnoughStorageException.class, ErrorCode.ERR_NO_ENOUGH_STORAGE);
            put(DownloadIncompleteException.class, ErrorCode.ERR_DOWNLOAD_INCOMPLETE);
            put(NoStorageAccessPermissionException.class, ErrorCode.ERR_NO_STORAGE_ACCESS_PERM);
            put(PermissionDeniedException.class, ErrorCode.ERR_NO_PERMISSION);
	    }
	});

	public static int getErrInfo(Exception e) {
		// The lookup uses the exact class and ignores the class hierarchy. For example,
		// SSLHandshakeException gets ERR_SSL through its own entry, while BindException, a
		// SocketException subclass with no entry, gets ERR_UNKNOWN.
		Class<?> cls = e.getClass();
		if (exceptionMap.containsKey(cls))
			return exceptionMap.get(cls);
		// Only unmapped exceptions are logged, so the stack trace is kept for the cases the table
		// misses.
		Log.e(TAG, "getErrInfo: ", e);
		return ErrorCode.ERR_UNKNOWN;
	}
}
