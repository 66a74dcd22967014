/*
 * Runs a network task that asks a RelayManager.OnConnectionAction listener for a POST request
 * aimed at the stored protocol, ip and port. It sends the request through a lazily built
 * ConnectionClient and parses the trimmed response body as a JSON object. setPort rebuilds the
 * client and abort releases it. The listener must be set before the task runs, because
 * doNetworkAction calls it without a null check.
 */
package com.zalvono.lib.relay;

import android.util.Log;

import com.zalvono.lib.net.ConnectionClient;
import com.zalvono.lib.net.NetworkTask;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryTask extends NetworkTask<Void, Void, JSONObject> {
    private static final String TAG = QueryTask.class.getSimpleName();

    private final String protocol, ip;
    private int port, timeout;
    private RelayManager.Connectivity type;
    private ConnectionClient httpClient;
    private RelayManager.OnConnectionAction conneActionListener;

    /**
     * Registers one scheme, chosen case-insensitively from protocol and bound to the current port,
     * then stores the new client in httpClient. A positive timeout overrides the client's 120000
     * ms default; zero or a negative value keeps that default.
     */
    private ConnectionClient buildConnectionClient() {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        if (protocol.equalsIgnoreCase("https")) {
            schemeRegistry.register(new Scheme("https", new FakeSocketFactory(), port));
        } else {
            schemeRegistry.register(new Scheme("http",
                    new PlainSocketFactory(), port));
        }

        httpClient = ConnectionClient.getClient(schemeRegistry);

        if (timeout > 0) {
            httpClient.setConnectionTimeout(timeout);
        }
        return httpClient;
    }

    public QueryTask(String protocol, String ip, int port) {
        super();

        this.protocol = protocol;
        this.ip = ip;
        this.port = port;
    }

    public String getIP() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    /**
     * Rebuilds the client because the scheme registry captures the port only when the client is
     * built.
     */
    public void setPort(int port) {
        this.port = port;
        buildConnectionClient();
    }

    /**
     * Goes through getConnectionClient, so this builds the client if none exists yet; the stored
     * timeout also applies to any later rebuild.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
        getConnectionClient().setConnectionTimeout(timeout);
    }

    public RelayManager.Connectivity getType() {
        return type;
    }

    public void setType(RelayManager.Connectivity type) {
        this.type = type;
    }

    public void setOnConnectionAction(RelayManager.OnConnectionAction l) {
        this.conneActionListener = l;
    }

    /**
     * Synchronized so that concurrent callers cannot each build a client while httpClient is still
     * null.
     */
    public synchronized ConnectionClient getConnectionClient() {
        if (httpClient == null) {
            buildConnectionClient();
        }
        return httpClient;
    }

    @Override
    public void abort() {
        super.abort();
        // ConnectionClient.release shuts down the connection manager on a new thread, so abort
        // returns without waiting for sockets to close.
        getConnectionClient().release();
    };

    @Override
    protected JSONObject doNetworkAction() throws IOException {
        try {
            HttpPost httpPost = conneActionListener.getQueryDSRequest(protocol, ip, port);

            Log.d(TAG, "[getQueryDSRequest] protocol: " + protocol);
            Log.d(TAG, "[getQueryDSRequest] ip: " + ip);
            Log.d(TAG, "[getQueryDSRequest] port: " + port);
            Log.d(TAG, "[getQueryDSRequest] : " + String.valueOf(httpPost.getRequestLine()));

            HttpResponse httpResponse = getConnectionClient().execute(httpPost);

            HttpEntity entity = httpResponse.getEntity();

            String strRet = EntityUtils.toString(entity);
            strRet = strRet.trim();

            try {
                JSONObject json = new JSONObject(strRet);
                return json;
            } catch (JSONException e) {
                // JSON parse failures are turned into IOException so callers handle a single
                // failure type.
                throw new IOException("JSONException");
            }

        } catch (IllegalArgumentException iae) {
            // Catches an IllegalArgumentException raised while building or executing the request,
            // such as a malformed request URI, and rethrows it as IOException.
            throw new IOException(iae);
        }

    }

}
