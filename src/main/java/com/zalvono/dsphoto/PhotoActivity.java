/*
 * Shows one album's photos and videos in a swipeable large pager, kept in step with a small
 * thumbnail strip, plus a lightbox detail pane, a timed slideshow and output to remote players.
 * The album is looked up by the key in the intent, and its leading ALBUM entries are counted into
 * subAlbumCount, so album.get(itemSelected + subAlbumCount) is the current item in nearly every
 * method. Both adapters and the slideshow call checkLoadMore, which fetches the next page on a
 * worker and appends it to the shared album before both adapters are notified. A background
 * HandlerThread runs slideshow and remote-player steps and posts view work back to the UI thread.
 * BrowsingModeController decides which of action bar, strip and lightbox are visible, and menu
 * actions act on the pager's current item.
 */
package com.zalvono.dsphoto;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.mediarouter.media.MediaRouter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.listener.BaseRequestListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.cast.CastDevice;
import com.google.gson.JsonSyntaxException;
import com.zalvono.SetAlbumCoverTask;
import com.zalvono.SynologyLog;
import com.zalvono.ThreadWork;
import com.zalvono.dsphoto.AlbumItem.ItemType;
import com.zalvono.dsphoto.Common.ConnectionInfo;
import com.zalvono.dsphoto.activities.ToolbarActivity;
import com.zalvono.dsphoto.database.OfflineAlbumHandler;
import com.zalvono.dsphoto.databinding.PhotoBinding;
import com.zalvono.dsphoto.event.AlbumContentEvent;
import com.zalvono.dsphoto.lightbox.LightboxFragment;
import com.zalvono.dsphoto.model.ImageModel;
import com.zalvono.dsphoto.model.ThumbCacheUtil;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.publicsharing.GetShareLinkFragment;
import com.zalvono.dsphoto.publicsharing.ShareLinkAddFragment;
import com.zalvono.dsphoto.remoteplay.AirplayPlayer;
import com.zalvono.dsphoto.remoteplay.ChromecastControlService;
import com.zalvono.dsphoto.remoteplay.ChromecastPlayer;
import com.zalvono.dsphoto.remoteplay.DlnaPlayer;
import com.zalvono.dsphoto.remoteplay.Player;
import com.zalvono.dsphoto.remoteplay.PlayerManager;
import com.zalvono.dsphoto.remoteplay.RemotePlayerActivity;
import com.zalvono.dsphoto.remoteplay.RemotePlayerManager;
import com.zalvono.dsphoto.remoteplay.VideoPlayer;
import com.zalvono.dsphoto.room.RoomIOUtils;
import com.zalvono.dsphoto.util.DialogHelper;
import com.zalvono.dsphoto.util.FrescoUtil;
import com.zalvono.dsphoto.util.PermissionUtil;
import com.zalvono.dsphoto.util.SchedulerProvider;
import com.zalvono.dsphoto.util.SimpleAlertDialog;
import com.zalvono.dsphoto.util.ToastHelper;
import com.zalvono.dsphoto.widget.MyOnPhotoDoubleTapListener;
import com.zalvono.lib.util.BroadcastLocker;
import com.zalvono.lib.util.BroadcastLockerFactory;
import com.zalvono.sylib.util.DeviceUtil;
import com.zalvono.widget.DpadControllGallery;
import com.zalvono.widget.HackyViewPager;
import com.zalvono.widget.UnCancelableAsyncTask;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import me.relex.photodraweeview.PhotoDraweeView;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

import uk.co.senab.photoview.PhotoView;

public class PhotoActivity extends ToolbarActivity implements ChromecastControlService.DisconnectCallback, PlayerManager.PlayerManagerCallback, SimpleAlertDialog.Listener {

    /**
     * Request codes handed to PermissionUtil.requestPermission; onRequestPermissionsResult passes
     * them back to dispatchPermissionGrantedAction, where 10 runs a gallery download and 11 an
     * offline download.
     */
    public static final int REQUEST_DOWNLOAD_GALLERY_WRITE_EXTERNAL_PERMISSION = 10;
    public static final int REQUEST_DOWNLOAD_OFFLINE_WRITE_EXTERNAL_PERMISSION = 11;

    /**
     * Codes set by setIntentAction from the intent's action string; onCreate uses them to read the
     * query or mostRecent extra, and doLoadAlbumContent uses them to pick which load call fetches
     * the next page.
     */
    private static final int INTENT_ACTION_PHOTO_VIEW = 0;
    private static final int INTENT_ACTION_PHOTO_SEARCH = 1;
    private static final int INTENT_ACTION_PHOTO_MOST_RECENT = 2;
    /**
     * checkLoadMore fetches once fewer than this many loaded entries follow the index it gets;
     * e.g. 60 entries loaded and index 45 gives 60 - 45 = 15 < 20, so the next page is requested.
     */
    private static final int LOAD_MORE_BUFFER = 20;
    public static final int SLIDE_SHOW_WAIT_DELAY = 3000;
    /**
     * Request codes for startActivityForResult; onActivityResult has cases only for 1, 2 and 3,
     * and only for RESULT_OK results.
     */
    private static final int REQUEST_CODE_PHOTO_INFO = 0;
    private static final int REQUEST_CODE_PREFERENCE = 1;
    private static final int REQUEST_CODE_CHOOSE_MOVE_ALBUM = 2;
    private static final int REQUEST_CODE_REMOTE_PLAYER = 3;
    /**
     * Id passed to DialogHelper.showNoPermissionDialog when a storage permission request is
     * denied.
     */
    private static final int DIALOG_ID_NO_PERMISSION = 0;
    private static final int DIALOG_ID_ENABLE_PERMISSION = 1;

    /**
     * DIALOG_DELETE and DIALOG_CHROMECAST_DISCONNECTED are built in onCreateDialog;
     * DIALOG_ILLEGAL_MOVE_OPERATION is built in createDialog.
     */
    protected static final int DIALOG_DELETE = 0;
    protected static final int DIALOG_ILLEGAL_MOVE_OPERATION = 1;
    protected static final int DIALOG_CHROMECAST_DISCONNECTED = 2;

    private String query;
    private ImageView ivRemotePlayIcon;
    private int intentAction;
    private String mostRecentType;
    private AlbumItem.Album album;
    /**
     * Last page already loaded; doLoadAlbumContent asks for pageNum + 1 and bumps this only after
     * a successful load, so a failed page is asked for again next time.
     */
    private int pageNum;
    /**
     * Lets only one page fetch run at a time: checkLoadMore sets it before starting the worker and
     * the worker's postWork clears it.
     */
    private boolean isLoadingAlbum = false;
    /**
     * False when the album has a filter keyword or the caller passes enable_load_more=false; it
     * also switches getTotalItemCount between the album's item count and the loaded size.
     */
    private boolean mEnableLoadMore = true;
    private boolean isShareLink;
    /**
     * Display width divided by height in pixels, refreshed on configuration change; getScaleType
     * compares it with each image's ratio.
     */
    private float screenRatio;
    private float width;
    private float height;
    /**
     * Slideshow indices: nextSelected is computed on the slideshow thread, and prevSelected holds
     * the item last shown so stopSlideShow can put the pager back on it.
     */
    private int nextSelected;
    private HackyViewPager gThumbLarge;
    private DpadControllGallery gThumbSmall;
    private AlbumImageManager imAlbum;
    private final DisplayMetrics dm = new DisplayMetrics();
    private SmallThumbAdapter smallThumbAdapter;
    private LargeThumbAdapter largeThumbAdapter;
    /**
     * Thumbnail sizes read from preferences by setThumbType; large is used for pages, slides and
     * prefetch, small for the strip and as the first image of the low-res-first loads.
     */
    private int largeThumbType;
    private int smallThumbType;
    /**
     * Index of the current item among the non-album entries, which is also the pager and strip
     * position; add subAlbumCount to index album itself.
     */
    private int itemSelected;
    private int prevSelected;
    private ProgressBar progressLoadMore;
    private ProgressBar progressLoadThumb;
    private Handler slideShowHandler;
    private Handler uiHandler;
    private HandlerThread handlerThread;
    /**
     * Two stacked views swapped on each slideshow step: the new photo fades in on one while the
     * old fades out on the other; mSlideShowImageCurrent indexes the one in front.
     */
    private final PhotoDraweeView[] mSlideShowImageViews = new PhotoDraweeView[2];
    private View slideshowPanel;
    private RelativeLayout normalPanel;
    private int mSlideShowImageCurrent;
    private Runnable slideShowRunnable;
    private Runnable remotePlayerRunnable;
    private TextView tvPhotoIndex;
    private TextView tvPhotoShowTitle;
    /**
     * Starting value only; playSlideShow reads the interval and order from preferences each time a
     * slideshow starts.
     */
    private int mSlideShowInterval = Integer.valueOf(Common.SLIDESHOW_TIME_INTERVAL[0]);
    private Common.SlideOrder mSlideOrder = Common.SlideOrder.SEQUENCE;
    private ThreadWork loadAlbumThread;
    /**
     * One flag per loaded album entry, sized to album.size() in onCreate and regrown by
     * recordThreadCount after each appended page.
     */
    private boolean[] isLoadThreadStarted;
    /**
     * Multicast lock from BroadcastLockerFactory, acquired in onStart and released in onStop.
     */
    private BroadcastLocker mLock = null;
    private boolean mIsFullscreen = false;
    private OfflineAlbumHandler mOfflineAlbumHandler = null;
    private FrameLayout mLightboxFramlayout;
    private LightboxFragment mLightboxfragment;
    private View controlsLayout;
    private boolean mIsLargeScreen;
    /**
     * Set when onCreate receives saved state and finishes at once; lifecycle callbacks return
     * early on it because views, handlers and the album were never set up.
     */
    private boolean mIsKillBySystem = false;
    private boolean isOfflineAlbum;
    private ChromecastControlService chromecastControlService;
    /**
     * True from onRouteSelected's bindService until onRouteUnselected, so unbindService is only
     * called for a bind that was made.
     */
    private boolean chromecastServiceBounded = false;
    private CastDevice mSelectedCastDevice;
    private MenuItem mMenuItemAirPlay;
    /**
     * True between setSlideShowMode and resetSlideShowMode; onPrepareOptionsMenu, onPause,
     * onKeyDown and the slide load-failure listener all check it.
     */
    private boolean mIsPlayingSlideShow = false;
    /**
     * Computed once in onCreate; it gates the add-to-shared-album menu item and is passed to
     * GetShareLinkFragment.
     */
    private boolean mThisAlbumCanPublicShare = false;

    public AlbumItem.Album getAlbum() {
        return album;
    }

