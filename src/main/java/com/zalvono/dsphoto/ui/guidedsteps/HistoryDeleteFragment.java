/*
 * Asks whether to delete one saved login history record, picked by its position in the history
 * manager's list. The position arrives as a fragment argument, and the record is loaded before the
 * base class creates the step. Yes deletes the record and, after a short delay, pops two steps; no
 * pops only this one.
 */
package com.zalvono.dsphoto.ui.guidedsteps;

import android.app.FragmentManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zalvono.dsphoto.R;
import com.zalvono.sylib.history.HistoryRecord;
import com.zalvono.sylib.history.ShareHistoryManager;

import java.util.List;

public class HistoryDeleteFragment extends GuidedStepFragment {
    /**
     * Argument key for the record's position in getAllHistory().
     */
    private static final String INDEX = "index";
    private static final int YES = 0;
    private static final int NO = 1;
    private ShareHistoryManager mShm;
    private HistoryRecord mRecord;

    /**
     * Provide arguments
     * @param index position of the history record to delete
     * @return A new instance of HistoryDeleteFragment.
     */
    public static HistoryDeleteFragment newInstance(int index) {
        Bundle args = new Bundle();
        args.putInt(INDEX, index);

        HistoryDeleteFragment fragment = new HistoryDeleteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The record is loaded before super.onCreate, so mShm and mRecord are set before any
        // base-class callback that reads them. An index outside the list fails here.
        int index = getArguments().getInt(INDEX);
        mShm = ShareHistoryManager.getInstance(getActivity(), "com.zalvono.dsphoto");
        mRecord = mShm.getAllHistory().get(index);
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.delete);
        String breadcrumb = mRecord.getDisplayAddress();
        // The account is followed by eight asterisks as a fixed mask rather than showing any
        // password.
        String description = mRecord.getAccount() + "********";
        Drawable icon = getActivity().getDrawable(R.drawable.icon_default_history);
        // The constructor takes title, description, breadcrumb, so the address fills the title
        // slot and the delete label fills the breadcrumb slot.
        return new GuidanceStylist.Guidance(breadcrumb, description, title, icon);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        GuidedAction action = new GuidedAction.Builder(getActivity())
                .id(YES)
                .title(android.R.string.yes)
                .build();
        actions.add(action);
        action = new GuidedAction.Builder(getActivity())
                .id(NO)
                .title(android.R.string.no)
                .build();
        actions.add(action);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        final FragmentManager fm = getFragmentManager();
        switch ((int) action.getId()) {
            case YES:
                // The delete happens at once; only the navigation is delayed.
                mShm.deleteHistory(mRecord);
                // The pops run on this thread's looper 200 ms later. When this step was opened
                // from the history option step, the two pops remove this confirmation and that
                // option step, leaving the history list.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fm.popBackStack();
                        fm.popBackStack();
                    }
                }, 200);
                break;
            case NO:
                // Declining pops only this step, going back to the step beneath it.
                fm.popBackStack();
                break;
        }
    }
}
