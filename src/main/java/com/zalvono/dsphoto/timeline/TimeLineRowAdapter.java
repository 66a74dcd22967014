/*
 * Extends ImageAdapter for one album, but its getView override returns null for every position, so
 * it builds no row views of its own.
 */
package com.zalvono.dsphoto.timeline;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.ImageAdapter;

public class TimeLineRowAdapter extends ImageAdapter {


    public TimeLineRowAdapter(Context context, AlbumItem.Album album) {
        super(context, album);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
         return null;
    }

}
