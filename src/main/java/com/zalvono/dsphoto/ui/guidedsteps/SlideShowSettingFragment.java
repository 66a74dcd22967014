/*
 * Lets the user pick a slideshow interval and a display order before starting the slideshow. Each
 * setting is a parent action whose description holds the current choice; picking a checked
 * sub-action copies that sub-action's title into the description. When "play" (the OK action) is
 * pressed, the descriptions are read back: the interval is parsed as a number and the order is
 * compared with the in-sequence string. Both values are returned to the calling activity as result
 * extras.
 */
package com.zalvono.dsphoto.ui.guidedsteps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.R;

import java.util.ArrayList;
import java.util.List;

public class SlideShowSettingFragment extends GuidedStepFragment {
    private static final int ACTION_INTERVAL = 0;
    private static final int ACTION_SEQUENCE = 1;

    public static final String DATA_KEY_INTERVAL = "interval";
    public static final String DATA_KEY_IS_SEQUENTIAL = "sequential";

    private static final int defaultInterval = 5;
    /**
     * The interval choices, each shown as the number followed by the time_unit string. The default
     * of 5 must appear in this array for a sub-action to start checked.
     */
    private static final int[] intervals = new int[]{2, 5, 10, 20, 30, 60};
    /**
     * These static strings are read from App.getContext() when the class loads. They therefore
     * need that context to exist by then, and they keep the language active at that moment.
     */
    private static final String[] sequenceOptions = new String[]{App.getContext().getString(R.string.in_sequence), App.getContext().getString(R.string.random)};
    private static final String defaultSequence = App.getContext().getString(R.string.in_sequence);

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String cancelString = getString(R.string.slide_show_settings);
        return new GuidanceStylist.Guidance(
                cancelString, null, null, null);
    }

    @Override
    public void onCreateActions(
            @NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getActivity())
                .clickAction(GuidedAction.ACTION_ID_OK)
                .title(getString(R.string.play_slideshow))
                .build());
        actions.get(actions.size() - 1).setFocusable(true);

        // All interval sub-actions share check set 1, so only one of them is checked at a time.
        // The entry equal to defaultInterval starts checked.
        List<GuidedAction> intervalSubItems = new ArrayList<>();
        for (int interval : intervals) {
            GuidedAction intervalSubAction = new GuidedAction.Builder(getActivity())
                    .title(interval + getString(R.string.time_unit))
                    .description("")
                    .checkSetId(1)
                    .build();
            if (defaultInterval == interval) {
                intervalSubAction.setChecked(true);
            }
            intervalSubItems.add(intervalSubAction);
        }
        // The parent's description starts as the default, for example 5 followed by the unit.
        // onGuidedActionClicked later parses this description, so it is the interval the slideshow
        // will use.
        GuidedAction intervals = new GuidedAction.Builder(getActivity())
                .id(ACTION_INTERVAL)
                .title(getString(R.string.slide_show_interval))
                .editTitle("")
                .description(defaultInterval + getString(R.string.time_unit))
                .subActions(intervalSubItems)
                .build();
        actions.add(intervals);

        List<GuidedAction> sequenceSubItems = new ArrayList<>();
        for (String sequenceOption : sequenceOptions) {
            // Order sub-actions also use check set 1. They belong to a different parent, so they
            // work as a separate group of choices.
            GuidedAction sequenceSubItem = new GuidedAction.Builder(getActivity())
                    .title(sequenceOption)
                    .description("")
                    .checkSetId(1)
                    .build();
            if (defaultSequence.equals(sequenceOption)) {
                sequenceSubItem.setChecked(true);
            }
            sequenceSubItems.add(sequenceSubItem);
        }
        // The description starts as the in-sequence string. A later click replaces it with the
        // picked option's title.
        GuidedAction sequence = new GuidedAction.Builder(getActivity())
                .id(ACTION_SEQUENCE)
                .title(getString(R.string.display_order))
                .editTitle("")
                .description(defaultSequence)
                .subActions(sequenceSubItems)
                .build();
        actions.add(sequence);
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        // Only a click that leaves the sub-action checked is handled. Otherwise false is returned
        // and the sub-action list stays open.
        if (action.isChecked()) {
            String description = action.getTitle().toString();
            // A sub-action belongs to only one parent, so at most one of these two branches
            // updates a description.
            if (findActionById(ACTION_INTERVAL).getSubActions().contains(action)) {
                findActionById(ACTION_INTERVAL).setDescription(description);
                notifyActionChanged(findActionPositionById(ACTION_INTERVAL));
            }
            if (findActionById(ACTION_SEQUENCE).getSubActions().contains(action)) {
                findActionById(ACTION_SEQUENCE).setDescription(description);
                notifyActionChanged(findActionPositionById(ACTION_SEQUENCE));
            }
            // Enables the play action and refreshes its row after any valid pick.
            findActionById(GuidedAction.ACTION_ID_OK).setEnabled(true);
            notifyActionChanged(findActionPositionById(GuidedAction.ACTION_ID_OK));
            return true;
        }
        return false;
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() == GuidedAction.ACTION_ID_OK) {
            Intent intent = new Intent();
            // Removes the unit text from the description and parses the rest, so "10" plus the
            // unit gives 10. This works only while the description is exactly a number followed by
            // the unit.
            intent.putExtra(DATA_KEY_INTERVAL, Integer.valueOf(findActionById(ACTION_INTERVAL).getDescription().toString().replace(getString(R.string.time_unit), "")).intValue());
            // The order is sequential only when the description equals the in-sequence string; any
            // other option, such as random, gives false.
            intent.putExtra(DATA_KEY_IS_SEQUENTIAL, findActionById(ACTION_SEQUENCE).getDescription().toString().equals(getString(R.string.in_sequence)));
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }
}
