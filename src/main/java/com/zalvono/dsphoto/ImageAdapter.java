/*
 * Abstract base for album adapters that read items from an AlbumItem.Album and can be filtered by
 * title text. The list the album holds at construction is kept as origList; each filter pass
 * searches origList, builds a list of matches and installs it into the album with setItems, and
 * resetToOrigList puts the original back. getCount, getItem and markAllItem go through the album,
 * so they follow whichever list is installed, while getOrigSize reports the unfiltered size.
 * Subclasses supply getView.
 */
package com.zalvono.dsphoto;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class ImageAdapter extends AlbumImageAdapter implements Filterable {

    private final List<ImageItem> origList;
    protected final LayoutInflater inflater;
    protected AlbumItem.Album album;

    public ImageAdapter(Context context, AlbumItem.Album album) {
        this.inflater = LayoutInflater.from(context);
        this.album = album;
        // Keeps the list the album returns now; every filter pass searches this list, not the
        // currently filtered one.
        this.origList = album.getItems();
    }

    @Override
    public int getCount() {
        return album.size();
    }

    @Override
    public Object getItem(int position) {
        return album.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void markAllItem(final boolean marked) {
        // Only the items currently installed in the album are marked, so after filtering the
        // hidden items keep their state.
        for (int i = 0; i < getCount(); i++) {
            album.get(i).setMarked(marked);
        }
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    public void resetToOrigList() {
        album.setItems(origList);
    }

    /**
     * Size before any filtering, unlike getCount, which follows the installed list.
     */
    public int getOrigSize() {
        return origList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null or empty constraint restores the whole original list.
                if (TextUtils.isEmpty(constraint)) {
                    results.values = origList;
                    results.count = origList.size();
                } else {
                    String keyword = constraint.toString();
                    List<ImageItem> matchs = new ArrayList<>();
                    List<ImageItem> items = origList;
                    for (int i = 0, cnt = items.size(); i < cnt; i++) {
                        ImageItem item = items.get(i);
                        String title;
                        // Albums match on their show title and videos and photos on their title.
                        // Any other type gets an empty title, which never contains the non-empty
                        // keyword.
                        switch (item.getItemType()) {
                        case ALBUM:
                            title = item.getShowTitle();
                            break;
                        case VIDEO:
                        case PHOTO:
                            title = item.getTitle();
                            break;
                        default:
                            title = "";
                            break;
                        }
                        // Search matched photos/videos/albums by their titles.
                        if (StringUtils.containsIgnoreCase(title, keyword)) {
                            // Matching ignores case and a null title never matches; for example,
                            // the keyword "cat" matches "My Cat.jpg".
                            matchs.add(item);
                        }
                    }

                    results.values = matchs;
                    results.count = matchs.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // results.values must be an ArrayList for this cast. The match list always is one,
                // and in the empty-constraint case origList must be one too.
                ImageAdapter.this.album.setItems((ArrayList<ImageItem>) results.values);
                ImageAdapter.this.album.setFilteredItemCount(ImageAdapter.this.album.size());
                // Zero matches invalidate the list instead of only reporting a change.
                if (results.count > 0) {
                    ImageAdapter.this.notifyDataSetChanged();
                } else {
                    ImageAdapter.this.notifyDataSetInvalidated();
                }
            }
        };
    }

    public class ViewHolder {
        GalleryPickerItem icon;
        ImageView mark;
        TextView title;
        TextView desc;
        TextView videoDuration;
        ImageView shareIcon;
        ImageView typeIcon;
        View infoLayout;
    }
}
