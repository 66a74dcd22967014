/*
 * Discovers nearby playback targets through three channels and lets the user pick one: an mDNS
 * search via MDNSController, a bound UPnP service whose registry events fill mUpnpDeviceList, and
 * a MediaRouter callback that collects cast routes into mRouteList. The shared instance comes from
 * getInstance(), but discovery starts only in init(), and destroy() tears it down again. UPnP and
 * cast discovery run only if Common.isLogin reported a login when init ran. showChoosePlayerDialog
 * turns the current lists into Player objects, and changePlayer stops the old player, swaps
 * mPlayer, starts or stops ChromecastControlService and notifies every registered
 * PlayerManagerCallback.
 */
package com.zalvono.dsphoto.remoteplay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.zalvono.SynoLog;
import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.ImageItem;
import com.zalvono.dsphoto.R;
import com.zalvono.lib.mdns.MDNSController;
import com.zalvono.lib.mdns.MDNSServiceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;

/**
 * PlayerManager :
 * it manages Player instances (Chromecast/DLNA/Airplay/Local), time to time detect if there any
 * devices on the same LAN, then create player instances and prompt the list
 * application would decide which player is able to use to play photos
 */
public class PlayerManager implements ChromecastControlService.DisconnectCallback {
    private final static String LOG_NAME = "PlayerManager";

    /**
     * These device codenames are compared against Build.DEVICE in enableDLNA, and a match stops
     * init from binding the UPnP service.
     */
    private final static String WAX = "s8515";
    private final static String TOSTAB12BA_MODEL = "tostab12BA";
    private final static String JAPAN_AT703_MODEL = "Japan: AT703";
    private final static String INFOCUS_BIG_TAB = "IF195a";
    private final static String TRANSFORMER_PAD_INFINITY_TF701T = "TF701T";
    private final static String TRANSFORMER_PAD_INFINITY_K00C = "K00C";
    private final static String MI_PAD = "mocha";
    private final static String ARC10HD = "macallan";
    private final static String LENOVO_N308 = "SmartAIO";
    private final static String LE_PAN_TC1020 = "FG6Q";
    private final static String HIGHWAY_4G = "s9321";
    private final static String SLATE21 = "phobos";

    /** currently selected cast device */
    private CastDevice mSelectedCastDevice;
    /**
     * Last route reported through onRouteSelected. addCallbacks replays it to a newly added
     * callback, but only while the current player is a ChromecastPlayer.
     */
    private MediaRouter.RouteInfo mCurrentRoute;

    /** dlna upnp service control */
    private AndroidUpnpService upnpService;
    private MDNSController mMDNSController;
    /**
     * Created only in onServiceConnected, so it stays null until the UPnP service has connected.
     * Every DlnaPlayer built in setupPlayers shares this one controller.
     */
    private DlnaController mDLNAController;

    /** player interface */
    private Player mPlayer;
    /**
     * The single local player instance. init, destroy, onDisconnect and changePlayer with any
     * LocalPlayer all point mPlayer back at this object.
     */
    final LocalPlayer mLocalPlayer = new LocalPlayer();
    /**
     * Rebuilt from scratch by setupPlayers each time the chooser dialog opens, so it reflects
     * discovery only at that moment.
     */
    private List<Player> mPlayers = new ArrayList<Player>();
    /**
     * Login state captured once in init. It gates UPnP and cast discovery, the UPnP and cast
     * entries in setupPlayers, and the teardown branch in destroy.
     */
    private boolean mIsLogined;

    /**
     * Copy-on-write, so a callback can be added or removed while a notification loop is iterating
     * without a ConcurrentModificationException.
     */
    private List<PlayerManagerCallback> mCallbacks = new CopyOnWriteArrayList<>();
    /** variables for dlna */
    private List<Device> mUpnpDeviceList = new ArrayList<Device>();
    private BrowseRegistryListener registryListener = new BrowseRegistryListener();
    /**
     * Every registry event is funneled into deviceAdded or deviceRemoved. A device therefore
     * enters the list as soon as discovery starts and leaves it if discovery fails.
     */
    protected class BrowseRegistryListener extends DefaultRegistryListener {
        @Override
        public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
            // Adds the device before its descriptors are known. A later remoteDeviceAdded for the
            // same device replaces it in place instead of duplicating it.
            deviceAdded(device);
        }

