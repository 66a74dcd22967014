/*
 * Preference titled with the terms link string; a click opens the terms and EULA page through the
 * base class's domain substitution.
 */
package com.zalvono.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zalvono.dsphoto.R;

class TermsPreference extends FlavorPreference {

    public TermsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setTitle(R.string.lib_gdpr_eula_link);
    }

    @Override
    protected String provideUrlTemplate() {
        return "https://www.acme-vendor.[DOMAIN].example/company/legal/terms_EULA";
    }

}
