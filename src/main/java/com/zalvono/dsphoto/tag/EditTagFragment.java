/*
 * Edits the general tags and the location tag for a list of image ids inside a dialog with two
 * tabs. One AutoCompleteTextView is shared by both tabs, and the handlers send its input to the
 * child fragment of the current tab. General text is matched by prefix against the known tags.
 * Location text starts a background place search that fills mSearchResultList. TagDataManager
 * loads the current tags or GPS data and commits the edits, reporting back through onTagListBack,
 * onGeoInfoBack and commitTagsComplete. Two change flags decide whether OK is enabled, and
 * setImageItemList must run before onAttach because the manager receives the list there.
 */
package com.zalvono.dsphoto.tag;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import com.google.android.gms.maps.model.LatLng;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.TagItem;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.net.WebApiConnectionManager;
import com.zalvono.dsphoto.tag.TagDataSetListener.OnGeneralTagChangeListener;
import com.zalvono.dsphoto.tag.TagDataSetListener.OnGeneralTagSelectListener;
import com.zalvono.dsphoto.tag.TagDataSetListener.OnGeoTagChangeListener;
import com.zalvono.dsphoto.tag.TagDataSetListener.OnRemoveGeoTagListener;
import com.zalvono.dsphoto.tag.TagDataSetListener.OnTagConfChangedListener;
import com.zalvono.dsphoto.tag.TagDataSetListener.OnTagTransactionCompleteListener;
import com.zalvono.dsphoto.vos.PlaceContentVo;
import com.zalvono.dsphoto.vos.PlaceItem;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

/**
 * Acts as the listener for TagDataManager (load and commit results), for GeneralTagFragment (tag
 * changes) and for GeoTagFragment (location removal), and ties them to the shared input field.
 */
public class EditTagFragment extends DialogFragment implements OnTagConfChangedListener, OnRemoveGeoTagListener, OnTagTransactionCompleteListener {
	/**
	 * Argument key whose value picks the opening tab in onStart. The two tab constants are used
	 * both as tab ids and as child fragment tags for findFragmentByTag.
	 */
	public static final String HOMEPAGE = "homepage";
	public static final String TAB_TAG_GENERAL = "tab_tag_general";
	public static final String TAB_TAG_GEO = "tab_tag_geo";
	/**
	 * These indexes follow the order in which onViewCreated adds the tabs (general, then geo).
	 * Reordering the addTab calls would send every switch on getCurrentTab to the wrong branch.
	 */
	private final int GENERAL_PAGE_INDEX = 0;
	private final int GEO_PAGE_INDEX = 1;
	
	private FragmentTabHost mTabHost;
	/**
	 * Holds the running place search so that the next keystroke can cancel it before starting a
	 * new one.
	 */
	private AsyncTask<Void, Void, Common.ConnectionInfo> retrieveSearchResultThread;
	/**
	 * Backing list read directly by SearchPlaceResultAdapter. It is rebuilt on the UI thread in
	 * onPostExecute, with existing places first and then search places.
	 */
	private ArrayList<PlaceItem> mSearchResultList = new ArrayList<PlaceItem>();
	
	private AutoCompleteTextView mEnteredTagName;
	private ImageView mClearButton;
	private ImageView mTagActionButton;
	private TextView mCancel;
	private TextView mOk;
	private View mActionButtons;
	
	private EditTagCompleteCallback mCompleteCallback;
	private OnGeneralTagChangeListener mGeneralTagListener;
	private OnGeoTagChangeListener mGeoTagListener;
	/**
	 * The cancelable dialog covers loading, and cancelling it closes the whole editor. The
	 * non-cancelable dialog covers the commit, so it cannot be interrupted.
	 */
	private ProgressDialog mCancelableLoadingProgress;
	private ProgressDialog mNotCancelableLoadingProgress;
	private AbsConnectionManager mConnectionManager;
	private TagDataManager mTagDataManager;
	private GeneralTagAutoCompleteAdapter mGeneralTagAdapter;
	private SearchPlaceResultAdapter mGeoTagAdapter;
	private List<String> mImageIdList;
	private AlertDialog mFailAlertDialog;

