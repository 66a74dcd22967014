package com.zalvono.sylib.ui3.feedback;

import android.content.Context;
import android.os.Build;

import com.zalvono.sylib.net.NetworkTask;
import com.zalvono.sylib.util.PackageUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends a submitted support form. Like an HTML form without an action, it posts to the form
 * page's own address: every field of the form's JSON, the device info, the app version and, when
 * a log path was given and the file exists, the log file. The result is the server's reply text.
 */
public class SendSupportTask extends NetworkTask<Void, Void, String> {

    private static final String KEY_DEV_INFO = "dev_info";
    private static final String KEY_APP_VERSION = "app_version";
    private static final String KEY_LOG = "log";

    private final Context mContext;
    private final JSONObject mForm;
    private final String mLogPath;

    public SendSupportTask(Context context, JSONObject form, String logPath) {
        mContext = context;
        mForm = form;
        mLogPath = logPath;
    }

    /**
     * e.g. "Maker Model (Android 10, API 29)"
     */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL
                + " (Android " + Build.VERSION.RELEASE + ", API " + Build.VERSION.SDK_INT + ")";
    }

    @Override
    protected String doNetworkAction() throws IOException {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        Iterator<String> keys = mForm.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            builder.addFormDataPart(key, mForm.optString(key));
        }
        builder.addFormDataPart(KEY_DEV_INFO, getDeviceInfo());
        builder.addFormDataPart(KEY_APP_VERSION, PackageUtils.getVersionName(mContext, getClass()));

        if (mLogPath != null) {
            File logFile = new File(mLogPath);
            if (logFile.isFile()) {
                builder.addFormDataPart(KEY_LOG, logFile.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), logFile));
            }
        }

        Request request = new Request.Builder()
                .url(SupportFragment.getSupportUrl(mContext))
                .post(builder.build())
                .build();

        Response response = new OkHttpClient().newCall(request).execute();
        ResponseBody body = response.body();
        try {
            if (!response.isSuccessful() || body == null) {
                throw new IOException("support form not sent: HTTP " + response.code());
            }
            return body.string();
        } finally {
            response.close();
        }
    }
}
