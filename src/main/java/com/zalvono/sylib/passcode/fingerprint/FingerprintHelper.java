/*
 * Checks whether fingerprint unlock can be used on API 23 and later, and if it can, shows the
 * fingerprint dialog fragment under a fixed tag. Support needs both system managers, at least one
 * enrolled fingerprint and a secure lock screen. The cipher from FingerprintModule has to be
 * initialised before the dialog is shown; if that fails, the dialog is skipped and the passcode is
 * used instead.
 */
package com.zalvono.sylib.passcode.fingerprint;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHelper implements FingerprintHelperInterface {
    private Context mContext;
    private static final String DIALOG_FRAGMENT_TAG = "fingerprint_unlock_dialog";
    private static final String TAG = FingerprintHelper.class.getSimpleName();

    public FingerprintHelper(Context context) {
        mContext = context;
    }

    @Override
    public boolean isSupportFingerprint() {
        boolean isSupport = false;
        try {
            // The managers are fetched again for each clause; the && short-circuit stops at the
            // first null manager before a method is called on it.
            isSupport = FingerprintModule.get(mContext).getFingerprintManager() != null && FingerprintModule.get(mContext)
                                                                                          .getKeyguardManager() != null &&
                        FingerprintModule.get(mContext).getFingerprintManager().hasEnrolledFingerprints() &&
                        FingerprintModule.get(mContext).getKeyguardManager().isKeyguardSecure();

        } catch (Exception e) {
            e.printStackTrace();
            isSupport = false;
        }
        return isSupport;
    }

    @Override
    public boolean isAlreadyShowFingerprint(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentByTag(DIALOG_FRAGMENT_TAG);
        boolean isFirst = false;
        // A missing fragment gives null, which is not an instance, so the result is false.
        if( fragment instanceof FingerprintAuthenticationDialogFragment ){
            isFirst = true;
        }
        return isFirst;
    }

    private void showFingerPrint(FragmentManager fragmentManager) {
        // The dialog is shown only after the cipher is ready for the fingerprint authentication.
        if (FingerprintModule.get(mContext).initCipher()) {
            FingerprintAuthenticationDialogFragment fragment
                    = new FingerprintAuthenticationDialogFragment();
            fragment.show(fragmentManager, DIALOG_FRAGMENT_TAG);
        } else {
            Log.w(TAG, " initCipher fail,  use passcode directly");
        }
    }

    @Override
    public void tryToShowFingerprint(FragmentManager fragmentManager){
        // Does nothing when fingerprint unlock is unavailable; exceptions thrown while showing the
        // dialog are printed and not passed to the caller.
        if (isSupportFingerprint()) {
            // Set up the crypto object for later. The object will be authenticated by use
            // of the fingerprint.
            try {
                showFingerPrint(fragmentManager);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
