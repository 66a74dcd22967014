/*
 * Shows one album's loaded items in a grid or a list, and pages in more content from cm on
 * ThreadWork jobs as the user reaches the end. onCreate maps the "action" argument to
 * intentAction, looks the album up in imAlbum by "albumMapKey" and starts loading when the album
 * is empty. loadContent picks the loader, onLoadContentSuccess appends each page and
 * onStateChanged syncs the views. The state they share is the album plus the isLoading, isLoadAll,
 * isDeleteMode and DeleteItemSum fields. Clicks open sub-albums through Callbacks or photos as
 * activities; the menu adds view toggling, refresh, filtering, album creation, upload, map, info
 * and a delete action mode.
 */
package com.zalvono.dsphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.zalvono.ThreadWork;
import com.zalvono.Util;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.lib.util.DeviceInfo;
import com.zalvono.widget.ReSelectableSpinner;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Serves as the item-click listener for both the grid and the list, and as the SearchView query
 * listener; the hosting activity must implement Callbacks.
 */
public class AlbumFragment extends SherlockFragment implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {

	protected static final String LOG_NAME = AlbumFragment.class.getName();

	/**
	 * Implemented by the host activity. nextfragment receives this fragment and a Bundle with
	 * "action", "albumMapKey" and sometimes "layer"; backToLastFragment is called when a load
	 * fails or the password prompt is cancelled.
	 */
	public interface Callbacks{
		public void nextfragment(Fragment cfg, Bundle bundle);
		public void backToLastFragment();
	}

	//================================================================
	//
	//=====================  static parameter  =======================
	//
	//================================================================
	protected final static String SEARCH_ALBUM_TITLE = "Search Result";

	protected final static int UPDATE_ADAPTOR_DELAY = 500;

	protected final static int ALBUM_ITEM_TOAST_DELAY = 500;

	/**
	 * Values of intentAction, mapped from the "action" argument string by setIntentAction; they
	 * choose which loader loadContent calls and which menu items stay visible.
	 */
	protected final static int INTENT_ACTION_ALBUM_VIEW = 0;
	protected final static int INTENT_ACTION_SEARCH = 1;
	protected final static int INTENT_ACTION_MOST_RECENT = 2;
	protected final static int INTENT_ACTION_GPS_GROUP = 3;
	protected final static int INTENT_ACTION_SMART_ALBUM_VIEW = 4;
	protected final static int INTENT_ACTION_TAG_ALBUM_LIST_VIEW = 5;
	protected final static int INTENT_ACTION_TAG_ALBUM_VIEW = 6;
	protected final static int INTENT_ACTION_CATEGORY_ALBUM_LIST_VIEW = 7;

	/**
	 * Request codes for the startActivityForResult calls made by the info, photo and map
	 * launchers.
	 */
	protected final static int REQUEST_CODE_ALBUM_INFO = 0;
	protected final static int REQUEST_CODE_PHOTO = 1;
	protected final static int REQUEST_CODE_MAP = 2;
	protected final static int REQUEST_CODE_ALBUM = 3;

	/**
	 * Exception messages that doLoadAlbumContent compares against; either one leads to the album
	 * password dialog.
	 */
	protected final static String ERROR_NEED_ALBUM_PASSWORD = "error_need_album_password";
	protected final static String ERROR_INVALID_ALBUM_PASSWORD = "error_invalid_album_password";


	/**
	 * Ids accepted by createDialog; an id without a case there yields a null dialog.
	 */
	protected final static int DIALOG_CREATE_ALBUM = 0;
	protected final static int DIALOG_NO_UPLOAD_PRIVILEGE = 1;
	protected final static int DIALOG_INVALID_ALBUM_NAME = 2;
	protected final static int DIALOG_ASK_ALBUM_PASSWORD = 3;
	protected final static int DIALOG_LOGOUT = 4;
	protected final static int DIALOG_DELETE_ITEMS = 5;

	//================================================================
	//
	//======================  control Widget  ========================
	//
	//================================================================
	protected Toast toast;
	protected Toast toastSdcardFull;

	protected GridView gvAlbum;
	/**
	 * Typed as AbsListView because setAdapter treats it as a ListView on mobile devices and as a
	 * GridView otherwise.
	 */
	protected AbsListView lvAlbum;
	protected RelativeLayout layoutEmpty;
	protected LinearLayout layoutLoading;
	protected LinearLayout layoutthumbnail;
	protected LinearLayout layoutlist;

	protected TextView tvLoading;
	protected TextView tvTitle;

	protected SearchView mSearchView;

	//================================================================
	//
	//=============  UI management parameter ( thread )  =============
	//
	//================================================================
	protected Activity mActivity;
	/**
	 * The host activity, cast to Callbacks in onAttach.
	 */
	protected Callbacks mCallbacks;
	/**
	 * The running delete action mode; set when the delete menu item is chosen and finished after a
	 * successful delete.
	 */
	protected ActionMode mMode;
	protected AbsConnectionManager cm;

	// for multi thread
	protected Boolean isLoadAll = false;
	/**
	 * While true, item clicks toggle marks instead of navigating, and setTitle refreshes the
	 * selected-count spinner instead of the album title.
	 */
	protected Boolean isDeleteMode = false;
	protected Boolean isSelectAll = false;

	/**
	 * Set before each page load starts and cleared in the worker's postWork; the scroll,
	 * selection, refresh, sort-change and create-album paths check it before starting another
	 * load.
	 */
	protected boolean isLoading = false;

	/**
	 * The most recent page-load job; it is stopped before a photo viewer is opened.
	 */
	protected ThreadWork loadAlbumThread;

	//================================================================
	//
	//====================  UI data parameter  =======================
	//
	//================================================================

	protected int DeleteItemSum = 0;
	/**
	 * Refreshed from album.getItemCount() in onStateChanged to choose between the empty view and
	 * the items.
	 */
	protected int totalAlbumCount = 0;

	/**
	 * Depth of the album: read from the "layer" argument for album views, recomputed from the
	 * share path when cm.isHaveWebApi(), and passed on as layerNum + 1 to sub-albums.
	 */
	protected int layerNum;
	/**
	 * query is the raw search text used in the title; queryEncoded is its UTF-8 URL-encoded form,
	 * e.g. "sea view" becomes "sea+view".
	 */
	protected String query;
	protected String queryEncoded;
	/**
	 * Taken from the "mostRecent" argument and passed to both the most-recent loader and the photo
	 * viewer.
	 */
	protected String mostRecentType;

	/**
	 * The album being shown: fetched from imAlbum by "albumMapKey", or created for a search, then
	 * mutated in place as pages arrive; both adapters are constructed over it.
	 */
	protected AlbumItem.Album album;
	/**
	 * Sort settings captured in onCreate; onResume compares them with the current settings and
	 * refreshes if either one changed.
	 */
	protected String sortType = null;
	protected String sortOrder = null;

