/*
 * A single wizard page built from a WizardResource. newInstance packs the resource's ids, flag and
 * action string into the arguments bundle. onCreate rebuilds a WizardResource from them, and
 * onCreateView shows it in an IntroView from the template layout. Link clicks on that view arrive
 * at onClick and are passed on to the host activity. onAttach rejects any host that does not
 * implement FragmentListener.
 */
package com.zalvono.sylib.ui3.wizard;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvono.sylib.ui3.R;
import com.zalvono.sylib.uiguideline.widget.IntroView;

public class WizardFragment extends Fragment implements IntroView.LinkActionListener {
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    public final static String IMG_RES_ID = "imgResId";
    public final static String ICON_RES_ID = "iconResId";
    public final static String TITLE_RES_ID = "titleResId";
    public final static String CONTENT_RES_ID = "contentResId";
    public final static String HAS_ACTION = "hasAction";
    public final static String ACTION_RES_ID = "actionResId";
    public final static String ACTION = "action";

    /**
     * Rebuilt in onCreate and read in onCreateView, which the fragment lifecycle always calls
     * after onCreate.
     */
    WizardResource mWizardResource;
    private FragmentListener mListener;

    public interface FragmentListener {
        /**
         * Callback when link action is clicked.
         *
         * @param view The link view.
         * @param action The action of the link.
         */
        void onLinkAction(View view, String action);
    }

    /**
     * Storing the data as arguments lets the framework recreate the page through the empty
     * constructor and get the same bundle back.
     */
    public static WizardFragment newInstance(WizardResource resource) {
        final WizardFragment fragment = new WizardFragment();
        final Bundle args = new Bundle();
        args.putInt(IMG_RES_ID, resource.getImgResId());
        args.putInt(ICON_RES_ID, resource.getIconResId());
        args.putInt(TITLE_RES_ID, resource.getTitleStrResId());
        args.putInt(CONTENT_RES_ID, resource.getContentStrResId());
        args.putInt(ACTION_RES_ID, resource.getActionStrResId());
        args.putBoolean(HAS_ACTION, resource.hasAction());
        // The action string may be null; HAS_ACTION alone decides whether onCreate restores it.
        args.putString(ACTION, resource.getAction());
        fragment.setArguments(args);
        return fragment;
    }

    public WizardFragment() {}

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance, because only that sets the arguments read here.
        Bundle args = getArguments();
        int imgResId = args.getInt(IMG_RES_ID);
        int iconResId = args.getInt(ICON_RES_ID);
        int titleResId = args.getInt(TITLE_RES_ID);
        int contentResId = args.getInt(CONTENT_RES_ID);
        boolean hasAction = args.getBoolean(HAS_ACTION);
        int actionResId = args.getInt(ACTION_RES_ID);
        String action = args.getString(ACTION);

        // The action is applied only when the flag is set, so the page shows no link otherwise.
        mWizardResource = new WizardResource(imgResId, iconResId, titleResId, contentResId);
        if (hasAction) {
            mWizardResource.setAction(actionResId, action);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View wizardView = inflater.inflate(R.layout.template_wizard_fragment,
                container, false);

        final IntroView introView = ((IntroView)wizardView.findViewById(R.id.intro_view));
        introView.setMainImage(mWizardResource.getImgResId());
        introView.setSubIcon(mWizardResource.getIconResId());
        introView.setTitle(mWizardResource.getTitleStrResId());
        introView.setContent(mWizardResource.getContentStrResId());

        final boolean hasAction = mWizardResource.hasAction();
        // The link is hidden when there is no action, and its text and action are set only when
        // there is one.
        introView.setLinkVisible(hasAction);
        if (hasAction) {
            introView.setLink(mWizardResource.getActionStrResId());
            introView.setLinkAction(mWizardResource.getAction());
        }

        // Clicks come back to onClick and are forwarded to the activity.
        introView.setLinkClickListener(this);

        // On devices without a touchscreen the link becomes focusable and gets the selector
        // background.
        WizardUtil.setupTVBoxFocusable(introView.findViewById(R.id.intro_link), getActivity(), true);

        return wizardView;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Fails at attach time, before any click can need the listener, if the activity lacks the
        // interface.
        if (!(activity instanceof FragmentListener)) {
            throw new ClassCastException(activity.toString()
                    + " must implemenet WizardFragment.FragmentListener");
        }
        mListener = (FragmentListener) activity;
    }

    @Override
    public void onClick(View view, @Nullable String action) {
        // mListener is set only in onAttach; before that, clicks are ignored.
        if (mListener != null) {
            mListener.onLinkAction(view, action);
        }
    }
}
