/*
 * Preference titled with the privacy statement string; a click opens the privacy page through the
 * base class's domain substitution.
 */
package com.zalvono.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zalvono.string.R;

class PrivacyPreference extends FlavorPreference {

    public PrivacyPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setTitle(R.string.privacy_statement);
    }

    @Override
    protected String provideUrlTemplate() {
        return "https://www.acme-vendor.[DOMAIN].example/company/legal/privacy";
    }

}
