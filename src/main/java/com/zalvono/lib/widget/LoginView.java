/*
 * Compound login screen that inflates a template layout into itself, finds its child views by id,
 * then configures them from the Syno styleable attributes. Each constructor chains to the
 * three-argument one, which runs updateViews before reading attributes. Every configuration step
 * null-checks its view, so a template that lacks a view just skips that step. A soft keyboard
 * listener on the LoginLayout hides the tools panel while typing, and in landscape the logo too.
 * Subclasses can supply another template through getTemplateLayoutId, and getters expose the child
 * views.
 */
package com.zalvono.lib.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvono.lib.R;

public class LoginView extends FrameLayout {

	private LoginLayout mLoginLayout;
	private ImageView mImageViewAppLogo;
	private ImageView mViewHelp;
	private ImageView mViewSetting;
	private TextView mViewOffline;
	private CheckBox mViewPersonal;
	private ViewGroup mViewGroupLoginInputFieldContainer;
	private View mButtonLogin;

	private ViewGroup mPanelTools;

	public LoginView(Context context) {
		this(context, null);
	}

	public LoginView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoginView(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		updateViews();

		// No default style attribute or resource is given, so values come only from the XML
		// attributes and the theme; defStyle reaches only the superclass. The finally block
		// recycles the array even if a step throws.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Syno, 0, 0);

		try {
            // Hide the tool panel (and the logo in landscape) while the soft keyboard is shown
            if (null != mLoginLayout) mLoginLayout.setOnSoftKeyboardListener(new LoginLayout.OnSoftKeyboardListener() {

                @Override
                public void onShown() {
                    if (null != mPanelTools) mPanelTools.setVisibility(View.INVISIBLE);
                    if ( null != mImageViewAppLogo ) {
                        // In landscape the keyboard leaves little height, so the logo is hidden
                        // too. In portrait it is set visible, in case it was hidden while the
                        // screen was in landscape.
                        if ( getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                            mImageViewAppLogo.setVisibility(View.INVISIBLE);
                        } else {
                            mImageViewAppLogo.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onHidden() {
                    if (null != mPanelTools) mPanelTools.setVisibility(View.VISIBLE);
                    if (null != mImageViewAppLogo) mImageViewAppLogo.setVisibility(View.VISIBLE);
                }
            });
            
			// Each step runs only when its attribute is present; otherwise the value from the
			// template layout stays.
			if (null != mImageViewAppLogo && a.hasValue(R.styleable.Syno_app_logo)) {
				mImageViewAppLogo.setImageDrawable(a.getDrawable(R.styleable.Syno_app_logo));
			}

			if (null != mViewGroupLoginInputFieldContainer && a.hasValue(R.styleable.Syno_login_layout_inputField)) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				int resIdInputField = a.getResourceId(R.styleable.Syno_login_layout_inputField, 0 );
				// Passing the container as root attaches the inflated input fields to it. This
				// runs once per construction, so the container gets one copy.
				inflater.inflate(resIdInputField, mViewGroupLoginInputFieldContainer);
			}

			if ( null != mViewHelp &&  a.hasValue(R.styleable.Syno_login_enableHelp)) {
				// The default of true is never used, since hasValue was checked first.
				boolean enableHelp = a.getBoolean(R.styleable.Syno_login_enableHelp, true);
				mViewHelp.setVisibility((enableHelp ? View.VISIBLE : View.GONE));
			}

			if ( null != mViewSetting && a.hasValue(R.styleable.Syno_login_enableSettting)) {
				boolean enableSetting = a.getBoolean(R.styleable.Syno_login_enableSettting, true);
				mViewSetting.setVisibility((enableSetting ? View.VISIBLE : View.GONE));
			}

			if (null != mViewPersonal) {
				if (a.hasValue(R.styleable.Syno_login_drawable_personal)) mViewPersonal.setButtonDrawable(a.getDrawable(R.styleable.Syno_login_drawable_personal));
				if (a.hasValue(R.styleable.Syno_login_enablePersonal)) {
					boolean enablePersonal = a.getBoolean(R.styleable.Syno_login_enablePersonal, true);
					mViewPersonal.setVisibility((enablePersonal ? View.VISIBLE : View.GONE));
				}
			}

			if (null != mViewOffline) {
                boolean hasSetText = false;

				if ( a.hasValue(R.styleable.Syno_login_text_offline) ) {
                    mViewOffline.setText(a.getText(R.styleable.Syno_login_text_offline));
                    hasSetText = true;
                }
				// An explicit enableOffline wins. Without it, the view shows only if offline text
				// was given: text with no flag gives VISIBLE, text with enableOffline false gives
				// GONE, and neither gives GONE.
				if (a.hasValue(R.styleable.Syno_login_enableOffline)) {
					boolean enableOffline = a.getBoolean(R.styleable.Syno_login_enableOffline, true);
					mViewOffline.setVisibility((enableOffline ? View.VISIBLE : View.GONE));
				} else {
				    mViewOffline.setVisibility(hasSetText?View.VISIBLE:View.GONE);
                }

			}

			if ( null != mButtonLogin && a.hasValue(R.styleable.Syno_login_text_login) ) {
				// The text is applied only when the resource flag is true and the view is really a
				// Button. For example, with the flag false the button keeps its template text,
				// even though the attribute is set.
				boolean isToShowText = getResources().getBoolean(R.bool.login_login_button_show_text);

				if ( isToShowText && (mButtonLogin instanceof Button) )  ((Button)mButtonLogin).setText(a.getText(R.styleable.Syno_login_text_login));
			}
		} finally {
			a.recycle();
		}
	}

	private void updateViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());

        // Inflating with this as root attaches the template and returns this view, so the lookups
        // below search the whole inflated tree.
        View v = inflater.inflate(getTemplateLayoutId(), this );

        // An id missing from the template yields null, which the constructor tolerates. A view of
        // a different type under the same id throws ClassCastException.
        mLoginLayout = (LoginLayout ) v.findViewById(R.id.login_layout);
        mImageViewAppLogo = (ImageView ) v.findViewById(R.id.login_logo);
        mViewHelp = (ImageView) v.findViewById(R.id.login_help);
        mViewSetting = (ImageView) v.findViewById(R.id.login_setting);
        mViewOffline = (TextView) v.findViewById(R.id.login_offline);
        mViewPersonal = (CheckBox) v.findViewById(R.id.login_personal);
        mViewGroupLoginInputFieldContainer = (ViewGroup) v.findViewById(R.id.login_field_container);
        mButtonLogin = (View) v.findViewById(R.id.btn_login);

        mPanelTools = (ViewGroup) v.findViewById(R.id.login_panel_tools);
	}

	/**
	 * Called during construction, so an override runs before its subclass fields are initialised
	 * and must not rely on them.
	 */
	protected int getTemplateLayoutId() {
		return R.layout.template_login;
	}

    public ImageView getSetting() {
        return mViewSetting;
    }

    public ImageView getHelp() {
        return mViewHelp;
    }

    public TextView getOffline() {
        return mViewOffline;
    }

    public CheckBox getPersonal() {
        return mViewPersonal;
    }

    public ViewGroup getInputFormContainer() {
        return mViewGroupLoginInputFieldContainer;
    }

    public View getLogin() {
        return mButtonLogin;
    }
}
