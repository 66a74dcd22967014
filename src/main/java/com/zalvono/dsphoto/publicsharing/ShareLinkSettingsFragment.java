/*
 * Shows a dialog for setting up a public share link, either creating one for one album or several
 * items, or editing an existing one. The link has a name, an enabled switch and an optional
 * validity period with start and stop dates. A factory method fills the fields, onCreate restores
 * them after recreation, and setupViews wires the widgets; OK checks the input and then runs
 * updateShareLink. That method runs a background task that creates or renames the share, applies
 * its settings, fetches its links and shows them. The dates live only as yyyy-MM-dd text in two
 * text views; the nested picker dialogs write to these views, and the checks and the task read
 * from them.
 */
package com.zalvono.dsphoto.publicsharing;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvono.dsphoto.AlbumImageManager;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.DialogDismissListener;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.ShareLinkItem;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.net.WebApiConnectionManager;
import com.zalvono.dsphoto.net.WebApiException;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

/**
 * Every field is set by one of the static factory methods, so those methods are the intended way
 * to build this dialog; the no-argument constructor alone leaves the mode null and no branch in
 * initViews applies.
 */
public class ShareLinkSettingsFragment extends DialogFragment {
    private EditText mNameInput;
    private View mStartDateLayout;
    private TextView mStartDateTextView;
    private View mStopDateLayout;
    private TextView mStopDateTextView;
    private CompoundButton mEnableSwitch;
    private CompoundButton mValidPeriodSwitch;
    private View mEnablePeriodLayout;
    private TextView mOK;
    private TextView mCancel;

    private Toolbar mToolbar;

    /**
     * Item ids that are joined with commas and sent when a share is created; in edit mode it stays
     * null and is not read.
     */
    private List<String> mItemIdList;
    private String mName;
    /**
     * Start and stop dates passed in for edit mode; the text "0" in either one means the share has
     * no validity period (see initViews).
     */
    private String mInitStartDate;
    private String mInitStopDate;
    /**
     * The enabled state as last applied; the task compares it with the switch to detect a change,
     * then updates it to match.
     */
    private boolean mEnabled;
    /**
     * The share id. In create mode it is empty until createPublicSharing returns, and that result
     * is then used by the edit and fetch calls.
     */
    private String mId;
    private Mode mMode;
    /**
     * Only the edit factory sets this listener, and onSaveInstanceState does not store it, so
     * after recreation it is null and onDismiss skips it.
     */
    private DialogDismissListener mListener;
    private boolean isSingleAlbum;
    private String originalPath;

    /**
     * Restores the fields under the same keys that onSaveInstanceState writes; a key renamed in
     * only one of the two places comes back as null or false.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // Large screens keep the dialog's current theme; other screens switch to the app theme.
        // Both use no title bar, because the layout has its own toolbar.
        boolean isLargeScreen = getResources().getBoolean(R.bool.large_screen);
        int themeId = getTheme();
        if (!isLargeScreen) {
            themeId = R.style.Theme_DSphoto;
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, themeId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mode", mMode);
        // The bundle takes only an ArrayList, so the list is copied into one; a null list is
        // stored as null.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_options, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    /**
     * Builds a single-album create dialog: a one-item id list, a prefilled name, and the album
     * path that setupViews shows.
     */
    public static ShareLinkSettingsFragment newCreateShareInstance(String id, String originalPath, String defaultName) {
        ShareLinkSettingsFragment shareFragment = new ShareLinkSettingsFragment();
        List<String> itemIdList = new ArrayList<>();
        itemIdList.add(id);
        shareFragment.mItemIdList = itemIdList;
        shareFragment.mMode = Mode.CREATE;
        shareFragment.isSingleAlbum = true;
        shareFragment.mEnabled = true;
        shareFragment.originalPath = originalPath;
        shareFragment.mName = defaultName;
        return shareFragment;
    }

