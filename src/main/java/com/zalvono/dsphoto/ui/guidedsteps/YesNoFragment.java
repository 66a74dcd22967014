/*
 * Shows a two-button yes/no confirmation whose title, description and breadcrumb come from the
 * hosting activity's intent extras. Choosing yes sets RESULT_OK and then finishes the activity;
 * choosing no finishes it without setting a result.
 */
package com.zalvono.dsphoto.ui.guidedsteps;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zalvono.dsphoto.R;

import java.util.List;

public class YesNoFragment extends GuidedStepFragment {
    /**
     * Ids of the two buttons, compared in onGuidedActionClicked.
     */
    private static final int YES = 0;
    private static final int NO = 1;
    /**
     * Extra names that callers put on the intent; getStringExtra yields null for a missing extra.
     */
    public static final String BUNDLE_KEY_TITLE = "bundle_key_title";
    public static final String BUNDLE_KEY_DESCRIPTION = "bundle_key_description";
    public static final String BUNDLE_KEY_BREADCRUMB = "bundle_key_breadcrumb";

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // Reads from the activity's intent, not from fragment arguments, so callers must put these
        // extras on the Intent that starts the activity.
        String title = getActivity().getIntent().getStringExtra(BUNDLE_KEY_TITLE);
        String description = getActivity().getIntent().getStringExtra(BUNDLE_KEY_DESCRIPTION);
        String breadCrumb = getActivity().getIntent().getStringExtra(BUNDLE_KEY_BREADCRUMB);
        return new GuidanceStylist.Guidance(title, description, breadCrumb, null);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions,
                                Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getActivity())
                .id(YES)
                .title(R.string.str_yes)
                .build());
        actions.add(new GuidedAction.Builder(getActivity())
                .id(NO)
                .title(R.string.str_no)
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Any action other than YES, including NO, finishes with no result set, which the caller
        // receives as RESULT_CANCELED.
        if ((int) action.getId() == YES) {
            getActivity().setResult(Activity.RESULT_OK);
        }
        getActivity().finish();
    }
}
