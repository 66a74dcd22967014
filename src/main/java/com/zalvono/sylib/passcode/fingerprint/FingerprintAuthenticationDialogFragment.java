/*
 * Shows the fingerprint prompt and reports a recognized fingerprint to the hosting activity.
 * onCreate makes sure a helper builder exists, onCreateView builds the helper around the status
 * text with this fragment as its callback, onResume starts listening and onPause stops it. The
 * helper then calls onAuthenticated or onError, and both end by dismissing the dialog.
 */
package com.zalvono.sylib.passcode.fingerprint;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvono.sylib.passcode.R;

import javax.crypto.Cipher;
import javax.inject.Inject;

/**
 * The dialog over the passcode screen that unlocks it with a fingerprint. The activity that shows
 * it implements {@link Callback}; cancelling it (or an authentication error) leaves the passcode
 * to be typed.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthenticationDialogFragment extends DialogFragment implements FingerprintUiHelper.Callback {

    public interface Callback {
        /** The fingerprint was recognized. */
        void onAuthenticated();
    }

    @Inject
    FingerprintUiHelper.FingerprintUiHelperBuilder mFingerprintUiHelperBuilder;

    /**
     * Created in onCreateView, so onResume and onPause rely on the view having been built first.
     */
    private FingerprintUiHelper mFingerprintUiHelper;

    @Inject
    public FingerprintAuthenticationDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not injected (shown by FingerprintHelper, or recreated by the platform): use the module's manager.
        if (mFingerprintUiHelperBuilder == null) {
            mFingerprintUiHelperBuilder = new FingerprintUiHelper.FingerprintUiHelperBuilder(
                    FingerprintModule.get(getActivity()).getFingerprintManager());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.fingerprint_unlock);
        View view = inflater.inflate(R.layout.fingerprint_dialog, container, false);
        view.findViewById(R.id.fingerprint_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mFingerprintUiHelper = mFingerprintUiHelperBuilder.build(
                (TextView) view.findViewById(R.id.fingerprint_status), this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Cipher cipher = FingerprintModule.get(getActivity()).getCipher();
        // Without a cipher from the module, listening starts with no CryptoObject.
        mFingerprintUiHelper.startListening(cipher != null ? new FingerprintManager.CryptoObject(cipher) : null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listening is stopped on every pause and started again in onResume, so it runs only while
        // the fragment is resumed.
        mFingerprintUiHelper.stopListening();
    }

    @Override
    public void onAuthenticated() {
        Activity activity = getActivity();
        // A callback that arrives after the fragment has been detached is ignored.
        if (activity == null) {
            return;
        }
        // An activity that does not implement Callback is not told, but the dialog still closes.
        if (activity instanceof Callback) {
            ((Callback) activity).onAuthenticated();
        }
        // dismiss() would throw if the activity had already saved its state; this variant does
        // not.
        dismissAllowingStateLoss();
    }

    @Override
    public void onError() {
        if (getActivity() != null) {
            dismissAllowingStateLoss();
        }
    }
}
