/*
 * Shows one album's cover, name, title, description and access privilege in a dialog fragment, and
 * sends the user's edits to the server. onCreateView inflates the layout into the static thisView
 * and looks the album up by the "albumMapKey" argument. It then wires and fills the widgets in
 * setupViews and, after that, attaches the change listeners in checkStateChange. Each listener
 * recomputes isAlbumInfoChanged to enable the positive button, and picking the password privilege
 * opens a dialog that fills newPassword. A positive click runs doUpdateAlbumInfo through a
 * ThreadWork, and on success the edited values are copied back into the album before the fragment
 * dismisses.
 */
package com.zalvono.dsphoto;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvono.ThreadWork;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.widget.MesureScrollView;

import org.apache.commons.lang3.StringUtils;

public class AlbumInfoFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Ids passed to CreateDialog to choose between the first-time password dialog and the
	 * change-password dialog.
	 */
	private static final int DIALOG_SET_ALBUM_PASSWORD = 0;
	private static final int DIALOG_CHANGE_ALBUM_PASSWORD = 1;
	private Toolbar mToolbar;
	private ImageView ivAlbumCover;
	private TextView tvAlbumName;
	private EditText etTitle, etDesc;
	private Spinner spPrivilegeOptions;
	private Button btnChangePassword;
	private Button btnPositive;
	private Button btnNegative;
	private View layoutAlbumPermission;
	private LinearLayout layoutMain, layoutBtn;
	private MesureScrollView mainScrollView;
	/**
	 * Null means no password change is pending. Only the dialogs' OK buttons set it, and only to a
	 * non-empty string. It is sent with updateInfo and on its own counts as a change.
	 */
	private String newPassword;
	private AlbumItem.Album album;
	private AbsConnectionManager cm;
	private boolean mIsLargeScreen;
	/**
	 * Static, so every instance shares it; onDestroyView clears it only while it still holds this
	 * instance's view.
	 */
	public static View thisView;

	/**
	 * The bundle must carry the "albumMapKey" string that onCreateView reads.
	 */
	public static AlbumInfoFragment newInstance(Bundle albumInfoBundle) {
        AlbumInfoFragment f = new AlbumInfoFragment();
        f.setArguments(albumInfoBundle);
        return f;
    }
	
	/**
	 * Hides the action bar while the fragment is started; onStop shows it again, so the two calls
	 * stay paired.
	 */
	@Override
    public void onStart() {
    	super.onStart();
		((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }
	
	@Override
	public void onStop() {
		super.onStop();
		((AppCompatActivity) getActivity()).getSupportActionBar().show();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		thisView = inflater.inflate(R.layout.album_info, container, false);
		cm = AbsConnectionManager.getInstance();
		String albumMapKey = getArguments().getString("albumMapKey");
		// setupViews dereferences album right away, so the key must resolve to an album held by
		// AlbumImageManager.
		album = AlbumImageManager.getInstance(App.getContext()).get(albumMapKey);
		
		setupViews();
		mToolbar.setTitle(R.string.album_info);
		// Resets any password left from an earlier view of this fragment.
		newPassword = null;
		layoutMain.setFocusableInTouchMode(true);
		layoutMain.requestFocus();
		// Runs after setupViews, so the text watchers do not see the initial setText calls that
		// fill the fields.
		checkStateChange();
		return thisView;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The style is set only on first creation. Large screens keep the fragment's current
		// theme, and other screens use Theme_DSphoto.
		if (savedInstanceState == null) {
			this.mIsLargeScreen = getResources().getBoolean(R.bool.large_screen);
			int theme = mIsLargeScreen ? getTheme() : R.style.Theme_DSphoto;
			setStyle(STYLE_NO_TITLE, theme);
		}
    }


    private void setupViews(){

		mToolbar = (Toolbar) thisView.findViewById(R.id.toolbar);
    	ivAlbumCover = (ImageView) thisView.findViewById(R.id.iv_icon);
    	tvAlbumName = (TextView) thisView.findViewById(R.id.tv_name);
    	etTitle = (EditText) thisView.findViewById(R.id.et_title);
    	etDesc = (EditText) thisView.findViewById(R.id.et_desc);
    	spPrivilegeOptions = (Spinner) thisView.findViewById(R.id.spinner_privilege_menu);
    	btnChangePassword = (Button) thisView.findViewById(R.id.btn_change_password);
    	btnPositive = (Button) thisView.findViewById(R.id.btn_positive);
    	btnNegative = (Button) thisView.findViewById(R.id.btn_negative);
    	layoutMain = (LinearLayout) thisView.findViewById(R.id.layout_album_info);
    	layoutBtn = (LinearLayout) thisView.findViewById(R.id.layout_btn);
    	layoutAlbumPermission = thisView.findViewById(R.id.layout_album_permission);

    	// The option list depends on whether the server supports album passwords. Spinner
    	// positions are used directly as permission types, both in setSelection and in the value
    	// sent to updateInfo.
    	int arrayId;
    	if (cm.isSupportAlbumPassword()) {
        	arrayId = R.array.privilege_options;
    	} else {
    		arrayId = R.array.privilege_options_without_password;
    	}
        ArrayAdapter<CharSequence> privilegeMenuAdapter = ArrayAdapter.createFromResource(
        		App.getContext(), arrayId,
                android.R.layout.simple_spinner_item);
        privilegeMenuAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPrivilegeOptions.setAdapter(privilegeMenuAdapter);
        
        Bitmap bm;
        // A SPEED thumbnail bias asks the album for thumbnail index 0; any other bias asks for
        // index 1.
        boolean isHighQuality = true;
        Common.QualityBias qVal = Common.getThumbBias(App.getContext());
        if (Common.QualityBias.SPEED == qVal)
            isHighQuality = false;
        bm = album.getThumbBitmap(isHighQuality?1:0);
		if (bm != null) { // was downloaded
		    ivAlbumCover.setImageBitmap(bm);
		}
		tvAlbumName.setText(album.getName());
		etTitle.setText(album.getTitle());
		etDesc.setText(album.getDesc());
		spPrivilegeOptions.setSelection(album.getPermissionType());
		// Admins get the privilege spinner, plus the change-password button only for type 2. Other
		// users cannot change privilege, and users who are not managers also lose title and
		// description editing and the button row.
		if (cm.isAdmin()) {
			// permission type 2 is the password-protected one
			if (2 == album.getPermissionType())
				btnChangePassword.setVisibility(View.VISIBLE);
			else
				btnChangePassword.setVisibility(View.GONE);
		} else {
			spPrivilegeOptions.setEnabled(false);
			btnChangePassword.setVisibility(View.GONE);
			if (!album.isManager()) {
				etTitle.setEnabled(false);
				etDesc.setEnabled(false);
				layoutBtn.setVisibility(View.GONE);
			}
		}

		// Depth is the slash count plus one. "a/b" gives 2 and keeps the permission section, while
		// "a/b/c" gives 3 and hides it.
		int layerNum = StringUtils.countMatches(album.getSharePath(), "/") + 1;
		if (layerNum > 2) {
			layoutAlbumPermission.setVisibility(View.GONE);
		}

        btnPositive.setOnClickListener(this);
        btnNegative.setOnClickListener(this);
        btnChangePassword.setOnClickListener(this);
        mainScrollView = (MesureScrollView) thisView.findViewById(R.id.layout_scrollview);
        // When the scroll view reports it was shown, the scroll to the bottom is posted so it runs
        // after the current UI message rather than inside the size callback.
        mainScrollView.setOnSizeChangedListener(new MesureScrollView.OnSizeChangedListener() {
			public void onShown() {
                mainScrollView.post(new Runnable(){
					@Override
					public void run() {
						mainScrollView.smoothScrollTo(0, mainScrollView.getHeight());
					}
                });
			}

			public void onHidden() {
				return;
			}
        });
    }
    
    @Override
    public void onDestroyView() {
    	// Another instance may have replaced the shared static view, so it is cleared only if it
    	// is still this fragment's own.
    	if (thisView == getView()) {
    		thisView = null;
    	}
    	super.onDestroyView();
    }

    @Override
    public void onResume() {
    	super.onResume();
    	// The negative button takes focus on every resume.
    	btnNegative.requestFocus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Compares the current widget values with the stored album fields. For example, unchanged
     * title and description, the same spinner position and a null newPassword give false, which
     * disables the positive button. album.getTitle() and getDesc() are dereferenced, so they must
     * not be null.
     */
    private boolean isAlbumInfoChanged() {
    	boolean isInfoChanged = false;
    	String title = etTitle.getText().toString();
    	String desc = etDesc.getText().toString();
    	int permission = spPrivilegeOptions.getSelectedItemPosition();
    	
        isInfoChanged |= !album.getTitle().equals(title);
        isInfoChanged |= !album.getDesc().equals(desc);
        isInfoChanged |= permission != album.getPermissionType();
        
        isInfoChanged |= newPassword != null;

    	return isInfoChanged;
    }

    /**
     * All three listeners feed the positive button's enabled state from isAlbumInfoChanged.
     */
    private void checkStateChange() {
    	etTitle.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				btnPositive.setEnabled(isAlbumInfoChanged());
			}
    	});

    	etDesc.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				btnPositive.setEnabled(isAlbumInfoChanged());
			}
    	});
    	
    	spPrivilegeOptions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking the password type on an album that lacks it opens the set-password
				// dialog, which handles enabling from then on. Picking it again on an album that
				// already has it just restores the change button.
				if (2 == position) {
					if (position != album.getPermissionType()) {
						AlbumInfoFragment.this.CreateDialog(DIALOG_SET_ALBUM_PASSWORD).show();
					} else {
						btnChangePassword.setVisibility(View.VISIBLE);
				        btnPositive.setEnabled(isAlbumInfoChanged());
					}
				} else {
					// A password stored earlier in newPassword still counts as a change here.
					btnPositive.setEnabled(isAlbumInfoChanged());
					btnChangePassword.setVisibility(View.GONE);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				btnChangePassword.setVisibility(View.GONE);
			}
    	});
    }
    
    /**
     * Title, description and permission are captured as finals when the button is clicked. onWork
     * hands them to cm.updateInfo, and onComplete handles the returned ConnectionInfo.
     */
    private void doUpdateAlbumInfo() {
    	final String title = etTitle.getText().toString();
    	final String desc = etDesc.getText().toString();
    	final int permission = spPrivilegeOptions.getSelectedItemPosition();
    	ProgressDialog myDialog = new ProgressDialog(getActivity());
    	myDialog.setMessage(getString(R.string.edit_album_property_progress));
    	
    	ThreadWork updateInfoThread = new ThreadWork() {
    		Common.ConnectionInfo updateInfoResult;
        	public void onWork() {
                updateInfoResult = cm.updateInfo(album, title, desc, permission, newPassword);
        	}
        	public void onComplete() {
				switch (updateInfoResult) {
				case SUCCESS:
	    	    	Toast.makeText(getActivity(), R.string.edit_album_property_success, Toast.LENGTH_LONG).show();
	                // On success the album is updated from the widgets as they read now, not from
	                // the captured values.
	                album.setTitle(etTitle.getText().toString());
	                album.setDesc(etDesc.getText().toString());
	                album.setPermissionType(spPrivilegeOptions.getSelectedItemPosition());
	                AlbumInfoFragment.this.dismiss();
					break;
				// Network or server-unavailable errors show the result's own message and leave the
				// fragment open, so the user can try again.
				case ERROR_NETWORK:
				case DS_IS_UNAVAILABLE:
					Toast.makeText(getActivity(), updateInfoResult.getStringId(), Toast.LENGTH_LONG).show();
					break;
				case SESSION_TIME_OUT:
					// A timed-out session triggers a new login and closes this fragment.
					LoginActivity.doTimeOutReLogin(getActivity());
					AlbumInfoFragment.this.dismiss();
					break;
				default:
	            	// Any other result shows the generic failure message.
	            	Toast.makeText(getActivity(), R.string.edit_album_property_failure, Toast.LENGTH_LONG).show();
					break;
				}
        	}
        };
        updateInfoThread.setProgressDialog(myDialog);
        updateInfoThread.startWork();
    }
    
	/**
	 * Dispatches the three buttons wired in setupViews.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btn_positive: {
				doUpdateAlbumInfo();
				break;
			}
			case R.id.btn_negative: {
				AlbumInfoFragment.this.dismiss();
				break;
			}
			case R.id.btn_change_password: {
				AlbumInfoFragment.this.CreateDialog(DIALOG_CHANGE_ALBUM_PASSWORD).show();
				break;
			}
		}
    }

    /**
     * Builds a new AlertDialog on every call and returns null for an unknown id.
     */
    private Dialog CreateDialog(int id) {

    	AlertDialog alertDialog = null;
    	LayoutInflater inflater;
    	View dialogview;
        switch(id) {
            case DIALOG_SET_ALBUM_PASSWORD:
				inflater = LayoutInflater.from(getActivity());
            	dialogview = inflater.inflate(R.layout.album_password_dialog, null);
            	final EditText etAlbumPass = (EditText)dialogview.findViewById(R.id.et_album_password);

                alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.set_password)
                    .setView(dialogview)
                    .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String password = etAlbumPass.getText().toString();
                                // A non-empty password is kept, and the change button and positive
                                // button come on. An empty one puts the spinner back to the
                                // album's stored type. The field is cleared either way.
                                if (password.length() > 0) {
                                	AlbumInfoFragment.this.newPassword = password;
                                	btnChangePassword.setVisibility(View.VISIBLE);
                                	btnPositive.setEnabled(true);
                                } else {
                                	newPassword = null;
                                	spPrivilegeOptions.setSelection(album.getPermissionType());
                                }
                                etAlbumPass.setText("");
                            }
                        })
                    .setNegativeButton(R.string.cancel, 
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            	// Cancelling drops any pending password and returns the spinner to
                            	// the album's stored type.
                            	newPassword = null;
                            	spPrivilegeOptions.setSelection(album.getPermissionType());
                            	etAlbumPass.setText("");
                            }
                        })
                    .setCancelable(false)
                    .create();
            	break;
            case DIALOG_CHANGE_ALBUM_PASSWORD:
				inflater = LayoutInflater.from(getActivity());
            	dialogview = inflater.inflate(R.layout.album_password_dialog, null);
            	final EditText etAlbumPass2 = (EditText)dialogview.findViewById(R.id.et_album_password);

                alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.change_password)
                    .setView(dialogview)
                    .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                 String password = etAlbumPass2.getText().toString();
                                 // An empty entry leaves newPassword as it was. Cancel has no
                                 // listener, so it also changes nothing.
                                 if (password.length() > 0) {
                                	newPassword = password;
            	                	btnPositive.setEnabled(true);
                                 }
                            }
                        })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            	break;
        }
        return alertDialog;
    }
}
