/*
 * Wraps an OkHttpClient for the library, adding a relay interceptor and a certificate interceptor
 * when it is built and letting callers change TLS trust and fingerprint checks later. The context
 * and the hole-punch flag are static, so every instance shares them; the hole-punch flag lives in
 * the RelayManager singleton. Each setVerifyCertificate call builds a new TLS context and replaces
 * the client's socket factory and hostname verifier.
 */
package com.zalvono.sylib.syhttp;

import android.content.Context;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.zalvono.sylib.syhttp.interceptors.CertificateInterceptor;
import com.zalvono.sylib.syhttp.interceptors.RelayInterceptor;
import com.zalvono.sylib.syhttp.relay.RelayManager;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.StrictHostnameVerifier;

public class SyHttp
{
	private static final String TAG = SyHttp.class.getSimpleName();

	/**
	 * One context for the whole process; it must be set before code that calls getContext runs.
	 */
	private static Context sContext;

	private OkHttpClient mClient;
    private RelayInterceptor mRelayInterceptor;
	private CertificateInterceptor mCertificateInterceptor;

	/**
	 * Only records the last value passed to setVerifyCertificate; the constructor applies no trust
	 * mode, so the client keeps its own TLS settings until that call.
	 */
	private boolean mVerifyCertificate = false;

	public SyHttp(OkHttpClient client)
	{
		mClient = client;
		// The relay interceptor sees each call once as an application interceptor, while the
		// certificate interceptor runs on each network exchange, where the connection is
		// available.
		mRelayInterceptor = new RelayInterceptor(mClient);
		mClient.interceptors().add(mRelayInterceptor);

		mCertificateInterceptor = new CertificateInterceptor();
		mClient.networkInterceptors().add(mCertificateInterceptor);
	}

	public static void setContext(Context context) { sContext = context; }
	public static Context getContext() { return sContext; }

	public static void setUseHolePunch(boolean isUseHolePunch)
	{
		RelayManager.getInstance().setUseHolePunch(isUseHolePunch);
	}

	public static boolean getUseHolePunch()
	{
		return RelayManager.getInstance().getUseHolePunch();
	}

	/**
	 * true:	Verify certificate with the system installed.
	 * false:	Trust all certificates.
	 * @param verify
	 */
	public void setVerifyCertificate(boolean verify)
	{
		mVerifyCertificate = verify;
		// Applied at once to the shared client, so it affects every later request made through it.
		verifyCertificate(mClient, mVerifyCertificate);
	}
	public boolean isVerifyCertificate() { return mVerifyCertificate; }

	public void setVerifyCertificateFingerprint(boolean verify) { mCertificateInterceptor.setVerifyFingerprint(verify); }
	public boolean isVerifyCertificateFingerprint() { return mCertificateInterceptor.isVerifyFingerprint(); }


	/**
	 * The client's factory and verifier are only replaced after init succeeds; if either exception
	 * occurs, it is logged and the client keeps its earlier TLS settings.
	 */
	public void verifyCertificate(OkHttpClient client, boolean isVerify)
	{
		// set up the OkHttpClient to use the socket factory with
		// the customized SSL context
		try
		{
			SSLContext sslContext;
			sslContext = SSLContext.getInstance("TLS");

			if(isVerify)
			{
				// The strict verifier requires the requested hostname to match the names in the
				// server certificate.
				TrustManager[] trustManager = new TrustManager[] { VerifyCertsManager.getInstance() };
				sslContext.init(null, trustManager, new SecureRandom());

				client.setSslSocketFactory(sslContext.getSocketFactory());
				client.setHostnameVerifier(new StrictHostnameVerifier());
			}
			else
			{
				// Matches the documented false case: the trust manager singleton for all
				// certificates plus a verifier that returns true for every hostname.
				TrustManager[] trustManager = new TrustManager[] { TrustAllCertsManager.getInstance() };
				sslContext.init(null, trustManager, new SecureRandom());

				client.setSslSocketFactory(sslContext.getSocketFactory());
				client.setHostnameVerifier(new HostnameVerifier()
				{
					@Override
					public boolean verify(String hostname, SSLSession session)
					{
						return true;
					}
				});
			}

		} catch (NoSuchAlgorithmException nase)
		{
			// A null exception message is logged as an empty string.
			Log.e(TAG, "NoSuchAlgorithmException: " + (nase.getMessage() == null ? "" : nase.getMessage()));
		} catch (KeyManagementException kme)
		{
			Log.e(TAG, "KeyManagementException: " + (kme.getMessage() == null ? "" : kme.getMessage()));
		}
	}
}
