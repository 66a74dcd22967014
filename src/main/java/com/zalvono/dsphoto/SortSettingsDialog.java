/*
 * Shows a dialog for choosing the sort order and the sort type of an album list, stored as
 * "sort_order" and "sort_type" in the default SharedPreferences. The target fragment must be an
 * AbsAlbumFragment that implements SortRuleChangeListener. onAttach derives the album type from
 * it, and that type decides which sort-type buttons are disabled or hidden. onCreate loads the key
 * arrays and the current values, then onViewCreated wires the views before preselecting buttons
 * from those values. OK writes only changed values and notifies the listener only when something
 * changed. Cancel just closes.
 */
package com.zalvono.dsphoto;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zalvono.SynoLog;
import com.zalvono.dsphoto.albumfragments.AbsAlbumFragment;

public class SortSettingsDialog extends DialogFragment {

	/**
	 * Set in onAttach only when the target passes both checks; otherwise the dialog is dismissed.
	 */
	SortRuleChangeListener mSortRuleChangeListener;

	private RadioGroup mSortOrderGroup;
	private RadioGroup mSortTypeGroup;
	private TextView mBtnCancel;
	private TextView mBtnOk;

	/**
	 * Values read in onCreate; updatePref compares the selection against them to decide what to
	 * write.
	 */
	private String mOrigSortOrder;
	private String mOrigSortType;

	/**
	 * Array positions map to radio ids: order 0 ascending, 1 descending; type 0 name, 1 taken
	 * time, 2 created time, 3 preference, 4 shared status.
	 */
	private String[] mSortOrderKeys;
	private String[] mSortTypeKeys;
	private RadioButton mBtnSortAsc;
	private RadioButton mBtnSortDesc;
	/**
	 * Derived from the target in onAttach and used in setupViews and setSelectedItem to restrict
	 * the choices; left at 0 when the target checks fail.
	 */
	private int albumType;

