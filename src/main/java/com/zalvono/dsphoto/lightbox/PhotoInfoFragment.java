/*
 * Shows the info tab of a lightbox for the current photo or video that a PhotoEntryManager
 * supplies: file details, EXIF data, tags, rating, title, description and a GPS location on an
 * embedded map. onCreate reads the arguments and server flags, onCreateView inflates and finds the
 * views, and setupPhotoEntryManager then moves the data observer to the new manager and calls
 * bindData, so it must run after the views exist. Later loading callbacks from the manager rebind
 * the GPS area and the tag lists. The map arrives asynchronously, so the point to show is kept in
 * fields until onMapReady. A manager's edits are pushed back through tryToUpdateTitleDescRating
 * when a text field loses focus or the manager is replaced.
 */
package com.zalvono.dsphoto.lightbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalvono.Util;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.ImageItem;
import com.zalvono.dsphoto.PhotoMapActivity;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.tag.EditTagFragment;
import com.zalvono.dsphoto.util.FrescoUtil;
import com.zalvono.sylib.passcode.PasscodeApplication;
import com.zalvono.sylib.util.DeviceUtil;
import com.zalvono.widget.MesureScrollView;
import com.zalvono.widget.RatingBar;

import java.util.ArrayList;
import java.util.List;

public class PhotoInfoFragment extends LightboxTabFragment
        implements
        EditTagFragment.EditTagCompleteCallback,
        OnMapReadyCallback {
    /**
     * Tag of the map fragment in the child FragmentManager; setupViews looks it up first so that a
     * restored map fragment is reused instead of a second one being added.
     */
    private final static String TAG_MYMAPFRAGMENT = "PHOTO_INTO_MAP_FRAGMENT";
    /**
     * Zoom level passed to newLatLngZoom whenever the camera is moved to a marker.
     */
    private final static int MAP_ZOOM_LEVEL = 14;
    /**
     * Source of the item shown; replaced only through setupPhotoEntryManager, which also moves
     * mObserver from the old manager to the new one.
     */
    private PhotoEntryManager mPhotoEntryManager;

    private SimpleDraweeView ivPhotoThumb;
    private SupportMapFragment mvPhoto;
    /**
     * Set in onMapReady and null until then, so setupGPSImage can only store the point before the
     * map is ready.
     */
    private GoogleMap map;
    private View thisView;
    private LinearLayout layoutTag;
    private MesureScrollView mainScrollView;

    private TextView tvPhotoName;
    private TextView tvPhotoSize;
    private TextView tvPhotoResolution;
    private EditText etTitle;
    private EditText etDesc;
    private TextView tvPhotoTimeTaken;
    private TextView tvCamera;
    private TextView tvCameraModel;
    private TextView tvExposure;
    private TextView tvAperture;
    private TextView tvISO;
    private TextView tvPhotoGPS;

    private TextView tvNoTagPeople;
    private TextView tvNoTagGeneral;
    private TextView tvNoTagLocaiton;
    private TagListView tvTagListPeople;
    private TagListView tvTagListGeneral;
    private TagListView tvTagListLocation;

    private TextView tvEditGeneral;
    private TextView tvEditGeo;

    private TextView tvVideoName;
    private TextView tvVideoSize;
    private TextView tvVideoContainer;
    private TextView tvVideoResolution;
    private TextView tvVideoTimeTaken;
    private TextView tvVideoDuration;
    private TextView tvVideoGPS;

    private LinearLayout layoutMain;
    private LinearLayout layoutLoading;
    private RatingBar ratingBar;
    /**
     * Rating chosen in the rating bar; reset from the item in bindData, updated by the bar's
     * listener, and compared with the stored rating in tryToUpdateTitleDescRating.
     */
    private int newRating;

    private TableLayout tlPhoto;
    private TableLayout tlVideo;

    /**
     * Last point passed to setupGPSImage, kept so that onMapReady can draw it if the map becomes
     * ready after the data.
     */
    private LatLng takenGPSPoint;
    /**
     * True when that point comes from a geo tag rather than from the item's own GPS data; it
     * selects a blue rather than a red marker.
     */
    private boolean isTag;
    /**
     * GPS info from the last bindGpsInfo call; startMap reads its coordinates.
     */
    private AlbumItem.GPSInfo mGpsInfo;
    private ImageView ivMap;
    private RelativeLayout layout_gps;
    /**
     * Computed once in onCreate: GPS is shown unless the server hides it from users, and managers
     * always see it.
     */
    private boolean showGps;

    private boolean isManager;

    private boolean isSupportTag;

    private boolean isOnlineMode;

    /**
     * The args must carry the "is_manager" and "offline_mode" booleans that onCreate reads; a
     * missing key reads as false.
     */
    public static LightboxTabFragment newInstance(Bundle args) {
        LightboxTabFragment fragment = new PhotoInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Create view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisView = inflater.inflate(R.layout.lightbox_photo_info, container, false);
        setupViews();

        // Makes the layout focusable and gives it focus, so neither text field holds focus when
        // the view first appears and their focus-loss listeners fire only after the user has used
        // them.
        layoutMain.setFocusableInTouchMode(true);
        layoutMain.requestFocus();

        return thisView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializes the maps library before the map fragment or BitmapDescriptorFactory is used.
        MapsInitializer.initialize(getActivity());
        // getArguments must not be null here, so the fragment has to be created through
        // newInstance or with arguments set.
        isManager = getArguments().getBoolean("is_manager");

        // Example: hiding on and isManager false gives false; hiding on and isManager true gives
        // true; hiding off gives true either way.
        showGps = !AbsConnectionManager.getInstance().isHideGpsFromUser() || isManager;
        isSupportTag = AbsConnectionManager.getInstance().isSupportTag();
        isOnlineMode = !getArguments().getBoolean("offline_mode");
    }

    private void setupViews() {
        ivPhotoThumb = (SimpleDraweeView) thisView.findViewById(R.id.iv_icon);
        tvPhotoName = (TextView) thisView.findViewById(R.id.tv_name);
        tvPhotoSize = (TextView) thisView.findViewById(R.id.tv_size);
        tvPhotoResolution = (TextView) thisView.findViewById(R.id.tv_resolution);
        etTitle = (EditText) thisView.findViewById(R.id.et_title);
        etDesc = (EditText) thisView.findViewById(R.id.et_description);
        tvPhotoTimeTaken = (TextView) thisView.findViewById(R.id.tv_taken_time);
        tvCamera = (TextView) thisView.findViewById(R.id.tv_camera);
        tvCameraModel = (TextView) thisView.findViewById(R.id.tv_camera_model);
        tvExposure = (TextView) thisView.findViewById(R.id.tv_exposure);
        tvAperture = (TextView) thisView.findViewById(R.id.tv_aperature);
        tvISO = (TextView) thisView.findViewById(R.id.tv_iso);
        tvPhotoGPS = (TextView) thisView.findViewById(R.id.tv_gps);

        tvVideoName = (TextView) thisView.findViewById(R.id.tv_video_name);
        tvVideoContainer = (TextView) thisView.findViewById(R.id.tv_video_container);
        tvVideoSize = (TextView) thisView.findViewById(R.id.tv_video_size);
        tvVideoResolution = (TextView) thisView.findViewById(R.id.tv_video_resolution);
        tvVideoTimeTaken = (TextView) thisView.findViewById(R.id.tv_video_date);
        tvVideoDuration = (TextView) thisView.findViewById(R.id.tv_video_duration);
        tvVideoGPS = (TextView) thisView.findViewById(R.id.tv_video_gps);

        ratingBar = (RatingBar) thisView.findViewById(R.id.rating_bar);
        ratingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                newRating = (int) rating;
            }
        });
        // The child FragmentManager nests the map fragment inside this fragment, so the map's
        // lifetime follows this one.
        FragmentManager fm = getChildFragmentManager();
        // When maps are unsupported, mvPhoto stays null and onMapReady never runs, so
        // setupGPSImage does nothing.
        if (Common.supportMap) {
            mvPhoto = (SupportMapFragment) fm.findFragmentByTag(TAG_MYMAPFRAGMENT);
            if (mvPhoto == null) {
                mvPhoto = SupportMapFragment.newInstance();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.map_fragment, mvPhoto, TAG_MYMAPFRAGMENT);
                ft.commit();
            }
            // onMapReady is called later with the GoogleMap, which may be after data has already
            // been bound.
            mvPhoto.getMapAsync(this);
        }
        ivMap = (ImageView) thisView.findViewById(R.id.iv_map);

        tvEditGeneral = (TextView) thisView.findViewById(R.id.lightbox_edit_tag_general);
        tvEditGeo = (TextView) thisView.findViewById(R.id.lightbox_edit_tag_geo);
        tvNoTagPeople = (TextView) thisView.findViewById(R.id.tv_no_tag_people);
        tvNoTagGeneral = (TextView) thisView.findViewById(R.id.tv_no_tag_general);
        tvNoTagLocaiton = (TextView) thisView.findViewById(R.id.tv_no_tag_location);
        tvTagListPeople = (TagListView) thisView.findViewById(R.id.tag_list_people);
        tvTagListGeneral = (TagListView) thisView.findViewById(R.id.tag_list_general);
        tvTagListLocation = (TagListView) thisView.findViewById(R.id.tag_list_location);
        layoutMain = (LinearLayout) thisView.findViewById(R.id.layout_main);
        layout_gps = (RelativeLayout) thisView.findViewById(R.id.layout_gps);
        layoutLoading = (LinearLayout) thisView.findViewById(R.id.layout_loading_progress);

        layoutTag = (LinearLayout) thisView.findViewById(R.id.tag_lanear_layout);

        tlPhoto = (TableLayout) thisView.findViewById(R.id.layout_photo);
        tlVideo = (TableLayout) thisView.findViewById(R.id.layout_video);

        // Keep the scroll view clear of the on-screen navigation bar
        if (Common.hasSoftKeys(getActivity().getWindowManager())) {
            ScrollView scrollView = (ScrollView) thisView.findViewById(R.id.layout_scrollview);
            LinearLayout layoutAll = (LinearLayout) thisView.findViewById(R.id.layout_all);
            LinearLayout.LayoutParams sllp = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
            sllp.setMargins(0, 0, 0, Common.getNavigationBarOffset(getContext()));
            layoutAll.removeView(scrollView);
            layoutAll.addView(scrollView, sllp);
        }
    }

    private void bindData() {
        // The thumbnail is loaded only when DeviceUtil reports a mobile device.
        if (DeviceUtil.isMobile(getActivity())) {
            ImageItem entry = mPhotoEntryManager.getImageItem();
            int thumbType = Common.getSmallThumbType(getActivity());
            FrescoUtil.showSmallPhoto(ivPhotoThumb, entry, thumbType);
        }

        // Exactly one of the photo and video tables ends up visible, chosen by isPhoto.
        if (mPhotoEntryManager.isPhoto()) {
            bindPhoto(mPhotoEntryManager.getPhoto());
        } else {
            bindVideo(mPhotoEntryManager.getVideo());
        }

        etTitle.setText(mPhotoEntryManager.getTitle());
        etDesc.setText(mPhotoEntryManager.getDesc());
        // Losing focus in either text field sends the current title, description and rating if any
        // of them changed.
        etTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    tryToUpdateTitleDescRating();
                }
            }
        });
        etDesc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    tryToUpdateTitleDescRating();
                }
            }
        });

        ImageItem item = mPhotoEntryManager.getImageItem();
        // The image item must be an AlbumItem.Media; any other type throws ClassCastException
        // here.
        AlbumItem.Media media = (AlbumItem.Media) item;
        // Resetting newRating on each bind keeps a rating chosen for the previous item from being
        // applied to this one.
        newRating = media.getRating();

        // Tags are shown only when the server supports them and the tab is online; the edit
        // buttons also need the manager role.
        final int visibility = isSupportTag && isOnlineMode ? View.VISIBLE : View.GONE;
        final int tagEditVisibility = (isSupportTag && isManager && isOnlineMode) ? View.VISIBLE : View.GONE;
        // Each child of the rating bar is enabled or disabled, so only managers can change the
        // rating.
        for (int i = 0; i < ratingBar.getChildCount(); i++) {
            ratingBar.getChildAt(i).setEnabled(isManager);
        }

        layoutTag.setVisibility(visibility);
        tvEditGeneral.setVisibility(tagEditVisibility);
        tvEditGeo.setVisibility(tagEditVisibility);

        ivMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMap();
            }
        });

        mainScrollView = (MesureScrollView) thisView.findViewById(R.id.layout_scrollview);
        // When the scroll view reports being shown, the scroll is posted to run after layout and
        // targets the view's height, which moves as far down as the content allows.
        mainScrollView.setOnSizeChangedListener(new MesureScrollView.OnSizeChangedListener() {
            @Override
            public void onHidden() {

            }

            @Override
            public void onShown() {
                mainScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mainScrollView.smoothScrollTo(0, mainScrollView.getHeight());
                    }
                });
            }
        });
    }

    /**
     * Fills the photo table and then rebinds the edit listeners and the GPS area for this photo.
     */
    private void bindPhoto(final AlbumItem.Photo photo) {
        tlPhoto.setVisibility(View.VISIBLE);
        tlVideo.setVisibility(View.GONE);
        tvPhotoName.setText(Util.getNameFromPath(photo.getName()));
        tvPhotoSize.setText(photo.getSizeInKB());
        tvPhotoResolution.setText(photo.getResolution());
        tvPhotoTimeTaken.setText(photo.getTimeTaken());
        setRating(photo.getRating());
        AlbumItem.PhotoExifInfo exifInfo = photo.getPhotoExifInfo();
        // Without EXIF data the fields are blanked, so values from a previously bound item do not
        // remain.
        if (exifInfo != null) {
            tvCamera.setText(exifInfo.getCamera());
            tvCameraModel.setText(exifInfo.getCameraModel());
            tvExposure.setText(exifInfo.getExposure());
            tvAperture.setText(exifInfo.getAperture());
            tvISO.setText(exifInfo.getISO());
        } else {
            tvCamera.setText("");
            tvCameraModel.setText("");
            tvExposure.setText("");
            tvAperture.setText("");
            tvISO.setText("");
        }
        bindListener(photo);
        // No tag is passed here, so only the item's own GPS is considered; geo tags arrive later
        // through mObserver.
        bindGpsInfo(photo.getGpsInfo(), null);

    }

    /**
     * Same flow as bindPhoto for the video table, which also shows the container and the duration.
     */
    private void bindVideo(AlbumItem.Video video) {
        tlPhoto.setVisibility(View.GONE);
        tlVideo.setVisibility(View.VISIBLE);

        tvVideoName.setText(Util.getNameFromPath(video.getName()));
        tvVideoContainer.setText(video.getContainer());
        tvVideoSize.setText(video.getSizeInKB());
        tvVideoResolution.setText(video.getResolution());
        tvVideoTimeTaken.setText(video.getTimeTaken());
        tvVideoDuration.setText(video.getDuration());
        setRating(video.getRating());
        bindListener(video);
        bindGpsInfo(video.getGpsInfo(), null);
    }

    private void setRating(int rating) {
        // -1 means the item carries no rating
        if (rating == -1) {
            ratingBar.setVisibility(View.GONE);
        } else {
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setRating((float) rating);
        }
    }

    /**
     * Both buttons open an EditTagFragment for this one item id and differ only in the "homepage"
     * tab they open on; this fragment is passed as the completion callback. The listeners are set
     * again on each bind so they capture the current item.
     */
    private void bindListener(final ImageItem item) {
        tvEditGeneral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ArrayList<Object> list = new ArrayList<Object>();
                list.add(item.getId());
                Bundle data = new Bundle();
                data.putString("homepage", "tab_tag_general");
                data.putSerializable("tag_image_item_list", list);
                EditTagFragment.newInstance(data, PhotoInfoFragment.this)
                        .show(getFragmentManager(), null);
            }
        });
        tvEditGeo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ArrayList<Object> list = new ArrayList<Object>();
                list.add(item.getId());
                Bundle data = new Bundle();
                data.putString("homepage", "tab_tag_geo");
                data.putSerializable("tag_image_item_list", list);
                EditTagFragment.newInstance(data, PhotoInfoFragment.this)
                        .show(getFragmentManager(), null);
            }
        });
    }

    /**
     * The item's own GPS takes precedence over a geo tag. Example: showGps true, gpsInfo null and
     * a tag at lat 10, lng 20 make the GPS area visible with blank text and a blue marker at that
     * point; with showGps false the area is always hidden.
     */
    private void bindGpsInfo(AlbumItem.GPSInfo gpsInfo, AlbumItem.PhotoTag photoTag) {
        // Stored before the checks, so startMap sees the GPS of the last bind whichever branch
        // runs.
        mGpsInfo = gpsInfo;
        if (showGps && gpsInfo != null && gpsInfo.isGpsSet()) {
            String gpsText = gpsInfo.getText();
            tvPhotoGPS.setText(gpsText);
            tvVideoGPS.setText(gpsText);
            layout_gps.setVisibility(View.VISIBLE);
            setupGPSImage(gpsInfo.getGeoPoint(), false);
        } else if (showGps && photoTag != null) {
            tvPhotoGPS.setText("");
            tvVideoGPS.setText("");
            layout_gps.setVisibility(View.VISIBLE);
            setupGPSImage(new LatLng(photoTag.getLat(), photoTag.getLng()), true);
        } else {
            tvPhotoGPS.setText("");
            tvVideoGPS.setText("");
            layout_gps.setVisibility(View.GONE);
        }
    }

    /**
     * Reacts to the manager's loading phases for GPS and tags; it is registered only while its
     * manager is current.
     */
    private PhotoEntryManager.OnDataChangedObserver mObserver = new PhotoEntryManager.OnDataChangedObserver() {

        @Override
        public void onLoadingBegin(List<PhotoEntryManager.LoadDataType> changedType) {
            // Only a pending GPS change hides the GPS area and shows the loading indicator; a
            // tag-only load leaves them alone.
            if (showGps && changedType.contains(PhotoEntryManager.LoadDataType.GPS)) {
                layoutLoading.setVisibility(View.VISIBLE);
                layout_gps.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadingEnd(List<PhotoEntryManager.LoadDataType> changedType) {
            // A null activity means the fragment is detached, so no views are touched.
            if (getActivity() == null) {
                return;
            }
            boolean needBindGps = showGps && changedType.contains(PhotoEntryManager.LoadDataType.GPS);
            boolean needBindTag = changedType.contains(PhotoEntryManager.LoadDataType.Tag);
            if (needBindGps || needBindTag) {
                layoutLoading.setVisibility(View.GONE);

                AlbumItem.PhotoTag mPhotoTag = null;
                if (needBindTag) {
                    List<AlbumItem.PhotoTag> tagList = mPhotoEntryManager.getTags();
                    if (tagList != null) {
                        // The loop keeps the last geo tag whose coordinates are not both zero.
                        // Example: geo tags at (10,20), (0,0) and (30,40) give (30,40); only tags
                        // at (0,0) give null.
                        for (AlbumItem.PhotoTag photoTag : tagList) {
                            if (photoTag.getType().isGeo()
                                    && (photoTag.getLat() != 0 || photoTag.getLng() != 0)) {
                                mPhotoTag = photoTag;
                            }
                        }
                    }
                }
                // Runs also when only tags changed, so a newly loaded geo tag can fill the map
                // when the item has no GPS of its own.
                bindGpsInfo(mPhotoEntryManager.getGpsInfo(), mPhotoTag);
            }
            if (needBindTag) {
                updateTags(mPhotoEntryManager.getTags());
            }
        }

    };

    @Override
    public void setupPhotoEntryManager(PhotoEntryManager manager) {
        // Pending edits go to the old manager before it is replaced, since the text fields and
        // newRating still hold the old item's values.
        if (mPhotoEntryManager != null) {
            mPhotoEntryManager.unregisterObserver(mObserver);
            tryToUpdateTitleDescRating();
        }

        mPhotoEntryManager = manager;
        if (mPhotoEntryManager != null) {
            mPhotoEntryManager.registerObserver(mObserver);
        }
        // bindData needs the views from onCreateView and a non-null manager, because it reads the
        // item from it directly.
        bindData();

    }

    /**
     * Sends all three values together when at least one differs and only for managers. Example:
     * title unchanged, description unchanged, rating 3 stored and 5 chosen sends the title, the
     * description and 5.
     */
    public void tryToUpdateTitleDescRating() {
        if (mPhotoEntryManager != null && isManager) {
            ImageItem photo = mPhotoEntryManager.getImageItem();

            String newTitle = etTitle.getText().toString();
            String newDesc = etDesc.getText().toString();
            int oldRating = ((AlbumItem.Media) photo).getRating();
            // update only if new value is different from the old value.
            if (!newTitle.equals(photo.getTitle())
                    || !newDesc.equals(photo.getDesc())
                    || newRating != oldRating) {
                mPhotoEntryManager.updateTileAndDesc(newTitle, newDesc, newRating);
            }
        }
    }

    /**
     * The point and its source are kept even while the map is not ready, so onMapReady can draw
     * them later.
     */
    private void setupGPSImage(final LatLng point, final boolean isTag) {
        if (Common.supportMap) {
            takenGPSPoint = point;
            this.isTag = isTag;
            if (map != null) {
                addMarkerOnMap(map, point, isTag);
            }
        }
    }

    /**
     * Opens the full map only for the item's own GPS, never for a geo tag, and does nothing when
     * the GPS is unset.
     */
    private void startMap() {
        if (mGpsInfo != null && mGpsInfo.isGpsSet()) {
            Intent intent = new Intent(getActivity(), PhotoMapActivity.class);
            Bundle bundle = new Bundle();
            bundle.putDouble("lat", mGpsInfo.getLatitude());
            bundle.putDouble("lng", mGpsInfo.getLongitude());
            intent.putExtras(bundle);
            // The application's skip-passcode flag is set before the map activity is started.
            PasscodeApplication.getInstance().setSkipPasscode(true);
            startActivity(intent);
        }
    }

    /**
     * Sorts the tags into three lists; a people tag is listed only when confirmed. A null list
     * leaves the tag views as they were.
     */
    private void updateTags(List<AlbumItem.PhotoTag> tagList) {
        if (tagList != null) {
            List<AlbumItem.PhotoTag> peopleList = new ArrayList<AlbumItem.PhotoTag>();
            List<AlbumItem.PhotoTag> geoList = new ArrayList<AlbumItem.PhotoTag>();
            List<AlbumItem.PhotoTag> descList = new ArrayList<AlbumItem.PhotoTag>();
            for (AlbumItem.PhotoTag item : tagList) {
                if (item.getType().isPeople() && item.isConfirmed()) {
                    peopleList.add(item);
                }
                if (item.getType().isGeo()) {
                    geoList.add(item);
                }
                if (item.getType().isDesc()) {
                    descList.add(item);
                }
            }

            FragmentActivity c = getActivity();
            TagAdapter people = new TagAdapter(c, peopleList);
            TagAdapter geo = new TagAdapter(c, geoList);
            TagAdapter desc = new TagAdapter(c, descList);

            tvTagListPeople.setAdapter(people);
            // The "general" list shows the description tags.
            tvTagListGeneral.setAdapter(desc);
            tvTagListLocation.setAdapter(geo);

            // With no people tags the whole people section is hidden, including its empty label,
            // unlike the other two sections, which show their empty label.
            if (peopleList.size() == 0) {

                thisView.findViewById(R.id.title_tag_people).setVisibility(View.GONE);
                tvTagListPeople.setVisibility(View.GONE);
                tvNoTagPeople.setVisibility(View.GONE);
            } else {

                thisView.findViewById(R.id.title_tag_people).setVisibility(View.VISIBLE);
                tvTagListPeople.setVisibility(View.VISIBLE);
                tvNoTagPeople.setVisibility(View.GONE);
            }
            if (descList.size() == 0) {
                tvTagListGeneral.setVisibility(View.GONE);
                tvNoTagGeneral.setVisibility(View.VISIBLE);
            } else {
                tvTagListGeneral.setVisibility(View.VISIBLE);
                tvNoTagGeneral.setVisibility(View.GONE);
            }
            if (geoList.size() == 0) {
                tvTagListLocation.setVisibility(View.GONE);
                tvNoTagLocaiton.setVisibility(View.VISIBLE);
            } else {
                tvTagListLocation.setVisibility(View.VISIBLE);
                tvNoTagLocaiton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reloads all of the manager's data; the observer then rebinds GPS and tags when loading ends.
     */
    @Override
    public void doReloadTags() {
        mPhotoEntryManager.loadAll();
    }

    /**
     * Stores the map and draws the point that setupGPSImage saved earlier, if any.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        if (takenGPSPoint != null) {
            addMarkerOnMap(googleMap, takenGPSPoint, isTag);
        }
    }

    /**
     * Clearing first leaves one marker at a time; the camera moves to the point at MAP_ZOOM_LEVEL
     * and the hue marks a tag point (blue) or the item's own GPS (red).
     */
    private void addMarkerOnMap(GoogleMap m, final LatLng point, final boolean isTag) {
        float color = isTag ? BitmapDescriptorFactory.HUE_BLUE : BitmapDescriptorFactory.HUE_RED;
        m.clear();
        m.getUiSettings().setZoomControlsEnabled(false);
        m.animateCamera(CameraUpdateFactory
                .newLatLngZoom(point, MAP_ZOOM_LEVEL));
        m.addMarker(
                new MarkerOptions().position(point)
                        .title("")
                        .snippet("")
                        .icon(BitmapDescriptorFactory
                                .defaultMarker(color)));
    }

    @Override
    public int getTabIconResId() {
        return R.drawable.bt_photo;
    }

    /**
     * This tab has no message text.
     */
    @Override
    public String getTabMessage() {
        return "";
    }

}
