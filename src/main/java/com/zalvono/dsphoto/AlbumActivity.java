/*
 * Shows the contents of one photo album, or a search result, a most-recent list or a GPS group, as
 * a thumbnail grid or a text list, and lets the user open, create, upload and delete items. The
 * shown album is an Album object shared through AlbumImageManager under its name, and child
 * screens receive that name as "albumMapKey". Pages are fetched from the server one at a time by
 * doLoadAlbumContent on a ThreadWork and appended to the album; pageNum counts loaded pages and
 * isLoading keeps two loads from overlapping. Both adapters read the same album, so a mark set on
 * an item shows in both views. onStateChanged is the single place that makes the layouts, title
 * and adapters match the current state.
 */
package com.zalvono.dsphoto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvono.SynoLog;
import com.zalvono.ThreadWork;
import com.zalvono.Util;
import com.zalvono.Util.CreateAlbumFunc;
import com.zalvono.dsphoto.AlbumItem.Album;
import com.zalvono.dsphoto.AlbumItem.Photo;
import com.zalvono.dsphoto.AlbumItem.Video;
import com.zalvono.dsphoto.Common.ConnectionInfo;
import com.zalvono.dsphoto.Common.QualityBias;
import com.zalvono.dsphoto.Common.ViewMode;
import com.zalvono.lib.util.DeviceInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the grid's item-click listener, registered in setupViews; list clicks arrive through
 * onListItemClick and are routed to the same onItemClick.
 */
public class AlbumActivity extends ListActivity implements OnItemClickListener, OnItemSelectedListener {

    protected static final String LOG_NAME = "AlbumActivity";    
    protected static final String SEARCH_ALBUM_TITLE = "Search Result";
    
    /**
     * Depth limit compared with layerNum: the create-album dialog offers permission settings only
     * below this depth, and the info menu item is hidden above it.
     */
    protected static final int MAX_LAYER_NUM = 2;    
    
    /**
     * Dialog ids passed to showDialog and built in onCreateDialog; the platform caches each dialog
     * after it is first built.
     */
    protected static final int DIALOG_CREATE_ALBUM = 0; 
    protected static final int DIALOG_NO_UPLOAD_PRIVILEGE = 1;
    protected static final int DIALOG_INVALID_ALBUM_NAME = 2;
    protected static final int DIALOG_ASK_ALBUM_PASSWORD = 3; 
    protected static final int DIALOG_LOGOUT = 4;
    protected static final int DIALOG_DELETE_ITEMS = 5;
    
    /**
     * Request codes for startActivityForResult, told apart in onActivityResult.
     */
    protected static final int REQUEST_CODE_ALBUM_INFO = 0;
    protected static final int REQUEST_CODE_PHOTO = 1;
    protected static final int REQUEST_CODE_MAP = 2;
    protected static final int REQUEST_CODE_ALBUM = 3;
    protected static final int REQUEST_CODE_DELETE_MODE=4;
    
    /**
     * Screen modes, chosen from the launching intent's action in setIntentAction. They decide
     * which server request loadAlbum makes and which menu is inflated.
     */
    protected static final int INTENT_ACTION_ALBUM_VIEW = 0;    
    protected static final int INTENT_ACTION_SEARCH = 1;    
    protected static final int INTENT_ACTION_MOST_RECENT = 2;    
    protected static final int INTENT_ACTION_GPS_GROUP = 3;    
    protected static final int INTENT_ACTION_DELETE_MODE = 4;    
    
    protected static final int UPDATE_ADAPTOR_DELAY = 500;
    /**
     * Delay in milliseconds before the title toast of a selected item appears.
     */
    protected static final int ALBUM_ITEM_TOAST_DELAY = 500; 
    
    /**
     * Values of the JSON "success" field that ask for an album password, mapped to the password
     * dialog in the load's onComplete.
     */
    protected static final String ERROR_NEED_ALBUM_PASSWORD = "error_need_album_password";
    protected static final String ERROR_INVALID_ALBUM_PASSWORD = "error_invalid_album_password";
    
    /**
     * Preference key for the view mode, where true means thumbnail grid and false means list. The
     * default is true. The same key is the intent extra the map screen uses to return a mode.
     */
    protected final String KEY_VIEWMODE="isthumbnail";
   
    protected DeviceInfo info;
	protected SharedPreferences pref;
	protected SharedPreferences sharepref;
    protected LinearLayout layoutLoading;
    protected RelativeLayout layoutEmpty;    
    protected LinearLayout layoutthumbnail;
    protected LinearLayout layoutlist;
    protected GridView gvAlbum;
    protected ListView lvAlbum;
    protected TextView tvLoading;
    protected Runnable showTitleRunnable;
    protected AlbumImageAdapter listAdapter;
    protected AlbumImageAdapter gridAdapter;
    protected ConnectionManager dsCM;
    protected AlbumImageManager imAlbum;
    protected ImageCache imageCache; 
    protected ImageDecoder imageDecoder;
    protected ThreadWork loadAlbumThread;

    /**
     * True while a page request is in flight. Callers set it before doLoadAlbumContent, and
     * postWork clears it. Refresh, scroll paging, menus and doLoadAll check it so that they do not
     * start a second load.
     */
    protected boolean isLoading = false; 
    /**
     * True while items can be marked for deletion inside this screen. It is set only through
     * setDeleteMode.
     */
    protected Boolean isDeleteMode=false;
    protected Boolean isSelectAll=false;
    /**
     * When true, each successful page load starts the next one until the album holds getItemCount
     * items. doLoadAll sets it and refresh clears it.
     */
    protected Boolean isLoadAll=false;
    protected int intentAction;
    protected AlbumItem.Album album;    
    protected ViewMode viewmode;
    /**
     * Number of pages appended so far. The next request asks for pageNum + 1, and refresh resets
     * it to 0. The photo screen can return a new value.
     */
    protected int pageNum;
    /**
     * Nesting depth of this album, read from the "layer" extra. A sub-album opened from here gets
     * layerNum + 1.
     */
    protected int layerNum;
    /**
     * Item count the server reported for the album, which can be larger than the number of items
     * loaded so far. The empty view uses it.
     */
    protected int totalAlbumCount=0;
    /**
     * Number of items currently marked. Each toggle, select-all and deselect-all keeps it in step
     * with the marks, and it feeds the delete-mode title and the delete confirmation text.
     */
    protected int DeleteItemSum=0;
    protected String query;
    protected String queryEncoded;
    protected String mostRecentType;
    protected String sortType=null;
    protected String sortOrder=null;
    protected boolean isNetworkFailed;
    /**
     * Position of the most recently selected item, read later by showTitleRunnable.
     */
    protected int selectedItem;
    protected Handler handler; 
    protected Toast toast;  
    protected Toast toastSdcardFull;

    /**
     * Extras of the launching intent. They are copied into the delete-mode intent so that the new
     * screen opens the same album key and layer.
     */
    private Bundle mBundle;
    
