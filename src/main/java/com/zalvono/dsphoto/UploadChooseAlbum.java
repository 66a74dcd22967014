/*
 * Lets the user pick an album as the target of an upload or a move, one folder level per activity
 * instance. Nothing past the layout happens until onGDPRAgreed, which reads the intent extras (or
 * falls back to the top level), builds the views and starts a paged load through
 * AbsConnectionManager inside a ThreadWork. Each loaded page is appended to the items of the
 * shared album object, which the adapter shows directly. Tapping a row opens a new instance one
 * layer deeper, handing the sub-album over through AlbumNoImageManager, and an OK result from any
 * deeper level is passed straight back up. The single ticked row in mSelectPos drives both the
 * confirm button and what OK returns.
 */
package com.zalvono.dsphoto;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonSyntaxException;
import com.zalvono.SynoLog;
import com.zalvono.ThreadWork;
import com.zalvono.Util;
import com.zalvono.dsphoto.activities.AppcompatListActivity;
import com.zalvono.dsphoto.event.LoginStatusEvent;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.util.FrescoUtil;
import com.zalvono.dsphoto.util.ToastHelper;
import com.zalvono.sylibx.gdprhelper.AgreementInfo;
import com.zalvono.sylibx.gdprhelper.GDPRHelper;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class UploadChooseAlbum extends AppcompatListActivity implements
		GDPRHelper.Callbacks {
	private static final String LOG_TAG = UploadChooseAlbum.class.getSimpleName();
	protected static final int DIALOG_NO_UPLOAD_PRIVILEGE = 1;
	protected static final int DIALOG_INVALID_ALBUM_NAME = 2;
	protected static final int DIALOG_CREATE_ALBUM = 0;
	protected static final int DIALOG_ASK_ALBUM_PASSWORD = 3;
	private static final int REQUEST_CODE_ALBUM = 1;

	private ChooseAlbumAdapter adapter;
	private TextView chooseButton;
	private TextView chooseTitle;
	private View mLoading;
	private View mEmpty;
	private TextView tvEmpty;
	/**
	 * -1 means no row is ticked; any other value is an index into album's items.
	 */
	private int mSelectPos = -1;
	/**
	 * Count of pages loaded so far; the next request asks for page pageNum + 1, so the first
	 * request is for page 1.
	 */
	private int pageNum;
	/**
	 * True while fewer items are loaded than the server reported in total, which lets a scroll to
	 * the bottom fetch another page.
	 */
	private boolean isLoadMore = false;
	/**
	 * Set from preWork until onComplete, so scrolling, album creation and login events don't start
	 * a second load on top of a running one.
	 */
	private boolean isLoading = false;
	private ThreadWork loadAlbumListThread;
	private ListView listView;
	/**
	 * 0 at the top level; each tap on a row opens the next level with this value plus one.
	 */
	private int layerNum;
	private boolean isShowSubAlbum = false;
	private boolean isMoveMode = false;
	/**
	 * At the top level this is a new empty container; at deeper levels it is the tapped album
	 * fetched by key. Either way its items are the rows of the list.
	 */
	protected AlbumItem.Album album;
	private String sourcePath;
	/**
	 * Empty at the top level; deeper levels hold the titles walked so far, each ending in "/".
	 */
	private String currentPath;
	private int thumbtype;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		boolean isLargeMode = getResources().getBoolean(R.bool.large_screen);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (isLargeMode && !Common.isGoogleTV) {
			setContentView(R.layout.choose_album_page_for_dialog);
		} else {
			setContentView(R.layout.choose_album_page);
		}
		setTitle(R.string.choose_album_title);
		// Only the layout is set here; fields, views and loading are set up in onGDPRAgreed.
		GDPRHelper.checkAgreement(this, getSupportFragmentManager(), null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A deeper level returns OK only after the user confirmed an album there, so its intent is
		// forwarded unchanged and this level closes too, unwinding the whole chain.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_ALBUM) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * Only the map key travels in the extras; the album object itself is stored in
	 * AlbumNoImageManager for the next level to fetch. The path grows by one title each level,
	 * e.g. "" becomes "Trips/", then "Trips/Rome/".
	 */
	public void onItemClick(int position) {
		SynoLog.d(LOG_TAG, "onItemClick : " + position);
		AlbumItem.Album currentAlbum = (AlbumItem.Album) album.get(position);
		Intent intent = new Intent(this, UploadChooseAlbum.class);
		Bundle bundle = new Bundle();
		bundle.putInt("layer", layerNum + 1);
		bundle.putString("albumMapKey", currentAlbum.getAlbumMapKey());
		bundle.putBoolean("is_move_mode", isMoveMode);
		bundle.putString("source_path", sourcePath);
		AlbumNoImageManager.getInstance().put(currentAlbum.getAlbumMapKey(), currentAlbum);
		bundle.putString("path", currentPath + currentAlbum.getShowTitle() +"/");
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE_ALBUM);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while in the foreground, so login events reach just the visible level.
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onPause() {
		EventBus.getDefault().unregister(this);
		super.onPause();
	}	
	
	@Override
	public void onDestroy() {
		if (loadAlbumListThread != null && loadAlbumListThread.isOnWorking())
			loadAlbumListThread.stopThread();
		super.onDestroy();
	}	

	private void setUpViews() {
		mLoading = findViewById(R.id.Layout_Loading);
		mEmpty = findViewById(R.id.Layout_Empty);		
		tvEmpty = (TextView) findViewById(R.id.tv_empty);

		chooseButton = (TextView) findViewById(R.id.AlbumList_BtnOK);
		chooseTitle = (TextView) findViewById(R.id.AlbumList_Title);
		listView = getListView();
		// The scroll listener is what triggers loading of further pages.
		listView.setOnScrollListener(new myOnScrollListener());
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setVerticalFadingEdgeEnabled(false);
		adapter = new ChooseAlbumAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position,
									long id) {
				UploadChooseAlbum.this.onItemClick(position);
			}
		});

		if (isMoveMode) {
			tvEmpty.setText(R.string.str_no_selectable_albums_to_move);

		} else {
			tvEmpty.setText(R.string.no_uploadable_albums);
		}
		thumbtype = Common.getSmallThumbType(this);
		// Deeper levels show the path walked so far as their title.
		if (isShowSubAlbum)
			chooseTitle.setText(currentPath);
		else
			chooseTitle.setText(R.string.choose_upload_album);
	}

	/**
	 * Move mode: at the top level with nothing ticked the button means the root and is enabled
	 * only when sourcePath is non-empty; with a row ticked it is disabled when currentPath plus
	 * its title equals sourcePath, e.g. "A/" plus "B" gives "A/B", disabled if the source is
	 * "A/B". Upload mode: the top level is always enabled, deeper levels need a ticked row.
	 */
	private void updateButton() {
		if (isMoveMode) {
			if (StringUtils.isEmpty(currentPath)) {
				if (mSelectPos == -1) {
					chooseButton.setEnabled(!StringUtils.isEmpty(sourcePath));
					chooseButton.setText(R.string.choose_root_album);
				} else {
					final AlbumItem.Album tappedAlbum = (AlbumItem.Album) album.get(mSelectPos);
					final String targetSharePath = currentPath +
							tappedAlbum.getShowTitle();
					chooseButton.setEnabled(! targetSharePath.equals(sourcePath));
					chooseButton.setText(R.string.choose_album);
				}
			} else {
				if (-1 != mSelectPos) {
					final AlbumItem.Album tappedAlbum = (AlbumItem.Album) album.get(mSelectPos);
					final String targetSharePath =
							currentPath + tappedAlbum.getShowTitle();
					chooseButton.setEnabled(! targetSharePath.equals(sourcePath));
				} else {
					chooseButton.setEnabled(false);
				}
			}
		} else {
			if (StringUtils.isEmpty(currentPath)) {
				chooseButton.setEnabled(true);
				if (mSelectPos == -1) {
					chooseButton.setText(R.string.choose_root_album);
				} else {
					chooseButton.setText(R.string.choose_album);
				}
			} else {
				chooseButton.setEnabled(-1 != mSelectPos);
			}
		}
	}
	
	/**
	 * A refresh resets the page count, items and selection and shows the loading view; without it
	 * the next page is appended to what is already shown.
	 */
	private void loadContent(final boolean refresh) {
		if (refresh) {
			pageNum = 0;
			album.clear();
			mSelectPos = -1;
			updateButton();
			mLoading.setVisibility(View.VISIBLE);
			mEmpty.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}
		loadAlbumListThread = new ThreadWork() {
			AbsConnectionManager cm = AbsConnectionManager.getInstance();
			// Stays a network error unless onWork sets SUCCESS or maps a caught exception to its
			// own code.
			Common.ConnectionInfo loadAlbumListResult = Common.ConnectionInfo.ERROR_NETWORK;
			AlbumItem.Album albumRet;
			int albumCount;
			
			@Override
			public void preWork() {
				isLoading = true;
				getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS,
						Window.PROGRESS_INDETERMINATE_ON);
			}

			@Override
			public void onWork() {
				try {
					if (isShowSubAlbum) {
						// A sub level passes its own album so the request is for that album's
						// children.
						albumRet = cm.loadSubAlbums(album, pageNum + 1, refresh);
					} else {
						albumRet = cm.loadAlbumList(pageNum + 1, refresh, true);
					}
					albumCount = albumRet.getItemCount();
					loadAlbumListResult = Common.ConnectionInfo.SUCCESS;
				} catch (IOException | JSONException | JsonSyntaxException e) {
					e.printStackTrace();
					loadAlbumListResult = AbsConnectionManager.getConnectionInfoFromException(e);
				}
			}

			@Override
			public void postWork() {
				mLoading.setVisibility(View.GONE);
				getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS,
						Window.PROGRESS_VISIBILITY_OFF);
			}
			
			@Override
			public void onComplete() {
				isLoading = false;
				String errMsg;
				switch (loadAlbumListResult) {
				case SUCCESS:
					pageNum ++;
					album.addAll(albumRet.getItems());
					// E.g. a total of 120 with pages of 50: after two pages 100 < 120 so more can
					// load; after the third 120 is not below 120 and paging stops.
					isLoadMore = album.size() < albumCount;
					adapter.notifyDataSetChanged();
					// An empty first result shows the empty-state text chosen in setUpViews
					// instead of the list.
					if (album.size() > 0) {
						listView.setVisibility(View.VISIBLE);
					} else {
						mEmpty.setVisibility(View.VISIBLE);
					}
					break;
				case ERROR_NETWORK:
				case DS_IS_UNAVAILABLE:
				case NORUNNING_PHOTOSTATION:
				case PACKAGE_NOT_FOUND:
					errMsg = getString(loadAlbumListResult.getStringId());
					// The message text holds a placeholder that is filled with the package name
					// shown to the user.
					errMsg = errMsg.replace("[__PACKAGE_NAME__]", "Photo Station");
					Toast.makeText(UploadChooseAlbum.this, errMsg, Toast.LENGTH_SHORT).show();
					finish();
					break;
				// Leaves the screen as it is, with no message and without closing.
				case CERTIFICATE_FINGERPRINT:
					break;
				case NEED_ALBUM_PASS:
					Toast.makeText(UploadChooseAlbum.this, loadAlbumListResult.getStringId(), Toast.LENGTH_SHORT).show();
					// The password dialog's OK stores the password on the album and reloads from
					// page one.
					showDialog(DIALOG_ASK_ALBUM_PASSWORD);
					break;
				case ERROR_SSL:
					ToastHelper.showError(UploadChooseAlbum.this, loadAlbumListResult, R.string.album_load_fail);
					finish();
					break;
				default:
					Toast.makeText(UploadChooseAlbum.this, R.string.album_load_fail, Toast.LENGTH_SHORT).show();
					finish();
					break;
				}
			}
		};
		loadAlbumListThread.startWork();
	}

	public void onCreateClick(View view) {
		showDialog(DIALOG_CREATE_ALBUM);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_CREATE_ALBUM:
			AbsConnectionManager cm = AbsConnectionManager.getInstance();
            // The admin flag counts only at the top level and the first sub level (layerNum 0 or
            // 1).
            final boolean isAdmin = layerNum <= 1 && cm.isAdmin();
			return Util.CreateDialogForCreateAlbum(this,
					isAdmin,
                    cm.isSupportAlbumPassword(),
					new Util.CreateAlbumFunc() {
				
				@Override
				public void CreateAlbumCallBack(String name, int mode, String albumPass) {
					// The new album is created inside the album of the current level.
					doCreateAlbum(album, name, mode, albumPass);
				}
			});
		case DIALOG_NO_UPLOAD_PRIVILEGE:
			return new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.upload_no_privilege_warning)
					.setPositiveButton(R.string.ok, null).create();
		case DIALOG_INVALID_ALBUM_NAME:
			return new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.create_album_invalid_name_warning_title)
					.setMessage(Common.getInvalidAlbumNameMessage(this))
					.setPositiveButton(R.string.ok,
							null).create();
		case DIALOG_ASK_ALBUM_PASSWORD: {
			View view = LayoutInflater.from(this)
					.inflate(R.layout.album_password_dialog, null);
			final EditText etAlbumPass = view.findViewById(R.id.et_album_password);

			return new AlertDialog.Builder(this)
					.setTitle(R.string.str_enter_album_password)
					.setView(view)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							final String albumPass = etAlbumPass.getText().toString();
							album.setAlbumPass(albumPass);
							loadContent(true);
							// showDialog reuses the dialog it created once, so the field is
							// cleared for the next prompt.
							etAlbumPass.setText("");
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Because the dialog can't be cancelled, leaving without a password
							// goes only through this button.
							finish();
						}
					})
					.setCancelable(false)
					.create();
		}
		default:
			return super.onCreateDialog(id);
		}
	}	
	
	private void doCreateAlbum(final AlbumItem.Album parentAlbum, final String name,
                               final int permissionType, final String albumPass) {
		// The name is checked locally before any request is sent.
		if (!Common.checkNewAlbumName(name)) {
			showDialog(DIALOG_INVALID_ALBUM_NAME);
			return;
		}

		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.create_album_progress));
		ThreadWork createAlbumWork = new ThreadWork() {
			private Common.ConnectionInfo createAlbumResult;

			@Override
			public void onWork() {
				AbsConnectionManager cm = AbsConnectionManager.getInstance();
				createAlbumResult = cm.createAlbum(parentAlbum, name, permissionType, albumPass);
			}

			@Override
			public void onComplete() {
				switch (createAlbumResult) {
                    case SUCCESS:
                        Toast.makeText(UploadChooseAlbum.this, R.string.create_album_success, Toast.LENGTH_LONG).show();
                        // Skipped while a load runs, so two loads never overlap; the new album
                        // then shows only after a later refresh.
                        if (!isLoading)
                            loadContent(true);
                        break;
                    default:
                        ToastHelper.showError(UploadChooseAlbum.this, createAlbumResult, R.string.create_album_failure);
                        break;
				}
			}
		};
		createAlbumWork.setProgressDialog(dialog);
		createAlbumWork.startWork();
	}

	public void onCancelClick(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}

	public void onOkClick(View view) {
		// Deeper levels need a ticked row inside the loaded range before anything is returned.
		if ((mSelectPos < 0 || mSelectPos >= album.size()) && !currentPath.equals(""))
			return;
		// At the top level with nothing ticked, the root is chosen: "/" is returned as share path
		// and the container album is stored under the fixed top-level key for the caller.
		if (currentPath.equals("") && (mSelectPos < 0)) {
			Intent intent = new Intent();
			intent.putExtra("share_path", "/");
			album.setTitle(getString(R.string.str_root_album));
			AlbumNoImageManager.getInstance().put("[__TopLevelAlbums__]", album);
			setResult(RESULT_OK, intent);
			finish();
			return;
		}
		AlbumItem.Album selectedAlbum = ((AlbumItem.Album) album.get(mSelectPos));
		// Albums that don't accept uploads are refused with a dialog instead of being returned.
		if (selectedAlbum.isUploadable()) {
			AlbumNoImageManager.getInstance().put(selectedAlbum.getAlbumMapKey(), selectedAlbum);
			Intent intent = new Intent();
			intent.putExtra("name", selectedAlbum.getName());
			intent.putExtra("title", selectedAlbum.getShowTitle());
			intent.putExtra("share_path", selectedAlbum.getSharePath());
			intent.putExtra("id", selectedAlbum.getId());
			intent.putExtra("albumMapKey", selectedAlbum.getAlbumMapKey());
			setResult(RESULT_OK, intent);
			finish();
		} else {
			showDialog(DIALOG_NO_UPLOAD_PRIVILEGE);
		}
	}

	/**
	 * Extras with "path" open a sub level whose album comes from AlbumNoImageManager; no extras,
	 * or extras without "path", open the top level, the latter keeping move mode and source path.
	 */
	@Override
	public void onGDPRAgreed (boolean agreedBySwitch,
							  AgreementInfo agreementInfo,
							  Bundle bundle) {
		final AbsConnectionManager cm = AbsConnectionManager.getInstance();

		if (this.getIntent() == null || this.getIntent().getExtras() == null) {
			isShowSubAlbum = false;
			isMoveMode = false;
			album = new AlbumItem.Album();
			currentPath = "";
			sourcePath = "";
			layerNum = 0;
			// The create-album row is hidden when the top level doesn't accept uploads.
			if (!cm.isRootUploadable()) {
				findViewById(R.id.Layout_CreateAlbum).setVisibility(View.GONE);
			}
		} else {
			Bundle data = this.getIntent().getExtras();
			if (data.containsKey("path")) {
				isMoveMode = data.getBoolean("is_move_mode", false);
				sourcePath = data.containsKey("source_path") ?
						data.getString("source_path") : "";

				try {
					album = AlbumNoImageManager.getInstance().get(data.getString("albumMapKey"));
					isShowSubAlbum = true;
					currentPath = data.getString("path");
					layerNum = data.getInt("layer");
					if (!album.isUploadable()) {
						findViewById(R.id.Layout_CreateAlbum).setVisibility(View.GONE);
					}
				} catch (NullPointerException e) {
					finish();
					return;
				}
				
			} else {
				isMoveMode = data.getBoolean("is_move_mode", false);
				sourcePath = data.containsKey("source_path") ?
						data.getString("source_path") : "";
				album = new AlbumItem.Album();
				isShowSubAlbum = false;
				currentPath = "";
				layerNum = 0;
				if (!cm.isRootUploadable()) {
					findViewById(R.id.Layout_CreateAlbum).setVisibility(View.GONE);
				}
			}			
		}

		// Views must exist first, since updateButton uses the button and loadContent the list and
		// loading views.
		setUpViews();
		updateButton();
		loadContent(true);
	}

	private void onCheckBoxClick(int pos) {
		// Tapping the ticked row clears the tick; tapping another moves it, e.g. 3 then 3 gives
		// -1, 3 then 5 gives 5.
		if (mSelectPos == pos)
			mSelectPos = -1;
		else
			mSelectPos = pos;
		updateButton();
		// Redraws every row so the previously ticked checkbox is unchecked.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Rows are read straight from album's items, so each change to them must be followed by
	 * notifyDataSetChanged.
	 */
	private class ChooseAlbumAdapter extends BaseAdapter {

		private final LayoutInflater inflater;

		private class ViewHolder {
			TextView title;
			SimpleDraweeView thumb;
			CheckBox select;
		}

		public ChooseAlbumAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return album.size();
		}

		@Override
		public Object getItem(int position) {
			return album.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AlbumItem.Album photoAlbum;
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.choose_album_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.choose_album_title);
				holder.thumb = (SimpleDraweeView) convertView.findViewById(R.id.choose_album_thumb);
				holder.select = (CheckBox) convertView.findViewById(R.id.choose_album_select);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			photoAlbum = (AlbumItem.Album) album.get(position);
			FrescoUtil.showSmallPhoto(holder.thumb, photoAlbum, thumbtype);
			holder.title.setText(photoAlbum.getShowTitle());
			if (photoAlbum.isUploadable()) {
				// -1 is opaque white: uploadable albums are white, the rest gray.
				holder.title.setTextColor(-1);
			} else {
				holder.title.setTextColor(Color.GRAY);
			}
			// the checkbox id carries the row position for the click handler
			holder.select.setId(position);
			holder.select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCheckBoxClick(v.getId());
				}
			});
			// Recycled rows keep their old checked state, so it is set from mSelectPos on every
			// bind.
			holder.select.setChecked(mSelectPos == position);
			return convertView;
		}

	}
	
	private class myOnScrollListener implements AbsListView.OnScrollListener {
		
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires only on a change of scroll state while the last row is visible, and loads the
			// next page only if more exist and none is loading.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				SynoLog.d(LOG_TAG, "scroll to bottom");
				if (isLoadMore && !isLoading) {
					Toast.makeText(UploadChooseAlbum.this, R.string.loading_progress,
							Toast.LENGTH_SHORT).show();
					loadContent(false);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginExceptionEvent(LoginStatusEvent event) {
		// The sticky event is removed so it isn't delivered again on the next registration.
		EventBus.getDefault().removeStickyEvent(LoginStatusEvent.class);
		// Action 0 reloads the list from the start unless a load is already running.
		if (0 == event.action() && !isLoading) {
			loadContent(true);
		}
	}
}
