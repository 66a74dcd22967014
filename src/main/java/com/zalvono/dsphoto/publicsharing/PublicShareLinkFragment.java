/*
 * Shows a dialog that creates or edits a public share link for one album or a set of items: the
 * user names the link, switches it on, can limit it to a date range, and then copies or shares the
 * resulting URL. The static factories fill fields for CREATE or EDIT mode, onCreate restores them
 * after recreation, and setupViews and initViews set which areas are visible from the mode and the
 * enable switch. Turning the enable switch on calls createShareLink or editShareLink, which run
 * server calls on the io scheduler and deliver results on the UI scheduler; a successful create
 * chains into editShareLink and then getShareInfoByID, which writes the URL into mUrlText. Two
 * nested date-picker dialogs write back into the start and stop text views, whose yyyy-MM-dd
 * strings are the only place the chosen period is kept. Done renames and edits an existing link,
 * then dismisses without waiting for the requests.
 */
package com.zalvono.dsphoto.publicsharing;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.SynologyLog;
import com.zalvono.dsphoto.AlbumImageManager;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.DialogDismissListener;
import com.zalvono.dsphoto.ImageItem;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.ShareLinkItem;
import com.zalvono.dsphoto.databinding.FragmentPublicShareLinkBinding;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.net.WebApiConnectionManager;
import com.zalvono.dsphoto.net.WebApiException;
import com.zalvono.dsphoto.util.FrescoUtil;
import com.zalvono.dsphoto.util.SchedulerProvider;
import com.zalvono.dsphoto.util.ToastHelper;
import com.zalvono.dsphoto.vos.PublicSharingDetailVo;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

/**
 * State is set directly on fields by the static factories, so after recreation only what
 * onSaveInstanceState writes comes back; imageItemList and mListener are not saved, so a recreated
 * dialog hides the thumbnail area and notifies no listener.
 */
public class PublicShareLinkFragment extends DialogFragment {

    /**
     * Taken from the shared AbsConnectionManager instance when the fragment is constructed; the
     * cast throws ClassCastException if that instance is another subtype.
     */
    WebApiConnectionManager connectionManager = (WebApiConnectionManager) AbsConnectionManager.getInstance();
    /**
     * Each of the four disposables holds the in-flight request of one kind, so a new request of
     * that kind disposes the previous one before it starts.
     */
    @Nullable
    Disposable mGetShareInfoDisposable;
    @Nullable
    Disposable mCreateDisposable;
    @Nullable
    Disposable mRenameDisposable;
    @Nullable
    Disposable mEditDisposable;
    /**
     * CREATE makes a new link the first time the switch is turned on; EDIT works on an existing
     * link identified by mId.
     */
    public enum Mode {
        CREATE, EDIT
    }

    /**
     * Last known enabled state of the link. onEnableCheckedChanged compares the switch against it
     * so that checking the switch to match the current state sends no request.
     */
    private boolean mEnabled = false;
    /**
     * Share id; null in CREATE mode until createShareLink succeeds, and onClickDone only sends
     * rename and edit requests when it is set.
     */
    private String mId;
    private Mode mMode;

    private View mValidArea;
    private View mEnablePeriodLayout;
    private View mStartDateLayout;
    private View mStopDateLayout;

    private TextView mStartDateTextView;
    private TextView mStopDateTextView;
    private CompoundButton mEnableSwitch;
    private CompoundButton mValidPeriodSwitch;

    /**
     * Period strings passed to the edit factory; "0" in either one means the link has no validity
     * period, the same value editShareLink sends when the period switch is off.
     */
    private String mInitStartDate;
    private String mInitStopDate;
    /**
     * Last known share name; prefills the name input and is what renameShareLink compares against
     * to decide whether a rename is needed.
     */
    private String mName;
    private String originalPath;

    private View mShareLinkThumbArea;
    private SimpleDraweeView mShareLinkThumb;
    private TextView mShareLinkPhotoCount;
    private TextView mShareLinkVideoCount;

    /**
     * Item ids that createShareLink joins with commas; the single-album factory puts exactly one
     * id here.
     */
    private List<String> mItemIdList;
    /**
     * Set only by the multi-item factory; when non-empty, setupViews shows its first item as a
     * thumbnail plus photo and video counts.
     */
    private List<ImageItem> imageItemList;

    /**
     * Passed through to the create call, and in CREATE mode decides whether the name input is
     * prefilled.
     */
    private boolean isSingleAlbum;

