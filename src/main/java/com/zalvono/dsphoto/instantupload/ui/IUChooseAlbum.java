/*
 * Lets the user browse albums over the instant-upload connection and pick one as the upload
 * target. onCreate either opens a sub-album level from intent extras or starts at the root.
 * initAlbumList then loads the list, logs in again through doReconnect and doLoginAction, or
 * finishes when there is no network. loadContent fetches pages through a ThreadWork and appends
 * them into the shared album object that ChooseAlbumAdapter renders, and scrolling to the bottom
 * requests the next page. Tapping a row opens a nested instance for that album, while the checkbox
 * plus OK stores the choice in InstantUploadConfig and finishes every level in the chain.
 */
package com.zalvono.dsphoto.instantupload.ui;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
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
import com.zalvono.dsphoto.AlbumImageManager;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.instantupload.InstantUploadConfig;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.util.FrescoUtil;
import com.zalvono.dsphoto.util.ToastHelper;
import com.zalvono.lib.net.NetworkTask;
import com.zalvono.lib.util.SynoURL;
import com.zalvono.syphotobackup.core.PBServiceManager;
import com.zalvono.syphotobackup.util.ServiceStatus;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;

public class IUChooseAlbum extends ListActivity {
	private static final String LOG_TAG = "IUChooseAlbum";
	/**
	 * Request code for a nested instance of this activity, matched in onActivityResult.
	 */
	private static final int REQUEST_CODE_ALBUM = 1;
	/**
	 * Dialog ids passed to showDialog and resolved in onCreateDialog.
	 */
	private static final int DIALOG_CREATE_ALBUM = 0;
	private static final int DIALOG_NO_UPLOAD_PRIVILEGE = 1;
	private static final int DIALOG_INVALID_ALBUM_NAME = 2;
	private static final int DIALOG_ASK_ALBUM_PASSWORD = 3;
	/**
	 * Holder of the albums listed at this level: the parent album at a sub-level, or an empty
	 * Album used only as a container at the root. The adapter reads it directly, so every load
	 * mutates it in place.
	 */
	private AlbumItem.Album album;

	private View mLoading;
	private View mEmpty;
	private TextView chooseButton, chooseTitle;
	/**
	 * Index of the checked row in album, or -1 when nothing is checked; updateButton enables OK
	 * only when it is not -1.
	 */
	private int mSelectPos = -1;
	/**
	 * Depth of this level, 0 at the root and one more for each nested instance.
	 */
	private int layerNum;
	/**
	 * True while the server reports more albums than album holds, which lets a scroll to the
	 * bottom fetch another page.
	 */
	private boolean isLoadMore = false;
	/**
	 * Set when a load starts and cleared in its onComplete, so scrolling and album creation don't
	 * start a second load alongside it.
	 */
	private boolean isLoading = false;
	private boolean isShowSubAlbum = false;
	/**
	 * Slash-terminated path shown as the title at sub-levels, empty at the root.
	 */
	private String currentPath;
	private ChooseAlbumAdapter adapter;
	private ThreadWork loadAlbumListThread;
	private ListView listView;
	private int thumbtype;
	/**
	 * Number of pages loaded so far; the next request asks for page pageNum + 1.
	 */
	private int pageNum;

	private NetworkTask<Void, Void, Pair<AbsConnectionManager, Common.ConnectionInfo>> loginTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Tablets use a layout styled as a dialog.
		if(getResources().getBoolean(R.bool.large_screen))
			this.setContentView(R.layout.choose_album_page_for_dialog);
		else
			this.setContentView(R.layout.choose_album_page);
		
		this.setTitle(R.string.choose_album_title);

		AbsConnectionManager iuCM = AbsConnectionManager.getIUInstance();

		// Extras are present only when onItemClick started this instance for a sub-album.
		if (getIntent() != null && getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			try {
				// The bundle carries only a key, so the album object comes from AlbumImageManager,
				// where the parent stored it. A missing key or missing album ends in a
				// NullPointerException at isUploadable, which the catch turns into finish().
				album = (AlbumItem.Album) AlbumImageManager.getInstance().get(bundle.getString("albumMapKey"));
				isShowSubAlbum = true;
				currentPath = bundle.getString("path");
				layerNum = bundle.getInt("layer");
				// Creating an album is offered only where the current album accepts uploads.
				if (!album.isUploadable())
					this.findViewById(R.id.Layout_CreateAlbum).setVisibility(View.GONE);
			} catch (NullPointerException npe) {
				finish();
				return;
			}

		} else {
			isShowSubAlbum = false;
			// At the root there is no parent album, so an empty one serves as the list container
			// and as the parent passed to createAlbum.
			album = new AlbumItem.Album();
			currentPath = "";
			layerNum = 0;
			if(!iuCM.isRootUploadable())
				this.findViewById(R.id.Layout_CreateAlbum).setVisibility(View.GONE);
		}

