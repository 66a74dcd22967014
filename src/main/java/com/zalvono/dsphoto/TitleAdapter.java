/*
 * Lists an album's items as title rows and filters them by a text constraint. getCount, getItem
 * and getView read from the album, and the Filter writes each result back with album.setItems.
 * Every search starts from origList, the list read at construction, so a shorter or empty
 * constraint can widen the result again. As with any Filter, performFiltering runs on a background
 * thread and publishResults on the UI thread.
 */
package com.zalvono.dsphoto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TitleAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private AlbumItem.Album album;
    /**
     * Item list read once in the constructor; every filter pass reads from this, not from the
     * album's current items.
     */
    private final List<ImageItem> origList;

    public TitleAdapter(Context context, AlbumItem.Album album) {
        this.context = context;
        this.album = album;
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
        // The position doubles as the id, so ids shift whenever filtering changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder viewHolder = null;
        // Inflates and caches child views only for a new row; recycled rows reuse the ViewHolder
        // stored in their tag.
        if (null == convertView) {
            viewHolder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = layoutInflater.inflate(R.layout.category_title_item, null);
            viewHolder.title = (TextView) v.findViewById(R.id.title);
            viewHolder.favorite = (ImageView) v.findViewById(R.id.favorite);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ImageItem item = album.get(position);
        viewHolder.title.setText(item.getShowTitle());

        // Alternate row background colours
        if (position % 2 == 0) {
            v.setBackgroundColor(0xFF292929);
        } else {
            v.setBackgroundColor(0xFF202020);
        }

        return v;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                album.setItems((ArrayList<ImageItem>)results.values);
                // An empty result invalidates the data set instead of just reporting a change.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @SuppressLint("DefaultLocale")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                final FilterResults oReturn = new FilterResults();
                // A null or empty constraint returns the original list untouched.
                if (TextUtils.isEmpty(constraint)) {
                    oReturn.values = origList;
                    oReturn.count = origList.size();
                } else {
                    // Lowercased with the default locale, like the titles below, so matching
                    // ignores case.
                    constraint = constraint.toString().toLowerCase();
                    final List<ImageItem> modList = origList;
                    final ArrayList<ImageItem> newList = new ArrayList<>(modList.size());
                    for (int i = 0; i < modList.size(); i++) {
                        ImageItem item = modList.get(i);
                        String title = "";
                        // Albums match on their shown title, and photos and videos on their title;
                        // other types keep an empty title and never match a non-empty constraint.
                        switch(item.getItemType()) {
                            case ALBUM:
                                title = item.getShowTitle().toLowerCase();
                                break;
                            case PHOTO:
                            case VIDEO:
                                title = item.getTitle().toLowerCase();
                                break;
                            default:
                                break;
                        }

                        // Match the whole title or any of its words by prefix
                        if (title.startsWith((String) constraint)) {
                            newList.add(item);
                        } else {
                            final String[] words = title.split(" ");
                            for (String word : words) {
                                if (word.startsWith((String) constraint)) {
                                    newList.add(item);
                                    // Stops one item from being added once per matching word.
                                    break;
                                }
                            }
                        }
                    }
                    oReturn.values = newList;
                    oReturn.count = newList.size();
                }
                return oReturn;
            }
        };
    }

    /**
     * Holds a row's child views so getView skips findViewById on recycled rows.
     */
    public static class ViewHolder {
        TextView title;
        ImageView favorite;
    }
}
