/*
 * Base for lightbox tab pages: each subclass supplies a tab icon and label and receives a
 * PhotoEntryManager.
 */
package com.zalvono.dsphoto.lightbox;

import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalvono.dsphoto.R;

public abstract class LightboxTabFragment extends Fragment {

    public abstract int getTabIconResId();

    public abstract String getTabMessage();

    /**
     * Inflates a fresh tab on each call, without a parent, and draws the icon left of the label;
     * it is final so subclasses change only the icon and text.
     */
    public final View getTabView(LayoutInflater inflater) {
        TextView textView = (TextView) inflater.inflate(R.layout.lightbox_tab, null);
        textView.setText(getTabMessage());
        textView.setCompoundDrawablesWithIntrinsicBounds(getTabIconResId(), 0, 0, 0);
        return textView;
    }

    public abstract void setupPhotoEntryManager(PhotoEntryManager mPhotoEntryManager);
}