    /**
     * Builds a create dialog for several items: no name is prefilled and no path is shown. The
     * caller's list is stored as the same reference, not copied.
     */
    public static ShareLinkSettingsFragment newCreateShareInstance(List<String> itemIdList) {
        ShareLinkSettingsFragment shareFragment = new ShareLinkSettingsFragment();
        shareFragment.mItemIdList = itemIdList;
        shareFragment.mMode = Mode.CREATE;
        shareFragment.isSingleAlbum = false;
        shareFragment.mEnabled = true;
        return shareFragment;
    }

    /**
     * Builds an edit dialog for an existing share id; no item list is needed because the task only
     * renames and edits by id.
     */
    public static ShareLinkSettingsFragment newEditShareInstance(String id, String name, boolean enabled, String startDate, String stopDate, DialogDismissListener listener, String originalPath, boolean isSingleAlbum) {
        ShareLinkSettingsFragment shareFragment = new ShareLinkSettingsFragment();
        shareFragment.mId = id;
        shareFragment.mName = name;
        shareFragment.mEnabled = enabled;
        shareFragment.mInitStartDate = startDate;
        shareFragment.mInitStopDate = stopDate;
        shareFragment.mMode = Mode.EDIT;
        shareFragment.mListener = listener;
        shareFragment.originalPath = originalPath;
        shareFragment.isSingleAlbum = isSingleAlbum;
        return shareFragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs the listener before the framework dismiss handling.
        if (mListener != null) {
            mListener.onDialogDismiss();
        }
        super.onDismiss(dialog);
    }

    private void setupViews(View rootView) {
        ((TextView) rootView.findViewById(R.id.original_path)).setText(originalPath);
        // The path block appears only for a single album, and the hint only when such a share is
        // being created.
        rootView.findViewById(R.id.original_path_block).setVisibility(isSingleAlbum ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.hint_skip_sub_album).setVisibility(isSingleAlbum && Mode.CREATE.equals(mMode) ? View.VISIBLE : View.GONE);
        mNameInput = (EditText) rootView.findViewById(R.id.share_name_input);
        mEnablePeriodLayout = rootView.findViewById(R.id.layout_enable_period);
        mStartDateLayout = rootView.findViewById(R.id.layout_start_date);
        mStopDateLayout = rootView.findViewById(R.id.layout_stop_date);
        mStartDateTextView = (TextView) rootView.findViewById(R.id.start_time);
        mStopDateTextView = (TextView) rootView.findViewById(R.id.stop_time);
        mEnableSwitch = (CompoundButton) rootView.findViewById(R.id.toggle_is_enable);
        mValidPeriodSwitch = (CompoundButton) rootView.findViewById(R.id.toggle_is_period);
        mOK = (TextView) rootView.findViewById(R.id.AlbumList_BtnOK);
        mCancel = (TextView) rootView.findViewById(R.id.AlbumList_BtnCancel);

        mToolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.link_settings);

        // The name is prefilled in edit mode and in single-album create; a multi-item create
        // starts with an empty name field.
        if (mMode == Mode.EDIT || (mMode == Mode.CREATE && isSingleAlbum)) {
            mNameInput.setText(mName);
        }

