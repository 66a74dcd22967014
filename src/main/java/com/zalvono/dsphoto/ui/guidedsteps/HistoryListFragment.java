/*
 * Lists every saved login history record as a guided action whose id is the record's position.
 * Choosing one opens the option step for that position.
 */
package com.zalvono.dsphoto.ui.guidedsteps;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvono.dsphoto.R;
import com.zalvono.sylib.history.HistoryRecord;
import com.zalvono.sylib.history.ShareHistoryManager;

import java.util.ArrayList;
import java.util.List;

public class HistoryListFragment extends GuidedStepFragment {
    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(@NonNull Bundle savedInstanceState) {
        String title = getString(R.string.login_history);
        String breadcrumb = "";
        String description = "";
        Drawable icon = getActivity().getDrawable(R.drawable.icon_default_history);
        return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The actions are rebuilt from the history manager each time the view is created. So a
        // record deleted in a later step is gone when this view is created again on the way back.
        List<GuidedAction> actions = new ArrayList<GuidedAction>();
        createActions(actions);
        setActions(actions);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        createActions(actions);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // The action id is the list index, so the option step reloads the same record by position.
        HistoryOptionFragment fragment = HistoryOptionFragment.newInstance((int) action.getId());
        GuidedStepFragment.add(getFragmentManager(), fragment);
    }

    private void createActions(@NonNull List<GuidedAction> actions) {
        ShareHistoryManager shm = ShareHistoryManager.getInstance(getActivity(), "com.zalvono.dsphoto");
        // Clearing the filter before reading makes the list cover all stored records, so indexes
        // line up with getAllHistory().
        shm.setHistoryFilter(null);
        List<HistoryRecord> records = shm.getAllHistory();
        for (int i = 0; i < records.size(); i++) {
            HistoryRecord record = records.get(i);
            GuidedAction action = new GuidedAction.Builder(getActivity())
                    .id(i)
                    .title(record.getDisplayAddress())
                    .description(record.getAccount().concat(" ").concat("********").concat(record.isHttps() ? " (HTTPS)" : ""))
                    .build();
            actions.add(action);
        }
    }
}
