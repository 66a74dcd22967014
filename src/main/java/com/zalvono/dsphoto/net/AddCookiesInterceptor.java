/*
 * OkHttp interceptor that joins the cookies stored for a request's URI into one Cookie header,
 * separated by "; ", and passes the request on. With no matching cookies the request is forwarded
 * without that header.
 */
package com.zalvono.dsphoto.net;

import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AddCookiesInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request.Builder builder = chain.request().newBuilder();

        // Cookies come from the shared connection manager's store, matched on the full request
        // URI.
        List<HttpCookie> cookies = AbsConnectionManager.getInstance().getCookieStore().get(chain.request().url().uri());
        if (cookies.size() > 0) {
            List<String> cs = new ArrayList<>();
            for (HttpCookie cookie : cookies) {
                cs.add(cookie.toString());
            }
            builder.addHeader("Cookie", TextUtils.join("; ", cs));
        }

        return chain.proceed(builder.build());
    }

}