	/**
	 * Set only once the matching child fragment has received its data, so switching tabs does not
	 * load the same data again.
	 */
	private boolean mGeneralLoaded = false;
	private boolean mGeoLoaded = false;
	/**
	 * Either flag enables OK. Both are passed to commitChange so that only the edited part is
	 * saved.
	 */
	private boolean mGeneralConfChanged = false;
	private boolean mGeoConfChanged = false;

	public EditTagFragment() {
	}
	
	public void setImageItemList(List<String> items){
		mImageIdList = items;
	}
		
	/**
	 * The bundle must hold a serializable List<String> under "tag_image_item_list", because views
	 * and the manager call size() on it. The bundle also becomes the arguments that onStart reads
	 * for HOMEPAGE and that the geo tab receives.
	 */
	public static EditTagFragment newInstance(Bundle bundle,  EditTagCompleteCallback callback){
		EditTagFragment editTagFragment = new EditTagFragment();
		editTagFragment.setArguments(bundle);
		editTagFragment.setCompleteCallback(callback);
		editTagFragment.setImageItemList((List<String>) bundle.getSerializable("tag_image_item_list"));
		return editTagFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCancelableLoadingProgress = new ProgressDialog(activity);
        mCancelableLoadingProgress.setMessage(getString(R.string.loading));
        mCancelableLoadingProgress.setCanceledOnTouchOutside(false);
        // A cancel (for example the back key during loading) dismisses the fragment, and onDismiss
        // then stops the pending loads.
        mCancelableLoadingProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				EditTagFragment.this.dismiss();				
			}
		});
        mNotCancelableLoadingProgress = new ProgressDialog(activity);
        mNotCancelableLoadingProgress.setMessage(getString(R.string.loading));
        mNotCancelableLoadingProgress.setCanceledOnTouchOutside(false);
        mNotCancelableLoadingProgress.setCancelable(false);
		mTagDataManager = new TagDataManager(activity, mImageIdList, this);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mConnectionManager = WebApiConnectionManager.getInstance();
		// Picks a full-screen app theme when Common.isGoogleTV is set, and otherwise a theme that
		// shows as a dialog on large screens.
		if (Common.isGoogleTV) {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_DSphoto);
        } else {
        	setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_DialogWhenLarge);
        }
	}

		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.edit_tag_fragment, container, false);
	}	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mEnteredTagName = (AutoCompleteTextView)view.findViewById(R.id.edit_tag_entered_tag_name);
		mClearButton = (ImageView)view.findViewById(R.id.btn_clear);
		mTagActionButton = (ImageView)view.findViewById(R.id.select_tag_button);
		mTabHost = (FragmentTabHost)view.findViewById(R.id.tab_host);
		mActionButtons = view.findViewById(R.id.action_buttons);
		mCancel = (TextView)view.findViewById(R.id.edit_tag_BtnCancel);
		mOk = (TextView)view.findViewById(R.id.edit_tag_BtnOk);
		
		// setup must come before addTab; the tab fragments are placed into tab_content by the
		// child fragment manager.
		mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.tab_content);
		mTabHost.getTabWidget().setShowDividers(0);
		View generalTab = customizeTabIndicator(getActivity(), R.string.tag_general);
		Bundle bundle = new Bundle();
		// The general tab receives only the image count, while the geo tab receives the full
		// arguments of this fragment.
		bundle.putInt("tag_image_item_list_length", mImageIdList.size());
		mTabHost.addTab(mTabHost.newTabSpec(TAB_TAG_GENERAL).setIndicator(generalTab), GeneralTagFragment.class, bundle);
		// The listeners are looked up again by tag later (in the text watcher, the tag button, tab
		// changes and data callbacks), so those later lookups supply the references actually used.
		mGeneralTagListener = (OnGeneralTagChangeListener) getChildFragmentManager().findFragmentById(R.id.general_fragment);
		
		View geoTab = customizeTabIndicator(getActivity(), R.string.tag_location);
		mTabHost.addTab(mTabHost.newTabSpec(TAB_TAG_GEO).setIndicator(geoTab), GeoTagFragment.class, getArguments());
		mGeoTagListener = (OnGeoTagChangeListener) getChildFragmentManager().findFragmentById(R.id.geo_fragment);
		
		// Both adapters live for the whole fragment; onTabChanged swaps which one the input field
		// uses.
		mGeneralTagAdapter = new GeneralTagAutoCompleteAdapter(getActivity(), android.R.layout.simple_expandable_list_item_1);	
		mGeoTagAdapter = new SearchPlaceResultAdapter(getActivity(), R.id.search_place_result_item);
		
		mEnteredTagName.setAdapter(mGeneralTagAdapter);
		// A picked suggestion goes to the current tab. On the general tab it becomes an added tag
		// and the field is cleared. On the geo tab it becomes the chosen place and marks a
		// location change.
		mEnteredTagName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				switch (mTabHost.getCurrentTab()) {
				case GENERAL_PAGE_INDEX:
					mGeneralTagListener.OnTagChosen(mGeneralTagAdapter.getItem(position).getName());
					mEnteredTagName.setText("");
					break;
				case GEO_PAGE_INDEX:
				PlaceItem place = mGeoTagAdapter.getItem(position);
					setChosenPlace(place);
					break;
				default:
					break;
				}
				
			}			
		});
		
		// Done key handling. With empty text it only hides the keyboard. General text is added as
		// a tag. Geo text is compared with the last search results before a new tag name is made.
		// Returning false leaves the default editor action in place.
		mEnteredTagName.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String enteredTagName = mEnteredTagName.getText().toString();
					if(TextUtils.isEmpty(enteredTagName) == true){
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mEnteredTagName.getWindowToken(), 0);
					}else{
						switch (mTabHost.getCurrentTab()) {
						case GENERAL_PAGE_INDEX:
							mGeneralTagListener.OnAddTag(enteredTagName);
							mEnteredTagName.setText(null);
							break;
						case GEO_PAGE_INDEX:
							boolean foundTheSame = false;
							String enteredTagNameText = mEnteredTagName.getText().toString();
							// The match is exact and case-sensitive. Typing "Park" when a result
							// is named "Park" chooses that place; typing "park" instead creates a
							// new location tag named "park".
							for (PlaceItem place : mSearchResultList) {
								if (place.getName().equals(enteredTagNameText)) {
									foundTheSame = true;
									setChosenPlace(place);
									break;
								}
							}
							if(!foundTheSame){
								setNewGeoTagName(enteredTagNameText);
							}
							mEnteredTagName.dismissDropDown();
							break;
						default:
							break;
						}	
					}
															
				}
				return false;
			}						
			
		});
		
		// Runs on every change, including the setText calls made by this class. On the geo tab,
		// text set to a location name therefore also starts a place search.
		mEnteredTagName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkEditTextLength();
				if (mTabHost.getCurrentTab() == GENERAL_PAGE_INDEX) {
					mGeneralTagListener = (OnGeneralTagChangeListener) getChildFragmentManager().findFragmentByTag(TAB_TAG_GENERAL);
				} else if (GEO_PAGE_INDEX == mTabHost.getCurrentTab()) {
					mGeoTagListener = (OnGeoTagChangeListener) getChildFragmentManager().findFragmentByTag(TAB_TAG_GEO);
					retrieveSearchResult(s.toString());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
					
		});
		
		mClearButton.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				mEnteredTagName.setText(null);
			}
		});
					
		// With text entered, the button adds it as a general tag. With an empty field, it opens
		// TagSelectingFragment with all known tags and the image count, and the selection goes to
		// the general tab fragment.
		mTagActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mGeneralTagListener = (OnGeneralTagChangeListener) getChildFragmentManager().findFragmentByTag(TAB_TAG_GENERAL);
				String enteredTagName = mEnteredTagName.getText().toString();
				if(!StringUtils.isEmpty(enteredTagName)){
					mGeneralTagListener.OnAddTag(enteredTagName);
					mEnteredTagName.setText(null);
				}else{
					Bundle bundle = new Bundle();
					bundle.putSerializable("key_all_tag_list", (Serializable)mTagDataManager.getAllTagList());
					bundle.putInt("tag_image_item_list_length", mImageIdList.size());
					TagSelectingFragment tagSelectingFragment = TagSelectingFragment.newInstance(bundle, (OnGeneralTagSelectListener)getChildFragmentManager().findFragmentByTag(TAB_TAG_GENERAL));
					tagSelectingFragment.show(getFragmentManager(), null);
				}
								
			}			
		});
		
		// Reconfigures the shared field for the new tab: bolds the title, swaps the adapter and
		// the hint, and loads data the first time it is needed. On the geo tab it also hides the
		// tag button and shows the current location name.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {			
			@Override
			public void onTabChanged(String tabId) {
				setSelectedTabTextToBold();
				checkEditTextLength();
				if(TAB_TAG_GENERAL.equals(tabId)) {
					mTagActionButton.setVisibility(View.VISIBLE);
					mEnteredTagName.setText("");
					mEnteredTagName.setAdapter(mGeneralTagAdapter);
					mEnteredTagName.setHint(getResources().getString(R.string.str_add_general_tag));
					if(!mGeneralLoaded){
						loadGeneralTags();
					}					 
				} else if(TAB_TAG_GEO.equals(tabId)){
					mGeoTagListener = (OnGeoTagChangeListener) getChildFragmentManager().findFragmentByTag(TAB_TAG_GEO);
					mTagActionButton.setVisibility(View.GONE);
					mEnteredTagName.setAdapter(mGeoTagAdapter);
					if (mGeoTagListener != null) {
						mEnteredTagName.setText(mGeoTagListener.getDisplayLocationName());
						mEnteredTagName.dismissDropDown();
					}
					
					// For example, 3 selected ids give the multiple-location hint, while 1 id
					// gives the add-location hint.
					if (1 < mImageIdList.size()) { //edit multiple images
						mEnteredTagName.setHint(getResources().getString(R.string.str_edit_multiple_location_tag));
					} else {
						mEnteredTagName.setHint(getResources().getString(R.string.str_add_location_tag));
					}

					// GPS info is loaded here only when exactly one image is edited and has not
					// been loaded yet.
					if((mImageIdList.size() == 1) && (!mGeoLoaded)){
						loadImageGPSInfo();
					}
				}									
			}			
		});
					
		mCancel.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				dismiss();			
			}
		});
					
		// Shows the non-cancelable dialog, then commits. commitTagsComplete closes the dialog and
		// reports the result.
		mOk.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				showLoadingProgressDialog(false);
				mTagDataManager.commitChange(mGeneralConfChanged, mGeoConfChanged);
			}
		});
		
		// Both change flags start false, so OK begins disabled until a tag or location change is
		// reported.
		getDialog().setCanceledOnTouchOutside(false);
		checkSaveButtonEnabled();
		checkEditTextLength();
	}
	
	/**
	 * The title goes into R.id.textView, which is the same view setSelectedTabTextToBold looks up
	 * to restyle it.
	 */
	private View customizeTabIndicator(Context context, int strResId){
		// customized the tab indicator.
		LayoutInflater inflater = LayoutInflater.from(context);
		
		View tabIndicator = inflater.inflate(R.layout.tab_indicator, null);	
		
		TextView tvTabTitle = (TextView)tabIndicator.findViewById(R.id.textView);
		tvTabTitle.setText(strResId);		
		
		return tabIndicator;
	}
	
	/**
	 * Only the title of the current tab is bold; every other tab is reset to the default typeface.
	 */
	private void setSelectedTabTextToBold(){
		int tabCount = mTabHost.getTabWidget().getTabCount();
		for(int i = 0; i < tabCount; i++){
			TextView tabTitle = (TextView)mTabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.textView);
			if(i == mTabHost.getCurrentTab()){
				tabTitle.setTypeface(Typeface.DEFAULT_BOLD);
			}else{
				tabTitle.setTypeface(Typeface.DEFAULT);
			}
		}
	}

	@Override
	public void commitTagsComplete(boolean isSuccess, int errorMsg) {
		dismissLoadingProgressDialog(true); // loading tags or image information
		dismissLoadingProgressDialog(false); // commit change

		if (!isSuccess) {
			if (mFailAlertDialog == null) {
				mFailAlertDialog = createFailDialog(errorMsg);
				if (mFailAlertDialog != null) {
					mFailAlertDialog.show();
				}
			}
		} else {
			final FragmentActivity activity = getActivity();
			if (activity != null) {
				Toast.makeText(activity, R.string.str_done, Toast.LENGTH_SHORT).show();
			}
			dismiss();
		}	
	}
	
	@Override
	public void onStart() {
		super.onStart();
		String strHompage = getArguments().getString(HOMEPAGE);
		int nextTabIndex = GENERAL_PAGE_INDEX;
		if (!StringUtils.isEmpty(strHompage)) {
			if (strHompage.equals(TAB_TAG_GEO)) {
				nextTabIndex = GEO_PAGE_INDEX;
			}
		}
		mTabHost.setCurrentTab(nextTabIndex);
		if(GEO_PAGE_INDEX == mTabHost.getCurrentTab()){
			loadImageGPSInfo();
		} else {
			loadGeneralTags();
		}
		setSelectedTabTextToBold();
		
	}	
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (null != mTagDataManager) {
			mTagDataManager.cancelLoadWorks();
		}
		if (null != mCompleteCallback) {
			mCompleteCallback.doReloadTags();
		}
	}

	private void loadGeneralTags() {
		showLoadingProgressDialog(true);		
		mTagDataManager.loadGeneralTags();
	}
	
	private void loadImageGPSInfo() {
		showLoadingProgressDialog(true);
		mTagDataManager.loadImageGPSInfo();
	}
	
	/**
	 * An empty or null keyword does nothing and keeps the old results. Otherwise the previous task
	 * is cancelled with interruption, so a cancelled task never reaches onPostExecute and older
	 * results cannot overwrite newer ones.
	 */
	private void retrieveSearchResult(final String keyword){		
		if ((null != keyword) && (!keyword.equals(""))) {
			if (retrieveSearchResultThread != null) {
				retrieveSearchResultThread.cancel(true);
			}
			retrieveSearchResultThread = new AsyncTask<Void, Void, Common.ConnectionInfo>(){
				private PlaceContentVo.PlaceData placeData;
				
				@Override
				protected void onPostExecute(Common.ConnectionInfo result) {
					// Only SUCCESS replaces the results; every failure code keeps the previous
					// list on screen.
					switch (result) {
					case SUCCESS:
						mSearchResultList.clear();
						
						// A null placeData leaves the list empty after the clear, so the dropdown
						// shows nothing.
						if (null != placeData) {
							int i;
							for (i = 0; i < placeData.getExistPlaces().size(); i++) {
								mSearchResultList.add(placeData.getExistPlaces().get(i));
							}							
							
							for(i = 0; i < placeData.getSearchPlaces().size(); i++){
								mSearchResultList.add(placeData.getSearchPlaces().get(i));
							}							
						}						
						mGeoTagAdapter.notifyDataSetChanged();
						break;
					default:
						break;
					}					
				}

				@Override
				protected Common.ConnectionInfo doInBackground(Void... params) {
					try {						
						// The short sleep gives the task a point where cancel(true) interrupts it,
						// which returns FAILED_CONNECTION before any network call.
						Thread.sleep(1);
						// The search is biased around a fixed coordinate constant from Common, not
						// around the GPS data of the images.
						String location = Common.GPS_LOCATION_SYNOLOGY_TAIWAN.latitude
								+ "," + Common.GPS_LOCATION_SYNOLOGY_TAIWAN.longitude;

						placeData = mConnectionManager.searchPlace(keyword,location);
						return Common.ConnectionInfo.SUCCESS;
					} catch (InterruptedException e) {
						return Common.ConnectionInfo.FAILED_CONNECTION;
					} catch (JSONException e) {
						e.printStackTrace();
						return Common.ConnectionInfo.FAILED_CONNECTION;
					} catch (IOException e) {
						// Only two exact messages get their own codes: "Network unreachable" gives
						// ERROR_NETWORK and "The operation timed out" gives DS_IS_UNAVAILABLE. A
						// null or any other message falls through to FAILED_CONNECTION.
						e.printStackTrace();
						if (e.getMessage() != null) {
							if (e.getMessage().equals("Network unreachable")) {
								return Common.ConnectionInfo.ERROR_NETWORK;
							} else if (e.getMessage().equals(
									"The operation timed out")) {
								return Common.ConnectionInfo.DS_IS_UNAVAILABLE;
							}
						}
					} 
					return Common.ConnectionInfo.FAILED_CONNECTION;
				}

			};
			retrieveSearchResultThread.execute();
		} 	
	}
	
	@Override
	public void onRemoveGeoTag() {
		if (GEO_PAGE_INDEX == mTabHost.getCurrentTab()) {
			mEnteredTagName.setText("");
			mGeoConfChanged = false;
			checkSaveButtonEnabled();
		}
	}
	
	/**
	 * errorCode is a string resource id, and 0 or a negative value is replaced by the
	 * unknown-error text. The button, cancel and dismiss handlers all close the editor. When the
	 * fragment is detached, it dismisses at once and returns null.
	 */
	private AlertDialog createFailDialog(int errorCode) {
		if (null != getActivity()) {
			if (0 >= errorCode) {
				errorCode = R.string.str_unknown_error;
			}
			return new AlertDialog.Builder(getActivity())
					.setTitle(R.string.error)
					.setMessage(errorCode)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface alertDialog, int which) {
							dismiss();
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog) {
							dismiss();
						}				
					})	
					.setOnDismissListener(new DialogInterface.OnDismissListener() {							
						@Override
						public void onDismiss(DialogInterface dialog) {
							dismiss();
						}
					}).create();
		} else {
			dismiss();
		}

		return null;
	}
	
	public void setCompleteCallback(EditTagCompleteCallback callback) {
		mCompleteCallback = callback;
	}
		
	/**
	 * Records the place for the commit, shows it in the geo fragment, and marks a location change.
	 */
	private void setChosenPlace(PlaceItem place){
		mTagDataManager.setChosenPlace(place);
		mGeoTagListener.OnPlaceChosen(place);
		onGeoTagConfChange();
	}
	
	/**
	 * Used when typed text matches no search result; the text is stored as the name of a new
	 * location tag.
	 */
	private void setNewGeoTagName(String newTagName){
		mTagDataManager.setNewGeoTagNeme(newTagName);
		mGeoTagListener.useNewGeoTag(newTagName);
		onGeoTagConfChange();
	}
	
	@Override
	public void onTagListBack(List<TagItem> allTagList) {
		dismissLoadingProgressDialog(true);
		Fragment generalTagFragment = getChildFragmentManager().findFragmentByTag(TAB_TAG_GENERAL);
		if (generalTagFragment != null) {
			((GeneralTagFragment)generalTagFragment).setTagConfChangedCallback(this);
			mGeneralTagListener = (OnGeneralTagChangeListener) generalTagFragment;
			mGeneralTagListener.setTagLists(allTagList);
			mGeneralLoaded = true;
		}		
	}

	@Override
	public void onGeoInfoBack(LatLng imageGPS, AlbumItem.PhotoTag geoTag) {
		dismissLoadingProgressDialog(true);
		Fragment geoTagFragment = getChildFragmentManager().findFragmentByTag(TAB_TAG_GEO);
		if (geoTagFragment != null) {	
			((GeoTagFragment)geoTagFragment).setRemoveCallBack(this);
			((GeoTagFragment)geoTagFragment).setImageItemList(mImageIdList);
			mGeoTagListener = (OnGeoTagChangeListener) geoTagFragment;
			mGeoTagListener.setMapMarkers(imageGPS, geoTag);
			if (GEO_PAGE_INDEX == mTabHost.getCurrentTab()) {
				if ((null != geoTag) && (null != geoTag.getName())) {
		    		mEnteredTagName.setText(geoTag.getName());
		    		mEnteredTagName.dismissDropDown();
		    		// A tag at exactly (0.0, 0.0) counts as having no coordinates: its name is
		    		// shown but no place is chosen. Any other position builds a PlaceItem, selects
		    		// it and sets mGeoConfChanged, so OK becomes enabled right after loading.
		    		if (geoTag.getLat() != 0.0 || geoTag.getLng() != 0.0) {
		    			PlaceItem placeItem = new PlaceItem();
						placeItem.setName(geoTag.getName());
						placeItem.setTagId(geoTag.getId()); 
						placeItem.setPlaceId(geoTag.getPlaceId());
						placeItem.setAddress(geoTag.getAddress());
						PlaceItem.Gps gpsItem = placeItem.new Gps();
						gpsItem.setLat(String.valueOf(geoTag.getLat()));
						gpsItem.setLng(String.valueOf(geoTag.getLng()));
						placeItem.setGps(gpsItem);
						mGeoTagListener.OnPlaceChosen(placeItem);						
						mTagDataManager.setChosenPlace(placeItem);	
						onGeoTagConfChange();
		    		}
				} else {
					// With no named tag, the chosen place is cleared in both the geo fragment and
					// the manager.
					mGeoTagListener.OnPlaceChosen(null);
					mTagDataManager.setChosenPlace(null);
				}
			}
			mGeoLoaded = true;
		}
	}
	
	@Override
	public void onGeneralTagConfChange() {
		mGeneralConfChanged = true;
		checkSaveButtonEnabled();
	}
	
	public void onGeoTagConfChange() {
		mGeoConfChanged = true;
		checkSaveButtonEnabled();
	}
	
	/**
	 * Non-empty text shows the clear button and turns the tag icon into a confirm icon, and the
	 * action buttons are shown again on the geo tab. Empty text hides the clear button, restores
	 * the add-tag icon and always shows the action buttons.
	 */
	private void checkEditTextLength() {
		if(mEnteredTagName.getText().length() > 0){
			mClearButton.setVisibility(View.VISIBLE);
			mTagActionButton.setImageResource(R.drawable.tool_ok);
			if (GENERAL_PAGE_INDEX != mTabHost.getCurrentTab()) {
				mActionButtons.setVisibility(View.VISIBLE);
			}
		} else {
			mClearButton.setVisibility(View.GONE);
			mTagActionButton.setImageResource(R.drawable.tool_add_tag);
			mActionButtons.setVisibility(View.VISIBLE);
		}
	}
	
	private void checkSaveButtonEnabled() {
		if (mGeneralConfChanged || mGeoConfChanged) {
			mOk.setEnabled(true);
		} else {
			mOk.setEnabled(false);
		}
	}
	
	/**
	 * true picks the cancelable loading dialog and false picks the commit dialog;
	 * dismissLoadingProgressDialog uses the same flag.
	 */
	private void showLoadingProgressDialog(boolean isCancelable) {
    	if (isCancelable) {
    		mCancelableLoadingProgress.show();
    	} else {
    		mNotCancelableLoadingProgress.show();
    	}
    }
 
	/**
	 * Only dismisses a dialog that exists and is showing, so calling it when nothing is shown does
	 * nothing.
	 */
	private void dismissLoadingProgressDialog(boolean isCancelable) {
		ProgressDialog progressDialog;
    	if (isCancelable) {
    		progressDialog = mCancelableLoadingProgress;
    	} else {
    		progressDialog = mNotCancelableLoadingProgress;
    	}
    	
    	
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
	
	/**
	 * Called from onDismiss whenever the editor closes.
	 */
	public interface EditTagCompleteCallback {
		public void doReloadTags();
	}
	
	/**
	 * Shared by both adapters: the general adapter fills only name, while the place adapter fills
	 * icon, name and address.
	 */
	private class ViewHolder {
		ImageView icon;
		TextView name;
		TextView address;
	}
	
	/**
	 * Suggestions come from displayList, which the filter replaces with the tags whose names start
	 * with the typed text, ignoring case. For example, "be" matches "Beach" and "bees" but not
	 * "Abbey".
	 */
	private class GeneralTagAutoCompleteAdapter extends ArrayAdapter<TagItem> implements Filterable{
		private LayoutInflater inflater;
		List<TagItem> displayList = new ArrayList<TagItem>();
		
		public GeneralTagAutoCompleteAdapter(Context context, int resourceId) {
			super(context, resourceId);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return displayList.size();
		}
		
		@Override
		public TagItem getItem(int position) {
			return displayList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_place_result_item, null);
				holder = new ViewHolder();
				holder.name = (TextView)convertView.findViewById(R.id.search_place_result_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}	
			
			TagItem tagItem = getItem(position);
			
			holder.name.setText(tagItem.getName());

			return convertView;
		}	
		
		@Override
		public Filter getFilter() {
			Filter filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {

					FilterResults filterResult = new FilterResults();
					// An empty constraint yields a result with count 0, so publishResults leaves
					// the previous suggestions untouched.
					if(!StringUtils.isEmpty(constraint)){
						List<TagItem> allTagList = mGeneralTagListener.getAllTagList();
						ArrayList<TagItem> matchList = new ArrayList<TagItem>();
						for(TagItem tag : allTagList){
							if(tag.getName().toLowerCase().startsWith(constraint.toString().toLowerCase())){
								matchList.add(tag);
							}
						}
						filterResult.values = matchList;
						filterResult.count = matchList.size();
					}
					return filterResult;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {

					@SuppressWarnings("unchecked")
					ArrayList<TagItem> matchTags = (ArrayList<TagItem>)results.values;
					// A search with no matches also keeps the previous suggestions instead of
					// clearing them.
					if ((null == results) || (0 >= results.count)) {
						return;
					}
					displayList.clear();
					for(TagItem item : matchTags){
						displayList.add(item);
					}
					notifyDataSetChanged();
				}

			};
			return filter;
		}
	}
	
	/**
	 * Shows mSearchResultList directly. Its filter passes the list through and publishes nothing,
	 * so the dropdown changes only when onPostExecute calls notifyDataSetChanged.
	 */
	private class SearchPlaceResultAdapter extends ArrayAdapter<PlaceItem>{
		private LayoutInflater inflater;
		
		public SearchPlaceResultAdapter(Context context, int resourceId) {
			super(context, resourceId);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mSearchResultList.size();
		}
		
		@Override
		public PlaceItem getItem(int position) {
			return mSearchResultList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_place_result_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView)convertView.findViewById(R.id.search_place_result_item_icon);
				holder.name = (TextView)convertView.findViewById(R.id.search_place_result_item_name);
				holder.address = (TextView)convertView.findViewById(R.id.search_place_result_item_address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			int resId;
			// When the position lies outside the list, the row is returned without its fields
			// being filled in.
			if(mSearchResultList.size() > 0 && mSearchResultList.size() > position){
				PlaceItem placeItem = mSearchResultList.get(position);				
				// Items whose tag id is "-1" get the search icon, and all others get the tag icon.
				if(placeItem.getTagId().equals("-1")){
					resId = R.drawable.bt_search;
				}else{
					resId = R.drawable.bt_tag;
				}					
				holder.icon.setImageResource(resId);
				holder.name.setText(placeItem.getName());
				holder.address.setText(placeItem.getAddress());
			}
			
			return convertView;
		}
		
		@Override
		public Filter getFilter() {			
			Filter filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults filterResult = new FilterResults();
					filterResult.values = mSearchResultList;
					filterResult.count = mSearchResultList.size();
					return filterResult;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {		
				}
				
			};
			return filter;
		}
	}
	
}
