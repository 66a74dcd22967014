/*
 * Shows one point on a Google map. onCreate reads "lat" and "lng" from the launching intent, puts
 * them in the title and asks for the map asynchronously. onMapReady then stores the map, adds a
 * marker at that point and zooms the camera to it. map stays null until that callback runs, so the
 * key and menu handlers check it first. The options menu has two groups, and onMenuOpened shows
 * only the group that switches away from the current map type.
 */
package com.zalvono.dsphoto;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class PhotoMapActivity extends AppCompatActivity implements OnMapReadyCallback {
	/**
	 * Zoom level passed to newLatLngZoom when the camera first moves to the marker.
	 */
	private static final int MAP_ZOOM_LEVEL = 16;
	private SupportMapFragment myMapView;
	private GoogleMap map;
	private static final int MENU_GROUP_MAP_STANDARD = 0;
	private static final int MENU_GROUP_MAP_SATELLITE = 1;

	private double lng = 0, lat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_map);
		myMapView = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		MapsInitializer.initialize(this);
		myMapView.getMapAsync(this);
		
		Bundle extra = this.getIntent().getExtras();
		// The intent must carry extras. getDouble gives 0.0 for a key that is absent, so a missing
		// coordinate places the marker on 0.
		lat = extra.getDouble("lat");
		lng = extra.getDouble("lng");

		// Uses the default locale, so lat 25.03361 and lng 121.5654 give "(25.034, 121.565)",
		// possibly with commas as decimal marks.
		setTitle(String.format("(%.3f, %.3f)",lat, lng));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The 1 key zooms out and the 3 key zooms in. The event still goes to super, so default
		// key handling runs too.
		switch (keyCode) {
		case KeyEvent.KEYCODE_1:
			if (map != null) map.animateCamera(CameraUpdateFactory.zoomOut());
			break;
		case KeyEvent.KEYCODE_3:
			if (map != null) map.animateCamera(CameraUpdateFactory.zoomIn());
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Before the map is ready, the selection is consumed without changing anything.
		if (map == null) {
			return true;
		}
		switch (item.getItemId()) {
		// IDs 4 and 5 are the items added in onCreateOptionsMenu.
		case 4:
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			myMapView.getView().invalidate();
			break;
		case 5:
			map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			myMapView.getView().invalidate();
			break;
		}
		return true;
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (menu == null) {
			return true;
		}
		
		// A hybrid map shows only the standard item. Any other type, or a map not yet ready, shows
		// only the satellite item.
		if (map != null && map.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
			menu.setGroupVisible(MENU_GROUP_MAP_STANDARD, true);
			menu.setGroupVisible(MENU_GROUP_MAP_SATELLITE, false);
		} else {
			menu.setGroupVisible(MENU_GROUP_MAP_STANDARD, false);
			menu.setGroupVisible(MENU_GROUP_MAP_SATELLITE, true);
		}
		
		return super.onMenuOpened(featureId, menu);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(MENU_GROUP_MAP_STANDARD, 4, 0, R.string.map_standard).setIcon(android.R.drawable.ic_menu_mapmode);
		menu.add(MENU_GROUP_MAP_SATELLITE, 5, 1, R.string.map_satellite).setIcon(R.drawable.ic_menu_satellitemode);
		return true;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		LatLng ll = new LatLng(lat, lng);
        googleMap.addMarker(new MarkerOptions().position(ll).title("").snippet(""));
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll,MAP_ZOOM_LEVEL));
	}

	@Override
	public boolean onSearchRequested()
	{
		return false;
	}
}
