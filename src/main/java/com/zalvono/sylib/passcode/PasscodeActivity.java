/*
 * Runs one step of a four-digit passcode flow, chosen by the KEY_TYPE extra: turning the passcode
 * on and confirming it, turning it off, changing it in three steps, or checking it. Digit buttons
 * append to mText and fill the DotBar, and the fourth digit triggers onClickDone. That method
 * either starts the next step as a new instance of this activity through ACTION, passing the first
 * entry in KEY_CONFIRM, or compares the entry with the stored passcode. The passcode is kept in
 * default SharedPreferences under "passcode", encrypted through KeyStoreHelper. For the check step
 * it shares the shouldShowPasscode flag with PasscodeApplication, and a fingerprint dialog can
 * stand in for the digits.
 */
package com.zalvono.sylib.passcode;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zalvono.sylib.passcode.fingerprint.DummyFingerprintHelper;
import com.zalvono.sylib.passcode.fingerprint.FingerprintAuthenticationDialogFragment;
import com.zalvono.sylib.passcode.fingerprint.FingerprintHelper;
import com.zalvono.sylib.passcode.fingerprint.FingerprintHelperInterface;
import com.zalvono.sylib.security.KeyStoreHelper;

public class PasscodeActivity extends ToolbarActivity implements FingerprintAuthenticationDialogFragment.Callback {
    private static final String TAG = PasscodeActivity.class.getSimpleName();

    public static final String ACTION = "com.zalvono.sylib.openpasscode";

    public static final int TYPE_TURN_ON = 1;
    public static final int TYPE_TURN_ON_CONFIRM = 2;
    public static final int TYPE_TURN_OFF = 3;
    public static final int TYPE_EDIT_OLD_PASSCODE = 4;
    public static final int TYPE_EDIT_NEW_PASSCODE = 5;
    public static final int TYPE_EDIT_CONFIRM = 6;
    public static final int TYPE_CHECK = 7;

    public static final String KEY_TYPE = "type";
    public static final String KEY_CONFIRM = "confirm";

    /**
     * Step type read from the intent; 0 means the extra was missing, and onCreate then finishes
     * before any layout is set.
     */
    private int mType = 0;
    /**
     * Entry made on the previous screen, carried in KEY_CONFIRM; it is only read for the two
     * confirm types, which refuse to start without it.
     */
    private String mConfirm = null;
    /**
     * Set only by passcodeCorrect, so that the onPause which follows a successful check does not
     * re-arm the passcode prompt.
     */
    private boolean mPasscodeCorrect = false;
    private DotBar mDotbar;
    private TextView mTextViewDescription;
    /**
     * Digits typed so far, from empty to four characters; it is reset to empty after a wrong
     * entry.
     */
    private String mText = "";
    private FingerprintHelperInterface mFingerprintHelperInterface;
    /**
     * Created with the activity, so the delayed resets posted by passcodeWrong run on the UI
     * thread.
     */
    Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //make sure the passcode has been encrypted successfully
        PasscodeCommon.makeSurePasscodeEncrypted(this);
        // Fingerprint support is only attempted from API 23; below that a dummy helper is used.
        if (Build.VERSION.SDK_INT >= 23) {
            mFingerprintHelperInterface = new FingerprintHelper(this);
        } else {
            mFingerprintHelperInterface = new DummyFingerprintHelper();
        }