	/**
	 * Chosen from the "isthumbnail" preference in onResume and toggled by the view menu item;
	 * onStateChanged shows the matching layout.
	 */
	protected Common.ViewMode viewmode;

	/**
	 * listAdapter is a ListImageAdapter and gridAdapter a ThumbImageAdapter, both over album; both
	 * are rebuilt in onConfigurationChanged.
	 */
	protected AlbumImageAdapter listAdapter;
	protected AlbumImageAdapter gridAdapter;

	protected ImageCache imageCache;
	protected ImageDecoder imageDecoder;
	protected AlbumImageManager imAlbum;
	protected SharedPreferences pref;
	protected DeviceInfo info;

	protected int intentAction;

	//================================================================================
	//
	//======================  Personal parameter   ===================================
	//
	//================================================================================
	private SelectModeAdapter mSelectModeAdapter;

	/**
	 * Runs before onCreate and caches the activity plus the image cache, decoder, album manager
	 * and preference instances that later callbacks read.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mActivity = activity;

		// Throws ClassCastException if the host activity does not implement Callbacks.
		mCallbacks = (Callbacks) activity;

		info = Common.getDeviceInfo(mActivity);

		imageCache = ImageCache.getInstance(mActivity);

		imageDecoder = ImageDecoder.getInstance(mActivity);

		imAlbum = AlbumImageManager.getInstance(mActivity);

		pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
	}

	/**
	 * Picks intentAction, resolves the album and starts the first load when the album is empty. If
	 * cm reports its data cleared, the activity is finished and album and the adapters stay null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// read sort data from gallery data
		sortType = Common.getSortType(mActivity);
		sortOrder = Common.getSortOrder(mActivity);

		cm = AbsConnectionManager.getInstance();

		// check data has been flush or not.
		if( cm.isDataCleared() ){
			mActivity.finish();
		} else {
			// Must run before the switch below, which branches on intentAction.
			setIntentAction();

			// Get argument from bundle
			String albumMapKey;
			Bundle bundle = getArguments();
			switch(intentAction){
			case INTENT_ACTION_SEARCH:
				mActivity.setTitle(R.string.searching);
				// A search gets a fresh album that is registered in imAlbum under its name, the
				// same key onItemClick later passes on as albumMapKey.
				album = new AlbumItem.Album(SEARCH_ALBUM_TITLE, "");
				imAlbum.put(album.getName(), album);
				query = bundle.getString("query");
				try {
					// UTF-8 is a charset every Java runtime must support; if the catch ever ran,
					// queryEncoded would be left empty.
					queryEncoded = URLEncoder.encode(query, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					queryEncoded = "";
				}
				break;
			case INTENT_ACTION_MOST_RECENT:
				// The most-recent, GPS, smart, tag and category views all look up their album by
				// albumMapKey; only the album view also reads "layer".
				albumMapKey = bundle.getString("albumMapKey");
				album = imAlbum.get(albumMapKey);
				mostRecentType = bundle.getString("mostRecent");
				break;
			case INTENT_ACTION_GPS_GROUP:
				albumMapKey = bundle.getString("albumMapKey");
				album = imAlbum.get(albumMapKey);
				break;
			case INTENT_ACTION_SMART_ALBUM_VIEW:
				albumMapKey = bundle.getString("albumMapKey");
				album = imAlbum.get(albumMapKey);
				break;

			case INTENT_ACTION_TAG_ALBUM_LIST_VIEW:
				albumMapKey = bundle.getString("albumMapKey");
				album = imAlbum.get(albumMapKey);
				break;
			case INTENT_ACTION_TAG_ALBUM_VIEW:
				albumMapKey = bundle.getString("albumMapKey");
				album = imAlbum.get(albumMapKey);
				break;
			case INTENT_ACTION_CATEGORY_ALBUM_LIST_VIEW:
				albumMapKey = bundle.getString("albumMapKey");
				album = imAlbum.get(albumMapKey);
				break;

			case INTENT_ACTION_ALBUM_VIEW:
				albumMapKey = bundle.getString("albumMapKey");
				album = imAlbum.get(albumMapKey);
				// "layer" is set by the parent fragment to its own layerNum + 1; the value is
				// replaced below when cm.isHaveWebApi().
				layerNum = bundle.getInt("layer");
				break;
			default:
				break;
			}

			// A key missing from imAlbum calls doLogout on the host, which is cast to
			// AlbumListActivity, and skips creating the adapters.
			if(album == null) {
				((AlbumListActivity)mActivity).doLogout();
				return;
			}

			// load content if album is empty
			if( INTENT_ACTION_GPS_GROUP != intentAction ){
				if(0 == album.size()) {
					updateActionBarProgress(true);
					doLoadAlbumContent(true);
				}
			}

			if(cm.isHaveWebApi()){
				// Depth counts path segments: a share path "trip/day1" has one slash, which gives
				// layer 2.
				layerNum = StringUtils.countMatches(album.getSharePath(), "/")+1;
			}

			// Adapters are built even while the first page is still loading; onLoadContentSuccess
			// appends to album and the notify calls redraw.
			listAdapter = new ListImageAdapter(mActivity, album);
			gridAdapter = new ThumbImageAdapter(mActivity, album);

		}// if( cm.isDataCleared() ){
	}//public void onCreate(Bundle savedInstanceState)

	/**
	 * Inflates both the grid and the list containers and wires the same click and scroll handlers
	 * to each, so onStateChanged can switch modes by visibility alone. On mobile the title is the
	 * layout's TextView; otherwise an album_title view becomes the action bar's custom view, and
	 * tvTitle points at that view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		View v = inflater.inflate(R.layout.albumlist, container, false);

		gvAlbum = (GridView) v.findViewById(R.id.gv_albumlist);
		gvAlbum.setOnScrollListener(new myOnScrollListener());
		gvAlbum.setOnItemClickListener(this);

		lvAlbum = (AbsListView) v.findViewById(R.id.lv_albumlist);
		lvAlbum.setOnScrollListener(new myOnScrollListener());
		lvAlbum.setOnItemClickListener(this);

		layoutLoading = (LinearLayout) v.findViewById(R.id.layout_loading);
		layoutEmpty = (RelativeLayout) v.findViewById(R.id.layout_empty);
		layoutthumbnail = (LinearLayout) v.findViewById(R.id.layout_thumbnail);
		layoutlist = (LinearLayout) v.findViewById(R.id.layout_list);

		tvLoading = (TextView) v.findViewById(R.id.tv_loading);

		tvTitle = (TextView) v.findViewById(R.id.tv_title);

		if(info.isMobile()){
			tvTitle = (TextView) v.findViewById(R.id.tv_title);
			tvTitle.setVisibility(View.VISIBLE);

		} else {
			View title = inflater.inflate(R.layout.album_title, container, false);
			tvTitle = (TextView) title.findViewById(R.id.tv_title);

			ActionBar actionBar = getSherlockActivity().getSupportActionBar();
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(title);
		}

		// On Google TV, moving the selection to the last item also triggers loading the next page,
		// as scrolling to the end does.
		if(Common.isGoogleTV){
			gvAlbum.setOnItemSelectedListener(new myOnItemSelectedListener());
			lvAlbum.setOnItemSelectedListener(new myOnItemSelectedListener());
		}

		// A search shows the searching message instead of the default loading text.
		if(INTENT_ACTION_SEARCH == intentAction) tvLoading.setText(R.string.searching);

		return v;
	}

	/**
	 * Binds the adapters and the title once the views exist; repeats the null-album check because
	 * onCreate may have returned before setting album.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if( album == null ) {
			((AlbumListActivity)mActivity).doLogout();
			return;
		}

		// must invoke setHasOptionsMenu for MenuItem setting.
		setHasOptionsMenu(true);
		// retain this fragment to resume UI update if screen rotate.
		setRetainInstance(true);

		// Column width comes from Util.calcuImageWidth and is computed again in
		// onConfigurationChanged.
		gvAlbum.setColumnWidth(Util.calcuImageWidth(mActivity));

		setAdapter();

		setTitle();
	}

	/**
	 * The cast on the list container follows info.isMobile(): ListView on mobile, GridView
	 * otherwise.
	 */
	protected void setAdapter(){
		gvAlbum.setAdapter(gridAdapter);
		if(info.isMobile()) ((ListView)lvAlbum).setAdapter(listAdapter);
		else ((GridView)lvAlbum).setAdapter(listAdapter);
	}

