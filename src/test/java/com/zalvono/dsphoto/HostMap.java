package com.zalvono.dsphoto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzab;
import com.google.android.gms.maps.internal.zzap;
import com.google.android.gms.maps.internal.zzar;
import com.google.android.gms.maps.internal.zze;
import com.google.android.gms.maps.internal.zzh;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Host stand-in for the maps module of Google Play services (a host program that this machine
 * lacks): the map creator that the Maps SDK loads from the installed services app
 * ({@link ShadowMapsModule}). The SDK's own classes (MapsInitializer, SupportMapFragment,
 * GoogleMap, Marker, CameraUpdateFactory, BitmapDescriptorFactory) run unchanged against it. A map
 * here draws no tiles: it keeps the markers, the camera, the map type and the listeners that the
 * app sets, and a test reads the markers and taps one, or its info window, as a user does.
 */
public final class HostMap {
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    /** The map module as Play services hands it to the SDK. */
    static zze module() {
        return proxy(zze.class, (name, a) -> {
            switch (name) {
                case "zzc": // the map fragment's delegate, for an activity
                    return new HostMap((Context) ObjectWrapper.unwrap((IObjectWrapper) a[0])).fragment();
                case "zze":
                    return CAMERA_UPDATES;
                case "zzf": // icons: a default marker is red (hue 0), the rest keep what they were made of
                    return proxy(com.google.android.gms.internal.maps.zze.class,
                            (n, b) -> ObjectWrapper.wrap(b.length == 0 ? (Object) 0f : b[0]));
                default:
                    return null;
            }
        });
    }

    /** How a camera update moves a camera, on a map view of the given size (dp). */
    private interface Move {
        CameraPosition to(CameraPosition from, float width, float height);
    }

    private static final ICameraUpdateFactoryDelegate CAMERA_UPDATES = proxy(ICameraUpdateFactoryDelegate.class,
            (name, a) -> ObjectWrapper.wrap((Move) (c, w, h) -> {
                switch (name) {
                    case "zoomIn":
                        return at(c.target, c.zoom + 1);
                    case "zoomOut":
                        return at(c.target, c.zoom - 1);
                    case "zoomTo":
                        return at(c.target, (Float) a[0]);
                    case "zoomBy":
                    case "zoomByWithFocus":
                        return at(c.target, c.zoom + (Float) a[0]);
                    case "newCameraPosition":
                        return (CameraPosition) a[0];
                    case "newLatLng":
                        return at((LatLng) a[0], c.zoom);
                    case "newLatLngZoom":
                        return at((LatLng) a[0], (Float) a[1]);
                    case "newLatLngBounds":
                        return fit((LatLngBounds) a[0], (Integer) a[1], w, h);
                    case "newLatLngBoundsWithSize":
                        return fit((LatLngBounds) a[0], (Integer) a[3], (Integer) a[1], (Integer) a[2]);
                    default: // scrollBy: the stand-in does not pan
                        return c;
                }
            }));

