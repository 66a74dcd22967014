/*
 * Login screen that collects the address, an optional personal account, the user name and the
 * password, and passes them to the presenter. Butter Knife binds the views in onCreateView;
 * onActivityCreated then builds the error helper and the cancelable progress dialog and moves
 * focus to the first empty field. The presenter is subscribed in onResume and unsubscribed in
 * onPause, which cancels a pending login. Settings and certificate-fingerprint prompts open
 * GuidedStepActivity for a result; returning from settings rereads whether the personal field is
 * shown, and a confirmed fingerprint goes back to the presenter.
 */
package com.zalvono.dsphoto.ui.login;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.internal.$Gson$Preconditions;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.ui.guidedsteps.GuidedStepActivity;
import com.zalvono.dsphoto.ui.guidedsteps.YesNoFragment;
import com.zalvono.dsphoto.ui.main.MainActivity;
import com.zalvono.dsphoto.ui.widget.CustomButton;
import com.zalvono.dsphoto.util.ErrorHelper;

import org.apache.commons.lang3.StringUtils;

public class LoginFragment extends Fragment implements LoginContract.View, TextView.OnEditorActionListener {
    /**
     * Request codes that onActivityResult uses to tell the settings page apart from the
     * fingerprint prompt.
     */
    private static final int REQUEST_LOGIN_SETTING = 0;
    private static final int REQUEST_CODE_FINGERPRINT= 1;
    /**
     * Progress dialog shown during login; cancelling it cancels the login through the presenter.
     */
    private ProgressDialog myDialog;

    @BindView(R.id.address)
    EditText mAddressEditText;

    @BindView(R.id.personal)
    EditText mPersonalAccount;

    @BindView(R.id.account)
    EditText mAccountEditText;

    @BindView(R.id.password)
    EditText mPasswordEditText;

    @BindView(R.id.login)
    CustomButton mLoginButton;

    @BindView(R.id.settings)
    CustomButton mSettingButton;

    @BindView(R.id.background)
    ImageView background;

    /**
     * Set through setPresenter by the presenter's constructor; it must be set before onResume,
     * which calls subscribe on it.
     */
    private LoginContract.Presenter mPresenter;

    private ErrorHelper errorHelper;

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.view.View v = inflater.inflate(R.layout.fragment_login, container, false);
        ButterKnife.bind(this, v);

        // Only the address, account and password fields get editor-action handling; the personal
        // field does not.
        mAddressEditText.setOnEditorActionListener(this);
        mAccountEditText.setOnEditorActionListener(this);
        mPasswordEditText.setOnEditorActionListener(this);

        // Sets the personal field's visibility from the stored preference before the view is
        // returned.
        togglePersonal();

