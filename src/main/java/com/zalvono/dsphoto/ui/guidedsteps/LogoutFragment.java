/*
 * Asks the user to confirm logging out, with yes and no actions. Yes starts a logout call in the
 * background without waiting for it. It then closes every activity in the task and opens
 * WelcomeActivity with a "logout" extra set to true. No pops this fragment off the back stack.
 */
package com.zalvono.dsphoto.ui.guidedsteps;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.connection.ConnectionManager;
import com.zalvono.dsphoto.ui.welcome.WelcomeActivity;
import com.zalvono.dsphoto.util.schedulers.SchedulerProvider;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;

import java.util.List;
import java.util.concurrent.Callable;

public class LogoutFragment extends GuidedStepFragment {
    /**
     * Action ids: ENABLE is the "yes" row and DISABLE is the "no" row.
     */
    private static final int ENABLE = 0;
    private static final int DISABLE = 1;

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String cancelString = getString(R.string.logout_title);
        Drawable icon = getActivity().getDrawable(R.drawable.icon_default_person);
        return new GuidanceStylist.Guidance(
                cancelString,
                "",
                "",
                icon);
    }

    @Override
    public void onCreateActions(
            @NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ENABLE).title(R.string.str_yes).build());
        actions.add(new GuidedAction.Builder(getActivity())
                .id(DISABLE).title(R.string.str_no).build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        FragmentManager fm = getFragmentManager();

        switch ((int) action.getId()) {
            case ENABLE: {
                // Logout runs asynchronously. The activities are closed and the welcome screen
                // started right away, whether or not the server call has finished.
                logout();
                getActivity().finishAffinity();
                Intent welcomeActivityIntent = new Intent(getActivity(), WelcomeActivity.class);
                welcomeActivityIntent.putExtra("logout", true);
                startActivity(welcomeActivityIntent);
                break;
            }
            case DISABLE: {
                // Cancelling returns to the previous step by popping the fragment back stack.
                fm.popBackStack();
                break;
            }
        }
    }

    /**
     * Defer postpones the ConnectionManager.logout() call until subscription, so the call itself
     * runs on the io scheduler. onErrorComplete turns any failure into normal completion, so a
     * failed logout is silently ignored. The returned Disposable is not kept.
     */
    private void logout() {
        Completable.defer(new Callable<CompletableSource>() {
            @Override
            public CompletableSource call() throws Exception {
                return ConnectionManager.getInstance().logout();
            }
        })
                .subscribeOn(SchedulerProvider.getInstance().io())
                .observeOn(SchedulerProvider.getInstance().ui())
                .onErrorComplete()
                .subscribe();
    }
}
