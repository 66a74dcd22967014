/*
 * Runs one fingerprint authentication for the passcode dialog and reports it on a status TextView.
 * The injected builder makes one helper per dialog. startListening starts authentication with this
 * object as the platform callback and shows the hint, and stopListening cancels it. Failures and
 * help messages show in red, and a shared runnable restores the hint after 1.6 seconds. Success
 * turns the text to the theme color and calls onAuthenticated 1.3 seconds later, while a terminal
 * error calls onError after 1.6 seconds.
 */
package com.zalvono.sylib.passcode.fingerprint;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.TextView;

import com.zalvono.sylib.passcode.R;

import javax.inject.Inject;

/**
 * Listens for a fingerprint while the dialog is shown and tells the user through a status line:
 * the hint, what went wrong (in red, for a moment), or that the finger was recognized.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {
    /**
     * Sets both how long an error stays red before the hint returns and the wait after a terminal
     * error before onError is called.
     */
    private static final long ERROR_TIMEOUT_MILLIS = 1600;
    private static final long SUCCESS_DELAY_MILLIS = 1300;

    private final FingerprintManager mFingerprintManager;
    private final TextView mStatusTextView;
    private final ColorStateList mHintColors;
    private final Callback mCallback;
    /**
     * Non-null only while a listen is running; stopListening clears it, so a second stopListening
     * does nothing.
     */
    private CancellationSignal mCancellationSignal;
    /**
     * Set just before this helper cancels, so that the error callback the cancellation triggers is
     * ignored rather than shown and reported. Each start resets it.
     */
    private boolean mSelfCancelled;

    public interface Callback {
        void onAuthenticated();

        /** Authentication stopped for good (e.g. too many attempts); the passcode is typed instead. */
        void onError();
    }

    /**
     * Makes a {@link FingerprintUiHelper} for a dialog's status line.
     */
    public static class FingerprintUiHelperBuilder {
        private final FingerprintManager mFingerprintManager;

        @Inject
        public FingerprintUiHelperBuilder(FingerprintManager fingerprintManager) {
            mFingerprintManager = fingerprintManager;
        }

        public FingerprintUiHelper build(TextView statusTextView, Callback callback) {
            return new FingerprintUiHelper(mFingerprintManager, statusTextView, callback);
        }
    }

    private FingerprintUiHelper(FingerprintManager fingerprintManager, TextView statusTextView, Callback callback) {
        mFingerprintManager = fingerprintManager;
        mStatusTextView = statusTextView;
        // Keeps the starting colors so that showHint can restore them after an error turned the
        // text red.
        mHintColors = statusTextView.getTextColors();
        mCallback = callback;
    }

    public boolean isFingerprintAuthAvailable() {
        return mFingerprintManager != null
                && mFingerprintManager.isHardwareDetected()
                && mFingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * Starts listening for a finger on the sensor; {@code cryptoObject} may be null.
     */
    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        // A new signal for each listen, because a cancelled CancellationSignal stays cancelled and
        // cannot start another authentication.
        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = false;
        mFingerprintManager.authenticate(cryptoObject, mCancellationSignal, 0, this, null);
        showHint();
    }

    public void stopListening() {
        if (mCancellationSignal != null) {
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // cancelled by stopListening: nothing to tell
        if (mSelfCancelled) {
            return;
        }
        // Errors end this listen: the message stays up for ERROR_TIMEOUT_MILLIS, then the owner is
        // told through onError.
        showError(errString);
        mStatusTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallback.onError();
            }
        }, ERROR_TIMEOUT_MILLIS);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Help keeps the session alive, so only the status line changes.
        showError(helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        showError(mStatusTextView.getResources().getString(R.string.fingerprint_not_recognized));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Drops any pending hint reset so that it cannot overwrite the success text during the
        // delay.
        mStatusTextView.removeCallbacks(mResetStatusRunnable);
        mStatusTextView.setText(R.string.fingerprint_success);
        mStatusTextView.setTextColor(mStatusTextView.getResources().getColor(R.color.passcode_theme_color));
        mStatusTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallback.onAuthenticated();
            }
        }, SUCCESS_DELAY_MILLIS);
    }

    private void showHint() {
        mStatusTextView.setText(R.string.fingerprint_hint);
        mStatusTextView.setTextColor(mHintColors);
    }

    private void showError(CharSequence error) {
        mStatusTextView.setText(error);
        mStatusTextView.setTextColor(Color.RED);
        mStatusTextView.removeCallbacks(mResetStatusRunnable);
        mStatusTextView.postDelayed(mResetStatusRunnable, ERROR_TIMEOUT_MILLIS);
    }

    /**
     * A single shared instance, so the pending reset can be removed by identity. For example, two
     * errors 1 second apart keep the text red until 1.6 seconds after the second one.
     */
    private final Runnable mResetStatusRunnable = new Runnable() {
        @Override
        public void run() {
            showHint();
        }
    };
}
