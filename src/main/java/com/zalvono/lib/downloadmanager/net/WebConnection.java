package com.zalvono.lib.downloadmanager.net;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public interface WebConnection {

    /**
     * 
     * Adds the given keep alive flag to the request.
     * 
     * @param enable
     *            enable or disable the keep alive flag.
     */
    public void setKeepAlive(boolean enable);

    /**
     * 
     * Open the connection for the given method.
     * 
     * @param url
     *            target URL
     * @param method
     *            the HTTP method to use when sending requests and receiving
     *            response.
     * @throws IOException
     */
    public void openConnection(URL url, String method) throws IOException;
    
    /**
     * Adds the given builder's content to the request.
     * 
     * @param builder
     *            builder to add.
     * @throws IOException
     */
    public void add(final Builder builder) throws IOException;

    /**
     * Prepares HTTP requests for transmition.
     * 
     * @throws IOException
     */
    public void connect() throws IOException;

    /**
     * JSON reader over the response from the server.
     */
    public JsonReader getInputReader() throws IOException;

    /**
     * Raw InputStream-connection from the server.
     */
    public InputStream getInputStream() throws IOException;

    /**
     * Raw StringBuffer-connection from the server.
     */
    public StringBuffer getInputStringBuffer() throws IOException;

    public URLConnection getURLConnection();

    /**
     * 
     * Adds the given key and value pair to the request.
     * 
     * @param key
     *            value needs to be added.
     * @param value
     *            value needs to be added.
     */
    public void addRequestProperty(String key, String value);

    /**
     * Sets the general request property. If a property with the key already
     * exists, overwrite its value with the new value.
     * 
     * @param field
     *            value needs to be added.
     * @param newValue
     *            value needs to be added.
     */
    public void setRequestProperty(String field, String newValue);

    /**
     * 
     * Returns the content-length from the HTTP response-header.
     * 
     * @return the content-length from the HTTP response-header.
     */
    public int getContentLength();

    /**
     * Returns an HTTP status code.
     */
    public int getRespCode() throws IOException;

    public void disconnect();

    /* these static strings are used as HTTP headers */
    public static final String PROP_CONNECTION = "Connection";
    public static final String PROP_CONTENT_TYPE = "Content-Type";
    public static final String PROP_KEEP_ALIVE = "http.keepAlive";
    public static final String KEEP_ALIVE = "Keep-Alive";
    public static final String CLOSE = "close";

    public static final int CONN_TIMEOUT = 4 * 1000 * 60;
    public static final int READ_TIMEOUT = 4 * 1000 * 60;

    public static final String PUT = "PUT";
    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String SET = "SET";

    public static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
    public static final String MULTIPART_BOUNDARY = "multipart/form-data;boundary=";

}
