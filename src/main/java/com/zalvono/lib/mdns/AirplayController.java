/*
 * Pushes photo bytes to a discovered device over plain HTTP at its advertised host and port, and
 * tells it to stop. A single Apache HttpClient is created lazily when a photo is sent and then
 * reused. stopPhoto shuts that client down and drops it, so the next send builds a fresh one.
 * Basic credentials for the device's host and port are registered only while a password is set.
 */
package com.zalvono.lib.mdns;

import android.os.HandlerThread;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class AirplayController {
    private final static String sAgent = "Example Viewer+";

    private static final String sEncoding = "gzip";

    private static final String USERNAME_AIRPLAY = "AirPlay";

    AbstractHttpClient mClient;

    /**
     * The default is replaced in the constructor by the port from the service info.
     */
    private int mPort = 7000;

    private String mPassword = null;

    private String mUser = USERNAME_AIRPLAY;

    private String mIp;

    HandlerThread mHandlerThread = new HandlerThread("http");

    public AirplayController(MDNSServiceInfo info) {

        mIp = info.getHostAddress();

        mPort = info.getPort();
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void resetPassword() {
        mPassword = null;
    }

    /**
     * Creates the client only once; sendPhotoToAirplay ignores the return value and reads mClient
     * directly.
     */
    private HttpClient setupClient() {

        if (mClient == null) {
            mClient = new DefaultHttpClient();
        }

        return mClient;
    }

    /**
     * Sends the photo data to the AirPlay device with an HTTP PUT
     * 
     * @return true if the device answers with status 200, false otherwise
     * @throws ClientProtocolException
     * @throws IOException
     */
    public boolean sendPhotoToAirplay(byte[] data) throws ClientProtocolException, IOException {
        boolean ret = false;

        final String url = String.format("http://%s:%d/%s", mIp, mPort, "photo");

        HttpRequestBase hrPhoto = new HttpPut(url);
        hrPhoto = new HttpPut(url);
        hrPhoto.setHeader("User-Agent", sAgent);
        hrPhoto.setHeader("Accept-Encoding", sEncoding);
        setupClient();

        // Credentials stay registered on the client until stopPhoto discards it; resetPassword
        // only affects later registrations.
        if (mPassword != null) {

            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(mUser, mPassword);

            mClient.getCredentialsProvider().setCredentials(new AuthScope(mIp, mPort), credentials);
        }

        ((HttpPut) hrPhoto).setEntity(new ByteArrayEntity(data));

        HttpResponse response = mClient.execute(hrPhoto);
        // always release client resource
        response.getEntity().consumeContent();

        StatusLine status = response.getStatusLine();
        // Any status other than 200 returns false; transport failures surface as exceptions
        // instead.
        if (status.getStatusCode() == HttpURLConnection.HTTP_OK) {
            ret = true;
        }
        return ret;
    }

    public void stopPhoto() throws ClientProtocolException, IOException {
        final String url = String.format("http://%s:%d/%s", mIp, mPort, "stop");

        HttpRequestBase hrStop = new HttpPost(url);

        // A stop request is sent only when a client exists, meaning a photo was sent since the
        // last stop.
        if (mClient != null) {

            HttpResponse response = mClient.execute(hrStop);

            response.getEntity().consumeContent();

            // always release client resource
            mClient.getConnectionManager().shutdown();

            // Clearing the field makes setupClient build a new client for the next photo.
            mClient = null;
        }

    }

}
