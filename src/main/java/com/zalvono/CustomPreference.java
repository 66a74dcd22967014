package com.zalvono;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A preference whose summary can be shown in a given colour, e.g. red for an error state.
 */
public class CustomPreference extends Preference {

    private boolean mHasSummaryTextColor = false;
    private int mSummaryTextColor;

    public CustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSummaryTextColor(int color) {
        if (mHasSummaryTextColor && mSummaryTextColor == color) {
            return;
        }
        mHasSummaryTextColor = true;
        mSummaryTextColor = color;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        if (mHasSummaryTextColor) {
            TextView summary = (TextView) view.findViewById(android.R.id.summary);
            if (summary != null) {
                summary.setTextColor(mSummaryTextColor);
            }
        }
    }
}
