/*
 * Wraps one HttpURLConnection behind WebConnection and adds cookie handling and fixed timeouts.
 * Calls must come in order: openConnection creates the connection and applies stored cookies, then
 * request properties or a Builder body are added. After that, connect sends the request and hands
 * the connection to the cookie manager. Finally the response is read as JSON, a stream or text,
 * and disconnect ends the exchange. The connection is held in a single field, so each
 * openConnection replaces the previous one.
 */
package com.zalvono.lib.downloadmanager.net;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpWebConnection implements WebConnection {
    private HttpURLConnection conn;
    private CookieManager cookieMgr;
    
    public HttpWebConnection(Context context)  {
        // Keep-alive is controlled by a process-wide system property, so this setting is shared by
        // every instance and by any other code that reads it.
        System.setProperty(PROP_KEEP_ALIVE, "false");
        cookieMgr = CookieManager.getInstance(context);
    }
    
    @Override
    public void setKeepAlive(boolean enable) {
        // Enabled only when requested and running on API level 8 (Froyo) or later; every other
        // case sets it to false.
        if (enable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ) {
            System.setProperty(PROP_KEEP_ALIVE, "true");
        } else {
            System.setProperty(PROP_KEEP_ALIVE, "false");
        }
    }

    @Override
    public void openConnection(URL url, String method) throws IOException {
        // Rebuilds the URL with its path and query encoded by Uri.encode, leaving the characters
        // in ALLOWED_URI_CHARS untouched so separators such as slashes survive.
        url = new URL(url.getProtocol(), url.getHost(), url.getPort(), 
                Uri.encode(url.getFile(), ALLOWED_URI_CHARS));
        conn = (HttpURLConnection) url.openConnection();
        cookieMgr.setCookies(conn);
        
        // Output is turned on only for POST and PUT, compared ignoring case, so that add can write
        // a request body.
        if (method.equalsIgnoreCase(WebConnection.POST) || method.equalsIgnoreCase(WebConnection.PUT)) {
            conn.setDoOutput(true);
        }
        conn.setRequestMethod(method);
        conn.setConnectTimeout(CONN_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
    }
    
    @Override
    public void add(Builder builder) throws IOException {
        // Must run after openConnection and before connect, because the builder writes into the
        // current connection and request data cannot be changed once it is connected.
        builder.write(conn);
    }



    @Override
    public void connect() throws IOException {
        conn.connect();
        // The cookie manager receives the connection right after connecting, before any response
        // body is read.
        cookieMgr.storeCookies(conn);
    }
    
    @Override
    public JsonReader getInputReader() throws IOException {
        JsonReader reader = null;
        if (null != conn) {
            // Always decodes the body as UTF-8, whatever charset the response declares; returns
            // null if openConnection was never called.
            reader = new JsonReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
        }
        return reader;
    }
    
    @Override
    public InputStream getInputStream() throws IOException {
        InputStream inStream = null;
        if (null != conn) {
            inStream = conn.getInputStream();
        }
        return inStream;
    }

    @Override
    public StringBuffer getInputStringBuffer() throws IOException {
        if (null == conn) {
            return null;
        }

        StringBuffer str = null;
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(conn.getInputStream(), "UTF-8"));
        StringBuffer buffer = new StringBuffer();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // readLine strips line breaks, so the buffer ends up holding the whole body as one
                // line.
                buffer.append(line);
            }
            str = buffer;
        } catch (OutOfMemoryError e) {
            //return null when the response is too large to hold in memory.
            str = null;
        } finally {
            // Closed even if readLine throws an IOException.
            reader.close();
        }
        // Null means either that there was no connection or that the body was too large for
        // memory; the return value alone does not say which.
        return str;
    }
    
    @Override
    public HttpURLConnection getURLConnection() {
    	return conn;
    }

    @Override
    public void addRequestProperty(String field, String value) {
    	if (null != conn) {
    		conn.addRequestProperty(field, value);
    	}
    }
    
    @Override
    public void setRequestProperty(String field, String value) {
    	if (null != conn) {
    		conn.setRequestProperty(field, value);
    	}
    }
    
    @Override
    public int getContentLength() {
    	// -1 is returned both when there is no connection and when the server did not send a
    	// Content-Length.
    	int length = -1;
    	if (null != conn) {
    		length = conn.getContentLength();
    	}
    	return length;
    }
    
    @Override
    public int getRespCode() throws IOException {
        // Returns -1 without a connection; getResponseCode also gives -1 when the response is not
        // valid HTTP.
        int resp = -1;
        if (null != conn) {
            resp = conn.getResponseCode();
        }
        return resp;
    }

    @Override
    public void disconnect() {
        // Does nothing if openConnection was never called.
        if (null != conn) {
            conn.disconnect();
        }
    }

}
