/*
 * Shows read-only details of the current session: the app version, the server address and the
 * logged-in account, taken from the connection manager. It also shows a logout entry. Only the
 * logout action responds to a click, by pushing the logout step.
 */
package com.zalvono.dsphoto.ui.guidedsteps;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.connection.ConnectionManager;

import java.util.List;
import java.util.Locale;

public class LoginInfoFragment extends GuidedStepFragment {
    /**
     * The logout row is the only action given an explicit id, and this constant is what the click
     * handler compares against.
     */
    private static final int LOGOUT = 0;

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.login_information);
        String breadcrumb = "";
        String description = "";
        Drawable icon = getActivity().getDrawable(R.drawable.icon_default_person);
        return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // Address and account are read from the connection manager singleton when the actions are
        // built, not refreshed later.
        ConnectionManager cm = ConnectionManager.getInstance();
        GuidedAction action = new GuidedAction.Builder(getActivity())
                .title(R.string.version)
                .description(getAppVersion())
                .multilineDescription(true)
                .infoOnly(true)
                .build();
        actions.add(action);
        action = new GuidedAction.Builder(getActivity())
                .title(R.string.disk_station)
                .description(cm.getAddress())
                .multilineDescription(true)
                .infoOnly(true)
                .build();
        actions.add(action);
        action = new GuidedAction.Builder(getActivity())
                .title(R.string.login_account)
                .description(cm.getAccount())
                .multilineDescription(true)
                .infoOnly(true)
                .build();
        actions.add(action);
        action = new GuidedAction.Builder(getActivity())
                .id(LOGOUT)
                .title(R.string.logout_title)
                .checked(true)
                .build();
        actions.add(action);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Rows with no id set are passed over here, so only the logout row reacts.
        if (action.getId() == LOGOUT) {
            LogoutFragment fragment = new LogoutFragment();
            GuidedStepFragment.add(getFragmentManager(), fragment);
        }
    }

    private String getAppVersion() {
        // These defaults stay in place if the package lookup fails, giving "-000".
        String sVer = "";
        int iVer = 0;
        try {
            sVer = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            iVer = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Name "1.2" with code 7 gives "1.2-007"; %03d pads the code to at least three digits, and
        // the English locale keeps those digits in ASCII.
        return String.format(Locale.ENGLISH, "%s-%03d", sVer, iVer);
    }
}
