/*
 * Builds a login screen by inflating a template layout into itself, caching its child views, then
 * applying attributes from the Syno styleable to them. The constructor calls updateViews first so
 * the cached fields exist before attributes are read. Each attribute step is skipped when its view
 * is absent from the template, so a subclass can override getTemplateLayoutId with a layout that
 * leaves some ids out. A soft-keyboard listener on the LoginLayout hides the tools panel while the
 * keyboard is shown, and also the logo in landscape. Getters expose the cached views so callers
 * can attach listeners or content.
 */
package com.zalvono.sylib.uiguideline.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvono.uiguideline.R;

public class LoginView extends FrameLayout {
    /**
     * Found by id login_layout; when the template lacks it this stays null and no keyboard
     * listener is installed.
     */
    private LoginLayout mLoginLayout;

    private ImageView mViewSetting;

    private ImageView mViewHelp;

    private ImageView mImageViewAppLogo;

    private TextView mViewOffline;

    private ViewGroup mViewGroupLoginInputFieldContainer;

    private View mLoginView;

    private ViewGroup mPanelTools;

    public LoginView(Context context) {
        this(context, null);
    }

    public LoginView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, passing null attrs and a style attribute of 0.
     */
    public LoginView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must run before the attributes are read: it inflates the template and fills the fields
        // that every later step null-checks.
        updateViews();

        // No default style is applied; the array is recycled in the finally block even if a step
        // throws.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.Syno,
                0, 0);

        try {
            //hide tools when keyboard shown
            if (mLoginLayout != null) mLoginLayout.setOnSoftKeyboardListener(new LoginLayout.OnSoftKeyboardListener() {
                @Override
                public void onShown() {
                    if (mPanelTools != null) mPanelTools.setVisibility(INVISIBLE);
                    if (mImageViewAppLogo != null) {
                        // Portrait keeps the logo visible while the keyboard is up; landscape
                        // hides it.
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            mImageViewAppLogo.setVisibility(INVISIBLE);
                        } else {
                            mImageViewAppLogo.setVisibility(VISIBLE);
                        }
                    }
                }

                @Override
                public void onHidden() {
                    // Restores both views regardless of orientation, undoing either branch of
                    // onShown.
                    if (mPanelTools != null) mPanelTools.setVisibility(VISIBLE);
                    if (mImageViewAppLogo != null) {
                        mImageViewAppLogo.setVisibility(VISIBLE);
                    }
                }
            });
            // The template's own drawable stays unless app_logo is set.
            if (mImageViewAppLogo != null && typedArray.hasValue(R.styleable.Syno_app_logo)) {
                mImageViewAppLogo.setImageDrawable(typedArray.getDrawable(R.styleable.Syno_app_logo));
            }

            // Inflates the layout named by login_layout_inputField, or template_login_input when
            // it is unset, and appends it to the container after any children the template already
            // gave it.
            if (mViewGroupLoginInputFieldContainer != null) {
                LayoutInflater.from(getContext()).inflate(
                        typedArray.getResourceId(R.styleable.Syno_login_layout_inputField,
                                R.layout.template_login_input),
                        mViewGroupLoginInputFieldContainer);
            }

            // Help and setting icons keep the template's visibility unless the attribute is
            // present; the true default passed to getBoolean is not reached because hasValue was
            // checked first.
            if (mViewHelp != null && typedArray.hasValue(R.styleable.Syno_login_enableHelp)) {
                boolean isEnabled = typedArray.getBoolean(R.styleable.Syno_login_enableHelp, true);
                mViewHelp.setVisibility(isEnabled ? VISIBLE : GONE);
            }

            if (mViewSetting != null && typedArray.hasValue(R.styleable.Syno_login_enableSetting)) {
                boolean isEnabled = typedArray
                        .getBoolean(R.styleable.Syno_login_enableSetting, true);
                mViewSetting.setVisibility(isEnabled ? VISIBLE : GONE);
            }

            // An explicit enableOffline wins; otherwise the label shows only when
            // login_text_offline supplied text. E.g. text set with enableOffline false gives GONE,
            // and text set with no flag gives VISIBLE.
            if (mViewOffline != null) {
                boolean hasSetText = false;
                if (typedArray.hasValue(R.styleable.Syno_login_text_offline)) {
                    mViewOffline.setText(typedArray.getText(R.styleable.Syno_login_text_offline));
                    hasSetText = true;
                }
                if (typedArray.hasValue(R.styleable.Syno_login_enableOffline)) {
                    boolean enable = typedArray.getBoolean(R.styleable.Syno_login_enableOffline, true);
                    mViewOffline.setVisibility(enable ? VISIBLE : GONE);
                } else {
                    mViewOffline.setVisibility(hasSetText ? VISIBLE : GONE);
                }
            }

            // The label is applied only when the attribute exists, the resource
            // login_login_button_show_text is true for the current configuration, and the view is
            // a TextView; any other view type is left unchanged.
            if (mLoginView != null && typedArray.hasValue(R.styleable.Syno_login_text_login) && getResources().getBoolean(R.bool.login_login_button_show_text)) {
                if( mLoginView instanceof TextView) {
                    ((TextView) mLoginView).setText(typedArray.getText(R.styleable.Syno_login_text_login));
                }
            }

        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Inflating with this as root attaches the template, so the returned layout is this
     * FrameLayout and the lookups search the whole inflated tree. An id missing from the template
     * leaves its field null; an id on a view of another type makes the cast throw
     * ClassCastException.
     */
    private void updateViews() {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(getContext()).inflate(getTemplateLayoutId(), this);
        mLoginLayout = (LoginLayout) layout.findViewById(R.id.login_layout);
        mImageViewAppLogo = (ImageView) layout.findViewById(R.id.login_logo);
        mViewHelp = (ImageView) layout.findViewById(R.id.login_help);
        mViewSetting = (ImageView) layout.findViewById(R.id.login_setting);
        mViewOffline = (TextView) layout.findViewById(R.id.login_offline);
        mViewGroupLoginInputFieldContainer = (ViewGroup) layout.findViewById(R.id.login_field_container);
        mLoginView = layout.findViewById(R.id.btn_login);
        mPanelTools = (ViewGroup) layout.findViewById(R.id.login_panel_tools);
    }

    /**
     * Called from the constructor through updateViews, so an override runs before the subclass's
     * own fields are initialized.
     */
    protected int getTemplateLayoutId() {
        return R.layout.template_login;
    }

    /**
     * This and the other getters return the views cached by updateViews, or null where the
     * template has no such id.
     */
    public ImageView getSetting() {
        return mViewSetting;
    }

    public ImageView getHelp() {
        return mViewHelp;
    }

    public TextView getOffline() {
        return mViewOffline;
    }

    public ViewGroup getInputFormContainer() {
        return mViewGroupLoginInputFieldContainer;
    }

    public View getLogin() {
        return mLoginView;
    }
}