    /**
     * Count of ALBUM entries in album; every lookup adds it to a pager index, so the first
     * subAlbumCount entries are never shown as pages.
     */
    private int subAlbumCount;
    private BrowsingModeController mBrowsingModeController;
    private View rootLayout;
    private AbsConnectionManager cm;
    /**
     * Binding is started by onRouteSelected; on connect the service receives this activity and
     * mSelectedCastDevice, so the device must be stored before bindService is called.
     */
    private final ServiceConnection chromecastServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            chromecastControlService = ((ChromecastControlService.castBinder) service).getService();
            chromecastControlService.onServiceBounded(PhotoActivity.this, mSelectedCastDevice);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            chromecastControlService = null;
        }
    };
    /**
     * mPlayer starts as the local player; changePlayer swaps in a remote one, and the remote
     * runnable and slideshow steps send each shown item to mPlayer.
     */
    final PlayerManager.LocalPlayer mLocalPlayer = new PlayerManager.LocalPlayer();
    private Player mPlayer = mLocalPlayer;

    /**
     * Index of the current item in the full album list, sub-album entries included; e.g. 3
     * sub-albums and itemSelected 5 give 8.
     */
    public int getCurrentIndex() {
        return itemSelected + subAlbumCount;
    }

    /**
     * Stores the chosen cast device and binds the control service; the flag is set right away,
     * before the connection comes up, so a later unselect or destroy unbinds.
     */
    @Override
    public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {

        CastDevice castDevice = CastDevice.getFromBundle(info.getExtras());

        mSelectedCastDevice = castDevice;

        Intent intent = new Intent(this, ChromecastControlService.class);

        bindService(intent, chromecastServiceConnection, BIND_AUTO_CREATE);

        chromecastServiceBounded = true;

    }

    /**
     * Forgets the device and unbinds only if a bind was made, then clears the flag so a repeated
     * unselect does nothing.
     */
    @Override
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
        mSelectedCastDevice = null;
        if (chromecastServiceBounded) {
            unbindService(chromecastServiceConnection);
        }
        chromecastServiceBounded = false;
    }

    /**
     * Switches PlayerManager back to the local player and shows the disconnect alert from
     * onCreateDialog directly rather than through showDialog.
     */
    @Override
    public void onDisconnect() {
        PlayerManager.getInstance().changePlayer(mLocalPlayer);
        onCreateDialog(DIALOG_CHROMECAST_DISCONNECTED).show();
    }

    @Override
    public void deviceChanged() {
        invalidateOptionsMenu();
    }

    /**
     * Stops the old player and its pending runnable first; for a remote player it applies
     * player-specific setup, creates a fresh RemotePlayerRunnable and posts the current item, so
     * setup must come before that first post. A local player only resets mPlayer, and a null
     * player changes nothing.
     */
    @Override
    public void changePlayer(Player player) {
        if (player != null) {
            stopRemotePlay();
            if (player instanceof AirplayPlayer) {
                mPlayer = player;
                ((AirplayPlayer) mPlayer).setActivity(this);
                ((AirplayPlayer) mPlayer).setThumbType(largeThumbType);
                playRemotePlayer();
                showCurrentPhotoOnRemotePlayer();

            } else if (player instanceof DlnaPlayer) {
                mPlayer = player;
                playRemotePlayer();
                showCurrentPhotoOnRemotePlayer();
            } else if (player instanceof ChromecastPlayer) {
                mPlayer = player;
                ((ChromecastPlayer) mPlayer).setData(album);
                playRemotePlayer();
                showCurrentPhotoOnRemotePlayer();
            } else if (player instanceof PlayerManager.LocalPlayer) {
                mPlayer = mLocalPlayer;
            }
            updateAirplayStatus();
        }
    }


    /**
     * With remote play active and a remote player chosen, the menu icon is tinted blue and the
     * on-screen icon shows the device kind, hidden in full-screen mode; active but local leaves
     * the icon untinted and hides the device icon; inactive tints it with the disabled colour. The
     * menu item shows only while remote play is active.
     */
    private void updateAirplayStatus() {
        boolean isActive = PlayerManager.getInstance().isWithRemotePlay();

        if (isActive) {
            if (mPlayer == mLocalPlayer) {
                updateAirplayStatusColor();
                ivRemotePlayIcon.setVisibility(View.GONE);
            } else {
                updateAirplayStatusColor(getResources().getColor(R.color.abs__holo_blue_light));
                switch (mPlayer.getType()) {
                    case AIRPLAY:
                        ivRemotePlayIcon.setImageResource(R.drawable.icon_device_apple);
                        break;
                    case CHROMECAST:
                        ivRemotePlayIcon.setImageResource(R.drawable.icon_device_chromecast);
                        break;
                    default:
                        ivRemotePlayIcon.setImageResource(R.drawable.icon_device_other);
                        break;
                }
                if (mBrowsingModeController.isFullScreenMode()) {
                    ivRemotePlayIcon.setVisibility(View.GONE);
                } else {
                    ivRemotePlayIcon.setVisibility(View.VISIBLE);
                }
            }

        } else {
            updateAirplayStatusColor(getResources().getColor(R.color.abs__bright_foreground_disabled_holo_dark));
        }
        if (mMenuItemAirPlay != null) {
            mMenuItemAirPlay.setVisible(isActive);
        }
    }

    /**
     * mutate() gives this drawable its own state, so clearing the filter does not change other
     * drawables loaded from the same resource.
     */
    private void updateAirplayStatusColor() {
        Resources resources = getResources();
        Drawable imgAirplay = resources.getDrawable(R.drawable.tool_remote).mutate();
        imgAirplay.clearColorFilter();
        if (mMenuItemAirPlay != null) {
            mMenuItemAirPlay.setIcon(imgAirplay);
        }
    }

    /**
     * MULTIPLY keeps the icon's shape and alpha and scales its colours by the given colour.
     */
    private void updateAirplayStatusColor(int color) {
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
        Resources resources = getResources();
        Drawable imgAirplay = resources.getDrawable(R.drawable.tool_remote).mutate();
        imgAirplay.setColorFilter(colorFilter);
        if (mMenuItemAirPlay != null) {
            mMenuItemAirPlay.setIcon(imgAirplay);
        }
    }


    /**
     * Builds views and toolbar, reads the album and position from the extras, starts the slideshow
     * looper, wires both thumbnail views to the same index, then applies browsing mode and
     * registers for player and EventBus callbacks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With saved state the activity finishes straight away and flags mIsKillBySystem, so
        // onStart, onResume, onPause, onStop, onCreateOptionsMenu and most of onDestroy return
        // before using the fields that were never set.
        if (savedInstanceState != null) {
            mIsKillBySystem = true;
            finish();
            return;
        }

        mIsLargeScreen = DeviceUtil.isTablet(this);

        PhotoBinding binding = PhotoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        bindView(binding);
        setToolBar(R.id.phototoolbar);
        setSupportActionBar(getToolBar());
        setNavigationIcon(R.drawable.tool_arrow_left_w);
        setDisplayHomeAsUpEnabled(true);
        cm = AbsConnectionManager.getInstance();
        setupViews();
        // get data from intent
        setIntentAction();
        setThumbType();
        // The extras and the album looked up by albumMapKey are used without null checks, so
        // callers must supply albumMapKey, page and position.
        final Bundle extras = getIntent().getExtras();
        imAlbum = AlbumImageManager.getInstance();
        final String key = extras.getString("albumMapKey");

        album = imAlbum.get(key);
        pageNum = extras.getInt("page");
        isShareLink = extras.getBoolean("is_share_link", true);
        // Public sharing is allowed when the caller says the parent can share and both cm checks
        // pass, or when this album is itself shared with public status "valid".
        boolean parentCanPublicShare = extras.getBoolean("parent_can_public_share", false) && cm.isSupportShare() && cm.isAllowPublicShare();
        boolean itSelfCanPublicShare = album.isSharedAlbum() && album.getPublicShareStatus().equals("valid");
        mThisAlbumCanPublicShare = parentCanPublicShare || itSelfCanPublicShare;

        // A filtered album never loads more pages; otherwise the caller's enable_load_more flag
        // decides, defaulting to true.
        if (StringUtils.isEmpty(album.getFilterKeyword())) {
            mEnableLoadMore = extras.getBoolean("enable_load_more", true);
        } else {
            mEnableLoadMore = false;
        }
        mOfflineAlbumHandler = OfflineAlbumHandler.getInstance();
        isOfflineAlbum = extras.getBoolean("offline_mode", false);
        // setup action bar title
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (mIsLargeScreen) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setTitle(album.getShowTitle());
            } else {
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }

        // Slideshow steps and remote-player runnables run on this background looper; uiHandler,
        // made on the main thread, carries their view work back.
        handlerThread = new HandlerThread("SlideShow");
        handlerThread.start();
        slideShowHandler = new Handler(handlerThread.getLooper());
        uiHandler = new Handler();
        subAlbumCount = 0;

        // get itemSelected
        synchronized (album) {
            // Counts ALBUM entries while holding the album's monitor, so the iteration does not
            // overlap other code that synchronizes on the same album object.
            for (ImageItem item : album.getItems()) {
                if (item.getItemType() == ItemType.ALBUM) {
                    subAlbumCount++;
                }
            }
        }
        // The position extra counts every album entry; subtracting the sub-albums gives the pager
        // index, e.g. position 4 with 2 sub-albums gives 2, and a position inside the sub-albums
        // is clamped to 0.
        itemSelected = extras.getInt("position") - subAlbumCount;
        if (itemSelected < 0) {
            itemSelected = 0;
        }
        // One flag per album entry, sub-albums included; recordThreadCount grows this array after
        // each page load.
        isLoadThreadStarted = new boolean[album.size()];

        // Search needs the query and most-recent needs its type later in doLoadAlbumContent; plain
        // view needs neither.
        switch (intentAction) {
            case INTENT_ACTION_PHOTO_SEARCH:
                query = extras.getString("query");
                break;
            case INTENT_ACTION_PHOTO_MOST_RECENT:
                mostRecentType = extras.getString("mostRecent");
                break;
            case INTENT_ACTION_PHOTO_VIEW:
                break;
        }

        setScreenRatio();

        smallThumbAdapter = new SmallThumbAdapter(this);
        largeThumbAdapter = new LargeThumbAdapter(this);
        gThumbSmall.setAdapter(smallThumbAdapter);
        gThumbLarge.setAdapter(largeThumbAdapter);

        // Both views start on the same item, and smallPos and largePos record it so the listeners
        // below only react to real changes.
        gThumbSmall.setSelection(itemSelected);
        gThumbLarge.setCurrentItem(itemSelected);
        smallPos = largePos = itemSelected;
        gThumbLarge.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            // Called for swipes and for every setCurrentItem; only a position different from
            // largePos updates the shared indices, strip selection, remote player, title, an open
            // lightbox and the item's stored properties.
            @Override
            public void onPageSelected(int position) {
                resetScales();
                if (position != largePos) {
                    largePos = position;
                    smallPos = position;
                    itemSelected = position;
                    // Posted to the pager's queue so the strip selection changes after this
                    // callback returns rather than inside the pager's own page change.
                    gThumbLarge.post(() -> gThumbSmall.setSelection(itemSelected));
                    showCurrentPhotoOnRemotePlayer();
                    setPhotoTitle();
                    if (mLightboxfragment != null && mLightboxfragment.getView().getVisibility() == View.VISIBLE) {
                        final ImageItem item = album.get(itemSelected + subAlbumCount);
                        mLightboxfragment.setupImageItem(item);
                    }
                    getFullImageItemProperty();
                }
            }

            // Sets the PhotoView found under id ivt_photo in each attached page back to its
            // minimum scale; pages without such a view are skipped.
            private void resetScales() {
                for (int i = 0; i < gThumbLarge.getChildCount(); i++) {
                    View childView = (RelativeLayout) gThumbLarge.getChildAt(i);
                    if (childView != null) {
                        PhotoView photoView = childView.findViewById(R.id.ivt_photo);
                        if (photoView != null) photoView.setScale(photoView.getMinimumScale());
                    }
                }
            }
        });
        // setupBrowsingMode must run before anything reads mBrowsingModeController, and its
        // toControlMode call may already run setupShowMode through the showStatusBar callback.
        setPhotoTitle();
        getFullImageItemProperty();
        setupBrowsingMode();
        setupShowMode();
        // These registrations are undone at the top of onDestroy.
        PlayerManager.getInstance().addCallbacks(this);

        EventBus.getDefault().register(this);
    }

    private void bindView(PhotoBinding binding) {
        rootLayout = binding.rootLayout;
        controlsLayout = binding.controls;
        slideshowPanel = binding.slideShowContainer;
        normalPanel = binding.layoutMain;
    }

    /**
     * The early return skips teardown of objects that a restored onCreate never made.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        PlayerManager.getInstance().removeCallbacks(this);
        // After this, the slideshow looper is stopped and dropped, remote play is stopped, and the
        // cast service is idled before unbinding.
        if (mIsKillBySystem) return;

        if (slideShowHandler != null && slideShowRunnable != null) {
            slideShowHandler.removeCallbacks(slideShowRunnable);
        }
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        stopRemotePlay();
        if (chromecastServiceBounded) {
            chromecastControlService.idle();

            unbindService(chromecastServiceConnection);
        }
    }

    // used to receive message from other pages
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlbumContentEvent(AlbumContentEvent event) {
        SynologyLog.d(" onAlbumContentEvent: " + event.action());
        // Only action 0 redraws both adapters and the title; other actions are ignored here.
        if (event.action() == 0) {
            refresh();
        }
    }

    /**
     * Full screen hides status and navigation bars with immersive flags; otherwise the layout
     * still extends under the bars while they stay visible. The controls layout is shown only
     * outside full screen.
     */
    private void setupShowMode() {
        int flag;
        if (mIsFullscreen) {
            flag = View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            // From API level P, full-screen content may also extend into a display cutout on the
            // short edges.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                final WindowManager.LayoutParams params = getWindow().getAttributes();
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(params);
            }
        } else {
            flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }

        rootLayout.setSystemUiVisibility(flag);
        controlsLayout.setVisibility(mIsFullscreen ? View.GONE : View.VISIBLE);
    }

    /**
     * Wires the controller to this activity: action bar, strip, lightbox container and system-bar
     * flags are shown or hidden through these callbacks, and every mode change refreshes the menu.
     */
    private void setupBrowsingMode() {
        mBrowsingModeController = new BrowsingModeController();
        mBrowsingModeController.setCallbacks(new BrowsingModeController.Callbacks() {
            @Override
            public void showActionBar() {
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) actionBar.show();
                // A cast player's info overlay is shown and hidden together with the action bar.
                if (mPlayer != null && mPlayer instanceof ChromecastPlayer) {
                    ((ChromecastPlayer) mPlayer).showInfo(true);
                }
            }

            @Override
            public void hideActionBar() {
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) actionBar.hide();
                if (mPlayer != null && mPlayer instanceof ChromecastPlayer) {
                    ((ChromecastPlayer) mPlayer).showInfo(false);
                }
            }

            // The remote-play icon is animated with the strip only while a non-local player is
            // selected.
            @Override
            public void showSmall() {
                Animation anim = AnimationUtils.loadAnimation(PhotoActivity.this,
                        R.anim.transition_in);
                gThumbSmall.setVisibility(View.VISIBLE);
                if (mPlayer != null && mPlayer.getType() != Player.PlayerType.LOCAL) {
                    ivRemotePlayIcon.startAnimation(anim);
                    ivRemotePlayIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void hideSmall() {
                Animation anim = AnimationUtils.loadAnimation(PhotoActivity.this,
                        R.anim.transition_out);
                gThumbSmall.setVisibility(View.GONE);
                if (mPlayer != null && mPlayer.getType() != Player.PlayerType.LOCAL) {
                    ivRemotePlayIcon.startAnimation(anim);
                    ivRemotePlayIcon.setVisibility(View.GONE);
                }
            }

            // The lightbox also sets the window's FLAG_FULLSCREEN, which hideLightbox clears
            // again.
            @Override
            public void showLightbox() {
                mLightboxFramlayout.setVisibility(View.VISIBLE);

                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(params);
            }

            @Override
            public void hideLightbox() {
                mLightboxFramlayout.setVisibility(View.GONE);

                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(params);
            }

            // Status bar visibility is derived from mIsFullscreen, which setupShowMode reads.
            @Override
            public void showStatusBar() {
                mIsFullscreen = false;
                setupShowMode();
            }

            @Override
            public void hideStatusBar() {
                mIsFullscreen = true;
                setupShowMode();
            }

            @Override
            public boolean isShowingActionBar() {
                return getSupportActionBar() != null && getSupportActionBar().isShowing();
            }

            @Override
            public boolean isShowingSmall() {
                return gThumbSmall.getVisibility() == View.VISIBLE;
            }

            @Override
            public boolean isShowingLightbox() {
                return mLightboxFramlayout.getVisibility() == View.VISIBLE;
            }

            @Override
            public boolean isForTablet() {
                return mIsLargeScreen;
            }

            // The menu depends on lightbox mode, so each mode change invalidates it and
            // onPrepareOptionsMenu runs again.
            @Override
            public void onChangeMode(BrowsingModeController.BrowsingMode oldMode, BrowsingModeController.BrowsingMode newMode) {
                supportInvalidateOptionsMenu();
            }
        });
        // The controller starts in FullScreen, so this first call counts as a change: it shows the
        // action bar, status bar and strip and refreshes the menu.
        mBrowsingModeController.toControlMode();
    }

    /**
     * A new lock is taken from the factory on every start; onStop releases it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mIsKillBySystem) return;

        mLock = BroadcastLockerFactory.getMulticastLock(this);
        mLock.acquire();
    }

    /**
     * Focusing the strip lets D-pad keys reach its key listener; with a cast player active, this
     * activity registers again as the service's disconnect callback.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mIsKillBySystem) return;

        gThumbSmall.requestFocus();
        if (mPlayer instanceof ChromecastPlayer) {
            ChromecastControlService.getInstance().setDisconnectCallback(PhotoActivity.this);
        }
    }

    /**
     * Releases the lock acquired in onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mIsKillBySystem) return;

        if (mLock != null) {
            mLock.release();
        }
    }

    /**
     * An unmatched action leaves intentAction at its default 0, the view case; a switch on a null
     * string throws NullPointerException.
     */
    private void setIntentAction() {
        final String action = getIntent().getAction();
        switch (action) {
            case "com.zalvono.cat.dsphoto.PHOTO_VIEW":
                intentAction = INTENT_ACTION_PHOTO_VIEW;
                break;
            case "com.zalvono.cat.dsphoto.PHOTO_SEARCH_RESULT":
                intentAction = INTENT_ACTION_PHOTO_SEARCH;
                break;
            case "com.zalvono.cat.dsphoto.PHOTO_MOST_RECENT":
                intentAction = INTENT_ACTION_PHOTO_MOST_RECENT;
                break;
        }
    }

    /**
     * Called again after the preference screen returns, followed by a refresh so the adapters use
     * the new sizes.
     */
    private void setThumbType() {
        largeThumbType = Common.getLargeThumbType(this);
        smallThumbType = Common.getSmallThumbType(this);
    }

    /**
     * E.g. a 1080 x 1920 portrait display gives 0.5625; rotation swaps the two values, so
     * onConfigurationChanged calls this again.
     */
    private void setScreenRatio() {
        final Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        screenRatio = width / height;
    }

    /**
     * Finds the views and installs the strip click, slide tap, D-pad and remote-icon listeners;
     * none of these listeners read album data until they fire.
     */
    private void setupViews() {
        gThumbSmall = findViewById(R.id.g_thumb_small);
        gThumbSmall.setHorizontalFadingEdgeEnabled(false);

        // With on-screen navigation keys the strip gets a bottom margin of the navigation bar
        // offset; removing and re-adding it under the same parent applies the new params.
        if (Common.hasSoftKeys(getWindowManager())) {
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gThumbSmall
                    .getLayoutParams();
            params.setMargins(0, 0, 0, Common.getNavigationBarOffset(this));
            normalPanel.removeView(gThumbSmall);
            normalPanel.addView(gThumbSmall, params);
        }
        gThumbLarge = findViewById(R.id.g_thumb_large);
        gThumbLarge.setHorizontalFadingEdgeEnabled(false);
        // Keeps two pages on each side alive, so instantiateItem and its checkLoadMore run up to
        // two pages ahead of the visible one.
        gThumbLarge.setOffscreenPageLimit(2);
        progressLoadMore = findViewById(R.id.progress_load_more);
        progressLoadThumb = findViewById(R.id.progress_load_thumb);
        mLightboxFramlayout = findViewById(R.id.lightbox_container);
        ivRemotePlayIcon = findViewById(R.id.remote_play_icon);

        final View photoTitle = findViewById(R.id.photo_title);

        tvPhotoIndex = photoTitle.findViewById(R.id.tv_photo_index);
        tvPhotoShowTitle = photoTitle.findViewById(R.id.tv_photo_showtitle);
        if (Common.isGoogleTV) {
            tvPhotoIndex.setVisibility(View.GONE);
        }


        // A tap on another strip item moves the pager, whose onPageSelected then sees a new
        // position and updates the remote player and lightbox; the strip is redrawn so its
        // selection border follows.
        gThumbSmall.setOnItemClickListener((p, v, pos, id) -> {
            if (pos != smallPos) {
                smallPos = pos;
                itemSelected = pos;
                gThumbLarge.setCurrentItem(pos);
                setPhotoTitle();
                smallThumbAdapter.notifyDataSetChanged();
            }
        });

        // slide show view
        mSlideShowImageViews[0] = findViewById(R.id.iv_slide_1);
        mSlideShowImageViews[1] = findViewById(R.id.iv_slide_2);

        // Both slide views stay hidden until a slideshow step shows them; a tap toggles between
        // full-screen and control modes.
        for (PhotoDraweeView photoView : mSlideShowImageViews) {
            photoView.setVisibility(View.INVISIBLE);
            photoView.setOnDoubleTapListener(new MyOnPhotoDoubleTapListener(photoView.getAttacher()));
            photoView.setOnViewTapListener((view, x, y) -> {
                if (mBrowsingModeController.isFullScreenMode()) {
                    mBrowsingModeController.toControlMode();
                } else {
                    mBrowsingModeController.toFullScreenMode();
                }
            });
        }
        // Left and right step through items; center first syncs itemSelected with the pager and
        // then plays the current item if it is a video.
        gThumbSmall.setDpadOnKeyListener((v, keyCode, event) -> {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    moveToPrevPhoto();
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    moveToNextPhoto();
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:

                    itemSelected = gThumbLarge.getCurrentItem();

                    final ImageItem item = album.get(itemSelected + subAlbumCount);
                    if (ItemType.VIDEO == item.getItemType()) {
                        playVideo((AlbumItem.Video) item);
                    }

                    return true;
                default:
                    return false;
            }
        });
        ivRemotePlayIcon.setOnClickListener(v -> showChoosePlayerDialog());
    }

    /**
     * At the first item a toast is shown and the index stays; in both cases the index is applied
     * to pager and strip again and both adapters and the title are refreshed.
     */
    private void moveToPrevPhoto() {
        if (itemSelected > 0) {
            itemSelected--;
        } else {
            Toast.makeText(PhotoActivity.this, getString(R.string.str_first_page),
                    Toast.LENGTH_SHORT).show();
        }
        gThumbLarge.setCurrentItem(itemSelected);
        gThumbSmall.setSelection(itemSelected);
        refresh();
    }

    /**
     * The upper bound is the strip's count minus one, i.e. loaded entries minus sub-albums; items
     * not loaded yet are reached only after a page arrives.
     */
    private void moveToNextPhoto() {
        if (itemSelected < smallThumbAdapter.getCount() - 1) {
            itemSelected++;
        } else {
            Toast.makeText(PhotoActivity.this, getString(R.string.str_last_page),
                    Toast.LENGTH_SHORT).show();
        }
        gThumbLarge.setCurrentItem(itemSelected);
        gThumbSmall.setSelection(itemSelected);
        refresh();
    }

    /**
     * Creates the lightbox fragment with manager and offline flags and routes its prev, next,
     * dismiss and title callbacks back to this activity.
     */
    private void setupLightbox() {
        final Bundle args = new Bundle();
        // is_manager takes album.isManager() when cm.isHaveWebApi() is true and cm.isAdmin()
        // otherwise.
        args.putBoolean("is_manager", cm.isHaveWebApi() ? album.isManager() : cm.isAdmin());
        args.putBoolean("offline_mode", isOfflineAlbum);
        mLightboxfragment = LightboxFragment.newInstance(args);
        mLightboxfragment.setOnControlListener(new LightboxFragment.OnControlListener() {
            @Override
            public void onPrev() {
                moveToPrevPhoto();
            }

            @Override
            public void onNext() {
                moveToNextPhoto();
            }

            @Override
            public void onDismiss() {
                PhotoActivity.this.dismissLightbox();
            }

            @Override
            public void onTitleChanged() {
                setPhotoTitle();
            }
        });

        final FragmentTransaction fft = getSupportFragmentManager().beginTransaction();
        fft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fft.replace(R.id.lightbox_container, mLightboxfragment);
        fft.disallowAddToBackStack();
        fft.commit();
        // Runs the commit synchronously, so the fragment is normally added by the time
        // showLightbox checks isAdded again.
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * All three indices start at the pager's current item; the first step runs after 500 ms on the
     * slideshow looper and each step then schedules the next.
     */
    private void playSlideShow() {
        setSlideShowMode();
        mSlideShowInterval = Common.getSlideInterval(this);
        mSlideOrder = Common.getSlideOrder(this);
        slideShowRunnable = new SlideShowRunnable();
        itemSelected = nextSelected = prevSelected = gThumbLarge.getCurrentItem();
        slideShowHandler.postDelayed(slideShowRunnable, 500);
    }

    /**
     * Cancels the pending step and returns pager and strip to prevSelected, the item last shown,
     * because itemSelected already names the next slide.
     */
    private void stopSlideShow() {
        resetSlideShowMode();
        slideShowHandler.removeCallbacks(slideShowRunnable);
        itemSelected = prevSelected;
        gThumbLarge.setCurrentItem(itemSelected);
        gThumbSmall.setSelection(itemSelected);
        gThumbSmall.requestFocus();
        setPhotoTitle();
    }

    /**
     * Only creates the runnable; showCurrentPhotoOnRemotePlayer posts it, and it reads the current
     * index when it runs.
     */
    private void playRemotePlayer() {
        remotePlayerRunnable = new RemotePlayerRunnable();
    }

    /**
     * Runs on the slideshow looper, off the UI thread.
     */
    private void showCurrentPhotoOnRemotePlayer() {
        slideShowHandler.post(remotePlayerRunnable);
    }

    /**
     * Stops playback on the current player and drops any remote step still queued.
     */
    private void stopRemotePlay() {
        if (mPlayer != null) mPlayer.stop();
        slideShowHandler.removeCallbacks(remotePlayerRunnable);
    }

    /**
     * Fetches the next page only if loading is enabled, none is running, fewer than
     * LOAD_MORE_BUFFER entries follow selected, and the total exceeds album.size(). The adapters
     * pass album indices and the slideshow passes itemSelected; since the slideshow calls this off
     * the UI thread, the progress bar is shown via uiHandler.
     */
    private void checkLoadMore(int selected) {
        if (mEnableLoadMore && !isLoadingAlbum
                && LOAD_MORE_BUFFER > album.size() - selected
                && getTotalItemCount() > album.size()) {
            uiHandler.post(() -> progressLoadMore.setVisibility(View.VISIBLE));
            isLoadingAlbum = true;
            doLoadAlbumContent();
        }
    }


    /**
     * Shows a one-based position over the total, e.g. itemSelected 4 with 118 items gives "5 /
     * 118"; Locale.US fixes the digit format.
     */
    private void setPhotoTitle() {
        String photoIndexText = String.format(Locale.US, "%d / %d", itemSelected + 1, getTotalItemCount());
        tvPhotoIndex.setText(photoIndexText);
        tvPhotoShowTitle.setText(album.get(itemSelected + subAlbumCount).getTitle());
    }

    /**
     * For an item whose isSimple() is true, calls RoomIOUtils.loadImageItemFromDb on the io
     * scheduler and observes on the ui scheduler.
     */
    private void getFullImageItemProperty() {
        final ImageItem item = album.get(itemSelected + subAlbumCount);
        if (item.isSimple()) {
            Observable.fromCallable(() -> RoomIOUtils.loadImageItemFromDb(item))
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(SchedulerProvider.ui())
                    .subscribe(imageItem -> {});
        }
    }

    /**
     * Landscape: an orientationMode 0 image fits when screenRatio > imageRatio and is cropped
     * otherwise; any other mode fits. Portrait: mode 0 fits; other modes crop when screenRatio >
     * imageRatio. E.g. a landscape screen at 1.78 and a mode-0 image at 1.5 gives FIT_CENTER.
     */
    private ImageView.ScaleType getScaleType(ImageItem imageItem) {
        final float imageRatio = imageItem.getImageRatio();
        final int orientationMode = imageItem.getOrientationMode();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (orientationMode == 0) {
                if (screenRatio > imageRatio) {
                    return ImageView.ScaleType.FIT_CENTER;
                } else {
                    return ImageView.ScaleType.CENTER_CROP;
                }
            } else {
                return ImageView.ScaleType.FIT_CENTER;
            }
        } else {
            if (orientationMode == 0) {
                return ImageView.ScaleType.FIT_CENTER;
            } else {
                if (screenRatio > imageRatio) {
                    return ImageView.ScaleType.CENTER_CROP;
                } else {
                    return ImageView.ScaleType.FIT_CENTER;
                }
            }
        }
    }

    /**
     * Builds a flag array of the album's current size; old flags are copied only when the album
     * grew, so any other size leaves every flag false.
     */
    private void recordThreadCount() {
        final int size = album.size();
        final boolean[] idDownload = new boolean[size];
        if (isLoadThreadStarted != null && size > isLoadThreadStarted.length) {
            System.arraycopy(isLoadThreadStarted, 0, idDownload, 0, isLoadThreadStarted.length);
        }
        isLoadThreadStarted = idDownload;
    }

    private String getPhotoLink() {
        return cm.getPhotoLink(album, album.get(itemSelected + subAlbumCount));
    }

    /**
     * Offline albums share the local copy. Otherwise, when cm.userHasDownloadOriginalPermission()
     * is true and the chosen quality differs from the first share_quality_value entry, the second
     * entry shares the original; in the remaining cases sharePhoto runs.
     */
    private void startSharePhoto() {
        final AbsConnectionManager cm = this.cm;
        final String[] shareQualityValue = getResources().getStringArray(R.array.share_quality_value);
        final String shareQuality = Common.getShareQuality(this);
        if (isOfflineAlbum) {
            shareOfflinePhoto();
        } else {

            if (cm.userHasDownloadOriginalPermission() && shareQuality.compareTo(shareQualityValue[0]) != 0) {
                if (shareQuality.compareTo(shareQualityValue[1]) == 0) {
                    shareOriginal();
                }
            } else {
                sharePhoto();
            }
        }
    }

    /**
     * Each share helper wraps the current item in a one-element list for ImageModel.
     */
    private void shareOfflinePhoto() {
        final ImageItem imgItem = album.get(itemSelected + subAlbumCount);
        List<ImageItem> photoIDList = new ArrayList<>();
        photoIDList.add(imgItem);
        ImageModel.shareOfflinePhoto(photoIDList, PhotoActivity.this, null);
    }

    /**
     * false here and true in shareOriginal is the only difference between the two helpers.
     */
    private void sharePhoto() {
        final ImageItem imgItem = album.get(itemSelected + subAlbumCount);
        List<ImageItem> photoIDList = new ArrayList<>();
        photoIDList.add(imgItem);
        ImageModel.sharePhoto(false, photoIDList, PhotoActivity.this, null);
    }

    private void shareOriginal() {
        final ImageItem imgItem = album.get(itemSelected + subAlbumCount);
        List<ImageItem> photoIDList = new ArrayList<>();
        photoIDList.add(imgItem);
        ImageModel.sharePhoto(true, photoIDList, PhotoActivity.this, null);
    }

    /**
     * The fragment receives the album id, the current item and whether public sharing is allowed.
     */
    private void getShareLink() {
        final ImageItem imgItem = album.get(itemSelected + subAlbumCount);
        GetShareLinkFragment.newInstance(album.getId(), imgItem, mThisAlbumCanPublicShare).show(getSupportFragmentManager(), null);
    }

    /**
     * Passes parallel one-element lists of the item's id and the item itself.
     */
    private void addToSharedAlbum() {
        final ImageItem imgItem = album.get(itemSelected + subAlbumCount);
        List<String> photoIDList = new ArrayList<>();
        List<ImageItem> photoList = new ArrayList<>();
        photoIDList.add(imgItem.getId());
        photoList.add(imgItem);
        ShareLinkAddFragment.newInstance(photoIDList, photoList)
                .show(getSupportFragmentManager(), null);
    }

    /**
     * Used from the menu when cm.isSupportShare() is false; copies the link as plain text with no
     * label and confirms with a toast.
     */
    private void copyLink() {
        final String link = getPhotoLink();
        final ClipboardManager cbm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cbm.setPrimaryClip(ClipData.newPlainText(null, link));
        Toast.makeText(PhotoActivity.this, R.string.copy_link_message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fetches page pageNum + 1 on a ThreadWork worker and appends it in onComplete.
     * loadAlbumResult starts as FAILED_CONNECTION, so an exception whose message matches none of
     * the three known texts ends in the default branch with a load-failure toast.
     */
    private void doLoadAlbumContent() {
        loadAlbumThread = new ThreadWork() {
            AlbumItem.Album albumRet;
            Common.ConnectionInfo loadAlbumResult = Common.ConnectionInfo.FAILED_CONNECTION;

            @Override
            public void onWork() {
                // Read at the start of the work; pageNum changes only in onComplete after success.
                final int page = pageNum + 1;
                try {
                    switch (intentAction) {
                        case INTENT_ACTION_PHOTO_VIEW:
                            if (!isOfflineAlbum) {
                                // The album kind picks the call, checked in this order: smart,
                                // tag, shared, the top-level list by its fixed id, then an
                                // ordinary album.
                                if (album.isSmartAlbum()) {
                                    albumRet = cm.loadSmartAlbumContent(album, page, false);
                                } else if (album.isTagAlbum()) {
                                    albumRet = cm.loadTagAlbumContent((AlbumItem.TagAlbum) PhotoActivity.this.getAlbum(), page);
                                } else if (album.isSharedAlbum()) {
                                    albumRet = cm.loadSharedAlbumContent(album, page);
                                } else if (album.getId().equals("[__TopLevelAlbums__]")) {
                                    albumRet = cm.loadAlbumList(page, false, false);
                                } else {
                                    albumRet = cm.loadAlbumContent(album, page, false, null, null);
                                }
                            }
                            break;
                        case INTENT_ACTION_PHOTO_SEARCH:
                            albumRet = cm.loadSearchResult(query, page);
                            break;
                        case INTENT_ACTION_PHOTO_MOST_RECENT:
                            albumRet = cm.loadMostRecentAlbumContent(mostRecentType, page);
                            break;
                    }
                    // Reached only when no exception was thrown; any of the three caught types
                    // leaves the default result unless its message matches below.
                    loadAlbumResult = Common.ConnectionInfo.SUCCESS;
                } catch (IOException | JsonSyntaxException | JSONException e) {
                    e.printStackTrace();
                    final String message = StringUtils.defaultString(e.getMessage());
                    // A null message becomes "" through defaultString, so the switch never sees
                    // null; matching is exact and case-sensitive.
                    switch (message) {
                        case "Network unreachable":
                            loadAlbumResult = Common.ConnectionInfo.ERROR_NETWORK;
                            break;
                        case "The operation timed out":
                            loadAlbumResult = Common.ConnectionInfo.DS_IS_UNAVAILABLE;
                            break;
                        case "session timeout":
                            loadAlbumResult = Common.ConnectionInfo.SESSION_TIME_OUT;
                            break;
                        default:
                            break;
                    }
                }
            }

            // Clears the guard so checkLoadMore can start another page.
            @Override
            public void postWork() {
                isLoadingAlbum = false;
            }

            // Dispatches on the worker's result: success appends, network and availability errors
            // toast, a session timeout re-logs in and finishes, anything else shows a generic
            // failure.
            @Override
            public void onComplete() {
                switch (loadAlbumResult) {
                    case SUCCESS:
                        // The page's counts replace the album's own and its items are appended in
                        // order; a cast player is given the previous size along with the album.
                        pageNum++;
                        final int prevSize = PhotoActivity.this.album.getItems().size();
                        PhotoActivity.this.album.setSubAlbumCount(albumRet.getSubAlbumCount());
                        PhotoActivity.this.album.setItemCount(albumRet.getItemCount());
                        PhotoActivity.this.album.getItems().addAll(albumRet.getItems());
                        if (mPlayer instanceof ChromecastPlayer) {
                            ((ChromecastPlayer) mPlayer).setData(prevSize, album);
                        }
                        recordThreadCount();
                        // runOnUiThread runs the block at once on the UI thread and posts it
                        // otherwise, so the adapter notifications reach the UI thread whichever
                        // thread calls onComplete.
                        runOnUiThread(() -> {
                            progressLoadMore.setVisibility(View.GONE);
                            smallThumbAdapter.notifyDataSetChanged();
                            largeThumbAdapter.notifyDataSetChanged();
                        });

                        break;
                    case ERROR_NETWORK:
                    case DS_IS_UNAVAILABLE:
                        progressLoadThumb.setVisibility(View.GONE);
                        progressLoadMore.setVisibility(View.GONE);
                        Toast.makeText(PhotoActivity.this, loadAlbumResult.getStringId(),
                                Toast.LENGTH_SHORT).show();
                        break;
                    // Starts the re-login flow and closes this viewer.
                    case SESSION_TIME_OUT:
                        LoginActivity.doTimeOutReLogin(PhotoActivity.this);
                        PhotoActivity.this.finish();
                        break;
                    default:
                        Toast.makeText(PhotoActivity.this, R.string.album_load_fail,
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        loadAlbumThread.startWork();
    }

    /**
     * The item is captured before the worker starts, so the delete targets the item that was
     * current when the user confirmed.
     */
    private void doDeleteOne() {
        final ImageItem imgItem = album.get(itemSelected + subAlbumCount);
        // Offline: deletes the item's local records on the worker; on completion the root album's
        // cached list is cleared unless this album is the root, the item leaves the pager, and an
        // album left empty is deleted as well.
        if (isOfflineAlbum) {
            new ThreadWork() {
                @Override
                public void onWork() {
                    List<ImageItem> list = new ArrayList<>();
                    list.add(imgItem);
                    mOfflineAlbumHandler.deleteLocalImages(list, album.getId());
                }

                @Override
                public void onComplete() {
                    Toast.makeText(PhotoActivity.this, R.string.delete_success, Toast.LENGTH_LONG)
                            .show();

                    final AlbumItem.Album albumRoot = AlbumImageManager.getInstance().get(
                            "__[root_album]__");
                    if (albumRoot != null && !"__[root_album]__".equals(album.getId())) {
                        albumRoot.clear();
                    }

                    removeCurrentItemFromAdapter();
                    if (album.size() == 0) {
                        mOfflineAlbumHandler.deleteAlbumByID(album.getId());
                    }
                }
            }.startWork();
        } else {
            // Online: the delete request runs on the worker, and only on SUCCESS are the item's
            // database rows and cached thumbnails removed there; onComplete then removes it from
            // the pager or shows the result's string.
            final ThreadWork deleteThread = new ThreadWork() {
                Common.ConnectionInfo deleteResult;

                @Override
                public void onWork() {
                    deleteResult = cm.deleteOneItem(imgItem);
                    if (Common.ConnectionInfo.SUCCESS == deleteResult) {
                        final List<ImageItem> photoList = new ArrayList<>();
                        photoList.add(imgItem);
                        RoomIOUtils.deleteImageItemsInDb(photoList).subscribe();
                        ThumbCacheUtil.deleteCacheFile(PhotoActivity.this, photoList);
                    }
                }

                @Override
                public void onComplete() {
                    if (Common.ConnectionInfo.SUCCESS == deleteResult) {
                        Toast.makeText(PhotoActivity.this, R.string.delete_success,
                                Toast.LENGTH_LONG).show();
                        removeCurrentItemFromAdapter();
                    } else {
                        Toast.makeText(PhotoActivity.this, deleteResult.getStringId(),
                                Toast.LENGTH_LONG).show();
                    }
                }
            };
            // ThreadWork shows this dialog while the delete runs.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.delete_progress));
            deleteThread.setProgressDialog(progressDialog);
            deleteThread.startWork();
        }
    }

    /**
     * Removes the current item from the shared album in a task that cannot be cancelled while its
     * progress dialog shows; on success the item leaves the pager, otherwise an error toast uses
     * the result or a generic message.
     */
    private void doRemoveFromShareAlbum() {
        new UnCancelableAsyncTask<Void, Void, Void>(new ProgressDialog(this), getString(R.string.delete_progress)) {

            private ConnectionInfo result;

            @Override
            protected Void doInBackground(Void... params) {
                // The index is read in doInBackground, so it uses itemSelected as it stands when
                // the task runs.
                result = cm.removeShareItems(album.getId(),
                        album.get(itemSelected + subAlbumCount).getId());
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (result == ConnectionInfo.SUCCESS) {
                    Toast.makeText(PhotoActivity.this, R.string.delete_success, Toast.LENGTH_LONG)
                            .show();
                    removeCurrentItemFromAdapter();
                } else {
                    ToastHelper.showError(PhotoActivity.this, result, R.string.str_unknown_error);
                }
            }
        }.execute();
    }

    /**
     * When every permission is granted the download for that request code runs; otherwise the
     * no-permission dialog is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PermissionUtil.areAllGranted(grantResults)) {
            dispatchPermissionGrantedAction(requestCode);
        } else {
            DialogHelper.showNoPermissionDialog(PhotoActivity.this, DIALOG_ID_NO_PERMISSION);
        }
    }

    /**
     * Codes other than the two download codes are ignored.
     */
    private void dispatchPermissionGrantedAction(int requestCode) {
        switch (requestCode) {
            case REQUEST_DOWNLOAD_GALLERY_WRITE_EXTERNAL_PERMISSION:
                doDownloadItemsToGallery();
                break;
            case REQUEST_DOWNLOAD_OFFLINE_WRITE_EXTERNAL_PERMISSION:
                doDownloadItemsToOffline();
                break;
        }
    }

    /**
     * From API level Q no storage permission is requested and the download runs at once; earlier
     * levels request WRITE_EXTERNAL_STORAGE and continue in onRequestPermissionsResult under the
     * same code.
     */
    private void downloadPhotoPermissionCheck(final int request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dispatchPermissionGrantedAction(request);
        } else {
            PermissionUtil.requestPermission(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, request);
        }
    }

    /**
     * Downloads only the current item, wrapped in a one-element list.
     */
    private void doDownloadItemsToGallery() {
        ImageItem item = album.get(itemSelected + subAlbumCount);
        List<ImageItem> photoList = new ArrayList<>();
        photoList.add(item);
        ImageModel.doDownloadItemsToGallery(PhotoActivity.this, photoList);
    }

    /**
     * Like the gallery download, but the album is passed too.
     */
    protected void doDownloadItemsToOffline() {
        ImageItem item = album.get(itemSelected + subAlbumCount);
        List<ImageItem> photoList = new ArrayList<>();
        photoList.add(item);
        ImageModel.doDownloadItemsToOffline(this, album, photoList);
    }

    /**
     * When the fragment is missing or not yet added, it is set up again and this method re-runs
     * 400 ms later; once added, the current item is loaded into it and the controller switches to
     * lightbox mode.
     */
    private void showLightbox() {
        SynologyLog.d(" showLightbox ");
        if (mLightboxfragment == null || !mLightboxfragment.isAdded()) {
            setupLightbox();
            uiHandler.postDelayed(() -> PhotoActivity.this.showLightbox(), 400);
        } else {
            final ImageItem item = album.get(itemSelected + subAlbumCount);
            mLightboxfragment.setupImageItem(item);
            mBrowsingModeController.toLightbox();
        }
    }

    private void dismissLightbox() {
        mBrowsingModeController.toControlMode();
    }

    /**
     * Swaps the slideshow panel in, keeps the screen on, and invalidates the menu so
     * onPrepareOptionsMenu shows only the slideshow group.
     */
    private void setSlideShowMode() {
        slideshowPanel.setVisibility(View.VISIBLE);
        normalPanel.setVisibility(View.INVISIBLE);
        mIsPlayingSlideShow = true;
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
        slideshowPanel.getRootView().requestLayout();
        supportInvalidateOptionsMenu();
    }

    /**
     * Reverses setSlideShowMode, returns to control mode, clears both slide views and redraws the
     * strip so its border matches the restored item.
     */
    private void resetSlideShowMode() {
        mIsPlayingSlideShow = false;
        slideshowPanel.setVisibility(View.INVISIBLE);
        normalPanel.setVisibility(View.VISIBLE);
        mBrowsingModeController.toControlMode();
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
        slideshowPanel.getRootView().requestLayout();

        for (ImageView imageView : mSlideShowImageViews) {
            imageView.setImageBitmap(null);
        }
        smallThumbAdapter.notifyDataSetChanged();
        supportInvalidateOptionsMenu();
    }

    /**
     * Prefetches the next slide's large thumbnail into the image pipeline's disk cache, so the
     * later load can be served from disk.
     */
    private void preLoad(int position) {
        final int photoIndex = position + subAlbumCount;
        final ImageItem item = album.get(photoIndex);
        final String thumbStatus = item.getThumbStatus();

        // && binds tighter than ||: offline albums and cm.isHaveWebApi() false always prefetch;
        // otherwise only a non-empty status other than "preview" or "broken" does. This is the
        // same test instantiateItem uses.
        if (isOfflineAlbum
                || !cm.isHaveWebApi()
                || !TextUtils.isEmpty(thumbStatus) && !thumbStatus.equals("preview") && !thumbStatus.equals("broken")) {
            final String thumbUrl = Common.getThumbUrl(item.getThumbUrl(largeThumbType), item.getOriginIP());
            final ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(thumbUrl))
                    .setAutoRotateEnabled(true)
                    .build();
            Fresco.getImagePipeline().prefetchToDiskCache(imageRequest, null);
        }
    }

    /**
     * Offline videos open their stored URL in an external ACTION_VIEW player, with a toast for an
     * empty URL or no app to handle it. Online, a player that is not a VideoPlayer also goes to an
     * external player; other players open RemotePlayerActivity with the album key and the video's
     * full-list index.
     */
    private void playVideo(final AlbumItem.Video video) {
        if (isOfflineAlbum) {
            final String url = video.getVideoUrl();
            SynologyLog.d(" play local video : " + url);
            if (TextUtils.isEmpty(url)) {
                Toast.makeText(this, R.string.error_play_video, Toast.LENGTH_SHORT).show();
                return;
            }

            SynologyLog.d(" play local video uri : " + Uri.parse(url));
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), "video/*");

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.error_play_video, Toast.LENGTH_SHORT).show();
            }
        } else {
            // A null player is handled like a non-video player; the URL comes from cm.getVideoUrl.
            if (mPlayer == null || !(mPlayer instanceof VideoPlayer)) {
                final String url = cm.getVideoUrl(this, video, false);
                SynologyLog.d(" play video uri : " + Uri.parse(url));
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "video/*");

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, R.string.error_play_video, Toast.LENGTH_SHORT).show();
                }
            } else if (mPlayer instanceof ChromecastPlayer) {
                // The cast service must report both isConnected and isApplicationStarted before
                // the remote player activity is opened.
                if (!ChromecastControlService.getInstance().isConnected() || !ChromecastControlService.getInstance().isApplicationStarted()) {
                    Toast.makeText(this, R.string.error_play_video, Toast.LENGTH_SHORT).show();
                } else {
                    final Bundle params = new Bundle();
                    params.putString("albumMapKey", album.getAlbumMapKey());
                    params.putInt("video", itemSelected + subAlbumCount);
                    // The player is registered with RemotePlayerManager before the activity is
                    // launched.
                    RemotePlayerManager.getInstance(this).setSelectedPlayer(mPlayer);

                    Intent intent = new Intent(this, RemotePlayerActivity.class);
                    intent.putExtras(params);
                    startActivityForResult(intent, REQUEST_CODE_REMOTE_PLAYER);
                }
            } else {
                // Any other VideoPlayer opens the remote player activity with no connection check.
                final Bundle params = new Bundle();
                params.putString("albumMapKey", album.getAlbumMapKey());
                params.putInt("video", itemSelected + subAlbumCount);
                RemotePlayerManager.getInstance(this).setSelectedPlayer(mPlayer);
                Intent intent = new Intent(this, RemotePlayerActivity.class);
                intent.putExtras(params);
                startActivityForResult(intent, REQUEST_CODE_REMOTE_PLAYER);
            }
        }
    }

    /**
     * A running slideshow is stopped on pause, so returning to the activity shows the normal
     * viewer at the last shown item.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mIsKillBySystem) return;

        if (mIsPlayingSlideShow) {
            stopSlideShow();
        }
    }

    /**
     * Stops any page fetch and returns the current pager index as selected_index with RESULT_OK;
     * this replaces the empty result set by removeCurrentItemFromAdapter, and also runs for the
     * restore case.
     */
    @Override
    public void finish() {
        if (loadAlbumThread != null) {
            loadAlbumThread.stopThread();
        }
        final Intent result = new Intent();
        result.putExtra("selected_index", itemSelected);
        setResult(Activity.RESULT_OK, result);
        super.finish();
    }

    /**
     * Recomputes screenRatio and re-picks the scale type of the front slide view from
     * prevSelected, the item it shows; pager pages keep the scale type chosen when they were
     * instantiated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final int prevSelected = this.prevSelected;
        setScreenRatio();
        final ImageItem imageItem = album.get(prevSelected + subAlbumCount);
        mSlideShowImageViews[mSlideShowImageCurrent].setScaleType(getScaleType(imageItem));
        supportInvalidateOptionsMenu();
    }

    private void showChoosePlayerDialog() {
        PlayerManager.getInstance().showChoosePlayerDialog(this);
    }

    /**
     * Last positions reported by strip and pager; -1 until onCreate sets both to itemSelected.
     */
    private int smallPos = -1;
    private int largePos = -1;

    /**
     * Syncs itemSelected with the pager first so every action targets the visible item; a
     * slideshow starts only from a photo, and every item id is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        itemSelected = gThumbLarge.getCurrentItem();
        final ImageItem imgItem = album.get(itemSelected + subAlbumCount);
        final int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_info:
                showLightbox();
                break;
            case R.id.menu_slide:
                if (ItemType.PHOTO == imgItem.getItemType()) {
                    playSlideShow();
                }
                break;
            case R.id.menu_slideshow_pause:
                stopSlideShow();
                break;
            case R.id.menu_download_to_offline:
                downloadPhotoPermissionCheck(REQUEST_DOWNLOAD_OFFLINE_WRITE_EXTERNAL_PERMISSION);
                break;
            case R.id.menu_download_to_gallery:
                downloadPhotoPermissionCheck(REQUEST_DOWNLOAD_GALLERY_WRITE_EXTERNAL_PERMISSION);
                break;
            case R.id.menu_delete:
                showDialog(DIALOG_DELETE);
                break;
            case R.id.menu_move:
                doChooseMoveDestination();
                break;
            case R.id.share_photo:
                startSharePhoto();
                break;
            case R.id.get_share_link:
                if (cm.isSupportShare()) {
                    getShareLink();
                } else {
                    copyLink();
                }
                break;
            case R.id.add_to_shared_album:
                addToSharedAlbum();
                break;
            case R.id.menu_set_cover:
                setCover();
                break;
            case R.id.menu_remote_play:
                showChoosePlayerDialog();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * During a slideshow only the slideshow group shows and nothing else is evaluated. Otherwise
     * items get a default and later checks only hide or retitle them, so the offline, upload and
     * download-permission checks near the end override earlier shows.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        if (menu == null) return true;
        if (mIsPlayingSlideShow) {
            menu.setGroupVisible(R.id.menu_group_photo_normal, false);
            menu.setGroupVisible(R.id.menu_group_photo_slideshow, true);
            return true;
        } else {
            menu.setGroupVisible(R.id.menu_group_photo_normal, true);
            menu.setGroupVisible(R.id.menu_group_photo_slideshow, false);
        }
        // A tagId extra marks a tag album; the info button and set-cover are hidden for it.
        final boolean isTagAlbum = getIntent().getExtras().containsKey("tagId");
        final boolean showInfoBtn = (cm.showDetail() || isOfflineAlbum) && !mBrowsingModeController.isLightboxMode() && !isTagAlbum;

        menu.findItem(R.id.menu_info).setVisible(showInfoBtn);
        boolean isVideo = ItemType.VIDEO == album.get(itemSelected + subAlbumCount).getItemType();
        // Slideshow is offered only for a non-video current item.
        boolean showSlideBtn = !mIsPlayingSlideShow && !isVideo;
        menu.findItem(R.id.menu_slide).setVisible(showSlideBtn);

        boolean shouldShowMoveOption = cm.isHaveWebApi();
        menu.findItem(R.id.menu_move).setVisible(shouldShowMoveOption);


        itemSelected = gThumbLarge.getCurrentItem();
        // For a video, download and share follow cm.isSupportDownloadVideo() and the info item is
        // retitled; a photo shows all of them.
        if (isVideo) {
            boolean isSupportDownloadVideo = cm.isSupportDownloadVideo();
            menu.findItem(R.id.menu_download_to_gallery).setVisible(isSupportDownloadVideo);
            menu.findItem(R.id.menu_download_to_offline).setVisible(isSupportDownloadVideo);
            menu.findItem(R.id.menu_info).setTitle(R.string.video_info);
            menu.findItem(R.id.share_photo).setVisible(isSupportDownloadVideo);
        } else {
            menu.findItem(R.id.menu_download_to_gallery).setVisible(true);
            menu.findItem(R.id.menu_download_to_offline).setVisible(true);
            menu.findItem(R.id.menu_info).setTitle(R.string.photo_info);
            menu.findItem(R.id.share_photo).setVisible(true);

        }
        // Add to shared album needs public sharing for this album, the is_share_link extra, an
        // online album and social sharing or admin.
        if (!mThisAlbumCanPublicShare || !isShareLink || isOfflineAlbum || !(cm.isAllowSocialShare() || cm.isAdmin())) {
            menu.findItem(R.id.add_to_shared_album).setVisible(false);
        }
        // In a shared album delete is hidden for a public shared album and otherwise retitled as
        // remove, which DIALOG_DELETE routes to doRemoveFromShareAlbum; move is always hidden.
        if (album.isSharedAlbum()) {
            if (album.getIsPublicSharedAlbum()) {
                menu.findItem(R.id.menu_delete).setVisible(false);
            } else {
                menu.findItem(R.id.menu_delete).setTitle(R.string.str_remove_from_shared_album);
            }
            menu.findItem(R.id.menu_move).setVisible(false);
        } else {
            // Delete and move keep their earlier state only for a non-tag, non-smart album that
            // isManager() reports as managed; every other album hides both.
            if (!isTagAlbum && album.isManager() && !album.isSmartAlbum()) {
            } else {
                menu.findItem(R.id.menu_delete).setVisible(false);
                menu.findItem(R.id.menu_move).setVisible(false);
            }
        }
        // Offline albums hide the download, move and share-link items regardless of what was set
        // above.
        if (isOfflineAlbum) {
            menu.findItem(R.id.menu_download_to_gallery).setVisible(false);
            menu.findItem(R.id.menu_download_to_offline).setVisible(false);
            menu.findItem(R.id.menu_move).setVisible(false);
            menu.findItem(R.id.get_share_link).setVisible(false);
            menu.findItem(R.id.add_to_shared_album).setVisible(false);
        }
        // Share is hidden without upload rights or for a guest when guest upload is off.
        if (!(cm.isAllowSocialUpload() || cm.isAdmin()) || (!cm.isAllowSocialUploadGuest() && cm.isGuest())) {
            menu.findItem(R.id.share_photo).setVisible(false);
        }
        // Downloads need admin or original-download permission.
        if (!cm.isAdmin() && !cm.userHasDownloadOriginalPermission()) {
            menu.findItem(R.id.menu_download_to_gallery).setVisible(false);
            menu.findItem(R.id.menu_download_to_offline).setVisible(false);
        }

        // The share submenu's header is cleared, and the whole share menu hides when none of its
        // three children is visible.
        MenuItem googleMenu = menu.findItem(R.id.menu_share);
        if (googleMenu != null && googleMenu.hasSubMenu()) {
            googleMenu.getSubMenu().clearHeader();
        }
        if (!menu.findItem(R.id.share_photo).isVisible() && !menu.findItem(R.id.get_share_link).isVisible() && !menu.findItem(R.id.add_to_shared_album).isVisible()) {
            menu.findItem(R.id.menu_share).setVisible(false);
        }
        // Set-cover is hidden first, then shown with a title matching the setCover branch that
        // would run: offline album, ordinary managed album other than the top-level key, or smart
        // album for an admin.
        boolean canSetCover = !album.isSharedAlbum() && !isTagAlbum && !isOfflineAlbum && !album.isSmartAlbum();
        menu.findItem(R.id.menu_set_cover).setVisible(false);
        if (isOfflineAlbum) {
            menu.findItem(R.id.menu_set_cover).setVisible(true);
            menu.findItem(R.id.menu_set_cover).setTitle(R.string.set_as_downloaded_cover);
        } else if (canSetCover) {
            if (cm.isSupportSetAlbumCover() && album.isManager() && !"[__TopLevelAlbums__]".equals(album.getAlbumMapKey())) {
                menu.findItem(R.id.menu_set_cover).setVisible(true);
                menu.findItem(R.id.menu_set_cover).setTitle(R.string.set_as_cover);
            }
        } else if (album.isSmartAlbum() && cm.isSupportSetSmartAlbumCover() && cm.isAdmin()) {
            menu.findItem(R.id.menu_set_cover).setVisible(true);
            menu.findItem(R.id.menu_set_cover).setTitle(R.string.set_as_smart_cover);
        }
        // Kept so updateAirplayStatus can retint and show or hide the remote-play item later.
        mMenuItemAirPlay = menu.findItem(R.id.menu_remote_play);
        updateAirplayStatus();

        return true;
    }

    /**
     * Inflates the menu; delete is hidden when cm.isSupportDelete() is false, and
     * onPrepareOptionsMenu handles the rest.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mIsKillBySystem) return true;
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_menu, menu);

        if (!cm.isSupportDelete()) {
            menu.findItem(R.id.menu_delete).setVisible(false);
        }

        return true;
    }

    /**
     * Builds the delete confirmation and the cast-disconnect alert; unknown ids go to the base
     * class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_DELETE:
                return new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.delete)
                        .setMessage(R.string.delete_one_confirm)
                        .setPositiveButton(R.string.yes, (dialog, whichButton) -> {
                            // The same confirmation removes the item from a shared album but
                            // deletes it everywhere else.
                            if (album.isSharedAlbum()) {
                                doRemoveFromShareAlbum();
                            } else {
                                doDeleteOne();
                            }
                        })
                        .setNegativeButton(R.string.no, null).create();
            // Informational only; the player was already switched back in onDisconnect.
            case DIALOG_CHROMECAST_DISCONNECTED:
                return new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.error)
                        .setMessage(R.string.error_chromecast_disconnect)
                        .setPositiveButton(R.string.yes, null).create();
            default:
                break;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Only RESULT_OK results are handled, and super runs last for every result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PREFERENCE:
                    setThumbType();
                    refresh();
                    break;
                case REQUEST_CODE_CHOOSE_MOVE_ALBUM:
                    this.doMoveItem(data);
                    break;
                // An action extra of "disconnect" runs onDisconnect; with no data and a cast
                // player, this activity registers again as the disconnect callback.
                case REQUEST_CODE_REMOTE_PLAYER:
                    if (data != null) {
                        String action = data.getStringExtra("action");
                        if (!StringUtils.isEmpty(action) && action.equals("disconnect")) {
                            onDisconnect();
                        }
                    } else if (mPlayer instanceof ChromecastPlayer) {
                        ChromecastControlService.getInstance().setDisconnectCallback(PhotoActivity.this);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Search goes through only when cm.isSearchEnabled() is true; otherwise a toast explains and
     * the request is refused.
     */
    @Override
    public boolean onSearchRequested() {
        if (cm.isSearchEnabled()) {
            return super.onSearchRequested();
        } else {
            Toast.makeText(this, R.string.search_not_supported, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Back and Enter first leave a slideshow or the lightbox and consume the key; only from
     * control or full-screen mode do they reach the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ENTER:
                if (mIsPlayingSlideShow) {
                    stopSlideShow();
                    mBrowsingModeController.toControlMode();
                } else if (mBrowsingModeController.isLightboxMode()) {
                    mBrowsingModeController.toControlMode();
                    // The lightbox fragment is told to update after it is hidden.
                    Fragment lightbox = getSupportFragmentManager().findFragmentById(R.id.lightbox_container);
                    if (lightbox instanceof LightboxFragment) {
                        ((LightboxFragment) lightbox).updateLightBox();
                    }
                } else {
                    return super.onKeyDown(keyCode, event);
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * LargeThumbAdapter.getItemPosition looks each page's item up again, so notifying it drops or
     * moves pages whose items changed.
     */
    public void refresh() {
        smallThumbAdapter.notifyDataSetChanged();
        largeThumbAdapter.notifyDataSetChanged();
        setPhotoTitle();
    }

    /**
     * Sets the current item as cover through SetAlbumCoverTask with its flag true; setAlbumCover
     * passes false.
     */
    private void setSmartAlbumCover() {
        SetAlbumCoverTask task = new SetAlbumCoverTask(album.get(subAlbumCount + itemSelected), album, true);
        task.execute();
    }

    /**
     * Updates the offline album's cover on a background thread and toasts the boolean result on
     * the UI thread.
     */
    private void setOfflineAlbumCover() {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return OfflineAlbumHandler.getInstance().updateAlbumCover(album.get(subAlbumCount + itemSelected), album);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                notifySetCoverResult(result);
            }
        };
        task.execute();
    }

    /**
     * Runs for albums that are not smart, offline, shared or tag albums.
     */
    private void setAlbumCover() {
        SetAlbumCoverTask task = new SetAlbumCoverTask(album.get(subAlbumCount + itemSelected), album, false);
        task.execute();
    }

    /**
     * true gives the success toast, false the edit-failure toast.
     */
    private void notifySetCoverResult(boolean result) {
        if (result) {
            Toast.makeText(this, R.string.set_cover_success, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.edit_album_property_failure, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shared and tag albums take the empty branch and nothing happens; onPrepareOptionsMenu hides
     * set-cover for them.
     */
    private void setCover() {
        if (this.album.isSmartAlbum()) {
            setSmartAlbumCover();
        } else if (this.isOfflineAlbum) {
            setOfflineAlbumCover();
        } else if (this.album.isSharedAlbum() || this.album.isTagAlbum()) {

        } else {
            setAlbumCover();
        }
    }

    /**
     * Opens the album chooser in move mode with this album's share path; the result arrives in
     * doMoveItem through REQUEST_CODE_CHOOSE_MOVE_ALBUM.
     */
    private void doChooseMoveDestination() {
        Intent i = new Intent(this, UploadChooseAlbum.class);
        Bundle b = new Bundle();
        b.putString("source_path", album.getSharePath());
        b.putBoolean("is_move_mode", true); // let UploadChooseAlbum know that this is a move
        i.putExtras(b);
        startActivityForResult(i, REQUEST_CODE_CHOOSE_MOVE_ALBUM);
    }

    /**
     * A move into the same folder is refused with the conflict dialog: either the paths match, or
     * this album's share path is empty and "/" was chosen.
     */
    private void doMoveItem(final Intent result) {
        final String sharePath = result.getStringExtra("share_path");
        if ((album.getSharePath().isEmpty() && sharePath.equals("/"))
                || sharePath.equals(album.getSharePath())) { // do nothing just notify same folder
            illegalMoveOperation();
            return;
        }
        final String photoID = album.get(itemSelected + subAlbumCount).getId();
        final String albumID = result.getStringExtra("id");
        final ThreadWork moveThread = new ThreadWork() {
            Common.ConnectionInfo moveImageResult;

            @Override
            public void onWork() {
                // An empty photo id counts as success without sending a request.
                if (photoID.length() > 0) {
                    moveImageResult = cm.movePhoto(photoID, albumID, "overwrite");
                } else {
                    moveImageResult = Common.ConnectionInfo.SUCCESS;
                }
            }

            @Override
            public void onComplete() {
                // On success the destination album, or the top-level list when no key came back,
                // is marked dirty if cached, and the item leaves this pager.
                if (Common.ConnectionInfo.SUCCESS == moveImageResult) {
                    String albumKey = result.getStringExtra("albumMapKey");
                    if (TextUtils.isEmpty(albumKey)) {
                        albumKey = "[__TopLevelAlbums__]";
                    }
                    if (imAlbum.containsKey(albumKey)) {
                        imAlbum.get(albumKey).setDirty(true);
                    }
                    removeCurrentItemFromAdapter();
                }
            }
        };
        // Cancelling the dialog stops the worker; touching outside does not cancel it.
        final ProgressDialog myDialog = new ProgressDialog(this);
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                moveThread.stopThread();
                myDialog.dismiss();
            }
        });
        myDialog.setMessage(getString(R.string.loading_progress));
        moveThread.setProgressDialog(myDialog);
        moveThread.startWork();
    }

    /**
     * Removes the current entry and stores the album under its key again. With no non-album
     * entries left the activity finishes; if the removed entry was the last, the index steps back
     * one, e.g. 2 sub-albums and 5 items (size 7), removing itemSelected 4 at index 6 leaves size
     * 6, so itemSelected becomes 3. Otherwise the next item slides into the same index.
     */
    private void removeCurrentItemFromAdapter() {
        int removeIndex = itemSelected + subAlbumCount;
        album.remove(removeIndex);
        imAlbum.put(album.getAlbumMapKey(), album);

        // Finishing here still returns selected_index, since finish sets its own result.
        if (album.size() - subAlbumCount <= 0) {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        } else if (album.size() == removeIndex) {
            --itemSelected;
            refresh();
        } else {
            refresh();
        }
    }

    /**
     * Builds a new dialog on every call instead of going through showDialog.
     */
    private void illegalMoveOperation() {
        createDialog(DIALOG_ILLEGAL_MOVE_OPERATION).show();
    }

    /**
     * Returns null for any id other than DIALOG_ILLEGAL_MOVE_OPERATION.
     */
    protected Dialog createDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ILLEGAL_MOVE_OPERATION:
                dialog = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.error)
                        .setMessage(R.string.error_copymove_conflict)
                        .setPositiveButton(R.string.ok, (dialog1, whichButton) -> {
                        }).create();
                break;
            default:
                break;
        }
        return dialog;
    }

    /**
     * With load-more enabled, the album's item count minus sub-albums, e.g. 120 with 2 sub-albums
     * gives 118; otherwise album.size().
     */
    private int getTotalItemCount() {
        return mEnableLoadMore ? album.getItemCount() - subAlbumCount : album.size();
    }

    @Override
    public void onDialogResult(int dialogID, int resultID, Bundle bundle) {

    }

    /**
     * Runs on the slideshow looper and reads the index when it runs, not when it was posted, so it
     * shows whatever item is current then.
     */
    private class RemotePlayerRunnable implements Runnable {
        @Override
        public void run() {
            final ImageItem imageItem = album.get(itemSelected + subAlbumCount);
            mPlayer.showPhoto(imageItem);
        }
    }

    /**
     * One slideshow step on the background looper: picks the next photo index, prefetches it,
     * hands the current item to the UI thread and schedules itself again.
     */
    private class SlideShowRunnable implements Runnable {

        Random random = new Random();

        @Override
        public void run() {
            checkLoadMore(itemSelected);
            final int photoIndex = itemSelected + subAlbumCount;
            final ImageItem imageItem = album.get(photoIndex);
            // Number of non-album entries, i.e. the range slide indices wrap around.
            final int slideShow = album.size() - subAlbumCount;
            nextSelected = itemSelected + 1;
            // Random order adds 0 to slideShow - 2 extra steps, so the next index never equals the
            // current before the video skip; e.g. 10 items at index 7 with a draw of 5 gives (8 +
            // 5) % 10 = 3. The 1 != slideShow test avoids random.nextInt(0), which throws.
            if (Common.SlideOrder.RANDOM == mSlideOrder && 1 != slideShow) {
                nextSelected += random.nextInt(slideShow - 1);
            }
            nextSelected %= slideShow;
            // Videos are skipped forward, wrapping past the last item to index 0.
            while (ItemType.VIDEO == album.get(nextSelected + subAlbumCount).getItemType()) {
                nextSelected++;
                nextSelected %= slideShow;
            }
            preLoad(nextSelected);
            // The title is set while itemSelected still names the item being shown; then
            // prevSelected keeps that item and itemSelected moves on to the next.
            runOnUiThread(() -> {
                setPhotoTitle();
                prevSelected = itemSelected;
                itemSelected = nextSelected;
            });
            // The item is captured here on the slideshow thread and passed by value, so the UI
            // step shows it even after itemSelected has advanced.
            uiHandler.post(new UpdateUIRunnable(imageItem));
            // Repeats every mSlideShowInterval ms until stopSlideShow removes the runnable.
            slideShowHandler.postDelayed(slideShowRunnable, mSlideShowInterval);
        }
    }

    /**
     * Runs on the UI thread: sends the item to the current player, loads it into the other view of
     * the pair, brings that view forward and cross-fades, hiding the old view when its fade-out
     * ends.
     */
    private class UpdateUIRunnable implements Runnable {
        private final ImageItem item;

        public UpdateUIRunnable(ImageItem item) {
            this.item = item;
        }

        @Override
        public void run() {
            mPlayer.showPhoto(item);
            final ImageView oldView = mSlideShowImageViews[mSlideShowImageCurrent];
            // The front index alternates 0, 1, 0 because the pair has length 2.
            mSlideShowImageCurrent++;

            if (mSlideShowImageCurrent == mSlideShowImageViews.length) {
                mSlideShowImageCurrent = 0;
            }

            // A failed load ends a running slideshow on the UI thread; it is ignored when no
            // slideshow is running.
            BaseRequestListener listener = new BaseRequestListener() {
                @Override
                public void onRequestFailure(ImageRequest request, String requestId, Throwable throwable, boolean isPrefetch) {
                    if (mIsPlayingSlideShow) {
                        runOnUiThread(() -> stopSlideShow());
                    }
                }
            };

            // Loads the item into the view that is about to come to the front, using both
            // thumbnail types.
            FrescoUtil.showLowResFirstPhoto(mSlideShowImageViews[mSlideShowImageCurrent], item, smallThumbType, largeThumbType, listener, null);

            final ImageView newView = mSlideShowImageViews[mSlideShowImageCurrent];
            newView.setScaleType(getScaleType(item));
            // Bringing the new view to the front lets it fade in above the old one.
            newView.bringToFront();
            Animation animationFadeIn = AnimationUtils.loadAnimation(PhotoActivity.this, R.anim.fade_in);
            newView.startAnimation(animationFadeIn);
            newView.setVisibility(View.VISIBLE);
            Animation animationFadeOut = AnimationUtils.loadAnimation(PhotoActivity.this,
                    R.anim.fade_out);
            animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    oldView.setVisibility(View.INVISIBLE);
                }
            });
            // The old view stays visible during its fade and becomes invisible only when the
            // animation ends.
            oldView.startAnimation(animationFadeOut);
        }
    }

    /**
     * Strip adapter over the non-album entries: position p shows album entry p + subAlbumCount,
     * and getItemId returns that album index.
     */
    private class SmallThumbAdapter extends BaseAdapter {
        private final Context context;
        private final LayoutInflater inflater;

        public SmallThumbAdapter(Context c) {
            context = c;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return album.size() - subAlbumCount;
        }

        @Override
        public Object getItem(int position) {
            return album.get(position + subAlbumCount);
        }

        @Override
        public long getItemId(int position) {
            return position + subAlbumCount;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;

            // Standard holder pattern: a new row caches its child views in the tag, and a recycled
            // row reads them back.
            if (null == convertView) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.photo_gallery_item, null);
                holder.thumb = view.findViewById(R.id.album_item_icon);
                holder.infoLayout = view.findViewById(R.id.info_layout);
                holder.border = view.findViewById(R.id.gallery_item_border);
                holder.duration = view.findViewById(R.id.video_duration);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            final int photoIndex = subAlbumCount + position;
            final ImageItem item = album.get(photoIndex);
            final String thumbUrl = Common.getThumbUrl(item.getThumbUrl(smallThumbType), item.getOriginIP());

            // An item with no thumbnail URL shows its resource icon instead of a network load.
            if (TextUtils.isEmpty(thumbUrl)) {
                holder.thumb.setImageResource(item.getThumbResId());
                holder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                // Strip thumbnails use the small disk cache and are decoded at most
                // gThumbSmallWidth square.
                final ImageRequest imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(thumbUrl))
                        .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                        .setResizeOptions(new ResizeOptions(Common.gThumbSmallWidth, Common.gThumbSmallWidth))
                        .build();

                // Passing the old controller lets the recycled drawee reuse it instead of starting
                // from scratch.
                final AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .setOldController(holder.thumb.getController())
                        .setAutoPlayAnimations(true)
                        .build();

                holder.thumb.setController(controller);
                holder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            // Photos and albums hide the info layout; videos show it with their duration.
            if (ItemType.PHOTO == item.getItemType() || ItemType.ALBUM == item.getItemType()) {
                holder.infoLayout.setVisibility(View.GONE);
            } else if (ItemType.VIDEO == item.getItemType()) {
                final AlbumItem.Video video = (AlbumItem.Video) item;
                holder.infoLayout.setVisibility(View.VISIBLE);
                holder.duration.setText(video.getDuration());
            }
            // The border marks the pager's current item, which is why the adapter is notified
            // after each selection change.
            if (gThumbLarge.getCurrentItem() == position) {
                holder.border.setBackgroundResource(R.drawable.photo_select);
            } else {
                holder.border.setBackgroundResource(0);
            }
            // Drawing strip items near the loaded end can start the next page load.
            checkLoadMore(photoIndex);
            return view;
        }

        private class ViewHolder {
            SimpleDraweeView thumb;
            View border;
            TextView duration;
            View infoLayout;
        }
    }

    /**
     * Pager adapter over the non-album entries; each page is inflated new, tagged with its
     * ImageItem, and removed in destroyItem.
     */
    private class LargeThumbAdapter extends PagerAdapter {

        Context context;
        LayoutInflater inflater;

        LargeThumbAdapter(Context c) {
            context = c;
            inflater = LayoutInflater.from(c);
        }

        /**
         * Each page's tag holds its ImageItem; after a data change the page moves to the item's
         * new index, or is dropped with POSITION_NONE when indexOf returns -1 and the result is
         * negative.
         */
        @Override
        public int getItemPosition(Object object) {
            View view = (View) object;
            ImageItem item = (ImageItem) view.getTag();
            int index = album.getItems().indexOf(item) - subAlbumCount;
            if (index >= 0) return index;
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return album.size() - subAlbumCount;
        }

        /**
         * Chooses the page's scale type from its item, shows a play button for videos, loads the
         * photo or a placeholder, and installs the zoom and tap listeners.
         */
        @Override
        public View instantiateItem(ViewGroup container, int position) {
            SynologyLog.d(" position: " + position);
            // Inflated with the container as parent but not attached; addView below attaches it.
            final View convertView = inflater.inflate(R.layout.photo_large, container, false);
            final PhotoDraweeView photoView = convertView.findViewById(R.id.photoView);
            final ImageView playButton = convertView.findViewById(R.id.ibtn_play);

            final int photoIndex = position + subAlbumCount;
            final ImageItem item = album.get(photoIndex);
            convertView.setTag(item);
            photoView.setScaleType(getScaleType(item));

            // Only video pages get a play button; its listener plays the pager's current item.
            if (ItemType.VIDEO == item.getItemType()) {
                playButton.setVisibility(View.VISIBLE);
                playButton.setOnClickListener(new OnPlayButtonClickListener());
            } else {
                playButton.setVisibility(View.GONE);
            }
            // && binds tighter than ||: offline albums and cm.isHaveWebApi() false always load the
            // photo; otherwise only a non-empty status other than "preview" or "broken" does.
            final String thumbStatus = item.getThumbStatus();
            if (isOfflineAlbum
                    || !cm.isHaveWebApi()
                    || !TextUtils.isEmpty(thumbStatus)
                    && !thumbStatus.equals("preview") && !thumbStatus.equals("broken")) {
                FrescoUtil.showLowResFirstPhoto(photoView, item, smallThumbType, largeThumbType, null, null);
            } else {
                // An empty or "preview" status shows the loading placeholder and "broken" shows
                // the broken image.
                if (TextUtils.isEmpty(thumbStatus) || thumbStatus.equals("preview")) {
                    photoView.setImageResource(R.drawable.default_loading);
                } else if (thumbStatus.equals("broken")) {
                    photoView.setImageResource(R.drawable.default_broken);
                }
            }
            container.addView(convertView);
            // Building pages near the loaded end can start the next page load.
            checkLoadMore(photoIndex);


            photoView.setOnDoubleTapListener(new MyOnPhotoDoubleTapListener(photoView.getAttacher()));
            // Taps in the outer tenth of the width step pages and taps elsewhere toggle
            // full-screen; e.g. width 1000 and x 50 gives 0.05, the previous photo.
            photoView.setOnViewTapListener((view, x, y) -> {
                final float imageWidth = view.getWidth();
                final float ratio = x / imageWidth;
                if (ratio < 0.1f) {
                    moveToPrevPhoto();
                } else if (ratio > 0.9f) {
                    moveToNextPhoto();
                } else {
                    if (mBrowsingModeController.isFullScreenMode()) {
                        mBrowsingModeController.toControlMode();
                    } else {
                        mBrowsingModeController.toFullScreenMode();
                    }
                }
            });

            return convertView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Plays the pager's current item when it is a video, not necessarily the page the button
         * was inflated in.
         */
        private class OnPlayButtonClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                itemSelected = gThumbLarge.getCurrentItem();
                ImageItem item = album.get(itemSelected + subAlbumCount);
                if (ItemType.VIDEO == item.getItemType()) {
                    AlbumItem.Video video = (AlbumItem.Video) item;
                    playVideo(video);
                }
            }
        }
    }

    /**
     * Three modes: Control shows action bar, status bar and strip; Lightbox shows strip and
     * lightbox, with the bars only on tablets; FullScreen hides all of them. changeMode compares
     * what the callbacks report as showing with what the target mode wants and only shows or hides
     * what differs.
     */
    private static class BrowsingModeController {
        Callbacks mCallbacks;

        /**
         * Starts as FullScreen, though nothing is applied until the first changeMode call.
         */
        BrowsingMode mMode = BrowsingMode.FullScreen;

        private enum BrowsingMode {
            FullScreen,
            Control,
            Lightbox
        }

        /**
         * Implemented by PhotoActivity in setupBrowsingMode; the is* methods report current view
         * state and the show and hide methods change it.
         */
        public interface Callbacks {

            void showActionBar();

            void hideActionBar();

            void showSmall();

            void hideSmall();

            void showLightbox();

            void hideLightbox();

            void showStatusBar();

            void hideStatusBar();

            boolean isShowingActionBar();

            boolean isShowingSmall();

            boolean isShowingLightbox();

            boolean isForTablet();

            void onChangeMode(BrowsingMode oldMode, BrowsingMode newMode);
        }

        public boolean isFullScreenMode() {
            return mMode == BrowsingMode.FullScreen;
        }

        public boolean isLightboxMode() {
            return mMode == BrowsingMode.Lightbox;
        }

        public void toFullScreenMode() {
            changeMode(BrowsingMode.FullScreen);
        }

        public void toControlMode() {
            changeMode(BrowsingMode.Control);
        }

        public void toLightbox() {
            changeMode(BrowsingMode.Lightbox);
        }

        public void setCallbacks(Callbacks callbacks) {
            mCallbacks = callbacks;
        }

        /**
         * The status bar follows the action bar in both directions; onChangeMode fires only when
         * the mode really changes, while views are still synced on a repeat call.
         */
        private void changeMode(BrowsingMode toMode) {
            boolean isShowingActionBar = mCallbacks.isShowingActionBar();
            boolean isToShowActionBar = isToShowActionBar(toMode);
            if (!isShowingActionBar && isToShowActionBar) {
                mCallbacks.showActionBar();
                mCallbacks.showStatusBar();
            }
            if (isShowingActionBar && !isToShowActionBar) {
                mCallbacks.hideActionBar();
                mCallbacks.hideStatusBar();
            }
            boolean isShowingSmall = mCallbacks.isShowingSmall();
            boolean isToShowSmall = isToShowSmall(toMode);
            if (!isShowingSmall && isToShowSmall) {
                mCallbacks.showSmall();
            }
            if (isShowingSmall && !isToShowSmall) {
                mCallbacks.hideSmall();
            }
            boolean isShowingLightbox = mCallbacks.isShowingLightbox();
            boolean isToShowLightbox = isToShowLightbox(toMode);
            if (!isShowingLightbox && isToShowLightbox) {
                mCallbacks.showLightbox();
            }
            if (isShowingLightbox && !isToShowLightbox) {
                mCallbacks.hideLightbox();
            }

            // equals on enum constants compares identity here.
            if (!mMode.equals(toMode)) {
                BrowsingMode oldMode = mMode;
                mMode = toMode;
                mCallbacks.onChangeMode(oldMode, mMode);
            }
        }

        /**
         * True for Control, and for Lightbox only on tablets.
         */
        private boolean isToShowActionBar(BrowsingMode toMode) {
            if (toMode == BrowsingMode.Control) {
                return true;
            } else if (toMode == BrowsingMode.Lightbox) {
                if (mCallbacks.isForTablet()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * The strip shows in Control and Lightbox and hides only in FullScreen.
         */
        private boolean isToShowSmall(BrowsingMode toMode) {
            if (toMode == BrowsingMode.Control) {
                return true;
            } else if (toMode == BrowsingMode.Lightbox) {
                return true;
            }
            return false;
        }

        /**
         * Only Lightbox mode shows the lightbox container.
         */
        private boolean isToShowLightbox(BrowsingMode toMode) {
            if (toMode == BrowsingMode.Lightbox) {
                return true;
            }
            return false;
        }
    }
}
