/*
 * Offers an on/off choice for opening videos directly in a third-party player. Each choice is a
 * guided step action whose id is ENABLE or DISABLE. A click stores the matching flag through Util
 * and then pops this step off the fragment back stack.
 */
package com.zalvono.dsphoto.ui.guidedsteps;

import android.app.FragmentManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.util.Util;

import java.util.List;

public class ForceThirdPartyPlayerFragment extends GuidedStepFragment {
    private static final int ENABLE = 0;
    /**
     * The ids double as switch labels in onGuidedActionClicked, so they must stay distinct.
     */
    private static final int DISABLE = 1;

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.force_open_third_party_player);
        String breadcrumb = "";
        String description = "";
        Drawable icon = getActivity().getDrawable(R.drawable.icon_default_video_setting);
        // Breadcrumb and description are empty, so only the title and the video settings icon
        // describe the step.
        return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        GuidedAction action = new GuidedAction.Builder(getActivity())
                .id(ENABLE)
                .title(R.string.on)
                .build();
        actions.add(action);
        action = new GuidedAction.Builder(getActivity())
                .id(DISABLE)
                .title(R.string.off)
                .build();
        actions.add(action);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        FragmentManager fm = getFragmentManager();
        // The action id is a long, so it is cast to int for the switch. Ids other than the two
        // constants store nothing but still pop the step.
        switch ((int) action.getId()) {
            case ENABLE:
                Util.setUseThirdPartyPlayerDirectly(getActivity(), true);
                break;
            case DISABLE:
                Util.setUseThirdPartyPlayerDirectly(getActivity(), false);
                break;
        }

        // The pop runs after either choice, returning to whatever step or screen lies beneath.
        fm.popBackStack();
    }
}