        @Override
        public void remoteDeviceDiscoveryFailed(Registry registry, final RemoteDevice device, final Exception ex) {
            SynoLog.e(LOG_NAME,
                    "Discovery failed of '" + device.getDisplayString() + "': "
                            + (ex != null ? ex.toString() : "Couldn't retrieve device/service descriptors"));
            deviceRemoved(device);
        }

        @Override
        public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
            deviceAdded(device);
        }

        @Override
        public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
            deviceRemoved(device);
        }

        @Override
        public void localDeviceAdded(Registry registry, LocalDevice device) {
            deviceAdded(device);
        }

        @Override
        public void localDeviceRemoved(Registry registry, LocalDevice device) {
            deviceRemoved(device);
        }

        /**
         * Matches by Device equality and keeps the list order stable for the dialog. For example,
         * with [A, B, C], re-adding B removes it to leave [A, C], then add(1, B) restores [A, B,
         * C] holding the new object. Callbacks are notified while the list monitor is still held.
         */
        public void deviceAdded(final Device device) {
            synchronized (mUpnpDeviceList) {
                final int position = mUpnpDeviceList.indexOf(device);
                if (position >= 0) {
                    // Device is already in the list, re-set new value at same position
                    mUpnpDeviceList.remove(device);
                    mUpnpDeviceList.add(position, device);
                } else {
                    mUpnpDeviceList.add(device);
                }

                for (PlayerManagerCallback callback : mCallbacks) {
                    callback.deviceChanged();
                }
            }
        }

        /**
         * Removing a device that is not present changes nothing, but callbacks are still notified.
         */
        public void deviceRemoved(final Device device) {
            synchronized (mUpnpDeviceList) {
                mUpnpDeviceList.remove(device);
                for (PlayerManagerCallback callback : mCallbacks) {
                    callback.deviceChanged();
                }
            }
        }

    }

    /**
     * Binding is asynchronous, so the UPnP device list and mDLNAController only become available
     * once this connection reports in.
     */
    private ServiceConnection upnpServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            upnpService = (AndroidUpnpService) service;

            synchronized (mUpnpDeviceList) {
                // Cleared before seeding so that a reconnect does not keep entries from an earlier
                // registry.
                mUpnpDeviceList.clear();
            }

            // Refresh the list with all known devices
            upnpService.getRegistry().addListener(registryListener);
            // The listener is registered before the existing devices are copied, so a device that
            // appears between the two steps is not missed. If it arrives through both paths,
            // deviceAdded replaces the entry instead of adding it twice.
            for (Device device : upnpService.getRegistry().getDevices()) {
                registryListener.deviceAdded(device);
            }

            // Getting ready for future device advertisements
            upnpService.getControlPoint().search();

            /** after upnp service init we create DlnaController for further usages */
            mDLNAController = new DlnaController(upnpService.getControlPoint());
        }

        // Only drops the service reference. The device list and mDLNAController are left as they
        // are.
        public void onServiceDisconnected(ComponentName className) {
            upnpService = null;
        }
    };

    /** variables for cast devices */
    private MediaRouter.Callback mMediaRouterCallback;
    /**
     * Static, and assigned only in init when logged in, so it stays null otherwise.
     * disconnectCastDevice checks it for null before use.
     */
    private static MediaRouter mMediaRouter;
    private MediaRouteSelector mMediaRouteSelector;
    /**
     * Cast routes reported by the MediaRouter callback. It is guarded by its own monitor, just as
     * mUpnpDeviceList is.
     */
    private List<MediaRouter.RouteInfo> mRouteList = new ArrayList<MediaRouter.RouteInfo>();
    private Context mContext;

    /** singleton instance */
    private static PlayerManager mInstance = null;

    /**
     * singleton
     *
     * @return
     */
    public static PlayerManager getInstance() {
        // Created lazily on the first call. The constructor starts no discovery, so callers still
        // need init().
        if (mInstance == null) {
            mInstance = new PlayerManager();
        }

        return mInstance;
    }

    /**
     * singleton
     *
     */
    PlayerManager() {
        mPlayer = mLocalPlayer;

        // Built here but registered with the router only in init, and removed again in destroy.
        mMediaRouterCallback = new MediaRouter.Callback() {
            @Override
            public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
                routeAdded(route);
            }

            @Override
            public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
                routeRemoved(route);
            }

            @Override
            public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
                // A changed route goes through routeAdded, which replaces it at its existing
                // index.
                routeAdded(route);
            }

            @Override
            public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
                mCurrentRoute = route;
                // The cast device is read from the route extras and kept so that
                // disconnectCastDevice knows a device is selected.
                mSelectedCastDevice = CastDevice.getFromBundle(route.getExtras());
                for (PlayerManagerCallback callback : mCallbacks) {
                    callback.onRouteSelected(router, route);
                }
            }

            @Override
            public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
                // Only the selected device is cleared here; mCurrentRoute keeps the last selected
                // route.
                mSelectedCastDevice = null;
                for (PlayerManagerCallback callback : mCallbacks) {
                    callback.onRouteUnselected(router, route);
                }
            }

            // Same in-place replacement as the UPnP deviceAdded, applied to cast routes under the
            // mRouteList monitor.
            public void routeAdded(final MediaRouter.RouteInfo route) {
                synchronized (mRouteList) {
                    final int position = mRouteList.indexOf(route);
                    if (position >= 0) {
                        // Device is already in the list, re-set new value at same position
                        mRouteList.remove(route);
                        mRouteList.add(position, route);
                    } else {
                        mRouteList.add(route);
                    }

                    for (PlayerManagerCallback callback : mCallbacks) {
                        callback.deviceChanged();
                    }

                }
            }

            public void routeRemoved(final MediaRouter.RouteInfo route) {
                synchronized (mRouteList) {
                    mRouteList.remove(route);
                    for (PlayerManagerCallback callback : mCallbacks) {
                        callback.deviceChanged();
                    }
                }
            }
        };

        // The context comes from App.getContext and is used for binding the UPnP service and for
        // starting and stopping ChromecastControlService.
        mContext = App.getContext();
    }

    /**
     * Some devices have conflict with DLNA.
     * They are listed here to exclude them.
     *
     * @return
     */
    private boolean enableDLNA() {
        // String switch on the build's device codename. Any listed constant returns false, and
        // every other device returns true.
        switch (Build.DEVICE) {
            case WAX:
            case HIGHWAY_4G:
            case TOSTAB12BA_MODEL:
            case TRANSFORMER_PAD_INFINITY_TF701T:
            case TRANSFORMER_PAD_INFINITY_K00C:
            case INFOCUS_BIG_TAB:
            case JAPAN_AT703_MODEL:
            case LENOVO_N308:
            case MI_PAD:
            case ARC10HD:
            case LE_PAN_TC1020:
            case SLATE21:
                return false;
        }

        return true;
    }

    /**
     * Pushes the current player to the new callback at once, so it starts in sync. The same
     * callback can be added twice, and it is then notified twice.
     */
    public void addCallbacks(PlayerManagerCallback callback) {
        if (callback != null) {
            mCallbacks.add(callback);
            callback.changePlayer(mPlayer);

            if (mPlayer instanceof ChromecastPlayer) {
                if (mCurrentRoute != null) {
                    callback.onRouteSelected(mMediaRouter, mCurrentRoute);
                }
            }
        }
    }

    public void removeCallbacks(PlayerManagerCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Register any upnp/cast devices.
     * this function is the MUST of detecting devices
     *
     */
    public void init() {
        // A non-null mMDNSController marks a previous init, so that discovery is torn down before
        // it is started again.
        if (null != mMDNSController) {
            destroy();
        }
        mPlayer = mLocalPlayer;
        clear();

        // Read once per init. A later login has no effect until init is called again.
        mIsLogined = Common.isLogin(mContext);

        /** bonjour */
        mMDNSController = new MDNSController(mContext);
        mMDNSController.searchTV();

        if (mIsLogined) {
            /**
             * due to some devices has a problem in registering UpnpService
             * we just disable DLNA for compatibility
             */
            if (enableDLNA()) {
                Intent intent = new Intent(mContext, MyUpnpService.class);
                // BIND_AUTO_CREATE creates the service if needed. The device list fills later, in
                // onServiceConnected.
                mContext.bindService(intent, upnpServiceConnection, Context.BIND_AUTO_CREATE);
            }

            /** cast devices */
            mMediaRouter = MediaRouter.getInstance(mContext);
            // Limits discovery to cast routes for Common.CAST_APP_ID. The active-scan flag asks
            // MediaRouter to scan actively while this callback is registered.
            mMediaRouteSelector = new MediaRouteSelector.Builder().addControlCategory(CastMediaControlIntent.categoryForCast(Common.CAST_APP_ID)).build();
            mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
        }
    }

    /**
     * need to destroy the manager including the clear list of devices.
     */
    public void destroy() {
        if (null != mMDNSController) {
            mMDNSController.stopSearchTV();
            mMDNSController.close();
            mMDNSController = null;
        }

        if (mIsLogined) {
            // Stops DLNA playback only if a DlnaPlayer is the current player.
            if (mPlayer instanceof DlnaPlayer) {
                mDLNAController.stop();
            }

            if (null != upnpService) {
                upnpService.getRegistry().removeListener(registryListener);
            }

            if (enableDLNA()) {
                // Any exception from unbinding, such as when the connection was never bound, is
                // swallowed so that teardown continues.
                try {
                    mContext.unbindService(upnpServiceConnection);
                } catch (Exception ex) {

                }
            }

            // Moves routing back to the default route before the router callback is removed.
            disconnectCastDevice();
            mMediaRouter.removeCallback(mMediaRouterCallback);

            /** need to stop service */
            mContext.stopService(new Intent(mContext, ChromecastControlService.class));
        }

        // Resets to the local player directly, without stopping the old player or notifying
        // callbacks, unlike changePlayer.
        mPlayer = mLocalPlayer;
        clear();
    }

    public void clear() {
        // mPlayers is cleared without a lock, while the two discovery lists take the same monitors
        // that their listeners use.
        mPlayers.clear();

        synchronized (mUpnpDeviceList) {
            mUpnpDeviceList.clear();
        }
        synchronized (mRouteList) {
            mRouteList.clear();
        }
    }

    public Player getPlayer() {
        return mPlayer;
    }

    public boolean isWithRemotePlay() {
        // True as soon as any channel has at least one entry. Before init, mMDNSController is null
        // and that check is skipped.
        if (mMDNSController != null && mMDNSController.getDiscoveredServices().size() > 0) {
            return true;
        }

        if (mUpnpDeviceList != null && mUpnpDeviceList.size() > 0) {
            return true;
        }

        if (mRouteList != null && mRouteList.size() > 0) {
            return true;
        }
        return false;
    }

    public void disconnectCastDevice() {
        // Does nothing unless a cast device is selected and the router exists. Selecting the
        // default route makes MediaRouter unselect the cast route.
        if (mSelectedCastDevice != null && mMediaRouter != null) {
            mMediaRouter.selectRoute(mMediaRouter.getDefaultRoute());
            mSelectedCastDevice = null;
        }
    }

    @Override
    public void onDisconnect() {
        // Returns to the local player through changePlayer. That stops the current player,
        // disconnects any cast device and stops ChromecastControlService.
        changePlayer(mLocalPlayer);
    }

    /**
     * Implemented by screens that follow player and device changes. Discovery notifications may
     * arrive while a list monitor is held.
     */
    public interface PlayerManagerCallback {

        void changePlayer(Player player);

        void deviceChanged();

        void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route);

        void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route);
    }

    /**
     * Flattens the player list into header and device rows for the chooser dialog.
     */
    private static class DeviceAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<DeviceListItem> mDeviceItems;

        /**
         * Each header is inserted just before the first player of its group. With setupPlayers'
         * order, [local, airplayX, dlnaY, castZ] becomes [Local Player header, local, remote
         * header, airplayX, dlnaY, Chromecast header, castZ]. Each header appears at most once.
         */
        public DeviceAdapter(Context context, List<Player> list) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            mDeviceItems = new ArrayList<DeviceListItem>();
            boolean isLocalHeaderAdded = false;
            boolean isChromecast = false;
            boolean isRemoteHeaderAdded = false;
            for (Player device : list) {
                Player.PlayerType type = device.getType();

                if (!isLocalHeaderAdded && type == Player.PlayerType.LOCAL) {
                    isLocalHeaderAdded = true;
                    mDeviceItems.add(new DeviceListItem("Local Player"));
                }

                if (!isRemoteHeaderAdded && (type == Player.PlayerType.AIRPLAY || type == Player.PlayerType.UPNP)) {
                    isRemoteHeaderAdded = true;
                    mDeviceItems.add(new DeviceListItem(context.getString(R.string.title_remote_player)));
                }

                if (!isChromecast && device.getType() == Player.PlayerType.CHROMECAST) {
                    isChromecast = true;
                    mDeviceItems.add(new DeviceListItem("Chromecast"));
                }

                mDeviceItems.add(new DeviceListItem(device));
            }
        }

        @Override
        public int getCount() {
            return mDeviceItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mDeviceItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns 0 or 1, which matches TYPE_COUNT of 2. This lets ListView hand getView only
            // a recycled row of the same type.
            return mDeviceItems.get(position).getType();
        }

        @Override
        public int getViewTypeCount() {
            return DeviceListItem.TYPE_COUNT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Because view types are declared, a non-null convertView already has the layout that
            // rowType needs.
            int rowType = getItemViewType(position);

            View row = null;
            if (convertView == null) {
                switch (rowType) {
                    case DeviceListItem.TYPE_HEADER:
                        row = mInflater.inflate(R.layout.item_profile_header, null);
                        break;
                    case DeviceListItem.TYPE_DEVICE:
                        row = mInflater.inflate(R.layout.device_list_item, parent, false);
                        break;
                }
            } else {
                row = convertView;
            }

            DeviceListItem item = mDeviceItems.get(position);
            switch (rowType) {
                case DeviceListItem.TYPE_DEVICE:
                    TextView title = (TextView) row.findViewById(R.id.title);
                    TextView info = (TextView) row.findViewById(R.id.info);
                    ImageView device_icon = (ImageView) row.findViewById(R.id.icon);

                    Player d = item.getDevice();
                    title.setText(d.getName());

                    // The text is the empty string, so the info line is hidden.
                    String text = "";
                    if (TextUtils.isEmpty(text)) {
                        info.setVisibility(View.GONE);
                    } else {
                        info.setVisibility(View.VISIBLE);
                    }
                    info.setText(text);

                    Player.PlayerType type = d.getType();
                    // UPNP players fall through to the generic icon.
                    if (Player.PlayerType.LOCAL == type) {
                        device_icon.setImageResource(R.drawable.icon_device_phone);
                    } else if (Player.PlayerType.AIRPLAY == type) {
                        device_icon.setImageResource(R.drawable.icon_device_apple);
                    } else if (Player.PlayerType.CHROMECAST == type) {
                        device_icon.setImageResource(R.drawable.icon_device_chromecast);
                    } else {
                        device_icon.setImageResource(R.drawable.icon_device_other);
                    }

                    break;
                case DeviceListItem.TYPE_HEADER:
                    TextView title_header = (TextView) row.findViewById(R.id.profile_header);
                    title_header.setText(item.getTitle());
                    break;
            }
            return row;
        }

        /**
         * A header row has a title and a null device. A device row takes its title from the
         * player's name.
         */
        private static class DeviceListItem {
            public static final int TYPE_HEADER = 0;
            public static final int TYPE_DEVICE = 1;
            public static final int TYPE_COUNT = 2;
            private int mType = TYPE_HEADER;
            private String mTitle;
            private Player mDevice;

            public DeviceListItem(String title) {
                mType = TYPE_HEADER;
                mTitle = title;
            }

            public DeviceListItem(Player device) {
                mType = TYPE_DEVICE;
                mTitle = device.getName();
                mDevice = device;
            }

            public int getType() {
                return mType;
            }

            public String getTitle() {
                return mTitle;
            }

            public Player getDevice() {
                return mDevice;
            }
        }
    }

    /** show dialog for choosing a player */
    public void showChoosePlayerDialog(Activity activity) {
        // The dialog content is built from a layout, and the list rows come from DeviceAdapter.
        LayoutInflater inflater = (LayoutInflater) ((Activity) (activity)).getLayoutInflater();
        View root_view = inflater.inflate(R.layout.devices_dialog, null);
        ListView listview = (ListView) root_view.findViewById(R.id.list);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(root_view).create();

        // Rebuilds mPlayers from the current discovery results. The open dialog does not update as
        // devices come and go.
        setupPlayers();
        List<String> list = new ArrayList<String>();
        for (Player device : mPlayers) {
            list.add(device.getName());
        }

        final DeviceAdapter adapter = new DeviceAdapter(activity, mPlayers);

        listview.setAdapter(adapter);
        listview.setOnItemClickListener((parent, view, position, id) -> {
            DeviceAdapter.DeviceListItem dev = (DeviceAdapter.DeviceListItem) adapter.getItem(position);
            // Clicking a header is ignored and the dialog stays open.
            if (dev.getType() == DeviceAdapter.DeviceListItem.TYPE_HEADER) {
                return;
            }

            Player selectedDevice = dev.getDevice();
            Player.PlayerType type = selectedDevice.getType();

            if (type == Player.PlayerType.UPNP) {
                //logic for supported DLNA daemon
                changePlayer(selectedDevice);
            } else if (type == Player.PlayerType.CHROMECAST) {
                // The cast player is matched to a live route by name among routes that pass
                // onFilterRoute. If nothing matches, the player is unchanged, but the dialog still
                // closes.
                List<MediaRouter.RouteInfo> routes = mMediaRouter.getRoutes();
                if (null != routes && routes.size() > 0) {
                    for (MediaRouter.RouteInfo route : routes) {
                        if (onFilterRoute(route)) {
                            //found the proper chromecast device
                            if (route.getName().equals(selectedDevice.getName())) {
                                changePlayer(selectedDevice);
                                mMediaRouter.selectRoute(route);
                            }
                        }
                    }
                }
            } else {
                //logic for Airplay and the local player
                changePlayer(selectedDevice);
            }

            // Reached for every device row, whether or not the player changed.
            dialog.dismiss();
        });

        dialog.show();
    }

    private boolean onFilterRoute(MediaRouter.RouteInfo route) {
        // Excludes the default route, disabled routes and routes outside the cast selector built
        // in init.
        return !route.isDefault() && route.isEnabled() && route.matchesSelector(mMediaRouteSelector);
    }

    /**
     * get all register players via register callback
     * all available players are in the list including those local player
     */
    private void setupPlayers() {
        // The order is local, then mDNS, then UPnP, then cast. DeviceAdapter relies on this
        // grouping to place each header once.
        mPlayers.clear();
        mPlayers.add(mLocalPlayer);

        // Requires init to have run, since mMDNSController is created there.
        List<MDNSServiceInfo> player_service_list = mMDNSController.getDiscoveredServices();
        for (MDNSServiceInfo info : player_service_list) {
            mPlayers.add(new AirplayPlayer(info));
        }

        if (mIsLogined) {
            synchronized (mUpnpDeviceList) {
                for (Device device : mUpnpDeviceList) {
                    // New DlnaPlayer objects are created on each call, all sharing
                    // mDLNAController.
                    mPlayers.add(new DlnaPlayer(device, mDLNAController));
                }
            }

            synchronized (mRouteList) {
                for (MediaRouter.RouteInfo route : mRouteList) {
                    mPlayers.add(new ChromecastPlayer(route));
                }
            }
        }
    }

    private void stopRemotePlay(){
        // Stops the current player even when it is about to be selected again. A cast player also
        // has its device disconnected.
        if (null != mPlayer) {
            mPlayer.stop();
            if (mPlayer instanceof ChromecastPlayer) {
                disconnectCastDevice();
            }
        }
    }

    public void changePlayer(Player player) {
        if (null == player) {
            return;
        }

        // The old player is stopped before mPlayer is replaced, so stop goes to the outgoing
        // player.
        stopRemotePlay();

        if (player instanceof AirplayPlayer) {
            mPlayer = player;
        } else if (player instanceof DlnaPlayer) {
            mPlayer = player;
            // Points the shared DLNA controller at the chosen device before callbacks learn of the
            // change.
            mDLNAController.setDevice(((DlnaPlayer) player).getDevice());
        } else if (player instanceof ChromecastPlayer) {
            mPlayer = player;
        } else if (player instanceof LocalPlayer) {
            // Any LocalPlayer argument maps to the shared mLocalPlayer instance.
            mPlayer = mLocalPlayer;
        }

        if (player instanceof ChromecastPlayer) {
            // The control service runs only while a cast player is current. Every other choice
            // stops it.
            mContext.startService(new Intent(mContext, ChromecastControlService.class));
        } else {
            //need to stop the service immediately
            mContext.stopService(new Intent(mContext, ChromecastControlService.class));
        }

        for (PlayerManagerCallback callback : mCallbacks) {
            // Callbacks receive the argument passed in, not necessarily the mPlayer object.
            callback.changePlayer(player);
        }
    }

    /**
     * Stands for this device itself. Its name is Build.MODEL, and every action is a no-op, so
     * stopping it in stopRemotePlay has no effect.
     */
    public static class LocalPlayer extends Player {

        @Override
        public String getName() {
            return Build.MODEL;
        }

        @Override
        public void setPassword(String password) {

        }

        @Override
        public void showPhoto(ImageItem item) {

        }

        @Override
        public Player.PlayerType getType() {
            return Player.PlayerType.LOCAL;
        }

        @Override
        public void stop() {

        }
    }
}
