/*
 * Runs the first-run introduction pager, supplying AbsWizardActivity with its layout, pager,
 * indicator and five page resources. The theme is chosen before anything is inflated: a
 * dialog-when-large theme on large screens, otherwise the full theme with portrait locked. Two
 * pages carry link actions, handled in onLinkAction. One opens an external web page in a browser.
 * The other opens instant upload settings for a result, and an OK result there ends the wizard
 * with that same result. A GDPR agreement check starts on create, and its callback does nothing
 * here.
 */
package com.zalvono.dsphoto;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zalvono.dsphoto.instantupload.ui.IUPreferenceActivity;
import com.zalvono.sylib.ui3.wizard.AbsWizardActivity;
import com.zalvono.sylib.ui3.wizard.WizardResource;
import com.zalvono.sylibx.gdprhelper.AgreementInfo;
import com.zalvono.sylibx.gdprhelper.GDPRHelper;

public class WizardActivity extends AbsWizardActivity implements GDPRHelper.Callbacks {
    // Values for "action"
    private static final String ACTION_SYNOLOGY         = "synology";
    /**
     * Action keys attached to pages in getWizardResArray and matched as switch labels in
     * onLinkAction, so the two must stay identical strings.
     */
    private static final String ACTION_INSTANT_UPLOAD   = "instant_upload";

    // Values for startActivityForResult
    public static final int REQUEST_INSTANT_UPLOAD = 0;

    @Override
    public void setCustomTheme() {
        requestWindowFeature(Window.FEATURE_NO_TITLE); // must before setTheme()

        // Only small screens get the portrait lock; large screens keep free rotation with the
        // dialog-style theme.
        boolean isLargeScreen = getResources().getBoolean(R.bool.large_screen);
        if (isLargeScreen) {
            setTheme(R.style.Theme_DSphoto_AppCompat_DialogWhenLarge);
        } else {
            setTheme(R.style.Theme_DSphoto);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the support fragment manager is available to host any
        // agreement dialog.
        GDPRHelper.checkAgreement(this, getSupportFragmentManager(), null);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.template_wizard_view;
    }

    @Override
    public int getIndicatorResId() {
        return R.id.indicator;
    }

    @Override
    public int getPagerResId() {
        return R.id.pager;
    }

    @Override
    public WizardResource[] getWizardResArray() {
        // Page order here is display order. Only the first and fifth pages carry a link, each
        // tagged with an action key that comes back to onLinkAction.
        return new WizardResource[]{
                new WizardResource(R.drawable.wizard_1, R.drawable.wizard_1_icon,
                        R.string.wizard_title_1, R.string.wizard_desc_1)
                        .setAction(R.string.wizard_link_1, ACTION_SYNOLOGY)
                ,new WizardResource(R.drawable.wizard_2, R.drawable.wizard_2_icon,
                        R.string.wizard_title_2, R.string.wizard_desc_2)
                ,new WizardResource(R.drawable.wizard_3, R.drawable.wizard_3_icon,
                        R.string.wizard_title_3, R.string.wizard_desc_3)
                ,new WizardResource(R.drawable.wizard_4, R.drawable.wizard_4_icon,
                        R.string.wizard_title_4, R.string.wizard_desc_4)
                ,new WizardResource(R.drawable.wizard_5, R.drawable.wizard_5_icon,
                        R.string.wizard_title_5, R.string.wizard_desc_5)
                        .setAction(R.string.wizard_link_5, ACTION_INSTANT_UPLOAD)
                ,
        };
    }

    @Override
    public void onStartClick(View v) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the instant upload settings closes the wizard, forwarding that
        // intent as this activity's result. Any other result leaves the wizard open on its current
        // page.
        if (RESULT_OK == resultCode && requestCode == REQUEST_INSTANT_UPLOAD) {
            setResult(RESULT_OK, data);
            finish();
        }
        super.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onGDPRAgreed(boolean isFromDialog, AgreementInfo info, Bundle data) {
        // do nothing - we dont need the GDPR agreement information here
    }

    @Override
    public void onLinkAction(View view, String action) {
        // An action string not listed here is silently ignored.
        switch (action) {
            case ACTION_SYNOLOGY: {
                // ACTION_VIEW with a web URI lets the system pick a browser to show the external
                // products page.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.nas-vendor.example/products/index"));
                startActivity(i);
            } break;
            case ACTION_INSTANT_UPLOAD: {
                Intent i = new Intent(this, IUPreferenceActivity.class);
                i.putExtra("requestCode", REQUEST_INSTANT_UPLOAD); // Tell setting to back directly
                // The same request code is put in the extra and used for the result, so
                // onActivityResult can recognise the reply.
                startActivityForResult(i, REQUEST_INSTANT_UPLOAD);
            } break;
        }
    }
}