        // OK is enabled only while the name field is non-empty, checked once here and then on each
        // text change.
        mOK.setEnabled(!StringUtils.isEmpty(mNameInput.getText()));
        mNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringUtils.isEmpty(s)) {
                    mOK.setEnabled(false);
                } else {
                    mOK.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mStartDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartDatePicker();
            }
        });

        mStopDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStopDatePicker();
            }
        });

        // Shows the date rows only while the period switch is on.
        mValidPeriodSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mStartDateLayout.setVisibility(View.VISIBLE);
                    mStopDateLayout.setVisibility(View.VISIBLE);
                } else {
                    mStartDateLayout.setVisibility(View.GONE);
                    mStopDateLayout.setVisibility(View.GONE);
                }
            }
        });

        // The initial state is set before the listener is attached, so setting it does not run
        // that listener.
        mEnableSwitch.setChecked(mEnabled);
        // Turning the link off hides the period section and the dates; turning it on brings the
        // date rows back according to the period switch.
        mEnableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mEnablePeriodLayout.setVisibility(View.VISIBLE);
                    if (mValidPeriodSwitch.isChecked()) {
                        mStartDateLayout.setVisibility(View.VISIBLE);
                        mStopDateLayout.setVisibility(View.VISIBLE);
                    } else {
                        mStartDateLayout.setVisibility(View.GONE);
                        mStopDateLayout.setVisibility(View.GONE);
                    }
                } else {
                    mStartDateLayout.setVisibility(View.GONE);
                    mStopDateLayout.setVisibility(View.GONE);
                    mEnablePeriodLayout.setVisibility(View.GONE);
                }
            }
        });

        mOK.setText(R.string.next);
        mOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: the stop date (only if a period is set), then the name
                // (only in create mode), then the update. A name of only spaces passes here and is
                // trimmed in the task.
                if (mValidPeriodSwitch.isChecked() && !ShareLinkSettingsFragment.this.isEndDateNotBeforeToday()) {
                    return;
                }
                if (Mode.CREATE == mMode) {
                    String name = mNameInput.getText().toString();
                    if (TextUtils.isEmpty(name)) {
                        // Puts the localized word for name into the placeholder tag of the generic
                        // cannot-be-empty message.
                        String msg = getString(R.string.cannot_be_empty).replace("[__TAG__]", getString(R.string.name));
                        showError(msg);
                        return;
                    }
                }
                ShareLinkSettingsFragment.this.updateShareLink();
            }
        });

        mCancel.setText(R.string.cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareLinkSettingsFragment.this.dismiss();
            }
        });

        // Runs after the listeners are attached, so it applies the first visibility of the date
        // rows through the same widgets.
        initViews();
    }

    /**
     * Create mode starts with dates from today to six days later, with the period off and the rows
     * hidden. Edit mode shows the saved dates unchanged unless either date is "0".
     */
    private void initViews() {
        if (mMode == Mode.CREATE) {
            initStartEndDate();
            mValidPeriodSwitch.setChecked(false);
            mStartDateLayout.setVisibility(View.GONE);
            mStopDateLayout.setVisibility(View.GONE);
        } else if (mMode == Mode.EDIT) {
            if ("0".equals(mInitStartDate) || "0".equals(mInitStopDate)) {
                initStartEndDate();
                mValidPeriodSwitch.setChecked(false);
                mStartDateLayout.setVisibility(View.GONE);
                mStopDateLayout.setVisibility(View.GONE);
            } else {
                mValidPeriodSwitch.setChecked(true);
                mStartDateLayout.setVisibility(View.VISIBLE);
                mStopDateLayout.setVisibility(View.VISIBLE);
                mStartDateTextView.setText(mInitStartDate);
                mStopDateTextView.setText(mInitStopDate);
            }
        }
    }

    /**
     * Calendar months count from zero, so one is added for display. Adding 6 days rolls over as
     * needed; day 28 of a 30-day month gives day 4 of the next month.
     */
    private void initStartEndDate() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int nowYear = c.get(Calendar.YEAR);
        int nowMonth = c.get(Calendar.MONTH) + 1;
        int nowDay = c.get(Calendar.DAY_OF_MONTH);
        setStartDate(nowYear, nowMonth, nowDay);

        c.add(Calendar.DAY_OF_MONTH, 6);
        int laterYear = c.get(Calendar.YEAR);
        int laterMonth = c.get(Calendar.MONTH) + 1;
        int laterDay = c.get(Calendar.DAY_OF_MONTH);
        setStopDate(laterYear, laterMonth, laterDay);
    }

    /**
     * Reads the current start text back into a Calendar. The picker gets the zero-based month that
     * DatePickerDialog expects. If the text does not parse, the error is only logged and no picker
     * opens.
     */
    private void showStartDatePicker() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar c = Calendar.getInstance();

        final String startDate = mStartDateTextView.getText().toString();

        try {
            c.setTime(sdf.parse(startDate));
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // The picker is added to the child fragment manager, so the picker can fall back on
            // getParentFragment to find this dialog.
            DialogFragment newFragment = StartDatePickerFragment.newInstance(year, month, day, ShareLinkSettingsFragment.this);
            newFragment.show(getChildFragmentManager(), "StartDatePicker");
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Works like showStartDatePicker but for the stop date text view.
     */
    private void showStopDatePicker() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar c = Calendar.getInstance();
        final String startDate = mStopDateTextView.getText().toString();
        try {
            c.setTime(sdf.parse(startDate));
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DialogFragment newFragment = StopDatePickerFragment.newInstance(year, month, day, ShareLinkSettingsFragment.this);
            newFragment.show(getChildFragmentManager(), "StopDatePicker");
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the two dates by year, then month, then day, and returns false only when the end is
     * before the start; the same day counts as valid. For example, start month 3 day 10 against
     * end month 3 day 9 fails the third test, while end month 4 day 1 passes.
     */
    private boolean isValidEndDay(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {
        if (endYear < startYear)
            return false;
        if ((endYear == startYear) && (endMonth < startMonth))
            return false;
        if ((endYear == startYear) && (endMonth == startMonth) && (endDay < startDay))
            return false;
        return true;
    }

    private void setStartDate(int year, int month, int day) {
        String startDate = getFormatDate(year, month, day);
        mStartDateTextView.setText(startDate);
    }

    private void setStopDate(int year, int month, int day) {
        String stopDate = getFormatDate(year, month, day);
        mStopDateTextView.setText(stopDate);
    }

    /**
     * Pads month and day to two digits, for example month 3 and day 5 give "-03-05", which matches
     * the yyyy-MM-dd pattern used to parse the text back.
     */
    private String getFormatDate(int year, int month, int day) {
        return String.format(Locale.US, "%d-%02d-%02d", year, month, day);
    }

    /**
     * Checks that the stop date in the text view is today or later, and shows an error when it is
     * earlier. Text that does not parse also returns false, but only logs and shows no message.
     */
    private boolean isEndDateNotBeforeToday() {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        int nowYear = now.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH) + 1;
        int nowDay = now.get(Calendar.DAY_OF_MONTH);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar c = Calendar.getInstance();
        final String startDate = mStopDateTextView.getText().toString();
        try {
            c.setTime(sdf.parse(startDate));
            int endYear = c.get(Calendar.YEAR);
            int endMonth = c.get(Calendar.MONTH) + 1;
            int endDay = c.get(Calendar.DAY_OF_MONTH);
            if (isValidEndDay(nowYear, nowMonth, nowDay, endYear, endMonth, endDay))
                return true;
            else {
                showError(R.string.error_exp_before_today);
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A progress dialog covers the background task. Cancelling the dialog, for example with the
     * back key, cancels the task with interruption; touching outside it does not.
     */
    private void updateShareLink() {
        ProgressDialog dialog = new ProgressDialog(getActivity());

        final AsyncTask<Void, Void, List<ShareLinkItem>> updateLinkTask = new AsyncTask<Void, Void, List<ShareLinkItem>>() {
            // The value -1 means there is no specific message; onPostExecute uses it as an alert
            // title only when it is positive.
            int errorMessageId = -1;

            @Override
            protected List<ShareLinkItem> doInBackground(Void... params) {
                WebApiConnectionManager connectionManager = (WebApiConnectionManager) AbsConnectionManager.getInstance();
                // Joins the ids with commas, for example a list of "a" and "b" becomes "a,b".
                String itemId = StringUtils.join(mItemIdList, ",");
                // "0" for both dates means no period, the same value initViews treats as no period
                // when editing.
                String dateStart = "0";
                String dateEnd = "0";
                if (mValidPeriodSwitch.isChecked()) {
                    dateStart = (String) mStartDateTextView.getText();
                    dateEnd = (String) mStopDateTextView.getText();
                }
                try {
                    String trimedName = mNameInput.getText().toString().trim();
                    if (Mode.CREATE == mMode) {
                        // The new share id replaces mId, so the edit and fetch calls below work on
                        // the share just created.
                        mId = connectionManager.createPublicSharing(trimedName, itemId, isSingleAlbum);
                    } else if (!trimedName.equals(mName.trim())) {
                        Common.ConnectionInfo info = connectionManager.renamePublicSharing(mId, trimedName);
                        // A result other than SUCCESS is turned into an IOException, so it ends in
                        // the generic error path.
                        if (Common.ConnectionInfo.SUCCESS != info)
                            throw new IOException();
                    }
                    // When the enabled state changes, the cached album stored under the
                    // shared-albums key is cleared, and the new state is stored.
                    if (mEnabled != mEnableSwitch.isChecked()) {
                        AlbumItem.Album sharedAlbum = AlbumImageManager.getInstance().get("[__SharedAlbums__]");
                        if (sharedAlbum != null) {
                            sharedAlbum.clear();
                        }
                        mEnabled = mEnableSwitch.isChecked();
                    }
                    // Called in both modes, so the enabled flag and the dates are always sent,
                    // including right after a create.
                    connectionManager.editPublicSharing(mId, mEnabled, dateStart, dateEnd);

                    // The fetched link list is the success result; null from the catch paths below
                    // signals failure to onPostExecute.
                    return connectionManager.getShareInfoByID(mId);
                } catch (WebApiException e) {
                    // Only a WebApiException carries a message id to show; an IOException or
                    // JSONException falls back to the generic error.
                    errorMessageId = e.getErrorStrId();
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<ShareLinkItem> result) {
                dialog.dismiss();
                if (result != null) {
                    if (mEnabled) {
                        AlbumItem.Album sharedAlbum = AlbumImageManager.getInstance().get("[__SharedAlbums__]");
                        if (sharedAlbum != null) {
                            sharedAlbum.clear();
                        }
                        showShareLink(result);
                    }
                    dismiss();
                } else if (errorMessageId > 0)
                    new AlertDialog.Builder(getActivity())
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(errorMessageId)
                            .setPositiveButton(R.string.ok, null).create().show();
                else
                    showError(R.string.error);
            }
        };

        dialog.setMessage(getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                updateLinkTask.cancel(true);
            }
        });
        dialog.show();
        updateLinkTask.execute();
    }

    /**
     * Shows a string resource through the String overload.
     */
    private void showError(int StringId) {
        showError(getString(StringId));
    }

    /**
     * Shows a simple error alert with one OK button that just closes the alert.
     */
    private void showError(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.error)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The list is cast to Serializable to go into the bundle, so the returned list must be
     * serializable. It is shown in this dialog's own fragment manager, not the child one, so it
     * stays up when this dialog is dismissed right after.
     */
    private void showShareLink(List<ShareLinkItem> links) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ShowShareLinksFragment.KEY_LINK_LIST, (Serializable) links);
        DialogFragment fragment = ShowShareLinksFragment.newInstance(bundle);
        fragment.show(getFragmentManager(), null);
    }

    /**
     * Date picker for the start date. It opens at the given zero-based date and writes the chosen
     * date into the host only if the date is not after the current stop date.
     */
    public static class StartDatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        private int year;
        private int month;
        private int day;
        /**
         * Set on the first onDateSet call so that any later call for the same dialog does nothing.
         */
        private boolean isDateSeted;
        private ShareLinkSettingsFragment mFragment = null;

        /**
         * The month passed in is zero-based, as DatePickerDialog expects.
         */
        public static StartDatePickerFragment newInstance(int year, int month, int day, ShareLinkSettingsFragment fragment) {
            StartDatePickerFragment picker = new StartDatePickerFragment();
            picker.year = year;
            picker.month = month;
            picker.day = day;
            picker.isDateSeted = false;
            picker.mFragment = fragment;
            return picker;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if (isDateSeted) { //avoid onDateSet() being executed twice
                return;
            }

            isDateSeted = true;
            if (mFragment == null) {
                // The host reference is set only by newInstance and is not saved, so after
                // recreation it is found through the parent fragment, which works because the
                // picker is shown in the host's child manager.
                mFragment = (ShareLinkSettingsFragment) getParentFragment();
            }
            // Changes the picker's zero-based month to the one-based month that isValidEndDay and
            // getFormatDate use.
            monthOfYear += 1;
            try {
                Calendar c = Calendar.getInstance();
                final String endDate = mFragment.mStopDateTextView.getText().toString();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                c.setTime(sdf.parse(endDate));
                int endYear = c.get(Calendar.YEAR);
                int endMonth = c.get(Calendar.MONTH) + 1;
                int endDay = c.get(Calendar.DAY_OF_MONTH);
                // The chosen start date is checked against the stop date: a start date after the
                // stop date shows an error, and the text view is left unchanged.
                if (!mFragment.isValidEndDay(year, monthOfYear, dayOfMonth, endYear, endMonth, endDay)) {
                    mFragment.showError(R.string.error_date_invalid_from_to);
                    return;
                }

            } catch (ParseException e) {

            }
            mFragment.setStartDate(year, monthOfYear, dayOfMonth);
        }
    }

    /**
     * Date picker for the stop date. The chosen date must be today or later and not before the
     * current start date, in that order, before it is written into the host.
     */
    public static class StopDatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        private int year;
        private int month;
        private int day;
        private ShareLinkSettingsFragment mFragment = null;
        private boolean isDateSeted = false;

        public static StopDatePickerFragment newInstance(int year, int month, int day, ShareLinkSettingsFragment fragment) {
            StopDatePickerFragment picker = new StopDatePickerFragment();
            picker.year = year;
            picker.month = month;
            picker.day = day;
            picker.isDateSeted = false;
            picker.mFragment = fragment;
            return picker;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * The once-only guard and the fallback to the parent fragment work as in
         * StartDatePickerFragment.
         */
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if (isDateSeted) { //avoid onDateSet() being executed twice
                return;
            }

            isDateSeted = true;
            if (mFragment == null) {
                mFragment = (ShareLinkSettingsFragment) getParentFragment();
            }
            monthOfYear += 1;
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(System.currentTimeMillis());
            int nowYear = now.get(Calendar.YEAR);
            int nowMonth = now.get(Calendar.MONTH) + 1;
            int nowDay = now.get(Calendar.DAY_OF_MONTH);
            // Today is the start of the range here, so choosing today is accepted and yesterday is
            // rejected.
            if (!mFragment.isValidEndDay(nowYear, nowMonth, nowDay, year, monthOfYear, dayOfMonth)) {
                mFragment.showError(R.string.error_exp_before_today);
                return;
            }
            try {
                Calendar c = Calendar.getInstance();
                final String startDate = mFragment.mStartDateTextView.getText().toString();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                c.setTime(sdf.parse(startDate));
                int startYear = c.get(Calendar.YEAR);
                int startMonth = c.get(Calendar.MONTH) + 1;
                int startDay = c.get(Calendar.DAY_OF_MONTH);
                // The second check makes sure the stop date is not before the start date now
                // shown.
                if (!mFragment.isValidEndDay(startYear, startMonth, startDay, year, monthOfYear, dayOfMonth)) {
                    mFragment.showError(R.string.error_date_invalid_from_to);
                    return;
                }

            } catch (ParseException e) {

            }
            // Reached when both checks pass, or when the start text does not parse.
            mFragment.setStopDate(year, monthOfYear, dayOfMonth);
        }
    }

    /**
     * CREATE makes a new share from the item ids; EDIT changes an existing share by its id.
     */
    public enum Mode {
        CREATE, EDIT
    }
}
