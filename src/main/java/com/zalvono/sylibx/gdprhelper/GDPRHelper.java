package com.zalvono.sylibx.gdprhelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zalvono.string.R;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Asks once for the agreement to the terms of service and the privacy statement, keeps the answer
 * in SharedPreferences and tells the app when it is given.
 * <p>
 * The app calls {@link #init} in Application.onCreate. An activity that needs the agreement
 * implements {@link Callbacks} and calls {@link #checkAgreement} after super.onCreate: if the
 * agreement was given before, onGDPRAgreed is called at once; otherwise a dialog asks for it and
 * onGDPRAgreed follows the "agree" button. Declining closes the app's task.
 */
public class GDPRHelper {

    private static final String PREFERENCE = "gdpr_helper";
    private static final String KEY_AGREED = "agreed";
    private static final String TAG_AGREEMENT_DIALOG = "gdpr_agreement_dialog";
    private static final String KEY_DATA = "data";
    private static final String TERMS_URL = "https://www.acme-vendor.com.example/company/legal/terms_EULA";

    private static AppType sAppType = AppType.forChina(false);
    private static boolean sIsGlobal = true;

    // Emits each agreement given in the dialog.
    private static final PublishSubject<AgreementInfo> sAgreedSubject = PublishSubject.create();

    public interface Callbacks {
        /**
         * @param fromDialog true when the user has just agreed in the dialog, false when the
         *                   agreement was given before
         * @param agreementInfo the agreement, always agreed here
         * @param data the bundle given to checkAgreement
         */
        void onGDPRAgreed(boolean fromDialog, AgreementInfo agreementInfo, Bundle data);
    }

    /**
     * The agreement is asked in the global build, and in any build of an app that is also
     * published for China.
     */
    public static void init(Context context, AppType appType, boolean isGlobal) {
        sAppType = appType;
        sIsGlobal = isGlobal;
    }

    public static AgreementInfo getAgreementInfo(Context context) {
        if (!isAgreementNeeded()) {
            return new AgreementInfo(true);
        }
        return new AgreementInfo(getPreferences(context).getBoolean(KEY_AGREED, false));
    }

    /**
     * Emits the agreement once it is given: at subscription if it was given before, otherwise when
     * the user agrees in the dialog.
     */
    public static Observable<AgreementInfo> getAgreementInfoOnGdrpAgreed(Context context) {
        final Context appContext = context.getApplicationContext();
        return Observable.defer(() -> {
            AgreementInfo agreementInfo = getAgreementInfo(appContext);
            if (agreementInfo.isAgreed()) {
                return Observable.just(agreementInfo);
            }
            return sAgreedSubject.take(1);
        });
    }

    /**
     * The activity must implement {@link Callbacks}. A dialog already shown by this manager (for
     * example one restored after a rotation) is not shown twice.
     */
    public static void checkAgreement(Activity activity, FragmentManager fragmentManager, Bundle data) {
        AgreementInfo agreementInfo = getAgreementInfo(activity);
        if (agreementInfo.isAgreed()) {
            ((Callbacks) activity).onGDPRAgreed(false, agreementInfo, data);
            return;
        }

        if (fragmentManager.findFragmentByTag(TAG_AGREEMENT_DIALOG) != null) {
            return;
        }
        AgreementDialogFragment.newInstance(data).show(fragmentManager, TAG_AGREEMENT_DIALOG);
    }

    private static boolean isAgreementNeeded() {
        return sIsGlobal || sAppType.isForChina();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
    }

    private static void setAgreed(Context context) {
        getPreferences(context).edit().putBoolean(KEY_AGREED, true).apply();
    }

    /**
     * The agreement dialog: the agreement text, a link to the terms, "agree" and "cancel". It
     * cannot be dismissed in any other way.
     */
    public static class AgreementDialogFragment extends DialogFragment {

        static AgreementDialogFragment newInstance(Bundle data) {
            AgreementDialogFragment fragment = new AgreementDialogFragment();
            Bundle args = new Bundle();
            args.putBundle(KEY_DATA, data);
            fragment.setArguments(args);
            return fragment;
        }

        public AgreementDialogFragment() {}

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            setCancelable(false);

            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.str_gdpr_tos_title)
                    .setMessage(R.string.str_gdpr_tos_content)
                    .setPositiveButton(R.string.str_gdpr_tos_btn_agree, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onAgree();
                        }
                    })
                    .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onDecline();
                        }
                    })
                    // the click listener is set in onStart so that the link keeps the dialog open
                    .setNeutralButton(R.string.str_gdpr_tos_link, null)
                    .create();
        }

        @Override
        public void onStart() {
            super.onStart();

            AlertDialog dialog = (AlertDialog) getDialog();
            if (dialog != null) {
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TERMS_URL)));
                        } catch (ActivityNotFoundException e) {
                            // no activity can open the link
                        }
                    }
                });
            }
        }

        private void onAgree() {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            setAgreed(activity);

            AgreementInfo agreementInfo = new AgreementInfo(true);
            sAgreedSubject.onNext(agreementInfo);

            if (activity instanceof Callbacks) {
                Bundle args = getArguments();
                Bundle data = args == null ? null : args.getBundle(KEY_DATA);
                ((Callbacks) activity).onGDPRAgreed(true, agreementInfo, data);
            }
        }

        private void onDecline() {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            Toast.makeText(activity, R.string.ext_err_agree_gdpr_first, Toast.LENGTH_LONG).show();
            activity.finishAffinity();
        }
    }
}
