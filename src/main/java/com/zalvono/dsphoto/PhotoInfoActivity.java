/*
 * Shows an album item's details (thumbnail, name, resolution, time taken for photos, editable
 * title and description) and, below them, the item's location on a map. onCreate reads the item
 * and the editing right from the launching intent, fills the views through setupViews, then starts
 * doLoadGPS. That background load fetches coordinates from the shared connection manager; on
 * completion it either plots a marker through setupGPSImage or hides the GPS section. Edits enable
 * the save button only while the text differs from the stored values, and saving runs
 * doUpdatePhotoInfo off the UI thread and returns the new text as the activity result. A session
 * timeout in either background task triggers re-login and closes the screen.
 */
package com.zalvono.dsphoto;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockMapActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.zalvono.ThreadWork;
import com.zalvono.Util;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.widget.MesureScrollView;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class PhotoInfoActivity extends SherlockMapActivity implements
		View.OnClickListener {
    /**
     * True when the large_screen resource is set; it chooses between a title-less window using the
     * layout's fake action bar and a themed window using the real action bar with an up arrow.
     */
    private boolean mIsLargeScreen;
    
	static final private String LOG_NAME = "PhotoInfoActivity";
	/**
	 * Zoom level applied once the map centres on the item's location.
	 */
	static private final int MAP_ZOOM_LEVEL = 10;

	private TextView tvTabletActionBarTitle;
	private EditText etTitle, etDesc;
	private Button btnPositive, btnNegative;

	private LinearLayout layoutBtn;
	private TableLayout layoutGpsLabel;
	private LinearLayout layoutLoading;
	private RelativeLayout layout_gps;
	private LinearLayout layoutMain;
	private TableLayout layoutTimeTaken;
	private MesureScrollView mainScrollView;
	private ImageView ivPhotoThumb, ivMap;
	private TextView tvTimeTaken, tvName, tvResolution, tvGps;
	private MapView mvPhoto;

	/**
	 * Kept in a field so onDestroy can stop it; null until doLoadGPS runs.
	 */
	private ThreadWork loadGPSThread;
	private ImageItem imageItem;
	private Drawable drawable;
	private PhotoMapGeoItemizedOverlay itemizedOverlay;

	private List<Overlay> mapOverlays;
	private OverlayItem overlayitem;
	private GeoPoint point;
	private MapController mapController;

	private AbsConnectionManager cm;

	/**
	 * Coordinates in degrees, assigned only when the GPS load succeeds and passed on to
	 * PhotoMapActivity; until then they hold 0.0.
	 */
	private double lat, lng;

	/**
	 * Whether the user may edit title and description; when false, setupViews disables both fields
	 * and hides the buttons.
	 */
	private boolean isManager;

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature request and the theme take effect only before super.onCreate and
        // setContentView, so the screen size is read first.
        mIsLargeScreen = getResources().getBoolean(R.bool.large_screen);
        if (mIsLargeScreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            setTheme(R.style.Theme_DSphoto_Preference);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.photo_info);

		cm = AbsConnectionManager.getInstance();

		Intent intent = getIntent();
		imageItem = intent.getParcelableExtra("imageItem");
		// With the web API the caller grants editing through the is_manager extra, which defaults
		// to false; otherwise the connection manager's admin flag decides.
		if (cm.isHaveWebApi()) {
			isManager = intent.getBooleanExtra("is_manager", false);
		}else{
			isManager = cm.isAdmin();
		}

		// Must follow the imageItem and isManager assignments, since setupViews reads both; it
		// also finds mvPhoto, which the map lines below need.
		setupViews();
		if (AlbumItem.ItemType.PHOTO == imageItem.getItemType()) {
			setTitle(R.string.photo_info);
		    tvTabletActionBarTitle.setText(R.string.photo_info);
		} else {
			setTitle(R.string.video_info);
		    tvTabletActionBarTitle.setText(R.string.video_info);
		}
		mapController = mvPhoto.getController();

		mapOverlays = mvPhoto.getOverlays();
		drawable = this.getResources().getDrawable(R.drawable.map_marker);
		// The overlay is built now but is added to the map only once a location arrives.
		itemizedOverlay = new PhotoMapGeoItemizedOverlay(drawable);

		mvPhoto.invalidate();
		mvPhoto.setClickable(true);

		// set focus to layout
		layoutMain.setFocusableInTouchMode(true);
		layoutMain.requestFocus();

		// set edit text listener
		setStateChangeEvent();

		// The loading indicator stays visible until the GPS load completes, whatever its result.
		layoutLoading.setVisibility(View.VISIBLE);
		doLoadGPS();
	}

	private void setupViews(){
	    if (!mIsLargeScreen) {
            findViewById(R.id.fake_actionbar).setVisibility(View.GONE);
        }
        tvTabletActionBarTitle = (TextView) findViewById(R.id.fake_actionbar_title);
        
        ivPhotoThumb = (ImageView) findViewById(R.id.iv_icon);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvResolution = (TextView) findViewById(R.id.tv_resolution);
		etTitle = (EditText) findViewById(R.id.et_title);
		etDesc = (EditText) findViewById(R.id.et_description);
		tvTimeTaken = (TextView) findViewById(R.id.tv_taken_time);
		btnPositive = (Button) findViewById(R.id.btn_positive);
		btnNegative = (Button) findViewById(R.id.btn_negative);
		mvPhoto = (MapView) findViewById(R.id.photo_map);
		tvGps = (TextView) findViewById(R.id.tv_gps);
		ivMap = (ImageView) findViewById(R.id.iv_map);
		layoutMain = (LinearLayout) findViewById(R.id.layout_main);
		layoutGpsLabel = (TableLayout) findViewById(R.id.layout_gps_label);
		layout_gps = (RelativeLayout) findViewById(R.id.layout_gps);
		layoutLoading = (LinearLayout) findViewById(R.id.layout_loading_progress);
		layoutBtn = (LinearLayout) findViewById(R.id.layout_btn);
		layoutTimeTaken = (TableLayout) findViewById(R.id.layout_time_taken);

		// Picks the thumbnail variant: 0 when the thumbnail bias favours speed, 1 otherwise. A
		// null bitmap leaves the view's default image.
		Common.QualityBias bias = Common.getThumbBias(this);
		int thumb = (bias == Common.QualityBias.SPEED) ? 0 : 1;
		Bitmap b = imageItem.getThumbBitmap(thumb);
		if (b != null) {
			ivPhotoThumb.setImageBitmap(b);
		}
		tvName.setText(Util.getNameFromPath(imageItem.getName()));

		// Only photos carry a time taken; for videos the item is cast to the video type and the
		// time row is hidden.
		if (AlbumItem.ItemType.PHOTO == imageItem.getItemType()) {
			AlbumItem.Photo photo = (AlbumItem.Photo) imageItem;
			tvResolution.setText(photo.getResolution());
			tvTimeTaken.setText(photo.getTimeTaken());
		} else {
			AlbumItem.Video video = (AlbumItem.Video) imageItem;
			tvResolution.setText(video.getResolution());
			layoutTimeTaken.setVisibility(View.GONE);
		}
		etTitle.setText(imageItem.getTitle());
		etDesc.setText(imageItem.getDesc());

		if (!isManager) {
			etTitle.setEnabled(false);
			etDesc.setEnabled(false);
			layoutBtn.setVisibility(View.GONE);
		}

		ivMap.setOnClickListener(this);
		btnPositive.setOnClickListener(this);
		btnNegative.setOnClickListener(this);
		mainScrollView = (MesureScrollView) findViewById(R.id.layout_scrollview);
		// When the scroll view reports being shown, it scrolls to the bottom. Posting defers the
		// scroll until the pending layout has run, and the view's own height as target reaches the
		// end because ScrollView clamps the target to its content.
		mainScrollView
				.setOnSizeChangedListener(new MesureScrollView.OnSizeChangedListener() {

					@Override
					public void onShown() {
						mainScrollView.post(new Runnable() {
							public void run() {
								mainScrollView.smoothScrollTo(0,
										mainScrollView.getHeight());
							}
						});
					}

					@Override
					public void onHidden() {
						// do nothing.
					}
				});
        // On small screens the scroll view is stretched to fill its frame parent in both
        // directions.
        if (!mIsLargeScreen) {
            mainScrollView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Gives initial focus to the cancel button rather than to a text field.
		btnNegative.requestFocus();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case android.R.id.home:
            // The home (up) button acts like back; the event is still passed to super afterwards.
            onBackPressed();
            break;
        }
        return super.onOptionsItemSelected(item);	}

	/**
	 * Needs point to be set, so it runs only from the GPS load's success branch. Each call adds
	 * another marker item and adds the overlay to the map's list again.
	 */
	private void setupGPSImage() {
		mapController.animateTo(point);
		mapController.setZoom(MAP_ZOOM_LEVEL);

		overlayitem = new OverlayItem(point, "", "");

		itemizedOverlay.addOverlay(overlayitem);
		mapOverlays.add(itemizedOverlay);
	}

	private void setStateChangeEvent() {
		etTitle.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Compares against the item's original title, which must be non-null. Saving stays
				// enabled while either field differs from its original text.
				btnPositive.setEnabled(!imageItem.getTitle().equals(
						s.toString())
						|| !imageItem.getDesc().equals(etDesc.getText().toString()));
			}
		});
		etDesc.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Mirror of the title watcher: s is the new description and the title is read from
				// its field. The original description must likewise be non-null.
				btnPositive.setEnabled(!imageItem.getDesc().equals(
						s.toString())
						|| !imageItem.getTitle().equals(etTitle.getText().toString()));
			}
		});
	}

	private void doUpdatePhotoInfo() {
		// The text is captured on the UI thread before the work starts, and the background call
		// sends these copies.
		final String title = etTitle.getText().toString();
		final String desc = etDesc.getText().toString();
		ProgressDialog myDialog = new ProgressDialog(PhotoInfoActivity.this);
		myDialog.setMessage(getString(R.string.edit_photo_property_progress));

		ThreadWork updateInfoThread = new ThreadWork() {
			Common.ConnectionInfo updateInfoResult;

			@Override
			public void onWork() {
				// Runs off the UI thread; the trailing 0 and null arguments are passed as they
				// stand.
				updateInfoResult = cm.updateInfo(imageItem, title, desc, 0, null);
			}
			
			@Override
			public void onComplete() {
				Bundle data = new Bundle();
				// Success returns the fields' current text under "title" and "desc" with RESULT_OK
				// and closes the screen. Network and unavailable results show the enum's own
				// message and leave the screen open. Session timeout triggers re-login and closes.
				// Any other result shows a generic failure.
				switch(updateInfoResult){
					case SUCCESS:
						Toast.makeText(PhotoInfoActivity.this,
								R.string.edit_photo_property_success,
								Toast.LENGTH_LONG).show();
						data.putString("title", etTitle.getText().toString());
						data.putString("desc", etDesc.getText().toString());
						Intent intent = new Intent();
						intent.putExtras(data);
						setResult(RESULT_OK, intent);
						finish();
						break;
					case ERROR_NETWORK:
					case DS_IS_UNAVAILABLE:
						Toast.makeText(PhotoInfoActivity.this, updateInfoResult.getStringId(),
								Toast.LENGTH_LONG).show();
						break;
					case SESSION_TIME_OUT:
						LoginActivity.doTimeOutReLogin(PhotoInfoActivity.this);
						finish();
						break;
					default:
						Toast.makeText(PhotoInfoActivity.this,
								R.string.edit_photo_property_failure,
								Toast.LENGTH_LONG).show();
						break;
				}
			}
		};
		updateInfoThread.setProgressDialog(myDialog);
		updateInfoThread.startWork();
	}

	private void doLoadGPS() {
		loadGPSThread = new ThreadWork() {
			AlbumItem.GPSInfo gpsInfo;
			// Starts as a failed connection, so a null GPS result, a JSON error, or an IOException
			// with a null or unknown message all end in the default branch of onComplete.
			Common.ConnectionInfo loadGPSResult = Common.ConnectionInfo.FAILED_CONNECTION;

			@Override
			public void onWork() {
				try {
					gpsInfo = cm.loadGPSInfo(imageItem);
					if (gpsInfo != null) {
						loadGPSResult = Common.ConnectionInfo.SUCCESS;
					}
				} catch (JSONException e) {
					// server error
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					if (e.getMessage() != null) {
						// The IOException is classified only by its exact message text; any other
						// wording keeps the failure result.
						if (e.getMessage().equals("Network unreachable")) {
							loadGPSResult = Common.ConnectionInfo.ERROR_NETWORK;
						} else if (e.getMessage().equals("The operation timed out")) {
							loadGPSResult = Common.ConnectionInfo.DS_IS_UNAVAILABLE;
						} else if (e.getMessage().equals("session timeout")) {
							loadGPSResult = Common.ConnectionInfo.SESSION_TIME_OUT;
						}
					}
				}
			}
			
			@Override
			public void onComplete() {
				switch(loadGPSResult){
					case SUCCESS:
						lat = gpsInfo.getLatitude();
						lng = gpsInfo.getLongitude();
						// Shows three decimals, so 12.3456 is displayed as 12.346.
						tvGps.setText(String.format("(%.3f, %.3f)", lat, lng));
						// GeoPoint takes integer microdegrees: a latitude of 25.5 becomes 25500000
						// and a longitude of -122.5 becomes -122500000. The cast truncates any
						// further fraction toward zero.
						point = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
						setupGPSImage();
						layoutLoading.setVisibility(View.GONE);
						layout_gps.setVisibility(View.VISIBLE);
						layoutGpsLabel.setVisibility(View.VISIBLE);
						break;
					case ERROR_NETWORK:
					case DS_IS_UNAVAILABLE:
						Toast.makeText(PhotoInfoActivity.this, loadGPSResult.getStringId(),
								Toast.LENGTH_LONG).show();
						layoutLoading.setVisibility(View.GONE);
						layout_gps.setVisibility(View.GONE);
						layoutGpsLabel.setVisibility(View.GONE);
						break;
					case SESSION_TIME_OUT:
						LoginActivity.doTimeOutReLogin(PhotoInfoActivity.this);
						finish();
						break;
					// Failures without a specific result, including a missing GPS record, hide the
					// GPS section without any toast.
					default:
						layoutLoading.setVisibility(View.GONE);
						layout_gps.setVisibility(View.GONE);
						layoutGpsLabel.setVisibility(View.GONE);
						break;
				}
			}
		};
		loadGPSThread.startWork();
	}

	@Override
	protected void onDestroy() {
		// Null only if onCreate ended before doLoadGPS ran.
		if (loadGPSThread != null) {
			loadGPSThread.stopThread();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_positive:
				doUpdatePhotoInfo();
				break;
			case R.id.btn_negative:
				finish();
				break;
			// Opens the full map at the stored coordinates.
			case R.id.iv_map:
				Intent intent = new Intent(this, PhotoMapActivity.class);
				Bundle bundle = new Bundle();
				bundle.putDouble("lat", lat);
				bundle.putDouble("lng", lng);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
		}
	}
	
	@Override
	public boolean onSearchRequested(){
		// Returning false keeps the search key from starting a search on this screen.
		return false;
	}
}
