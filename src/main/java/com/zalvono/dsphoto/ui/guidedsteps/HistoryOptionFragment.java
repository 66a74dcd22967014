/*
 * Offers login, cancel or delete for one saved history record chosen by position. It acts as the
 * view for a login manager that performs the login and calls back to show or hide a progress
 * dialog, show errors, confirm a replaced certificate or open the main page. The record and
 * manager are created in onCreate. The dialog and error helper are created in onActivityCreated,
 * so the callbacks that use them need that step to have run.
 */
package com.zalvono.dsphoto.ui.guidedsteps;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.connection.ConnectionManager;
import com.zalvono.dsphoto.ui.abstractlogin.LoginManagerContract;
import com.zalvono.dsphoto.ui.abstractlogin.LoginManagerImpl;
import com.zalvono.dsphoto.ui.main.MainActivity;
import com.zalvono.dsphoto.util.ErrorHelper;
import com.zalvono.dsphoto.util.schedulers.SchedulerProvider;
import com.zalvono.sylib.history.HistoryRecord;
import com.zalvono.sylib.history.ShareHistoryManager;

import java.util.List;

public class HistoryOptionFragment extends GuidedStepFragment implements LoginManagerContract.View {
    /**
     * Request code for the certificate confirmation step; its OK result is routed back to the
     * login manager in onActivityResult.
     */
    private static final int REQUEST_CODE_FINGERPRINT = 0;
    /**
     * Argument key for the record's position in the history list; the same value is passed on to
     * the delete step.
     */
    private static final String INDEX = "index";
    private static final int YES = 0;
    private static final int NO = 1;
    private static final int DELETE = 2;
    private HistoryRecord mRecord;
    private LoginManagerImpl loginManagerImpl;
    private ProgressDialog myDialog;
    private ErrorHelper errorHelper;

    /**
     * Provide arguments
     * @param index position of the history record
     * @return A new instance of HistoryOptionFragment.
     */
    public static HistoryOptionFragment newInstance(int index) {
        Bundle args = new Bundle();
        args.putInt(INDEX, index);

        HistoryOptionFragment fragment = new HistoryOptionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This reads getAllHistory(true), while the list and delete steps read getAllHistory();
        // the index is used as given.
        int index = getArguments().getInt(INDEX);
        ShareHistoryManager shm = ShareHistoryManager.getInstance(getActivity(), "com.zalvono.dsphoto");
        // Loaded before super.onCreate so the record and login manager exist before any base-class
        // callback that builds the guidance or actions can run.
        mRecord = shm.getAllHistory(true).get(index);
        // Passing this fragment as the view lets the manager call the navigation, loading, error
        // and fingerprint methods below.
        loginManagerImpl = new LoginManagerImpl(getActivity(), ConnectionManager.getInstance(), this, SchedulerProvider.getInstance());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The error helper needs the fragment manager, so it is built once the activity exists.
        // showError before this point would find it unset.
        errorHelper = new ErrorHelper(getFragmentManager(), android.R.id.content);
        myDialog = new ProgressDialog(getActivity());
        // Recording the owner lets closeLoading check later whether that activity is finishing.
        myDialog.setOwnerActivity(getActivity());
        myDialog.setMessage(getString(R.string.logining));
        // Cancelling the progress dialog, for example with back, also cancels the login in
        // progress.
        myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loginManagerImpl.cancelLogin();
            }
        });
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String breadcrumb = mRecord.getDisplayAddress();
        String title = getString(R.string.login);
        String description = mRecord.getAccount() + "********";
        Drawable icon = getActivity().getDrawable(R.drawable.icon_default_history);
        // Title and breadcrumb are swapped relative to the constructor's order, so the address
        // shows as the title and the login label as the breadcrumb.
        return new GuidanceStylist.Guidance(breadcrumb, description, title, icon);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        GuidedAction action = new GuidedAction.Builder(getActivity())
                .id(YES)
                .title(R.string.login)
                .build();
        actions.add(action);
        action = new GuidedAction.Builder(getActivity())
                .id(NO)
                .title(android.R.string.no)
                .build();
        actions.add(action);
        action = new GuidedAction.Builder(getActivity())
                .id(DELETE)
                .title(R.string.delete)
                .build();
        actions.add(action);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        final FragmentManager fm = getFragmentManager();
        switch ((int) action.getId()) {
            case YES:
                // Login reuses the stored account, password and HTTPS flag, with the address
                // derived from the record by the login manager.
                loginManagerImpl.tryLogin(LoginManagerImpl.getLoginAddress(mRecord), mRecord.getAccount(), mRecord.getPassword(), mRecord.isHttps());
                break;
            case NO:
                fm.popBackStack();
                break;
            case DELETE:
                // The delete step gets the same index, so it resolves the record from the history
                // list by position.
                HistoryDeleteFragment fragment = HistoryDeleteFragment.newInstance(getArguments().getInt(INDEX));
                GuidedStepFragment.add(fm, fragment);
                break;
        }
    }

    @Override
    public void navigateToMainPage() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
        // finishAffinity closes this activity and those below it in the same task that share its
        // affinity, so back from the main page does not return to the login steps.
        getActivity().finishAffinity();
    }

    @Override
    public void showError(String error) {
        // Errors from the login manager are shown through the helper in the activity's content
        // view.
        errorHelper.showError(error);
    }

    @Override
    public void showLoading() {
        myDialog.show();
    }

    @Override
    public void closeLoading() {
        Activity activity = myDialog.getOwnerActivity();
        // Dismissal is skipped when the owner activity is gone or finishing, such as after
        // navigateToMainPage has called finishAffinity.
        if (activity != null && !activity.isFinishing()) {
            myDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK, including backing out of the confirmation, leaves the login
        // manager waiting without acceptance.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_CODE_FINGERPRINT:
                loginManagerImpl.acceptFingerPrint();
                break;
        }
    }
    
    @Override
    public void navigateToFingerPrint(String fingerPrint) {
        // Reuses the guided step host with the yes/no type. Title and description are passed as
        // extras, and the description is built by putting the new fingerprint into a string
        // template.
        Intent intent = new Intent(getActivity(), GuidedStepActivity.class);
        intent.putExtra(GuidedStepActivity.TYPE_KEY, GuidedStepActivity.TYPE_YES_NO);
        intent.putExtra("bundle_key_title", getString(R.string.error_certificate_is_replaced));
        intent.putExtra("bundle_key_description", getString(R.string.replace_certificate_confirm, fingerPrint));
        // Started for a result so onActivityResult can match REQUEST_CODE_FINGERPRINT and accept
        // the certificate.
        startActivityForResult(intent, REQUEST_CODE_FINGERPRINT);
    }
}
