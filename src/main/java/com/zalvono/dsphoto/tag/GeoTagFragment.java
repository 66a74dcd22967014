/*
 * Shows a map for choosing a location tag for a set of images, and lets the user remove an
 * existing one. A listener feeds it through setMapMarkers, OnPlaceChosen and useNewGeoTag. It
 * keeps either a chosen place or a typed tag name, and setting one clears the other. These values,
 * plus a changed flag, are read back through the getters. The map arrives asynchronously in
 * onMapReady, so the methods that use the map field check it for null and check Common.supportMap.
 * Removal runs a GeoTagRemoveHandler; on success it clears the tag state, disables the button and
 * notifies mRemoveCallback.
 */
package com.zalvono.dsphoto.tag;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalvono.ThreadWork;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.vos.PlaceItem;

import java.util.List;

public class GeoTagFragment extends Fragment implements TagDataSetListener.OnGeoTagChangeListener, GeoTagRemoveHandler.RemoveGeoCallback, OnMapReadyCallback
{
	/* Fail */
	private final int FAIL_REMOVE_TAG = 2;
	/**
	 * For this type, createFailDialog replaces any message with the Play services update text.
	 */
	private final int FAIL_LOAD_MAP = 3;

	// Contents
	private GoogleMap map;
	private SupportMapFragment myMapView;

	/**
	 * The child map fragment is stored under this tag, so setupViews can find and reuse it when
	 * the view is recreated instead of adding a second one.
	 */
	private final String TAG_MYMAPFRAGMENT = "GEO_TAG_MAP_FRAGMENT";

	private View thisView;

	private TextView removeTagButton; // The remove button

	private TagDataSetListener.OnRemoveGeoTagListener mRemoveCallback;

	/**
	 * Red marker position: the last non-zero GPS value passed to setMapMarkers. A later null or
	 * (0,0) leaves it unchanged.
	 */
	private LatLng mExistingMarker; // The mark of ImageInWorkingGroup

	/**
	 * Image ids from setImageItemList. Their count decides whether the camera shows one image's
	 * position or the default view.
	 */
	private List<String> mTagImageItemList;

	private AlbumItem.PhotoTag mItemGeoTag; // From listener

	private PlaceItem mChosenPlace; // From listener

	/**
	 * Set to true when a place or a non-empty new tag name is chosen; this class never sets it
	 * back to false.
	 */
	private boolean mIsConfigurationChanged = false;

	private String mNewGeoTagName;

	private ThreadWork mRemoveTagThread;

	public void setRemoveCallBack(TagDataSetListener.OnRemoveGeoTagListener removeCallback)
	{
		mRemoveCallback = removeCallback;
	}