	/**
	 * Reapplies settings that may have changed while another screen was shown (sort order,
	 * thumbnail quality bias and view-mode preference), then redraws through onStateChanged.
	 */
	@Override
	public void onResume(){
		super.onResume();

		if( album == null ) return;

		// compareTo returns 0 only for equal strings, so a change in either setting counts. While
		// a load is running, the new values are stored but no reload starts.
		if((Common.getSortType(mActivity)).compareTo(sortType) != 0 || (Common.getSortOrder(mActivity)).compareTo(sortOrder) != 0){
			sortType = Common.getSortType(mActivity);
			sortOrder = Common.getSortOrder(mActivity);
			if(!isLoading) refresh();
		}

		Common.QualityBias bias = Common.getThumbBias(mActivity);
		listAdapter.setBias(bias);
		gridAdapter.setBias(bias);

		// A missing preference defaults to thumbnail view.
		boolean mode = pref.getBoolean("isthumbnail", true);
		if(mode) viewmode = Common.ViewMode.THUMBNAIL_VIEW;
		else viewmode = Common.ViewMode.LIST_VIEW;

		onStateChanged();
	}

	/**
	 * Builds new adapters over the same album, reapplies the column width computed for the new
	 * configuration and rebinds them; invalidateOptionsMenu rebuilds the menu.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ActivityCompat.invalidateOptionsMenu(mActivity);
		listAdapter = new ListImageAdapter(mActivity, album);
		gridAdapter = new ThumbImageAdapter(mActivity, album);

		gvAlbum.setColumnWidth(Util.calcuImageWidth(mActivity));

		setAdapter();

	}

	/**
	 * The one place that syncs the widgets with state: the visible layout, the spinner and loading
	 * view while isLoading, the title and empty view otherwise, then the adapters' bias and
	 * contents.
	 */
	protected void onStateChanged() {
		// totalAlbumCount is the server-side count, not the loaded size.
		totalAlbumCount = album.getItemCount();

		if(Common.ViewMode.THUMBNAIL_VIEW == viewmode){
			layoutthumbnail.setVisibility(View.VISIBLE);
			layoutlist.setVisibility(View.GONE);

		} else if(Common.ViewMode.LIST_VIEW == viewmode){
			layoutthumbnail.setVisibility(View.GONE);
			layoutlist.setVisibility(View.VISIBLE);
		}

		// The full-screen loading view appears only while no page is loaded; later pages load
		// behind the existing items, with only the action-bar spinner showing.
		if (isLoading) {

			updateActionBarProgress(true);

			// show the loading view while nothing has been loaded yet.
			if(album.getLoadedPages() == 0) {
				layoutLoading.setVisibility(View.VISIBLE);
				layoutEmpty.setVisibility(View.GONE);
			}

		} else {

			updateActionBarProgress(false);

			layoutLoading.setVisibility(View.GONE);

			setTitle();

			// The empty view shows only when the reported item count is zero or below, however
			// many items have been loaded.
			if(totalAlbumCount > 0){
				layoutEmpty.setVisibility(View.GONE);
			} else {
				layoutEmpty.setVisibility(View.VISIBLE);
			}

		}

		Common.QualityBias bias = Common.getThumbBias(mActivity);
		listAdapter.setBias(bias);
		gridAdapter.setBias(bias);

		listAdapter.notifyDataSetChanged();
		gridAdapter.notifyDataSetChanged();
	}

	/**
	 * Maps the "action" argument to an INTENT_ACTION_* value. No arguments or no action means
	 * album view, and both GPS strings map to the GPS group. An unrecognised string leaves the
	 * field unchanged, which for a new instance is 0, the album view.
	 */
	protected void setIntentAction(){
		Bundle b = getArguments();
		if(b == null){
			intentAction = INTENT_ACTION_ALBUM_VIEW;
		}
		else{
			String action = b.getString("action");
			if(action == null) intentAction = INTENT_ACTION_ALBUM_VIEW;
			else {
				if(action.equals("com.zalvono.cat.dsphoto.ALBUM_VIEW")) intentAction = INTENT_ACTION_ALBUM_VIEW;
				else if(action.equals(Intent.ACTION_SEARCH)) intentAction = INTENT_ACTION_SEARCH;
				else if(action.equals("com.zalvono.cat.dsphoto.ALBUM_MOST_RECENT")) intentAction = INTENT_ACTION_MOST_RECENT;
				else if(action.equals("com.zalvono.cat.dsphoto.ALBUM_GPS_GROUP") || action.equals("com.zalvono.cat.dsphoto.ALBUM_TABLET_GPS_GROUP")) intentAction = INTENT_ACTION_GPS_GROUP;
				else if(action.equals("com.zalvono.cat.dsphoto.SMART_ALBUM_VIEW")) intentAction = INTENT_ACTION_SMART_ALBUM_VIEW;
				else if(action.equals("com.zalvono.cat.dsphoto.TAG_ALBUM_LIST_VIEW")) intentAction = INTENT_ACTION_TAG_ALBUM_LIST_VIEW;
				else if(action.equals("com.zalvono.cat.dsphoto.TAG_ALBUM_VIEW")) intentAction = INTENT_ACTION_TAG_ALBUM_VIEW;
				else if(action.equals("com.zalvono.cat.dsphoto.CATEGORY_ALBUM_LIST_VIEW")) intentAction = INTENT_ACTION_CATEGORY_ALBUM_LIST_VIEW;
			}
		}
	}

