/*
 * Sends one server-info request as a JSON POST and turns the reply into a ServerInfo.
 * doNetworkAction builds the body from the server ID and service ID given to the constructor. It
 * sends the body through a ConnectionClient that getConnectionClient creates on first use, then
 * parses the trimmed reply. A body that is not a JSON object surfaces as an IOException. abort
 * releases the same shared client.
 */
package com.zalvono.lib.relay;

import android.util.Log;

import com.zalvono.lib.net.ConnectionClient;
import com.zalvono.lib.net.NetworkTask;
import com.zalvono.lib.tls.TlsSniSocketFactory;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ServerInfoTask sends the Server_Info command to the given URL and parses the reply.
 */
public class ServerInfoTask extends NetworkTask<Void, Void, ServerInfo>{
    public static final String TAG = ServerInfoTask.class.getSimpleName();

    /********************************
     * Private
     ********************************/
    private ConnectionClient httpClient;
    private RelayManager.ServiceID serviceID;
    private String serverID;
    private String url;

    /********************************
     * Public API
     ********************************/
    public ServerInfoTask(String url, String serverID, RelayManager.ServiceID serviceID) {
        this.url = url;
        this.serverID = serverID;
        this.serviceID = serviceID;
    }

    @Override
    public void abort() {
        // getConnectionClient builds a client if none exists yet, so aborting before any request
        // creates one only to release it.
        super.abort();
        this.getConnectionClient().release();
    }

    /********************************
     *  Task-specific implements
     ********************************/
    private ConnectionClient buildConnectionClient() {
        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", new PlainSocketFactory(), 80));
        // Uses plain sockets for http on port 80 and TlsSniSocketFactory for https on 443. A URL
        // with any other scheme has no registered handler.
        schemeRegistry.register(new Scheme("https", new TlsSniSocketFactory(), 443));

        httpClient = ConnectionClient.getClient(schemeRegistry);
        return httpClient;
    }

    /**
     * Synchronized so that abort on another thread and doNetworkAction get the same instance
     * rather than each building one.
     */
    synchronized public ConnectionClient getConnectionClient() {
        if (httpClient == null) {
            buildConnectionClient();
        }
        return httpClient;
    }

    @Override
    protected ServerInfo doNetworkAction() throws IOException {
        final HttpPost httpPost = new HttpPost(url);
        try {
            // Generate params.
            final JSONObject params = new JSONObject();
            params.put("version", ServerInfo.IMPLEMENT_VERSION);
            params.put("command", CommandName.GET_SERVER_INFO.getString());
            params.put("serverID", serverID);
            params.put("id", serviceID.toString());
            httpPost.setEntity(new StringEntity(params.toString()));

            // Retrieve the response from ServerInfo command.
            final HttpResponse httpResponse = getConnectionClient().execute(httpPost);
            final HttpEntity entity = httpResponse.getEntity();
            String strRet = EntityUtils.toString(entity);
            strRet = strRet.trim();
            Log.d(TAG, "strRet: " + strRet);
            // Throws JSONException when the trimmed body is not a single JSON object, such as an
            // HTML error page. The catch below rethrows it as IOException.
            final JSONObject jObject = new JSONObject(strRet);

            // Parse the JSON to response object.
            final ServerInfo serverInfo = new ServerInfo(serverID);
            // The parse result is ignored, so a partly parsed ServerInfo is still returned, and
            // callers see only its fields and errno.
            serverInfo.parseJson(jObject);
            return serverInfo;
        } catch (JSONException jsone) {
            Log.e(TAG, "JSONException:", jsone);
            throw new IOException("JSONException");
        }
    }
}
