/*
 * Stands in for Google Play services' Cast inside Robolectric, so the app's casting code runs
 * against an in-process receiver. `install` publishes a MediaRouter route carrying the CastDevice
 * and stores the instance in a static field. The Robolectric shadows route the app's
 * GoogleApiClient building and Cast.CastApi calls to that instance. Messages the app sends reach
 * `receive` synchronously. Replies go through `send`, which posts them to the main looper for the
 * callback registered under that namespace. `install` must run before any shadowed call, since
 * every shadow dereferences the static instance.
 */
package com.zalvono.dsphoto;


import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.zalvono.dsphoto.remoteplay.ChromecastControlService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Google Play services' Cast, a host program this machine lacks, stood in for in the host: a cast
 * route in the MediaRouter, the cast service's binder, and a GoogleApiClient whose Cast calls
 * (connect, launch the receiver application, namespace messages, load a video) reach a stand-in
 * receiver application in this class. The receiver answers the app's challenge, keeps the photo
 * list, the photo to show and the video it is told to play, pause, seek and stop, and reports the
 * video's status on the media namespace (to the cast library's RemoteMediaPlayer) and on its own.
 * A test uses it with @Config(shadows = the Shadow* classes here, instrumentedPackages =
 * com.google.android.gms.common.api, com.google.android.gms.cast).
 */
public final class CastHost {
    /** The namespace of the app's receiver application. */
    private static final String PHOTO_NAMESPACE = "urn:x-cast:com.zalvono.dsphoto";

    /**
     * The instance made by the latest `install`, through which the static shadows and the Client
     * reach the receiver; it stays null until then.
     */
    private static CastHost sCurrent;