		// Init View
		setUpViews();
		// Must run after setUpViews, because updateButton uses chooseButton, which setUpViews
		// assigns.
		updateButton();
		initAlbumList();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child level returns RESULT_OK only after storing a choice, so this level also returns
		// OK and finishes, which closes the whole chain down to the original caller. A cancelled
		// child leaves this level open.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUEST_CODE_ALBUM:
				this.setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
	}

	private class myOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Runs on scroll-state changes while the last row is visible, and fetches the next
			// page only if more remain and no load is in flight.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				SynoLog.d(LOG_TAG, "scroll to bottom");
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

	/**
	 * @param position
	 *            of listView item
	 */
	public void onItemClick(int position) {
		SynoLog.d(LOG_TAG, "onItemClick : " + position);
		// This local shadows the field and is the tapped child album, not the current one.
		AlbumItem.Album album = (AlbumItem.Album) this.album.get(position);
		Intent intent = new Intent(IUChooseAlbum.this, IUChooseAlbum.class);
		Bundle bundle = new Bundle();
		bundle.putInt("layer", layerNum + 1);
		bundle.putString("albumMapKey", album.getAlbumMapKey());
		// Stores the child so the new instance can look it up by the key put in the bundle.
		AlbumImageManager.getInstance().put(album.getAlbumMapKey(), album);
		// Builds the child title path. For example, currentPath "Trips/" plus title "Beach" gives
		// "Trips/Beach/".
		bundle.putString("path", currentPath + album.getShowTitle() + "/");
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE_ALBUM);
	}

	@Override
	public void onDestroy() {
		// Stops background work so neither the album load nor the login keeps running after the
		// activity is destroyed.
		if (null != loadAlbumListThread && loadAlbumListThread.isOnWorking()) {
			loadAlbumListThread.stopThread();
		}
		if (null != loginTask) {
			loginTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Loads the album list, reconnecting first if the session data was cleared.
	 */
	public void initAlbumList() {
		AbsConnectionManager iuCM = AbsConnectionManager.getIUInstance();
		// There are three outcomes: finish when the service reports no network, log in again when
		// session data was cleared, or load the first page.
		if (PBServiceManager.getStatus() == ServiceStatus.NO_NETWORK) {
			Toast.makeText(this, ServiceStatus.NO_NETWORK.getStatusStr(this), Toast.LENGTH_SHORT).show();
			this.finish();
		} else if (iuCM.isDataCleared()) {
			// Shows the spinner while doReconnect logs in; the load starts from doLoginAction's
			// completion.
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
		chooseButton = (TextView) this.findViewById(R.id.AlbumList_BtnOK);
		chooseTitle = (TextView) this.findViewById(R.id.AlbumList_Title);
		listView = getListView();
		// Row taps navigate into an album, while selection happens only through each row's
		// checkbox.
		listView.setOnScrollListener(new myOnScrollListener());
		// Single-choice mode is set, but checkbox state is drawn from mSelectPos in getView.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setVerticalFadingEdgeEnabled(false);
		adapter = new ChooseAlbumAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				IUChooseAlbum.this.onItemClick(position);
			}
		});
		thumbtype = Common.getSmallThumbType(this);
		// Sub-levels show their path as the title, while the root shows the generic title.
		if (isShowSubAlbum)
			chooseTitle.setText(currentPath);
		else
			chooseTitle.setText(R.string.choose_album_title);
	}

	private void updateButton() {
		chooseButton.setEnabled(-1 != mSelectPos);
	}

	private void loadContent(final boolean refresh) {
		// A refresh restarts at page one, empties the list, clears the selection and shows only
		// the spinner. A non-refresh call keeps the current rows and appends the next page.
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
			int albumCount;
			// Starts as ERROR_NETWORK, so an exception whose message matches none of the cases
			// below still leads to the error toast and finish().
			Common.ConnectionInfo loadAlbumListResult = Common.ConnectionInfo.ERROR_NETWORK;
			AbsConnectionManager iuCM = AbsConnectionManager.getIUInstance();
			AlbumItem.Album albumRet;

			@Override
			public void preWork() {
				isLoading = true;
				// Show the progress bar at right top of title
				getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
			}

			@Override
			public void onWork() {
				try {
					if (isShowSubAlbum) {
						// Sub-levels list the children of album, while the root lists top-level
						// albums; both pass refresh through and request the next page number.
						albumRet = iuCM.loadSubAlbums(album, pageNum + 1, refresh);
					} else {
						albumRet = iuCM.loadAlbumList(pageNum + 1, refresh, true);
					}
					// The total count on the server, which is compared with the rows held to
					// decide whether more pages exist.
					albumCount = albumRet.getItemCount();
					loadAlbumListResult = Common.ConnectionInfo.SUCCESS;
				} catch (IOException | JSONException | JsonSyntaxException e) {
					e.printStackTrace();
					// Exception messages are mapped to connection results by exact text.
					// SESSION_TIME_OUT and INVALID_ALBUM_PASS have no case of their own in
					// onComplete, so they reach the default branch.
					if ("Network unreachable".equals(e.getMessage())) {
						loadAlbumListResult = Common.ConnectionInfo.ERROR_NETWORK;
					} else if ("The operation timed out".equals(e.getMessage())) {
						loadAlbumListResult = Common.ConnectionInfo.DS_IS_UNAVAILABLE;
					} else if ("session timeout".equals(e.getMessage())) {
						loadAlbumListResult = Common.ConnectionInfo.SESSION_TIME_OUT;
					} else if ("error_need_album_password".equals(e.getMessage())) {
						loadAlbumListResult = Common.ConnectionInfo.NEED_ALBUM_PASS;
					} else if ("error_invalid_album_password".equals(e.getMessage())) {
						loadAlbumListResult = Common.ConnectionInfo.INVALID_ALBUM_PASS;
					} else if ("error_server_disabled".equals(e.getMessage())) {
						loadAlbumListResult = Common.ConnectionInfo.NORUNNING_PHOTOSTATION;
					} else if ("error_page_not_found".equals(e.getMessage())) {
						loadAlbumListResult = Common.ConnectionInfo.PACKAGE_NOT_FOUND;
					}
				}
			}

			@Override
			public void postWork() {
				// Hides the full-page spinner and the title progress indicator, whatever the
				// result.
				mLoading.setVisibility(View.GONE);
				// Hide the progress bar because of job is completed
				getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_OFF);
			}

			@Override
			public void onComplete() {
				isLoading = false;
				switch (loadAlbumListResult) {
				case SUCCESS:
					// Counts the page only on success, so a failed page is requested again next
					// time.
					pageNum++;
					album.addAll(albumRet.getItems());
					// For example, with albumCount 120 and 50 rows held after the first page, more
					// pages are loadable; once album holds 120 rows, isLoadMore becomes false.
					isLoadMore = album.size() < albumCount;
					adapter.notifyDataSetChanged();
					// A refresh hid both the list and the empty view, so exactly one of them is
					// shown again here.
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
					String connectFailedString = getString(loadAlbumListResult.getStringId()).replace("[__PACKAGE_NAME__]", "Photo Station");
					Toast.makeText(IUChooseAlbum.this, connectFailedString, Toast.LENGTH_SHORT).show();
					finish();
					break;
				// The password dialog's OK button stores the password on album and reloads from
				// page one, while its Cancel button finishes the activity.
				case NEED_ALBUM_PASS: {
					Toast.makeText(IUChooseAlbum.this, loadAlbumListResult.getStringId(), Toast.LENGTH_SHORT).show();
					showDialog(DIALOG_ASK_ALBUM_PASSWORD);
					break;
				}
				// Covers session timeout, invalid password and any other result: the activity
				// reports failure and closes.
				default:
					Toast.makeText(IUChooseAlbum.this, R.string.album_load_fail, Toast.LENGTH_SHORT).show();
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
			boolean isAdmin = false;
			AbsConnectionManager iuCM = AbsConnectionManager.getIUInstance();
			// Only the two top layers may offer admin options when creating an album
			if (2 > layerNum) {
				isAdmin = iuCM.isAdmin();
			}
			// The new album is created under the field album, so at the root the parent passed is
			// the empty container.
			return Util.CreateDialogForCreateAlbum(this, isAdmin, iuCM.isSupportAlbumPassword(), new Util.CreateAlbumFunc() {
				@Override
				public void CreateAlbumCallBack(String albumName, int permissionType, String albumPass) {
					doCreateAlbum(album, albumName, permissionType, albumPass);
				}
			});
		case DIALOG_NO_UPLOAD_PRIVILEGE:
			return new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.upload_no_privilege_warning)
					.setPositiveButton(R.string.ok, null).create();
		case DIALOG_INVALID_ALBUM_NAME: {
			return new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.create_album_invalid_name_warning_title)
					.setMessage(Common.getInvalidAlbumNameMessage(this)).setPositiveButton(R.string.ok, null).create();
		}
		case DIALOG_ASK_ALBUM_PASSWORD: {
			LayoutInflater inflater = LayoutInflater.from(this);
			View dialogView = inflater.inflate(R.layout.album_password_dialog, null);
			final EditText etAlbumPass = (EditText) dialogView.findViewById(R.id.et_album_password);
			// Android reuses a dialog made by onCreateDialog on later showDialog calls for the
			// same id, so the field is cleared after use. Because the dialog is not cancelable,
			// only OK or Cancel closes it.
			return new AlertDialog.Builder(this).setTitle(R.string.str_enter_album_password).setView(dialogView)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							String albumPass = etAlbumPass.getText().toString();
							album.setAlbumPass(albumPass);
							loadContent(true);
							etAlbumPass.setText("");
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					}).setCancelable(false).create();
		}
		default:
			return super.onCreateDialog(id);
		}
	}

	private void doCreateAlbum(final AlbumItem.Album parentAlbum, final String albumName, final int permission, final String albumPass) {
		// Rejected names never reach the server and show the invalid-name dialog instead.
		if (!Common.checkNewAlbumName(albumName)) {
			showDialog(DIALOG_INVALID_ALBUM_NAME);
			return;
		}

		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.create_album_progress));

		ThreadWork t = new ThreadWork() {

			private Common.ConnectionInfo createAlbumResult;

			@Override
			public void onWork() {
				AbsConnectionManager iuCM = AbsConnectionManager.getIUInstance();
				createAlbumResult = iuCM.createAlbum(parentAlbum, albumName, permission, albumPass);
			}

			@Override
			public void onComplete() {
				switch (createAlbumResult) {
				case SUCCESS:
					Toast.makeText(IUChooseAlbum.this, R.string.create_album_success, Toast.LENGTH_LONG).show();
					// If a load is already running, no reload is started, so the new album appears
					// only after a later refresh.
					if (!isLoading)
						loadContent(true);
					break;
				default:
					ToastHelper.showError(IUChooseAlbum.this, createAlbumResult, R.string.create_album_failure);
					break;
				}
			}
		};
		// The thread handles the progress dialog passed here; this method never shows or dismisses
		// it.
		t.setProgressDialog(progressDialog);
		t.startWork();
	}

	public void onCancelClick(View v) {
		this.setResult(RESULT_CANCELED);
		this.finish();
	}

	public void onOkClick(View v) {
		// The range check guards against a selection outside the loaded list.
		if (mSelectPos >= 0 && mSelectPos < album.size()) {
			AlbumItem.Album chooseAlbum = (AlbumItem.Album) album.get(mSelectPos);
			// A selected album without upload permission is not stored, and a warning is shown
			// instead.
			if (chooseAlbum.isUploadable()) {
				// Saves the album's name, show title, share path and id as the instant-upload
				// target.
				InstantUploadConfig.setUploadAlbum(chooseAlbum.getName(), chooseAlbum.getShowTitle(), chooseAlbum.getSharePath(),
						chooseAlbum.getId());
				this.setResult(RESULT_OK);
				finish();
			} else {
				showDialog(DIALOG_NO_UPLOAD_PRIVILEGE);
			}
		}
	}

	private void doReconnect() {
		SynoLog.d(LOG_TAG, "doReconnect");
		InstantUploadConfig.UploadLoginInfo info = InstantUploadConfig.getLoginInfo(this);
		// Without stored login info there is nothing to reconnect with, so the activity closes.
		if (null == info) {
			finish();
			return;
		}
		// Builds the server URL from the saved address and HTTPS preference, with 80 and 443 as
		// default ports.
		SynoURL targetUrl = SynoURL.composeValidURL(info.getAddress(), info.getHttpsPref(), 80, 443);
		if (targetUrl == null) {
			return;
		}
		URL url = targetUrl.getURL();
		// Replaces the stored IP and port with the host and port parsed from the composed URL
		// before login.
		info.setIpPort(url.getHost(), url.getPort());
		doLoginAction(info);
	}

	private void onCheckBoxClick(int position) {

		// Tapping the checked row clears the selection. For example, with row 3 checked, tapping 3
		// gives -1, and tapping 5 gives 5.
		if (mSelectPos == position)
			mSelectPos = -1;
		else
			mSelectPos = position;
		updateButton();
		// Redraws rows so the previously checked box is unchecked.
		adapter.notifyDataSetChanged();
	}

	private void doLoginAction(final InstantUploadConfig.UploadLoginInfo info) {
		SynoLog.d(LOG_TAG, "doLoginAction");
		info.LogInfo();
		// Turns on certificate-fingerprint verification for this login; a failure surfaces through
		// the exception listener as an SSL error.
		Common.setVerifyCertFingerprint(true);
		loginTask = new NetworkTask<Void, Void, Pair<AbsConnectionManager, Common.ConnectionInfo>>() {

			@Override
			protected Pair<AbsConnectionManager, Common.ConnectionInfo> doNetworkAction() throws IOException {
				AbsConnectionManager iuCM;
				// 1 selects the Web API connection manager, 0 the legacy one
				if (AbsConnectionManager.isWebApiExist(info.getIp(), info.getPort(), info.getPersonalName(), info.getHttpsPref())) {
					iuCM = AbsConnectionManager.createNewIUInstance(1);
				} else {
					iuCM = AbsConnectionManager.createNewIUInstance(0);
				}
				Common.ConnectionInfo loginResult = iuCM.login(info.getAddress(), info.getIp(), info.getPort(), info.getPersonalName()
						, info.getAccount(), info.getPassword(), info.getHttpsPref());
				return new Pair<>(iuCM, loginResult);
			}

		};
		loginTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<Pair<AbsConnectionManager, Common.ConnectionInfo>>() {

			@Override
			public void onComplete(Pair<AbsConnectionManager, Common.ConnectionInfo> result) {
				AbsConnectionManager iuCM = result.first;
				Common.ConnectionInfo loginResult = result.second;
				if (Common.ConnectionInfo.SUCCESS == loginResult) {
					// After a successful login, the create-album option is shown only to admins.
					findViewById(R.id.Layout_CreateAlbum).setVisibility(iuCM.isAdmin() ? View.VISIBLE : View.GONE);
					loadContent(true);
				} else {
					if (Common.ConnectionInfo.ERROR_ACCOUNT == loginResult) {
						Toast.makeText(IUChooseAlbum.this, R.string.login_error_account, Toast.LENGTH_SHORT).show();
					} else if (Common.ConnectionInfo.NORUNNING_PHOTOSTATION == loginResult) {
						Toast.makeText(IUChooseAlbum.this, R.string.service_disabled, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(IUChooseAlbum.this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
					}
					// Every failed login closes the activity after its toast.
					finish();
				}
			}
		});
		loginTask.setOnGenericExceptionListener(new NetworkTask.OnExceptionListener() {
			@Override
			public void onException(Exception exception) {
				// Exceptions thrown by doNetworkAction land here, and either an SSL or a network
				// message is shown before closing.
				if (Common.isVerifyCertException(exception)) {
					Toast.makeText(IUChooseAlbum.this, R.string.error_ssl, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(IUChooseAlbum.this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
				}
				finish();
			}
		});
		loginTask.execute();

	}

	private class ChooseAlbumAdapter extends BaseAdapter {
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
			// Rows are identified by position, which matches the index into album.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses recycled row views and keeps their child views in a ViewHolder tag to avoid
			// repeated lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.choose_album_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.choose_album_title);
				holder.thumb = (SimpleDraweeView) convertView.findViewById(R.id.choose_album_thumb);
				holder.select = (CheckBox) convertView.findViewById(R.id.choose_album_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				AlbumItem.Album albumItem = (AlbumItem.Album) album.get(position);
				FrescoUtil.showSmallPhoto(holder.thumb, albumItem, thumbtype);
				holder.title.setText(albumItem.getShowTitle());
				// Albums that can't take uploads are greyed out but can still be checked;
				// onOkClick rejects them.
				if (albumItem.isUploadable())
					holder.title.setTextColor(Color.WHITE);
				else
					holder.title.setTextColor(Color.GRAY);

				// The checkbox id is set to the row position, so the shared click handler can read
				// the position back from the view.
				holder.select.setId(position);
				holder.select.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onCheckBoxClick(v.getId());
					}

				});
				// Check state comes only from mSelectPos, so recycled rows never keep a stale
				// check.
				holder.select.setChecked(mSelectPos == position);
			} catch (IndexOutOfBoundsException e) {
				IUChooseAlbum.this.setResult(RESULT_CANCELED);
				IUChooseAlbum.this.finish();
			}

			return convertView;
		}

		private class ViewHolder {
			TextView title;
			SimpleDraweeView thumb;
			CheckBox select;
		}
	}
}
