package com.zalvono.dsphoto.remoteplay;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.zalvono.SynoLog;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.ImageItem;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.databinding.EnterPasswordBinding;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.lib.mdns.MDNSServiceInfo;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

/**
 * Shows photos on an AirPlay receiver found by mDNS, at the host and port of its MDNSServiceInfo.
 * Each photo is fetched from the server (its large thumbnail, or the offline copy) and sent to the
 * receiver with an HTTP PUT of /photo; stop() sends POST /stop. The requests run one at a time on
 * this player's own thread, and only the newest photo waits to be sent.
 * A receiver that asks for a password (401) is answered with the password given by the user
 * (Basic or Digest, user "AirPlay"); without one, the activity set by setActivity asks for it.
 */
public class AirplayPlayer extends Player {
    private static final String LOG_TAG = "AirplayPlayer";

    private final static String sAgent = "Example Viewer+";

    private static final String sEncoding = "gzip";

    private static final String USERNAME_AIRPLAY = "AirPlay";

    private static final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");

    private static final Pattern CHALLENGE_PARAM = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^,\\s]*))");

    private final String mName;

    private final String mIp;

    private final int mPort;

    private volatile String mPassword = null;

    private int mThumbType = ImageItem.THUMB_LARGE;

    private transient WeakReference<Activity> mActivity;

    /**
     * Created by the first photo sent since the last stop; stop() sends its request only then.
     */
    private transient volatile OkHttpClient mClient;

    private transient HandlerThread mHandlerThread;

    private transient Handler mHandler;

    private transient boolean mIsAskingPassword = false;

    public AirplayPlayer(MDNSServiceInfo info) {
        mName = info.getName();
        mIp = info.getHostAddress();
        mPort = info.getPort();
    }

    @Override
    public PlayerType getType() {
        return PlayerType.AIRPLAY;
    }

    @Override
    public String getName() {
        return mName;
    }

    /**
     * The activity that asks the user for the receiver's password; it is held weakly.
     */
    public void setActivity(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    /**
     * The ImageItem thumbnail size sent to the receiver.
     */
    public void setThumbType(int thumbType) {
        mThumbType = thumbType;
    }

    @Override
    public void setPassword(String password) {
        mPassword = password;
    }

    @Override
    public void showPhoto(final ImageItem item) {
        if (item == null) {
            return;
        }
        synchronized (this) {
            Handler handler = getHandler();
            // A photo not sent yet is replaced by the newer one.
            handler.removeCallbacksAndMessages(null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sendPhoto(item);
                }
            });
        }
    }

    @Override
    public void stop() {
        synchronized (this) {
            if (mHandler == null) {
                return;
            }
            mHandler.removeCallbacksAndMessages(null);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    stopPhoto();
                }
            });
            // The thread ends once the stop request has gone out.
            mHandlerThread.quitSafely();
            mHandlerThread = null;
            mHandler = null;
        }
    }

    private Handler getHandler() {
        if (mHandler == null) {
            mHandlerThread = new HandlerThread("http");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
        }
        return mHandler;
    }

    private OkHttpClient setupClient() {
        if (mClient == null) {
            mClient = new OkHttpClient.Builder()
                    .authenticator(new PasswordAuthenticator())
                    .build();
        }
        return mClient;
    }

    private HttpUrl makeUrl(String path) {
        return new HttpUrl.Builder()
                .scheme("http")
                .host(mIp)
                .port(mPort)
                .addPathSegment(path)
                .build();
    }

    /**
     * Sends the photo data to the AirPlay device with an HTTP PUT. Runs on this player's thread.
     */
    private void sendPhoto(ImageItem item) {
        byte[] data = loadPhoto(item);
        if (data == null) {
            SynoLog.e(LOG_TAG, "no photo data for " + item.getName());
            return;
        }

        Request request = new Request.Builder()
                .url(makeUrl("photo"))
                .header("User-Agent", sAgent)
                .header("Accept-Encoding", sEncoding)
                .put(RequestBody.create(MEDIA_TYPE_JPEG, data))
                .build();
        try (Response response = setupClient().newCall(request).execute()) {
            if (response.code() == 401) {
                // No password yet, or the receiver refused the one given.
                askPassword(item);
            } else if (!response.isSuccessful()) {
                SynoLog.e(LOG_TAG, "send photo failed: " + response.code());
            }
        } catch (IOException e) {
            SynoLog.e(LOG_TAG, "send photo failed", e);
        }
    }

    /**
     * Does nothing if no photo was sent since the last stop. The client is dropped afterwards, so
     * the next photo starts a new one.
     */
    private void stopPhoto() {
        OkHttpClient client = mClient;
        if (client == null) {
            return;
        }
        mClient = null;

        Request request = new Request.Builder()
                .url(makeUrl("stop"))
                .header("User-Agent", sAgent)
                .post(RequestBody.create(null, new byte[0]))
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                SynoLog.e(LOG_TAG, "stop failed: " + response.code());
            }
        } catch (IOException e) {
            SynoLog.e(LOG_TAG, "stop failed", e);
        }
        client.connectionPool().evictAll();
    }

    /**
     * The photo's thumbnail of the size set by setThumbType: the offline copy for an offline item,
     * otherwise downloaded from the server in the current session. Null if it cannot be had.
     */
    private byte[] loadPhoto(ImageItem item) {
        String url = Common.getThumbUrl(item.getThumbUrl(mThumbType), item.getOriginIP());
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        try {
            Uri uri = Uri.parse(url);
            if ("file".equals(uri.getScheme())) {
                try (BufferedSource source = Okio.buffer(Okio.source(new File(uri.getPath())))) {
                    return source.readByteArray();
                }
            }

            Request request = new Request.Builder().url(url).build();
            try (Response response = AbsConnectionManager.getInstance().getHttpClient().newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    SynoLog.e(LOG_TAG, "load photo failed: " + response.code());
                    return null;
                }
                return response.body().bytes();
            }
        } catch (IOException | IllegalArgumentException e) {
            SynoLog.e(LOG_TAG, "load photo failed", e);
            return null;
        }
    }

    /**
     * Asks for the receiver's password in the activity set by setActivity, then sends the photo
     * again with it. One dialog at a time.
     */
    private void askPassword(final ImageItem item) {
        final Activity activity = (mActivity == null) ? null : mActivity.get();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mIsAskingPassword || activity.isFinishing()) {
                    return;
                }
                mIsAskingPassword = true;
                final EnterPasswordBinding binding = EnterPasswordBinding.inflate(activity.getLayoutInflater());
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.airplay_enter_password, mName))
                        .setView(binding.getRoot())
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            setPassword(binding.password.getText().toString());
                            showPhoto(item);
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .setOnDismissListener(dialog -> mIsAskingPassword = false)
                        .show();
            }
        });
    }

    /**
     * Answers the receiver's 401 with the user's password, once per request: a second 401 means
     * the password is wrong, and the 401 goes back to sendPhoto.
     */
    private class PasswordAuthenticator implements Authenticator {
        @Override
        public Request authenticate(Route route, Response response) {
            final String password = mPassword;
            if (password == null || response.request().header("Authorization") != null) {
                return null;
            }
            final String challenge = response.header("WWW-Authenticate");
            if (challenge == null) {
                return null;
            }

            String credential;
            if (challenge.regionMatches(true, 0, "Digest", 0, 6)) {
                credential = digestCredential(challenge.substring(6), response.request().method(),
                        response.request().url().encodedPath(), password);
            } else {
                credential = Credentials.basic(USERNAME_AIRPLAY, password);
            }
            return response.request().newBuilder().header("Authorization", credential).build();
        }
    }

    /**
     * HTTP Digest (RFC 2617) answer to a challenge, with qop "auth" when the receiver offers it.
     */
    private static String digestCredential(String challenge, String method, String uri, String password) {
        Map<String, String> params = new HashMap<>();
        Matcher matcher = CHALLENGE_PARAM.matcher(challenge);
        while (matcher.find()) {
            params.put(matcher.group(1).toLowerCase(), matcher.group(2) != null ? matcher.group(2) : matcher.group(3));
        }
        final String realm = params.containsKey("realm") ? params.get("realm") : "";
        final String nonce = params.containsKey("nonce") ? params.get("nonce") : "";
        final String qop = params.get("qop");
        final String opaque = params.get("opaque");

        final String ha1 = md5Hex(USERNAME_AIRPLAY + ":" + realm + ":" + password);
        final String ha2 = md5Hex(method + ":" + uri);

        StringBuilder sb = new StringBuilder("Digest username=\"").append(USERNAME_AIRPLAY)
                .append("\", realm=\"").append(realm)
                .append("\", nonce=\"").append(nonce)
                .append("\", uri=\"").append(uri).append('"');
        if (qop != null && qop.contains("auth")) {
            final String nc = "00000001";
            final byte[] random = new byte[8];
            new SecureRandom().nextBytes(random);
            final String cnonce = ByteString.of(random).hex();
            sb.append(", qop=auth, nc=").append(nc)
                    .append(", cnonce=\"").append(cnonce)
                    .append("\", response=\"")
                    .append(md5Hex(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:" + ha2)).append('"');
        } else {
            sb.append(", response=\"").append(md5Hex(ha1 + ":" + nonce + ":" + ha2)).append('"');
        }
        if (opaque != null) {
            sb.append(", opaque=\"").append(opaque).append('"');
        }
        return sb.toString();
    }

    private static String md5Hex(String s) {
        return ByteString.encodeUtf8(s).md5().hex();
    }
}