    private TextView mUrlText;
    private EditText mNameInput;
    private TextView btnCopy;
    private TextView btnShare;
    private View mShareLinkArea;
    private Toolbar toolbar;

    /**
     * Set only by the edit factory; onDismiss calls it when the dialog goes away.
     */
    private DialogDismissListener mListener;

    /**
     * Single-album create: wraps the album id in a one-element list and keeps shareName so the
     * name input starts filled in; with no image list the thumbnail area stays hidden.
     */
    public static PublicShareLinkFragment newCreateShareInstance(String itemId, String path, String shareName) {
        PublicShareLinkFragment fragment = new PublicShareLinkFragment();
        List<String> itemList = new ArrayList<>();

        itemList.add(itemId);
        fragment.mItemIdList = itemList;
        fragment.mMode = Mode.CREATE;
        fragment.isSingleAlbum = true;
        fragment.originalPath = path;
        fragment.mName = shareName;
        return fragment;
    }

    /**
     * Multi-item create: the name input starts empty, so the user must type a name before the
     * switch can be turned on. The lists are stored by reference, not copied.
     */
    public static PublicShareLinkFragment newCreateShareInstance(List<String> itemIdList, List<ImageItem> imageItemList) {
        PublicShareLinkFragment fragment = new PublicShareLinkFragment();

        fragment.mItemIdList = itemIdList;
        fragment.imageItemList = imageItemList;
        fragment.mMode = Mode.CREATE;
        fragment.isSingleAlbum = false;
        return fragment;
    }

