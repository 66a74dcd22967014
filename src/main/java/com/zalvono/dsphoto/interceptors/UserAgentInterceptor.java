package com.zalvono.dsphoto.interceptors;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the device's HTTP agent string (the system property "http.agent") as the User-Agent of
 * every request. Where the property is empty, the request goes out unchanged.
 */
public class UserAgentInterceptor implements Interceptor {

    private final String mUserAgent;

    public UserAgentInterceptor() {
        mUserAgent = System.getProperty("http.agent");
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (TextUtils.isEmpty(mUserAgent)) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder().header("User-Agent", mUserAgent).build());
    }
}
