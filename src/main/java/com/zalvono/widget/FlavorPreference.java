/*
 * Base for preferences that open a web page when clicked. Each subclass supplies a URL template;
 * onClick puts "com" in place of its "[DOMAIN]" placeholder and launches a view intent. At
 * construction, a styleable flavor attribute sets isVisible.
 */
package com.zalvono.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;

import com.zalvono.dsphoto.R;

public abstract class FlavorPreference extends Preference {

    private final boolean isVisible;

    public FlavorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SynoFlavorPreference, 0, 0);
        final String flavor = ta.getString(0);
        // True only when the attribute is missing or exactly "ww"; any other value gives false.
        isVisible = (flavor == null || "ww".equals(flavor));

        ta.recycle();
    }

    public boolean isVisible() {
        return isVisible;
    }

    @Override
    protected void onClick() {
        // The template is fetched twice, so subclasses should return the same value each time;
        // returning null makes a click do nothing.
        if (provideUrlTemplate() != null) {
            Context context = getContext();

            String domain = "com";
            String url = provideUrlTemplate().replace("[DOMAIN]", domain);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no activity can open the link
            }
        }
    }

    protected abstract String provideUrlTemplate();

}