	/**
	 * Toggles the action bar's indeterminate spinner; does nothing when the fragment has no
	 * activity.
	 */
	public void updateActionBarProgress(boolean isShow) {

		SherlockFragmentActivity sActivity = getSherlockActivity();

		if (sActivity != null) {
			sActivity.setSupportProgressBarIndeterminateVisibility(isShow);
		}
	}

	/**
	 * In delete mode the title area is the selected-count spinner, so only its adapter is
	 * refreshed.
	 */
	protected void setTitle() {
		if (isDeleteMode) {
			updateSelectModeTitle();
		} else {
			setAlbumDisplayTitle();
		}
	}

	/**
	 * A search puts the query into the activity and album titles by replacing [__SEARCH_QUERY__],
	 * e.g. sea becomes "sea" in quotes, and hides tvTitle. Other albums show getShowTitle in
	 * tvTitle, or hide it when that title is empty.
	 */
	protected void setAlbumDisplayTitle() {
		if(INTENT_ACTION_SEARCH == intentAction){
			String title = this.getString(R.string.search_page_title).replace("[__SEARCH_QUERY__]", "\"" + query + "\"" );
			mActivity.setTitle(title);
			album.setTitle(title);
			tvTitle.setVisibility(View.GONE);
 		} else if(TextUtils.isEmpty(album.getShowTitle())){
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(album.getShowTitle());
		}
	}