    private static CameraPosition at(LatLng target, float zoom) {
        return CameraPosition.fromLatLngZoom(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
    }

    /** The camera that shows the bounds whole: their centre, at the largest zoom at which they fit. */
    private static CameraPosition fit(LatLngBounds bounds, int padding, float width, float height) {
        double dx = x(bounds.northeast.longitude) - x(bounds.southwest.longitude);
        if (dx < 0) {
            dx += 256;
        }
        double dy = y(bounds.southwest.latitude) - y(bounds.northeast.latitude);
        double scale = Math.min((width - 2 * padding) / Math.max(dx, 1e-9), (height - 2 * padding) / Math.max(dy, 1e-9));
        return at(bounds.getCenter(), (float) (Math.log(scale) / Math.log(2)));
    }

    /** Web Mercator: a point's place on the 256-unit world of zoom 0. */
    private static double x(double longitude) {
        return (longitude + 180) / 360 * 256;
    }

    private static double y(double latitude) {
        double r = Math.toRadians(latitude);
        return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * 256;
    }

    /** One marker as the map keeps it. */
    public final class Pin {
        private final Map<String, Object> mProps = new HashMap<>();
        private final zzt mDelegate;

        Pin(MarkerOptions o) {
            mProps.put("Position", o.getPosition());
            mProps.put("Title", o.getTitle());
            mProps.put("Snippet", o.getSnippet());
            mProps.put("Visible", o.isVisible());
            mProps.put("Alpha", o.getAlpha());
            mProps.put("Icon", o.getIcon() == null ? 0f : ObjectWrapper.unwrap(o.getIcon().zzb()));
            mDelegate = proxy(zzt.class, (name, a) -> {
                switch (name) {
                    case "remove":
                        remove(this);
                        return null;
                    case "getId":
                        return "m" + System.identityHashCode(this);
                    case "showInfoWindow":
                        showInfoWindow(this);
                        return null;
                    case "hideInfoWindow":
                        if (mInfoWindowPin == this) {
                            mInfoWindowPin = null;
                        }
                        return null;
                    case "isInfoWindowShown":
                        return mInfoWindowPin == this;
                    case "zzj": // equals another marker's delegate, or the hash code
                        return a.length == 1 ? (Object) (a[0] == Pin.this.mDelegate) : System.identityHashCode(this);
                    case "zzg": // the icon
                        mProps.put("Icon", ObjectWrapper.unwrap((IObjectWrapper) a[0]));
                        return null;
                    case "zze": // the tag
                        mProps.put("Tag", a[0]);
                        return null;
                    case "zzk":
                        return mProps.get("Tag");
                    default:
                        return property(mProps, name, a);
                }
            });
        }

        public LatLng position() {
            return (LatLng) mProps.get("Position");
        }

        public String title() {
            return (String) mProps.get("Title");
        }

        /** The colour of a default marker's icon (BitmapDescriptorFactory.HUE_*), or null. */
        public Float hue() {
            Object icon = mProps.get("Icon");
            return icon instanceof Float ? (Float) icon : null;
        }

        public boolean isVisible() {
            return (Boolean) mProps.get("Visible");
        }
    }

    /** The view that the map fragment shows: plain, and it knows its map. */
    private static final class Surface extends FrameLayout {
        final HostMap map;

        Surface(Context context, HostMap map) {
            super(context);
            this.map = map;
            setBackgroundColor(Color.rgb(170, 211, 223));
        }
    }

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Map<String, Object> mProps = new HashMap<>();
    private final List<Pin> mPins = new ArrayList<>();
    private final Surface mSurface;
    private final IGoogleMapDelegate mDelegate;
    private CameraPosition mCamera = at(new LatLng(0, 0), MIN_ZOOM);
    private Pin mInfoWindowPin;
    private View mInfoWindow;
    private boolean mShown;

    private HostMap(Context context) {
        mSurface = new Surface(context, this);
        mProps.put("MapType", GoogleMap.MAP_TYPE_NORMAL);
        Map<String, Object> ui = new HashMap<>();
        IUiSettingsDelegate uiSettings = proxy(IUiSettingsDelegate.class, (name, a) -> property(ui, name, a));
        mDelegate = proxy(IGoogleMapDelegate.class, (name, a) -> {
            switch (name) {
                case "getCameraPosition":
                    return mCamera;
                case "getMinZoomLevel":
                    return MIN_ZOOM;
                case "getMaxZoomLevel":
                    return MAX_ZOOM;
                case "moveCamera":
                case "animateCamera":
                case "animateCameraWithCallback":
                case "animateCameraWithDurationAndCallback":
                    move(ObjectWrapper.unwrap((IObjectWrapper) a[0]));
                    return null;
                case "addMarker":
                    Pin pin = new Pin((MarkerOptions) a[0]);
                    mPins.add(pin);
                    return pin.mDelegate;
                case "clear":
                    mPins.clear();
                    mInfoWindowPin = null;
                    return null;
                case "getUiSettings":
                    return uiSettings;
                case "getMapAsync":
                    ready((zzap) a[0]);
                    return null;
                case "setMapStyle":
                    return true;
                default:
                    return property(mProps, name, a);
            }
        });
    }

    private IMapFragmentDelegate fragment() {
        return proxy(IMapFragmentDelegate.class, (name, a) -> {
            switch (name) {
                case "onCreateView":
                    if (mSurface.getParent() != null) {
                        ((ViewGroup) mSurface.getParent()).removeView(mSurface);
                    }
                    return ObjectWrapper.wrap(mSurface);
                case "getMap":
                    return mDelegate;
                case "getMapAsync":
                    ready((zzap) a[0]);
                    return null;
                case "isReady":
                    return true;
                default: // the fragment's life: nothing to do
                    return null;
            }
        });
    }

    /**
     * Hands the map to a getMapAsync callback once the map is ready, a moment later, as a device
     * does; when the map first shows, its camera listeners hear of the camera it starts with.
     */
    private void ready(zzap callback) {
        mMain.post(() -> {
            try {
                callback.zza(mDelegate);
            } catch (android.os.RemoteException e) {
                throw new IllegalStateException(e);
            }
            if (!mShown) {
                mShown = true;
                moved(mCamera);
            }
        });
    }

    /** Moves the camera; the camera listeners hear of it once the move has run. */
    private void move(Object update) {
        DisplayMetrics dm = mSurface.getResources().getDisplayMetrics();
        float width = mSurface.getWidth() > 0 ? mSurface.getWidth() : dm.widthPixels;
        float height = mSurface.getHeight() > 0 ? mSurface.getHeight() : dm.heightPixels;
        mCamera = ((Move) update).to(mCamera, width / dm.density, height / dm.density);
        moved(mCamera);
    }

    private void moved(CameraPosition camera) {
        mMain.post(() -> {
            fire("OnCameraMoveStartedListener", "onCameraMoveStarted", GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
            fire("OnCameraMoveListener", "onCameraMove");
            fire("OnCameraChangeListener", "onCameraChange", camera);
            fire("OnCameraIdleListener", "onCameraIdle");
        });
    }

    private void fire(String listener, String method, Object... args) {
        Object l = mProps.get(listener);
        if (l == null) {
            return;
        }
        for (Method m : l.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    m.invoke(l, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
    }

    private void remove(Pin pin) {
        mPins.remove(pin);
        if (mInfoWindowPin == pin) {
            mInfoWindowPin = null;
        }
    }

    /**
     * Opens the marker's info window: the app's adapter gives the window or its contents; without
     * them a marker with a title shows its title and snippet, one without shows none.
     */
    private void showInfoWindow(Pin pin) throws android.os.RemoteException {
        zzh adapter = (zzh) mProps.get("InfoWindowAdapter");
        View view = null;
        if (adapter != null) {
            IObjectWrapper window = adapter.zzh(pin.mDelegate);
            view = window == null ? null : ObjectWrapper.unwrap(window);
            if (view == null) {
                IObjectWrapper contents = adapter.zzi(pin.mDelegate);
                view = contents == null ? null : ObjectWrapper.unwrap(contents);
            }
        }
        if (view == null && pin.title() != null && !pin.title().isEmpty()) {
            TextView text = new TextView(mSurface.getContext());
            text.setText(pin.title() + (pin.mProps.get("Snippet") == null ? "" : "\n" + pin.mProps.get("Snippet")));
            view = text;
        }
        if (view != null) {
            mInfoWindowPin = pin;
            mInfoWindow = view;
        }
    }

    // ---- what a test reads and does ----

    /** The map shown in the view tree under root (an activity's or a dialog's window), or null. */
    public static HostMap in(View root) {
        if (root instanceof Surface) {
            return ((Surface) root).map;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                HostMap found = in(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static HostMap in(Activity activity) {
        return in(activity.getWindow().getDecorView());
    }

    /** The visible markers, in the order they were added. */
    public List<Pin> pins() {
        List<Pin> pins = new ArrayList<>();
        for (Pin pin : mPins) {
            if (pin.isVisible()) {
                pins.add(pin);
            }
        }
        return pins;
    }

    public CameraPosition camera() {
        return mCamera;
    }

    public int mapType() {
        return (Integer) mProps.get("MapType");
    }

    /** The open info window, or null. */
    public View infoWindow() {
        return mInfoWindowPin == null ? null : mInfoWindow;
    }

    /**
     * Taps the marker as a finger does: the app's listener hears it first; unless it takes the
     * tap, the marker's info window opens and the camera centres on the marker.
     */
    public void tap(Pin pin) throws android.os.RemoteException {
        zzar listener = (zzar) mProps.get("OnMarkerClickListener");
        if (listener != null && listener.zza(pin.mDelegate)) {
            return;
        }
        showInfoWindow(pin);
        LatLng target = pin.position();
        move((Move) (c, w, h) -> at(target, c.zoom));
    }

    /** Taps the open info window. */
    public void tapInfoWindow() throws android.os.RemoteException {
        zzab listener = (zzab) mProps.get("OnInfoWindowClickListener");
        if (listener != null && mInfoWindowPin != null) {
            listener.zze(mInfoWindowPin.mDelegate);
        }
    }

    // ---- Play services' interfaces, answered by name ----

    private interface Answer {
        Object call(String method, Object[] args) throws Exception;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, m, a) -> {
            Object[] args = a == null ? new Object[0] : a;
            if (m.getDeclaringClass() == Object.class) {
                switch (m.getName()) {
                    case "equals":
                        return self == args[0];
                    case "hashCode":
                        return System.identityHashCode(self);
                    default:
                        return type.getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(self));
                }
            }
            Object result = "asBinder".equals(m.getName()) ? null : answer.call(m.getName(), args);
            Class<?> r = m.getReturnType();
            if (result != null || !r.isPrimitive() || r == void.class) {
                return result;
            }
            return r == boolean.class ? (Object) false : r == float.class ? (Object) 0f : r == int.class ? (Object) 0 : 0L;
        });
    }

    /** A setter keeps its value under the property's name; a getter gives it back. */
    private static Object property(Map<String, Object> props, String name, Object[] args) {
        if (name.startsWith("set") && args.length == 1) {
            props.put(name.substring(3), args[0]);
        } else if (name.startsWith("get") && args.length == 0) {
            return props.get(name.substring(3));
        } else if (name.startsWith("is") && args.length == 0) {
            return props.get(name.substring(2));
        }
        return null;
    }
}
