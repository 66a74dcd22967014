package com.zalvono.lib.net;

import com.zalvono.lib.util.Base64;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class ConnectionClient {

    public static final String AUTHORIZATION = "Authorization";
    public static int MAX_CONNECTIONS = 100;
    public static String USER_AGENT = "Example Vendor Inc.";

    private boolean mEnabledAuthorization = false;
    private DefaultHttpClient mHttpClient = null;
    private OnProgressUpdate mOnProgressUpdate = null;
    private OnProgressFinish mOnProgressFinish = null;

    public ConnectionClient(SchemeRegistry schemeRegistry, String userAgent, HttpParams params) {
        mHttpClient = getHttpClient(schemeRegistry, userAgent, params);
        setConnectionTimeout(120000);
    }

    public ConnectionClient() {
        this(null);
    }

    public ConnectionClient(SchemeRegistry schemeRegistry) {
        this(schemeRegistry, USER_AGENT);
    }

    public ConnectionClient(SchemeRegistry schemeRegistry, String userAgent) {
        this(schemeRegistry, userAgent, null);
    }

    /**
     * Get a new client object instance. Here we can use it to create an
     * HttpClient by SchemeRegistry. It make the Client can connect to https or
     * other extend-scheme server.
     *
     * @param schemeRegistry
     * @return
     */
    public static ConnectionClient getClient(SchemeRegistry schemeRegistry) {
        return new ConnectionClient(schemeRegistry, USER_AGENT, null);
    }

    public static ConnectionClient getClient(SchemeRegistry schemeRegistry, HttpParams params) {
        return new ConnectionClient(schemeRegistry, USER_AGENT, params);
    }

    public static ConnectionClient getClient(SchemeRegistry schemeRegistry,
            String userAgent) {
        return new ConnectionClient(schemeRegistry, userAgent, null);
    }

    public static ConnectionClient getClient(SchemeRegistry schemeRegistry,
            String userAgent, HttpParams params) {
        return new ConnectionClient(schemeRegistry, userAgent, params);
    }

    /**
     * Get default HttpParams
     *
     * @return HttpParams Set the connection max and http protocol version.
     */
    public static HttpParams getDefaultHttpParams() {
        HttpParams params = new BasicHttpParams();

        // Set the limit for max connections
        ConnManagerParams.setMaxTotalConnections(params, MAX_CONNECTIONS);

        // Set the http protocol version to HTTP/1.1
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        return params;
    }

    /**
     * Get a new http client instance
     *
     * @param sr SchemeRegistry
     * @param userAgent UserAgent
     * @param httpParams HttpParams
     * @return HttpClient
     */
    private static DefaultHttpClient getHttpClient(SchemeRegistry sr, String userAgent,
            HttpParams httpParams) {
        HttpParams params = httpParams;
        if (httpParams == null) {
            params = getDefaultHttpParams();
        }

        HttpProtocolParams.setUserAgent(params, userAgent);

        DefaultHttpClient client;
        if (sr == null) {
            client = new DefaultHttpClient(params);
        } else {
            ClientConnectionManager cm = new ThreadSafeClientConnManager(params, sr);
            client = new DefaultHttpClient(cm, params);
        }

        client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3, true));

        client.addRequestInterceptor(new HttpRequestInterceptor() {

            @Override
            public void
            process(HttpRequest request, HttpContext context) throws HttpException, IOException {
                AuthState authState = (AuthState) context
                        .getAttribute(ClientContext.TARGET_AUTH_STATE);
                CredentialsProvider credsProvider = (CredentialsProvider) context
                        .getAttribute(ClientContext.CREDS_PROVIDER);
                HttpHost targetHost = (HttpHost) context
                        .getAttribute(ExecutionContext.HTTP_TARGET_HOST);

                // If not auth scheme has been initialized yet
                if (authState.getAuthScheme() == null) {
                    AuthScope authScope = new AuthScope(targetHost.getHostName(),
                            targetHost.getPort());
                    // Obtain credentials matching the target host
                    Credentials creds = credsProvider.getCredentials(authScope);
                    // If found, generate BasicScheme preemptively
                    if (creds != null) {
                        authState.setAuthScheme(new BasicScheme());
                        authState.setCredentials(creds);
                    }
                }
            }
        }, 0);

        return client;
    }

    /**
     * Set the connection timeout and the socket timeout value. If set the
     * value 0 means it has no timeout.
     *
     * @param timeout
     */
    public void setConnectionTimeout(int timeout) {
        if (mHttpClient != null) {
            HttpParams params = mHttpClient.getParams();

            HttpConnectionParams.setConnectionTimeout(params, timeout);
            HttpConnectionParams.setSoTimeout(params, timeout);

            mHttpClient.setParams(params);
        }
    }

    /**
     * Set username and password for authorization. Create a Header with
     * "Authorization" and "Basic base64Hash(username:password)" The value will
     * be added in the execute() method.
     *
     * @param username
     * @param password
     */
    public void setAuthorizationInfo(String username, String password) {
        if (null == username || null == password) {
            return;
        }
        mHttpClient.getCredentialsProvider().setCredentials(
                new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
                new UsernamePasswordCredentials(username, password));
        mEnabledAuthorization = true;
    }

    /**
     * Execute a HttpRequest instance. If the request has set UserName and
     * Password, it will be insert a HEADER property -- Authorization.
     *
     * @param request HttpRequest
     * @return
     * @throws ClientProtocolException
     * @throws java.io.IOException
     */
    public HttpResponse execute(HttpRequestBase request) throws ClientProtocolException,
            java.io.IOException {
        try {
            if (mEnabledAuthorization) {
                Credentials credentials = mHttpClient.getCredentialsProvider().getCredentials(
                        AuthScope.ANY);
                String header = "Basic "
                        + (new String(Base64.byteArrayToBase64((credentials.getUserPrincipal()
                                .getName() + ":" + credentials.getPassword()).getBytes())));
                request.setHeader(AUTHORIZATION, header);
            }
            return mHttpClient.execute(request);
        } catch (ClientProtocolException ex) {
            request.abort();
            throw ex;
        } catch (IOException ex) {
            request.abort();
            throw ex;
        }
    }

    /**
     * upload an entity with HTTPPUT
     *
     * @param src
     * @param dst
     * @param nhee
     * @return a response string
     * @throws ConnectionException
     * @throws IOException
     * @throws TransferCancelException
     */
    public String doPut(String src, String dst, NotifierHttpPutEntity nhee)
            throws ConnectionException, IOException, TransferCancelException {
        return doPut(src, dst, nhee, false);
    }

    /**
     * Put a notify-perfect HttpEntity to the destination
     *
     * @param src the full path of the source file to be upload, should be used
     *        if error occurs when upload file, and the src path will show in
     *        ConnectionException message.
     * @param dst the full uri of the destination of the file to be upload.
     * @param nhee the NotifierHttpPutEntity which can notify user the upload
     *        progress
     * @param shutdownClient should the client shutdown its ConnectionManager
     * @return a response string
     * @throws ConnectionException
     * @throws IOException
     * @throws TransferCancelException
     */
    public String doPut(String src, String dst, NotifierHttpPutEntity nhee, boolean shutdownClient)
            throws ConnectionException, IOException, TransferCancelException {
        HttpPut post = new HttpPut(dst);

        nhee.setOnProgressUpdate(new ProgressUpdateListener() {
            @Override
            public void onProgressUpdate(long sendSize, String fileName) {
                if (mOnProgressUpdate != null) {
                    mOnProgressUpdate.update(sendSize, fileName);
                }
            }
        });

        post.setEntity(nhee);

        HttpResponse response = execute(post);

        StatusLine statusLine = response.getStatusLine();

        // check if upload successfully
        int statusCode = statusLine.getStatusCode();
        if (false == isGoodResponse(statusCode)) {
            post.abort();
            if (shutdownClient) {
                release();
            }

            throw new ConnectionException("Failed to move from source: " + src
                    + " to destination: " + dst,
                    src,
                    statusLine.getStatusCode(),
                    statusLine.getReasonPhrase());
        }

        if (mOnProgressFinish != null) {
            mOnProgressFinish.update(HttpStatus.SC_OK, src);
        }

        // return response string
        HttpEntity entity = response.getEntity();
        try {
            return EntityUtils.toString(entity);
        } finally {
            if (shutdownClient) {
                release();
            }
        }
    }

    /**
     * Download an entity with HTTPGET
     *
     * @param src
     * @param dst
     * @param nhge
     * @return a response string
     * @throws ConnectionException
     * @throws IOException
     * @throws IllegalStateException
     * @throws TransferCancelException
     */
    public String doGet(String src, String dst, NotifierHttpGetEntity nhge)
            throws ConnectionException, IOException, IllegalStateException,
            TransferCancelException {
        return doGet(src, dst, nhge, false);
    }

    /**
     * Get a notify-perfect HttpEntity to the destination
     *
     * @param src the full path of the source file to download, should be used
     *        if error occurs when download file, and the src path will show in
     *        ConnectionException message.
     * @param dst the full uri of the destination of the file to be download.
     * @param nhge the NotifierHttpGetEntity which can notify user the download
     *        progress
     * @param shutdownClient should the client shutdown its ConnectionManager
     * @return a response string
     * @throws ConnectionException
     * @throws IOException
     * @throws TransferCancelException
     */
    public String doGet(String src, String dst, NotifierHttpGetEntity nhge, boolean shutdownClient)
            throws ConnectionException, IOException, IllegalStateException,
            TransferCancelException {

        HttpGet get = new HttpGet(src);
        HttpResponse response = execute(get);
        File file = new File(dst);
        // find a free name by appending "-N" before the extension of the original path
        for (int i = 1; file.exists(); i++) {
            String fileName = dst;
            String prefix = "-" + String.valueOf(i);
            int pos = fileName.lastIndexOf('.');
            if (-1 != pos) {
                String suffix = fileName.substring(pos);
                fileName = fileName.substring(0, pos) + prefix + suffix;
            } else {
                fileName += prefix;
            }
            file = new File(fileName);
        }

        StatusLine statusLine = response.getStatusLine();
        // download unsuccessful
        if (false == isGoodResponse(statusLine.getStatusCode())) {
            get.abort();
            if (shutdownClient) {
                release();
            }

            throw new ConnectionException("Failed to move from source: " + src
                    + " to destination: " + dst,
                    src,
                    statusLine.getStatusCode(),
                    statusLine.getReasonPhrase());
        }

        nhge.setOnProgressUpdate(new ProgressUpdateListener() {
            @Override
            public void onProgressUpdate(long receive, String fileName) {
                if (mOnProgressUpdate != null) {
                    mOnProgressUpdate.update(receive, fileName);
                }
            }
        });

        try {
            nhge.writeTo(response.getEntity().getContent(), file);
        } finally {
            if (mOnProgressFinish != null) {
                mOnProgressFinish.update(HttpStatus.SC_OK, src);
            }

            if (shutdownClient) {
                release();
            }
        }

        return "";
    }

    public void setCredentials(AuthScope authScope, UsernamePasswordCredentials cre) {
        mHttpClient.getCredentialsProvider().setCredentials(authScope, cre);
    }

    public Credentials getCredentials(AuthScope authScope) {
        return mHttpClient.getCredentialsProvider().getCredentials(authScope);
    }

    public void release() {
        if (mHttpClient != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mHttpClient.getConnectionManager().shutdown();
                }
            }).start();
        }
    }

    public static boolean isGoodResponse(int statusCode) {
        return statusCode >= HttpStatus.SC_OK && statusCode <= 299;
    }

    public void setOnProgressUpdate(OnProgressUpdate opu) {
        mOnProgressUpdate = opu;
    }

    public void setOnProgressFinish(OnProgressFinish opf) {
        mOnProgressFinish = opf;
    }

    public interface OnProgressUpdate {
        public void update(long sentSize, String filePath);
    };

    public interface OnProgressFinish {
        public void update(int statusCode, String filePath);
    };
}
