/*
 * Feeds albums from the shared AlbumListImageManager into a grid or list. The constructor
 * registers a private observer with the manager, so its change and invalidate notifications become
 * notifyDataSetChanged and notifyDataSetInvalidated here. getView reuses recycled views through a
 * ViewHolder tag and picks the layout by the ViewMode given at construction. It asks ImageDecoder
 * for each thumbnail of the type chosen by setBias.
 */
package com.zalvono.dsphoto;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvono.dsphoto.AlbumItem.Album;
import com.zalvono.dsphoto.Common.QualityBias;
import com.zalvono.dsphoto.Common.ViewMode;

public class AlbumListImageAdapter extends BaseAdapter {
    private AlbumListImageManager imAlbumList;
    public ImageDecoder imageDecoder;
    private Context context;
    /**
     * The manager holds observers only through weak references, so this field is what keeps the
     * observer alive as long as the adapter lives.
     */
    private MyDataSetObserver observer;
    private LayoutInflater inflater;
    private boolean isMarkable;
    private ViewMode albumlist_view;
    /**
     * Stays 0 until setBias is called; setBias maps SPEED to 0 and any other bias to 1, which is
     * then passed to Album.getThumbUrl.
     */
    private int thumbtype;
    private QualityBias bias = QualityBias.SPEED;

    public AlbumListImageAdapter(Context c, ViewMode v) {
        context = c;
        albumlist_view = v;
        imAlbumList = AlbumListImageManager.getInstance(context);
        observer = new MyDataSetObserver();
        inflater = LayoutInflater.from(context);
        imAlbumList.addObserver(observer);
        isMarkable = false;
        imageDecoder = ImageDecoder.getInstance(c);
    }

    private class MyDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    }

    @Override
    public int getCount() {
        return imAlbumList.size();
    }

    @Override
    public Object getItem(int position) {
        return imAlbumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an album's id shifts when the manager inserts albums at the front.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            if (ViewMode.THUMBNAIL_VIEW == albumlist_view) {
                convertView = inflater.inflate(R.layout.albumlist_griditem, null);
            } else {
                convertView = inflater.inflate(R.layout.albumlist_listitem, null);
                // Only the list layout has a description view; in grid mode holder.desc stays null
                // and is touched only under the LIST_VIEW check below.
                holder.desc = (TextView)convertView.findViewById(R.id.album_item_description);
            }
            holder.title = (TextView)convertView.findViewById(R.id.albumlist_item_title);
            holder.icon = (GalleryPickerItem)convertView.findViewById(R.id.albumlist_item_icon);
            holder.mark = (ImageView) convertView.findViewById(R.id.select_icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Album album = (Album)imAlbumList.get(position);

        imageDecoder.DisplayImage(album.getThumbUrl(thumbtype), holder.icon,
                Common.gThumbSmallWidth);

        String showTitle = album.getShowTitle();
        holder.title.setText(String.format("%s", showTitle));

        if (ViewMode.LIST_VIEW == albumlist_view) {
            String showDesc = album.getDesc();
            holder.desc.setVisibility(View.VISIBLE);
            // The view was made visible first because a recycled row may have hidden it; an empty
            // description hides it again instead of leaving a blank line.
            if (0 != showDesc.length())
                holder.desc.setText(String.format("%s", showDesc));
            else
                holder.desc.setVisibility(View.GONE);
        }
        // Most-recent albums never show a mark. In list mode the mark switches between two
        // checkbox drawables; in grid mode it keeps its layout image and is only shown or hidden.
        if (isMarkable && !album.isMostRecent()) {
            holder.mark.setVisibility(View.VISIBLE);
            if (album.isMarked()) {
                if (ViewMode.LIST_VIEW == albumlist_view)
                    holder.mark.setImageResource(R.drawable.checkbox_on_background);
                else
                    holder.mark.setVisibility(View.VISIBLE);
            } else {
                if (ViewMode.LIST_VIEW == albumlist_view)
                    holder.mark.setImageResource(R.drawable.checkbox_off_background);
                else
                    holder.mark.setVisibility(View.GONE);
            }
        } else {
            holder.mark.setVisibility(View.GONE);
        }

        return convertView;
    }
    private class ViewHolder {
        TextView title;
        TextView desc;
        ImageView mark;
        GalleryPickerItem icon;
    }

    public boolean isMarkable() {
        return isMarkable;
    }

    public void setMarkable(boolean markable) {
        this.isMarkable = markable;
    }

    /**
     * Marks every album, including most-recent ones whose mark getView never shows. It does not
     * notify observers, so visible rows change only when they are next drawn.
     */
    public void markAllItem(boolean check) {
        for (int i = 0; i < getCount(); i++) {
            Album album = (Album)imAlbumList.get(i);
            album.setMarked(check);
        }
    }

    public void setBias(QualityBias b) {
        this.bias = b;
        if(QualityBias.SPEED == bias) {
            thumbtype = 0;
        }
        else {
            thumbtype = 1;
        }
    }
}