    /**
     * Brings the views into line with viewmode, isLoading, pageNum and the album's server item
     * count. Call it after any of these change. The full-screen loading layout appears only while
     * the first page loads, so later pages are appended below items that are already visible.
     * Adapters are attached only when the count is above zero; otherwise the empty layout shows.
     */
    protected void onStateChanged()
    {
        totalAlbumCount=this.album.getItemCount();
    	if(ViewMode.THUMBNAIL_VIEW==viewmode)
    	{
    	    layoutthumbnail.setVisibility(View.VISIBLE);
    	    layoutlist.setVisibility(View.GONE); 
    	   
    	}
    	else if(ViewMode.LIST_VIEW==viewmode)
    	{
            layoutthumbnail.setVisibility(View.GONE);
            layoutlist.setVisibility(View.VISIBLE);	
    		
    	}
        // Example: refresh sets pageNum to 0 and isLoading to true, so this branch shows the
        // spinner. A scroll load runs with pageNum of 1 or more and skips it.
        if (isLoading && pageNum == 0) 
        {
            if (info.isMobile())
            {
                getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
            }
            layoutLoading.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);
        }
        else
        {            
            getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_OFF);
            layoutLoading.setVisibility(View.GONE);            
            setTitle();
        	if(totalAlbumCount > 0)
            {
                layoutEmpty.setVisibility(View.GONE);
                gvAlbum.setAdapter(gridAdapter);
                setListAdapter(listAdapter);  
            }            
            else
            {
                layoutEmpty.setVisibility(View.VISIBLE);
            }
        }	

        // The thumbnail quality preference is read again on every state change, so a changed
        // setting reaches both adapters before they redraw.
        QualityBias bias= Common.getThumbBias(this);
        listAdapter.setBias(bias);
        gridAdapter.setBias(bias); 
        listAdapter.notifyDataSetChanged();
        gridAdapter.notifyDataSetChanged();
    } 
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {			
	    
	    // set theme before super.onCreate
	    info = Common.getDeviceInfo(this);
	    // The adapters are created here only when isMobile() is true.
	    if (info.isMobile())
	    {
	        setTheme(android.R.style.Theme_Black);
	    }
		
	    super.onCreate(savedInstanceState);		    
	    
	    if (info.isMobile())
	    {
            // requestWindowFeature must run before setContentView, or the platform throws. It must
            // also run before any later setFeatureInt call on the progress indicator.
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
	    	listAdapter = new ImageAdapter(this,ViewMode.LIST_VIEW);
	    	gridAdapter = new ImageAdapter(this,ViewMode.THUMBNAIL_VIEW);
	    }
	    
        setContentView(R.layout.album);
        
	    dsCM = ConnectionManager.getInstance(this);
	    // If the stored connection data is gone, the screen closes right away and none of the
	    // setup below runs.
	    if (dsCM.isDataCleared())
	    {
	        finish();
	    }
	    else
	    {
	        imageCache = ImageCache.getInstance(this);
	        
            // intentAction must be known before the switch below picks where the album comes from.
            setIntentAction();  
	        setupViews();
	        
	        imageDecoder = ImageDecoder.getInstance(this);
	        imAlbum = AlbumImageManager.getInstance(this);
	        handler = new Handler();	           
	        mBundle = getIntent().getExtras();
                
	        String albumMapKey;
	        switch(intentAction) {
            case INTENT_ACTION_DELETE_MODE:
            case INTENT_ACTION_ALBUM_VIEW:
                albumMapKey = mBundle.getString("albumMapKey");
                album = imAlbum.get(albumMapKey);
                layerNum = mBundle.getInt("layer");
                setTitle();
	            break;
            case INTENT_ACTION_SEARCH:
                tvLoading.setText(R.string.searching);
                setTitle(R.string.searching);
                // A search builds a new empty album and registers it under its own name, so that
                // child screens can look it up with the same albumMapKey as a normal album.
                album = new Album(SEARCH_ALBUM_TITLE, "");
                imAlbum.put(album.getName(), album);
                query = mBundle.getString("query");
                try {
                    // The query goes into a URL, so it is UTF-8 percent-encoded here. If encoding
                    // fails, an empty query is sent.
                    queryEncoded = URLEncoder.encode(query, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    queryEncoded = "";
                }
                break;
	        case INTENT_ACTION_MOST_RECENT:
	            albumMapKey = mBundle.getString("albumMapKey");
                    album = imAlbum.get(albumMapKey);
                    mostRecentType = mBundle.getString("mostRecent");
                    setTitle();
	            break;
	        // A GPS group arrives with its items already filled in, so no server load follows; the
	        // views are drawn at once.
	        case INTENT_ACTION_GPS_GROUP:
                albumMapKey = mBundle.getString("albumMapKey");
                album = imAlbum.get(albumMapKey);
                setTitle();
                onStateChanged();
	        default:
	            break;
	        }  
	        
	        // Every mode except GPS group drops any stale items and starts the first page request
	        // with refresh on. isLoading is set before the request starts.
	        if (INTENT_ACTION_GPS_GROUP != intentAction)
	        {
    	        if(album.size()>0)
    	        {
    	            album.clear();
    	        }
    	      
    	        if (info.isMobile())
    	        {
    	            getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
    	        }
    	        isLoading = true;
    	        doLoadAlbumContent(true);            
	        }
	        
	        // Entering delete mode here calls doLoadAll while the first load is still running.
	        // doLoadAll only sets isLoadAll, and the running load's onComplete then fetches the
	        // remaining pages.
	        if (INTENT_ACTION_DELETE_MODE == intentAction) {
	            setDeleteMode(true);
            }
	    }			
	}
	
    protected void setupViews() {
        // initialize & read saved views
    	isDeleteMode=false;
        pref =getPreferences(0);
        // Saved view mode, defaulting to thumbnail. getPreferences is per activity class, so every
        // instance of this screen shares the value.
        boolean mode=pref.getBoolean(KEY_VIEWMODE,true);
        if(mode)
        {
        	viewmode= ViewMode.THUMBNAIL_VIEW;
        }
        else
        {
        	viewmode= ViewMode.LIST_VIEW;
        }
        sortType = Common.getSortType(this);
        sortOrder = Common.getSortOrder(this);
        gvAlbum = (GridView) findViewById(R.id.gv_album);     
        // Both views page through the same scroll listener, which asks for the next page near the
        // end.
        gvAlbum.setOnScrollListener(new myOnScrollListener());
        gvAlbum.setVerticalFadingEdgeEnabled(true);
        lvAlbum = getListView();
        lvAlbum.setOnScrollListener(new myOnScrollListener());
        lvAlbum.setVerticalFadingEdgeEnabled(true);
        // A cache color hint of 0 makes the list draw its scrolling cache as transparent.
        lvAlbum.setCacheColorHint(0);
        		
        layoutLoading = (LinearLayout) findViewById(R.id.layout_loading);
        layoutEmpty = (RelativeLayout) findViewById(R.id.layout_empty);
       
        layoutthumbnail = (LinearLayout)findViewById(R.id.layout_thumbnail);
        layoutlist= (LinearLayout)findViewById(R.id.layout_list);
        
        gvAlbum.setOnItemClickListener(this); 
        tvLoading = (TextView) findViewById(R.id.tv_loading);
        // Shows the title of the item at selectedItem. onItemSelected posts it with a delay and
        // cancels any pending run, so quick selection changes produce only one toast.
        showTitleRunnable = new Runnable() {
          
            public void run() {            
                ImageItem item=album.get(selectedItem);                
                toast=Toast.makeText(AlbumActivity.this, item.getShowTitle(),0);                
                toast.show();  
              }
        };
    }
    
    /**
     * Phone and tablet actions map to the same mode. If the action matches none of them,
     * intentAction keeps its default of 0, which is INTENT_ACTION_ALBUM_VIEW.
     */
    protected void setIntentAction()
    {
        String action=getIntent().getAction();
        if(action.equals("com.zalvono.cat.dsphoto.ALBUM_VIEW")
           ||action.equals("com.zalvono.cat.dsphoto.ALBUM_TABLET_VIEW")) 	
        {
        	intentAction = INTENT_ACTION_ALBUM_VIEW;
        }
        else if (action.equals(Intent.ACTION_SEARCH))
        {
            intentAction = INTENT_ACTION_SEARCH;
        }
        else if(action.equals("com.zalvono.cat.dsphoto.ALBUM_MOST_RECENT") 
           ||action.equals("com.zalvono.cat.dsphoto.ALBUM_TABLET_MOST_RECENT"))
        {
            intentAction = INTENT_ACTION_MOST_RECENT;
        }
        else if(action.equals("com.zalvono.cat.dsphoto.ALBUM_GPS_GROUP") 
                ||action.equals("com.zalvono.cat.dsphoto.ALBUM_TABLET_GPS_GROUP"))
         {
             intentAction = INTENT_ACTION_GPS_GROUP;
        }
       else if (action.equals("com.zalvono.cat.dsphoto.ALBUM_DELETE_MODE")) {
           intentAction = INTENT_ACTION_DELETE_MODE;
        }
    }
    
    
    /**
     * In delete mode the title shows the marked count. A search title is built from a string
     * resource and stored on the album too.
     */
    protected void setTitle()
    {
    	if(isDeleteMode)
    	{
    	    setDeleteModeTitle();
    	} else
    	{
    		if (INTENT_ACTION_SEARCH == intentAction) {
			    // Example: for the query cat, the placeholder "[__SEARCH_QUERY__]" is replaced by
			    // "cat" with its quotes.
			    String title = getString(R.string.search_page_title).replace("[__SEARCH_QUERY__]", "\"" + query +"\"");
			    setTitle(title);
			    album.setTitle(title);	       	
	    	} else {
	    		setTitle(album.getShowTitle());					
	    	}	    	
    	}
    }    
    
    public void setDeleteModeTitle()
    {
    	// Zero and one use their own strings. Any other count is put into the multi_items text, so
    	// 3 replaces "[__DELETE_COUNT__]" with "3".
    	switch(DeleteItemSum){
    	case 0:    		
    	    setTitle(R.string.no_item);    	    
    		break;				
    	case 1:
    	    setTitle(R.string.one_item);    
    		break;    		
    	default:    		
    		String title = getString(R.string.multi_items).replace("[__DELETE_COUNT__]", DeleteItemSum + "");
    	    setTitle(title);
    		break;
    	}    	
    }
    
    
    /**
     * Fetches one page on a worker thread and appends it in onComplete. requestPage is taken when
     * the call starts, and pageNum rises only on success, so a failed load asks for the same page
     * again. With isRefresh, album-view requests send refresh=1, and the views are redrawn through
     * onStateChanged when the page arrives.
     */
    protected void doLoadAlbumContent(final boolean isRefresh) {
    	final int requestPage = pageNum + 1;
    	
    	loadAlbumThread = new ThreadWork() {
    		private AlbumItem.Album albumRet;
    		// Starts as a failure. A JSONException, or an IOException with any other message,
    		// leaves it unchanged and leads to the default branch, which closes the screen.
    		private ConnectionInfo loadAlbumResult = ConnectionInfo.FAILED_CONNECTION;    		
    		
    		@Override
    		public void onWork() {
    			JSONObject jsonAlbum = null;		
    			try {
    				switch (intentAction) {
                    case INTENT_ACTION_DELETE_MODE:
    				case INTENT_ACTION_ALBUM_VIEW:
    					String strParams = "";
    					strParams += (isRefresh) ? "&refresh=1" : "";
    					String albumPassword = album.getAlbumPass();
						// An album password is added only when one is set. The dialog OK button
						// sets it on the album before refreshing.
						if(albumPassword.length() > 0) {
							// the album password is sent hex-encoded
							String PassParams = String.format("&passwd=%s", Util.getStringToHex(albumPassword));
							strParams += PassParams;
						}
						// Sort parameters are sent only when a sort type is set, and the type and
						// order are always sent together.
						if(sortType.length() != 0)
						{
							strParams += String.format("&sort_type=%s&sort_order=%s", sortType, sortOrder);
						}
						String url = String.format("%s/photo/mApp/get_album_content.php?dir=%s&page=%d&client=%s", dsCM.getServerUrlPrefix(), album.getDir(),
                                requestPage, "android_app")
                                + strParams;
                        // The logged URL has the passwd value replaced by asterisks; the request
                        // itself uses the full URL.
                        SynoLog.d(LOG_NAME, "URL: " + url.replaceAll("passwd=[^&]*", "passwd=***"));
    					jsonAlbum = dsCM.getJsonFromHttpGet(url);
						break;
					case INTENT_ACTION_GPS_GROUP:
						break;
    				// Most-recent and search requests always send refresh=1, whatever isRefresh
    				// is.
    				case INTENT_ACTION_MOST_RECENT:
    				    String url2 = String.format("%s/photo/mApp/get_most_recent_list.php?source=%s&page=%d&client=%s",
                                dsCM.getServerUrlPrefix(), mostRecentType, requestPage, "android_app")
                                + "&refresh=1";
                        SynoLog.d(LOG_NAME, "URL: " + url2);
                        jsonAlbum = dsCM.getJsonFromHttpGet(url2);
						break;
					case INTENT_ACTION_SEARCH:
						String url3 = String.format("%s/photo/mApp/ajax/search.php?search=%s&page=%d&option_name=on&option_title=on&option_desc=on&client=%s",
                                dsCM.getServerUrlPrefix(), queryEncoded, requestPage, "android_app")
                                + "&refresh=1";
                        SynoLog.d(LOG_NAME, "URL: " + url3);
                        jsonAlbum = dsCM.getJsonFromHttpGet(url3);
						break;
					default:
					    break;
					}		
					
					
					boolean isGuestLogin;
                    // The session check runs only when the server reports isGuestLogin. A timeout
                    // stops parsing and leads to a re-login.
                    if (jsonAlbum.has("isGuestLogin"))
                    {
                        isGuestLogin = jsonAlbum.getBoolean("isGuestLogin");                       
                        if (dsCM.isTimeOut(isGuestLogin))
                        {
                            loadAlbumResult = ConnectionInfo.SESSION_TIME_OUT;
                            return;
                        }                       
                    }

					// Interpret the JSON result					
					if (jsonAlbum.has("success")) {
						String strResult = jsonAlbum.getString("success");	
						if (!strResult.equalsIgnoreCase("true"))
						{
							if(strResult.equals(ERROR_NEED_ALBUM_PASSWORD))
							{
								loadAlbumResult = ConnectionInfo.NEED_ALBUM_PASS;
							}
							else if (strResult.equals(ERROR_INVALID_ALBUM_PASSWORD))
							{
								loadAlbumResult = ConnectionInfo.INVALID_ALBUM_PASS;
							}	
							return;							
						}						
					}					
					albumRet = Album.listFromJSON(AlbumActivity.this, jsonAlbum);
					loadAlbumResult = ConnectionInfo.SUCCESS;						
		    	}
    			catch (JSONException e) {
					e.printStackTrace();
				}
    			catch (IOException e) {
    				e.printStackTrace();
    				if ("Network unreachable".equals(e.getMessage()))
    				{
    				    loadAlbumResult = ConnectionInfo.ERROR_NETWORK;
    				}
    				else if ("The operation timed out".equals(e.getMessage()))
    				{
    				    loadAlbumResult = ConnectionInfo.DS_IS_UNAVAILABLE;
    				}
    			}
    		}

    		@Override
    		public void onComplete() {    				
    	        // Runs after onWork with the result it stored, and handles each outcome on the
    	        // screen.
    	        switch (loadAlbumResult)
                {
                    case SUCCESS:
                        // The page counts as loaded only now. The server's counts replace the
                        // album's counts, and the new items are appended after the existing ones.
                        pageNum++;
                        album.setSubAlbumCount(albumRet.getSubAlbumCount());
                        album.setItemCount(albumRet.getItemCount());                       
                        album.getItems().addAll(albumRet.getItems());                          
                        // While isLoadAll is set and items remain on the server, the next page is
                        // requested at once without refresh, chaining until all items are present.
                        if(album.size() < album.getItemCount()
                                && isLoadAll)
                        {
                            isLoading = true;
                            doLoadAlbumContent(false);
                        }  
                        else
                        {
                            setTitle();
                        } 
                        if (isRefresh)
                        {
                            onStateChanged();
                        }
                        getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_OFF);
                                        
                        listAdapter.notifyDataSetChanged();
                        gridAdapter.notifyDataSetChanged();
                                              
                        break;      
                    // Network failures and an unreachable server show their message and close the
                    // screen.
                    case ERROR_NETWORK:
                    case DS_IS_UNAVAILABLE:
                        Toast.makeText(AlbumActivity.this, loadAlbumResult.getStringId(), Toast.LENGTH_SHORT).show();
                        finish(); 
                        break;
                    case SESSION_TIME_OUT:
                        LoginActivity.doTimeOutReLogin(AlbumActivity.this);
                        finish();
                        break;
                    // Both password errors show their message and reopen the password dialog.
                    // Cancel there closes the screen, and OK stores the password and refreshes.
                    case NEED_ALBUM_PASS: 
                        Toast.makeText(AlbumActivity.this, loadAlbumResult.getStringId(), Toast.LENGTH_SHORT).show();
                        showDialog(DIALOG_ASK_ALBUM_PASSWORD);
                        break;
                    case INVALID_ALBUM_PASS:
                        Toast.makeText(AlbumActivity.this, loadAlbumResult.getStringId(), Toast.LENGTH_SHORT).show();
                        showDialog(DIALOG_ASK_ALBUM_PASSWORD);
                        break;
                    default:
                        Toast.makeText(AlbumActivity.this, R.string.album_load_fail, Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                }
    		}
    		
    		@Override    		
    		public void postWork() {
    			isLoading = false;
    		}
    	};
    	
    	loadAlbumThread.startWork();
    }
    
    /**
     * Checks the name before anything is sent; a rejected name only shows the invalid-name dialog.
     * The server call runs on a ThreadWork that shows the progress dialog while it works.
     */
    protected void doCreateAlbum(final String path, final String name, final int permissionType, final String albumPass) {

        if (!Common.checkNewAlbumName(name)) 
        {
            showDialog(DIALOG_INVALID_ALBUM_NAME);
            return;
        }

        ProgressDialog myDialog = new ProgressDialog(this);        
        myDialog.setMessage(getString(R.string.create_album_progress));

        ThreadWork createAlbumThread = new ThreadWork() {
            private ConnectionInfo createAlbumResult;

            @Override
            public void onWork() {
                createAlbumResult = dsCM.doCreateAlbum(path, name, permissionType, albumPass);
            }

            @Override
            public void onComplete() {
                switch (createAlbumResult)
                {
                    case SUCCESS:
                        Toast.makeText(AlbumActivity.this, R.string.create_album_success, Toast.LENGTH_LONG).show();
                        // After a successful create, the album reloads to show the new sub-album,
                        // unless a load is already running.
                        if (!isLoading) refresh();
                        break;
                    case ERROR_NETWORK:
                    case DS_IS_UNAVAILABLE:
                    case DUPLICATED_ALBUM_NAME:
                        Toast.makeText(AlbumActivity.this, createAlbumResult.getStringId(), Toast.LENGTH_LONG).show();
                        break;
                    case SESSION_TIME_OUT:
                        LoginActivity.doTimeOutReLogin(AlbumActivity.this);
                        finish();
                        break;
                    default:
                        Toast.makeText(AlbumActivity.this, R.string.create_album_failure, Toast.LENGTH_LONG).show();
                        break;
                }
            }
        };
        
        createAlbumThread.setProgressDialog(myDialog);

        createAlbumThread.startWork();
    }
    
    /**
     * Stops any running load, then closes with result 5050. A parent AlbumActivity that gets 5050
     * in onActivityResult calls doLogout too, so every nested album screen closes in turn.
     */
    protected void doLogout() {
        if (isLoading)
        {
            loadAlbumThread.stopThread();
        }
        
        this.setResult(5050);
        this.finish();
    }
    
    /**
     * Restarts loading from the first page. The cache is cleaned and isLoading is set before
     * onStateChanged, so with pageNum at 0 the loading layout shows while the first page is
     * fetched.
     */
    protected void refresh() {
        album.clear();
        pageNum = 0;
        isLoadAll = false;   
        
        isLoading = true;
        imageCache.cleanCache();
        onStateChanged();
        
        doLoadAlbumContent(true);   
    }
    
    /**
     * The image cache is cleaned before the upload screen opens, and the album is passed by its
     * map key.
     */
    protected void onShowUploadActivity()
    {      
        imageCache.cleanCache();
        
        Intent intent = new Intent("com.zalvono.cat.dsphoto.UPLOAD");
        Bundle bundle = new Bundle();
        bundle.putString("albumMapKey", album.getName());
        intent.putExtras(bundle);
        startActivity(intent);
    }
    
    protected void onShowAlbumInfoActivity()
    {        
        Intent intent = new Intent(this, AlbumInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("albumMapKey", album.getName());
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_ALBUM_INFO);
    }
    
    /**
     * Phone and tablet use different map screens. Both get the album key and layer, and the
     * returned view mode is handled in onActivityResult.
     */
    protected void onShowAlbumMapActivity()
    {       
        Intent intent;
        if (info.isMobile())
        {
            intent = new Intent(this, AlbumMapActivity.class);
        }
        else
        {
            intent = new Intent(this, AlbumMapTabletActivity.class);
        }
        Bundle bundle = new Bundle();
        bundle.putString("albumMapKey", album.getName());
        bundle.putInt("layer", layerNum);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_MAP);
    }
    
    /**
     * Only RESULT_OK results are acted on, apart from the logout code 5050, which continues the
     * logout up the stack.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
            // The delete-mode screen returns RESULT_OK after deleting, so this list reloads to
            // drop those items.
            case REQUEST_CODE_DELETE_MODE:
                refresh();
                break;
            case REQUEST_CODE_PHOTO:
                // Takes the page count returned by the photo screen, so the next scroll load
                // continues after the pages that screen fetched. The default of 1 is never used
                // because of the hasExtra check.
                if (data.hasExtra("page")) {
                    pageNum = data.getIntExtra("page", 1);
                }
                break;
            case REQUEST_CODE_ALBUM:
                break;
            case REQUEST_CODE_MAP:
                // The map screen can return a view mode. Only a change from the current mode is
                // saved to preferences and redrawn.
                if(data.hasExtra(KEY_VIEWMODE))
                {                   
                    boolean currentmode;                                     
                    if(ViewMode.THUMBNAIL_VIEW == viewmode)
                    {
                        currentmode=true;
                    }
                    else
                    {
                        currentmode=false;
                    } 
                    boolean mode=data.getBooleanExtra(KEY_VIEWMODE, currentmode);
                    if(mode!=currentmode)
                    {
                        SharedPreferences.Editor editor=getPreferences(0).edit();                           
                        if(mode)
                        {
                            viewmode= ViewMode.THUMBNAIL_VIEW;                            
                            editor.putBoolean(KEY_VIEWMODE, true);
                            editor.commit();
                        }
                        else
                        {
                            viewmode= ViewMode.LIST_VIEW;                          
                            editor.putBoolean(KEY_VIEWMODE, false);
                            editor.commit();
                        }
                        onStateChanged();   
                       
                    }                                      
                }
                break;
            case REQUEST_CODE_ALBUM_INFO:
                // Reads the title from the album again after the info screen returns.
                setTitle();
                break;
            default:
                break;
            }
        }
        else if (5050 == resultCode) {
            doLogout();
        }
    }
     
    /**
     * In delete mode a click toggles the item's mark and moves DeleteItemSum with it. Otherwise a
     * sub-album opens one layer deeper, and a photo or video opens the viewer that matches the
     * screen mode.
     */
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {          
        Intent intent;
        Bundle bundle = new Bundle();
        if(isDeleteMode)   
        {            
            ImageItem item = album.get(position);
            if(item.isMarked())
            {
                // The count changes before the mark flips, so it matches the item's old state:
                // unmarking lowers it and marking raises it.
                DeleteItemSum--;
            }
            else
            {
               DeleteItemSum ++;
            }
            item.setMarked(item.isMarked() ? false : true);
            
            gridAdapter.notifyDataSetChanged();
            listAdapter.notifyDataSetChanged();
            onItemCheckedStateChanged();
            
            setTitle();
        } 
        else
        {
            if (AlbumItem.ItemType.ALBUM == album.get(position).getItemType() )
            {
                if(info.isMobile())
                {
                    intent = new Intent("com.zalvono.cat.dsphoto.ALBUM_VIEW");
                }
                else 
                {
                    intent = new Intent("com.zalvono.cat.dsphoto.ALBUM_TABLET_VIEW");
                }
                // The sub-album is registered under its name so that the new screen can fetch it
                // through albumMapKey.
                Album subAlbum = (Album) album.get(position);
                imAlbum.put(subAlbum.getName(), subAlbum);
    
                bundle.putString("albumMapKey", subAlbum.getName());
                bundle.putInt("layer", layerNum + 1);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_ALBUM);  
            } 
            else
            {
                // Any running page load is stopped before the viewer opens.
                if(loadAlbumThread != null) 
                {
                    loadAlbumThread.stopThread(); 
                }
                
                if(INTENT_ACTION_MOST_RECENT == intentAction) 
                {
                   intent = new Intent("com.zalvono.cat.dsphoto.PHOTO_MOST_RECENT"); 
                   bundle.putString("mostRecent", mostRecentType);
                }
                else if (INTENT_ACTION_SEARCH == intentAction)
                {
                    intent = new Intent("com.zalvono.cat.dsphoto.PHOTO_SEARCH_RESULT");
                    bundle.putString("query", this.queryEncoded);
                }
                else
                {
                    intent = new Intent("com.zalvono.cat.dsphoto.PHOTO_VIEW");
                }     
                
                bundle.putString("albumMapKey", album.getName());                
                bundle.putInt("position", position);
                // The viewer gets the clicked position and the loaded page count, and may send
                // back a new page count.
                bundle.putInt("page", pageNum);                
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_PHOTO);
            }            
        }
    }
    
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {    	
        // List clicks go through the same handler as grid clicks; the parent argument is not read
        // there.
        onItemClick(null, v, position, id);
    }
    
    @Override    
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.menu_search:
                onSearchRequested();
                break;
            // Both view-mode items save the choice under KEY_VIEWMODE, so other instances of this
            // screen pick it up in onResume.
            case R.id.list_mode:
            	item.setChecked(true);
                SharedPreferences.Editor editor=getPreferences(0).edit();
                editor.putBoolean(KEY_VIEWMODE, false);
                editor.commit(); 
                viewmode= ViewMode.LIST_VIEW;
                onStateChanged();
                break;
            case R.id.thumbnail_mode:
            	item.setChecked(true);
            	SharedPreferences.Editor thumbnailEditor=getPreferences(0).edit();
            	thumbnailEditor.putBoolean(KEY_VIEWMODE, true);
            	thumbnailEditor.commit();
            	viewmode= ViewMode.THUMBNAIL_VIEW;
                onStateChanged();
            	 break;                     
            case R.id.menu_refresh:
                if (!isLoading) refresh();
                break;
            case R.id.menu_add:
                showDialog(DIALOG_CREATE_ALBUM);
                break;
            // On a phone delete mode opens in a new screen with the same extras, and a RESULT_OK
            // from it triggers refresh. Elsewhere this screen switches into delete mode itself.
            case R.id.menu_delete_mode:
                if (info.isMobile()) {
                    Intent intent = new Intent("com.zalvono.cat.dsphoto.ALBUM_DELETE_MODE");
                    intent.putExtras(mBundle);
                    startActivityForResult(intent, REQUEST_CODE_DELETE_MODE);
                    break;
                }
            	setDeleteMode(true);
            	break;
            case R.id.menu_setting:
            	Intent intent;
            	if (info.isMobile())
            	{
            		intent = new Intent(this, Preferences.class);
            	}
            	else
            	{
            		intent= new Intent(this, PreferenceWithHeaders.class);
            	}
                startActivity(intent);
            	break;
        	case R.id.menu_logout:
        		showDialog(DIALOG_LOGOUT);
        		break;
        	case R.id.menu_delete:   
        	    // The confirmation is shown only when at least one item is marked.
        	    if (DeleteItemSum > 0)
        	    {
        	        showDialog(DIALOG_DELETE_ITEMS);
        	    }        	    
        		break;
        	case R.id.menu_select_all:
        	    // Select-all marks every loaded item and sets the count to the album size. Delete
        	    // mode loads all pages first through doLoadAll, so the loaded items are the whole
        	    // album once loading ends.
        	    if(album.size() != DeleteItemSum)
        	    { 	
            	    gridAdapter.markAllItem(true);
            	    listAdapter.markAllItem(true);
                	DeleteItemSum=album.size();        	    
            	    listAdapter.notifyDataSetChanged();
                    gridAdapter.notifyDataSetChanged();
                    
                    setTitle();
        	    }
                break;
            case R.id.menu_deselect_all:
                if(DeleteItemSum != 0)
                {    
                    gridAdapter.markAllItem(false);
                    listAdapter.markAllItem(false);
                    DeleteItemSum=0;
                    listAdapter.notifyDataSetChanged();
                    gridAdapter.notifyDataSetChanged();
                    
                    setTitle();
                }
                break;
        	case R.id.menu_home: 
	        	if(info.isMobile())
	            {
	                intent = new Intent("com.zalvono.cat.dsphoto.ALBUM_LIST_VIEW");
	            }
	            else
	            {
	                intent = new Intent("com.zalvono.cat.dsphoto.TABLET_ALBUM_LIST_VIEW");
	            }
	            startActivity(intent);	
	            break;
        	case R.id.map_mode:
        	    onShowAlbumMapActivity();
  	            break;
        	case R.id.menu_info:
                onShowAlbumInfoActivity();
                break;
        	case R.id.menu_upload:
        	    if (album.isUploadable())
        	    {
        	        onShowUploadActivity(); 
        	    }
        	    else
        	    {
        	        showDialog(DIALOG_NO_UPLOAD_PRIVILEGE);
        	    }               
        	    break;
        	 default:
        		 break;
        	   
			
        }
        
        // A menu item whose title equals the album's shown title also opens the top-level album
        // list.
        if(album.getShowTitle().equals(item.getTitle()))        
        {
            Intent intent;
            if(info.isMobile())
            {
                intent = new Intent("com.zalvono.cat.dsphoto.ALBUM_LIST_VIEW");
            }
            else 
            {
                intent = new Intent("com.zalvono.cat.dsphoto.TABLET_ALBUM_LIST_VIEW");
            }
        	
        	startActivity(intent);        
        }
        return true;
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) { 
        boolean result=false;
        // A GPS group screen has no options menu. Delete mode gets its own menu.
        if(INTENT_ACTION_GPS_GROUP == intentAction)
        {
            return false;
        }
        MenuInflater inflater=getMenuInflater();
        if (intentAction==INTENT_ACTION_DELETE_MODE) {
            inflater.inflate(R.menu.delete_menu, menu);
        }
        else {
            inflater.inflate(R.menu.album_menu, menu);
        }
        result=true;        
        return result;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu does not open while a page is loading.
        return !isLoading;
    }
    
    
    /**
     * Before the menu shows, the current view mode is checked and items the album or server cannot
     * support are hidden. A delete-mode screen skips all of these changes.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (intentAction==INTENT_ACTION_DELETE_MODE) {
            return true;
        }
        boolean mode=pref.getBoolean(KEY_VIEWMODE, true);
        if(mode)
        {
            menu.findItem(R.id.thumbnail_mode).setChecked(true);
        }
        else
        {
        	menu.findItem(R.id.list_mode).setChecked(true);
        }

        if (!album.isUploadable())
        {
            menu.findItem(R.id.menu_add).setVisible(false);            
            menu.findItem(R.id.menu_upload).setVisible(false);
        }
        
        // Delete is hidden when the server lacks it, for most-recent lists, and for searches on a
        // phone.
        if (!dsCM.isSupportDelete() || album.isMostRecent()
            || (info.isMobile() && INTENT_ACTION_SEARCH == intentAction))
        {
            menu.findItem(R.id.menu_delete_mode).setVisible(false);
        }   
        
        if (MAX_LAYER_NUM < layerNum
            || INTENT_ACTION_ALBUM_VIEW != intentAction)
        {
            menu.findItem(R.id.menu_info).setVisible(false);
        }
        
        if (!Common.supportMap
            || !dsCM.isDsUpdated()
            || INTENT_ACTION_ALBUM_VIEW != intentAction)
        {
            menu.findItem(R.id.map_mode).setVisible(false);
        }
        // An album with no items on the server has nothing to delete.
        if (totalAlbumCount == 0) {
            menu.findItem(R.id.menu_delete_mode).setVisible(false);
        }
        return true; 
    }
    
    @Override
    public boolean onSearchRequested() {
        boolean result = false;
        
        // The search UI opens only when the server supports search; otherwise a toast explains and
        // false is returned.
        if (dsCM.isSearchEnabled())
        {
            result = super.onSearchRequested();
        }
        else
        {
            Toast.makeText(AlbumActivity.this, R.string.search_not_supported, Toast.LENGTH_SHORT).show();
        }
        
        return result;
    }
    
    @Override
    public void onResume() {
        // A sort setting changed while this screen was paused reloads the album, unless a load is
        // already running.
        if ((0 != Common.getSortType(this).compareTo(sortType))
                || (0 != Common.getSortOrder(this).compareTo(sortOrder))) {
            sortType = Common.getSortType(this);
            sortOrder = Common.getSortOrder(this);

            if (!isLoading) refresh();
        }
        
        if (info.isMobile())
        {
            QualityBias bias = Common.getThumbBias(this);
            listAdapter.setBias(bias);
            gridAdapter.setBias(bias);
        }
        
        // recordDel is set after a delete, so screens that come back to the front redraw their
        // state.
        if(Common.recordDel){
            onStateChanged();
        }
        
        //check if viewmode is changed
        boolean currentmode;
        if(ViewMode.THUMBNAIL_VIEW == viewmode)
        {
            currentmode=true;
        }
        else
        {
            currentmode=false;
        }
        // The mode may have been changed by another instance of this screen, since the preference
        // is shared, so the views are switched here when it differs.
        boolean mode=pref.getBoolean(KEY_VIEWMODE, true);
        if(mode!=currentmode)
        { 
            if(mode)
            {
                viewmode= ViewMode.THUMBNAIL_VIEW;
            }
            else
            {
                viewmode= ViewMode.LIST_VIEW;
            }
            onStateChanged();
        }
        listAdapter.notifyDataSetChanged();
        gridAdapter.notifyDataSetChanged();
        super.onResume();
    } 
    
    
    /**
     * showDialog reuses a built dialog, so the delete message is rebuilt here with the current
     * count each time the dialog is shown.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {                      
            case DIALOG_DELETE_ITEMS:      
                ((AlertDialog) dialog).setMessage(getString(R.string.delete_multi_confirm).replace("[__DELETE_COUNT__]", DeleteItemSum+""));
                break;
            default:
                break;                   
        }       
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        
        switch (id) 
        {
            case DIALOG_CREATE_ALBUM:
                Boolean showPermission = true;
                // Permission choices are offered only below MAX_LAYER_NUM and only to an admin.
                if (MAX_LAYER_NUM <= layerNum || false == dsCM.isAdmin())
                {
                    showPermission = false;
                }
                dialog = Util.CreateDialogForCreateAlbum(this, showPermission, dsCM.isSupportAlbumPassword(), 
                        new CreateAlbumFunc() {
                            @Override
                            public void CreateAlbumCallBack(String name, int permissionType, String albumPass) {
                                doCreateAlbum(album.getName(), name, permissionType, albumPass);
                            }
                        }); 
                break;
            case DIALOG_NO_UPLOAD_PRIVILEGE:
                dialog = new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.upload_no_privilege_warning)
                    .setPositiveButton(R.string.ok, null)
                    .create();
                break;
            case DIALOG_INVALID_ALBUM_NAME:
                dialog = new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.create_album_invalid_name_warning_title)
                    .setMessage(Common.getInvalidAlbumNameMessage(this))
                    .setPositiveButton(R.string.ok, null)
                    .create();
                break;
            case DIALOG_ASK_ALBUM_PASSWORD:
                View dialogView = LayoutInflater.from(this).inflate(R.layout.album_password_dialog, null);
                final EditText etAlbumPass = (EditText)dialogView.findViewById(R.id.et_album_password);
                dialog = new AlertDialog.Builder(this)
                                        .setTitle(R.string.str_enter_album_password)
                                        .setView(dialogView)
                                        .setPositiveButton(R.string.ok,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        // The entered password is stored on the album and
                                                        // the album reloads with it. The field is then
                                                        // emptied because the cached dialog is shown again
                                                        // for the next prompt.
                                                        String password = etAlbumPass.getText().toString();
                                                        album.setAlbumPass(password);
                                                        refresh();
                                                        // Clean the src for next use. 
                                                        etAlbumPass.setText("");
                                                    }
                                                })
                                         .setNegativeButton(R.string.cancel,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        finish();
                                                    }
                                                })
                                        .setCancelable(false).create();
                break;   
            case DIALOG_LOGOUT:
                dialog = new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.logout)
                    .setMessage(R.string.logout_dialog_message)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            doLogout();
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .create();
                break;
            case DIALOG_DELETE_ITEMS:
                AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(this);            
                deleteDialogBuilder
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.delete)
                    .setMessage(getString(R.string.delete_multi_confirm).replace("[__DELETE_COUNT__]", DeleteItemSum+""))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            doDeleteItems();
                        }
                    })
                    .setNegativeButton(R.string.no, null);
                dialog = deleteDialogBuilder.create();
                break;    
            default:            	
                dialog = super.onCreateDialog(id);
                break;
            }
         
        return dialog;
    }
        
    /**
     * Adapter that reads the activity's album directly, so both instances show the same items and
     * marks. The mode passed in fixes which row layout it inflates.
     */
    public class ImageAdapter extends AlbumImageAdapter {     
    	private final LayoutInflater inflater;
    	private final ViewMode album_view;    
        
    	public ImageAdapter(Context context,ViewMode v) {  
    		
    	    album_view=v;
            inflater = LayoutInflater.from(context);
            
        }
        
        public int getCount() {
            return album.size();
        }

        public Object getItem(int position) {
            return album.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled views through ViewHolder. Grid cells fill only icon, mark and border, so
         * title, desc and time are null in thumbnail mode and are touched only in list mode.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {    
            	holder = new ViewHolder();
            	if (ViewMode.THUMBNAIL_VIEW == album_view)
            	{ 
                    convertView = inflater.inflate(R.layout.album_griditem, null);
            	}
            	else
            	{
            		convertView = inflater.inflate(R.layout.album_listitem, null);
                    holder.title = (TextView) convertView.findViewById(R.id.album_item_title);
                    holder.desc = (TextView) convertView.findViewById(R.id.album_item_description);
                    holder.time = (TextView) convertView.findViewById(R.id.album_item_date);
            	}
                	
                holder.icon = (GalleryPickerItem) convertView.findViewById(R.id.album_item_icon);
                holder.mark=(ImageView)convertView.findViewById(R.id.select_icon);
                holder.layoutborder = (LinearLayout) convertView.findViewById(R.id.icon_border);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            ImageItem item = album.get(position);
            
            imageDecoder.DisplayImage(item.getThumbUrl(thumbtype), holder.icon, Common.gThumbSmallWidth);

            // get title text and date
            String showName = "";
            String date = "";            
            
            // Albums and media get different border backgrounds, and only videos get an overlay
            // icon. Photos and videos also supply a taken date.
            switch(item.getItemType()) {
                case ALBUM:
                    holder.layoutborder.setBackgroundDrawable(AlbumActivity.this.getResources().getDrawable(R.drawable.sub_album_background));
                    holder.icon.setOverlay(-1);
                    showName = item.getShowTitle();                    
                    break;
                    
                case PHOTO:
                    holder.layoutborder.setBackgroundDrawable(AlbumActivity.this.getResources().getDrawable(R.drawable.sub_photo_background));
                    holder.icon.setOverlay(-1);
                    showName = item.getTitle();
                    date=((Photo) item).getTimeTaken();
                    break;
                    
                case VIDEO:
                    holder.layoutborder.setBackgroundDrawable(AlbumActivity.this.getResources().getDrawable(R.drawable.sub_photo_background));
                    holder.icon.setOverlay(R.drawable.video_overlay_small, 1);
                    showName = item.getTitle();
                    date=((Video) item).getTimeTaken();  
                    break;
                	
                    
            }
             
            if(ViewMode.LIST_VIEW == album_view)
            {            	
	           	 holder.title.setVisibility(View.VISIBLE);
	           	 // Empty title, description or date strings hide their text view instead of
	           	 // showing a blank line.
	           	 if (showName.length() != 0) {            
	           		 holder.title.setText(String.format("%s", showName));
	           	 } else {              
	           	 holder.title.setVisibility(View.GONE); 
	           	 }   
	           	 
	           	 String desc=item.getDesc();	           	 
				 holder.desc.setVisibility(View.VISIBLE);
				 if (desc.length() != 0) {     				
					 holder.desc.setText(String.format("%s", desc));
				 } else {          				 
					 holder.desc.setVisibility(View.GONE);	      
				 }               	
				 
				 holder.time.setVisibility(View.VISIBLE);
				 if(date.length() != 0)
				 {
				     // Only the first ten characters of the date are shown; a shorter non-empty
				     // date would make substring throw.
				     date = date.substring(0,10);
					 holder.time.setText(String.format("%s", date));
				 }
				 else
				 {
					 holder.time.setVisibility(View.GONE);
				 }	   		  
            }        
            
            // While items are markable, list rows show an on or off checkbox, and grid cells show
            // the mark icon only for marked items.
            if(isMarkable)
            {
                holder.mark.setVisibility(View.VISIBLE);
                
            	if(item.isMarked())
            	{ 
            	    if(ViewMode.LIST_VIEW == album_view)
            	    {            	
            	        holder.mark.setImageResource(R.drawable.checkbox_on_background);
            	    }
            	    else
            	    {
            	        holder.mark.setVisibility(View.VISIBLE);
            	    }
            	}
            	else
            	{ 
            	    if(ViewMode.LIST_VIEW == album_view)
            	    {            	
            	        holder.mark.setImageResource(R.drawable.checkbox_off_background);
            	    }
            	    else
            	    {
            	        holder.mark.setVisibility(View.GONE);
            	    }
            	    
            	}            	
            }
            else
            {
            	holder.mark.setVisibility(View.GONE);
            }
            return convertView;
        }
        
        @Override
		public void markAllItem(boolean marked) {
			for(int i = 0; i < getCount(); i++)
			{
				ImageItem item = album.get(i);
				item.setMarked(marked);
			}
		}
    
        /**
         * Holds the child views of one row or cell so that findViewById runs only when a view is
         * first inflated.
         */
        private class ViewHolder {
            TextView title;
            TextView desc;
            TextView time;
            GalleryPickerItem icon;
            LinearLayout layoutborder;            
            ImageView mark;
        }
    }
    
    protected class myOnScrollListener implements OnScrollListener{

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            
        }

        
        /**
         * When the last item is visible, no load is running and the server reports more items than
         * are loaded, the next page is requested without refresh.
         */
        public void onScrollStateChanged(AbsListView view, int scrollState) {            
            if(view.getLastVisiblePosition() == view.getCount() - 1 && !isLoading 
                    && album.size() < album.getItemCount())
            {  
                Toast.makeText(AlbumActivity.this, R.string.loading_progress, Toast.LENGTH_SHORT).show();
                getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);                
                isLoading = true;
                doLoadAlbumContent(false);
          
            }
        }
        
    }
    
    /**
     * Each selection replaces any pending or showing title toast, so only the item that stays
     * selected for ALBUM_ITEM_TOAST_DELAY ms gets one.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) { 
     
        // show album title 
        selectedItem = position;
        handler.removeCallbacks(showTitleRunnable);  
        if(toast !=null)
        {
            toast.cancel();
        }
        handler.postDelayed(showTitleRunnable, ALBUM_ITEM_TOAST_DELAY);       
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result;
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK:    		
    		// A separate delete-mode screen returns RESULT_CANCELED, so the parent does not
    		// refresh.
    		if(intentAction==INTENT_ACTION_DELETE_MODE)
    		{
    			this.setResult(RESULT_CANCELED);
    			this.finish();
    		}
    		// Back first leaves in-place delete mode and consumes the key. Otherwise the album is
    		// removed from the shared map and the screen closes, and the code falls through to the
    		// default branch, which also passes the key to super.
    		if (isDeleteMode) {
                setDeleteMode(false);
                result = true;
                break;
            }
    		else {
    		    imAlbum.remove(album.getName());
        		finish();
    		}
    	default:
    		result = super.onKeyDown(keyCode, event);
    	}
    	return result;
    }
    
    /**
     * The menu is rebuilt for the new mode. Entering delete mode loads all remaining pages so that
     * every item can be marked, and onShowMark switches the marks on or off.
     */
    protected void setDeleteMode(boolean isSet)
    {
    	isDeleteMode=isSet;
        ActivityCompat.invalidateOptionsMenu(this);
    	if (isDeleteMode) {
            doLoadAll();
    		if (info.isMobile()) {
    		    Toast.makeText(AlbumActivity.this, R.string.delete_item_message, Toast.LENGTH_SHORT).show();
    		}
    	}
    	onShowMark(isDeleteMode);   	
    }  
    
    protected void onShowMark(boolean show) {
        // Leaving delete mode clears every mark and resets the count, so old marks do not return
        // next time.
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
    
    /**
     * Called after each mark toggle in onItemClick; it does nothing here.
     */
    protected void onItemCheckedStateChanged() {
    }
    
    /**
     * Gathers the marked items and sends one delete request on a ThreadWork with a progress
     * dialog. Albums go as their directories joined with commas, with a trailing comma, so albums
     * with dirs a and b give "a,b,". Photos and videos go as lists of names.
     */
    protected void doDeleteItems() {

        final ArrayList<ImageItem> deleteitemlist=new ArrayList<ImageItem>();
        final String  deletealbum;
        String albumlist = "";
        final ArrayList<String> deletephoto;
        ArrayList<String> photolist = new ArrayList<String>();
        final ArrayList<String> deletevideo;
        ArrayList<String> videolist = new ArrayList<String>();
        for(int i=0;i<album.size();i++){
        	
            ImageItem item = album.get(i);
            
            if(item.isMarked()){
            	switch(item.getItemType())
            	{
            	case ALBUM:
            		albumlist += ((AlbumItem.Album) item).getDir();
            		albumlist += ",";
            		break;
            	case VIDEO:
        		    videolist.add(item.getName());
        		    break;
            	case PHOTO:
            		photolist.add(item.getName());
            		break;
            	}
            		
            	deleteitemlist.add(item);
            }
        }
        
        // Final copies are needed because the anonymous ThreadWork reads these values.
        deletealbum=albumlist;
        deletephoto=photolist;
        deletevideo=videolist;
        ThreadWork deleteAlbumsThread = new ThreadWork(){
        	ConnectionInfo deleteResult;
        	@Override
        	public void onWork(){
        		deleteResult = dsCM.doDeleteItems(deletealbum,deletephoto,deletevideo);
        	}
        	 @Override
             public void onComplete() {
        		 if(ConnectionInfo.SUCCESS == deleteResult){
        		     // A separate delete-mode screen reports RESULT_OK so its parent refreshes,
        		     // and then closes.
        		     if (intentAction == INTENT_ACTION_DELETE_MODE) {
        		         setResult(RESULT_OK);
        		         finish();
        		     }
        		     Toast.makeText(AlbumActivity.this, R.string.delete_success, Toast.LENGTH_LONG).show();
        		     // The deleted items are removed from the local album one at a time, so no
        		     // reload is needed.
        		     while(!deleteitemlist.isEmpty()){
        		    	 ImageItem item=deleteitemlist.get(0);
        		    	 album.remove(item);
                         deleteitemlist.remove(0);  
                         
                         setDeleteMode(false);
        		     }
                     gridAdapter.notifyDataSetChanged();
                     listAdapter.notifyDataSetChanged();
                     onStateChanged();
                     // Shared flag read in onResume so that other screens redraw after this
                     // deletion.
                     Common.recordDel=true;
                     
        		 }else{
        			 // On failure the server's error is shown and the items stay marked.
        			 Toast.makeText(AlbumActivity.this, deleteResult.getStringId(), Toast.LENGTH_LONG).show();   
        		 }
        	 }
        };
        
        ProgressDialog myDialog = new ProgressDialog(this);
        myDialog.setMessage(getString(R.string.delete_progress));

        deleteAlbumsThread.setProgressDialog(myDialog);
        deleteAlbumsThread.startWork();      
    }
    
    /**
     * Turns on load-all chaining. A request starts here only if none is running and items are
     * missing. If a load is already in flight, its onComplete sees isLoadAll and continues from
     * there.
     */
    protected void doLoadAll() {
        isLoadAll = true;        
        if (!isLoading && album.size() < album.getItemCount())
        {
            isLoading = true;
            doLoadAlbumContent(false);      
        } 
    }
}
