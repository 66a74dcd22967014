/*
 * Builds the map info window for a photo marker or a cluster, and opens the photos behind a marker
 * when its window is tapped. getInfoWindow fills in the title and snippet, then loads a thumbnail
 * through Fresco; when the bitmap arrives, refreshPhoto re-opens the window so the image appears.
 * onInfoWindowClick collects the marker's photos into an album, registers it in AlbumImageManager,
 * and starts a grid or single-photo screen. The constructor requires an AlbumMapActivity as its
 * context.
 */
package com.zalvono.dsphoto.mapviewballoons;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.maps.model.LatLng;
import com.zalvono.dsphoto.AlbumImageManager;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.AlbumMapActivity;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.ImageItem;
import com.zalvono.dsphoto.MapPhotosActivity;
import com.zalvono.dsphoto.R;

import java.util.ArrayList;
import java.util.List;

public class InfoWindowImpl implements GoogleMap.InfoWindowAdapter, GoogleMap.OnInfoWindowClickListener {

    private LayoutInflater inflater = null;
    private ArrayList<ImageItem> itemList = new ArrayList<ImageItem>();
    /**
     * Holds the marker whose window was built most recently, so refreshPhoto knows which window to
     * re-show.
     */
    private Marker mClickedMarker = null;
    private AlbumMapActivity context;
    private AlbumItem.Album album;


    // Provides custom layout for an open infowindow on the map.
    public InfoWindowImpl(Context ctx, AlbumItem.Album album) {
        context = (AlbumMapActivity) ctx;
        inflater  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.album = album;
    }
    
    public void clear() {
    	itemList.clear();
    }

    /**
     * Returning null here while getInfoWindow returns a view makes the map use the custom view for
     * the whole window frame.
     */
    @Override
    public View getInfoContents(Marker marker) {
        // Don't change default info window
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {


        //Define the contents of the infowindow
        mClickedMarker = marker;
        View v = inflater.inflate(R.layout.balloon_overlay, null);

        TextView title   = (TextView) v.findViewById(R.id.balloon_item_title);
        TextView snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
        final ImageView iconView = (ImageView) v.findViewById(R.id.balloon_icon);

        snippet.setText(marker.getSnippet());
        ImageItem item;
        
        // For a cluster, the first member supplies the thumbnail; its own title is used only when
        // the cluster holds a single marker.
        if (marker.isCluster()) {
            int itemOfGroup = marker.getMarkers().size();

            item = (ImageItem) marker.getMarkers().get(0).getData();
            
            if (1 < itemOfGroup)
            	title.setText(getClusterTitle(itemOfGroup));
            else
            	title.setText(item.getShowTitle());    
        } else {
        	item = (ImageItem) marker.getData();
        	title.setText(item.getShowTitle());
        }
        
        String thumbUrl = Common.getThumbUrl(item.getThumbUrl(0), item.getOriginIP());
		// With no thumbnail URL, the item's bundled drawable is shown and no fetch is made.
		if (TextUtils.isEmpty(thumbUrl)) {
			iconView.setImageResource(item.getThumbResId());
		} else {
		    final ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(thumbUrl))
			      .setCacheChoice(ImageRequest.CacheChoice.SMALL)
			      .setResizeOptions(new ResizeOptions(Common.gThumbSmallWidth, Common.gThumbSmallWidth))
			      .build();
		    
		    DataSource<CloseableReference<CloseableImage>> dataSource =
		            Fresco.getImagePipeline().fetchDecodedImage(request, this);
		    
		    dataSource.subscribe(
                    new BaseBitmapDataSubscriber() {
                        @Override
                        public void onNewResultImpl(Bitmap bitmap) {
                            // Only the finished, non-null result is applied, so intermediate
                            // results are ignored.
                            if (dataSource.isFinished() && bitmap != null) {
                                dataSource.close();                                
                            	iconView.setImageBitmap(bitmap);
                            	// The map draws the info window as a snapshot, so setting the
                            	// bitmap alone does not change what is shown on screen.
                            	refreshPhoto();
                            }                                
                        }

						@Override
						public void onFailureImpl(DataSource dataSource) {
							if (dataSource != null) {
								dataSource.close();
							}
						}
                    },
                    CallerThreadExecutor.getInstance());
		}
        
        return v;
    }

    private String getClusterTitle(int itemOfGroup) {
        // The "%@" placeholder in the string resource is replaced by the count; for example, 5
        // markers put "5" in its place.
        String clusterTitle = context.getResources().getString(R.string.showing_photos).replace("%@", "" + itemOfGroup);

        return clusterTitle;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    	List<ImageItem> itemList = new ArrayList<ImageItem>();
    	String key;
        // A cluster's key comes from its position at three decimals; for example, 25.03361,
        // 121.5654 gives "(25.034, 121.565)". A single marker uses its photo's title as the key.
        if (marker.isCluster()) {
			List<Marker> markers = marker.getMarkers();
			LatLng latLng = marker.getPosition();
			key = String.format("(%.3f, %.3f)", latLng.latitude, latLng.longitude);
			for (Marker item : markers) {
				itemList.add((ImageItem) item.getData());
			}
		} else {
			ImageItem item = (ImageItem) marker.getData();
			key = item.getShowTitle();
			itemList.add(item);
		}
        
    	AlbumItem.Album album = new AlbumItem.Album(key, "");
		album.addAll(itemList);
		album.setItemCount(itemList.size());
		album.setIsManager(this.album.isManager());
		album.setDirty(false);
		
		// The key stored here is the same one passed as albumMapKey in the bundle below.
		AlbumImageManager.getInstance().putWithoutDb(key, album);
        
        Bundle bundle = new Bundle();
        bundle.putString("action", "com.zalvono.cat.dsphoto.ALBUM_GPS_GROUP");
        bundle.putString("albumMapKey", key);

        // More than one photo opens the MapPhotosActivity grid. Otherwise the PHOTO_VIEW action
        // opens at position 0, and the page is itemList.size()/120; for example, 1/120 = 0.
        if (1 < album.size()) {
            Intent intent = new Intent(context, MapPhotosActivity.class);
			intent.putExtras(bundle);
			context.startActivity(intent);
        } else{
			Intent intent = new Intent("com.zalvono.cat.dsphoto.PHOTO_VIEW");
			bundle.putInt("position", 0);
			// 120 items per page request
			bundle.putInt("page", itemList.size() / 120);
			intent.putExtras(bundle);
			context.startActivity(intent);
        }
    }
    
    public void refreshPhoto() {
    	Handler handler = new Handler(context.getMainLooper());
    	// The subscriber runs on whichever thread delivers the image, so window changes are posted
    	// to the main looper. Clearing the marker after re-showing stops the refresh from
    	// repeating unless getInfoWindow stores a marker again.
    	handler.post(()->{
            if (null != mClickedMarker && mClickedMarker.isInfoWindowShown()) {
                mClickedMarker.hideInfoWindow();
                mClickedMarker.showInfoWindow();
                mClickedMarker = null;
            }
		});
    }
}