    private final CastDevice mDevice;
    /**
     * Message callbacks the app registered, keyed by namespace; `send` drops a message whose
     * namespace has no entry.
     */
    private final Map<String, Cast.MessageReceivedCallback> mCallbacks = new ConcurrentHashMap<>();
    /**
     * Replies are posted here rather than called directly, so they reach the app only after its
     * `sendMessage` call has returned and the main looper runs.
     */
    private final Handler mMain = new Handler(Looper.getMainLooper());
    /**
     * The seed of the last challenge, null until the first "identify"; a correct key must be the
     * MD5 hex of this value.
     */
    private String mSeed;
    /** What the receiver keeps: its application, the client identified, the photo list and shown index, the video. */
    public volatile String application;
    public volatile boolean identified;
    public final List<String> photoUrls = Collections.synchronizedList(new ArrayList<>());
    public volatile int shownIndex = -1;
    public volatile String videoUrl;
    /** The video's state (IDLE, PLAYING, PAUSED), its length and where it was, in seconds, when its clock last started. */
    public volatile String playerState = "IDLE";
    private volatile double mDuration;
    private volatile double mPosition;
    private volatile long mStartedAt;
    /**
     * Every photo command and media type in arrival order, recorded before it is handled, so
     * unknown ones are listed too.
     */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<>());

    /** Publishes a cast device of this name as a MediaRouter route and lets the cast service bind. */
    public static CastHost install(AppHost host, String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        sCurrent = new CastHost(name);
        // The app binds to its cast service with BIND_AUTO_CREATE once a route is chosen.
        host.services().create(new Intent(app, ChromecastControlService.class));
        Bundle extras = new Bundle();
        extras.putParcelable("com.google.android.gms.cast.EXTRA_CAST_DEVICE", sCurrent.mDevice);
        IntentFilter cast = new IntentFilter();
        // The category built from the app's cast application id, so a route selector filtering for
        // that id finds this route.
        cast.addCategory(CastMediaControlIntent.categoryForCast(Common.CAST_APP_ID));
        // The route controller does nothing; the app's playback goes through the Cast API shadows
        // rather than through the MediaRouter.
        MediaRouteProvider provider = new MediaRouteProvider(app) {
            @Override
            public RouteController onCreateRouteController(String routeId) {
                return new RouteController() {
                };
            }
        };
        // One remote-playback route with id "cast-standin", whose extras hold the CastDevice under
        // the key the cast library reads it from.
        provider.setDescriptor(new MediaRouteProviderDescriptor.Builder()
                .addRoute(new MediaRouteDescriptor.Builder("cast-standin", name).addControlFilter(cast)
                        .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE).setExtras(extras).build())
                .build());
        MediaRouter.getInstance(app).addProvider(provider);
        return sCurrent;
    }

    private CastHost(String name) throws Exception {
        // Takes the first declared constructor with exactly 15 parameters, made accessible by
        // reflection; if none has that count, the constructor throws IllegalStateException.
        for (Constructor<?> c : CastDevice.class.getDeclaredConstructors()) {
            if (c.getParameterCount() == 15) {
                c.setAccessible(true);
                mDevice = (CastDevice) c.newInstance("standin-cast", "127.0.0.1", name, "Chromecast", "1", 8009,
                        new ArrayList<>(), 5, -1, null, null, 0, null, null, null);
                return;
            }
        }
        throw new IllegalStateException("CastDevice has no constructor to stand in with");
    }

    // ---- the receiver application ----

    private void receive(String namespace, String message) throws JSONException {
        // The message must be a JSON object whatever its namespace; a parse error propagates as
        // JSONException to the shadowed `sendMessage`.
        JSONObject msg = new JSONObject(message);
        // Any namespace other than the app's own is handled as the media namespace.
        if (!namespace.equals(PHOTO_NAMESPACE)) {
            receiveMedia(msg);
            return;
        }
        String command = msg.getString("command");
        JSONObject data = msg.optJSONObject("data");
        commands.add(command);
        switch (command) {
            case "identify":
                // An identify with no "auth_key" is treated as an empty key, which cannot equal a
                // 32-digit hash, so it gets a challenge.
                String key = data == null ? "" : data.optString("auth_key");
                // Challenge handshake: a first identify finds mSeed null and gets a new seed. A
                // second identify carrying md5(seed) sets `identified` and gets success. A wrong
                // key replaces the seed with a fresh one, so only the latest seed counts.
                if (mSeed != null && key.equals(md5(mSeed))) {
                    identified = true;
                    send(PHOTO_NAMESPACE, new JSONObject().put("type", "identify").put("success", "true"));
                } else {
                    mSeed = UUID.randomUUID().toString();
                    send(PHOTO_NAMESPACE, new JSONObject().put("type", "challenge")
                            .put("data", new JSONObject().put("seed", mSeed)));
                }
                break;
            case "initlist":
            case "photolist":
            case "updatelist":
                // List commands require "data" with "offset", "list" and "total". Example: with 0
                // URLs held, offset 2 and 3 entries grow the list to 5 with nulls at 0 and 1, then
                // fill indices 2 to 4. The reply gives offset 0 and length 5.
                int offset = data.getInt("offset");
                JSONArray list = data.getJSONArray("list");
                while (photoUrls.size() < offset + list.length()) {
                    photoUrls.add(null);
                }
                for (int i = 0; i < list.length(); i++) {
                    photoUrls.set(offset + i, list.getJSONObject(i).optString("url"));
                }
                send(PHOTO_NAMESPACE, new JSONObject().put("type", "photolist").put("success", "true")
                        .put("data", new JSONObject().put("offset", 0).put("length", photoUrls.size())
                                .put("total", data.getInt("total"))));
                break;
            case "showphoto":
                // Only recorded; no reply is sent for showphoto.
                shownIndex = data.getInt("index");
                break;
            default:
                break;
        }
    }

    /**
     * The media namespace: LOAD starts the video, PLAY, PAUSE, SEEK and STOP act on it. Each is
     * answered with the media status (the request's id, the state and position), and a change is
     * told on the app's namespace too, where the app follows the video.
     */
    private void receiveMedia(JSONObject msg) throws JSONException {
        String type = msg.getString("type");
        commands.add(type);
        switch (type) {
            case "LOAD":
                // The clock starts before position and duration are read. The currentTime written
                // after it then becomes the position that the started clock counts from.
                play(msg.optBoolean("autoplay", true));
                JSONObject media = msg.getJSONObject("media");
                videoUrl = media.getString("contentId");
                mDuration = media.optDouble("duration", 0);
                mPosition = msg.optDouble("currentTime", 0);
                break;
            case "PLAY":
                play(true);
                break;
            case "PAUSE":
                play(false);
                break;
            case "SEEK":
                // An explicit resumeState chooses: only PLAYBACK_START plays. Without one, the
                // video keeps playing if it was playing, else it pauses.
                play(msg.has("resumeState") ? "PLAYBACK_START".equals(msg.getString("resumeState"))
                        : "PLAYING".equals(playerState));
                mPosition = msg.getDouble("currentTime");
                break;
            case "STOP":
                // Stopping resets to the start but keeps videoUrl, so later statuses still
                // describe the video, now in the IDLE state.
                mPosition = 0;
                playerState = "IDLE";
                break;
            case "GET_STATUS":
                break;
            default:
                // Unknown media types get no reply at all.
                return;
        }
        JSONArray status = new JSONArray();
        // Before any LOAD, the status array is empty.
        if (videoUrl != null) {
            status.put(new JSONObject().put("mediaSessionId", 1).put("playbackRate", 1).put("playerState", playerState)
                    .put("currentTime", position()).put("supportedMediaCommands", 15)
                    .put("volume", new JSONObject().put("level", 1).put("muted", false))
                    .put("media", new JSONObject().put("contentId", videoUrl).put("streamType", "BUFFERED")
                            .put("contentType", "video/mp4").put("duration", mDuration)));
        }
        // The reply echoes the request's id (0 if absent), which lets RemoteMediaPlayer match it
        // to the pending request.
        send(RemoteMediaPlayer.NAMESPACE, new JSONObject().put("type", "MEDIA_STATUS")
                .put("requestId", msg.optLong("requestId")).put("status", status));
        // GET_STATUS only asks, so it is answered on the media namespace alone. Every other media
        // command is also told on the app's namespace, with IDLE reported as STOPPED.
        if (!type.equals("GET_STATUS")) {
            send(PHOTO_NAMESPACE, new JSONObject().put("type", "status").put("data", new JSONObject()
                    .put("state", playerState.equals("IDLE") ? "STOPPED" : playerState).put("url", videoUrl)
                    .put("position", position()).put("duration", mDuration)));
        }
    }

    /** Starts the video's clock, or stops it where it is. */
    private void play(boolean playing) {
        // Freezes the elapsed time into mPosition before restarting the clock, so pausing at 12.5
        // s keeps 12.5 s and a later play counts on from there.
        mPosition = position();
        mStartedAt = System.currentTimeMillis();
        playerState = playing ? "PLAYING" : "PAUSED";
    }

    /** Where the video is, in seconds. */
    public double position() {
        // Example: with mPosition at 10 and PLAYING, 2500 ms after the clock started this gives
        // 12.5. With a duration of 12, the result is capped at 12. A duration of 0 means unknown
        // and is not capped.
        double at = mPosition + ("PLAYING".equals(playerState) ? (System.currentTimeMillis() - mStartedAt) / 1000.0 : 0);
        return mDuration > 0 ? Math.min(at, mDuration) : at;
    }

    /** The receiver application leaves (as when another sender takes the device over). */
    public void leave() throws JSONException {
        // Clearing the application makes `getApplicationStatus` return an empty string afterwards.
        application = null;
        send(PHOTO_NAMESPACE, new JSONObject().put("type", "disconnect"));
    }

    private void send(String namespace, JSONObject message) {
        Cast.MessageReceivedCallback callback = mCallbacks.get(namespace);
        if (callback != null) {
            mMain.post(() -> callback.onMessageReceived(mDevice, namespace, message.toString()));
        }
    }

    private static String md5(String s) throws JSONException {
        try {
            // BigInteger with signum 1 reads the digest as positive, and %032x left-pads it with
            // zeros to 32 lowercase hex digits, the form the key is compared in.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes())));
        } catch (java.security.NoSuchAlgorithmException e) {
            // Wrapped as JSONException so callers need handle only the one checked exception type
            // that `receive` already throws.
            throw new JSONException(e.toString());
        }
    }

    // ---- Play services, as the app calls it ----

    /** A client connected to the cast device at once. */
    static final class Client extends GoogleApiClient {
        /**
         * The connection callbacks given to the builder; `connect` notifies each one on every
         * call.
         */
        private final List<ConnectionCallbacks> mConnected = new ArrayList<>();
        private volatile boolean mIsConnected;

        /** Runs a call of the cast library (the media channel's requests), whose messages go through Cast.CastApi. */
        @Override
        public <A extends Api.AnyClient, T extends BaseImplementation.ApiMethodImpl<? extends Result, A>> T execute(T call) {
            try {
                // Runs the cast library's request at once, with no real client, so its message
                // goes through the shadowed `sendMessage` during this call.
                call.run(null);
            } catch (android.os.DeadObjectException e) {
                // DeadObjectException is checked, and `execute` cannot declare it, so it is
                // rethrown unchecked.
                throw new IllegalStateException(e);
            }
            return call;
        }

        @Override
        public Looper getLooper() {
            return Looper.getMainLooper();
        }

        @Override
        public void connect() {
            mIsConnected = true;
            for (ConnectionCallbacks c : mConnected) {
                // Each onConnected is posted to the main looper, so the app sees the connection
                // only when the looper runs. This uses the receiver's handler, so `install` must
                // have run.
                sCurrent.mMain.post(() -> c.onConnected(null));
            }
        }

        @Override
        public void disconnect() {
            // Connection callbacks stay registered, so a later connect notifies them again.
            mIsConnected = false;
        }

        @Override
        public boolean isConnected() {
            return mIsConnected;
        }

        @Override
        public boolean isConnecting() {
            // The Client never reports connecting: it is either connected or not.
            return false;
        }

        @Override
        public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
            mConnected.add(callbacks);
        }

        @Override
        public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callbacks) {
            return mConnected.contains(callbacks);
        }

        @Override
        public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
            mConnected.remove(callbacks);
        }

        @Override
        public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        }

        @Override
        public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
            return false;
        }

        @Override
        public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        }

        @Override
        public ConnectionResult blockingConnect() {
            // Returns success without waiting; the connected callbacks still arrive later through
            // the main looper.
            connect();
            return ConnectionResult.RESULT_SUCCESS;
        }

        @Override
        public ConnectionResult blockingConnect(long time, TimeUnit unit) {
            return blockingConnect();
        }

        @Override
        public void reconnect() {
            connect();
        }

        @Override
        public PendingResult<Status> clearDefaultAccountAndReconnect() {
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Override
        public void stopAutoManage(FragmentActivity activity) {
        }

        @Override
        public boolean hasConnectedApi(Api<?> api) {
            // Every API counts as connected while the client is connected.
            return mIsConnected;
        }

        @Override
        public ConnectionResult getConnectionResult(Api<?> api) {
            return ConnectionResult.RESULT_SUCCESS;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }
    }

    @Implements(value = GoogleApiClient.Builder.class, isInAndroidSdk = false)
    public static class ShadowBuilder {
        @RealObject
        private GoogleApiClient.Builder mReal;
        private final Client mClient = new Client();

        @Implementation
        protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks callbacks) {
            mClient.registerConnectionCallbacks(callbacks);
            // Returns the real builder so the app's chained builder calls keep working.
            return mReal;
        }

        @Implementation
        protected GoogleApiClient build() {
            // Returns this builder's Client; the builder's other settings have no effect on it.
            return mClient;
        }
    }

    @Implements(className = "com.google.android.gms.cast.Cast$CastApi$zza", isInAndroidSdk = false)
    public static class ShadowCastApi {
        @Implementation
        protected PendingResult<Cast.ApplicationConnectionResult> launchApplication(GoogleApiClient client, String appId,
                                                                                  boolean relaunch) {
            // Records the launched application id, and `getApplicationStatus` reports it as
            // running until it is stopped or leaves; the relaunch flag is not used.
            sCurrent.application = appId;
            // The result is complete at once, so a result callback the app sets runs without
            // waiting for a launch.
            return PendingResults.immediatePendingResult((Cast.ApplicationConnectionResult) new Launched());
        }

        @Implementation
        protected void setMessageReceivedCallbacks(GoogleApiClient client, String namespace,
                                                   Cast.MessageReceivedCallback callbacks) {
            // A later registration for the same namespace replaces the earlier callback.
            sCurrent.mCallbacks.put(namespace, callbacks);
        }

        @Implementation
        protected void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) {
            sCurrent.mCallbacks.remove(namespace);
        }

        @Implementation
        protected PendingResult<Status> sendMessage(GoogleApiClient client, String namespace, String message)
                throws JSONException {
            // The receiver handles the message on the caller's thread before this returns; only
            // its replies are deferred to the main looper.
            sCurrent.receive(namespace, message);
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Implementation
        protected PendingResult<Status> stopApplication(GoogleApiClient client) {
            sCurrent.application = null;
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Implementation
        protected String getApplicationStatus(GoogleApiClient client) {
            // Any launched application reports "Ready to cast", matching what Launched reports.
            return sCurrent.application == null ? "" : "Ready to cast";
        }
    }

    /** The receiver application is running. */
    static final class Launched implements Cast.ApplicationConnectionResult {
        @Override
        public com.google.android.gms.cast.ApplicationMetadata getApplicationMetadata() {
            return null;
        }

        @Override
        public String getApplicationStatus() {
            return "Ready to cast";
        }

        @Override
        public String getSessionId() {
            return "standin-session";
        }

        @Override
        public boolean getWasLaunched() {
            return true;
        }

        @Override
        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }
    }
}
