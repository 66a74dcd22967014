package com.zalvono.dsphoto;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The thumbnail view of a gallery cell (ImageAdapter.ViewHolder.icon).
 */
public class GalleryPickerItem extends ImageView {

    public GalleryPickerItem(Context context) {
        super(context);
    }

    public GalleryPickerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
