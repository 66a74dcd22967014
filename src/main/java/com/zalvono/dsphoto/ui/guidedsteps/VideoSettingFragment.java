/*
 * Builds the leanback guided-step screen for video playback settings and keeps each choice in the
 * "setting_pref" shared preferences. onCreateActions first fills the static maps from action id to
 * preference key and to positive title, then reads the stored values to build the actions. The
 * HTTP streaming toggle and its port field appear only on an HTTPS connection that does not go
 * through the relay. A sub-action pick is matched to its parent through those maps and saved as a
 * boolean, and the port field's enabled state follows the stored toggle. Port edits are parsed and
 * range-checked before saving, and the third-party player item opens a separate fragment whose
 * state is shown again on resume.
 */
package com.zalvono.dsphoto.ui.guidedsteps;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import android.text.InputType;
import android.util.SparseArray;

import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.connection.ConnectionManager;
import com.zalvono.dsphoto.util.Util;
import com.zalvono.sylib.syhttp3.relay.RelayRecord;
import com.zalvono.sylib.syhttp3.relay.RelayRecordKey;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;

import java.util.List;

public class VideoSettingFragment extends GuidedStepFragment {
    /**
     * Action ids act as keys in the two maps and in the click and edit callbacks; each PREF_KEY_*
     * constant is the preference name its setting is stored under.
     */
    private static final int ACTION_ID_USE_THIRD_PARTY_PLAYER_BY_DEFAULT = 4;
    private static final int ACTION_ID_STREAM_OVER_HTTP = 2;
    public static final String PREF_KEY_STREAM_OVER_HTTP = "stream_over_http";
    private static final int ACTION_ID_STREAM_OVER_HTTP_PORT = 3;
    public static final String PREF_KEY_STREAM_OVER_HTTP_PORT_KEY = "stream_over_http_port";
    private static final int ACTION_ID_VIDEO_SPEED_FIRST = 1;
    public static final String PREF_KEY_SPEED_FIRST = "speed_first";
    /**
     * Maps a boolean action id to its preference key; it is static, so every instance shares it,
     * and initActionMap refills it on each onCreateActions.
     */
    private static final SparseArray<String> actionKeyMap = new SparseArray<>();
    /**
     * Maps a boolean action id to the sub-action title that means true; for example, picking the
     * speed_first title under ACTION_ID_VIDEO_SPEED_FIRST stores true, and any other title stores
     * false.
     */
    private static final SparseArray<String> actionPostiveStringMap = new SparseArray<>();
    /**
     * Kept as a field so onResume can rewrite its on/off description each time the screen resumes.
     */
    private GuidedAction toggleThirdPartyPlayerByDefault;

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(
                this.getString(R.string.video_settings), null, null, this.getActivity().getDrawable(R.drawable.icon_default_video_setting));
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions,
                                Bundle savedInstanceState) {
        // Must run before the map lookup just below and before any sub-action click reaches
        // onSubGuidedActionClicked, both of which read these maps.
        initActionMap();

        // The stored HTTP streaming flag is read once and used both as the toggle's initial value
        // and to enable the port field.
        boolean state = this.getActivity().getSharedPreferences("setting_pref", Context.MODE_PRIVATE).getBoolean(PREF_KEY_STREAM_OVER_HTTP, false);
        // The speed-first toggle defaults to false when nothing is stored; its labels are
        // speed_first and quality_first.
        actions.add(Utils.createBooleanAction(
                this.getActivity(), ACTION_ID_VIDEO_SPEED_FIRST, R.string.video_play_quality, this.getActivity().getSharedPreferences("setting_pref", Context.MODE_PRIVATE).getBoolean(actionKeyMap.get(ACTION_ID_VIDEO_SPEED_FIRST), false), R.string.speed_first, R.string.quality_first));
        // Looks up the relay record for the current address and HTTPS flag; a null record counts
        // as not using the relay.
        RelayRecord relayRecord = RelayUtil.getRelayRecord(RelayRecordKey.getInstanceWithCorrectHttps(
                ConnectionManager.getInstance().getAddress(), ConnectionManager.getInstance().isHttps()));
        // Connectivity values 7 and 6 mean the connection goes through the relay
        boolean connectedViaRelay = relayRecord != null && (
                relayRecord.getConnectivity() == 7 ||
                relayRecord.getConnectivity() == 6);
        if (ConnectionManager.getInstance().isHttps() && !connectedViaRelay) {
            actions.add(Utils.createBooleanAction(this.getActivity(), ACTION_ID_STREAM_OVER_HTTP,
                    R.string.stream_over_http, state));
            // The port defaults to 80 when none is stored; it shows as the description and is
            // edited as a number through onGuidedActionEditedAndProceed.
            actions.add(new GuidedAction.Builder(this.getActivity())
                    .id(ACTION_ID_STREAM_OVER_HTTP_PORT)
                    .title(this.getString(R.string.stream_over_http_port))
                    .editTitle("")
                    .description(this.getActivity().
                            getSharedPreferences("setting_pref", Context.MODE_PRIVATE).
                            getInt(PREF_KEY_STREAM_OVER_HTTP_PORT_KEY, 80) + "")
                    .editDescription(R.string.stream_over_http_port)
                    .editInputType(InputType.TYPE_CLASS_NUMBER)
                    .editable(true)
                    .build());
            // The port action was just appended, so it is the last element; it can be used only
            // while HTTP streaming is on.
            actions.get(actions.size() - 1).setEnabled(state);
        }
        toggleThirdPartyPlayerByDefault =
                new GuidedAction.Builder(this.getActivity()).id(ACTION_ID_USE_THIRD_PARTY_PLAYER_BY_DEFAULT)
                        .title(R.string.force_open_third_party_player).build();
        actions.add(toggleThirdPartyPlayerByDefault);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reread on every resume so the text follows the current value of
        // Util.isUsingThridPartyPlayerDirectly, including after returning from the fragment opened
        // in onGuidedActionClicked.
        toggleThirdPartyPlayerByDefault.setDescription(
                getString(Util.isUsingThridPartyPlayerDirectly(this.getActivity()) ?
                        R.string.on : R.string.off));
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        FragmentManager fm = getFragmentManager();
        // Only the third-party player item reacts to a plain click; the boolean toggles work
        // through their sub-actions and the port through editing.
        if (action.getId() == ACTION_ID_USE_THIRD_PARTY_PLAYER_BY_DEFAULT) {
            GuidedStepFragment.add(fm, new ForceThirdPartyPlayerFragment());
        }
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        String actionTitle = action.getTitle().toString();

        // Scans each registered boolean action to find the one whose sub-actions contain the
        // clicked action.
        for (int i = 0; i < actionKeyMap.size(); i++) {
            int key = actionKeyMap.keyAt(i);
            String value = actionKeyMap.valueAt(i);

            GuidedAction parentAction = findActionById(key);
            if (parentAction != null && parentAction.getSubActions().contains(action)) {
                // The parent's description becomes the chosen sub-action title, and its row is
                // redrawn to show it.
                parentAction.setDescription(actionTitle);
                notifyActionChanged(findActionPositionById(key));

                // Stores true only when the chosen title equals this id's positive title; for
                // example, choosing the on title under ACTION_ID_STREAM_OVER_HTTP stores true, and
                // off stores false.
                getActivity().getSharedPreferences("setting_pref", Context.MODE_PRIVATE).edit().putBoolean(value,
                        actionPostiveStringMap.get(key).equals(action.getTitle())).apply();
                // Only the HTTP toggle controls the port field, so the field is updated only for
                // that key.
                if (key == ACTION_ID_STREAM_OVER_HTTP) {
                    updatePortEnabled();
                }
            }
        }

        notifyButtonActionChanged(findButtonActionPositionById(-4L));
        // Returning true collapses the sub-action list after a choice.
        return true;
    }

    /**
     * Reads the toggle back from preferences, so it must run after the putBoolean above; apply
     * updates the in-memory value at once, so the new value is seen here.
     */
    private void updatePortEnabled() {
        boolean enabled = getActivity().getSharedPreferences("setting_pref", Context.MODE_PRIVATE)
                .getBoolean(VideoSettingFragment.PREF_KEY_STREAM_OVER_HTTP, false);
        findActionById(ACTION_ID_STREAM_OVER_HTTP_PORT).setEnabled(enabled);
        notifyActionChanged(findActionPositionById(ACTION_ID_STREAM_OVER_HTTP_PORT));
    }

    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        // Only the port action is handled; any other id falls through to the default return.
        switch ((int) action.getId()) {
            case ACTION_ID_STREAM_OVER_HTTP_PORT:
                // Input type limits entry to digits, but an empty or too-long value makes
                // Integer.valueOf throw; such a value is ignored and the stored port kept.
                final int port;
                try {
                    port = Integer.valueOf(action.getEditTitle().toString());
                } catch (NumberFormatException e) {
                    break;
                }
                // Numbers outside the TCP port range 1 to 65535, such as 0 or 70000, are dropped
                // and the stored port is kept.
                if (port < 1 || port > 65535) {
                    break;
                }
                // The literal key equals PREF_KEY_STREAM_OVER_HTTP_PORT_KEY, which onCreateActions
                // reads back.
                getActivity().getSharedPreferences("setting_pref", Context.MODE_PRIVATE).edit()
                        .putInt("stream_over_http_port", port).apply();
                action.setDescription(port + "");
                break;
        }
        // ACTION_ID_CURRENT keeps focus on the edited action instead of moving to another one.
        return GuidedAction.ACTION_ID_CURRENT;
    }

    /**
     * Fills both maps for the two boolean settings; put replaces existing entries, so repeated
     * calls leave one entry per id. Positive titles come from string resources so they can be
     * compared with sub-action titles when a choice is clicked.
     */
    private void initActionMap() {
        actionKeyMap.put(ACTION_ID_STREAM_OVER_HTTP, PREF_KEY_STREAM_OVER_HTTP);
        actionKeyMap.put(ACTION_ID_VIDEO_SPEED_FIRST, PREF_KEY_SPEED_FIRST);
        actionPostiveStringMap.put(ACTION_ID_STREAM_OVER_HTTP, getString(R.string.on));
        actionPostiveStringMap.put(ACTION_ID_VIDEO_SPEED_FIRST, getString(R.string.speed_first));
    }
}
