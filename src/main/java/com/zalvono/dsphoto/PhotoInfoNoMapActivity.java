/*
 * Shows an album item's thumbnail, name, resolution, time taken for photos, and its editable title
 * and description, with no map. onCreate reads the item and the is_manager extra from the
 * launching intent. setupViews then fills the views, and setStateChangeEvent ties the save
 * button's enabled state to whether either text field differs from its stored value, with differs
 * treating a null original as empty. Saving runs doUpdatePhotoInfo off the UI thread and, on
 * success, returns the edited title and description as the activity result.
 */
package com.zalvono.dsphoto;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.zalvono.ThreadWork;
import com.zalvono.Util;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.widget.MesureScrollView;

/** Activity for showing photo's info without map. */
public class PhotoInfoNoMapActivity extends SherlockActivity implements
		View.OnClickListener {
    /**
     * True when the large_screen resource is set. Large screens get a title-less window and the
     * layout's fake action bar; on other screens the themed window is used and the fake bar is
     * hidden.
     */
    private boolean mIsLargeScreen;
    
	private TextView tvTabletActionBarTitle;
	private EditText etTitle, etDesc;
	private Button btnPositive, btnNegative;

	private LinearLayout layoutBtn;
	private LinearLayout layoutMain;
	private TableLayout layoutTimeTaken;
	private MesureScrollView mainScrollView;
	private ImageView ivPhotoThumb;
	private TextView tvTimeTaken, tvName, tvResolution;

	private ImageItem imageItem;
	
	private AbsConnectionManager cm;

	private double lat, lng;

	private boolean isManager;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature request and the theme take effect only before super.onCreate and
        // setContentView, hence this order.
        mIsLargeScreen = getResources().getBoolean(R.bool.large_screen);
        if (mIsLargeScreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            setTheme(R.style.Theme_DSphoto_Preference);
        }
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.photo_info_nomap);

		cm = AbsConnectionManager.getInstance();

		Intent intent = getIntent();
		imageItem = intent.getParcelableExtra("imageItem");
		// Editing rights come only from the caller here and default to false when the extra is
		// absent.
		isManager = intent.getBooleanExtra("is_manager", false);

		// Must follow the two assignments above, since setupViews reads imageItem and isManager.
		setupViews();
		if (AlbumItem.ItemType.PHOTO == imageItem.getItemType()) {
			setTitle(R.string.photo_info);
		    tvTabletActionBarTitle.setText(R.string.photo_info);
		} else {
			setTitle(R.string.video_info);
		    tvTabletActionBarTitle.setText(R.string.video_info);
		}

		// set focus to layout
		layoutMain.setFocusableInTouchMode(true);
		layoutMain.requestFocus();

		// set edit text listener
		setStateChangeEvent();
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
		layoutMain = (LinearLayout) findViewById(R.id.layout_main);
		layoutBtn = (LinearLayout) findViewById(R.id.layout_btn);
		layoutTimeTaken = (TableLayout) findViewById(R.id.layout_time_taken);

		// Thumbnail variant 0 is used when the bias favours speed and 1 otherwise; a null bitmap
		// keeps the view's default image.
		Common.QualityBias bias = Common.getThumbBias(this);
		int thumb = (bias == Common.QualityBias.SPEED) ? 0 : 1;
		Bitmap b = imageItem.getThumbBitmap(thumb);
		if (b != null) {
			ivPhotoThumb.setImageBitmap(b);
		}
		tvName.setText(Util.getNameFromPath(imageItem.getName()));

		// Only photos have a time taken; videos are cast to the video type and that row is hidden.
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

		// Users without editing rights get disabled fields and no save or cancel buttons.
		if (!isManager) {
			etTitle.setEnabled(false);
			etDesc.setEnabled(false);
			layoutBtn.setVisibility(View.GONE);
		}

		btnPositive.setOnClickListener(this);
		btnNegative.setOnClickListener(this);
		mainScrollView = (MesureScrollView) findViewById(R.id.layout_scrollview);
		mainScrollView
				.setOnSizeChangedListener(new MesureScrollView.OnSizeChangedListener() {

					@Override
					public void onShown() {
						// Posting defers the scroll to the bottom until the pending layout has
						// run.
						mainScrollView.post(new Runnable() {
							@Override
                            public void run() {
								mainScrollView.fullScroll(ScrollView.FOCUS_DOWN);
							}
						});
					}

					@Override
					public void onHidden() {
						// do nothing.
					}
				});
        if (!mIsLargeScreen) {
            mainScrollView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Gives initial focus to the cancel button instead of a text field.
		btnNegative.requestFocus();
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
				// Compares against the item's original title and description. Saving stays
				// enabled while either field differs from its original text.
				btnPositive.setEnabled(differs(imageItem.getTitle(), s)
						|| differs(imageItem.getDesc(), etDesc.getText()));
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
				// Mirror of the title watcher: s is the new description, and the title is read
				// from its field.
				btnPositive.setEnabled(differs(imageItem.getDesc(), s)
						|| differs(imageItem.getTitle(), etTitle.getText()));
			}
		});
	}

	/**
	 * Treats a null original as empty, so a null title against an empty field gives false. No
	 * trimming is done, so "a" against "a " gives true.
	 */
	private boolean differs(String original, CharSequence s) {
		return !(original == null ? "" : original).equals(s.toString());
	}

	private void doUpdatePhotoInfo() {
		// Captured on the UI thread before the work starts; the background call sends these
		// values.
		final String title = etTitle.getText().toString();
		final String desc = etDesc.getText().toString();
		ProgressDialog myDialog = new ProgressDialog(PhotoInfoNoMapActivity.this);
		myDialog.setMessage(getString(R.string.edit_photo_property_progress));

		ThreadWork updateInfoThread = new ThreadWork() {
			Common.ConnectionInfo updateInfoResult;

			@Override
			public void onWork() {
				updateInfoResult = cm.updateInfo(imageItem, title, desc, 0, null);
			}
			
			@Override
			public void onComplete() {
				Bundle data = new Bundle();
				// Success returns the fields' text under "title" and "desc" with RESULT_OK and
				// closes the screen. Network and unavailable results show the enum's message and
				// keep the screen open. Session timeout triggers re-login and closes. Other
				// results show a generic failure.
				switch(updateInfoResult){
					case SUCCESS:
						Toast.makeText(PhotoInfoNoMapActivity.this,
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
						Toast.makeText(PhotoInfoNoMapActivity.this, updateInfoResult.getStringId(),
								Toast.LENGTH_LONG).show();
						break;
					case SESSION_TIME_OUT:
						LoginActivity.doTimeOutReLogin(PhotoInfoNoMapActivity.this);
			            finish();
			            break;
					default:
						Toast.makeText(PhotoInfoNoMapActivity.this,
								R.string.edit_photo_property_failure,
								Toast.LENGTH_LONG).show();
						break;
				}
			}
		};
		updateInfoThread.setProgressDialog(myDialog);
		updateInfoThread.startWork();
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
		// Returning false stops the search key from starting a search on this screen.
		return false;
	}
}
