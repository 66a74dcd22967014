/*
 * Asks for an album password in one editable password field, with an OK button below it. The entry
 * is checked in onGuidedActionEditedAndProceed: a non-empty entry is stored and enables OK, while
 * an empty one keeps focus on the field. Pressing OK returns the stored password to the calling
 * activity as a result extra, then finishes that activity.
 */
package com.zalvono.dsphoto.ui.guidedsteps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.support.annotation.NonNull;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zalvono.dsphoto.R;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PasswordFragment extends GuidedStepFragment {
    public static final String DATA_KEY_PASSWORD = "password";
    private static final int ACTION_ID_PASSWORD = 1;
    /**
     * Stays null until a non-empty password has been entered. A later empty entry leaves the
     * earlier value in place.
     */
    private String acceptedPassword;

    @Override
    @NonNull
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String description = getString(R.string.album_need_password);
        return new GuidanceStylist.Guidance(description, null, null, null);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_PASSWORD)
                .title(getString(R.string.login_password))
                .editTitle("")
                .description(R.string.login_password)
                .editDescription(R.string.login_password)
                .editInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .editable(true).build());
        actions.add(new GuidedAction.Builder(getActivity())
                .clickAction(GuidedAction.ACTION_ID_OK)
                .build());
        // OK starts disabled and becomes enabled only through updateOkButton. OK can therefore be
        // clicked only after acceptedPassword has been set.
        actions.get(actions.size() - 1).setEnabled(false);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() == GuidedAction.ACTION_ID_OK) {
            Intent intent = new Intent();
            // The accepted password is kept in a field, which is set only after a
            // non-empty entry.
            intent.putExtra(DATA_KEY_PASSWORD, acceptedPassword);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        // An empty entry returns ACTION_ID_CURRENT, so focus stays on the field. A non-empty entry
        // is kept, OK is enabled, and ACTION_ID_NEXT moves focus onward. Any other action also
        // just moves on.
        if (action.getId() == ACTION_ID_PASSWORD) {
            CharSequence inputPassword = action.getEditTitle();
            if (!StringUtils.isEmpty(inputPassword)) {
                acceptedPassword = inputPassword.toString();
                updateOkButton(true);
                return GuidedAction.ACTION_ID_NEXT;
            }
            return GuidedAction.ACTION_ID_CURRENT;
        }

        return GuidedAction.ACTION_ID_NEXT;
    }

    /**
     * Changes the OK action's enabled state and notifies its row so the change is redrawn.
     */
    private void updateOkButton(boolean enabled) {
        findActionById(GuidedAction.ACTION_ID_OK).setEnabled(enabled);
        notifyActionChanged(findActionPositionById(GuidedAction.ACTION_ID_OK));
    }

}
