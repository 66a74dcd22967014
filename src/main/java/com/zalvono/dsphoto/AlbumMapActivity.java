/*
 * Shows an album's geotagged photos as clustered markers on a map, loading them page by page
 * through the connection manager. onCreate finds the album from the key in the intent extras,
 * attaches the map fragment and starts the first page load. Each successful page is appended to
 * albumMap, and the first page also fills the bounds builder and fits the camera. While pages
 * remain, a 200 ms pause thread raises pageNum and restarts the same load thread. updateClustering
 * adds markers only for items that do not have one yet, and refresh resets all of this shared
 * state to start again at page one.
 */
package com.zalvono.dsphoto;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentTransaction;

import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.impl.ExtendedMapFactory;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.zalvono.ThreadWork;
import com.zalvono.dsphoto.activities.ToolbarActivity;
import com.zalvono.dsphoto.mapviewballoons.ImageClusterOptionsProvider;
import com.zalvono.dsphoto.mapviewballoons.InfoWindowImpl;
import com.zalvono.dsphoto.mapviewballoons.MyMapView;
import com.zalvono.dsphoto.net.AbsConnectionManager;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class AlbumMapActivity extends ToolbarActivity implements OnMapReadyCallback
{
	public static final int REQUEST_CODE_GPS_PHOTO = 0;
	/**
	 * Page size used by isLoadFinished: with 300 photos in total, pages 1 to 3 load, because 3 ×
	 * 120 = 360 is the first product that reaches 300.
	 */
	public static final int PHOTOS_PER_LOAD = 120;
	private static final int DIALOG_NO_UPLOAD_PRIVILEGE = 0;
    /**
     * Without the web API, an album deeper than this layer hides its info menu item.
     */
    protected static final int	MAX_LAYER_NUM	= 2;
	
	protected AlbumItem.Album	album;
    protected int				layerNum;
	/**
	 * Collects the items of every loaded page; its item count holds the total reported with each
	 * page, not the size of its list.
	 */
	private AlbumItem.Album	albumMap;
    protected SearchView mSearchView;

    private AlbumImageManager	imAlbum;
	protected AbsConnectionManager			cm;

	/**
	 * Created on the first load and reused for every later page, so the isRefresh value captured
	 * at creation applies to all pages.
	 */
	private ThreadWork loadAlbumThread;
	private Boolean isLoading = false;
	private int pageNum;
	private LinearLayout layoutLoading;
    private	MyMapView			myMapView;
	private	GoogleMap			extMap;
	private LatLngBounds.Builder boundsBuilder;
    private InfoWindowImpl mInfoWindowManager;

    private boolean				mIsMarkerClicked		= false;
    /**
     * Index of the next item in albumMap's list that has no marker yet; updateClustering advances
     * it and refresh puts it back to 0, so each item gets one marker.
     */
    private int					mAddedMarkerCount		= 0;
    /**
     * Zoom level of the last camera change; a different zoom triggers re-clustering.
     */
    private float				lastZoom = 0.0f;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.album_map);

        setToolBar(R.id.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		imAlbum = AlbumImageManager.getInstance();
		cm = AbsConnectionManager.getInstance();

		Bundle bundle = getIntent().getExtras();
		// getExtras must be non-null and the key must be in the AlbumImageManager cache, or the
		// next lines throw.
		String albumMapKey	= bundle.getString("albumMapKey");
		album	= imAlbum.get(albumMapKey);
		layerNum	= bundle.getInt("layer");
		// Empty album with the same title that the page loads fill.
		albumMap	= new AlbumItem.Album(album.getShowTitle(), "");

        mInfoWindowManager = new InfoWindowImpl(this, album);
		
        boundsBuilder = new LatLngBounds.Builder();

        setupViews();
		setTitle();

		// With the web API, depth comes from the share path: "a/b/c" has two slashes, giving
		// layerNum 3 and replacing the value from the extras.
		if (cm.isHaveWebApi())
			layerNum = StringUtils.countMatches(album.getSharePath(), "/") + 1;

		layoutLoading.setVisibility(View.VISIBLE);
		isLoading = true;
		pageNum = 1;
        // While extMap is still null this returns at once; onMapReady calls it again.
        updateClustering();
		doLoadAlbumMapContent(false);
	}

    private void setupViews() {
		layoutLoading = (LinearLayout)findViewById(R.id.layout_loading);
		
        if (Common.supportMap) {
            // Reuses a fragment that is already attached and adds a new one only when none is
            // found.
            myMapView = (MyMapView) getSupportFragmentManager().findFragmentById(R.id.album_map);
            if (myMapView == null) {
                myMapView = MyMapView.newInstance();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.album_map, myMapView);
                transaction.commit();
            }
            myMapView
                    .getMapAsync(
                            this);
        } else {
            // Without map support no map is created, and doLoadAlbumMapContent returns at once, so
            // nothing is loaded.
            Toast.makeText(this, getString(R.string.str_update_google_play_services),
                    Toast.LENGTH_LONG).show();
        }
    }
	
	// Set correct title.
	private void setTitle() {
		final String showTitle = album.getShowTitle();
		// The top-level placeholder title is shown as the localized albums string.
		setTitle(showTitle.equals("[__TopLevelAlbums__]") ? getString(R.string.albums) : showTitle);
	}

    private void updateClustering() {
        if (!Common.supportMap) {
            return;
        }
        if (extMap == null) {
            return;
        }
        List<ImageItem> images = this.albumMap.getItems();
        // Only items beyond mAddedMarkerCount get markers, and one MarkerOptions is reused, each
        // marker carrying its ImageItem as data.
        if (mAddedMarkerCount < images.size()) {
            MarkerOptions markerOptions = new MarkerOptions();
            for (; mAddedMarkerCount < images.size(); ++mAddedMarkerCount) {
                ImageItem image = images.get(mAddedMarkerCount);
                LatLng pos = image.getPosition();
                extMap.addMarker(markerOptions.position(pos).data(image));
            }
        }
        // The clustering settings are rebuilt and applied on every call, even when no markers were
        // added.
        ClusteringSettings settings = new ClusteringSettings();
        settings.addMarkersDynamically( false);
        settings.clusterOptionsProvider(new ImageClusterOptionsProvider());
        settings.clusterSize(144.0);
        extMap.setClustering(settings);
    }

	private void doLoadAlbumMapContent(final boolean isRefresh) {
        if (!Common.supportMap) {
            return;
        }
        if (loadAlbumThread == null) {
			loadAlbumThread = new ThreadWork() {
				// Starts as FAILED_CONNECTION, so a JSON error or an IOException with an unmatched
				// message ends in the default branch.
				Common.ConnectionInfo loadAlbumResult = Common.ConnectionInfo.FAILED_CONNECTION;
				AlbumItem.Album albumRet;

				@Override
				public void onWork() {
					try {
						albumRet = cm.loadGPSAlbumContent(album, pageNum, isRefresh);
						loadAlbumResult = Common.ConnectionInfo.SUCCESS;
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						// IO errors are classified by their exact message text.
						if ("Network unreachable".equals(e.getMessage()))
							loadAlbumResult = Common.ConnectionInfo.ERROR_NETWORK;
						else if ("The operation timed out".equals(e.getMessage()))
							loadAlbumResult = Common.ConnectionInfo.DS_IS_UNAVAILABLE;
						else if ("session timeout".equals(e.getMessage()))
							loadAlbumResult = Common.ConnectionInfo.SESSION_TIME_OUT;
					}
				}

				@Override
				public void onComplete() {
					switch (loadAlbumResult) {
						case SUCCESS:
							isLoading = false;
							albumMap.addAll(albumRet.getItems());
							// Records the total from the server, which isLoadFinished compares
							// against the pages loaded so far.
							albumMap.setItemCount(albumRet.getItemCount());

                            List<ImageItem> images = albumRet.getItems();

                            // If the map is not ready yet, onMapReady places the markers and fits
                            // the camera once it is.
							// Only the first page sets the bounds and moves the camera; later
							// pages get their markers through the camera-change listener.
							if (pageNum == 1) {
								for (ImageItem image : images) {
									LatLng pos = image.getPosition();
									boundsBuilder.include(pos);
								}

								updateClustering();
								animateToBound();
							}
							// While pages remain, a worker waits 200 ms, then raises pageNum and
							// restarts the shared load thread.
							if (!isLoadFinished()) {
								new ThreadWork() {
									@Override
									public void onWork() {
										try {
											synchronized (this) {
												wait(200);
											}
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onComplete() {
										pageNum++;
										doLoadAlbumMapContent(false);
										super.onComplete();
									}
								}.startWork();
							}

							break;
						case ERROR_NETWORK:
						case DS_IS_UNAVAILABLE:
							// Network or server errors show their message and close the screen.
							Toast.makeText(AlbumMapActivity.this, loadAlbumResult.getStringId(), Toast.LENGTH_SHORT).show();
							finish();
							break;
						case SESSION_TIME_OUT:
							// An expired session starts a re-login before this screen closes.
							LoginActivity.doTimeOutReLogin(AlbumMapActivity.this);
							finish();
							break;
						default:
							Toast.makeText(AlbumMapActivity.this, R.string.album_load_fail, Toast.LENGTH_SHORT).show();
							finish();
					}
				}
			};
		}
		
		// Runs once per page, reading the current pageNum inside onWork.
		loadAlbumThread.startWork();
	}

	// Re-center map to contain all the listed markers.
    public void animateToBound() {
		try {
			if (extMap == null) {
				return;
			}
			// build throws IllegalStateException when no point was included, which the catch below
			// swallows, so an empty album leaves the camera where it is.
			LatLngBounds oldBound = boundsBuilder.build();
			LatLng northeastPoint = oldBound.northeast;
			LatLng southwestPoint = oldBound.southwest;
			// Pads by a quarter of the span on each side: latitudes 10 to 20 give a span of 10 and
			// a padded box from 7.5 to 22.5.
			double latDiff = northeastPoint.latitude - southwestPoint.latitude;
			double lngDiff = Math.abs(northeastPoint.longitude - southwestPoint.longitude);
			LatLng northeastPoint2 = new LatLng(northeastPoint.latitude + latDiff * 0.25, northeastPoint.longitude  + lngDiff * 0.25);
			LatLng southwestPoint2 = new LatLng(southwestPoint.latitude - latDiff * 0.25, southwestPoint.longitude - lngDiff* 0.25);
			// The padding corners go into the shared builder, so they remain part of any later
			// build.
			boundsBuilder.include(northeastPoint2);
			boundsBuilder.include(southwestPoint2);
			LatLng center = oldBound.getCenter();
			LatLngBounds newBound = boundsBuilder.build();
			// The camera fits the padded box, also when it crosses the equator.
			extMap.animateCamera(
					CameraUpdateFactory.newLatLngBounds(
							newBound,
							0)
			);
		} catch (IllegalStateException e) {
		}
	}
	
	protected void refresh() {
		layoutLoading.setVisibility(View.VISIBLE);
		isLoading = true;
		pageNum = 1;
		// Clearing the map removes every marker and resetting the counter makes the next
		// updateClustering add all items again; the new builder lets the next first page set fresh
		// bounds.
		mAddedMarkerCount = 0;
		albumMap.clear();
		if (extMap != null)
			extMap.clear();
        mInfoWindowManager.clear();
        boundsBuilder = new LatLngBounds.Builder();
		doLoadAlbumMapContent(false);
	}
	
	protected void onShowAlbumInfoActivity() {
		Intent intent = new Intent(this, AlbumInfoActivity.class);
		intent.putExtra("albumMapKey", album.getAlbumMapKey());
		startActivity(intent);
	}
	
	protected void onShowUploadActivity() {
		Intent intent = new Intent("com.zalvono.cat.dsphoto.UPLOAD");
		Bundle bundle = new Bundle();
		bundle.putString("albumMapKey", album.getAlbumMapKey());
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	protected Dialog createDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_NO_UPLOAD_PRIVILEGE:
				dialog = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.upload_no_privilege_warning)
						.setPositiveButton(R.string.ok, null)
						.create();
				break;
		}
		
		return dialog;
	}
	
	private boolean isLoadFinished() {
		// Finished when the total is at most pages × 120: a total of 120 ends after page 1, while
		// 121 needs page 2.
		return (albumMap.getItemCount() <= pageNum * PHOTOS_PER_LOAD);
	}
	
	 // BEGIN ToolBar
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.map_menu,menu);
		// The info item is hidden for deep albums without the web API and for the top-level
		// placeholder.
		if (!cm.isHaveWebApi() && MAX_LAYER_NUM < layerNum) {
			menu.findItem(R.id.menu_info).setVisible(false);
		}
		if (!album.isUploadable()) {
			menu.findItem(R.id.menu_upload).setVisible(false);
		}
		if (album.getShowTitle().equals("[__TopLevelAlbums__]"))
			menu.findItem(R.id.menu_info).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.menu_refresh:
				// Ignored while isLoading is set, which is true from the start of a load until a
				// page succeeds.
				if (!isLoading) {
					refresh();
				}
				break;
			case R.id.menu_info:
				onShowAlbumInfoActivity();
				break;
			case R.id.menu_upload:
				if (album.isUploadable()) {
					onShowUploadActivity();
				} else {
					// Shows the no-privilege alert when the album does not allow uploads.
					createDialog(DIALOG_NO_UPLOAD_PRIVILEGE).show();
				}
		}

		return true;
	}

    @Override
    public void onMapReady( com.google.android.gms.maps.GoogleMap googleMap) {
        // Wraps the plain map in the extensions map, which supports clustering and marker data.
        extMap = ExtendedMapFactory.create( googleMap, this);
        extMap.setInfoWindowAdapter(mInfoWindowManager);
        extMap.setOnInfoWindowClickListener(mInfoWindowManager);
        // Returning false keeps the default click behaviour; the flag makes the camera listener
        // skip the next camera change.
        extMap.setOnMarkerClickListener((marker) -> {
            mIsMarkerClicked = true;
            return false;
        });
        extMap.setOnCameraChangeListener((cameraPosition) -> {
            Log.d("onCameraChange", "Camera Changed!");
            if (mIsMarkerClicked) {
                mIsMarkerClicked = false;
                return;
            }
            // Runs only when the fragment reports no touch, and re-clusters when the zoom changed
            // or while pages are still loading.
            if (!myMapView.isTouched()) {
                if (lastZoom != cameraPosition.zoom || !isLoadFinished()) {
                    lastZoom = cameraPosition.zoom;
                    updateClustering();
                }
            }
        });
        // Adds markers for pages that arrived before the map was ready and fits the camera to
        // their bounds.
        updateClustering();
        animateToBound();
    }
}
