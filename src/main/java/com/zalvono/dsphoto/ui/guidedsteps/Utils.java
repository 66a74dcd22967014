/*
 * Builds an on/off setting as a parent action with two sub-actions, on and off. The sub-actions
 * share a check set, and exactly one is checked to match the current value. The parent's
 * description shows the current value. Both LoginSettingFragment and its click handling depend on
 * the sub-action titles being the given on and off strings.
 */
package com.zalvono.dsphoto.ui.guidedsteps;

import android.app.Activity;
import androidx.leanback.widget.GuidedAction;

import com.zalvono.dsphoto.R;

import java.util.ArrayList;
import java.util.List;

class Utils {
    /**
     * Both sub-actions use check set 1, and their checked flags are set to opposite values, so
     * exactly one is checked.
     */
    private static List<GuidedAction> createBooleanSubActions(Activity activity, boolean isSelectedOn, int onTitleRes, int offTitleRes) {
        List<GuidedAction> boolSubActions = new ArrayList<>();
        GuidedAction boolSubOn = new GuidedAction.Builder(activity)
                .title(onTitleRes)
                .description("")
                .checkSetId(1)
                .build();
        GuidedAction boolSubOff = new GuidedAction.Builder(activity)
                .title(offTitleRes)
                .description("")
                .checkSetId(1)
                .build();
        boolSubOn.setChecked(isSelectedOn);
        boolSubOff.setChecked(!isSelectedOn);
        boolSubActions.add(boolSubOn);
        boolSubActions.add(boolSubOff);
        return boolSubActions;
    }

    /**
     * Uses R.string.on and R.string.off as the two titles. LoginSettingFragment compares a clicked
     * title with R.string.on to decide the stored boolean.
     */
    static GuidedAction createBooleanAction(Activity activity, int actionId, int titleRes, boolean isOnSelected) {
        return createBooleanAction(activity, actionId, titleRes, isOnSelected, R.string.on, R.string.off);
    }

    /**
     * The description is set to the on or off title, so the parent row shows the current value
     * before any sub-action is opened.
     */
    static GuidedAction createBooleanAction(Activity activity, int actionId, int titleRes, boolean isOnSelected, int onTitleRes, int offTitleRes) {
        return new GuidedAction.Builder(activity)
                .id(actionId)
                .title(titleRes)
                .editTitle("")
                .description(isOnSelected ? onTitleRes : offTitleRes)
                .subActions(createBooleanSubActions(activity, isOnSelected, onTitleRes, offTitleRes))
                .build();
    }
}
