/*
 * Discovers services of type _airplay._tcp.local. through JmDNS bound to the Wi-Fi IPv4 address.
 * JmDNS is created on a background thread in the constructor. Until then, searchTV, stopSearchTV
 * and close queue their work in mRunnableAfterCreateJmDNS, and the creator thread runs and clears
 * that queue once creation returns. The service listener keeps mServiceInfos current as services
 * resolve or disappear and reports the count to an optional listener. getDiscoveredServices copies
 * the list into MDNSServiceInfo wrappers.
 */
package com.zalvono.lib.mdns;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class MDNSController {

    /**
     * Guarded by its own monitor, since JmDNS callbacks and getDiscoveredServices reach it from
     * different threads.
     */
    private List<ServiceInfo> mServiceInfos = new ArrayList<>();

    private final static String SERVICE_NAME_AIRPLAY = "_airplay._tcp.local.";

    private OnServiceCountChangedListener mServiceCountChangedListener;

    private JmDNS jmdns = null;

    /**
     * Guarded by its own monitor, the same one assumeRunAfterCreateJmDNS takes, so a queued
     * runnable is run once by the drain.
     */
    private List<Runnable> mRunnableAfterCreateJmDNS = new ArrayList<>();

    public MDNSController(Context context) {

        final WifiManager mgr = (WifiManager) context.getSystemService(android.content.Context.WIFI_SERVICE);
        WifiInfo info = mgr.getConnectionInfo();
        // Converts the integer IPv4 address from WifiInfo into dotted text for getByName.
        final String ip = Formatter.formatIpAddress(info.getIpAddress());

        // Creating JmDNS does network work, so it runs off the calling thread.
        new Thread(new Runnable() {

            public void run() {

                InetAddress address;
                try {
                    address = InetAddress.getByName(ip);
                    jmdns = JmDNS.create(address);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // execute runnable in the runnable list
                synchronized (mRunnableAfterCreateJmDNS) {

                    Iterator<Runnable> it = mRunnableAfterCreateJmDNS.iterator();

                    while (it.hasNext()) {
                        Runnable item = it.next();

                        if (item != null) {
                            item.run();
                        }
                    }

                    // clear the runnable list after executing all the runnable
                    mRunnableAfterCreateJmDNS.clear();
                }
            }
        }).start();
    }

    public void close() {

        // Dropped first so no count changes are reported after close.
        clearListeners();

        // Runs on a new thread so the caller waits neither on the queue lock nor on jmdns.close.
        new Thread(new Runnable() {

            public void run() {
                assumeRunAfterCreateJmDNS(new Runnable() {

                    public void run() {
                        if (jmdns != null) {
                            try {
                                jmdns.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            jmdns = null;
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * onChange receives the current size of the discovered list.
     */
    public interface OnServiceCountChangedListener {

        void onChange(int serviceCount);
    }

    public void setOnServiceCountChangedListener(OnServiceCountChangedListener listener) {

        this.mServiceCountChangedListener = listener;
    }

    private void notifyServiceCountChanged() {

        if (mServiceCountChangedListener != null) {

            mServiceCountChangedListener.onChange(mServiceInfos.size());
        }
    }

    public void clearListeners() {

        mServiceCountChangedListener = null;
    }

    /**
     * The check happens under the drain's lock. r either joins the queue before the drain runs it
     * or, once jmdns exists, runs directly on the calling thread.
     */
    private void assumeRunAfterCreateJmDNS(Runnable r) {
        synchronized (mRunnableAfterCreateJmDNS) {
            // add those runnable to the runnable list which should be executed after jmdns is created
            // otherwise execute runnable directly
            if (jmdns == null) {
                mRunnableAfterCreateJmDNS.add(r);
            } else {
                r.run();
            }
        }
    }

    private ServiceListener mListener = new ServiceListener() {

        public void serviceResolved(ServiceEvent serviceEvent) {
            ServiceInfo info = serviceEvent.getInfo();
            synchronized (mServiceInfos) {
                // Removing before adding keeps one entry per equal ServiceInfo, so a service
                // resolved twice is counted once.
                mServiceInfos.remove(info);
                mServiceInfos.add(info);
            }

            notifyServiceCountChanged();
        }

        public void serviceRemoved(ServiceEvent serviceEvent) {
            ServiceInfo info = serviceEvent.getInfo();
            synchronized (mServiceInfos) {
                mServiceInfos.remove(info);
            }
            notifyServiceCountChanged();
        }

        public void serviceAdded(ServiceEvent serviceEvent) {
            // Takes a local copy because close can set jmdns to null from another thread.
            JmDNS dns = jmdns;
            if (dns != null) {
                // Requests resolution with a timeout of 1; the resolved info arrives later through
                // serviceResolved. The count is reported here even though the list is unchanged.
                dns.requestServiceInfo(serviceEvent.getType(), serviceEvent.getName(), 1);
            }
            notifyServiceCountChanged();
        }
    };

    /**
     * Only detaches the listener; services already collected stay in mServiceInfos.
     */
    public void stopSearchTV() {
        assumeRunAfterCreateJmDNS(new Runnable() {

            public void run() {
                if (jmdns != null) {
                    jmdns.removeServiceListener(SERVICE_NAME_AIRPLAY, mListener);
                }
            }
        });
    }

    /**
     * add serviceListener to jmdns, when the dnssd state changed will callback serviceListener
     */
    public void searchTV() {
        // Runs at once or after creation; results then reach mListener.
        assumeRunAfterCreateJmDNS(new Runnable() {

            public void run() {
                if (jmdns != null) {
                    jmdns.addServiceListener(SERVICE_NAME_AIRPLAY, mListener);
                }
            }
        });
    }

    /**
     * Builds a new list under the lock on each call, so callers can change it without touching the
     * shared list.
     */
    public List<MDNSServiceInfo> getDiscoveredServices() {

        List<MDNSServiceInfo> unmodifiableResult = new ArrayList<>();

        synchronized (mServiceInfos) {
            for (ServiceInfo info : mServiceInfos) {
                unmodifiableResult.add(new MDNSServiceInfo(info));
            }
        }

        return unmodifiableResult;
    }
}
