/*
 * Shows four on/off login options: HTTPS, remember me, personal photo account and certificate
 * verification. Each option is stored as a boolean in the "setting_pref" shared preferences. Every
 * option is built by Utils.createBooleanAction as a parent action with "on" and "off" sub-actions,
 * and its start state is read from preferences. Picking a sub-action writes the new boolean,
 * updates the parent's description and refreshes the row. The certificate option is enabled only
 * while the stored HTTPS value is true, so changing HTTPS triggers a re-check of it.
 */
package com.zalvono.dsphoto.ui.guidedsteps;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import android.util.SparseArray;

import com.zalvono.dsphoto.R;

import java.util.List;

public class LoginSettingFragment extends GuidedStepFragment {
    private static final int ACTION_HTTPS = 1;
    private static final int ACTION_REMEMBER_ME = 2;
    private static final int ACTION_PERSONAL_PHOTO_STATION = 3;
    private static final int ACTION_VERIFY_CERTIFICATE = 4;

    public static final String HTTPS_SETTING = "https_setting";
    public static final String REMEMBER_ME_SETTING = "remember_me_setting";
    public static final String PERSONAL_PHOTO_STATION_SETTING = "personal_photo_station_setting";
    public static final String VERIFY_CERTIFICATE_SETTING = "legal_certificate_setting";

    /**
     * Maps each action id to its preference key. onSubGuidedActionClicked walks this map to find
     * which option owns a clicked sub-action and where to store the result.
     */
    private static final SparseArray<String> actionMap = new SparseArray<>();

    static {
        actionMap.put(ACTION_HTTPS, HTTPS_SETTING);
        actionMap.put(ACTION_REMEMBER_ME, REMEMBER_ME_SETTING);
        actionMap.put(ACTION_PERSONAL_PHOTO_STATION, PERSONAL_PHOTO_STATION_SETTING);
        actionMap.put(ACTION_VERIFY_CERTIFICATE, VERIFY_CERTIFICATE_SETTING);
    }

    @Override
    @NonNull
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.login_settings);
        Drawable icon = getActivity().getDrawable(R.drawable.s_icon_setting);
        return new GuidanceStylist.Guidance(title, null, null, icon);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // Each option starts from its stored value. Remember me defaults to true when nothing is
        // stored; the other three default to false.
        actions.add(Utils.createBooleanAction(getActivity(), ACTION_HTTPS, R.string.settings_https,
                getActivity().getSharedPreferences("setting_pref", Activity.MODE_PRIVATE).getBoolean(actionMap.get(ACTION_HTTPS), false)));
        actions.add(Utils.createBooleanAction(getActivity(), ACTION_REMEMBER_ME, R.string.remember_me,
                getActivity().getSharedPreferences("setting_pref", Activity.MODE_PRIVATE).getBoolean(actionMap.get(ACTION_REMEMBER_ME), true)));
        actions.add(Utils.createBooleanAction(getActivity(), ACTION_PERSONAL_PHOTO_STATION, R.string.personal_photo_account,
                getActivity().getSharedPreferences("setting_pref", Activity.MODE_PRIVATE).getBoolean(actionMap.get(ACTION_PERSONAL_PHOTO_STATION), false)));
        actions.add(Utils.createBooleanAction(getActivity(), ACTION_VERIFY_CERTIFICATE, R.string.verify_cetificate,
                getActivity().getSharedPreferences("setting_pref", Activity.MODE_PRIVATE).getBoolean(actionMap.get(ACTION_VERIFY_CERTIFICATE), false)));

        // The last action added is the certificate option. It starts enabled only when HTTPS is
        // stored as true.
        actions.get(actions.size() - 1).setEnabled(getActivity().getSharedPreferences("setting_pref", Activity.MODE_PRIVATE).getBoolean(actionMap.get(ACTION_HTTPS), false));
    }

    /**
     * Reads the HTTPS value back from preferences right after it is written. This works because
     * SharedPreferences.apply updates the in-memory values at once, before the disk write
     * finishes.
     */
    private void updateCertificateEnabled() {
        findActionById(ACTION_VERIFY_CERTIFICATE).setEnabled(getActivity().getSharedPreferences("setting_pref", Activity.MODE_PRIVATE)
                .getBoolean(actionMap.get(ACTION_HTTPS), false));
        notifyActionChanged(findActionPositionById(ACTION_VERIFY_CERTIFICATE));
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        // The sub-action's title ("on" or "off") becomes the parent's description. The stored
        // boolean is true only when that title equals R.string.on.
        String description = action.getTitle().toString();
        for (int i = 0; i < actionMap.size(); i++) {
            int actionId = actionMap.keyAt(i);
            String setting = actionMap.valueAt(i);
            // Finds the parent whose sub-action list holds the clicked sub-action. The map is
            // checked entry by entry, so each parent is tested.
            if (findActionById(actionId).getSubActions().contains(action)) {
                findActionById(actionId).setDescription(description);
                notifyActionChanged(findActionPositionById(actionId));
                getActivity().getSharedPreferences("setting_pref", Activity.MODE_PRIVATE)
                        .edit()
                        .putBoolean(setting, getString(R.string.on).equals(action.getTitle()))
                        .apply();
                // Turning HTTPS on or off changes whether certificate verification may be used, so
                // that row is enabled or disabled to match.
                if (actionId == ACTION_HTTPS) {
                    updateCertificateEnabled();
                }
            }
        }
        notifyButtonActionChanged(findButtonActionPositionById(-4));
        // Returning true tells Leanback to collapse the sub-action list once a choice is made.
        return true;
    }
}
