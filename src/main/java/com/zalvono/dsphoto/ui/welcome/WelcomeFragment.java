/*
 * Welcome screen view: it offers login and history buttons, shows a progress dialog while the
 * presenter logs in, and opens the login, history, main or certificate-confirmation screen as the
 * presenter asks. setPresenter must run before onActivityCreated. onActivityCreated either
 * disables auto login or attempts it, depending on a "logout" intent extra. A confirmed
 * certificate prompt returns through onActivityResult and is passed on to the presenter.
 */
package com.zalvono.dsphoto.ui.welcome;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.internal.$Gson$Preconditions;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.ui.guidedsteps.GuidedStepActivity;
import com.zalvono.dsphoto.ui.login.LoginActivity;
import com.zalvono.dsphoto.ui.main.MainActivity;

public class WelcomeFragment extends Fragment implements WelcomeContract.View {
    private Unbinder mUnbinder;
    private WelcomeContract.Presenter mPresenter;
    private ProgressDialog myDialog;
    private final static int REQUEST_CODE_FINGERPRINT = 0;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_welcome, container, false);
        mUnbinder = ButterKnife.bind(this, root);
        return root;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        myDialog = new ProgressDialog(getActivity());
        myDialog.setOwnerActivity(getActivity());
        myDialog.setMessage(getString(R.string.logining));
        // Cancelling the dialog, such as with Back, aborts the login in progress through the
        // presenter.
        myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mPresenter.cancelLogin();
            }
        });

        // An intent carrying "logout" turns auto login off instead of attempting it.
        if (getActivity().getIntent().hasExtra("logout")) {
            mPresenter.disableAutoLogin();
        } else {
            mPresenter.autoLoginIfNeed();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The presenter's subscription spans the resumed period: subscribe on resume, unsubscribe
        // on pause.
        mPresenter.subscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.unsubscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ButterKnife bindings made in onCreateView; a second unbind would throw.
        mUnbinder.unbind();
    }

    @OnClick(R.id.login)
    void onLoginClick() {
        mPresenter.onLoginButtonClick();
    }
    @OnClick(R.id.history)
    void onHistoryClick() {
        mPresenter.onHistoryButtonClick();
    }

    @Override
    public void navigateToLoginPage() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void navigateToHistoryPage() {
        Intent intent = new Intent(getActivity(), GuidedStepActivity.class);
        intent.putExtra("type_key", 3);
        startActivity(intent);
    }

    @Override
    public void navigateToMainPage() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
        // Finishes every activity of this task affinity, so the welcome and login screens don't
        // remain beneath the main screen.
        getActivity().finishAffinity();
    }

    @Override
    public void showError(String error) {
    }

    @Override
    public void showLoading() {
        myDialog.show();
    }

    @Override
    public void closeLoading() {
        // Dismisses only while the owner activity exists and isn't finishing; otherwise the dialog
        // is left as is.
        Activity activity = myDialog.getOwnerActivity();
        if (activity != null && activity.isFinishing() == false) {
            myDialog.dismiss();
        }
    }

    @Override
    public void setPresenter(@NonNull WelcomeContract.Presenter presenter) {
        mPresenter = $Gson$Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return reaches the presenter; cancelled prompts and unknown request
        // codes are ignored.
        if (resultCode != Activity.RESULT_OK) return;
        switch(requestCode) {
            case REQUEST_CODE_FINGERPRINT:
                mPresenter.acceptFingerPrint();
                break;
        }
    }

    @Override
    public void navigateToFingerPrint(String address) {
        Intent intent = new Intent(getActivity(), GuidedStepActivity.class);
        intent.putExtra("type_key", 8);
        intent.putExtra("bundle_key_title", getString(R.string.error_certificate_is_replaced));
        intent.putExtra("bundle_key_description", getString(R.string.replace_certificate_confirm, address));
        startActivityForResult(intent, REQUEST_CODE_FINGERPRINT);
    }
}
