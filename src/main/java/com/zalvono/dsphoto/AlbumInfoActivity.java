/*
 * Shows one album's details and lets the user edit its title, description, permission, password
 * and cover, then send the edits to the server. onCreate looks the album up in AlbumImageManager
 * by the albumMapKey extra, binds the views, fills them in setupViews and only then attaches the
 * text watchers. Pending edits live in newPermission, newPassword and the picked cover key and
 * index. Each change calls isAlbumInfoChanged, which compares them with the album to enable the
 * Update button. onOkClick starts the info update in a ThreadWork and the cover change in a
 * SetAlbumCoverTask side by side.
 */
package com.zalvono.dsphoto;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.SetAlbumCoverTask;
import com.zalvono.ThreadWork;
import com.zalvono.dsphoto.activities.ToolbarActivity;
import com.zalvono.dsphoto.databinding.AlbumInfoBinding;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.util.FrescoUtil;
import com.zalvono.dsphoto.util.ToastHelper;

import org.apache.commons.lang3.StringUtils;

public class AlbumInfoActivity extends ToolbarActivity {

    /**
     * Ids given to createDialog to choose which dialog it builds.
     */
    private static final int DIALOG_SET_ALBUM_PASSWORD = 0;
    private static final int DIALOG_CHANGE_ALBUM_PERMISSION = 1;
    /**
     * Request code used when starting PickSingleItemActivity to choose a new cover.
     */
    private static final int REQUEST_PICK_COVER = 0;
    /**
     * Passed to createChangeFieldDialog when the change-password button is tapped.
     */
    private static final int CHANGE_PASSWORD = 1;

    private LinearLayout layoutMain;
    private SimpleDraweeView ivAlbumCover;
    private EditText etTitle;
    private EditText etDesc;
    private TextView tvPermission;
    private TextView btnPositive;
    private TextView btnNegative;
    private LinearLayout columnChangePassword;
    private View columnChangePasswordDivider;

    private AlbumItem.Album album;
    /**
     * Permission chosen on this screen, as an index into the privilege option arrays. It starts
     * equal to the album's own type, and 2 is the value the code pairs with a password.
     */
    private int newPermission;

    private AbsConnectionManager cm;
    /**
     * Set only from a successful cover pick. While it is null, getCoverSource returns null and no
     * cover change is pending.
     */
    private String selectedCoverAlbumKey;
    private int selectedCoverIndex;
    /**
     * Pending password. Null means none, and the dialogs only ever store a non-empty string here.
     */
    private String newPassword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlbumInfoBinding binding = AlbumInfoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setToolBar(R.id.toolbar);
        cm = AbsConnectionManager.getInstance();

        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras with albumMapKey. Without extras, getExtras returns null
        // and this line throws. A key that is not in the manager leaves album null, and setupViews
        // then dereferences it.
        String albumKey = bundle.getString("albumMapKey");
        album = AlbumImageManager.getInstance().get(albumKey);

