/*
 * Lets the user pick the album that instant upload will send to, one level of the album tree per
 * instance of this activity. Started without extras it lists the root albums; started with extras
 * it lists the sub-albums of an album that the parent put in AlbumImageManager. Tapping a row
 * opens a child instance for result. When a child returns RESULT_OK, each parent also finishes
 * with RESULT_OK, so the whole chain closes. Albums load page by page on a ThreadWork. If the
 * connection data has been cleared, the activity first logs in again from the stored login info
 * and then loads.
 */
package com.zalvono.dsphoto.instantupload;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonSyntaxException;
import com.zalvono.SynoLog;
import com.zalvono.ThreadWork;
import com.zalvono.Util;
import com.zalvono.dsphoto.AlbumImageManager;
import com.zalvono.dsphoto.AlbumItem.Album;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.Common.ConnectionInfo;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.instantupload.IUCommon.ServiceStatus;
import com.zalvono.dsphoto.instantupload.InstantUploadConfig.UploadLoginInfo;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.util.FrescoUtil;
import com.zalvono.dsphoto.util.ToastHelper;
import com.zalvono.lib.net.NetworkTask;
import com.zalvono.lib.net.NetworkTask.OnCompleteListener;
import com.zalvono.lib.util.SynoURL;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;

public class IUChooseAlbum extends ListActivity {

	private static final String LOG_TAG = IUChooseAlbum.class.getSimpleName();

	/**
	 * Dialog ids passed to showDialog and handled in onCreateDialog.
	 */
	private static final int DIALOG_CREATE_ALBUM = 0;
	private static final int DIALOG_NO_UPLOAD_PRIVILEGE = 1;
	private static final int DIALOG_INVALID_ALBUM_NAME = 2;
	private static final int DIALOG_ASK_ALBUM_PASSWORD = 3;

	/**
	 * Only this request code combined with RESULT_OK makes this level finish in turn.
	 */
	private static final int REQUEST_CODE_ALBUM = 1;

	/** The list view for choosing album */
	private ListView listView;

	/** The adapter for choosing album list */
	private ChooseAlbumAdapter adapter;

	/** The position of selected album. Set to -1 when none is selected */
	private int mSelectPos = -1;

	/** The Album including the sub albums */
	private Album album;

	/** the page number of album */
	private int pageNum;

	/** the flag indicates album can be loaded for more albums. */
	private boolean isLoadMore = false;

	/** the flag indicates the album list is being loaded. */
	private boolean isLoading = false;

	/** the path of current album */
	private String currentPath;

	/** the layer num of current album */
	private int layerNum;

	/** the thumbnail type of album list */
	private int thumbtype;

	/** The thread work for loading the album list */
	private ThreadWork loadAlbumListThread;

	/** The flag for the activity need to show the subalbum or not. */
	private boolean isShowSubAlbum = false;

	/** The OK button for choose album activity */
	private TextView chooseButton;

	/** The title for choose album activity */
	private TextView chooseTitle;

	private View mLoading;
	private View mEmpty;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Large screens use the dialog-styled layout.
		if (getResources().getBoolean(R.bool.large_screen)) {
			this.setContentView(R.layout.choose_album_page_for_dialog);
		} else {
			this.setContentView(R.layout.choose_album_page);
		}
		this.setTitle(R.string.choose_album_title);

		AbsConnectionManager cm = AbsConnectionManager.getIUInstance();
		// No extras means the root level, where album starts as an empty Album filled by
		// loadAlbumList.
		if (this.getIntent() == null || this.getIntent().getExtras() == null) {
			isShowSubAlbum = false;
			album = new Album();
			currentPath = "";
			layerNum = 0;			
			if (!cm.isRootUploadable()) {
				findViewById(R.id.Layout_CreateAlbum).setVisibility(View.GONE);
			}
		} else {
			Bundle bundle = this.getIntent().getExtras();
			try {
				// Any NullPointerException here, for example when the key is not found in
				// AlbumImageManager, ends the activity. The return keeps setUpViews and loading
				// from running with a null album.
				album = (Album) AlbumImageManager.getInstance().get(bundle.getString("albumMapKey"));
				isShowSubAlbum = true;
				currentPath = bundle.getString("path");
				layerNum = bundle.getInt("layer");
				if (!album.isUploadable()) {
					findViewById(R.id.Layout_CreateAlbum).setVisibility(View.GONE);
				}
			} catch (NullPointerException e) {
				this.finish();
				return;
			}
		}

