/*
 * One saved login: address, account, path, both ports, password, protocol, service and session.
 * Most constructors chain into one that takes a single port for the chosen protocol and fills in
 * the other from the service defaults; the last constructor sets both ports directly. Every string
 * setter except setSession replaces null with an empty string, and isSameRecord identifies a login
 * by address, account and path alone.
 */
package com.zalvono.sylib.history;

import android.text.TextUtils;

public class HistoryRecord {
    private String mAddress;
    private int mHttpPort;
    private int mHttpsPort;
    private String mAccount;
    private String mPassword;
    private boolean mIsHttps;
    private String mPath;
    private ShareHistoryManager.SynoService mService;
    private String mSession;

    /**
     * Defaults to DSM over HTTP on DSM's default HTTP port, with an empty password and session.
     */
    public HistoryRecord(String address, String account, String path) {
        this(address,
                account,
                path,
                ShareHistoryManager.SynoService.DSM.getDefaultHttpPort(),
                "",
                false,
                ShareHistoryManager.SynoService.DSM,
                "");
    }

    public HistoryRecord(String address,
                         String account,
                         String path,
                         int httpOrHttpsPort,
                         String password,
                         boolean isHttps ) {
        this(address,
                account,
                path,
                httpOrHttpsPort,
                password,
                isHttps,
                ShareHistoryManager.SynoService.DSM,
                "");
    }

    public HistoryRecord(String address,
                            String account,
                            String path,
                            int httpOrHttpsPort,
                            String password,
                            boolean isHttps,
                            String session ) {
        this(address,
                account,
                path,
                httpOrHttpsPort,
                password,
                isHttps,
                ShareHistoryManager.SynoService.DSM,
                session);
    }

    public HistoryRecord(String address,
                         String account,
                         String path,
                         int httpOrHttpsPort,
                         String password,
                         boolean isHttps,
                         ShareHistoryManager.SynoService service) {
        this(address,
                account,
                path,
                httpOrHttpsPort,
                password,
                isHttps,
                service,
                "");
    }

    public HistoryRecord(String address,
                         String account,
                         String path,
                         int httpOrHttpsPort,
                         String password,
                         boolean isHttps,
                         ShareHistoryManager.SynoService service,
                         String session) {
        // the given port is used for the chosen protocol, the other one gets the service default
        int httpPort = isHttps ? service.getDefaultHttpPort() : httpOrHttpsPort;
        // Example: isHttps false with 8080 gives HTTP port 8080 and the service's default HTTPS
        // port.
        int httpsPort = isHttps ? httpOrHttpsPort : service.getDefaultHttpsPort();
        setAddress(address);
        setAccount(account);
        setPath(path);
        setHttpPort(httpPort);
        setHttpsPort(httpsPort);
        setPassword(password);
        setHttps(isHttps);
        // getDisplayAddress calls methods on the service, so it must not be null there.
        setService(service);
        setSession(session);
    }

    /**
     * Takes both ports as given, with no defaults.
     */
    public HistoryRecord(String address,
                         String account,
                         String path,
                         int httpPort,
                         int httpsPort,
                         String password,
                         boolean isHttps,
                         ShareHistoryManager.SynoService service,
                         String session) {
        setAddress(address);
        setAccount(account);
        setPath(path);
        setHttpPort(httpPort);
        setHttpsPort(httpsPort);
        setPassword(password);
        setHttps(isHttps);
        setService(service);
        setSession(session);
    }

    /**
     * An exact, case-sensitive match; ports, protocol, service, password and session play no part.
     */
    public boolean isSameRecord(HistoryRecord record){
        return mAddress.equals(record.getAddress()) && mAccount.equals(record.getAccount()) && mPath.equals(record.getPath()) ;
    }

    /**
     * Appends the active protocol's port only when it differs from the service default and the
     * address is not an id, then appends the path. Example: host.lan over HTTP on a non-default
     * port 8080 with path /x gives host.lan:8080/x, while the id abc gives abc/x.
     */
    public String getDisplayAddress( ) {
        String displayAddress = mAddress;
        int port = (mIsHttps ? mHttpsPort : mHttpPort);
        int defaultPort = (mIsHttps ? mService.getDefaultHttpsPort() : mService.getDefaultHttpPort());
        if( !isQuickConnectId(displayAddress) && port != defaultPort ) {
            displayAddress += ":" + port;
        }
        if( !TextUtils.isEmpty(mPath)) {
            displayAddress += mPath;
        }
        return displayAddress;
    }

    public static boolean isQuickConnectId( String input ) {
        return  !TextUtils.isEmpty(input) && input.indexOf('.') < 0 && input.indexOf(':') < 0;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        // Null becomes empty so callers such as isSameRecord can call methods on the value.
        mAddress = (address == null ? "" : address);
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = (path == null ? "" : path);
    }

    public int getHttpPort() {
        return mHttpPort;
    }

    public void setHttpPort(int httpPort) {
        mHttpPort = httpPort;
    }

    public int getHttpsPort() {
        return mHttpsPort;
    }

    public void setHttpsPort(int httpsPort) {
        mHttpsPort = httpsPort;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String account) {
        mAccount = (account == null ? "" : account);
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = (password == null ? "" : password);
    }

    public boolean isHttps() {
        return mIsHttps;
    }

    public void setHttps( final boolean isHttps ) {
        mIsHttps = isHttps;
    }

    public ShareHistoryManager.SynoService getService() {
        return mService;
    }

    public void setService( final ShareHistoryManager.SynoService service ) {
        mService = service;
    }

    public String getSession() {
        return mSession;
    }

    public void setSession( final String session ) {
        // Unlike the other string setters, this stores null as is.
        mSession = session;
    }
}
