/*
 * Holds per-entry connection settings in two maps: ports per service, keyed by the lowercased
 * service name, and login settings per app name. Getters fall back rather than fail: a missing app
 * uses the dsfinder entry for protocol and save-password, an app without an entry maps to PHOTO or
 * DSM, and missing ports become the service defaults. update merges one app's settings and ports
 * from another instance. Most methods treat a null map as empty.
 */
package com.zalvono.sylib.history;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HistoryExtraData {
    private Map<String, Ports> mServicePorts;
    private Map<String, AppLoginData> mAppDatas;// key is appName

    public HistoryExtraData( String synoApp,
                          ShareHistoryManager.SynoService service,
                          int defaultHttpPort,
                          int defaultHttpsPort,
                          boolean isHttps,
                          boolean savePassword,
                          String session) {
        mServicePorts = new HashMap<>();
        mServicePorts.put( getServiceKey(service), new Ports(defaultHttpPort, defaultHttpsPort) );
        mAppDatas = new HashMap<>();
        mAppDatas.put( synoApp, new AppLoginData( service, isHttps, savePassword, session ) );
    }

    private static String getServiceKey(ShareHistoryManager.SynoService service) {
        return service.toString().toLowerCase( Locale.US );
    }

    public void addServicePorts( ShareHistoryManager.SynoService service, Ports ports ) {
        // Creates the map on first use; an existing entry for the service is replaced.
        if( mServicePorts == null ) {
            mServicePorts = new HashMap<>();
        }
        mServicePorts.put( getServiceKey(service), ports );
    }

    /**
     * Never returns null: a missing map or entry gives a new Ports with the service defaults,
     * which is not stored.
     */
    public Ports getServicePorts( ShareHistoryManager.SynoService service ) {
        if( mServicePorts == null ) {
            return new Ports( service.getDefaultHttpPort(), service.getDefaultHttpsPort() );
        }
        Ports ports = mServicePorts.get( getServiceKey(service) );
        if( ports == null ) {
            ports = new Ports( service.getDefaultHttpPort(), service.getDefaultHttpsPort() );
        }
        return ports;
    }

    /**
     * Example: with no entry for the given app but a dsfinder entry with HTTPS on, the result is
     * true; with neither entry, it is false.
     */
    public boolean getIsHttpsByApp( String synoApp ) {
        if (mAppDatas == null) {
            return false;
        }
        AppLoginData appLoginData = mAppDatas.get(synoApp);
        if (appLoginData != null) {
            return appLoginData.isHttps();
        } else {
            appLoginData = mAppDatas.get("com.zalvono.dsfinder");
            if (appLoginData != null) {
                return appLoginData.isHttps();
            }
        }
        return false;
    }

    /**
     * HashMap iteration order is unspecified, so with several DSM apps any one of them may be
     * returned.
     */
    public AppLoginData getFirstDSMapp() {
        if( mAppDatas == null ) {
            return null;
        }
        for (AppLoginData each : mAppDatas.values()) {
            if( each.getService() == ShareHistoryManager.SynoService.DSM ) {
                return each;
            }
        }
        return null;
    }

    public int getHttpPortByApp( String synoApp ) {
        return getPortsByApp( synoApp ).getHttpPort();
    }

    public int getHttpsPortByApp( String synoApp ) {
        return getPortsByApp( synoApp ).getHttpsPort();
    }

    public Ports getPortsByApp( String synoApp ) {
        return getServicePorts( getServiceByApp(synoApp) );
    }
    
    /**
     * Apps without an entry default to PHOTO for dsphoto and to DSM otherwise, so port lookups
     * still resolve.
     */
    public ShareHistoryManager.SynoService getServiceByApp( String synoApp ) {
        AppLoginData appLoginData = mAppDatas == null ? null : mAppDatas.get( synoApp );
        if( appLoginData == null ) {
            if ( "com.zalvono.dsphoto".equals(synoApp) ) {
                return ShareHistoryManager.SynoService.PHOTO;
            } else {
                return ShareHistoryManager.SynoService.DSM;
            }
        }
        return appLoginData.getService();
    }

    public boolean getIsSavePasswordByApp( String synoApp ) {
        if( mAppDatas == null ) {
            return false;
        }
        if( mAppDatas.get(synoApp) != null ) {
            return mAppDatas.get(synoApp).isSavePassword();
        } else if( mAppDatas.get("com.zalvono.dsfinder") != null ) {
            return mAppDatas.get("com.zalvono.dsfinder").isSavePassword();
        }
        return false;
    }

    /**
     * Missing data gives an empty string, not null, and unlike the two getters above there is no
     * dsfinder fallback.
     */
    public String getSessionByApp( String synoApp ) {
        if( mAppDatas == null || mAppDatas.get(synoApp) == null ) {
            return "";
        }
        return mAppDatas.get(synoApp).getSession();
    }

    /**
     * Unlike the getters above, this reads mAppDatas without a null check and returns null for an
     * unknown app.
     */
    public AppLoginData getAppLoginData( String synoApp ) {
        return mAppDatas.get(synoApp);
    }

    /**
     * Returns the map's live values view, so changes made to these items, as in
     * migrateVersion_1_to_2, show up in this object.
     */
    public Collection<AppLoginData> listAppLoginData() {
        return mAppDatas.values();
    }

    /**
     * Copies other's settings for synoApp over this object's, then merges the ports for that app's
     * service: with no local ports, other's Ports object itself is stored; otherwise only the port
     * for other's protocol is taken. Example: local 5000/5001 and other on HTTPS with 443 give
     * 5000/443.
     */
    public void update(String synoApp, HistoryExtraData other) {
        if( mAppDatas == null ) {
            mAppDatas = new HashMap<>();
        }
        if( mServicePorts == null ) {
            mServicePorts = new HashMap<>();
        }
        mAppDatas.put(synoApp, other.getAppLoginData(synoApp));
        ShareHistoryManager.SynoService otherService = other.getServiceByApp(synoApp);
        Ports ports = mServicePorts.get( getServiceKey(otherService) );
        Ports otherPorts = other.getPortsByApp(synoApp);
        if( ports == null ) {
            mServicePorts.put( getServiceKey(otherService), otherPorts );
        } else {
            if( other.getIsHttpsByApp(synoApp) ) {
                ports.setHttpsPort(otherPorts.getHttpsPort());
            } else {
                ports.setHttpPort(otherPorts.getHttpPort());
            }
            mServicePorts.put( getServiceKey(otherService), ports );
        }
    }

    /**
     * Mutable and shared by reference, so changing a Ports returned from the map changes the
     * stored one.
     */
    public static class Ports {
        private int mHttpPort;
        private int mHttpsPort;

        public Ports(int httpPort, int httpsPort) {
            mHttpPort = httpPort;
            mHttpsPort = httpsPort;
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
    }

    /**
     * The service is stored in its string form and parsed back in getService, where an unknown or
     * null value becomes DSM.
     */
    public static class AppLoginData {
        private boolean mIsHttps;
        private boolean mIsSavePassword;
        private String mService;
        private String mSession;

        public AppLoginData( ShareHistoryManager.SynoService service, boolean isHttps, boolean savePassword, String session ) {
            mService = service.toString();
            mIsHttps = isHttps;
            mIsSavePassword = savePassword;
            mSession = session;
        }

        public boolean isHttps() {
            return mIsHttps;
        }
        public void setIsHttps(boolean isHttps) {
            mIsHttps = isHttps;
        }
        public boolean isSavePassword() {
            return mIsSavePassword;
        }
        public void setIsSavePassword(boolean isSavePassword) {
            mIsSavePassword = isSavePassword;
        }
        public ShareHistoryManager.SynoService getService() {
            try {
                return ShareHistoryManager.SynoService.valueOf(mService);
            } catch (Exception e) {
                return ShareHistoryManager.SynoService.DSM;
            }
        }
        public void setSynoService(ShareHistoryManager.SynoService service) {
            mService = service.toString();
        }
        public void setSession( String session ) {
            mSession = session;
        }
        public String getSession() {
            return mSession;
        }
    }
}
