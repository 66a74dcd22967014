/*
 * Sets up process-wide services when the app starts: the key store, the HTTP client and its relay
 * entries, the Fresco image pipeline, the photo-backup library, connectivity receivers and, for a
 * logged-in user, a per-account Room database. The constructor stores the single App instance, and
 * the static accessors read that instance. A foreground/background listener drives most later
 * work. Entering the foreground broadcasts a relay update, restarts instant upload once GDPR
 * agreement exists, trims the thumbnail cache and tests the session. Entering the background
 * clears Fresco's memory cache and trims the thumbnail cache. Fresco request events are forwarded
 * to an optional PrefetchListener.
 */
package com.zalvono.dsphoto;

import static android.net.ConnectivityManager.CONNECTIVITY_ACTION;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.multidex.MultiDex;
import androidx.room.Room;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.MapsInitializer;
import com.zalvono.SynologyLog;
import com.zalvono.dsphoto.event.LoginExceptionEvent;
import com.zalvono.dsphoto.event.LoginStatusEvent;
import com.zalvono.dsphoto.instantupload.IUUpdateEvent;
import com.zalvono.dsphoto.instantupload.InstantUploadConfig;
import com.zalvono.dsphoto.instantupload.impl.MyBackupCallbackHandler;
import com.zalvono.dsphoto.instantupload.impl.MyBackupDbManager;
import com.zalvono.dsphoto.instantupload.impl.MyBackupSettings;
import com.zalvono.dsphoto.instantupload.impl.MyBackupUploadManager;
import com.zalvono.dsphoto.instantupload.impl.MyFileMd5Provider;
import com.zalvono.dsphoto.instantupload.impl.MyNotificationConfig;
import com.zalvono.dsphoto.model.ThumbCacheManager;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.net.AddCookiesInterceptor;
import com.zalvono.dsphoto.net.LoginExceptionEventBus;
import com.zalvono.dsphoto.net.WebApiException;
import com.zalvono.dsphoto.relay.ConnectivityReceiver;
import com.zalvono.dsphoto.room.AppDatabase;
import com.zalvono.dsphoto.util.SchedulerProvider;
import com.zalvono.sylib.history.DistributeSyncStorage;
import com.zalvono.sylib.passcode.PasscodeApplication;
import com.zalvono.sylib.security.KeyStoreHelper;
import com.zalvono.sylib.syhttp3.SyHttpClient;
import com.zalvono.sylib.syhttp3.exceptions.CertificateFingerprintException;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;
import com.zalvono.sylib.ui3.util.FileInfoHelper;
import com.zalvono.sylibx.gdprhelper.AppType;
import com.zalvono.sylibx.gdprhelper.GDPRHelper;
import com.zalvono.syphotobackup.core.PBServiceManager;
import com.zalvono.syphotobackup.core.SyPhotoBackup;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class App extends PasscodeApplication
{
    /**
     * Prefix of the per-account Room database file name; the account string is appended to it with
     * no separator.
     */
    private static final String DATABASE_NAME = "database-dsphoto-";

    /**
     * Installs the global RxJava error handler when the class loads, before any stream exists.
     * Errors that can no longer reach a subscriber, such as those arriving after disposal, are
     * dropped instead of going to RxJava's default handler, which throws them on the current
     * thread.
     */
    static
    {
        RxJavaPlugins.setErrorHandler(throwable -> {
            // undeliverable Rx errors are intentionally ignored
        });
    }

    /**
     * Set in the constructor and never cleared, so the static accessors work once the platform has
     * created the Application object.
     */
    private static App instance;

    /**
     * Starts true and is flipped only by the foreground/background listener; the static
     * isInBackground() reads it.
     */
    private boolean isInBackground = true;
    /**
     * Backs isForeground(); it stays false until the first onForeground callback.
     */
    private boolean isReallyForeground = false;
    /**
     * Pending subscriptions are kept so that a repeated foreground entry can dispose the previous
     * GDPR wait or session test before starting a new one. Each is null when nothing is pending.
     */
    private Disposable mGdprDisposable = null;
    private Disposable mTestSessionDisposable;

    /**
     * Room database of the logged-in account; it is null until initDatabase runs and is replaced
     * on each call.
     */
    AppDatabase db;
    /**
     * Optional single receiver of Fresco request events; see initFrescoReqListener.
     */
    private PrefetchListener mPrefetchListener;

    public App()
    {
        SynologyLog.d("");
        instance = this;
    }

    public static App getInstance()
    {
        return instance;
    }

    @Override

    public void onCreate()
    {
        // Startup order matters here. SyHttpClient gets its context before cookie migration, relay
        // setup and the client built in initFresco. Fresco is initialized before the background
        // callback can use its pipeline. The backup library is configured in initPhotoBackup
        // before the upload service may be started.
        super.onCreate();

        SynologyLog.d("");

        GDPRHelper.init(this, AppType.forChina(true).udc(false).pushService(false), BuildConfig.IS_GLOBAL);
        KeyStoreHelper.initDefaultSingleton(this);
        DistributeSyncStorage.getInstance(this);
        InstantUploadConfig.migrateLoginInfo(this);

        SyHttpClient.setContext(getApplicationContext());
        AbsConnectionManager.cookieMigrate(this);
        // Relay records are cleared first, and then one entry each is registered for http and
        // https, each with its own service name and the same ping path.
        RelayUtil.clearAllRelayRecords();

        SyHttpClient.setUseHolePunch(this, true);

        String packageName = getPackageName();
        RelayUtil.addRelayInfo(packageName, "http", new String[]{"photo_http"}, new String[]{"/webman/pingpong.php"});
        RelayUtil.addRelayInfo(packageName, "https", new String[]{"photo_https"}, new String[]{"/webman/pingpong.php"});

        this.initFresco();
        this.initPhotoBackup();
        FileInfoHelper.initInstance(this);

        // start InstantUploadJobService if last time enable InstantUpload and time isn't end
        if (InstantUploadConfig.getBackupActivatedPref(this)) {
            SynologyLog.d(" startService InstantUploadJobService");
            invokeInstantUploadJobService();
        }
        // Every connectivity broadcast goes to mConnectionStatusListener, which restarts the
        // backup service when instant upload is enabled.
        registerReceiver(mConnectionStatusListener, new IntentFilter(CONNECTIVITY_ACTION));
        checkDeviceFeature();

        //migrate to new PB library
        InstantUploadConfig.migrateExternalBackupFolderSet();

        // The listener keeps the two flags opposite: onForeground sets isReallyForeground true and
        // isInBackground false, and onBackground does the reverse.
        registerForegroundBackgroundListener(new ForegroundBackgroundListener()
        {
            @Override
            public void onForeground()
            {
                SynologyLog.d("");
                isReallyForeground = true;
                isInBackground = false;

                handleOnForeground();
            }

            @Override
            public void onBackground()
            {
                SynologyLog.d("");
                isReallyForeground = false;
                isInBackground = true;

                // clear fresco mem cache once enter background
                Fresco.getImagePipeline().clearMemoryCaches();

                // Trimming is deferred onto the io scheduler so that file work stays off the main
                // thread; its completion and errors are not observed.
                Completable.defer(() -> ThumbCacheManager.getInstance().trimCache())
                        .subscribeOn(SchedulerProvider.io())
                        .subscribe();
            }
        });

        final IntentFilter intentFilter = new IntentFilter(CONNECTIVITY_ACTION);
        registerReceiver(new ConnectivityReceiver(), intentFilter);
        // The database is opened at startup only for an existing login, using the stored database
        // account; otherwise getAppDatabase returns null until a later initDatabase call.
        if (Common.isLogin(this))
        {
            initDatabase(AbsConnectionManager.getInstance().getDatabaseAccount());
        }
    }

    private void handleOnForeground()
    {
        // 1. notify hole punch service
        Intent intent = new Intent();
        // setPackage limits the relay-update broadcast to receivers inside this app.
        intent.setPackage(getPackageName());
        intent.setAction("com.zalvono.sylib.syhttp3.UPDATE_RELAY");
        sendBroadcast(intent);

        // 3. check Instant Upload's GDPR & on/off, start InstantUploadJobService
        if (InstantUploadConfig.getBackupActivatedPref(this)) {

            if (GDPRHelper.getAgreementInfo(this).isAgreed()) {
                invokeInstantUploadJobService();
            } else {

                // Any earlier agreement wait is disposed first, so repeated foreground entries
                // never stack subscriptions. The new subscription stays alive through non-agreed
                // emissions and disposes itself once agreement arrives and the service has been
                // started.
                disposeGdprDisposable();
                mGdprDisposable = GDPRHelper.getAgreementInfoOnGdrpAgreed(this)
                        .subscribe(agreementInfo -> {
                            SynologyLog.d(" getPreferenceOnGDPRAgreed , agreed  = " + agreementInfo.isAgreed());
                            if (agreementInfo.isAgreed()) {
                                invokeInstantUploadJobService();
                                disposeGdprDisposable();
                            }
                        });
            }
        }

        Completable.defer(() -> ThumbCacheManager.getInstance().trimCache())
                .subscribeOn(SchedulerProvider.io())
                .subscribe();

        // 2. test session
        if (Common.isLogin(this)) {
            // A session test still running from an earlier foreground entry is disposed, so only
            // the latest result is handled. The test runs on the io scheduler and its outcome is
            // delivered on the ui scheduler.
            disposeTestSessionDisposable();
            mTestSessionDisposable = Completable.defer(() -> AbsConnectionManager.getInstance().testSession())
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(SchedulerProvider.ui())
                    .subscribe(() -> {
                        // session is valid, all set
                    }, throwable -> {
                        // Only WebApiException and CertificateFingerprintException are acted on,
                        // and other errors are ignored. Error code 101 fetches the station info
                        // again and stores it in the background. Any other code is passed to
                        // NaviToDownloadKailashHelper, which may post a dialog event.
                        if (throwable instanceof WebApiException) {
                            int errorCode = ((WebApiException) throwable).getErrorCode();

                            if (errorCode == 101) {
                                Completable.defer(() -> {
                                    AbsConnectionManager.getInstance().getPhotoStationInfo();
                                    AbsConnectionManager.getInstance().storeData();
                                    return Completable.complete();
                                })
                                        .subscribeOn(SchedulerProvider.io())
                                        .observeOn(SchedulerProvider.ui())
                                        .subscribe();
                            } else if (NaviToDownloadKailashHelper.checkMaybeDsm7ByHttpStatusCode(errorCode)) {
                                NaviToDownloadKailashHelper.postShowDialogEvent();
                            }
                        }

                        if (throwable instanceof CertificateFingerprintException) {
                            // A changed certificate fingerprint is recorded on the connection
                            // manager as the not-logged-in cause. Both events are posted sticky,
                            // so screens that subscribe later still receive them.
                            CertificateFingerprintException e = (CertificateFingerprintException) throwable;
                            AbsConnectionManager.getInstance().setNotLoginException(e);
                            LoginExceptionEventBus.getAlternativeEventBus().postSticky(LoginExceptionEvent.certificateChange(e));
                            EventBus.getDefault().postSticky(LoginStatusEvent.statusChange());
                        }
                    });
        }

    }

    /**
     * Can be called when nothing is pending; nulling the field makes a second call a no-op.
     */
    private void disposeGdprDisposable()
    {
        SynologyLog.d( " disposeGdprDisposable ");
        if (mGdprDisposable != null) {
            mGdprDisposable.dispose();
            mGdprDisposable = null;
        }
    }

    /**
     * Follows the same contract as disposeGdprDisposable, but for the session-test subscription.
     */
    private void disposeTestSessionDisposable() {
        SynologyLog.d( " disposeTestSessionDisposable ");
        if (mTestSessionDisposable != null) {
            mTestSessionDisposable.dispose();
            mTestSessionDisposable = null;
        }
    }

    /**
     * Returns null until initDatabase has run for the current account.
     */
    public static AppDatabase getAppDatabase() {
        return instance.db;
    }

    /**
     * Builds a new Room database on every call and replaces the previous instance. For example,
     * account "admin" opens "database-dsphoto-admin". It reads the static instance, so it needs
     * the Application to have been constructed.
     */
    public static void initDatabase(final String account)
    {
        String databaseName = DATABASE_NAME + account;
        SynologyLog.d(" databaseName: " + databaseName);
        instance.db = Room.databaseBuilder(instance.getApplicationContext(), AppDatabase.class, databaseName)
                .build();
    }

    /**
     * Builds the name exactly as initDatabase does, so the two methods must keep the same prefix
     * for a delete to hit the file that was opened.
     */
    public static void deleteMyDatabase(final String account) {
        String databaseName = DATABASE_NAME + account;
        SynologyLog.d(" databaseName: " + databaseName);
        App.getContext().deleteDatabase(databaseName);
    }

    /**
     * Builds a SyHttpClient and hands its OkHttp client to Fresco, so image downloads carry the
     * same cookies, certificate checks and 30-second connect timeout as that client.
     */
    public void initFresco()
    {
        SyHttpClient client = new SyHttpClient();
        // Same certificate policy as the API client (AbsConnectionManager.createStandardHttpClient):
        // the user's verify-certificate setting, and the accepted fingerprint.
        client.setVerifyCertificate(Common.needVerifyCertificate(this));
        client.setVerifyCertificateFingerprint(Common.isVerifyCertFingerprint());
        client.addInterceptor(new AddCookiesInterceptor());
        client.setConnectTimeout(30, TimeUnit.SECONDS);

        Set<RequestListener> requestListeners = new HashSet<>();
        requestListeners.add(initFrescoReqListener());

        // Both disk caches get Long.MAX_VALUE at every disk-space level, which in effect turns off
        // Fresco's size-based eviction. Main and small images are kept in separate folders
        // supplied by ThumbCacheManager.
        DiskCacheConfig configMain = DiskCacheConfig.newBuilder(this)
                .setMaxCacheSize(Long.MAX_VALUE)
                .setMaxCacheSizeOnLowDiskSpace(Long.MAX_VALUE)
                .setMaxCacheSizeOnVeryLowDiskSpace(Long.MAX_VALUE)
                .setBaseDirectoryPath(new File(ThumbCacheManager.getMainCacheFolderPath()))
                .build();

        DiskCacheConfig configSmall = DiskCacheConfig.newBuilder(this)
                .setMaxCacheSize(Long.MAX_VALUE)
                .setMaxCacheSizeOnLowDiskSpace(Long.MAX_VALUE)
                .setMaxCacheSizeOnVeryLowDiskSpace(Long.MAX_VALUE)
                .setBaseDirectoryPath(new File(ThumbCacheManager.getSmallCacheFolderPath()))
                .build();

        // 自定義 okHttp 給 FrescoLib 使用

        Fresco.initialize(this, OkHttpImagePipelineConfigFactory.newBuilder(this, client.getClient())
                .setRequestListeners(requestListeners)
                .setDownsampleEnabled(true)
                .setMainDiskCacheConfig(configMain)
                .setSmallImageDiskCacheConfig(configSmall)
                .build());
    }

    /**
     * Wires the app's settings, callback, database, upload and MD5 implementations into the
     * photo-backup library through one global init call.
     */
    private void initPhotoBackup() {
        MyNotificationConfig config = new MyNotificationConfig();

        SyPhotoBackup.Config multiPathConfig = new SyPhotoBackup.Config.Builder(getApplicationContext(), config)
                .backupSettings(new MyBackupSettings())
                .callbackHandler(new MyBackupCallbackHandler())
                .databaseManager(new MyBackupDbManager())
                .uploadManager(new MyBackupUploadManager())
                .fileMd5Provider(new MyFileMd5Provider())
                .foregroundBackupThreshold(0)
                .build();

        SyPhotoBackup.init(multiPathConfig);
    }

    /**
     * Static shortcuts that read the instance set in the constructor.
     */
    public static Context getContext()
    {
        return instance.getApplicationContext();
    }

    public static boolean isInBackground()
    {
        return instance.isInBackground;
    }

    /**
     * Overrides the passcode base class's foreground check with the flag that only the foreground
     * listener sets.
     */
    @Override
    public boolean isForeground()
    {
        return isReallyForeground;
    }

    /**
     * MultiDex.install runs right after the base context is attached and before onCreate, so
     * classes in secondary dex files can be loaded during startup.
     */
    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Only start, success and failure are forwarded, and each only when a PrefetchListener is set.
     * The field is read when each event fires, so setPrefetchListener affects later events.
     * Failures are also logged with the source URI. The other callbacks are empty, and
     * requiresExtraMap returns false, so no per-producer extras are requested.
     */
    private RequestListener initFrescoReqListener()
    {
        return new RequestListener()
        {
            @Override
            public void onRequestStart(ImageRequest request, Object callerContext, String requestId, boolean isPrefetch)
            {
                if (mPrefetchListener != null)
                {
                    mPrefetchListener.onRequestStart(request, callerContext, requestId, isPrefetch);
                }
            }

            @Override
            public void onRequestSuccess(ImageRequest request, String requestId, boolean isPrefetch)
            {
                if (mPrefetchListener != null) {
                    mPrefetchListener.onRequestSuccess(request, requestId, isPrefetch);
                }
            }

            @Override
            public void onRequestFailure(ImageRequest request, String requestId, Throwable throwable, boolean isPrefetch)
            {
                if (mPrefetchListener != null)
                {
                    mPrefetchListener.onRequestFailure(request, requestId, throwable, isPrefetch);
                }
                SynologyLog.w("" + request.getSourceUri().toString());
            }

            @Override
            public void onRequestCancellation(String requestId)
            {

            }

            @Override
            public void onProducerStart(String requestId, String producerName)
            {

            }

            @Override
            public void onProducerEvent(String requestId, String producerName, String producerEventName)
            {

            }

            @Override
            public void onProducerFinishWithSuccess(String requestId, String producerName, Map<String, String> extraMap)
            {

            }

            @Override
            public void onProducerFinishWithFailure(String requestId, String producerName, Throwable t, Map<String, String> extraMap)
            {

            }

            @Override
            public void onProducerFinishWithCancellation(String requestId, String producerName, Map<String, String> extraMap)
            {

            }

            @Override
            public void onUltimateProducerReached(String requestId, String producerName, boolean successful) {

            }


            @Override
            public boolean requiresExtraMap(String requestId) {
                return false;
            }
        };
    }

    /**
     * Replaces any previous listener; passing null stops the forwarding.
     */
    public void setPrefetchListener(PrefetchListener listener)
    {
        mPrefetchListener = listener;
    }

    /**
     * One entry point, used at startup, on foreground entry and on connectivity change, for
     * starting the backup service.
     */
    private void invokeInstantUploadJobService() {
        PBServiceManager.startService(true);
    }

    // detect Google TV and whether Google Maps is usable on this device
    private void checkDeviceFeature()
    {
        boolean isGoogleTV = getPackageManager().hasSystemFeature("com.google.android.tv");
        if (isGoogleTV) {
            Common.isGoogleTV = true;
            Common.supportMap = false;
        } else {
            Common.isGoogleTV = false;
            Common.supportMap = true;
        }

        // Map support ends up true only if the device is not a TV, the SupportMapFragment class is
        // on the classpath, and MapsInitializer returns SUCCESS. On a TV the flag is already
        // false, and this check cannot set it back to true.
        try {
            Class.forName("com.google.android.gms.maps.SupportMapFragment");
            if (MapsInitializer.initialize(this) != ConnectionResult.SUCCESS) {
                Common.supportMap = false;
            }
        } catch (ClassNotFoundException e) {
            Common.supportMap = false;
        }
    }

    /**
     * Reacts to every connectivity broadcast. When instant upload is enabled, it restarts the
     * backup service and posts a Wi-Fi check event.
     */
    private final BroadcastReceiver mConnectionStatusListener = new BroadcastReceiver() {
        public void onReceive(final Context context, final Intent intent) {
            SynologyLog.i("onReceive : action = " + intent.getAction());
            if (InstantUploadConfig.getBackupActivatedPref(App.this)) {
                invokeInstantUploadJobService();
                EventBus.getDefault().post(IUUpdateEvent.checkWifi());
            }
        }
    };

    /**
     * Implemented by callers that want Fresco request events, and registered through
     * setPrefetchListener.
     */
    public interface PrefetchListener
    {
        void onRequestSuccess(ImageRequest request, String requestId, boolean isPrefetch);
        void onRequestFailure(ImageRequest request, String requestId, Throwable throwable, boolean isPrefetch);

        void onRequestStart(ImageRequest request, Object callerContext, String requestId, boolean isPrefetch);
    }
}
