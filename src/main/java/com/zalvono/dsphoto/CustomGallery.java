/*
 * Lets the user pick local images or videos from the MediaStore, chosen by the intent's MIME type,
 * and returns the picked files as a URI list in EXTRA_STREAM with RESULT_OK. onCreate loads the
 * list through a ThreadWork. Its completion step builds the grid adapter and starts an action
 * mode: that mode's spinner offers select-all and deselect-all, and its menu triggers the upload.
 * Closing the action mode finishes the activity. Check state lives in each CustomGalleryItem, and
 * selectCount is kept in step with it by hand; both adapters are refreshed through
 * onItemSelectCountChanged. Files of 2 GiB or more can never be checked.
 */
package com.zalvono.dsphoto;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zalvono.SynoLog;
import com.zalvono.ThreadWork;
import com.zalvono.Util;
import com.zalvono.widget.ReSelectableSpinner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CustomGallery extends SherlockActivity
    implements AdapterView.OnItemClickListener
{
	protected LinearLayout mLayoutLoading;
	protected GridView mGridView;
	
    protected String mTitle;
	/**
	 * Part of the key the image decoder uses to load thumbnails, so it must match the kind of ids
	 * in mList.
	 */
	protected Common.MediaType mediatype = Common.MediaType.IMAGE;
	
	private ImageDecoder imageDecoder;
	protected ThreadWork mGetListThread = null;
	protected ThreadWork mToggleSelectThread = null;
	
	/**
	 * Replaced as a whole by the list load, and empty until then.
	 */
	protected List<CustomGalleryItem> mList = new ArrayList<CustomGalleryItem>();
    protected ImageAdapter mImageAdapter = null;
    
	/**
	 * Not derived from mList. It is raised and lowered by taps and reset by the toggle pass, and
	 * SelectModeAdapter shows it.
	 */
	protected int selectCount = 0;
	/**
	 * Read by ToggleSelectThread to decide whether its pass checks or unchecks everything.
	 */
	protected boolean isSelectAll = false;
    /**
     * Stays true until the list load completes. Until then doUpload, selectAll and deSelectAll do
     * nothing.
     */
    protected boolean isLoading = true;
    
	/**
	 * Created in onCreateActionMode, so onItemSelectCountChanged relies on the action mode having
	 * been started.
	 */
	private SelectModeAdapter mSelectModeAdapter;

	protected ActionMode mode;
	private final class ActionModeUpload implements ActionMode.Callback{
		/**
		 * These values match the positions of the two strings given to the spinner adapter below.
		 */
		public static final int SELECT_ALL = 0;
		public static final int DE_SELECT_ALL = 1;

	    @Override
	    public boolean onCreateActionMode(ActionMode mode, Menu menu) 
	    {
	    	getSupportMenuInflater().inflate(R.menu.custom_menu, menu);
			
        	// The spinner becomes the action mode's custom view. Its closed face shows the
        	// selection count rather than the chosen entry.
        	View customView = getLayoutInflater().inflate(R.layout.action_mode_spinner, null);        
            ReSelectableSpinner spinner = (ReSelectableSpinner)customView.findViewById(R.id.spinner);
	    	mSelectModeAdapter = new SelectModeAdapter(CustomGallery.this, 
	    			R.layout.action_mode_spinner_item, 
	    			new String[]{getString(R.string.select_all), getString(R.string.deselect_all)});
            
            mSelectModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(mSelectModeAdapter);
            mode.setCustomView(customView);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
				{
					// Positions 0 and 1 start a full check or uncheck pass over the list.
					switch(position)
					{
						case SELECT_ALL:
							selectAll();
							break;
						case DE_SELECT_ALL:
							deSelectAll();
							break;
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) 
				{	
				}
            });
 
		    return true;
	    }

	    @Override
	    public boolean onPrepareActionMode(ActionMode mode, Menu menu) 
	    {
	        // The menu never changes after creation, so nothing needs redrawing.
	        return false;
	    }

	    @Override
	    public boolean onActionItemClicked(ActionMode mode, MenuItem item) 
	    {
	        switch(item.getItemId()){
	        case R.id.menu_upload:
	        	doUpload();
	        	break;
	        }
	        return false;
	    }
	    
	    @Override
	    public void onDestroyActionMode(ActionMode mode) 
	    {
	    	// Leaving the action mode, e.g. through the close button relabelled Cancel, ends the
	    	// activity without setting a result.
	    	CustomGallery.this.finish();
	    }
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	    super.onCreate(savedInstanceState);
	    // Window features must be requested before setContentView.
	    requestWindowFeature(Window.FEATURE_PROGRESS);
	    setProgressBarVisibility(true);
        setContentView(R.layout.custom_gallery);
        setUpViews();
        
        this.imageDecoder = new ImageDecoder(this);
        // The loading layout stays visible and the grid hidden until the list has loaded.
        this.mLayoutLoading.setVisibility(View.VISIBLE);
        this.mGridView.setVisibility(View.INVISIBLE);
	
        final String type = getIntent().getType();
		this.mGetListThread = new ThreadWork()
		{
			@Override
	        public void onWork()
	        {
            	if("image/*".equals(type))
            	{
            		CustomGallery.this.mediatype = Common.MediaType.IMAGE;
            		CustomGallery.this.mTitle = getString(R.string.phone_gallery);
            		CustomGallery.this.mList = GetImageList();
            	}
            	else if("video/*".equals(type))
            	{
            		CustomGallery.this.mediatype = Common.MediaType.VIDEO;
            		CustomGallery.this.mTitle = getString(R.string.phone_video);
            		CustomGallery.this.mList = GetVideoList();
            	}
            	else
            	{
            		CustomGallery.this.finish();
            	}
	        }
	        
	        @Override
	        public void onComplete() 
	        {
	        	CustomGallery.this.setTitle(CustomGallery.this.mTitle);
	        	CustomGallery.this.mImageAdapter = new ImageAdapter(CustomGallery.this);
	        	// Uses the same width calculation as ImageAdapter, so each cell is square and
	        	// fills a column.
	        	CustomGallery.this.mGridView.setColumnWidth(Util.calcuImageWidth(CustomGallery.this));
	        	CustomGallery.this.mGridView.setAdapter(CustomGallery.this.mImageAdapter);
	            CustomGallery.this.setProgressBarVisibility(false);
	        	CustomGallery.this.mLayoutLoading.setVisibility(View.GONE);
	        	CustomGallery.this.mGridView.setVisibility(View.VISIBLE);
	    		
	    		CustomGallery.this.isLoading = false;
	    		// The action mode starts only after the list exists, so the select and upload
	    		// actions never run against the initial empty list.
	    		CustomGallery.this.mode = startActionMode(new ActionModeUpload());
	    		customizeActionModeCloseButton();
	        }
		};
		this.mGetListThread.startWork();
    }
	
	protected void setUpViews()
	{
		this.mLayoutLoading	= (LinearLayout)findViewById(R.id.layout_loading);
		this.mGridView = (GridView)findViewById(R.id.gv_custom);
		this.mGridView.setOnItemClickListener(this);
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        
        // A fresh adapter recomputes itemWidth for the new screen width. Check state survives
        // because it lives in mList.
        this.mImageAdapter = new ImageAdapter(this);
	    this.mGridView.setColumnWidth(Util.calcuImageWidth(this));
        this.mGridView.setAdapter(this.mImageAdapter);
    }

    protected List<CustomGalleryItem> GetImageList()
    {
    	List<CustomGalleryItem> imageList = new ArrayList<CustomGalleryItem>();
    	String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        // Newest first: sorted by date taken, then date modified, then date added.
        Cursor cursor = managedQuery(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "datetaken DESC,date_modified DESC,date_added DESC");
        imageList.clear();
        
        if(cursor != null) {
        	// Walks rows until the position reaches getCount, one past the last row. On an empty
        	// cursor the body never runs.
        	for(cursor.moveToFirst(); cursor.getPosition()!=cursor.getCount() && !cursor.isClosed(); cursor.moveToNext()) {
        		CustomGalleryItem item = new CustomGalleryItem(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID)),
        				cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
        		
        		File file =new File(item.mPath);
        		// Rows whose file is missing or has zero length are dropped, so mList holds only
        		// files with data on disk.
        		if( file.exists() && file.length()>0) { // add image to list
        			SynoLog.d("CustomGallery", "add " + item.mPath);
        			imageList.add(item);
        		} 
        	}
        }
    	
    	return imageList;
    }
    
    protected List<CustomGalleryItem> GetVideoList()
    {
    	List<CustomGalleryItem> imageList = new ArrayList<CustomGalleryItem>();
    	String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA};
        // Same ordering and filtering as the image query, but over the video table.
        Cursor cursor = managedQuery(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, "datetaken DESC, date_modified DESC,date_added DESC");
        imageList.clear();
        
        if(cursor != null) {
        	for(cursor.moveToFirst(); cursor.getPosition()!=cursor.getCount() && !cursor.isClosed(); cursor.moveToNext()) {
        		CustomGalleryItem item = new CustomGalleryItem(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID)),
        				cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
        		
        		File file = new File(item.mPath);
        		if(file.exists() && file.length() > 0) { // add video to list
        			SynoLog.d("CustomGallery", "add " + item.mPath);
        			imageList.add(item);
        		} 
        	}
        }
    	
    	return imageList;
    }
    
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
    {
    	final CustomGalleryItem item = CustomGallery.this.mList.get(position);
    	// Only files under the size limit can be toggled. Larger ones show the size error, and
    	// their state and selectCount stay unchanged.
    	if(item.checkFileSize())
    	{
        	item.setCheked(!item.isChecked());
        	if(item.isChecked())
        		selectCount++;
        	else
        		selectCount--;
        	onItemSelectCountChanged();
    	}
    	else
    	{
			new AlertDialog.Builder(this).
			setTitle(CustomGallery.this.mTitle).
			setMessage(R.string.photo_upload_size_error).
			setPositiveButton(android.R.string.ok, null).
			show();
    	}
    	onItemSelectCountChanged();
    }
    
    protected void doUpload()
    {
		// Ignored until the list has loaded.
		if(!isLoading)
		{
			CustomGallery.this.getWindow().setFeatureInt(
					Window.FEATURE_INDETERMINATE_PROGRESS,
	                Window.PROGRESS_VISIBILITY_ON);
			
	    	Bundle bundle = new Bundle();
			ArrayList<Uri> uriList = new ArrayList<Uri>();
			// Collects file URIs of the checked items in grid order. An empty selection still
			// returns RESULT_OK with an empty list.
			for(int i=0; i<mList.size(); i++)
        	{
        		CustomGalleryItem item = mList.get(i);
        		if(item.isChecked())
        			uriList.add(Uri.fromFile(new File(item.getPath())));
        	}
	    	
	    	Intent intent = new Intent();
	        bundle.putParcelableArrayList(Intent.EXTRA_STREAM, uriList);
	        intent.putExtras(bundle);
	 
	        setResult(RESULT_OK, intent);
	        finish();
		}
    }
    
    protected void selectAll()
    {
    	// The flag is set even when loading blocks the pass, so it only takes effect on a later
    	// call.
    	isSelectAll = true;
    	if(!isLoading && mImageAdapter!=null)
    	{
        	// Any toggle pass still working is stopped before a new one starts, so the latest
        	// choice is the one applied.
        	if(mToggleSelectThread != null && this.mToggleSelectThread.isOnWorking())
        	{
        		this.mToggleSelectThread.stopThread();
        	}
        	mToggleSelectThread = new ToggleSelectThread();
        	mToggleSelectThread.startWork();
    	}
    }

    protected void deSelectAll()
    {
    	isSelectAll = false;
    	if(!isLoading && mImageAdapter!=null)
    	{
        	if(mToggleSelectThread != null && this.mToggleSelectThread.isOnWorking())
        	{
        		this.mToggleSelectThread.stopThread();
        	}
        	mToggleSelectThread = new ToggleSelectThread();
        	mToggleSelectThread.startWork();
    	}
    }
    
    public void onItemSelectCountChanged() 
	{
    	mImageAdapter.notifyDataSetChanged();
		mSelectModeAdapter.notifyDataSetChanged();
	}
	
    /**
     * onWork marks every item through markAll and records how many oversized files were skipped.
     * onComplete then recomputes selectCount, e.g. 10 items with 2 too large gives 8, and reports
     * the 2 in a dialog.
     */
    protected class ToggleSelectThread extends ThreadWork
	{
    	int filter_count = 0;
		@Override
        public void onWork()
        {
			filter_count = CustomGallery.this.mImageAdapter.markAll(CustomGallery.this.isSelectAll);
        }
        
        @Override
        public void onComplete() 
        {
        	if(CustomGallery.this.isSelectAll)
        	{
        		// files that are too large were left unchecked
        		CustomGallery.this.selectCount = CustomGallery.this.mList.size() - filter_count;
        	}
        	else
        	{
        		// Deselecting clears every item, so the count is simply zero. filter_count stays 0
        		// in this case, so no dialog follows.
        		CustomGallery.this.selectCount = 0;
        	}
    		onItemSelectCountChanged();
        	CustomGallery.this.mImageAdapter.notifyDataSetChanged();
        	if(filter_count>0)
        	{
				new AlertDialog.Builder(CustomGallery.this).
				setTitle(CustomGallery.this.mTitle).
				setMessage(getString(R.string.photo_upload_error_count).replace("[__COUNT__]", String.valueOf(filter_count))+
						CustomGallery.this.getString(R.string.photo_upload_size_error)).
				setPositiveButton(android.R.string.ok, null).
				show();
        	}
        }
	}
    
    public class SelectModeAdapter extends ArrayAdapter<String>
    {

		public SelectModeAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}
		
		/**
		 * Ignores position and always shows the selection count: 0 shows no_item, 1 shows
		 * one_item, and e.g. 5 shows multi_items with its placeholder replaced by "5". The
		 * dropdown keeps the plain select-all and deselect-all strings.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			  
		    TextView tv;
		    if (convertView == null) {
		    	tv = (TextView) getLayoutInflater().inflate(R.layout.action_mode_spinner_item, null);
		    } else {
		        tv = (TextView) convertView;
		    }
	    	switch(selectCount)
	    	{
	    	case 0:
			    tv.setText(R.string.no_item);
	    		break;
	    	case 1:
			    tv.setText(R.string.one_item);
	    		break;
	    	default:
			    tv.setText( getString(R.string.multi_items).replace("[__DELETE_COUNT__]", ""+selectCount));
	    		break;
	    	}
		  
		    return tv;
		  }
    }
    
    protected class ImageAdapter extends BaseAdapter
    {
        private final LayoutInflater mInflater;
        /**
         * Computed once per adapter, which is why a configuration change builds a new adapter.
         */
        private int itemWidth;
        
        public ImageAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
            itemWidth = Util.calcuImageWidth(context);
        }
        
        public long getItemId(int position) { return position; }
        public Object getItem(int position) { return CustomGallery.this.mList.get(position); }
        public int getCount() { return CustomGallery.this.mList.size(); }

        public class ViewHolder {
            ImageView checkbox;
        	ImageView imageview;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;

        	// New cells are sized to a square itemWidth and have their info area hidden. The
        	// holder is stored in the tag so recycled cells skip the view lookups.
        	if(convertView==null) {
        		holder = new ViewHolder();
        		convertView = mInflater.inflate(R.layout.albumlist_griditem, null);
        		holder.imageview = (ImageView)convertView.findViewById(R.id.albumlist_item_icon);
        		holder.checkbox = (ImageView)convertView.findViewById(R.id.select_icon);
        		View boarder = convertView.findViewById(R.id.selection_boarder);
        		
        		holder.imageview.getLayoutParams().width = itemWidth;
        		holder.imageview.getLayoutParams().height = itemWidth;
        		boarder.getLayoutParams().width = itemWidth;
        		boarder.getLayoutParams().height = itemWidth;
        		
        		convertView.findViewById(R.id.info_layout).setVisibility(View.GONE);

        		convertView.setTag(holder);
        	} else {
        		holder = (ViewHolder) convertView.getTag();
        	}

    		CustomGalleryItem item = CustomGallery.this.mList.get(position);
        	// The decoder key combines the media type with the MediaStore id, so images and videos
        	// with equal ids map to different keys.
        	CustomGallery.this.imageDecoder.DisplayImage("mediastore://"+CustomGallery.this.mediatype+"/"+item.getId(), holder.imageview);

        	// Both branches set visibility and image, so a recycled cell never keeps the previous
        	// item's checkmark.
        	if(item.isChecked())
        	{
            	holder.checkbox.setVisibility(View.VISIBLE);
            	holder.checkbox.setImageResource(R.drawable.bt_select_on);
        	}
        	else
        	{
            	holder.checkbox.setVisibility(View.GONE);
            	holder.checkbox.setImageResource(R.drawable.bt_select_unselect);
        	}
			return convertView;
        }
        
        /**
         * When marking, only items that pass checkFileSize are checked; the rest keep their state
         * and are counted. When unmarking, every item is unchecked and 0 is returned.
         */
        public int markAll(boolean marked) 
        {
        	int filter_count = 0;
        	for(int i = 0; i<CustomGallery.this.mList.size(); i++)
        	{
        		CustomGalleryItem item = CustomGallery.this.mList.get(i);
	        	if(marked) // select all
	        	{
	        		if(item.checkFileSize()){
	        			item.setCheked(marked);
	        		}
	        		else {
	        			filter_count++;
	        		}
				}
				else
				{
					item.setCheked(marked);
				}
        	}
			
			return filter_count;
		}
    }
    
    protected class CustomGalleryItem 
    {
        /**
         * The MediaStore _ID column as text, used in the decoder key.
         */
        private final String mId;
        /**
         * The DATA column, a file path used for size checks and the returned URI.
         */
        private final String mPath;
        private boolean blChecked;
        
        public CustomGalleryItem(String id, String path)
        {
        	this.mId = id;
        	this.mPath = path;
            blChecked = false;
        }
        
        public void setCheked(boolean isChecked)
        {
        	this.blChecked = isChecked;
        }
        
        public boolean isChecked()
        {
        	return this.blChecked;
        }
        
        public String getId()
        {
        	return mId;
        }
        
        public String getPath()
        {
        	return mPath;
        }
        
        /**
         * True when the file is under 2147483648 bytes (2^31, 2 GiB). A file that no longer exists
         * has length 0 and so passes.
         */
        public boolean checkFileSize()
        {
        	File file = new File(this.mPath);
        	long length = file.length();
        	SynoLog.d("CustomGallery", "file size = " + length);
        	return (file.length() < 2147483648L);
        }
    }
    
	private void customizeActionModeCloseButton()
	{
		// Looks up the platform's own action-mode close button first. If that view is not found,
		// it falls back to ActionBarSherlock's button.
		int id = Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android");
		View view = findViewById(id);
		if (view == null)
		{
			id = R.id.abs__action_mode_close_button;
			view = findViewById(id);
		}

		if (view != null)
		{
			try
			{
				// Assumes the close button's child 0 is an image and child 1 a label. A cast
				// failure is caught and printed, leaving the button unchanged.
				ViewGroup ll = (ViewGroup)view;
				if (ll.getChildCount() > 1 && ll.getChildAt(1) != null)
				{
					((TextView)ll.getChildAt(1)).setText(R.string.cancel);
				}
				if (ll.getChildCount() > 0 && ll.getChildAt(0) != null)
				{
					((ImageView)ll.getChildAt(0)).setImageResource(R.drawable.bt_cancel);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}    
}
