/*
 * Represents one image, or a group of images, as a map marker whose balloon gets its title and
 * icon from here. The item passed to the constructor is also the first entry of the item list, and
 * the title switches to a count once the list holds more than one. getIcon returns the cached
 * thumbnail, or a placeholder while it starts a background thumbnail load. When that load
 * succeeds, the icon is pushed into the balloon view given through setViewHolder, so that view
 * must be set before the load completes.
 */
package com.zalvono.dsphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.zalvono.ThreadWork;
import com.zalvono.Util;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.mapviewballoons.BalloonOverlayItem;
import com.zalvono.mapviewballoons.BalloonOverlayView;

import java.util.ArrayList;

public class AlbumMapOverlayItem extends OverlayItem implements BalloonOverlayItem {
	
	private Context context;
	private ImageItem item;
	/**
	 * Starts with the constructor's item, so it holds at least one entry until clearItemList
	 * empties it.
	 */
	private ArrayList<ImageItem> itemList = new ArrayList<ImageItem>();
	
	private BalloonOverlayView balloonOverlayView;
	private Toast toastSdcardFull;
	private ThreadWork loadThumbThread;

	public AlbumMapOverlayItem(Context context, GeoPoint point, ImageItem item)  {
		super(point, item.getShowTitle(), "");
		this.context = context;
		this.item = item;
		
		itemList.add(item);
	}
	
	public ImageItem getItem() {
		return item;
	}
	
	public ArrayList<ImageItem> getItemList() {
		return itemList;
	}
	
	public void clearItemList() {
		itemList.clear();
	}
	
	@Override
	public String getTitle() {
		// With two or more items the "showing photos" text has "%@" replaced by the count, e.g. 3
		// items give "3". Otherwise the single item's own title is used.
		return 1 < itemList.size() 
				? context.getResources().
				   getString(R.string.showing_photos).
				   replace("%@", "" + itemList.size())
				: item.getShowTitle();
	}
	
	@Override
	public Bitmap getIcon() {
		Bitmap b = getItem().getThumbBitmap(0);
	  	// A null thumbnail means it is not loaded yet. Every call that finds it null returns the
	  	// placeholder and starts another load.
	  	if (null == b) {
	  		b = BitmapFactory.decodeResource(context.getResources(), R.drawable.glow_white);
	  		doLoadThumb(getItem().getThumbUrl(0));
	  	}
	  	
	  	return b;
	}
	
	private void doLoadThumb(final String thumbUrl) 
	{
		loadThumbThread = new ThreadWork()
	    {
	        private Common.ConnectionInfo loadThumbResult;
			@Override
	        public void onWork()
	        {
	            AbsConnectionManager cm = AbsConnectionManager.getInstance();
	            loadThumbResult = cm.loadThumb(thumbUrl);
	        }
	        
	        @Override
	        public void onComplete() 
	        {
	        	if(Common.ConnectionInfo.SUCCESS == loadThumbResult)
	        	{
        			// The icon is read back from the item after loading, not taken from the
        			// connection result.
        			balloonOverlayView.setIcon(getItem().getThumbBitmap(0));
        			// The SD-card-full toast is made at most once per marker, because the field
        			// stays non-null after the first time.
        			if(Util.isSDCardFull() && null == toastSdcardFull)
        			{
        				toastSdcardFull = Toast.makeText(context, Common.getSDCardFullMsg(context), Toast.LENGTH_SHORT);
        				toastSdcardFull.show();
        			}
	        	}
	        	else
	        	{
        			// Any non-success result shows its own message string.
        			Toast.makeText(context, loadThumbResult.getStringId(), Toast.LENGTH_SHORT).show();
	        	}
	        }
	    };
	    loadThumbThread.startWork();
	}

	@Override
	public void setViewHolder(BalloonOverlayView view) {
		// Holds the balloon view that the completed thumbnail load later updates.
		balloonOverlayView = view;
	}
}
