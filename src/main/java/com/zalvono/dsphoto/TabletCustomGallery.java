/*
 * Tablet picker screen that puts a selection-count action bar in place as soon as it is created.
 * It hides the parent's upload and select-all buttons and offers those actions through the options
 * menu. The parent's selectCount drives the label through onItemSelectCountChanged.
 */
package com.zalvono.dsphoto;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

public class TabletCustomGallery extends CustomGallery {
	
	/**
	 * Assigned in onCreate from the custom action-bar view; it shows the selection count.
	 */
	private TextView tv_count;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar bar = getActionBar();
		View mCustomView = getLayoutInflater().inflate(R.layout.actionbar_deletemode, null);
        bar.setCustomView(mCustomView, new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Shows only the custom view: 16 is DISPLAY_SHOW_CUSTOM, and mask 26 also clears title and
        // home.
        bar.setDisplayOptions(16, 10 + 16);	
        tv_count = (TextView)findViewById(R.id.item_count);
        tv_count.setText(R.string.no_item);
	}
	
	@Override
	protected void setUpViews()
	{
		super.setUpViews();
		// The upload and select-all buttons are hidden because the menu items below take over
		// their actions.
		mUploadButton.setVisibility(View.GONE);
		mSelectAllButton.setVisibility(View.GONE);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
         getMenuInflater().inflate(R.menu.custom_menu, menu);
        
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id = item.getItemId();
        switch (item_id) {
		// Upload and select-all go to the parent's doUpload and toggleSelectAll. Every item still
		// reaches super afterwards.
		case R.id.menu_upload:
			doUpload();
			break;
		case R.id.menu_select:
    		toggleSelectAll();
			break;
		}
        
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onItemSelectCountChanged(){
		// For example, selectCount 4 uses the multi_items text with its placeholder replaced by
		// "4".
		switch(selectCount)
		{
		case 0:		
			tv_count.setText(R.string.no_item);
			break;
		case 1:			
			tv_count.setText(R.string.one_item);
			break;
		default:	
			tv_count.setText(getString(R.string.multi_items).replace("[__DELETE_COUNT__]", "" + selectCount));
			break;
		}
    }
	
	public void leaveDeleteMode(View view)
    {
		// Here leaving closes the whole screen, because this activity has no normal mode to fall
		// back to.
		finish();
    }
}
