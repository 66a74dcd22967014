/*
 * Shows one wizard page from a WizardResource. newInstance stores the image, icon and content
 * layout ids in the argument bundle, onCreate rebuilds the resource from those arguments, and
 * onCreateView sets both images and inflates the content layout into its container. Keeping the
 * data in arguments lets the system recreate the fragment with the same page. The host activity
 * must implement FragmentListener: onAttach checks this, and onUIElementClick forwards clicks to
 * it.
 */
package com.zalvono.sylib.ui.wizard;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvono.sylib.ui.R;

public class WizardFragment extends Fragment {

    /** Response image's resource id of the fragment (big image) */
    public static final String IMG_RES_ID = "imgResId";
    /** Response icon image's resource id of the fragment (small icon image) */
    public static final String ICON_RES_ID = "iconResId";
    /** Response text content's resource id of the fragment*/
    public static final String CONTENT_RES_ID = "contentResId";

    /**
     * The host activity implements this callback to receive clicks from page views.
     */
    public interface FragmentListener {
        public void onUIElementClick(View v);
    }

    private FragmentListener mListener;
    /**
     * Set in onCreate and read in onCreateView, which the fragment lifecycle always runs after
     * onCreate.
     */
    WizardResource mWizardResource;

    public static WizardFragment newInstance(WizardResource resource) {
        WizardFragment fragment = new WizardFragment();
        final Bundle arg = new Bundle();
        arg.putInt(IMG_RES_ID, resource.getImgResId());
        arg.putInt(ICON_RES_ID, resource.getIconResId());
        arg.putInt(CONTENT_RES_ID, resource.getContentResId());
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the system can re-create them; page data
     * comes only from the arguments.
     */
    public WizardFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This needs arguments set by newInstance; without them getArguments returns null and the
        // getInt calls throw.
        final Bundle arg = getArguments();
        final int imgResId = arg.getInt(IMG_RES_ID);
        final int iconResId = arg.getInt(ICON_RES_ID);
        final int contentResId = arg.getInt(CONTENT_RES_ID);
        mWizardResource = new WizardResource(imgResId, iconResId, contentResId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.template_wizard_fragment, container, false);
        ImageView img = (ImageView) layout.findViewById(R.id.wizard_img);
        img.setImageResource(mWizardResource.getImgResId());
        ImageView icon = (ImageView) layout.findViewById(R.id.wizard_icon);
        icon.setImageResource(mWizardResource.getIconResId());
        ViewGroup content = (ViewGroup) layout.findViewById(R.id.wizard_content);
        // Inflating with attachToRoot false applies the container's layout parameters, and the
        // explicit addView then adds the view to it.
        View block = inflater.inflate(mWizardResource.getContentResId(), content, false);
        content.addView(block);
        return layout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checking here makes a host that lacks the listener fail as soon as the fragment is
        // attached, not later on a click.
        if (!(activity instanceof FragmentListener)) {
            throw new ClassCastException(activity.toString() + " must implemenet WizardFragment.FragmentListener");
        }
        mListener = (FragmentListener) activity;
    }

    public void onUIElementClick(View v) {
        // The listener is set only in onAttach, so a click that arrives before attachment is
        // dropped.
        if (null != mListener) {
            mListener.onUIElementClick(v);
        }
    }
}