        return v;
    }

    @Override
    public boolean onEditorAction(
            TextView textView,
            int actionId,
            KeyEvent event) {
        // Next or done on the password field submits the form, so the keyboard's last key starts
        // the login.
        if (textView == mPasswordEditText && (actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_DONE)) {
            hideSoftKeyboard(textView);
            login();
            return true;

        }
        // Previous on the address field only hides the keyboard and consumes the event.
        if (textView == mAddressEditText && (actionId == EditorInfo.IME_ACTION_PREVIOUS)) {
            hideSoftKeyboard(textView);
            return true;

        }
        // Returning false lets the system apply its default editor action, such as moving focus.
        return false;
    }

    private void hideSoftKeyboard(TextView textView) {
        // Any exception thrown while hiding the keyboard is ignored, so login() in onEditorAction
        // still runs.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The helper gets the activity's fragment manager and the root container id; showError
        // delegates to it.
        errorHelper = new ErrorHelper(getActivity().getFragmentManager(), R.id.root_fragment_container);

        myDialog = new ProgressDialog(getActivity());
        myDialog.setOwnerActivity(getActivity());
        myDialog.setMessage(getString(R.string.logining));
        // Cancelling the dialog, for example with back, asks the presenter to cancel the login in
        // progress.
        myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mPresenter.cancelLogin();
            }
        });

        // Focus goes to the first empty field in the order address, account, password, or to the
        // login button when all are filled.
        if (TextUtils.isEmpty(mAddressEditText.getText())) {
            mAddressEditText.requestFocus();
        } else if (TextUtils.isEmpty(mAccountEditText.getText())) {
            mAccountEditText.requestFocus();
        } else if (TextUtils.isEmpty(mPasswordEditText.getText())) {
            mPasswordEditText.requestFocus();
        } else {
            mLoginButton.requestFocus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.subscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The presenter's unsubscribe cancels a login in progress, so leaving the screen aborts
        // it.
        mPresenter.unsubscribe();
    }

    private void login() {
        // Only the address is required; an empty account or password is still passed to the
        // presenter.
        if (!checkValidInput()) {
            return;
        }

        // When the personal field is visible, its text is appended as a path; for example, address
        // server and personal text me give server/~me. A hidden field adds nothing.
        final String personalSuffix = mPersonalAccount.getVisibility() == android.view.View.VISIBLE ?
                "/~".concat(mPersonalAccount.getText().toString()) : "";

        // The TLS flag comes from the stored https_setting preference and defaults to false.
        mPresenter.tryLogin(mAddressEditText.getText().toString().concat(personalSuffix),
                mAccountEditText.getText().toString(),
                mPasswordEditText.getText().toString(),
                getActivity().getSharedPreferences("setting_pref", Context.MODE_PRIVATE).getBoolean("https_setting", false));
    }

    private boolean checkValidInput() {
        return !StringUtils.isEmpty(mAddressEditText.getText());
    }

    @OnClick(R.id.login)
    void onLoginClick() {
        login();
    }

    @OnClick(R.id.settings)
    void onSettingClick() {
        mPresenter.onSettingButtonClick();
    }

    @Override
    public void navigateToMainPage() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
        // finishAffinity closes this activity and those below it in the same task, so back does
        // not return to login.
        getActivity().finishAffinity();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Visibility is refreshed after every return from settings, whatever the result, because
        // the personal preference may have changed there.
        if (requestCode == REQUEST_LOGIN_SETTING) {
            togglePersonal();
        }

        // Only the fingerprint prompt needs RESULT_OK; YesNoFragment sets it only when yes is
        // chosen.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CODE_FINGERPRINT) {
            mPresenter.acceptFingerPrint();
        }

    }

    @Override
    public void navigateToSettingPage() {
        Intent intent = new Intent(getActivity(), GuidedStepActivity.class);
        intent.putExtra("type_key", 2);
        startActivityForResult(intent, REQUEST_LOGIN_SETTING);
    }

    @Override
    public void showError(String error) {
        errorHelper.showError(error);
    }

    /**
     * Reads personal_photo_station_setting with a default of false; GONE rather than INVISIBLE
     * means the hidden field takes no layout space.
     */
    private void togglePersonal() {
        boolean show = getActivity().getSharedPreferences("setting_pref", Context.MODE_PRIVATE)
                .getBoolean("personal_photo_station_setting", false);
        mPersonalAccount.setVisibility(show ?
                android.view.View.VISIBLE : android.view.View.GONE);
    }

    @Override
    public void showLoading() {
        myDialog.show();
    }

    @Override
    public void closeLoading() {
        // Skips the dismiss when the owner activity is gone or finishing.
        Activity activity = myDialog.getOwnerActivity();
        if (activity != null && !activity.isFinishing()) {
            myDialog.dismiss();
        }
    }

    @Override
    public void setPresenter(@NonNull LoginContract.Presenter presenter) {
        // Rejects a null presenter at once instead of failing later in a lifecycle callback.
        mPresenter = $Gson$Preconditions.checkNotNull(presenter);
    }

    @Override
    public void navigateToFingerPrint(String fingerPrint) {
        // Opens a yes/no page titled with the certificate-replaced message and a description that
        // includes the fingerprint, using YesNoFragment's extra names; the answer comes back
        // through onActivityResult.
        Intent intent = new Intent(getActivity(), GuidedStepActivity.class);
        intent.putExtra("type_key", 8);
        intent.putExtra(
                YesNoFragment.BUNDLE_KEY_TITLE, getString(R.string.error_certificate_is_replaced));
        intent.putExtra(
                YesNoFragment.BUNDLE_KEY_DESCRIPTION, getString(R.string.replace_certificate_confirm, fingerPrint));
        startActivityForResult(intent, REQUEST_CODE_FINGERPRINT);
    }
}