    /**
     * Edit: isEnable is the link's current state and is applied to the switch in setupViews.
     * startDate and stopDate must be "0" or parse as yyyy-MM-dd, because the pickers and
     * isEndDateNotBeforeToday parse the text views with that pattern.
     */
    public static PublicShareLinkFragment newEditShareInstance(String shareId, String shareName, boolean isEnable, String startDate, String stopDate, DialogDismissListener listener, String path, boolean isSingleAlbum) {
        PublicShareLinkFragment fragment = new PublicShareLinkFragment();
        fragment.mId = shareId;
        fragment.mName = shareName;
        fragment.mEnabled = isEnable;
        fragment.mInitStartDate = startDate;
        fragment.mInitStopDate = stopDate;
        fragment.mMode = Mode.EDIT;
        fragment.mListener = listener;
        fragment.originalPath = path;
        fragment.isSingleAlbum = isSingleAlbum;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bundle is present only on recreation; on first creation the fields already come from
        // the factory.
        if (savedInstanceState != null) {
            mMode = (Mode) savedInstanceState.getSerializable("mode");
            mItemIdList = savedInstanceState.getStringArrayList("itemIds");
            mId = savedInstanceState.getString("id");
            mName = savedInstanceState.getString("name");
            mInitStartDate = savedInstanceState.getString("startDate");
            mInitStopDate = savedInstanceState.getString("stopDate");
            mEnabled = savedInstanceState.getBoolean("enabled");
            isSingleAlbum = savedInstanceState.getBoolean("singleAlbum");
            originalPath = savedInstanceState.getString("originalPath");
        }
        // Large screens keep the fragment's current theme, while other screens use Theme_DSphoto.
        // STYLE_NO_TITLE is applied in both cases because the layout brings its own toolbar.
        boolean isLargeScreen = getResources().getBoolean(R.bool.large_screen);
        int style = isLargeScreen ? getTheme() : R.style.Theme_DSphoto;
        setStyle(DialogFragment.STYLE_NO_TITLE, style);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mode", mMode);
        // putStringArrayList needs an ArrayList, while mItemIdList may be any List, so the list is
        // copied, and null is kept as null.
        outState.putStringArrayList("itemIds", mItemIdList == null ? null : new ArrayList<>(mItemIdList));
        outState.putString("id", mId);
        outState.putString("name", mName);
        outState.putString("startDate", mInitStartDate);
        outState.putString("stopDate", mInitStopDate);
        outState.putBoolean("enabled", mEnabled);
        outState.putBoolean("singleAlbum", isSingleAlbum);
        outState.putString("originalPath", originalPath);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending info fetch so its callback does not write into views after the fragment
        // is destroyed.
        if (mGetShareInfoDisposable != null) {
            mGetShareInfoDisposable.dispose();
            mGetShareInfoDisposable = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentPublicShareLinkBinding binding = FragmentPublicShareLinkBinding.inflate(inflater);
        View view = binding.getRoot();
        bindView(binding);

        /* Setup for tablet mode */
        if (getResources().getBoolean(R.bool.large_screen)) {
            // On large screens the root view gets a minimum width and height from dimension
            // resources.
            view.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.dialog_min_height));
            view.setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.dialog_min_width));
        }

        return view;
    }

    /**
     * Caches the binding's views in fields used by everything below; it has to run in onCreateView
     * before onViewCreated calls setupViews.
     */
    private void bindView(FragmentPublicShareLinkBinding binding) {
        toolbar = binding.toolbarContainer.toolbar;

        mEnableSwitch = binding.toggleIsEnable;
        mUrlText = binding.publicShareLinkUrl;
        btnCopy = binding.btnCopy;
        btnShare = binding.btnShare;

        mValidArea = binding.validPeriodArea;
        mShareLinkArea = binding.publicShareLinkArea;
        mNameInput = binding.shareNameInput;
        mEnablePeriodLayout = binding.layoutEnablePeriod;
        mStartDateLayout = binding.layoutStartDate;
        mStopDateLayout = binding.layoutStopDate;
        mStartDateTextView = binding.startTime;
        mStopDateTextView = binding.stopTime;
        mValidPeriodSwitch = binding.toggleIsPeriod;

        mShareLinkThumbArea = binding.shareLinkThumbArea;
        mShareLinkThumb = binding.shareLinkThumb;
        mShareLinkPhotoCount = binding.shareLinkPhotoCounts;
        mShareLinkVideoCount = binding.shareLinkVideoCounts;

        binding.btnCopy.setOnClickListener(v -> onClickCopy());
        binding.btnShare.setOnClickListener(v -> onClickShare());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Only edit-mode instances have a listener, so create-mode dismissal reports to no one.
        if (mListener != null) {
            mListener.onDialogDismiss();
        }
        super.onDismiss(dialog);
    }

    private void setupViews() {
        toolbar.setTitle(R.string.public_share_link);
        toolbar.setNavigationIcon(R.drawable.tool_close);
        toolbar.setNavigationOnClickListener((v) -> dismiss());
        toolbar.inflateMenu(R.menu.share_link_settings_menu);
        // Only menu_done is handled; it validates, sends any rename or edit, and closes.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_done) {
                    PublicShareLinkFragment.this.onClickDone();
                }
                return false;
            }
        });

        // A name is known in EDIT mode and for a single album, so it is prefilled there;
        // multi-item create leaves the field empty.
        if (mMode == Mode.EDIT || (mMode == Mode.CREATE && isSingleAlbum)) {
            mNameInput.setText(mName);
        }

        mStartDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicShareLinkFragment.this.showStartDatePicker();
            }
        });
        mStopDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicShareLinkFragment.this.showStopDatePicker();
            }
        });
        // Only shows or hides the date rows. The dates keep their text, so switching the period
        // back on shows the same range again.
        mValidPeriodSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mStartDateLayout.setVisibility(View.VISIBLE);
                    mStopDateLayout.setVisibility(View.VISIBLE);
                } else {
                    mStartDateLayout.setVisibility(View.GONE);
                    mStopDateLayout.setVisibility(View.GONE);
                }
            }
        });
        // The listener is attached before setChecked(mEnabled) so the initial state goes through
        // onEnableCheckedChanged. A CheckBox-style switch fires only on change, so
        // setChecked(false) does nothing, and when mEnabled is true no request is sent because
        // mEnabled already matches. initViews runs afterwards and sets visibility again by mode.
        mEnableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onEnableCheckedChanged(isChecked);
            }
        });
        mEnableSwitch.setChecked(mEnabled);
        // The thumbnail uses only the first item; the counts cover the whole list.
        if (imageItemList != null && imageItemList.size() > 0) {
            mShareLinkThumbArea.setVisibility(View.VISIBLE);
            int thumbType = Common.getSmallThumbType(getContext());
            FrescoUtil.showSmallPhoto(mShareLinkThumb, imageItemList.get(0), thumbType);

            calculatePhotoVideoCount();
        } else {
            mShareLinkThumbArea.setVisibility(View.GONE);
        }
        initViews();
    }

    /**
     * Counts VIDEO and PHOTO items; items of any other type are counted in neither. For 3 photos
     * and 1 video, the photo line uses str_multi_photos with "3" in place of the count tag, and
     * the video line uses str_one_video with "1". A zero count hides its line.
     */
    private void calculatePhotoVideoCount() {
        int photoCount = 0;
        int videoCount = 0;
        for (ImageItem item : imageItemList) {
            if (item.getItemType() == AlbumItem.ItemType.VIDEO) {
                videoCount++;
            } else if (item.getItemType() == AlbumItem.ItemType.PHOTO) {
                photoCount++;
            }
        }
        if (photoCount <= 0) {
            mShareLinkPhotoCount.setVisibility(View.GONE);
        } else {
            int stringId = (photoCount == 1) ? R.string.str_one_photo : R.string.str_multi_photos;
            String photoText = getContext().getString(stringId).replace("[__COUNT__]", String.valueOf(photoCount));
            mShareLinkPhotoCount.setVisibility(View.VISIBLE);
            mShareLinkPhotoCount.setText(photoText);
        }

        if (videoCount <= 0) {
            mShareLinkVideoCount.setVisibility(View.GONE);
        } else {
            int stringId = (videoCount == 1) ? R.string.str_one_video : R.string.str_multi_videos;
            String videoText = getContext().getString(stringId).replace("[__COUNT__]", String.valueOf(videoCount));
            mShareLinkVideoCount.setVisibility(View.VISIBLE);
            mShareLinkVideoCount.setText(videoText);
        }
    }

    private void onEnableCheckedChanged(boolean checked) {
        if (checked) {
            // The name must be non-blank after trimming. If it is blank, the error is shown and
            // the switch is set back to off, which re-enters this method with false and hides the
            // link areas.
            String shareName = mNameInput.getText().toString().trim();
            if(TextUtils.isEmpty(shareName)){
                String errorMessage = getString(R.string.cannot_be_empty)
                        .replace("[__TAG__]", getString(R.string.shared_album_name));
                showError(errorMessage);
                mEnableSwitch.setChecked(false);
                return;
            }

            // A request goes out only when the switch moves away from a disabled state. In EDIT,
            // editShareLink(true) copies the switch into mEnabled at once; in CREATE, mEnabled
            // becomes true only when the create succeeds.
            if (!mEnabled) {
                if(mMode == Mode.CREATE){
                    createShareLink();
                } else {
                    editShareLink(true);
                }
            }
            mShareLinkArea.setVisibility(View.VISIBLE);
            mValidArea.setVisibility(View.VISIBLE);
            mEnablePeriodLayout.setVisibility(View.VISIBLE);

            // The date rows follow the period switch rather than always showing, so a period that
            // was switched off stays hidden.
            if (mValidPeriodSwitch.isChecked()) {
                mStartDateLayout.setVisibility(View.VISIBLE);
                mStopDateLayout.setVisibility(View.VISIBLE);
            } else {
                mStartDateLayout.setVisibility(View.GONE);
                mStopDateLayout.setVisibility(View.GONE);
            }

        } else {
            // Turning the switch off only hides views and sends nothing. The disable reaches the
            // server when Done calls editShareLink(false), which copies the switch into mEnabled.
            mShareLinkArea.setVisibility(View.GONE);
            mValidArea.setVisibility(View.GONE);
            mStartDateLayout.setVisibility(View.GONE);
            mStopDateLayout.setVisibility(View.GONE);
            mEnablePeriodLayout.setVisibility(View.GONE);
        }
    }

    /**
     * An expired stop date is checked first, and isEndDateNotBeforeToday shows its own error. The
     * dialog stays open in that case and when a CREATE name is empty. Otherwise, if a link id
     * exists, rename and edit are started and the dialog closes at once.
     */
    private void onClickDone() {
        if (mValidPeriodSwitch.isChecked() && !isEndDateNotBeforeToday()) {
            return;
        }
        if (mMode == Mode.CREATE && TextUtils.isEmpty(mNameInput.getText().toString())) {
            String errorMessage = getString(R.string.cannot_be_empty)
                    .replace("[__TAG__]", getString(R.string.shared_album_name));
            showError(errorMessage);
        } else {
            if (mId != null) {
                renameShareLink();
                editShareLink(false);
            }
            dismiss();
        }
    }


    /**
     * CREATE hides the link and period areas and seeds default dates. EDIT shows both areas and
     * disables copy and share until getShareInfoByID enables them from the link's status.
     */
    private void initViews() {
        if (mMode == Mode.CREATE) {
            mShareLinkArea.setVisibility(View.GONE);
            mValidArea.setVisibility(View.GONE);
            initStartEndDate();
            mValidPeriodSwitch.setChecked(false);
            mStartDateLayout.setVisibility(View.GONE);
            mStopDateLayout.setVisibility(View.GONE);
        } else if (mMode == Mode.EDIT) {
            mShareLinkArea.setVisibility(View.VISIBLE);
            mValidArea.setVisibility(View.VISIBLE);
            btnCopy.setEnabled(false);
            btnShare.setEnabled(false);

            // The period switch is on only when both strings differ from "0"; otherwise the
            // default range is seeded and the period switch is off.
            if (!"0".equals(mInitStartDate) && !"0".equals(mInitStopDate)) {
                mValidPeriodSwitch.setChecked(true);
                mStartDateLayout.setVisibility(View.VISIBLE);
                mStopDateLayout.setVisibility(View.VISIBLE);
                mStartDateTextView.setText(mInitStartDate);
                mStopDateTextView.setText(mInitStopDate);
            } else {
                initStartEndDate();
                mValidPeriodSwitch.setChecked(false);
                mStartDateLayout.setVisibility(View.GONE);
                mStopDateLayout.setVisibility(View.GONE);
            }

            // The URL is fetched only for a link that is already enabled.
            if (mEnabled) {
                getShareInfoByID(mId);
            }
        }
    }

    /**
     * Seeds the range as today through today plus six days. Calendar.add carries over month and
     * year, so day 28 of a 31-day month gives day 3 of the next month.
     */
    private void initStartEndDate() {
        Calendar calendar = Calendar.getInstance();
        long currentTime = System.currentTimeMillis();
        calendar.setTimeInMillis(currentTime);
        int mYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based; adding one gives the 1 to 12 value that setStartDate and
        // setStopDate expect.
        int mMonth = calendar.get(Calendar.MONTH) + 1;
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        setStartDate(mYear, mMonth, mDay);

        calendar.add(Calendar.DAY_OF_MONTH, 6);
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH) + 1;
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        setStopDate(mYear, mMonth, mDay);
    }

    /**
     * The picker opens on the date currently shown, passing Calendar's zero-based month straight
     * to DatePickerDialog without adding one. If the text does not parse, the trace is printed and
     * no picker opens.
     */
    private void showStartDatePicker() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        String startDate = mStartDateTextView.getText().toString();
        try {
            calendar.setTime(sdf.parse(startDate));
            StartDatePickerFragment datePickerDialog = StartDatePickerFragment.newInstance(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    this);
            // It is shown with the child fragment manager so the picker can reach this fragment
            // through getParentFragment.
            datePickerDialog.show(getChildFragmentManager(), "StartDatePicker");
        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    private void showStopDatePicker() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        String stopDate = mStopDateTextView.getText().toString();
        try {
            calendar.setTime(sdf.parse(stopDate));
            StopDatePickerFragment datePickerDialog = StopDatePickerFragment.newInstance(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    this);
            datePickerDialog.show(getChildFragmentManager(), "StopDatePicker");
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * month is one-based here, already converted by the caller.
     */
    private void setStartDate(int year, int month, int day) {
        String dateString = getFormatDate(year, month, day);
        mStartDateTextView.setText(dateString);
    }

    private void setStopDate(int year, int month, int day) {
        String dateString = getFormatDate(year, month, day);
        mStopDateTextView.setText(dateString);
    }

    /**
     * Zero-pads month and day, so month 3 and day 5 become "03" and "05", matching the yyyy-MM-dd
     * pattern used when the text is parsed back.
     */
    private String getFormatDate(int year, int month, int day){
        return String.format(Locale.US, "%d-%02d-%02d", year, month, day);
    }

    /**
     * Picker for the stop date. The chosen date must be today or later and not before the current
     * start date; otherwise an error is shown and the stop text is left unchanged.
     */
    public static class StopDatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        /**
         * Zero-based month and the day the dialog opens on, as required by DatePickerDialog.
         */
        private int year;
        private int month;
        private int day;
        /**
         * Set by the first onDateSet and never reset, so each instance applies at most one date.
         */
        private boolean isDateSeted;
        private PublicShareLinkFragment mFragment;

        public static StopDatePickerFragment newInstance(int year, int month, int day,
                                                               PublicShareLinkFragment fragment) {
            StopDatePickerFragment f = new StopDatePickerFragment();
            f.year = year;
            f.month = month;
            f.day = day;
            f.isDateSeted = false;
            f.mFragment = fragment;
            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            if (isDateSeted) {
                // Handle only the first callback.
                return;
            }
            isDateSeted = true;
            // The parent is looked up again rather than relying on the reference stored in
            // newInstance, which is not kept when the picker is recreated.
            mFragment = (PublicShareLinkFragment) getParentFragment();

            // DatePicker reports a zero-based month; adding one matches the one-based values
            // compared below and passed to setStopDate.
            monthOfYear = monthOfYear+1;

            Calendar calendar = Calendar.getInstance();
            long currentTime = System.currentTimeMillis();
            calendar.setTimeInMillis(currentTime);
            int mYear = calendar.get(Calendar.YEAR);
            int mMonth = calendar.get(Calendar.MONTH) +1;
            int mDay = calendar.get(Calendar.DAY_OF_MONTH);

            // Today is the start bound, so the same day passes and any earlier day is rejected.
            if (!mFragment.isValidEndDay(mYear, mMonth, mDay, year, monthOfYear, dayOfMonth)) {
                mFragment.showError(R.string.error_exp_before_today);
                return;
            }

            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String startDate = mFragment.mStartDateTextView.getText().toString();
                cal.setTime(sdf.parse(startDate));
                int startYear = cal.get(Calendar.YEAR);
                int startMonth = cal.get(Calendar.MONTH)+1;
                int startDay = cal.get(Calendar.DAY_OF_MONTH);

                // A stop date equal to the start date passes; for example a start on day 10 and a
                // stop on day 9 of the same month fails.
                if(!mFragment.isValidEndDay(startYear, startMonth, startDay, year, monthOfYear, dayOfMonth)) {
                    mFragment.showError(R.string.error_date_invalid_from_to);
                    return;
                }

                mFragment.setStopDate(year, monthOfYear, dayOfMonth);
            }catch (ParseException e) {
                mFragment.setStopDate(year, monthOfYear, dayOfMonth);
            }
        }
    }

    /**
     * Picker for the start date. It only checks that the chosen date is not after the current stop
     * date; a start date in the past is allowed.
     */
    public static class StartDatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        private int year;
        private int month;
        private int day;
        private boolean isDateSeted;
        private PublicShareLinkFragment mFragment;

        public static StartDatePickerFragment newInstance(int year, int month, int day,
                                                               PublicShareLinkFragment fragment) {
            StartDatePickerFragment f = new StartDatePickerFragment();
            f.year = year;
            f.month = month;
            f.day = day;
            f.isDateSeted = false;
            f.mFragment = fragment;
            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            if (isDateSeted) {
                // Handle only the first callback.
                return;
            }
            isDateSeted = true;
            // The parent is looked up again for the same reason as in the stop picker.
            mFragment = (PublicShareLinkFragment) getParentFragment();

            monthOfYear = monthOfYear+1;

            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String stopDate = mFragment.mStopDateTextView.getText().toString();
                cal.setTime(sdf.parse(stopDate));
                int stopYear = cal.get(Calendar.YEAR);
                int stopMonth = cal.get(Calendar.MONTH)+1;
                int stopDay = cal.get(Calendar.DAY_OF_MONTH);

                // The chosen start is passed as the lower bound and the shown stop as the upper
                // one, so a start on the stop day passes.
                if(!mFragment.isValidEndDay(year, monthOfYear, dayOfMonth, stopYear, stopMonth, stopDay)) {
                    mFragment.showError(R.string.error_date_invalid_from_to);
                    return;
                }

                mFragment.setStartDate(year, monthOfYear, dayOfMonth);
            }catch (ParseException e) {
                // If the stop text does not parse, the start date is accepted without comparison.
                mFragment.setStartDate(year, monthOfYear, dayOfMonth);
            }
        }
    }

    /**
     * Resolves the string resource and shows it through the String overload.
     */
    private void showError(int StringId) {
        showError(getString(StringId));
    }

    /**
     * Shows a modal alert on the host activity with an OK button only, which just closes it.
     */
    private void showError(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.error)
                .setMessage(errorMessage)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Compares the dates field by field: year, then month, then day. It returns true when the end
     * is on or after the start. For example, start month 5 day 20 and end month 6 day 1 of the
     * same year passes at the month check, while end month 5 day 19 fails at the day check.
     */
    private boolean isValidEndDay(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {
        if(endYear < startYear ||
            endYear == startYear && endMonth < startMonth ||
            endYear == startYear && endMonth == startMonth && endDay < startDay) {
            return false;
        }
        return true;
    }

    /**
     * Checks that the shown stop date is today or later, showing the error itself; an unparsable
     * stop text also returns false.
     */
    private boolean isEndDateNotBeforeToday() {
        Calendar calendar = Calendar.getInstance();
        long currentTime = System.currentTimeMillis();
        calendar.setTimeInMillis(currentTime);
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH) +1;
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar calendar2 = Calendar.getInstance();
        String endDate = mStopDateTextView.getText().toString();
        try {
            calendar2.setTime(sdf.parse(endDate));
            int endYear = calendar2.get(Calendar.YEAR);
            int endMonth = calendar2.get(Calendar.MONTH) + 1;
            int endDay = calendar2.get(Calendar.DAY_OF_MONTH);

            if(!isValidEndDay(mYear, mMonth, mDay, endYear, endMonth, endDay)) {
                showError(R.string.error_exp_before_today);
                return false;
            } else {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Trims the name and joins the ids with commas, so ids a and b are sent as "a,b". Any earlier
     * create still pending is disposed first.
     */
    private void createShareLink() {
        final String shareName = mNameInput.getText().toString().trim();
        final String itemsId = StringUtils.join(mItemIdList, ",");
        if (mCreateDisposable != null) {
            mCreateDisposable.dispose();
            mCreateDisposable = null;
        }

        mCreateDisposable = Single.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return connectionManager.createPublicSharing(shareName, itemsId, isSingleAlbum);
            }
        }).subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe((shareId) -> {
                    // On success the new id, the enabled state and the name are stored before
                    // editShareLink(true) pushes the period and then fetches the URL.
                    mId = shareId;
                    mEnabled = true;
                    mName = shareName;
                    SynologyLog.d(" createPublicSharing success " +
                            ", id = " + mId +
                            " , isSingleAlbum = " + isSingleAlbum);
                    // A new link changes the shared-albums listing, so the cached entry is marked
                    // dirty.
                    setSharedAlbumDirty();
                    editShareLink(true);
                }, (error) -> {
                    // Server errors show their mapped message resource in an alert; any other
                    // error is shown as a toast.
                    if (error instanceof WebApiException) {
                        WebApiException ex = (WebApiException) error;
                        int errorId = ex.getErrorStrId();
                        ex.printStackTrace();
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.error)
                                .setMessage(errorId)
                                .setPositiveButton(R.string.ok, null)
                                .create()
                                .show();
                    } else {
                        ToastHelper.showError(getContext(), error);
                    }
                    // Setting the switch back to off hides the link areas. mEnabled is still
                    // false, so no further request follows.
                    mEnableSwitch.setChecked(false);
                });
    }

    /**
     * Empties the cached album stored under the shared-albums key and flags it dirty; if nothing
     * is cached under that key, nothing happens.
     */
    private void setSharedAlbumDirty() {
        AlbumItem.Album album = AlbumImageManager.getInstance().get("[__SharedAlbums__]");
        if (album != null) {
            album.clear();
            album.setDirty(true);
        }
    }

    private void renameShareLink() {
        final String shareName = mNameInput.getText().toString().trim();
        // A rename is sent only when both the old and the new name are non-empty and they differ
        // after trimming. A successful result is ignored and only errors are toasted.
        if (!TextUtils.isEmpty(mName) &&
                !TextUtils.isEmpty(shareName) &&
                !shareName.equals(mName.trim()) ) {
            if (mRenameDisposable != null) {
                mRenameDisposable.dispose();
                mRenameDisposable = null;
            }

            mRenameDisposable = Single.fromCallable(new Callable<Common.ConnectionInfo>() {
                @Override
                public Common.ConnectionInfo call() throws Exception {
                    return connectionManager.renamePublicSharing(mId, shareName);
                }
            }).subscribeOn(SchedulerProvider.io())
                    .observeOn(SchedulerProvider.ui())
                    .subscribe(new Consumer<Common.ConnectionInfo>() {
                        @Override
                        public void accept(Common.ConnectionInfo connectionInfo) throws Exception {

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable error) throws Exception {
                            ToastHelper.showError(getContext(), error);
                        }
                    });
        }
    }

    private void editShareLink(boolean shouldGetShareInfo) {
        // With the period switch off, "0" is sent for both dates, the same value initViews reads
        // as no period.
        final boolean isPeriodChecked = mValidPeriodSwitch.isChecked();
        final String dateStart;
        final String dateEnd;

        if (isPeriodChecked) {
            dateStart = (String) mStartDateTextView.getText();
            dateEnd = (String) mStopDateTextView.getText();
        } else {
            dateStart = "0";
            dateEnd = "0";
        }
        boolean isEnableSwitchChecked = mEnableSwitch.isChecked();
        // Copies the switch into mEnabled and, when the two differ, marks the shared albums dirty
        // first. After a create, both are already true, so nothing is marked a second time.
        if (mEnabled != isEnableSwitchChecked) {
            setSharedAlbumDirty();
            mEnabled = isEnableSwitchChecked;
        }
        SynologyLog.d(" editShareLink start" +
                ", id = " + mId +
                " , mEnabled = " + mEnabled);


        if (mEditDisposable != null) {
            mEditDisposable.dispose();
            mEditDisposable = null;
        }

        mEditDisposable = Single.fromCallable(new Callable<PublicSharingDetailVo.Detail>() {
            @Override
            public PublicSharingDetailVo.Detail call() throws Exception {
                return connectionManager.editPublicSharing(mId, mEnabled, dateStart, dateEnd);
            }
        }).subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(new Consumer<PublicSharingDetailVo.Detail>() {
                    @Override
                    public void accept(PublicSharingDetailVo.Detail detail) throws Exception {
                        SynologyLog.d(" editShareLink success " +
                                ", id = " + mId +
                                " , mEnabled = " + mEnabled +
                                " , getShareInfo = " + shouldGetShareInfo);
                        // The URL is fetched again only when the link ended up enabled and the
                        // caller asked for it; Done passes false because the dialog is closing.
                        if (mEnabled && shouldGetShareInfo) {
                            getShareInfoByID(mId);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        ToastHelper.showError(getContext(), error);
                    }
                });
    }

    /**
     * Appends each item's URL, or the invalid-link label, to one string. With one item, a "valid"
     * status and a non-empty URL give white text with copy and share enabled; anything else gives
     * red text with both disabled. With several items the entries run together and the last one
     * sets the colour and the buttons.
     */
    private void setShareText(List<ShareLinkItem> shareLinkItems) {
        StringBuilder shareLinks = new StringBuilder();
        for (ShareLinkItem item : shareLinkItems) {
            if (item.getShareStatus().equals("valid") && !TextUtils.isEmpty(item.getLinkUrl())) {
                shareLinks.append(item.getLinkUrl());
                mUrlText.setTextColor(getResources().getColor(R.color.white));
                btnCopy.setEnabled(true);
                btnShare.setEnabled(true);
            } else {
                shareLinks.append(getString(R.string.invalid_link));
                mUrlText.setTextColor(getResources().getColor(R.color.logout_red));
                btnCopy.setEnabled(false);
                btnShare.setEnabled(false);
            }
        }
        mUrlText.setText(shareLinks.toString());
    }

    /**
     * Disposes any earlier fetch, loads the link items on the io scheduler and renders them with
     * setShareText. A failure prints the trace and shows a fixed toast.
     */
    private void getShareInfoByID(final String shareId) {
        if (mGetShareInfoDisposable != null) {
            mGetShareInfoDisposable.dispose();
            mGetShareInfoDisposable = null;
        }

        SynologyLog.d(" getShareInfoByID start, shareId = " + shareId);


        mGetShareInfoDisposable = Single.fromCallable(new Callable<List<ShareLinkItem>>() {
            @Override
            public List<ShareLinkItem> call() throws Exception {
                return connectionManager.getShareInfoByID(shareId);
            }
        }).subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(new Consumer<List<ShareLinkItem>>() {
                    @Override
                    public void accept(List<ShareLinkItem> shareLinkItems) throws Exception {
                        setShareText(shareLinkItems);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "showShareLink error", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Copies whatever mUrlText shows, which is a real URL only when setShareText has enabled the
     * button. If there is no clipboard service it returns without a message.
     */
    private void onClickCopy() {
        String url = mUrlText.getText().toString();
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if(clipboard == null) {
            return;
        }
        ClipData clip = ClipData.newPlainText(getContext().getString(R.string.public_share_link),  url);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getContext(), R.string.copy_link_message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the shown URL as plain text with the link title as subject, through a chooser so the
     * user picks the app.
     */
    private void onClickShare() {
        String url = mUrlText.getText().toString();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.public_share_link));
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
    }
}