        // bindView must run first because setupViews reads every field it assigns.
        bindView(binding);
        setupViews();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.album_info);

        }

        // Giving the root layout focus keeps either edit text from holding focus when the screen
        // opens.
        layoutMain.setFocusableInTouchMode(true);
        layoutMain.requestFocus();

        // Runs after setupViews has set the title and description text, so that first fill does
        // not pass through the watchers.
        checkStateChange();

    }

    private void bindView(AlbumInfoBinding binding) {
        ivAlbumCover = binding.ivIcon;
        etTitle = binding.etTitle;
        etDesc = binding.etDesc;
        tvPermission = binding.tvPermission;
        columnChangePassword = binding.columnChangePassword;
        columnChangePasswordDivider = binding.columnChangePasswordDivider;
        btnPositive = binding.buttonContainer.AlbumListBtnOK;
        btnNegative = binding.buttonContainer.AlbumListBtnCancel;
        layoutMain = binding.layoutAlbumInfo;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts focus on Cancel each time the activity resumes.
        btnNegative.requestFocus();
    }

    /**
     * Returns true if any pending edit differs: the title or description text, newPermission
     * against the album's type, a new password on an album that is already type 2, or a cover pick
     * that still resolves to an item. For example, on a type 2 album with unchanged text, entering
     * a password alone enables Update. On a type 0 album, choosing 2 already counts as a change
     * through the permission alone.
     */
    private boolean isAlbumInfoChanged() {
        String title = etTitle.getText().toString();
        String desc = etDesc.getText().toString();
        int permission = newPermission;

        return !album.getTitle().equals(title) ||
                !album.getDesc().equals(desc) ||
                permission != album.getPermissionType() ||
                (album.getPermissionType() == 2 && newPassword != null) ||
                getCoverSource() != null;
    }


    /**
     * Uses INVISIBLE rather than GONE, so the hidden row keeps its space in the layout.
     */
    private void showChangePassword(boolean isShow){
        columnChangePassword.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        columnChangePasswordDivider.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }
    /**
     * Both watchers recheck on every text change, so Update turns off again when the text is
     * edited back to the stored value. Pressing Done on the description moves focus to the root
     * layout and hides the keyboard. Returning false lets the normal editor action handling still
     * run.
     */
    private void checkStateChange() {
        etTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                btnPositive.setEnabled(isAlbumInfoChanged());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                btnPositive.setEnabled(isAlbumInfoChanged());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etDesc.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    etDesc.clearFocus();
                    layoutMain.setFocusableInTouchMode(true);
                    layoutMain.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etDesc.getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    /**
     * Does nothing unless a picked cover still resolves. The task gets the picked item and this
     * screen's album.
     */
    private void doUpdateCover() {
        ImageItem coverSource = getCoverSource();
        if (null == coverSource)
            return;
        SetAlbumCoverTask task = new SetAlbumCoverTask(coverSource, album, false);
        task.execute();
    }

    /**
     * Title, description and permission are read on the UI thread before the worker starts, while
     * newPassword is read from the field when onWork runs. On SUCCESS the album object is updated
     * from the edit texts as they are at completion, the password is not stored on it, and the
     * screen closes. A session timeout starts the re-login flow and also closes the screen. Any
     * other result shows an error and leaves the screen open.
     */
    private void doUpdateAlbumInfo() {
        final String title = etTitle.getText().toString();
        final String desc = etDesc.getText().toString();
        final int permission = newPermission;

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.edit_album_property_progress));

        ThreadWork work = new ThreadWork() {
            // Written by onWork and read by onComplete.
            Common.ConnectionInfo updateInfoResult;

            @Override
            public void onWork() {
                updateInfoResult = cm.updateAlbumInfo(album, title, desc, permission, newPassword);
            }

            @Override
            public void onComplete() {
                switch (updateInfoResult) {
                    case SUCCESS:
                        Toast.makeText(AlbumInfoActivity.this,
                                R.string.edit_album_property_success, Toast.LENGTH_LONG).show();
                        album.setTitle(etTitle.getText().toString());
                        album.setDesc(etDesc.getText().toString());
                        album.setPermissionType(newPermission);
                        AlbumInfoActivity.this.finish();
                        break;
                    case SESSION_TIME_OUT:
                        LoginActivity.doTimeOutReLogin(AlbumInfoActivity.this);
                        AlbumInfoActivity.this.finish();
                        break;
                    default:
                        ToastHelper.showError(AlbumInfoActivity.this, updateInfoResult,
                                R.string.edit_album_property_failure);
                        break;
                }
            }
        };
        work.setProgressDialog(pd);
        work.startWork();
    }

    private void setIvAlbumCover(ImageItem item) {
        // Loads the preview at the size Common picks as the small thumbnail type.
        int thumbsize = Common.getSmallThumbType(App.getContext());
        FrescoUtil.showSmallPhoto(ivAlbumCover, item, thumbsize);
    }

    private void setupViews() {
        // The label comes from privilege_options, indexed by the album's stored type.
        String permission = getResources().getStringArray(R.array.privilege_options)[album.getPermissionType()];
        tvPermission.setText(permission);

        btnPositive.setText(R.string.update);
        // Stays disabled until isAlbumInfoChanged finds a pending edit.
        btnPositive.setEnabled(false);

        ImageView changeCover = findViewById(R.id.change_cover);


        TextView tvName = findViewById(R.id.tv_name);
        View btnChangePassword = findViewById(R.id.btn_change_password);
        View btnChangePermission = findViewById(R.id.btn_change_permission);
        ViewGroup layoutButton = findViewById(R.id.button_container);

        View albumPermissionColumn = findViewById(R.id.layout_album_permission);
        View albumPermissionDivider = findViewById(R.id.layout_album_permission_divider);


        // Servers without album password support get the shorter option list. The same choice is
        // repeated in each dialog that shows permission labels.
        int privilege = R.array.privilege_options;
        if (!cm.isSupportAlbumPassword()){
            privilege = R.array.privilege_options_without_password;
        }

        ArrayAdapter<CharSequence> optionsAdapter = ArrayAdapter.createFromResource(
                App.getContext(), privilege, android.R.layout.simple_spinner_item);
        optionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Starting equal to the stored type means no permission change is pending.
        newPermission = album.getPermissionType();

        setIvAlbumCover(album);
        tvName.setText(album.getName());
        etTitle.setText(album.getTitle());
        etDesc.setText(album.getDesc());

        String path = album.getSharePath();

        // The segment count is the number of slashes plus one. A path such as a/b gives 2 and
        // keeps the permission column, while a/b/c gives 3 and hides it. The admin branch below
        // repeats this test, so deeper albums stay hidden even for admins.
        if ((StringUtils.countMatches(path, "/") + 1) > 2) {
            albumPermissionColumn.setVisibility(View.GONE);
        }
        // Admins and album managers may edit. Anyone else gets read-only text fields and no button
        // row.
        boolean isManager = cm.isAdmin() || album.isManager();

        if (isManager) {
            if (cm.isSupportSetAlbumCover()) {
                changeCover.setVisibility(View.VISIBLE);
                // The picker gets this album's map key and reports back through onActivityResult.
                ivAlbumCover.setOnClickListener(v -> {
                    Intent intent = new Intent(AlbumInfoActivity.this,
                            PickSingleItemActivity.class);
                    intent.putExtra("albumMapKey", album.getAlbumMapKey());
                    startActivityForResult(intent, REQUEST_PICK_COVER);
                });
            } else {
                changeCover.setVisibility(View.INVISIBLE);
            }
        } else {
            etDesc.setEnabled(false);
            etTitle.setEnabled(false);
            layoutButton.setVisibility(View.GONE);
        }

        if (cm.isAdmin())
        {
            // The change-password row appears only when the album is already type 2. Otherwise a
            // password is set through the permission dialog.
            showChangePassword(album.getPermissionType() == 2);
            if ((StringUtils.countMatches(path, "/") + 1) <= 2) {
                albumPermissionColumn.setVisibility(View.VISIBLE);
            }
            // The divider shows for admins even when a deep path has hidden the column above it.
            albumPermissionDivider.setVisibility(View.VISIBLE);
        }
        else  // non-admin users cannot change permission and password
        {
            showChangePassword(false);
            albumPermissionColumn.setVisibility(View.GONE);
            albumPermissionDivider.setVisibility(View.GONE);
        }


        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createChangeFieldDialog(CHANGE_PASSWORD).show();
            }
        });


        btnChangePermission.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                createDialog(DIALOG_CHANGE_ALBUM_PERMISSION).show();
            }
        });
    }

    /**
     * The cover change runs whatever the info update returns. The two steps are started one after
     * the other and do not wait on each other here.
     */
    public void onOkClick(View v) {
        doUpdateAlbumInfo();
        doUpdateCover();
    }

    public void onCancelClick(View v) {
        finish();
    }

    /**
     * OK stores a non-empty entry as newPassword, and empty input keeps whatever password was
     * already pending. Cancel drops any pending password. Either way, Update is rechecked.
     */
    private Dialog createChangeFieldDialog(final int fieldIndexToChange) {

        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.album_password_dialog, null);
        final EditText editText = (EditText) layout.findViewById(R.id.et_album_password);

        AlertDialog alertDialog = new AlertDialog.Builder(AlbumInfoActivity.this)
                .setTitle(R.string.change_password)
                .setView(layout)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String password = editText.getText().toString();
                        if (password.length()>0)
                        {
                            newPassword = password;
                            btnPositive.setEnabled(isAlbumInfoChanged());
                        }
                    }

                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                        // User press cancel
                        newPassword = null;
                        btnPositive.setEnabled(isAlbumInfoChanged());
                    }
                })
                .create();

        return alertDialog;
    }

    /**
     * Builds the dialog for DIALOG_SET_ALBUM_PASSWORD or DIALOG_CHANGE_ALBUM_PERMISSION. Any other
     * id gives null, and callers call show() on the result directly.
     */
    private Dialog createDialog(int id) {
        switch (id) {
            // Opened when the permission is switched to 2 from another type. It cannot be
            // dismissed with back or an outside tap, so the user must press OK or Cancel. OK with
            // a non-empty password keeps type 2 pending and shows the change-password row. An
            // empty entry or Cancel puts newPermission back to the album's stored type and
            // restores its label. For example, a type 0 album switched to 2 with an empty password
            // returns to 0 with newPassword null.
            case DIALOG_SET_ALBUM_PASSWORD: {
                LayoutInflater inflater = LayoutInflater.from(this);
                View layout = inflater.inflate(R.layout.album_password_dialog, null);
                final EditText etAlbumPass = (EditText) layout.findViewById(R.id.et_album_password);
                AlertDialog alertDialog = new AlertDialog.Builder(AlbumInfoActivity.this)
                        .setTitle(R.string.set_password)
                        .setView(layout)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // User click ok
                                String password = etAlbumPass.getText().toString();
                                if (password.length()>0)
                                {
                                    newPassword = password;
                                    showChangePassword(true);
                                    btnPositive.setEnabled(isAlbumInfoChanged());
                                }
                                else
                                {
                                    // we cannot apply an empty password -> cancel
                                    newPassword = null;
                                    newPermission = album.getPermissionType();
                                    int privilege = R.array.privilege_options;
                                    if (!cm.isSupportAlbumPassword()){
                                        privilege = R.array.privilege_options_without_password;
                                    }
                                    tvPermission.setText(getResources().getStringArray(privilege)[newPermission]);
                                }
                                // On both the accepted and the reverted path, the input is cleared
                                // and Update is rechecked.
                                etAlbumPass.setText("");
                                btnPositive.setEnabled(isAlbumInfoChanged());

                            }

                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int whichButton) {
                                // User press cancel
                                // reset the privilege to previous one
                                newPassword = null;
                                newPermission = album.getPermissionType();
                                int privilege = R.array.privilege_options;
                                if (!cm.isSupportAlbumPassword()){
                                    privilege = R.array.privilege_options_without_password;
                                }
                                tvPermission.setText(getResources().getStringArray(privilege)[newPermission]);
                                etAlbumPass.setText("");
                                btnPositive.setEnabled(isAlbumInfoChanged());
                            }
                        })
                        .setCancelable(false)
                        .create();

                return alertDialog;
            }
            // The list opens with the pending permission checked. Picking 2 on an album that is
            // not yet type 2 leads into the set-password dialog. Picking 2 when the album already
            // is type 2 shows the change-password row to admins only. Any other pick hides the
            // row. Cancel leaves the pending permission as it was.
            case DIALOG_CHANGE_ALBUM_PERMISSION: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                int privilege = R.array.privilege_options;
                if (!cm.isSupportAlbumPassword()){
                    privilege = R.array.privilege_options_without_password;
                }

                final int arrayId = privilege;

                builder.setTitle(R.string.choose_album_permission)
                        .setSingleChoiceItems(arrayId, newPermission, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                newPermission = which;
                                tvPermission.setText(getResources().getStringArray(arrayId)[which]);
                                if (which == 2)
                                {
                                    // if album has password previous , change the privilege but not change the password
                                    if (which != album.getPermissionType())
                                    {
                                        createDialog(DIALOG_SET_ALBUM_PASSWORD).show();
                                    }
                                    else
                                    {
                                        if (cm.isAdmin())
                                            showChangePassword(true);
                                        else
                                            showChangePassword(false);
                                    }
                                }
                                else{
                                    showChangePassword(false);
                                }
                                btnPositive.setEnabled(isAlbumInfoChanged());
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());

                return builder.create();
            }
        }
        return null;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK pick is used, and the index defaults to 0 when the extra is absent. The
        // preview and the Update state then follow whatever getCoverSource resolves.
        if (resultCode == RESULT_OK) {
            selectedCoverAlbumKey = data.getStringExtra("pick_cover_album_key");
            selectedCoverIndex = data.getIntExtra("pick_cover_index", 0);
            setIvAlbumCover(getCoverSource());
            btnPositive.setEnabled(isAlbumInfoChanged());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resolves the pick through AlbumImageManager. Returns null if nothing was picked, the album
     * is no longer in the manager, or the index is past its end. With 5 items, index 4 gives the
     * last item and index 5 gives null. The local album variable shadows the field.
     */
    private ImageItem getCoverSource() {
        AlbumImageManager data = AlbumImageManager.getInstance();
        AlbumItem.Album album = null;
        if (selectedCoverAlbumKey == null)
            return null;
        album = data.get(selectedCoverAlbumKey);
        if (album == null || selectedCoverIndex >= album.size())
            return null;
        return data.get(selectedCoverAlbumKey).get(selectedCoverIndex);
    }
}