	public static SortSettingsDialog newInstance() {
		return new SortSettingsDialog();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		final Fragment target = getTargetFragment();
		// Without a target there is no listener or album type, so the dialog logs, dismisses and
		// returns early.
		if (target == null) {
			SynoLog.e(SortSettingsDialog.class.getSimpleName(), "TargetFragment is null");
			dismiss();
			return;
		}
		boolean bListener = target instanceof SortRuleChangeListener;
		boolean bAlbumFragment = target instanceof AbsAlbumFragment;
		if (!bListener) {
			SynoLog.e(SortSettingsDialog.class.getSimpleName(), "SortRuleChangeListener not implemented");
		}
		if (!bAlbumFragment) {
			SynoLog.e(SortSettingsDialog.class.getSimpleName(), "Target is not subclass of AbsAlbumFragment");
		}
		// Both conditions are needed, since the listener is called on OK and the album type comes
		// from the AbsAlbumFragment cast.
		if (bListener && bAlbumFragment) {
			mSortRuleChangeListener = (SortRuleChangeListener) target;
			albumType = Common.FragmentToAlbumType((AbsAlbumFragment) target);
		} else {
			this.dismiss();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean dualPaneMode = getResources().getBoolean(R.bool.large_screen);
		// On large screens the dialog keeps its current theme; otherwise it uses the app theme.
		int theme = dualPaneMode ? this.getTheme() : R.style.Theme_DSphoto;

		setStyle(STYLE_NO_TITLE, theme);

		mSortOrderKeys = getResources().getStringArray(R.array.sort_order_keys);
		mSortTypeKeys = getResources().getStringArray(R.array.sort_type_keys);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The first key of each array is the default when nothing has been saved yet.
		mOrigSortOrder = pref.getString("sort_order", mSortOrderKeys[0]);
		mOrigSortType = pref.getString("sort_type", mSortTypeKeys[0]);


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    return inflater.inflate(R.layout.album_sorting_dialog, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setupViews(view);
		setSelectedItem();
	}

	private void setupViews(View view) {
		mSortOrderGroup = view.findViewById(R.id.sort_order);
		mSortTypeGroup = view.findViewById(R.id.sort_type);
		mBtnCancel = view.findViewById(R.id.BtnCancel);
		mBtnOk = view.findViewById(R.id.BtnOk);

		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.sorting_settings);

		mBtnSortAsc = view.findViewById(R.id.sort_asc);
		mBtnSortDesc = view.findViewById(R.id.sort_desc);
		// Unsupported types are disabled; shared-status sorting is hidden together with its
		// divider.
		if (!Common.isSupportSortByTakenDate(albumType)) {
			view.findViewById(R.id.sort_taken_time).setEnabled(false);
		}
		if (!Common.isSupportSortByCreatedDate(albumType)) {
			view.findViewById(R.id.sort_create_time).setEnabled(false);
		}
		if (!Common.isSupportSortBySharedStatus(albumType)) {
			view.findViewById(R.id.sort_share).setVisibility(View.GONE);
			view.findViewById(R.id.sort_share_split).setVisibility(View.GONE);
		}
		if (!Common.isSupportSortByPreference(albumType)) {
			view.findViewById(R.id.sort_pref).setEnabled(false);
		}

		mSortTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Choosing preference sorting disables both order buttons; any other type enables
				// them again.
				if(checkedId == R.id.sort_pref) {
					mSortOrderGroup.setEnabled(false);
					mBtnSortAsc.setEnabled(false);
					mBtnSortDesc.setEnabled(false);
				} else {
					mSortOrderGroup.setEnabled(true);
					mBtnSortAsc.setEnabled(true);
					mBtnSortDesc.setEnabled(true);
				}
			}
		});

		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener is told only when a value was written; the dialog closes in both
				// cases.
				if (updatePref())
					mSortRuleChangeListener.onSortRuleChange();

				dismiss();
			}
		});

		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

	}

	private void setSelectedItem() {
		// The sort type is checked after the order, so a preselected preference type fires the
		// listener above and disables the order buttons that were just set.
		if (mSortOrderGroup.isEnabled()) {
			mSortOrderGroup.check(findIdBySortOrderKey(mOrigSortOrder));
		}
		// only check the radio button if it is enabled and visible
		int idBySortTypeKey = findIdBySortTypeKey(Common.convertSortTypeIfAlbumDoesNotSupport(mOrigSortType, albumType));
		// The saved type is first passed through Common.convertSortTypeIfAlbumDoesNotSupport for
		// this album type; it is checked only if its button is enabled and visible, otherwise the
		// group keeps the checked state from the layout.
		View button = mSortTypeGroup.findViewById(idBySortTypeKey);
		if(button.isEnabled() && button.getVisibility()==View.VISIBLE)
			mSortTypeGroup.check(idBySortTypeKey);
	}

	/**
	 * With no button checked, getCheckedRadioButtonId returns -1 and the lookups fall back to key
	 * 0. For example, original order key 0 with descending picked writes key 1 and returns true.
	 * commit runs even when nothing changed.
	 */
	private boolean updatePref() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor edit = pref.edit();
		boolean isChanged = false;

		String sortOrder = getSortOrderById(mSortOrderGroup.getCheckedRadioButtonId());
		String sortType = getSortTypeById(mSortTypeGroup.getCheckedRadioButtonId());

		if (!sortOrder.equals(mOrigSortOrder)) {
			edit.putString("sort_order", sortOrder);
			isChanged = true;
		}
		if (!sortType.equals(mOrigSortType)) {
			edit.putString("sort_type", sortType);
			isChanged = true;
		}

		edit.commit();
		return isChanged;
	}

	/**
	 * Unknown keys fall back to ascending.
	 */
	private int findIdBySortOrderKey(String key) {
		if  (key.equals(mSortOrderKeys[0])) {
			return R.id.sort_asc;
		} else if (key.equals(mSortOrderKeys[1])) {
			return R.id.sort_desc;
		} else {
			return R.id.sort_asc;
		}
	}

	private String getSortOrderById(int id) {
		switch (id) {
			case R.id.sort_asc:
				return mSortOrderKeys[0];
			case R.id.sort_desc:
				return mSortOrderKeys[1];
			default:
				return mSortOrderKeys[0];
		}
	}

	/**
	 * Unknown keys fall back to sorting by name.
	 */
	private int findIdBySortTypeKey(String key) {
		if  (key.equals(mSortTypeKeys[0])) {
			return R.id.sort_name;
		} else if (key.equals(mSortTypeKeys[1])) {
			return R.id.sort_taken_time;
		} else if (key.equals(mSortTypeKeys[2])) {
			return R.id.sort_create_time;
		} else if (key.equals(mSortTypeKeys[3])) {
			return R.id.sort_pref;
		} else if (key.equals(mSortTypeKeys[4])) {
			return R.id.sort_share;
		} else {
			return R.id.sort_name;
		}
	}

	private String getSortTypeById(int id) {
		switch (id) {
			case R.id.sort_name:
				return mSortTypeKeys[0];
			case R.id.sort_taken_time:
				return mSortTypeKeys[1];
			case R.id.sort_create_time:
				return mSortTypeKeys[2];
			case R.id.sort_pref:
				return mSortTypeKeys[3];
			case R.id.sort_share:
				return mSortTypeKeys[4];
		}
		return mSortTypeKeys[0];
	}

	/**
	 * Implemented by the target fragment and called after the new sort settings have been
	 * committed.
	 */
	public interface SortRuleChangeListener {
		void onSortRuleChange();
	}

}