	/**
	 * Redraws the action-mode spinner so SelectModeAdapter.getView reads DeleteItemSum again. The
	 * adapter is created in onCreateActionMode before setDeleteMode(true), so it exists whenever
	 * isDeleteMode is true.
	 */
	public void updateSelectModeTitle() {
		mSelectModeAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs on the worker thread and fetches one page for the current intentAction; it returns null
	 * for the GPS group and for actions without a case. Exceptions from the loaders propagate so
	 * that doLoadAlbumContent can classify them.
	 */
	public AlbumItem.Album loadContent(int requestPage, boolean isRefresh) throws Exception{
		// This local shadows the album field; the loaders that need the shown album are passed
		// this.album explicitly.
		AlbumItem.Album album = null;

		switch(intentAction) {
		case INTENT_ACTION_SEARCH:
			album = cm.loadSearchResult(queryEncoded, requestPage);
			break;

		case INTENT_ACTION_MOST_RECENT:
			album = cm.loadMostRecentAlbumContent(mostRecentType, requestPage);
			break;

		case INTENT_ACTION_SMART_ALBUM_VIEW:
			album = cm.loadSmartAlbumContent(this.album, requestPage, isRefresh);
			break;

		case INTENT_ACTION_TAG_ALBUM_LIST_VIEW:
			// Tag actions cast the field to TagAlbum, which throws ClassCastException if the
			// stored album is any other type.
			album = cm.loadTagAlbumList((AlbumItem.TagAlbum) this.album, requestPage);
			break;

		case INTENT_ACTION_TAG_ALBUM_VIEW:
			album = cm.loadTagAlbumContent((AlbumItem.TagAlbum) this.album, requestPage);
			break;

		case INTENT_ACTION_CATEGORY_ALBUM_LIST_VIEW:
			album = cm.loadCategoryAlbumList(this.album, requestPage);
			break;

		case INTENT_ACTION_ALBUM_VIEW:
			// Only the plain album view passes the sort settings.
			album = cm.loadAlbumContent(this.album, requestPage, isRefresh, sortType, sortOrder);
			break;

		default:
			break;
		}

		return album;
	};

	/**
	 * Merges a fetched page into album: items are appended, the item count is replaced by the
	 * page's, and the page counter advances so the next request asks for the following page. With
	 * the web API, sub-album counts add up across pages (3 then 2 gives 5); otherwise the latest
	 * page's count replaces the old one.
	 */
	public void onLoadContentSuccess(AlbumItem.Album albumRet){
		//add subalbum content
		if(cm.isHaveWebApi()){
			int subAlbumCount = album.getSubAlbumCount() + albumRet.getSubAlbumCount();
			album.setSubAlbumCount(subAlbumCount);
		} else {
			album.setSubAlbumCount(albumRet.getSubAlbumCount());
		}

		album.setItemCount(albumRet.getItemCount());
		album.getItems().addAll(albumRet.getItems());

		//after call loadAlbumContent();
		album.addLoadedPages();
	}

	/**
	 * Fetches the next page on a ThreadWork. onWork calls loadContent and maps failures to a
	 * ConnectionInfo, postWork clears isLoading, and onComplete applies the result. While
	 * isLoadAll is set, each success starts another call until album.size() reaches
	 * getItemCount().
	 */
	protected void doLoadAlbumContent(final boolean isRefresh) {
		// Set on the calling thread before the job starts, so the scroll handlers see a load in
		// progress at once.
		isLoading = true;

		loadAlbumThread = new ThreadWork() {

			AlbumItem.Album albumRet;
			// Starts as FAILED_CONNECTION, so an exception whose message matches none of the
			// checks below falls to the default branch in onComplete.
			Common.ConnectionInfo loadAlbumResult = Common.ConnectionInfo.FAILED_CONNECTION;

			public void onWork() {
				// The page number follows the pages merged so far; after 2 pages the request is
				// for page 3.
				final int requestPage = album.getLoadedPages() + 1;
				try {
					albumRet = loadContent(requestPage, isRefresh);
					loadAlbumResult = Common.ConnectionInfo.SUCCESS;

				} catch (final Exception e) {
					e.printStackTrace();
					// Failures are classified by exact message text; "The operation timed out" is
					// treated as the server being unavailable.
					if ("Network unreachable".equals(e.getMessage())) {
						loadAlbumResult = Common.ConnectionInfo.ERROR_NETWORK;
					} else if ("The operation timed out".equals(e.getMessage())) {
						loadAlbumResult = Common.ConnectionInfo.DS_IS_UNAVAILABLE;
					} else if ("session timeout".equals(e.getMessage())) {
						loadAlbumResult = Common.ConnectionInfo.SESSION_TIME_OUT;
					} else if(ERROR_NEED_ALBUM_PASSWORD.equals(e.getMessage())){
						loadAlbumResult = Common.ConnectionInfo.NEED_ALBUM_PASS;
					} else if(ERROR_INVALID_ALBUM_PASSWORD.equals(e.getMessage())){
						loadAlbumResult = Common.ConnectionInfo.INVALID_ALBUM_PASS;
					}
				}
			}

			public void postWork() {
				isLoading = false;
			}

			@Override
			public void onComplete() {
				switch (loadAlbumResult) {
					case SUCCESS:
						onLoadContentSuccess(albumRet);

						// Chaining stops when every reported item is loaded or no load-all was
						// requested. With 100 of 250 loaded and isLoadAll true another page
						// starts; the same numbers without it only update the title.
						if(album.size() >= album.getItemCount() || !isLoadAll){
							// if all page was loaded
							setTitle();
						} else {
							// load rest content
							doLoadAlbumContent(false);
						}

						// Refresh loads redraw the whole state through onStateChanged; appended
						// pages only notify the adapters.
						if(isRefresh) onStateChanged();

						updateActionBarProgress(false);

						listAdapter.notifyDataSetChanged();
						gridAdapter.notifyDataSetChanged();

						// Menu visibility depends on album flags such as isUploadable and
						// isManager, so the menu is rebuilt once data arrives.
						ActivityCompat.invalidateOptionsMenu(mActivity);
						break;
					case ERROR_NETWORK:
					case DS_IS_UNAVAILABLE:
						Toast.makeText(mActivity, loadAlbumResult.getStringId(), Toast.LENGTH_SHORT).show();
						// Network or server failures show a toast and return to the previous
						// fragment.
						mCallbacks.backToLastFragment();
						break;
					case SESSION_TIME_OUT:
						// A session timeout hands over to LoginActivity.doTimeOutReLogin and
						// closes this activity.
						LoginActivity.doTimeOutReLogin(mActivity);
						mActivity.finish();
						break;
					case NEED_ALBUM_PASS:
						Toast.makeText(mActivity, loadAlbumResult.getStringId(), Toast.LENGTH_SHORT).show();
						// Both password cases prompt again; the dialog's OK stores the password on
						// the album and refreshes.
						createDialog(DIALOG_ASK_ALBUM_PASSWORD).show();
						break;
					case INVALID_ALBUM_PASS:
						Toast.makeText(mActivity, loadAlbumResult.getStringId(), Toast.LENGTH_SHORT).show();
						createDialog(DIALOG_ASK_ALBUM_PASSWORD).show();
						break;
					default:
						Toast.makeText(mActivity, R.string.album_load_fail, Toast.LENGTH_SHORT).show();
						mCallbacks.backToLastFragment();
						break;
				}
			}// public void onComplete()
		};// loadAlbumThread = new ThreadWork()

		loadAlbumThread.startWork();
	}// doLoadAlbumContent

	/**
	 * Checks the name locally first, then creates the album under parentAlbum on a ThreadWork
	 * behind a progress dialog. On success the current album is reloaded unless a load is already
	 * running.
	 */
	protected void doCreateAlbum(final AlbumItem.Album parentAlbum, final String name, final int permissionType, final String albumPass) {
		if (!Common.checkNewAlbumName(name)) {
			createDialog(DIALOG_INVALID_ALBUM_NAME).show();
		}
		else {

			ProgressDialog myDialog = new ProgressDialog(mActivity);
			myDialog.setMessage(getString(R.string.create_album_progress));

			ThreadWork createAlbumThread = new ThreadWork() {
				private Common.ConnectionInfo createAlbumResult;

				public void onWork() {
					createAlbumResult = cm.createAlbum(parentAlbum, name, permissionType, albumPass);
				}

				@Override
				public void onComplete() {
					switch (createAlbumResult) {
					case SUCCESS:
						Toast.makeText(mActivity, R.string.create_album_success, Toast.LENGTH_LONG).show();
						if(!isLoading)refresh();
						break;
					case ERROR_NETWORK:
					case DS_IS_UNAVAILABLE:
					// A duplicate name shares the toast path with connection errors, using the
					// message id the result carries.
					case DUPLICATED_ALBUM_NAME:
						Toast.makeText(mActivity, createAlbumResult.getStringId(), Toast.LENGTH_LONG).show();
						break;
					case SESSION_TIME_OUT:
						LoginActivity.doTimeOutReLogin(mActivity);
						mActivity.finish();
						break;
					default:
						Toast.makeText(mActivity, R.string.create_album_failure, Toast.LENGTH_LONG).show();
						break;
					}
				}
			};// createAlbumThread

			createAlbumThread.setProgressDialog(myDialog);
			createAlbumThread.startWork();
		}
	}// doCreateAlbum

	/**
	 * Full reload: empties album, ends any load-all chain, clears the image cache, shows the
	 * loading state and loads again with isRefresh true. Most callers check isLoading first; the
	 * password dialog's OK does not.
	 */
	protected void refresh() {
		album.clear();
		isLoadAll = false;
		// Set before onStateChanged so that it shows the loading view rather than the empty view.
		isLoading = true;

		// clean image cache
		imageCache.cleanCache();
		// update the views for the loading state
		onStateChanged();
		// reload album content.
		doLoadAlbumContent(true);
	}

	/**
	 * Clears the image cache, then opens the upload screen by implicit action with the album's
	 * name as albumMapKey.
	 */
	protected void onShowUploadActivity() {
		imageCache.cleanCache();

		Intent intent = new Intent("com.zalvono.cat.dsphoto.UPLOAD");
		Bundle bundle = new Bundle();
		bundle.putString("albumMapKey", album.getName());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	protected void onShowAlbumInfoActivity() {
		Intent intent = new Intent(mActivity, AlbumInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("albumMapKey", album.getName());
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE_ALBUM_INFO);
	}

	/**
	 * Besides the album key, the map screen receives the current layer.
	 */
	protected void onShowAlbumMapActivity() {
		Intent intent = new Intent(mActivity, AlbumMapActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("albumMapKey", album.getName());
		bundle.putInt("layer", layerNum);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE_MAP);
	}

	//================================
	//
	//            Go to photo
	//
	//================================
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		// In delete mode a click toggles the item's mark and moves DeleteItemSum by one. Otherwise
		// a sub-album opens as the next fragment, and any other item opens a photo viewer
		// activity.
		Bundle bundle = new Bundle();

		if(isDeleteMode) {
			ImageItem item = album.get(position);

			// The counter changes before the flag flips, so it follows the mark state: marking two
			// items and then unmarking one leaves 1.
			if(item.isMarked()) DeleteItemSum--;
			else DeleteItemSum++;
			item.setMarked((item.isMarked()) ? false : true);

			gridAdapter.notifyDataSetChanged();
			listAdapter.notifyDataSetChanged();

			setTitle();
        } else {
	        // Sub-albums are registered in imAlbum under their name before navigating, because the
	        // next fragment's onCreate looks its album up by albumMapKey.
	        if(AlbumItem.ItemType.ALBUM == album.get(position).getItemType()){

	        	// album
	        	AlbumItem.Album subAlbum = (AlbumItem.Album)album.get(position);

	        	// put album in imAlbum
	        	imAlbum.put(subAlbum.getName(), subAlbum);

		        // next fragment start
	        	if(subAlbum instanceof AlbumItem.TagAlbum){
	        		bundle.putString("action", "com.zalvono.cat.dsphoto.TAG_ALBUM_VIEW");
	        	} else {
	        		// In a category list the item's category type picks the action: "album" gives
	        		// an album view one layer deeper, "smart" a smart view and "tag" a tag view.
	        		// Any other type sets no action, so the next fragment's setIntentAction falls
	        		// back to the album view.
	        		if(intentAction == INTENT_ACTION_CATEGORY_ALBUM_LIST_VIEW){
	        			if(subAlbum.getCategoryType().equals("album")){
		        			bundle.putString("action", "com.zalvono.cat.dsphoto.ALBUM_VIEW");
		        			bundle.putInt("layer", layerNum +1);
		        		} else if(subAlbum.getCategoryType().equals("smart")){
		        			bundle.putString("action", "com.zalvono.cat.dsphoto.SMART_ALBUM_VIEW");
		        		} else if(subAlbum.getCategoryType().equals("tag")){
		        			bundle.putString("action", "com.zalvono.cat.dsphoto.TAG_ALBUM_VIEW");
		        		}
	        		} else {
	        			bundle.putString("action", "com.zalvono.cat.dsphoto.ALBUM_VIEW");
	        			bundle.putInt("layer", layerNum +1);
	        		}
	        	}
	        	bundle.putString("albumMapKey", subAlbum.getName());
	        	mCallbacks.nextfragment(this, bundle);
	        } else {

	        	// The running page load is stopped before leaving for the photo viewer.
	        	if(loadAlbumThread != null) loadAlbumThread.stopThread();
	        	Intent intent;
	        	if( INTENT_ACTION_MOST_RECENT == intentAction){
					intent = new Intent( "com.zalvono.cat.dsphoto.PHOTO_MOST_RECENT" );
					bundle.putString("mostRecent", mostRecentType);
				} else if( INTENT_ACTION_SEARCH == intentAction){
					intent = new Intent( "com.zalvono.cat.dsphoto.PHOTO_SEARCH_RESULT" );
					bundle.putString("query", queryEncoded);
		        } else {
		        	intent = new Intent( "com.zalvono.cat.dsphoto.PHOTO_VIEW" );
		        }

	        	bundle.putString("albumMapKey", album.getName());

	        	bundle.putInt("position", position);
	        	// position indexes the album's loaded items, and page tells the viewer how many
	        	// pages are loaded.
	        	bundle.putInt("page", album.getLoadedPages());

	        	intent.putExtras(bundle);

	        	startActivityForResult(intent, REQUEST_CODE_PHOTO);

	        }// else ( ItemType.ALBUM == album.get(position).getItemType() )
        }// else; not isDeleteMode
	}// public void onItemClick(

	//================================================================================
	//
	//============================== menu management =================================
	//
	//================================================================================
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handles each menu item and returns true even for ids it does not match.
		Intent intent;

		switch (item.getItemId()) {
		// Home opens the top-level album list by implicit action.
		case android.R.id.home:		// go to top.
			intent = new Intent( "com.zalvono.cat.dsphoto.ALBUM_LIST_VIEW" );
			startActivity(intent);
			break;

		case R.id.menu_view:
			boolean isThumbMode;
			// Toggles the view and saves the choice under "isthumbnail", the key onResume reads.
			if( viewmode == Common.ViewMode.THUMBNAIL_VIEW ) {
				viewmode = Common.ViewMode.LIST_VIEW;
				isThumbMode = false;
			} else {
				viewmode = Common.ViewMode.THUMBNAIL_VIEW;
				isThumbMode = true;
			}

			onStateChanged();

			//saved state
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("isthumbnail", isThumbMode);
			editor.commit();
			break;

		case R.id.menu_refresh:
			// Refresh is ignored while a load is running.
			if (isLoading) break;
			refresh();
			break;

		case R.id.map_mode:
			onShowAlbumMapActivity();
			break;

		case R.id.menu_info:
			onShowAlbumInfoActivity();
			break;

		case R.id.menu_upload:
			// Upload requires album.isUploadable(); otherwise a warning dialog is shown.
			if(album.isUploadable()) onShowUploadActivity();
			else createDialog(DIALOG_NO_UPLOAD_PRIVILEGE).show();
			break;

		case R.id.menu_add:
			createDialog(DIALOG_CREATE_ALBUM).show();
			break;

		case R.id.menu_delete_mode:
			// Starting the action mode runs onCreateActionMode, which enters delete mode and
			// starts loading any remaining pages.
			mMode = getSherlockActivity().startActionMode(new ActionModeDelete());
			customizeActionModeCloseButton();
			break;

		}
		return true;
	}// public boolean onOptionsItemSelected(MenuItem item)

