/*
 * A BaseAdapter that reports no items and builds no views, while holding a quality bias, a
 * thumbnail type number derived from that bias, and a flag saying whether items may be marked.
 */
package com.zalvono.dsphoto;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class AlbumImageAdapter extends BaseAdapter {

    protected Common.QualityBias bias = Common.QualityBias.QUALITY;
    protected int thumbtype;
    protected boolean isMarkable = false;

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    public boolean isMarkable() {
        return isMarkable;
    }

    public void setMarkable(final boolean bMarkable) {
        isMarkable = bMarkable;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public void markAllItem(final boolean bMark) {
    }

    /**
     * SPEED sets thumbtype to 0, and QUALITY or any other value, including null, sets it to 1.
     * Until this is called, thumbtype keeps its default 0 even though bias starts as QUALITY.
     */
    public void setBias(Common.QualityBias value) {
        bias = value;
        if (Common.QualityBias.SPEED == bias) {
            thumbtype = 0;
        } else {
            thumbtype = 1;
        }
    }

}