        mType = getIntent().getIntExtra(KEY_TYPE, 0);
        if (mType == 0) {
            Log.e(TAG, " unknow type. Finish activity");
            finish();
            return;
        } else if (mType == TYPE_TURN_ON_CONFIRM || mType == TYPE_EDIT_CONFIRM) {
            mConfirm = getIntent().getStringExtra(KEY_CONFIRM);
            if (TextUtils.isEmpty(mConfirm)) {
                Log.e(TAG, " mType:" + mType + " with empty string ");
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_passcode);
        // Orientation is locked to portrait unless the large-screen resource flag is set.
        if(!getResources().getBoolean(R.bool.lib__large_screen)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mTextViewDescription = (TextView) findViewById(R.id.textView_description);
        updateTitle();
        mDotbar = (DotBar) findViewById(R.id.dotbar);

        if(mFingerprintHelperInterface.isSupportFingerprint()){
            // The fingerprint dialog is offered only on the check step, only when it is not
            // already showing, and only when the user has enabled fingerprint; success arrives in
            // onAuthenticated.
            if(mType==TYPE_CHECK&&!mFingerprintHelperInterface.isAlreadyShowFingerprint(getFragmentManager())
                    && PasscodeCommon.getFingerprintEnable(this)){
                mFingerprintHelperInterface.tryToShowFingerprint(getFragmentManager());
            }
        }
    }

    public void onClickNumber(View v) {
        // Input is capped at four digits, and any further taps are ignored.
        if (mText.length() >= 4) {
            return;
        }

        if (v.getId() == R.id.number0) {
            mText += "0";
        } else if (v.getId() == R.id.number1) {
            mText += "1";
        } else if (v.getId() == R.id.number2) {
            mText += "2";
        } else if (v.getId() == R.id.number3) {
            mText += "3";
        } else if (v.getId() == R.id.number4) {
            mText += "4";
        } else if (v.getId() == R.id.number5) {
            mText += "5";
        } else if (v.getId() == R.id.number6) {
            mText += "6";
        } else if (v.getId() == R.id.number7) {
            mText += "7";
        } else if (v.getId() == R.id.number8) {
            mText += "8";
        } else if (v.getId() == R.id.number9) {
            mText += "9";
        }
        // A view id that matches no digit adds nothing, and the dot bar is then only refreshed if
        // some digits already exist.
        if (mText.length() > 0) {
            mDotbar.setDot(mText.length());
        }

        // There is no separate confirm button; the fourth digit submits the entry at once.
        if (mText.length() >= 4) {
            if (!onClickDone(mText)) {
                return;
            }
        }
    }

    public void onClickDelete(View v) {
        // Deleting on empty input leaves it empty, and the dot bar is still reset to the current
        // length.
        if (mText.length() > 0) {
            mText = mText.substring(0, mText.length() - 1);
        }
        mDotbar.setDot(mText.length());
    }

    /**
     * Also restores the theme colour after passcodeWrong has turned the text red.
     */
    private void updateTitle() {
        int title_id = R.string.str_open_passcode;

        switch (mType) {
            case TYPE_TURN_ON:
                title_id = R.string.str_open_passcode;
                break;
            case TYPE_TURN_ON_CONFIRM:
                title_id = R.string.str_confirm_passcode;
                break;
            case TYPE_TURN_OFF:
                title_id = R.string.str_close_passcode;
                break;
            case TYPE_EDIT_OLD_PASSCODE:
                title_id = R.string.str_enter_old_passcode;
                break;
            case TYPE_EDIT_NEW_PASSCODE:
                title_id = R.string.str_enter_new_passcode;
                break;
            case TYPE_EDIT_CONFIRM:
                title_id = R.string.str_confirm_passcode;
                break;
            case TYPE_CHECK:
                title_id = R.string.str_check_passcode;
            default:
                break;
        }

        mTextViewDescription.setText(title_id);
        mTextViewDescription.setTextColor(getResources().getColor(R.color.passcode_theme_color));
    }

    @Override
    public void onBackPressed() {
        // Every set-up and change step just closes. The check step never finishes here: it sends
        // the user home and re-arms the flag, so the prompt returns when the app comes back.
        switch (mType) {
            case TYPE_TURN_ON:
            case TYPE_TURN_ON_CONFIRM:
                finish();
                break;
            case TYPE_TURN_OFF:
                finish();
                break;
            case TYPE_EDIT_OLD_PASSCODE:
                finish();
                break;
            case TYPE_EDIT_NEW_PASSCODE:
                finish();
                break;
            case TYPE_EDIT_CONFIRM:
                finish();
                break;
            case TYPE_CHECK:
                PasscodeCommon.backToHome(this);
                PasscodeApplication.getInstance().setShouldShowPasscode(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the check screen before a correct entry, for any reason, makes the next activity
        // resume show the passcode again.
        if (mType == TYPE_CHECK && !mPasscodeCorrect) {
            PasscodeApplication.getInstance().setShouldShowPasscode(true);
        }
    }

    /**
     * @return whether the input should be cleared. true: clear input. false: not clear.
     */
    private boolean onClickDone(String text) {
        // This is true only when passcodeWrong runs. Each successful path finishes the activity
        // instead.
        boolean ret = false;
        switch (mType) {
            case TYPE_TURN_ON: {
                //goto next
                Intent intent = new Intent();
                intent.setPackage(PasscodeCommon.PACKAGE_NAME);
                intent.setAction(ACTION);
                intent.putExtra(KEY_TYPE, TYPE_TURN_ON_CONFIRM);
                intent.putExtra(KEY_CONFIRM, text);
                startActivity(intent);
                finish();
            }
            break;
            case TYPE_TURN_ON_CONFIRM: {
                //check same
                if (mConfirm.equals(text)) {
                    PasscodeCommon.setPasscodeEnable(this, true);
                    setPasscode(text);
                    sendPasscodeEnableChangeBroadcast();
                    finish();//back to previous activity element
                } else {
                    ret = passcodeWrong(R.string.str_passcode_not_match);
                }
            }
            break;
            case TYPE_TURN_OFF: {
                String passcode = getPasscode();
                // A null stored passcode means there is nothing to verify, so any four digits turn
                // the passcode off.
                if (passcode != null && !passcode.equals(text)) {
                    ret = passcodeWrong(R.string.str_passcode_wrong);
                } else {
                    PasscodeCommon.setPasscodeEnable(this, false);
                    sendPasscodeEnableChangeBroadcast();
                    finish();
                }
            }
            break;
            case TYPE_EDIT_OLD_PASSCODE: {
                String passcode = getPasscode();
                if (passcode != null && !passcode.equals(text)) {
                    ret = passcodeWrong(R.string.str_passcode_wrong);
                } else {
                    // The new-passcode step gets no KEY_CONFIRM. Its own entry becomes the confirm
                    // value for the step after it.
                    Intent intent = new Intent();
                    intent.setPackage(PasscodeCommon.PACKAGE_NAME);
                    intent.setAction(ACTION);
                    intent.putExtra(KEY_TYPE, TYPE_EDIT_NEW_PASSCODE);
                    startActivity(intent);
                    finish();
                }
            }
            break;
            case TYPE_EDIT_NEW_PASSCODE: {
                Intent intent = new Intent();
                intent.setPackage(PasscodeCommon.PACKAGE_NAME);
                intent.setAction(ACTION);
                intent.putExtra(KEY_TYPE, TYPE_EDIT_CONFIRM);
                intent.putExtra(KEY_CONFIRM, text);
                startActivity(intent);
                finish();
            }
            break;
            case TYPE_EDIT_CONFIRM: {
                // The changed passcode is stored without a broadcast, because the enabled state
                // does not change.
                if (mConfirm.equals(text)) {
                    setPasscode(text);
                    finish();
                } else {
                    ret = passcodeWrong(R.string.str_passcode_not_match);
                }
            }
            break;
            case TYPE_CHECK: {
                String passcode = getPasscode();
                if (passcode != null && !passcode.equals(text)) {
                    ret = passcodeWrong(R.string.str_passcode_wrong);
                } else {
                    // When no passcode can be read, the check passes and the feature is switched
                    // off, so the prompt does not keep returning.
                    if (passcode == null) {
                        PasscodeCommon.setPasscodeEnable(this, false);
                        sendPasscodeEnableChangeBroadcast();
                    }
                    passcodeCorrect();
                }
            }
            break;
            default:
        }
        return ret;
    }

    /**
     * This is shared by the digit path and the fingerprint path. The flag is set before finish()
     * so that onPause sees success, and RESULT_OK reaches a caller that started the check for a
     * result.
     */
    private void passcodeCorrect() {
        mPasscodeCorrect = true;
        PasscodeApplication.getInstance().setShouldShowPasscode(false);
        setResult(RESULT_OK);
        finish();
    }

    private boolean passcodeWrong(int sid) {
        // The message turns red for two seconds. The cleared input shows as empty dots after 200
        // ms, and both tasks are removed first so that repeated wrong entries restart the timers
        // instead of stacking them.
        mTextViewDescription.setText(sid);
        mTextViewDescription.setTextColor(Color.RED);
        Vibrator v = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(300);
        //below will use hander to do work
        mText = "";// reset
        mHandler.removeCallbacks(clearDotRunnable);
        mHandler.postDelayed(clearDotRunnable, 200);
        mHandler.removeCallbacks(updateTitleRunnable);
        mHandler.postDelayed(updateTitleRunnable, 2000);
        return true;
    }

    private void sendPasscodeEnableChangeBroadcast() {
        // The broadcast is limited to the library's package through setPackage.
        Intent intent = new Intent();
        intent.setPackage(PasscodeCommon.PACKAGE_NAME);
        intent.setAction("com.zalvono.sylib.UPDATE_PASSCODE_ENABLE");
        sendBroadcast(intent);
    }

    Runnable clearDotRunnable = new Runnable() {
        @Override
        public void run() {
            // This reads mText when it runs, so digits typed in the 200 ms gap are still shown.
            mDotbar.setDot(mText.length());
        }
    };

    Runnable updateTitleRunnable = new Runnable() {
        @Override
        public void run() {
            updateTitle();
        }
    };

    @Override
    public void onAuthenticated() {
        passcodeCorrect();
    }

    @Nullable
    private String getPasscode() {
        // An empty default is used when nothing has been stored. Callers treat a null result from
        // decryptAsString as "no passcode".
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String tmp = sharedPref.getString("passcode",  "");
        return KeyStoreHelper.get(this).decryptAsString(tmp);
    }

    private  void setPasscode(@NonNull String p) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String tmp = KeyStoreHelper.get(this).encryptAndEncode(p);
        if (tmp == null) {
            // Encryption failed! Try to store plaintext.
            tmp = p;
        }
        sharedPref.edit().putString("passcode", tmp).apply();
    }
}
