/*
 * Lets the user choose a sort type and a sort order, each kept as a string key in the
 * "setting_pref" shared preferences. The rows are built from four resource arrays, where each
 * display array matches its key array by index. A click is sorted into the type group or the order
 * group by its action id. The stored value is then found by matching the clicked title against the
 * display array. Order choices are enabled only while the stored type is not "preference", so
 * every type change refreshes the order rows.
 */
package com.zalvono.dsphoto.ui.guidedsteps;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zalvono.dsphoto.R;

import java.util.List;

public class SortSettingFragment extends GuidedStepFragment {
    /**
     * Type rows get ids 1+i+1, starting at 2, and order rows get ids 6+i+1, starting at 7. The
     * click handler treats ids strictly between 1 and 6 as types. The type array therefore needs
     * at most four entries, or the extra ones would be treated as order clicks.
     */
    private static final int ID_SORT_TYPE_HEADER = 1;
    private static final int ID_SORT_ORDER_HEADER = 6;
    /**
     * Separate check set ids keep the type choices and order choices as two independent groups,
     * each with one checked entry.
     */
    private static final int TYPE_CHECKSET_ID = 2;
    private static final int ORDER_CHECKSET_ID = 3;

    public static final String PREF_SORT_TYPE_KEY = "sort_type";
    public static final String PREF_SORT_ORDER_KEY = "sort_order";
    public static final String SORT_ORDER_ASC_VALUE = "asc";
    public static final String SORT_TYPE_PREF_VALUE = "preference";
    public static final String BUNDLE_KEY_AVAILABILITY = "availability";

    private String[] sortTypeKeys;
    private String[] sortTypes;
    private String[] sortOrderKeys;
    private String[] sortOrders;

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String sorting_settings = getString(R.string.sorting_settings);

        return new GuidanceStylist.Guidance(
                sorting_settings, "", "", getActivity().getDrawable(R.drawable.s_icon_setting));
    }

    @Override
    public void onCreateActions(
            @NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // Gives one enabled flag per sort type, matched by index. It must exist and be at least as
        // long as the sort type array, or the loop below throws.
        final boolean[] availability = getActivity().getIntent().getBooleanArrayExtra(BUNDLE_KEY_AVAILABILITY);

        sortTypeKeys = getResources().getStringArray(R.array.sort_type_keys);
        sortTypes = getResources().getStringArray(R.array.sort_type);
        sortOrderKeys = getResources().getStringArray(R.array.sort_order_keys);
        sortOrders = getResources().getStringArray(R.array.sort_order);

        // An info-only, disabled row used as a heading above the type choices.
        actions.add(new GuidedAction.Builder(getActivity()).title("Sort Setting").multilineDescription(true).infoOnly(true).enabled(false).build());
        // Uses the "preference" type when nothing is stored. In that case the order rows below
        // start disabled.
        String usingType = getActivity().getSharedPreferences("setting_pref", Activity.MODE_PRIVATE).getString(PREF_SORT_TYPE_KEY, SORT_TYPE_PREF_VALUE);
        for (int i = 0; i < sortTypes.length; i++) {
            addCheckedAction(actions, getActivity(), ID_SORT_TYPE_HEADER + i + 1, sortTypes[i], null, usingType.equals(sortTypeKeys[i]), availability[i], TYPE_CHECKSET_ID);
        }
        actions.add(new GuidedAction.Builder(getActivity()).title("Sort Order").multilineDescription(true).infoOnly(true).enabled(false).build());

        String usingOrder = getActivity().getSharedPreferences("setting_pref", Activity.MODE_PRIVATE).getString(PREF_SORT_ORDER_KEY, SORT_ORDER_ASC_VALUE);
        for (int i = 0; i < sortOrders.length; i++) {
            // Order rows are enabled only when the type is not "preference". The checked row is
            // the one whose key matches the stored order, which defaults to "asc".
            addCheckedAction(actions, getActivity(), ID_SORT_ORDER_HEADER + i + 1, sortOrders[i], null, usingOrder.equals(sortOrderKeys[i]), !usingType.equals(SORT_TYPE_PREF_VALUE), ORDER_CHECKSET_ID);
        }
    }

    /**
     * Re-reads both stored values after a type change and resets each order row's enabled and
     * checked state. The freshly applied type is visible here because apply updates the in-memory
     * values at once.
     */
    private void updateOrderAvailability() {
        String usingType = getActivity().getSharedPreferences("setting_pref", Activity.MODE_PRIVATE).getString(PREF_SORT_TYPE_KEY, SORT_TYPE_PREF_VALUE);
        for (int i = 0; i < sortOrders.length; i++) {
            long actionId = ID_SORT_ORDER_HEADER + i + 1;
            GuidedAction orderAction = findActionById(actionId);
            boolean isUsingOrder = getActivity().getSharedPreferences("setting_pref", Activity.MODE_PRIVATE).getString(PREF_SORT_ORDER_KEY, SORT_ORDER_ASC_VALUE).equals(sortOrderKeys[i]);
            orderAction.setEnabled(!usingType.equals(SORT_TYPE_PREF_VALUE));
            orderAction.setChecked(isUsingOrder);
            notifyActionChanged(findActionPositionById(actionId));
        }
    }

    /**
     * Builds a row in the given check set and sets its checked and enabled state directly, then
     * appends it to the list.
     */
    private static void addCheckedAction(List<GuidedAction> actions, Context context, int id, String title, String description, boolean isChecked, boolean isEnabled, int checkSetId) {
        GuidedAction action = new GuidedAction.Builder(context)
                .title(title)
                .description(description)
                .id(id)
                .checkSetId(checkSetId)
                .build();
        action.setChecked(isChecked);
        action.setEnabled(isEnabled);
        actions.add(action);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Type rows are matched by title, and the key at the same index is stored.
        if (action.getId() > ID_SORT_TYPE_HEADER && action.getId() < ID_SORT_ORDER_HEADER) {
            for (int i = 0; i < sortTypes.length; i++) {
                if (action.getTitle().equals(sortTypes[i])) {
                    getActivity().getSharedPreferences("setting_pref", Activity.MODE_PRIVATE)
                            .edit()
                            .putString(PREF_SORT_TYPE_KEY, sortTypeKeys[i])
                            .apply();
                }
            }
            // A type change can turn the order rows on or off, so they are refreshed right after
            // it is saved.
            updateOrderAvailability();
        } else {
            // Every other id is treated as an order click. A title that matches no order entry
            // stores nothing.
            for (int i = 0; i < sortOrders.length; i++) {
                if (action.getTitle().equals(sortOrders[i])) {
                    getActivity().getSharedPreferences("setting_pref", Activity.MODE_PRIVATE)
                            .edit()
                            .putString(PREF_SORT_ORDER_KEY, sortOrderKeys[i])
                            .apply();
                }
            }
        }
    }
}