		// setUpViews must run first, because updateButton and initAlbumList use the views it looks
		// up.
		setUpViews();
		updateButton();
		initAlbumList();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_ALBUM) {
			setResult(RESULT_OK);
			finish();
		}
	}

	public void onItemClick(int pos) {
		int position = pos;
		SynoLog.d(LOG_TAG, "onItemClick : " + position);
		// The position maps straight into album's items, the same list the adapter shows.
		Album nextLevelAlbum = (Album) album.get(position);
		Intent intent = new Intent(this, IUChooseAlbum.class);
		Bundle bundle = new Bundle();
		bundle.putInt("layer", layerNum + 1);
		bundle.putString("albumMapKey", nextLevelAlbum.getAlbumMapKey());
		// Only the key travels in the Bundle. The child's onCreate looks the album up again under
		// this key.
		AlbumImageManager.getInstance().put(nextLevelAlbum.getAlbumMapKey(), nextLevelAlbum);
		// Builds the breadcrumb shown as the child's title. For example, "" + "Trips" + "/" gives
		// "Trips/", and a child of that gives "Trips/Rome/".
		bundle.putString("path", currentPath + nextLevelAlbum.getShowTitle() + "/");
		intent.putExtras(bundle);
		this.startActivityForResult(intent, REQUEST_CODE_ALBUM);
	}
	
	@Override
	public void onDestroy() {
		// Stops a running album load and cancels a pending login before the activity goes away.
		if (loadAlbumListThread != null && loadAlbumListThread.isOnWorking()) {
			loadAlbumListThread.stopThread();
		}
		if (loginTask != null) {
			loginTask.cancel(true);
		}
		super.onDestroy();
	}

	public void initAlbumList() {
		AbsConnectionManager cm = AbsConnectionManager.getIUInstance();
		// There are three outcomes: with no network it shows a toast and closes; with cleared data
		// it logs in again, and loadContent runs only after that login succeeds; otherwise it
		// loads the first page at once.
		if (IUTaskManager.getInstance(this).getServiceStatus() == ServiceStatus.NO_NETWORK) {
			Toast.makeText(this, ServiceStatus.NO_NETWORK.getStringId(), Toast.LENGTH_SHORT).show();
			this.finish();
		} else if (cm.isDataCleared()) {
			mLoading.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			doReconnect();
		} else {
			loadContent(true);
		}
	}

	private void setUpViews() {
		mLoading = findViewById(R.id.Layout_Loading);
		mEmpty = findViewById(R.id.Layout_Empty);
		chooseButton = (TextView) findViewById(R.id.AlbumList_BtnOK);
		chooseTitle = (TextView) findViewById(R.id.AlbumList_Title);
		listView = getListView();
		// The scroll listener drives paging by calling loadContent(false) near the bottom.
		listView.setOnScrollListener(new myOnScrollListener());
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setVerticalFadingEdgeEnabled(false);
		adapter = new ChooseAlbumAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> view, View arg1, int position, long arg3) {
				IUChooseAlbum.this.onItemClick(position);
			}
		});
		thumbtype = Common.getSmallThumbType(this);
		if (isShowSubAlbum) {
			chooseTitle.setText(currentPath);
		} else {
			chooseTitle.setText(R.string.choose_album_title);
		}
	}

	private void updateButton() {
		// OK is enabled only while a row is selected.
		chooseButton.setEnabled(-1 == mSelectPos ? false : true);
	}

	private void loadContent(final boolean refresh) {
		// A refresh starts over. It resets the page counter, empties the list, drops the selection
		// and shows the loading view until onComplete.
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

			private int albumCount;

			private Album albumRet;

			// Starts as ERROR_NETWORK, so an exception whose message matches none of the strings
			// below still counts as a network error. That result shows a toast and finishes.
			private ConnectionInfo loadAlbumListResult = ConnectionInfo.ERROR_NETWORK;

			AbsConnectionManager iuCM = AbsConnectionManager.getIUInstance();

			@Override
			public void preWork() {
				isLoading = true;
				getWindow().setFeatureInt(
		                Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
			}

			@Override
			public void onWork() {
				try {
					if (isShowSubAlbum) {
						// Pages are 1-based. After the first success pageNum is 1, so the next
						// call asks for page 2.
						albumRet = iuCM.loadSubAlbums(album, pageNum + 1, refresh);
					} else {
						albumRet = iuCM.loadAlbumList(pageNum + 1, refresh, true);
					}
					albumCount = albumRet.getItemCount();
					loadAlbumListResult = ConnectionInfo.SUCCESS;
				} catch (IOException | JSONException | JsonSyntaxException e) {
					e.printStackTrace();
					// The exception message text decides which ConnectionInfo onComplete acts on.
					if ("Network unreachable".equals(e.getMessage())) {
						loadAlbumListResult = ConnectionInfo.ERROR_NETWORK;
					} else if ("The operation timed out".equals(e.getMessage())) {
						loadAlbumListResult = ConnectionInfo.DS_IS_UNAVAILABLE;
					} else if ("session timeout".equals(e.getMessage())) {
						loadAlbumListResult = ConnectionInfo.SESSION_TIME_OUT;
					} else if ("error_need_album_password".equals(e.getMessage())) {
						loadAlbumListResult = ConnectionInfo.NEED_ALBUM_PASS;
					} else if ("error_invalid_album_password".equals(e.getMessage())) {
						loadAlbumListResult = ConnectionInfo.INVALID_ALBUM_PASS;
					} else if ("error_server_disabled".equals(e.getMessage())) {
						loadAlbumListResult = ConnectionInfo.NORUNNING_PHOTOSTATION;
					} else if ("error_page_not_found".equals(e.getMessage())) {
						loadAlbumListResult = ConnectionInfo.PACKAGE_NOT_FOUND;
					}
				}
			}

			@Override
			public void postWork() {
				mLoading.setVisibility(View.GONE);
				getWindow().setFeatureInt(
						Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_OFF);
			}

			@Override
			public void onComplete() {
				isLoading = false;
				switch (loadAlbumListResult) {
				case SUCCESS:
					pageNum++;
					album.addAll(albumRet.getItems());
					// For example, with 45 albums on the server and 20 per page, the counts go 20
					// and 40 (more to load), then 45 (paging stops).
					isLoadMore = album.size() < albumCount ? true : false;
					adapter.notifyDataSetChanged();
					// An empty result shows the empty view instead of the list.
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
					// Puts the product name in place of the placeholder in the error string, then
					// closes.
					String message = getString(loadAlbumListResult.getStringId()).replace("[__PACKAGE_NAME__]", "Photo Station");
					Toast.makeText(IUChooseAlbum.this, message, Toast.LENGTH_SHORT).show();
					finish();
					break;
				// The password dialog stores the entered password on album and reloads from page
				// 1.
				case NEED_ALBUM_PASS:
					Toast.makeText(IUChooseAlbum.this, loadAlbumListResult.getStringId(), Toast.LENGTH_SHORT).show();
					showDialog(DIALOG_ASK_ALBUM_PASSWORD);
					break;
				// This branch also covers SESSION_TIME_OUT and INVALID_ALBUM_PASS, which show a
				// generic load failure and close.
				default:
					Toast.makeText(IUChooseAlbum.this, R.string.album_load_fail, Toast.LENGTH_SHORT).show();
					finish();
					break;
				}
			}
		};
		loadAlbumListThread.startWork();
	}

	public void onCreateClick(View v) {
		showDialog(DIALOG_CREATE_ALBUM);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_CREATE_ALBUM: {
				AbsConnectionManager cm = AbsConnectionManager.getIUInstance();
				// The second flag is true only at layer 0 or 1 when the account is admin; at layer
				// 2 it is false. The new album is created under the album this level shows.
				return Util.CreateDialogForCreateAlbum(this, 2 > layerNum && cm.isAdmin(), cm.isSupportAlbumPassword(), new Util.CreateAlbumFunc() {
					@Override
					public void CreateAlbumCallBack(String newAlbumName, int permission, String albumPass) {
						doCreateAlbum(album, newAlbumName, permission, albumPass);
					}
				});
			}
			case DIALOG_NO_UPLOAD_PRIVILEGE:
				return new AlertDialog.Builder(IUChooseAlbum.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(
						R.string.upload_no_privilege_warning).setPositiveButton(R.string.ok, null).create();
			case DIALOG_INVALID_ALBUM_NAME:
				return new AlertDialog.Builder(IUChooseAlbum.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(
						R.string.create_album_invalid_name_warning_title).setMessage(Common.getInvalidAlbumNameMessage(IUChooseAlbum.this)).setPositiveButton(R.string.ok, null).create();
			// showDialog creates this dialog once per id and reuses it. The field is cleared after
			// OK so the next prompt starts empty.
			case DIALOG_ASK_ALBUM_PASSWORD: {
				View view = LayoutInflater.from(IUChooseAlbum.this).inflate(R.layout.album_password_dialog, null);
				final EditText etAlbumPass = (EditText) view.findViewById(R.id.et_album_password);
				return new AlertDialog.Builder(IUChooseAlbum.this)
				.setTitle(R.string.str_enter_album_password)
				.setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String albumPass = etAlbumPass.getText().toString();
						album.setAlbumPass(albumPass);
						loadContent(true);
						etAlbumPass.setText("");
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The dialog can't be dismissed, so the user must either enter a password
						// or leave this level.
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
	
	private void doCreateAlbum(final Album parentAlbum, final String name, final int permissionType, final String albumPass) {
		// Names that fail the local check never reach the server.
		if (!Common.checkNewAlbumName(name)) {
			showDialog(DIALOG_INVALID_ALBUM_NAME);
			return;
		}
		
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.create_album_progress));
		ThreadWork createAlbumWork = new ThreadWork() {
			
			private ConnectionInfo createAlbumResult;

			@Override
			public void onWork() {
				AbsConnectionManager iuCM = AbsConnectionManager.getIUInstance();
				createAlbumResult = iuCM.createAlbum(parentAlbum, name, permissionType, albumPass);
			}
			
			@Override
			public void onComplete() {
				switch (createAlbumResult) {
				case SUCCESS:
					Toast.makeText(IUChooseAlbum.this, R.string.create_album_success, 1).show();
					// Reloads from page 1 so the new album appears. It skips the reload while
					// another load is running.
					if (!isLoading) {
						loadContent(true);
					}
					break;
				default:
					ToastHelper.showError(IUChooseAlbum.this, createAlbumResult, R.string.create_album_failure);
					break;
				}
			}
			
		};
		createAlbumWork.setProgressDialog(progressDialog);
		createAlbumWork.startWork();
	}

	public void onCancelClick(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	public void onOkClick(View v) {
		// Guards against no selection and against an index left stale by a reload that shrank the
		// list.
		if (-1 == mSelectPos || mSelectPos < 0 || mSelectPos >= album.size())
			return;
		Album choosedAlbum = (Album) album.get(mSelectPos);
		// A non-uploadable album keeps the activity open and shows the privilege warning.
		if (!choosedAlbum.isUploadable()) {
			showDialog(DIALOG_NO_UPLOAD_PRIVILEGE);
		} else {
			// Saves name, title, share path and id as the upload target. RESULT_OK then closes
			// every parent level too.
			InstantUploadConfig.setUploadAlbum(choosedAlbum.getName(), choosedAlbum.getShowTitle(), choosedAlbum.getSharePath(), choosedAlbum.getId());
			setResult(RESULT_OK);
			finish();
		}
	}
	
	private void doReconnect() {
		SynoLog.d(LOG_TAG, "doReconnect");
		UploadLoginInfo loginInfo = InstantUploadConfig.getLoginInfo(this);
		// Without stored login info nothing can be reconnected, so the activity closes.
		if (loginInfo == null) {
			finish();
			return;
		}

		// Port 80 or 443 is passed for the HTTP and HTTPS cases. A null result returns without
		// starting a login.
		SynoURL synURL = SynoURL.composeValidURL(loginInfo.getAddress(), loginInfo.getHttpsPref(), 80, 443);
		if (synURL == null) {
			return;
		}
		URL url = synURL.getURL();
		// The login uses the host and port parsed from the composed URL.
		loginInfo.setIpPort(url.getHost(), url.getPort());
		doLoginAction(loginInfo);
	}
	
	private void onCheckBoxClick(final int position) {
		// Tapping the already-selected checkbox clears the selection, so at most one album is
		// selected.
		if (mSelectPos == position) {
			mSelectPos = -1;
		} else {
			mSelectPos = position;
		}
		updateButton();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reads straight from album, so notifyDataSetChanged is needed after each change to album or
	 * mSelectPos.
	 */
	private class ChooseAlbumAdapter extends BaseAdapter {

		private class ViewHolder {
			SimpleDraweeView thumb;
			TextView title;
			CheckBox select;
		}

		private final LayoutInflater inflater;

		public ChooseAlbumAdapter(Context context) {
			inflater = LayoutInflater.from(context);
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view;
			ViewHolder viewHolder;
			// Row views are recycled, so every bound field below is set again for each position.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				view = inflater.inflate(R.layout.choose_album_item, null);
				viewHolder.title = (TextView) view.findViewById(R.id.choose_album_title);
				viewHolder.thumb = (SimpleDraweeView) view.findViewById(R.id.choose_album_thumb);
				viewHolder.select = (CheckBox) view.findViewById(R.id.choose_album_select);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			try {
				Album item = (Album) album.get(position);
				FrescoUtil.showSmallPhoto(viewHolder.thumb, item, thumbtype);
				viewHolder.title.setText(item.getShowTitle());
				// Albums the user can't upload to are shown in gray but can still be opened.
				if (item.isUploadable()) {
					viewHolder.title.setTextColor(Color.WHITE);
				} else {
					viewHolder.title.setTextColor(Color.GRAY);
				}
				// The checkbox's view id carries the row position, which the shared-style listener
				// reads back through v.getId().
				viewHolder.select.setId(position);
				viewHolder.select.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onCheckBoxClick(v.getId());
					}
				});
				viewHolder.select.setChecked(mSelectPos == position);
			} catch (IndexOutOfBoundsException e) {
				setResult(RESULT_CANCELED);
				finish();
			}
			return view;
		}
	}
	
	/**
	 * Kept so onDestroy can cancel a login still in progress.
	 */
	private NetworkTask<Void, Void, Pair<AbsConnectionManager, ConnectionInfo>> loginTask;
	
	private void doLoginAction(final UploadLoginInfo info) {
		SynoLog.d(LOG_TAG, "doLoginAction");
		info.LogInfo();
		Common.setVerifyCertFingerprint(true);

		loginTask = new NetworkTask<Void, Void, Pair<AbsConnectionManager, ConnectionInfo>>() {

			@Override
			protected Pair<AbsConnectionManager, ConnectionInfo> doNetworkAction() throws IOException {

				AbsConnectionManager cm;
				// A new IU connection manager is created with argument 1 if isWebApiExist reports
				// true, else 0, and then logs in.
				boolean isWebApiExist = AbsConnectionManager.isWebApiExist(info.getIp(), info.getPort(), info.getPersonalName(), info.getHttpsPref());
				if (isWebApiExist) {
					cm = AbsConnectionManager.createNewIUInstance(1);
				} else {
					cm = AbsConnectionManager.createNewIUInstance(0);
				}
				ConnectionInfo cf = cm.login(info.getAddress(), info.getIp(), info.getPort(), info.getPersonalName(), info.getAccount(), info.getPassword(), info.getHttpsPref());

				return new Pair<AbsConnectionManager, ConnectionInfo>(cm,cf);
			}

		};

		loginTask.setOnCompleteListener(new OnCompleteListener<Pair<AbsConnectionManager, ConnectionInfo>>() {
			@Override
			public void onComplete(Pair<AbsConnectionManager, ConnectionInfo> loginReturn) {
				AbsConnectionManager cm = loginReturn.first;
				ConnectionInfo serviceFlag = loginReturn.second;

				if (ConnectionInfo.SUCCESS == serviceFlag) {
					// The create-album row follows the new session's admin status, and the list
					// then loads from page 1.
					findViewById(R.id.Layout_CreateAlbum).setVisibility(cm.isAdmin() ? View.VISIBLE : View.GONE);
					loadContent(true);
				} else if (ConnectionInfo.ERROR_ACCOUNT == serviceFlag) {
					Toast.makeText(IUChooseAlbum.this, R.string.login_error_account, Toast.LENGTH_SHORT).show();
					finish();
				} else if (ConnectionInfo.NORUNNING_PHOTOSTATION == serviceFlag) {
					Toast.makeText(IUChooseAlbum.this, R.string.service_disabled, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(IUChooseAlbum.this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});

		// Any exception during login closes the activity. Certificate checks get their own
		// message.
		loginTask.setOnGenericExceptionListener(new NetworkTask.OnExceptionListener() {
			@Override
			public void onException(Exception e) {
				if(Common.isVerifyCertException(e)) {
					Toast.makeText(IUChooseAlbum.this, R.string.error_ssl, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(IUChooseAlbum.this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
				}
				finish();
			}
		});

		loginTask.execute();
	}
	
	private class myOnScrollListener implements OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView scrollStateView, int state) {
			// The bottom is reached when the last visible index equals count minus 1, for example
			// 19 of 20 rows. This is checked only when the scroll state changes.
			int lastVisibleItem = scrollStateView.getLastVisiblePosition();
			boolean isScrollToBottom = lastVisibleItem == scrollStateView.getCount() - 1;

			if (isScrollToBottom) {
				SynoLog.d(LOG_TAG, "scroll to bottom");
				// Loads the next page only when more remain and no load is running.
				if (isLoadMore && !isLoading) {
					Toast.makeText(IUChooseAlbum.this, R.string.loading_progress, Toast.LENGTH_SHORT).show();
					loadContent(false);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

	}
}
