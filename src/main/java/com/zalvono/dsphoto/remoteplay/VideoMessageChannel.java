/*
 * Speaks a JSON protocol to a Cast receiver over one custom namespace: each outgoing command is an
 * object with version "1", a command name and usually a data object, and it is handed to
 * sendMessage. identify opens the session, and photoList sends initlist and then streams the item
 * list as updatelist batches of at most 100 entries, built on a background task. Replies arrive
 * through onMessageReceived, which passes challenges, identify and photolist acknowledgements,
 * disconnects and playback status to the ChannelCallback. The photolist acknowledgement stores the
 * receiver's offset and length, and showPhoto later uses them to drop indexes outside the loaded
 * range.
 */
package com.zalvono.dsphoto.remoteplay;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.zalvono.SynoLog;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.ImageItem;
import com.zalvono.dsphoto.net.AbsConnectionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoMessageChannel implements Cast.MessageReceivedCallback {
    private static final String TAG = VideoMessageChannel.class.getSimpleName();
    private static final String NAMESPACE = "urn:x-cast:com.zalvono.dsphoto";

    /**
     * Largest number of entries in one updatelist message; updateList splits longer lists into
     * consecutive batches of this size.
     */
    private static final int CAST_PHOTO_LIST_LIMIT = 100;

    private static final String KEY_TRUE = "true";
    private static final String KEY_VERSION = "version";
    private static final String KEY_COMMAND = "command";
    private static final String KEY_DATA = "data";
    private static final String KEY_RESUME = "resume";
    private static final String KEY_PAUSE = "pause";
    private static final String KEY_PLAY = "play";
    private static final String KEY_TOTAL = "total";
    private static final String KEY_INIT_LIST = "initlist";
    private static final String KEY_IDENTIFY = "identify";
    private static final String KEY_UPDATE_LIST = "updatelist";
    private static final String KEY_PHOTO_LIST = "photolist";
    private static final String KEY_SHOW_PHOTO = "showphoto";
    private static final String KEY_SHOW_INFO = "showinfo";
    private static final String KEY_IDLE = "idle";
    private static final String KEY_STOP = "stop";
    private static final String KEY_DISCONNECT = "disconnect";
    private static final String KEY_OFFSET = "offset";
    private static final String KEY_LENGTH = "length";
    private static final String KEY_LIST = "list";
    private static final String KEY_VIDEO_URI = "url";
    private static final String KEY_URL = "url";
    private static final String KEY_POSTER_URL = "posterurl";
    private static final String KEY_TAKEN_TIME = "takenTime";
    private static final String KEY_LOCATION_TAG = "locationTag";
    private static final String KEY_TYPE = "type";
    private static final String KEY_VISIBLE = "visible";
    private static final String KEY_STATE = "state";
    private static final String KEY_STATUS = "status";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_POSITION = "position";
    private static final String KEY_SEED = "seed";
    private static final String KEY_CHALLENGE = "challenge";
    private static final String KEY_INDEX = "index";
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_RES_X = "resolutionX";
    private static final String KEY_RES_Y = "resolutionY";
    private static final String KEY_SEEK = "seek";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_SUCCESS = "success";

    /**
     * Last position and duration read from a status message, truncated to int. They are kept
     * across messages, so a status message that lacks one of them reuses the previous value.
     */
    private int mPosition;
    private int mDuration;

    private GoogleApiClient mApiClient;
    private String mClientId;
    private ChannelCallback mChannelCallback;
    /**
     * Last state string from a status message, null until one arrives; a later status message
     * without a state reuses it.
     */
    private String mStatus;
    private String mVideoUri;
    /**
     * Offset, length and total from the receiver's last successful photolist reply. photoList
     * resets them to 0, and showPhoto drops indexes at or beyond offset plus length.
     */
    private int mCurrentOffset;
    private int mCurrentLength;
    private int mCurrentTotal;

    /**
     * Receives the results of incoming messages; every call to it is made from onMessageReceived.
     */
    public interface ChannelCallback {
        void onGetSeed(String seed);

        void onInitialize();

        void onPhotoListSuccess();

        void onStatusUpdate(VideoPlaybackInfo.PlayStatus status, int duration, int position);

        void onDisconnect();
    }

    /**
     * The api client may be null, in which case sendMessage drops every message. The client id is
     * sent later inside identify.
     */
    public VideoMessageChannel(GoogleApiClient mApiClient, String clientId,
                               ChannelCallback channelCallback) {
        this.mCurrentOffset = 0;
        this.mCurrentLength = 0;
        this.mCurrentTotal = 0;
        this.mPosition = 0;
        this.mDuration = 0;
        this.mApiClient = mApiClient;
        this.mClientId = clientId;
        this.mChannelCallback = channelCallback;
    }

    /**
     * Send the message to the device
     */
    public void sendMessage(String message) {
        if (mApiClient != null) {
            try {
                SynoLog.d(TAG, "Sending message");
                // Sending is asynchronous: a failed delivery is only logged from the result
                // callback, and exceptions thrown while queueing are caught and logged, so callers
                // get no signal either way.
                Cast.CastApi.sendMessage(mApiClient, NAMESPACE, message)
                        .setResultCallback(
                                new ResultCallback<com.google.android.gms.common.api.Status>() {
                                    @Override
                                    public void onResult(com.google.android.gms.common.api.Status result) {
                                        if (!result.isSuccess()) {
                                            Log.e(TAG, "Sending message failed");
                                        }
                                    }
                                });
            } catch (Exception e) {
                Log.e(TAG, "Exception while sending message", e);
            }
        }
    }

    /**
     * Builds the identify command with platform, OS version, app version, client id and, only when
     * not null, auth_key. An incoming identify message whose success field is "true" then triggers
     * onInitialize in onMessageReceived. JSON errors are logged, not thrown.
     */
    public final void identify(String deviceVer, int appVer, String authKey)
            throws IllegalStateException {
        try {
            JSONObject msg = new JSONObject();
            msg.put(KEY_VERSION, "1");
            msg.put(KEY_COMMAND, "identify");
            JSONObject data = new JSONObject();
            data.put("platform", "android");
            data.put("platform_version", deviceVer);
            data.put("app_version", appVer);
            if (authKey != null) {
                data.put("auth_key", authKey);
            }
            data.put(KEY_CLIENT_ID, mClientId);
            msg.put(KEY_DATA, data);
            sendMessage(msg.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Cannot create object identify", e);
        }
    }

    /**
     * Starts a new list by clearing the stored range, so showPhoto drops every index until the
     * receiver acknowledges again. initlist is handed to sendMessage on the calling thread, before
     * the background task can send any updatelist batch.
     */
    final void photoList(final int offset, final int total, final List<ImageItem> imageList, boolean isAdmin) {
        mCurrentOffset = 0;
        mCurrentLength = 0;
        mCurrentTotal = 0;
        initList();
        updateList(offset, total, imageList, isAdmin);
    }

    final void updateList(final int offset, final int total, final List<ImageItem> items,
                          final boolean isAdmin) {
        // Preferences are read on the calling thread, with HTTP on by default and the port
        // defaulting to "80". A non-numeric stored port makes parseInt throw here, before any task
        // starts.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final boolean useHTTP = preferences.getBoolean("remote_player_use_http", true);
        final int httpPort = Integer.parseInt(preferences.getString("remote_player_http_port", "80"));
        // Snapshot of the caller's list for the background task. Ids are collected only for photos
        // and videos, because only those are looked up for location tags.
        final List<ImageItem> itemListCopy = new ArrayList<>(items);
        final List<String> itemIdList = new ArrayList<>();
        for (ImageItem item : itemListCopy) {
            if (item.getItemType() == AlbumItem.ItemType.PHOTO || item.getItemType() == AlbumItem.ItemType.VIDEO) {
                itemIdList.add(item.getId());
            }
        }
        // Batching runs off the calling thread: each batch does a blocking tag lookup through the
        // connection manager and then sends its own updatelist.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    int offsetTemp = offset;
                    int lengthTemp = itemListCopy.size();
                    // The shift lines up item positions with id positions when all non-photo,
                    // non-video items come before the photos and videos. For example, with 5 items
                    // of which 2 are albums the shift is 2, so items [0,5) map to ids [max(0,-2),
                    // 3) = [0,3).
                    int photoOffsetShift = itemListCopy.size() - itemIdList.size();
                    // offset indexes the item list. With offset 0 and 250 items the batches are
                    // [0,100), [100,200) and [200,250), giving three messages that each carry the
                    // caller's total unchanged. When offset is at or past the list size, nothing
                    // is sent.
                    while (offsetTemp < lengthTemp) {
                        JSONArray photoList = new JSONArray();
                        final int limit = Math.min(offsetTemp + CAST_PHOTO_LIST_LIMIT,
                                lengthTemp);
                        // Sublist
                        ArrayList<ImageItem> songsTemp = new ArrayList<>(
                                itemListCopy.subList(offsetTemp, limit));
                        ArrayList<String> photosTemp = new ArrayList<>(
                                itemIdList.subList(Math.max(0, offsetTemp - photoOffsetShift),
                                        Math.max(0, limit - photoOffsetShift)));
                        // Get PhotoTagPair
                        AbsConnectionManager connectionManager = AbsConnectionManager.getInstance();
                        Map<String, AlbumItem.PhotoTag> photoTagPairMap = connectionManager.loadPhotoLocationTagPair(
                                photosTemp, null);
                        // Each item becomes one JSON entry. Photos and videos also get their taken
                        // time, and a location tag name when the lookup returned one for their id.
                        for (ImageItem item : songsTemp) {
                            JSONObject photo = new JSONObject();
                            switch (item.getItemType()) {
                                case PHOTO:
                                    photo.put(KEY_TYPE, "photo");
                                    photo.put(KEY_TAKEN_TIME, ((AlbumItem.Photo) item).getTimeTaken());
                                    if (photoTagPairMap.containsKey(item.getId())) {
                                        photo.put(KEY_LOCATION_TAG,
                                                photoTagPairMap.get(item.getId()).getName());
                                    }
                                    break;
                                case VIDEO:
                                    photo.put(KEY_TYPE, "video");
                                    photo.put(KEY_TAKEN_TIME, ((AlbumItem.Video) item).getTimeTaken());
                                    if (photoTagPairMap.containsKey(item.getId())) {
                                        photo.put(KEY_LOCATION_TAG,
                                                photoTagPairMap.get(item.getId()).getName());
                                    }
                                    break;
                                case ALBUM:
                                    photo.put(KEY_TYPE, "album");
                                    break;
                                default:
                                    // Items that are not photo, video or album are skipped
                                    // entirely, so a batch can hold fewer entries than its index
                                    // range.
                                    continue;
                            }
                            // Every kept entry, albums included, gets a thumbnail url built with
                            // the HTTP flag and port read before the task started.
                            photo.put(KEY_URL,
                                    connectionManager.makeThumbUrl(item, 4,
                                            useHTTP, httpPort, true));

                            AlbumItem.GPSInfo gpsInfo = item.getGpsInfo();
                            boolean needHideGPS = false;
                            // Coordinates are left out when the server hides GPS from users and
                            // neither the connection manager nor the caller marks the user as
                            // admin. Otherwise they are added whenever the item has GPS info.
                            if (connectionManager.isHideGpsFromUser() && !connectionManager.isAdmin() && !isAdmin) { // Hide for not admin
                                needHideGPS = true;
                            }
                            if (!needHideGPS && gpsInfo != null) {
                                photo.put(KEY_LATITUDE, gpsInfo.getLatitude());
                                photo.put(KEY_LONGITUDE, gpsInfo.getLongitude());
                            }

                            photoList.put(photo);
                        }
                        // The batch is sent with offsetTemp, the index of its first item in the
                        // whole list, so the receiver can place it.
                        updateList(offsetTemp, total, photoList);
                        offsetTemp = offsetTemp + CAST_PHOTO_LIST_LIMIT;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Cannot create object to play an uri", e);
                } catch (IOException e) {
                    Log.e(TAG, "Cannot retrieve photo tag pair.", e);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Sends a whole list as one photolist message with the given offset and total. It leaves the
     * stored range alone, and the range changes only when a reply arrives.
     */
    public void photoList(int offset, int total, JSONArray photos) {
        try {
            JSONObject msg = new JSONObject();
            msg.put(KEY_VERSION, "1");
            msg.put(KEY_COMMAND, KEY_PHOTO_LIST);
            JSONObject data = new JSONObject();
            data.put(KEY_OFFSET, offset);
            data.put(KEY_TOTAL, total);
            data.put(KEY_LIST, photos);
            msg.put(KEY_DATA, data);
            sendMessage(msg.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Cannot photo list ", e);
        }
    }

    /**
     * Bare initlist without a data object; photoList sends it ahead of the updatelist batches.
     */
    public void initList() {
        try {
            JSONObject msg = new JSONObject();
            msg.put(KEY_VERSION, "1");
            msg.put(KEY_COMMAND, KEY_INIT_LIST);
            sendMessage(msg.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Cannot init list ", e);
        }
    }

    /**
     * Same command name as initList(), but it carries offset, total and list in the one message.
     */
    public void initList(int offset, int total, JSONArray photos) {
        try {
            JSONObject msg = new JSONObject();
            msg.put(KEY_VERSION, "1");
            msg.put(KEY_COMMAND, KEY_INIT_LIST);
            JSONObject data = new JSONObject();
            data.put(KEY_OFFSET, offset);
            data.put(KEY_TOTAL, total);
            data.put(KEY_LIST, photos);
            msg.put(KEY_DATA, data);
            sendMessage(msg.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Cannot init list ", e);
        }
    }

    /**
     * One batch message, where offset is the index of the batch's first entry in the whole list
     * and total is passed through unchanged.
     */
    public void updateList(int offset, int total, JSONArray photos) {
        try {
            JSONObject msg = new JSONObject();
            msg.put(KEY_VERSION, "1");
            msg.put(KEY_COMMAND, KEY_UPDATE_LIST);
            JSONObject data = new JSONObject();
            data.put(KEY_OFFSET, offset);
            data.put(KEY_TOTAL, total);
            data.put(KEY_LIST, photos);
            msg.put(KEY_DATA, data);
            sendMessage(msg.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Cannot update list ", e);
        }
    }

    /**
     * Indexes at or beyond offset plus length from the last photolist reply are dropped silently.
     * For example, after offset 0 and length 100, index 99 is sent and index 100 is not. Before
     * any reply both are 0, so nothing is sent, while indexes below the stored offset still pass.
     */
    public final void showPhoto(int index) {
        if (index >= mCurrentOffset + mCurrentLength) {
            return;
        }
        try {
            JSONObject msg = new JSONObject();
            msg.put(KEY_VERSION, "1");
            msg.put(KEY_COMMAND, KEY_SHOW_PHOTO);
            JSONObject data = new JSONObject();
            data.put(KEY_INDEX, index);
            msg.put(KEY_DATA, data);
            sendMessage(msg.toString());

        } catch (JSONException e) {
            Log.e(TAG, "Cannot create object to play an uri", e);
        }
    }

    /**
     * Sends showinfo with the visible flag in its data object.
     */
    public final void showInfo(boolean visiable) {
        try {
            JSONObject msg = new JSONObject();
            msg.put(KEY_VERSION, "1");
            msg.put(KEY_COMMAND, KEY_SHOW_INFO);
            JSONObject data = new JSONObject();
            data.put(KEY_VISIBLE, visiable);
            msg.put(KEY_DATA, data);
            sendMessage(msg.toString());

        } catch (JSONException e) {
            Log.e(TAG, "Cannot create object to play an uri", e);
        }
    }

    public final void idle() {
        try {
            JSONObject msg = new JSONObject();
            msg.put(KEY_VERSION, "1");
            msg.put(KEY_COMMAND, KEY_IDLE);
            sendMessage(msg.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Cannot create object to idle", e);
        }
    }

    /**
     * Url from the latest status message that carried one, or null before that.
     */
    public final String getVideoUri() {
        return mVideoUri;
    }

    public int getDuration() { return mDuration; }

    @Override
    public void onMessageReceived(CastDevice castDevice, String s, String receivedMessage) {
        SynoLog.d(TAG, " Message Received: " + receivedMessage);
        // Text that is not JSON becomes an empty object, which the next check then ignores. A
        // message without a data object gets an empty one, so the field checks below can read from
        // it.
        JSONObject msg = null;
        JSONObject data = null;
        try {
            msg = new JSONObject(receivedMessage);
        } catch (JSONException ignore) {
            msg = new JSONObject();
        }
        if (!msg.has(KEY_DATA) && !msg.has(KEY_TYPE)) {
            return;
        }
        try {
            data = msg.getJSONObject(KEY_DATA);
        } catch (JSONException ignore) {
            data = new JSONObject();
        }
        try {
            // A challenge with a seed goes to onGetSeed and ends handling. A message with no type,
            // or an identify or photolist message without a success field, makes getString throw.
            // The catch at the end handles that, so the remaining checks are skipped.
            if ((msg.getString(KEY_TYPE).equals("challenge")) && (data.has(KEY_SEED))) {
                String seed = data.getString(KEY_SEED);
                mChannelCallback.onGetSeed(seed);
                return;
            }

            if ((msg.getString(KEY_TYPE).equals("identify"))
                    && (msg.getString(KEY_SUCCESS).equals("true"))) {
                mChannelCallback.onInitialize();
            }

            if ((msg.getString(KEY_TYPE).equals("photolist"))
                    && (msg.getString(KEY_SUCCESS).equals("true"))) {
                // getInt throws if a field is missing, which skips onPhotoListSuccess; fields
                // assigned before the failing one keep their new values.
                mCurrentOffset = data.getInt(KEY_OFFSET);
                mCurrentLength = data.getInt(KEY_LENGTH);
                mCurrentTotal = data.getInt(KEY_TOTAL);
                mChannelCallback.onPhotoListSuccess();
            }

            if ((msg.getString(KEY_TYPE).equals("disconnect"))) {
                mChannelCallback.onDisconnect();
            }

            if ((msg.getString(KEY_TYPE).equals("status"))) {
                if (data.has(KEY_POSITION)) {
                    // Values are read as doubles and truncated toward zero, so 12.9 becomes 12.
                    mPosition = (int) data.getDouble(KEY_POSITION);
                }
                if (data.has(KEY_DURATION)) {
                    mDuration = (int) data.getDouble(KEY_DURATION);
                }
                if (data.has(KEY_URL)) {
                    String uri = data.getString(KEY_URL);
                    if (mVideoUri == null || !mVideoUri.equals(uri)) {
                        mVideoUri = uri;
                    }
                }
                if (data.has(KEY_STATE)) {
                    mStatus = data.getString(KEY_STATE);
                }
                // Nothing is reported until the receiver has sent a state at least once.
                if (mStatus != null) {
                    mChannelCallback.onStatusUpdate(getPlayStatusFromString(mStatus), mDuration, mPosition);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matching ignores case. "PAUSED" maps to PAUSE, and any state not listed maps to STOPPED.
     */
    private VideoPlaybackInfo.PlayStatus getPlayStatusFromString(String s) {
        if (s.equalsIgnoreCase("PLAYING")) {
            return VideoPlaybackInfo.PlayStatus.PLAYING;
        } else if (s.equalsIgnoreCase("PAUSED")) {
            return VideoPlaybackInfo.PlayStatus.PAUSE;
        } else if (s.equalsIgnoreCase("STOPPED")) {
            return VideoPlaybackInfo.PlayStatus.STOPPED;
        } else if (s.equalsIgnoreCase("LOADING")) {
            return VideoPlaybackInfo.PlayStatus.LOADING;
        } else if (s.equalsIgnoreCase("ERROR")) {
            return VideoPlaybackInfo.PlayStatus.ERROR;
        } else if (s.equalsIgnoreCase("IDLE")) {
            return VideoPlaybackInfo.PlayStatus.IDLE;
        } else if (s.equalsIgnoreCase("WAITING")) {
            return VideoPlaybackInfo.PlayStatus.WAITING;
        } else {
            return VideoPlaybackInfo.PlayStatus.STOPPED;
        }
    }

    /**
     * Namespace that every outgoing message is sent on.
     */
    public String getNamespace() {
        return NAMESPACE;
    }
}
