/*
 * Adapter that feeds a scrolling list of album thumbnails and opens a photo view when one is
 * tapped. Both the row count and the layout depend on comparing albumSize with twice itemPerRow,
 * which is worked out from the screen's longer side. Above that threshold, each list item shows
 * two album entries (item i shows entries 2i and 2i+1); at or below it, each item shows one. While
 * the album is empty, placeholder views with the same layout are returned. Rows get alternating
 * background colors, switching every two rows on large screens and every row otherwise.
 */
package com.zalvono.dsphoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class TimelineListImageAdapter extends ImageAdapter implements View.OnClickListener {
	private Context mContext;
	private int thumbSize = 0;
	/**
	 * Cached entry count that drives getCount and the choice of layout. It comes from the
	 * constructor argument or from setAlbum, so it can differ from album.size() until setAlbum
	 * runs.
	 */
	private int albumSize = 0;
	/**
	 * The default of 8 is replaced in the constructor by a value derived from the display.
	 */
	private int itemPerRow = 8;
	protected boolean mIsLargeScreen;

    /**
     * Stored as the convertView tag so that recycled views skip findViewById; content is only
     * filled in the two-image paths.
     */
    private class SimpleViewHolder {
		GalleryPickerItem image1;
		GalleryPickerItem image2;
		LinearLayout content;
	}
	
	/**
	 * context is cast to Activity in getItemPerRow, so it must be an Activity, or a
	 * ClassCastException is thrown.
	 */
	public TimelineListImageAdapter(Context context, AlbumItem.Album ai, int size) {
		super(context, ai);
		mIsLargeScreen = context.getResources().getBoolean(R.bool.large_screen);
		thumbSize = Common.gThumbSmallWidth;
		mContext = context;
		albumSize = size;
		// Must come after mContext is assigned, because getItemPerRow reads it.
		itemPerRow = getItemPerRow();
	}
	
	public synchronized void  setAlbum(AlbumItem.Album ai) {
		album = ai;
		// Resyncs the cached count from the new album before the list is told to redraw.
		albumSize = ai.size();
		notifyDataSetChanged();
	}
	
	public synchronized AlbumItem.Album getAlbum() {
		return album;
	}

	/**
	 * Placeholder binding that loads no image, used while the album has no entries.
	 */
	private View getFakeViewOneRow(int position, View convertView, ViewGroup parent) {
		SimpleViewHolder holder;
		if (convertView == null) {
			holder = new SimpleViewHolder();
			convertView = inflater.inflate(R.layout.fragment_screen_slide_page, null);
	        holder.image1 = (GalleryPickerItem) convertView.findViewById(R.id.imageView1);
	        holder.image2 = (GalleryPickerItem) convertView.findViewById(R.id.imageView2);
		    convertView.setTag(holder);
		} else {
	        holder = (SimpleViewHolder) convertView.getTag();
		}
        holder.image1.setVisibility(View.VISIBLE);
        holder.image2.setVisibility(View.GONE);
		if(mIsLargeScreen) {	
			// On large screens the shades switch every two positions: positions 0 and 1 get
			// 0xFF292929, 2 and 3 get 0xFF202020, 4 and 5 get 0xFF292929 again.
			int mod = position % 4;
			if( mod == 0 || mod == 1 ) {
				convertView.setBackgroundColor(0xFF292929);
			}
			else { 
				convertView.setBackgroundColor(0xFF202020);
			}
		}
		else {
			int mod = position % 2;
			if( mod == 0 ) {
				convertView.setBackgroundColor(0xFF292929);
			}
			else { 
				convertView.setBackgroundColor(0xFF202020);
			}
		}                                             
		return convertView;
	}
	
	private View getFakeViewTwoRow(int position, View convertView, ViewGroup parent) {
		SimpleViewHolder holder;
		if (convertView == null) {
			holder = new SimpleViewHolder();
			convertView = inflater.inflate(R.layout.fragment_screen_slide_page, null);
	        holder.image1 = (GalleryPickerItem) convertView.findViewById(R.id.imageView1);
	        holder.image2 = (GalleryPickerItem) convertView.findViewById(R.id.imageView2);
	        holder.content = (LinearLayout) convertView.findViewById(R.id.content);
		    convertView.setTag(holder);
		} else {
	        holder = (SimpleViewHolder) convertView.getTag();
		}
		holder.image1.setBackgroundColor(mContext.getResources().getColor(R.color.wizard_bg_white));
		holder.image2.setBackgroundColor(mContext.getResources().getColor(R.color.wizard_bg_white));
		holder.image1.setVisibility(View.VISIBLE);
		// Hides the second slot when its entry index is past the end; with albumSize 17, item 8
		// needs entry 17, and 17 >= 17 hides it.
		if( position*2+1 >= albumSize ) {
	        holder.image2.setVisibility(View.GONE);
		}
		else {
			holder.image2.setVisibility(View.VISIBLE);
		}

		if(mIsLargeScreen) {	
			int mod = position % 4;
			if( mod == 0 || mod == 1 ) {
				convertView.setBackgroundColor(0xFF292929);
			}
			else { 
				convertView.setBackgroundColor(0xFF202020);
			}
		}
		else {
			int mod = position % 2;
			if( mod == 0 ) {
				convertView.setBackgroundColor(0xFF292929);
			}
			else { 
				convertView.setBackgroundColor(0xFF202020);
			}
		}                                             
		return convertView;
	}
	
	private View getFakeView(int position, View convertView, ViewGroup parent) {
		// This test uses > like getView and getCount, so at exactly itemPerRow*2 the
		// placeholder layout is one-row, the same as real data.
		if (albumSize > itemPerRow*2) {
			return getFakeViewTwoRow(position, convertView, parent);
		}
		else {
			return getFakeViewOneRow(position, convertView, parent);
		}
	}
	
	private View getViewOneRow(int position, View convertView, ViewGroup parent) {
		SimpleViewHolder holder;
		if (convertView == null) {
			holder = new SimpleViewHolder();
			convertView = inflater.inflate(R.layout.fragment_screen_slide_page, null);
	        holder.image1 = (GalleryPickerItem) convertView.findViewById(R.id.imageView1);
	        holder.image2 = (GalleryPickerItem) convertView.findViewById(R.id.imageView2);
		    convertView.setTag(holder);
		} else {
	        holder = (SimpleViewHolder) convertView.getTag();
		}
		holder.image1.setBackgroundColor(mContext.getResources().getColor(R.color.wizard_bg_white));
		holder.image2.setBackgroundColor(mContext.getResources().getColor(R.color.wizard_bg_white));
        holder.image2.setVisibility(View.GONE);
        String src = "";
        String originIP = "";
        // A failed lookup leaves src empty, so the slot below is unbound and not clickable.
        try{
        	ImageItem item = album.get(position);
			src = item.getThumbUrl(thumbtype);
			originIP = item.getOriginIP();
        }catch(IndexOutOfBoundsException e){}
        catch(NullPointerException ee) {}
		if(TextUtils.isEmpty(src)) {
		    imageDecoder.removeFromMap(holder.image1);
        	// A recycled view may still carry the old listener and tag, so clearing clickable is
        	// what stops a stale tap.
        	holder.image1.setClickable(false);
		}
		else {
			imageDecoder.DisplayImage(src, holder.image1, thumbSize, originIP);
			holder.image1.setOnClickListener(this);
			holder.image1.setClickable(true);
			// The image's own tag carries the album index that onClick reads; the holder sits on
			// convertView, not on the image.
			holder.image1.setTag(position);
		}
		
		holder.image1.setOverlay(-1);
		if(mIsLargeScreen) {	
			int mod = position % 4;
			if( mod == 0 || mod == 1 ) {
				convertView.setBackgroundColor(0xFF292929);
			}
			else { 
				convertView.setBackgroundColor(0xFF202020);
			}
		}
		else {
			int mod = position % 2;
			if( mod == 0 ) {
				convertView.setBackgroundColor(0xFF292929);
			}
			else { 
				convertView.setBackgroundColor(0xFF202020);
			}
		}                                             
		return convertView;
	}
	
	private View getViewTwoRow(int position, View convertView, ViewGroup parent) {
		SimpleViewHolder holder;
		if (convertView == null) {
			holder = new SimpleViewHolder();
			convertView = inflater.inflate(R.layout.fragment_screen_slide_page, null);
	        holder.image1 = (GalleryPickerItem) convertView.findViewById(R.id.imageView1);
	        holder.image2 = (GalleryPickerItem) convertView.findViewById(R.id.imageView2);
	        holder.content = (LinearLayout) convertView.findViewById(R.id.content);
		    convertView.setTag(holder);
		} else {
	        holder = (SimpleViewHolder) convertView.getTag();
		}
		holder.image1.setBackgroundColor(mContext.getResources().getColor(R.color.wizard_bg_white));
		holder.image2.setBackgroundColor(mContext.getResources().getColor(R.color.wizard_bg_white));

        String src = "";
        String originIP = "";
        try{
			// Item position p shows entries 2p and 2p+1, so list item 3 shows entries 6 and 7.
			ImageItem item = album.get(position*2);
			src = item.getThumbUrl(thumbtype);
			originIP = item.getOriginIP();
		}catch(IndexOutOfBoundsException e){}
        catch(NullPointerException ee) {}
		if(TextUtils.isEmpty(src)) {
		    imageDecoder.removeFromMap(holder.image1);
		    holder.image1.setClickable(false);
        }
		else {
			imageDecoder.DisplayImage(src, holder.image1, thumbSize, originIP);
			holder.image1.setOnClickListener(this);
			holder.image1.setClickable(true);
			holder.image1.setTag(position*2);
		}
        
		// IndexOutOfBounds and a null item are caught here. item stays null past the end of the album, which
		// hides the slot.
		ImageItem item = null;
        // Reset so that a failed lookup here cannot reuse the first slot's URL.
        src = null;
        originIP = "";
        try{
			item = album.get(position*2+1);
			src = item.getThumbUrl(thumbtype);
			originIP = item.getOriginIP();
		}
		catch(IndexOutOfBoundsException e){}
		catch(NullPointerException ee) {}
		// There are three outcomes: with no entry the slot is hidden; with an entry but an empty
		// URL the item's resource image is shown, unclickable; otherwise the thumbnail is loaded
		// and tagged with its index.
		if(TextUtils.isEmpty(src) || item == null) {
		    imageDecoder.removeFromMap(holder.image2);
			if (item == null) {
				holder.image2.setVisibility(View.GONE);
			}
			else {
				holder.image2.setImageResource(item.getThumbResId());
				holder.image2.setVisibility(View.VISIBLE);
			}
			holder.image2.setClickable(false);
        }
		else {
			imageDecoder.DisplayImage(src, holder.image2, thumbSize, originIP);
			holder.image2.setVisibility(View.VISIBLE);
			holder.image2.setOnClickListener(this);
			holder.image2.setClickable(true);
			holder.image2.setTag(position*2+1);
		}

		holder.image1.setOverlay(-1);
		holder.image2.setOverlay(-1);
		if(mIsLargeScreen) {	
			int mod = position % 4;
			if( mod == 0 || mod == 1 ) {
				convertView.setBackgroundColor(0xFF292929);
			}
			else { 
				convertView.setBackgroundColor(0xFF202020);
			}
		}
		else {
			int mod = position % 2;
			if( mod == 0 ) {
				convertView.setBackgroundColor(0xFF292929);
			}
			else { 
				convertView.setBackgroundColor(0xFF202020);
			}
		}                                             
		return convertView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Checks the live album rather than albumSize, so placeholders fill the albumSize rows
		// that getCount reports until real entries arrive.
		if (album.size() <= 0) {
			return getFakeView(position, convertView, parent);
		}
		if (albumSize > itemPerRow*2) {
			return getViewTwoRow(position, convertView, parent);
		}
		else {
			return getViewOneRow(position, convertView, parent);
		}
	    
	}

	@Override
	public int getCount() {
		// With itemPerRow 8 and albumSize 17, 17 > 16 gives ceil(8.5) = 9 rows; with albumSize 16
		// there are 16 one-image rows.
		if( albumSize > itemPerRow*2 ) {
			return (int) Math.ceil(albumSize/2.0);
		}
		else {
			return albumSize;
		}
	}

	@Override
	public void onClick(View v) {
		// The tag is the Integer set during binding; only clickable, tagged images reach here.
		ImageView iv = (ImageView) v;
        Intent intent = new Intent("com.zalvono.cat.dsphoto.PHOTO_VIEW");
        Bundle bundle = new Bundle();

        AlbumImageManager aim = AlbumImageManager.getInstance(mContext);
		// The album is stored in the shared manager under its name, and the launched activity
		// receives the album map key, the tapped index and the loaded page count.
		aim.put(album.getName(), album);
        bundle.putString("albumMapKey", album.getAlbumMapKey());

        bundle.putInt("position", (Integer)iv.getTag());
        bundle.putInt("page", album.getLoadedPages());          
        intent.putExtras(bundle);
        mContext.startActivity(intent);
	}
	
	/**
	 * Divides the longer display side by the thumbnail width in pixels and rounds up, so the
	 * result does not change with orientation; a 1920-pixel side and a 240-pixel width give 8.
	 */
	private int getItemPerRow() {
		Point size = new Point();
		WindowManager wm = ((Activity)mContext).getWindowManager(); 
		int Measuredwidth;
		int Measuredheight;
		
		// getSize exists from Honeycomb on; older devices read the Display's width and height
		// directly.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			wm.getDefaultDisplay().getSize(size); 
			Measuredwidth = size.x; 
		    Measuredheight = size.y;
		} else{
			Display d = wm.getDefaultDisplay(); 
			Measuredwidth = d.getWidth(); 
		    Measuredheight = d.getHeight();
		}
        float imageWidth = mContext.getResources().getDimension(R.dimen.timeline_image_width);
        int max = Math.max(Measuredheight, Measuredwidth);
        
        return (int) Math.ceil(max/imageWidth);
	}
}
