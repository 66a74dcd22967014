/*
 * Collects an album password in a Leanback guided step with one masked text field and an OK
 * action. OK stays disabled until a non-empty entry is confirmed. Clicking OK passes the last
 * accepted password to the target fragment's onActivityResult with RESULT_OK under the "password"
 * extra, then pops the back stack.
 */
package com.zalvono.dsphoto.ui.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zalvono.dsphoto.R;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PasswordFragment extends GuidedStepFragment {
    private static final int ACTION_ID_PASSWORD = 1;
    /**
     * Holds the last non-empty entry; an empty later edit does not clear it.
     */
    private String acceptedPassword;

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.album_need_password),
                null, null, null);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // The field starts blank, and the password input type masks what is typed.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_PASSWORD)
                .title(getString(R.string.login_password))
                .editTitle("")
                .description(R.string.login_password)
                .editDescription(R.string.login_password)
                .editInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .editable(true)
                .build());

        actions.add(new GuidedAction.Builder(getActivity())
                        .clickAction(GuidedAction.ACTION_ID_OK)
                        .build());

        // The OK action is the last one added, so it starts disabled.
        actions.get(actions.size() - 1).setEnabled(false);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Only the OK action is handled, and a target fragment must have been set.
        if (action.getId() == GuidedAction.ACTION_ID_OK) {
            Intent intent = new Intent();
            // The password confirmed by the last non-empty edit.
            intent.putExtra("password", acceptedPassword);
            getTargetFragment()
                    .onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        if (action.getId() == ACTION_ID_PASSWORD) {
            CharSequence newCommand = action.getEditTitle();
            // An empty entry keeps focus on the field (ACTION_ID_CURRENT). A non-empty one is
            // stored, enables OK and moves focus on; OK is never disabled again.
            if (!StringUtils.isEmpty(newCommand)) {
                acceptedPassword = newCommand.toString();
                updateOkButton(true);
                return GuidedAction.ACTION_ID_NEXT;
            } else {
                return GuidedAction.ACTION_ID_CURRENT;
            }
        }
        return GuidedAction.ACTION_ID_NEXT;
    }

    private void updateOkButton(boolean enabled) {
        findActionById(GuidedAction.ACTION_ID_OK).setEnabled(enabled);
        // Changing the enabled flag alone does not redraw; notifying the action's position
        // refreshes the button.
        notifyActionChanged(findActionPositionById(GuidedAction.ACTION_ID_OK));
    }
}
