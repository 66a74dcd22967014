/*
 * Tells the user that a video's format is not supported and asks whether to play it in another
 * app. The file URL arrives through fragment arguments set by newInstance and is read in onCreate.
 * Yes passes the URL to Util.playVideoWith3rdPartyPlayer. Both yes and no then finish the hosting
 * activity.
 */
package com.zalvono.dsphoto.ui.guidedsteps;

import android.os.Bundle;
import android.support.annotation.NonNull;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.util.Util;

import java.util.List;

public class VideoErrorFragment extends GuidedStepFragment {
    private static final int YES = 0;
    private static final int NO = 1;

    public static final String BUNDLE_KEY_FILE_URL = "file_url";

    private String url;

    /**
     * Puts the URL in the arguments bundle so that onCreate can read it back.
     */
    public static VideoErrorFragment newInstance(String fileUrl) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_FILE_URL, fileUrl);
        VideoErrorFragment fragment = new VideoErrorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needs arguments to be set, as newInstance does. A fragment created any other way has no
        // arguments, and this line would throw.
        url = getArguments().getString(BUNDLE_KEY_FILE_URL);

        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.ask_play_with_third_party);
        String desc = getString(R.string.format_not_support);
        return new GuidanceStylist.Guidance(title, desc, null, null);
    }

    @Override
    public void onCreateActions(
            @NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getActivity())
                .id(YES).title(android.R.string.yes).build());
        actions.add(new GuidedAction.Builder(getActivity())
                .id(NO).title(android.R.string.no).build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        int id = (int) action.getId();

        if (id == YES) {
            Util.playVideoWith3rdPartyPlayer(getActivity(), url);
        }

        // Runs for both choices, so the activity closes whether or not another player was started.
        getActivity().finish();
    }
}