	/**
	 * GPS-group views get no menu; every other view inflates album_menu and wires its filter item.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		if(INTENT_ACTION_GPS_GROUP != intentAction){
			inflater.inflate(R.menu.album_menu, menu);

			setupSearch(menu);

			super.onCreateOptionsMenu(menu, inflater);
		}

	}

	/**
	 * Wires the filter menu item to onQueryTextChange so that typing filters both adapters: below
	 * API 11 through a collapsible EditText with a TextWatcher, otherwise through the SearchView
	 * action view. Collapsing the item clears its text.
	 */
	protected void setupSearch(Menu menu) {

		MenuItem filterItem = menu.findItem(R.id.menu_filter);

		if (filterItem != null) {
			// SearchView implementation
			if (Build.VERSION.SDK_INT < 11) {
				// basic implementation

				filterItem.setActionView(R.layout.collapsible_edittext).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_ALWAYS);
				final EditText oldSearch = (EditText) filterItem.getActionView();
				oldSearch.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						onQueryTextChange(s.toString());
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						// Nothing to do
					}

					@Override
					public void afterTextChanged(Editable s) {
					}

				});

				filterItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {
						oldSearch.setText("");
						return true;
					}

					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						return true;
					}

				});

			} else {

				// other device

				mSearchView = (SearchView) filterItem.getActionView();
				mSearchView.setOnQueryTextListener(this);

				filterItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {

						mSearchView.setQuery("", false);
						return true;
					}

					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						return true;
					}

				});
			}// if (Build.VERSION.SDK_INT < 11) else
		}// if (filterItem != null)
	}// protected void setupSearch(Menu menu)

	/**
	 * Hides what the album or mode does not allow. Add and upload need isUploadable; delete needs
	 * manager rights (web API) or cm.isSupportDelete(), plus a plain album view. Map needs
	 * Common.supportMap, cm.isDsUpdated() and an album view; filter is hidden for search results.
	 */
	public void onPrepareOptionsMenu(Menu menu) {

		if (INTENT_ACTION_GPS_GROUP != intentAction) {
			if (!album.isUploadable()) {
				menu.findItem(R.id.menu_add).setVisible(false);
				menu.findItem(R.id.menu_upload).setVisible(false);
			}

			boolean isShowDelete;
			if(cm.isHaveWebApi()){
				isShowDelete = album.isManager();
			} else {
				isShowDelete = cm.isSupportDelete();
			}

			if( !isShowDelete || (intentAction != INTENT_ACTION_ALBUM_VIEW)){
				menu.findItem(R.id.menu_delete_mode).setVisible(false);
			}

			// Without the web API, info is hidden past layer 2: layer 3 hides it, layer 2 keeps
			// it.
			if( (!cm.isHaveWebApi() && layerNum > 2 ) || intentAction != INTENT_ACTION_ALBUM_VIEW){
				menu.findItem(R.id.menu_info).setVisible(false);
			}

			if( !Common.supportMap || !cm.isDsUpdated() || intentAction != INTENT_ACTION_ALBUM_VIEW){
				menu.findItem(R.id.map_mode).setVisible(false);
			}

			if(intentAction == INTENT_ACTION_SEARCH){
				menu.findItem(R.id.menu_filter).setVisible(false);
			}

		}
	}// public void onPrepareOptionsMenu(Menu menu)


	/**
	 * Builds, but does not show, the dialog for a DIALOG_* id; callers call show() themselves.
	 */
	protected Dialog createDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_CREATE_ALBUM:
			Boolean showPermission = true;

			// The permission choice is offered only at layer 2 or shallower, and only to admins.
			if(layerNum > 2 || !cm.isAdmin()){
				showPermission = false;
			}
			dialog = Util.CreateDialogForCreateAlbum(mActivity, showPermission, cm.isSupportAlbumPassword(), new Util.CreateAlbumFunc() {

				@Override
				public void CreateAlbumCallBack(String name,
						int permissionType, String albumPass) {
					doCreateAlbum(album, name, permissionType, albumPass);

				}
			});
			break;

		case DIALOG_NO_UPLOAD_PRIVILEGE:
			dialog = new AlertDialog.Builder(mActivity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.upload_no_privilege_warning)
				.setPositiveButton(R.string.ok, null)
				.create();
			break;

		case DIALOG_INVALID_ALBUM_NAME:
			dialog = new AlertDialog.Builder(mActivity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.create_album_invalid_name_warning_title)
				.setMessage(Common.getInvalidAlbumNameMessage(mActivity))
				.setPositiveButton(R.string.ok, null)
				.create();
			break;

		// Cannot be cancelled: the user either submits a password, which is stored on the album
		// before refresh reloads with it, or cancels back to the previous fragment.
		case DIALOG_ASK_ALBUM_PASSWORD:
			View dialog_v = LayoutInflater.from(mActivity)
			.inflate(R.layout.album_password_dialog, null);

			final EditText etAlbumPass = (EditText) dialog_v
				.findViewById(R.id.et_album_password);

			dialog = new AlertDialog.Builder(mActivity)
			.setTitle(R.string.str_enter_album_password)
			.setView(dialog_v)
			.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							String password = etAlbumPass
									.getText()
									.toString();

							album.setAlbumPass(password);
							refresh();

							etAlbumPass.setText("");
						}
					})
			.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							mCallbacks.backToLastFragment();

						}
					}).setCancelable(false).create();

			break;

		case DIALOG_DELETE_ITEMS:
			AlertDialog.Builder dialog2 = new AlertDialog.Builder(mActivity);

			// DeleteItemSum is read when the dialog is built; with 4 marked items,
			// [__DELETE_COUNT__] becomes 4.
			dialog2.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.delete)
			.setMessage(getString(R.string.delete_multi_confirm).replace("[__DELETE_COUNT__]", "" + DeleteItemSum ))
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					doDeleteItems();
				}
			})
			.setNegativeButton(R.string.no, null);
			dialog = dialog2.create();
			break;

		default:
			break;
		}

		return dialog;
	}

	//================================================================================
	//
	//=========================  delete menu management =============================
	//
	//================================================================================
	protected void setDeleteMode(boolean isSet) {
		// Entering delete mode starts loading every remaining page; leaving it unmarks all items
		// and resets the count through onShowMark.
		isDeleteMode = isSet;
		ActivityCompat.invalidateOptionsMenu(mActivity);

		if( isDeleteMode ) doLoadAll();
		onShowMark(isDeleteMode);
	}

	/**
	 * Turning marks off clears every item's mark and zeroes DeleteItemSum before redrawing;
	 * turning them on keeps the existing marks.
	 */
	protected void onShowMark(boolean show) {

		if (!show) {
			gridAdapter.markAllItem(false);
			listAdapter.markAllItem(false);

			DeleteItemSum = 0;
		}

		onStateChanged();

		gridAdapter.setMarkable(show);
		gridAdapter.notifyDataSetChanged();

		listAdapter.setMarkable(show);
		listAdapter.notifyDataSetChanged();
	}

	protected void onItemCheckedStateChanged() {

	}

	/**
	 * Collects the marked items from the loaded list and deletes them in one cm.deleteItems call
	 * on a ThreadWork behind a progress dialog. On success they are removed from album locally
	 * rather than by reloading.
	 */
	protected void doDeleteItems() { // collect item list
		final List<ImageItem> deleteItemList = new ArrayList<ImageItem>();
		for (int i = 0; i < album.size(); i++) {
			ImageItem item = album.get(i);
			if (item.isMarked()) {
				deleteItemList.add(item);
			}
		}

		// batch delete photo item.
		final ThreadWork deleteAlbumsThread = new ThreadWork() {
			Common.ConnectionInfo deleteResult;

			public void onWork() {
				deleteResult = cm.deleteItems(deleteItemList);
			}

			@Override
			public void onComplete() {
				if (Common.ConnectionInfo.SUCCESS == deleteResult) {
					Toast.makeText(mActivity, R.string.delete_success, Toast.LENGTH_LONG)
							.show();

					// Remove photo from list
					while(!deleteItemList.isEmpty()) {
						ImageItem item = deleteItemList.get(0);
						album.remove(item);
						deleteItemList.remove(0);
					}// while(!deleteItemList.isEmpty())
					// Finishing the action mode runs onDestroyActionMode, which leaves delete mode
					// and clears the marks.
					mMode.finish();

					gridAdapter.notifyDataSetChanged();
					listAdapter.notifyDataSetChanged();

					// change subtitle
					onStateChanged();

					// Records in the shared Common state that a delete succeeded.
					Common.recordDel = true;

				} else {
					Toast.makeText(mActivity, deleteResult.getStringId() , Toast.LENGTH_LONG)
							.show();
				}
			} // public void onComplete()
		};// deleteAlbumsThread = new ThreadWork()

		ProgressDialog myDialog = new ProgressDialog(mActivity);
		myDialog.setMessage(getString(R.string.delete_progress));
		deleteAlbumsThread.setProgressDialog(myDialog);
		deleteAlbumsThread.startWork();
	}// protected void doDeleteItems()

	/**
	 * Sets isLoadAll and starts a load only when items are still missing; doLoadAlbumContent keeps
	 * chaining while the flag holds.
	 */
	protected void doLoadAll(){

		// make a flag for loadmore done.
		isLoadAll = true;

		// continue loading if Album pages aren't equal or larger than Album item Count.
		if(album.size() < album.getItemCount()){
			doLoadAlbumContent(false);
		}
	}

	//================================================================================
	//
	//========================  search menu management ===============================
	//
	//================================================================================
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit handling to the SearchView's default.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Filtering applies only to adapters that implement Filterable, and each one gets the same
		// text.
		if (listAdapter instanceof Filterable) {
			((Filterable) listAdapter).getFilter().filter(newText);
		}

		if (gridAdapter instanceof Filterable) {
			((Filterable) gridAdapter).getFilter().filter(newText);
		}

		return false;
	}

	/**
	 * Same end-of-list trigger as the scroll listener, driven by selection: when the last item is
	 * visible, no load is running and items remain, it loads the next page. With 50 of 120 loaded
	 * and the last row visible, more are loaded.
	 */
	protected class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
        	if( parent.getLastVisiblePosition() == parent.getCount()-1 && !isLoading && album.size() < album.getItemCount() ){
        		Toast.makeText(mActivity, R.string.loading_progress, Toast.LENGTH_SHORT).show();
				updateActionBarProgress(true);
				doLoadAlbumContent(false);
			}
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

	protected class myOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Runs on every scroll-state change, so coming to rest at the bottom loads the next
			// page.
			if( view.getLastVisiblePosition() == view.getCount()-1 && !isLoading && album.size() < album.getItemCount() ){
				Toast.makeText(mActivity, R.string.loading_progress, Toast.LENGTH_SHORT).show();
				updateActionBarProgress(true);
				doLoadAlbumContent(false);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}// class myOnScrollListener implements AbsListView.OnScrollListener

	//================================================================================
	//
	//========================  action mode setting  =================================
	//
	//================================================================================
	public class SelectModeAdapter extends ArrayAdapter<String> {

		/**
		 * Backs the action-mode spinner. Its entries are select all and deselect all, but getView
		 * always shows the selected count on the closed spinner.
		 */
		public SelectModeAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {

			TextView tv;
			if (convertView == null) {
				tv = (TextView) mActivity.getLayoutInflater().inflate(R.layout.action_mode_spinner_item, null);
			} else {
				tv = (TextView) convertView;
			}

			// Count text: 0 and 1 use fixed strings, and larger counts replace [__DELETE_COUNT__],
			// e.g. "7".
			switch(DeleteItemSum){
			case 0:
				tv.setText(R.string.no_item);
				break;
			case 1:
				tv.setText(R.string.one_item);
				break;
			default:
				tv.setText(getString(R.string.multi_items).replace("[__DELETE_COUNT__]", ""+(DeleteItemSum)));
				break;
			}

			return tv;
		}
	}// public class SelectModeAdapter extends ArrayAdapter<String>

	/**
	 * Callback of the delete action mode; creating the mode enters delete mode and destroying it
	 * leaves, so isDeleteMode lasts as long as the mode.
	 */
	private final class ActionModeDelete implements ActionMode.Callback {

		/**
		 * Spinner positions of the two entries in mSelectModeAdapter.
		 */
		public static final int SELECT_ALL = 0;
		public static final int DE_SELECT_ALL = 1;

		@Override
		public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
			getSherlockActivity().getSupportMenuInflater().inflate(R.menu.actionmode_menu, menu);

			// Build a menu to handle "Select All" and "Deselect All" operations on items
			View customView = ((LayoutInflater)mActivity.getLayoutInflater()).inflate(R.layout.action_mode_spinner, null);
			ReSelectableSpinner spinner = (ReSelectableSpinner)customView.findViewById(R.id.spinner);

			mSelectModeAdapter = new SelectModeAdapter(mActivity, R.layout.action_mode_spinner_item, new String[]{getString(R.string.select_all), getString(R.string.deselect_all)});
			mSelectModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(mSelectModeAdapter);

			mode.setCustomView(customView);

			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                    case SELECT_ALL:
						selectAll(mode);
                        break;
                    case DE_SELECT_ALL:
                    	deSelectAll(mode);
                        break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
			// The initial selection is deselect-all; if that fires, deSelectAll does nothing while
			// DeleteItemSum is 0.
			spinner.setSelection(DE_SELECT_ALL);

			setDeleteMode(true);

			return true;
		}// public boolean onCreateActionMode(final ActionMode mode, Menu menu)

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// false: the menu needs no change after creation.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

			switch (item.getItemId()) {

			case R.id.menu_delete:
				// Delete asks for confirmation only when at least one item is marked.
				if(DeleteItemSum > 0) createDialog(DIALOG_DELETE_ITEMS).show();
				break;

			}
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			setDeleteMode(false);
		}

		private void selectAll(ActionMode mode) {
			// Select-all sets the counter to the number of items loaded so far, which are the
			// ones marked.
			if(album.size() != DeleteItemSum){
				gridAdapter.markAllItem(true);
				listAdapter.markAllItem(true);

				DeleteItemSum = album.size();

				// Redraw album grid
				listAdapter.notifyDataSetChanged();
				gridAdapter.notifyDataSetChanged();

				updateSelectModeTitle();
			}
		}

		private void deSelectAll(ActionMode mode) {
			// Does nothing when no item is marked.
			if(DeleteItemSum != 0){
				gridAdapter.markAllItem(false);
				listAdapter.markAllItem(false);
	            DeleteItemSum = 0;

	            // Redraw photo grid
	            listAdapter.notifyDataSetChanged();
	            gridAdapter.notifyDataSetChanged();

				//changeTitle
				updateSelectModeTitle();
			}
		}
	}// private final class ActionModeDelete implements ActionMode.Callback

	/**
	 * Relabels the action-mode close button: it looks up the platform's close-button view and
	 * falls back to the ActionBarSherlock id. If a view is found, its child 1 gets the cancel text
	 * and its child 0 the bt_cancel image. A cast failure from a different layout is caught and
	 * printed.
	 */
	private void customizeActionModeCloseButton() {

		// When this platform id is absent or finds no view in the activity, the ActionBarSherlock
		// id is tried next.
		int buttonId = Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android");

		View v = getActivity().findViewById(buttonId);

		if( v == null ){
			buttonId = R.id.abs__action_mode_close_button;
			v = getActivity().findViewById(buttonId);
		}

		if(v != null){

			try{
				ViewGroup ll = (ViewGroup) v; // linearlayout

				if(ll.getChildCount()>1 && ll.getChildAt(1) != null)((TextView) ll.getChildAt(1)).setText(R.string.cancel);

				if(ll.getChildCount()>0 && ll.getChildAt(0) != null)((ImageView) ll.getChildAt(0)).setImageResource(R.drawable.bt_cancel);

			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

}// public class AlbumFragment