	public void setImageItemList(List<String> imageItemList)
	{
		mTagImageItemList = imageItemList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		 super.onCreate(savedInstanceState);
		 // Initialises the maps library before any marker or camera factory is used.
		 MapsInitializer.initialize(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		thisView = inflater.inflate(R.layout.geo_tag_fragment, null, false);
		setupViews();

		return thisView;
	}

	private void setupViews()
	{
		FragmentManager fragmentManager = getChildFragmentManager();
		if(Common.supportMap)
		{
			// Looking the fragment up by tag first avoids stacking duplicate map fragments after a
			// recreate.
			myMapView = (SupportMapFragment) fragmentManager.findFragmentByTag(TAG_MYMAPFRAGMENT);
		
			if (myMapView == null)
			{
				myMapView = SupportMapFragment.newInstance();
				FragmentTransaction fragmentTransaction =
						fragmentManager.beginTransaction();
				fragmentTransaction.add(R.id.geo_tag_map_fragment, myMapView, TAG_MYMAPFRAGMENT);
				fragmentTransaction.commit();
			}

			// The map is delivered later to onMapReady; until then map stays null and marker calls
			// do nothing.
			myMapView.getMapAsync(this);
		}
		else
		{
			Toast.makeText(getActivity(), getString(R.string.str_update_google_play_services), Toast.LENGTH_LONG).show();
		}
		
		removeTagButton = (TextView) thisView.findViewById(R.id.btn_remove_geo_tag);

		removeTagButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				doRemoveGeoTag();
			}
		});
		
		// Remove is enabled only when the images already have a known geo tag.
		removeTagButton.setEnabled(mItemGeoTag == null? false: true);
	}

	private void initMapCamera(GoogleMap googleMap)
	{
		if(!Common.supportMap)
		{
			return;
		}
		
		// A null list or more than one image gets the default view. Exactly one image, or an empty
		// list, draws the red marker if a position is known.
		if(mTagImageItemList == null)
		{
			resetMapCamera(googleMap);
		}
		else if(1 < mTagImageItemList.size())
		{
			// Had more than one image, so focus on the default location.
			resetMapCamera(googleMap);
		}
		else if(mExistingMarker != null)
		{
			// Only have one image, so show the LatLng of that image with a red mark
			addMapMarkerRed(mExistingMarker);
			
			// When a geo tag already exists the camera is left where it is rather than zooming to
			// the image.
			if(mItemGeoTag == null)
			{
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mExistingMarker, 16));
			}
		}
	}

	@Override
	public void setMapMarkers(LatLng newGpsChoice, AlbumItem.PhotoTag itemGeoTag)
	{
		// A null position resets the camera only when no place has been chosen and the map is
		// ready.
		if(newGpsChoice == null)
		{
			if(mChosenPlace == null)
			{
				if(map != null)
				{
					resetMapCamera(map);
				}
			}
		}

		if(newGpsChoice != null)
		{
			// (0,0) means no GPS. For example, LatLng(0.0, 0.0) keeps the previous
			// mExistingMarker, while LatLng(0.0, 121.5) replaces it.
			if((0.0 != newGpsChoice.latitude || 0.0 != newGpsChoice.longitude))
			{
				// Set the gps of the image in working group
				mExistingMarker = newGpsChoice;
			}
		}

		// A null tag only disables the button; mItemGeoTag keeps its earlier value.
		if(itemGeoTag != null)
		{
			removeTagButton.setEnabled(true);
			mItemGeoTag = itemGeoTag;
		}
		else
		{
			removeTagButton.setEnabled(false);
		}
	}

	private void resetMapCamera(GoogleMap googleMap)
	{
		if(!Common.supportMap)
		{
			return;
		}
		
		// Clearing first removes old markers so the default view shows an empty map.
		googleMap.clear();
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Common.GPS_LOCATION_SYNOLOGY_TAIWAN, 15));
	}

	// Start the removeGeoTagThread
	private void doRemoveGeoTag()
	{
		if(mItemGeoTag != null)
		{
			// Does nothing without a known geo tag; otherwise it asks for confirmation before any
			// network work.
			AlertDialog confirmDialog = new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.str_confirm_delete_location_tag)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// Removal covers every image in mTagImageItemList, and the result
							// comes back in onRemoveGeoTagComplete.
							mRemoveTagThread = new GeoTagRemoveHandler(mTagImageItemList, null, GeoTagFragment.this);
							mRemoveTagThread.startWork();
						}
					})
					.setNegativeButton(R.string.cancel, null)
					.create();
			confirmDialog.show();
		}
	}

	@Override
	public String getDisplayLocationName()
	{
		// Priority order: the typed name, then the chosen place's name, then the existing tag's
		// name, else an empty string.
		if(mNewGeoTagName != null)
		{
			return mNewGeoTagName;
		}

		if(mChosenPlace != null)
		{
			return mChosenPlace.getName();
		}
		else if(mItemGeoTag != null)
		{
			return mItemGeoTag.getName();
		}
		else
		{
			return "";
		}
	}

	@Override
	public void OnPlaceChosen(PlaceItem chosenPlace)
	{
		mChosenPlace = chosenPlace;

		// Choosing a place discards a typed name, so getNewTagName returns null afterwards.
		mNewGeoTagName = null;
		mIsConfigurationChanged = true;

		if(!Common.supportMap)
		{
			return;
		}
		
		if(map != null)
		{
			// Markers are redrawn from scratch: red for the images' own position and blue for the
			// chosen place.
			map.clear();

			boolean doesHaveExistMark = false;
			// add geotag red mark
			if(mExistingMarker != null)
			{
				addMapMarkerRed(mExistingMarker);
				doesHaveExistMark = true;
			}

			boolean doesHaveGeoGPSInfo = false;
			LatLng newGeoMark = null;

			// add geotag blue mark
			if(chosenPlace != null && chosenPlace.getGps() != null)
			{
				// The place's lat and lng strings are parsed here; a non-numeric value throws
				// NumberFormatException.
				newGeoMark = new LatLng(Double.parseDouble(chosenPlace.getGps().getLat()), Double.parseDouble(chosenPlace.getGps().getLng()));

				if(0.0 != newGeoMark.latitude || 0.0 != newGeoMark.longitude)
				{
					addMapMarkerBlue(newGeoMark);
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(newGeoMark, 16));

					doesHaveGeoGPSInfo = true;
				}
			}

			// Focus on new geo mark first, then exist mark, and finally the default mark
			if(doesHaveGeoGPSInfo)
			{
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(newGeoMark, 16));
			}
			else if(doesHaveExistMark)
			{
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(mExistingMarker, 16));
			}
			else
			{
				resetMapCamera(map);
			}
		}
	}

	@Override
	public void useNewGeoTag(String newGeoTagName)
	{
		mChosenPlace = null;
		// An empty name clears the pending name without marking a change. A non-empty name sets
		// mIsConfigurationChanged. A null name throws here.
		if(!newGeoTagName.equals(""))
		{
			mIsConfigurationChanged = true;
			mNewGeoTagName = newGeoTagName;
		}
		else
		{
			mNewGeoTagName = null;
		}

		if(!Common.supportMap)
		{
			return;
		}
		
		if(map != null)
		{
			// With no place chosen, only the images' own red marker is redrawn.
			map.clear();

			if(mExistingMarker != null)
			{
				addMapMarkerRed(mExistingMarker);
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(mExistingMarker, 16));
			}
			else
			{
				resetMapCamera(map);
			}
		}
	}

	private void addMapMarkerRed(LatLng latLng)
	{
		if(!Common.supportMap)
		{
			return;
		}
		
		if(latLng == null)
		{
			return;
		}

		// Skips (0,0), which is used throughout for no GPS.
		if(0.0 != latLng.latitude || 0.0 != latLng.longitude)
		{
			if(map != null)
			{
				map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)).position(latLng));
			}
		}
	}

	private void addMapMarkerBlue(LatLng latLng)
	{
		if(!Common.supportMap)
		{
			return;
		}
		
		if(latLng == null)
		{
			return;
		}

		// Same checks as the red marker, with a blue icon for the chosen place.
		if(0.0 != latLng.latitude || 0.0 != latLng.longitude)
		{
			if(map != null)
			{
				map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)).position(latLng));
			}
		}
	}

	@Override
	public boolean getIsConfigurationChanged()
	{
		return mIsConfigurationChanged;
	}

	@Override
	public PlaceItem getChosenPlace()
	{
		return mChosenPlace;
	}

	@Override
	public String getNewTagName()
	{
		return mNewGeoTagName;
	}

	@Override
	public void onRemoveGeoTagComplete(GeoTagRemoveHandler.RemoveGeoStatus status, int msg)
	{
		// On failure, msg is the handler's string id or -1, which createFailDialog turns into
		// text.
		if(status == GeoTagRemoveHandler.RemoveGeoStatus.FAIL)
		{
			AlertDialog failDialog = createFailDialog(FAIL_REMOVE_TAG, msg);
			if(failDialog != null)
			{
				failDialog.show();
			}
		}
		else
		{
			if(getActivity() != null)
			{
				Toast.makeText(getActivity(), R.string.str_done, 1).show();
			}

			// Clearing all three values makes getDisplayLocationName return "" and keeps the
			// remove button off.
			mItemGeoTag = null;
			mChosenPlace = null;
			mNewGeoTagName = null;

			removeTagButton.setEnabled(false);

			mRemoveCallback.onRemoveGeoTag();

			if(!Common.supportMap)
			{
				return;
			}
			
			if(map != null)
			{
				map.clear();
				// mExistingMarker is kept, so with a single image its red marker is drawn again.
				initMapCamera(map);
			}
		}
	}

	private AlertDialog createFailDialog(int type, int msg)
	{
		AlertDialog failDialog = null;
		// Returns null when the fragment is not attached to an activity, which is why callers
		// check before show().
		if(getActivity() != null)
		{
			if(type == FAIL_LOAD_MAP)
			{
				msg = R.string.str_update_google_play_services;
			}
			else
			{
				// A message id of zero or below, such as the -1 the handlers report, becomes the
				// unknown-error text.
				if(msg <= 0)
				{
					msg = R.string.str_unknown_error;
				}
			}
			failDialog = new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("DS photo").setMessage(msg)
					.setPositiveButton(R.string.ok, null)
					.create();
		}
		return failDialog;
	}

	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		// The field is assigned first because initMapCamera's marker helpers draw on map, not on
		// the parameter.
		map = googleMap;
		initMapCamera(googleMap);
	}
    
}
