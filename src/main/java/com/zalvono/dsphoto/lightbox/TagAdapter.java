/*
 * Shows photo tags as a list of text rows, sorted by name without regard to case, with each row's
 * background chosen by the tag's type. Tapping a row builds a tag album from the tag, stores it in
 * the AlbumImageManager singleton under the tag id, and opens TagPhotoListActivity with a bundle
 * naming that id as albumMapKey.
 */
package com.zalvono.dsphoto.lightbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvono.dsphoto.AlbumImageManager;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.TagPhotoListActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TagAdapter extends BaseAdapter {
	private Context mContext;
	private List<AlbumItem.PhotoTag> tags;

	/**
	 * Collections.sort reorders the caller's list in place, because the field holds the same list
	 * object; positions used by getItem and getView refer to this sorted order.
	 */
	TagAdapter(Context context, List<AlbumItem.PhotoTag> tags){
		this.tags = tags;
		Collections.sort(this.tags, new Comparator<AlbumItem.PhotoTag>(){
			// sorted by name, ignoring case
			@Override
			public int compare(AlbumItem.PhotoTag lhs, AlbumItem.PhotoTag rhs) {
				return lhs.getName().compareToIgnoreCase(rhs.getName());
			}});
		mContext = context;
	}

	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public AlbumItem.PhotoTag getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row index, so it changes whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		// A holder is created only for newly inflated rows; the cast relies on the root of
		// R.layout.lightbox_tag being a TextView, and recycled rows reuse the holder stored in
		// their tag.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.lightbox_tag, parent, false);
			TagViewHolder holder = new TagViewHolder();
			holder.textView = (TextView) convertView;
			convertView.setTag(holder);
		}
		bindView(position, convertView);
		return convertView;
	}


	private void bindView(final int position, View view) {
		final AlbumItem.PhotoTag tag = getItem(position);
		// The people, desc and geo types each have their own background; any other type gets the
		// plain tag background.
		switch (tag.getType()) {
        case people:
        	view.setBackgroundResource(R.drawable.lightbox_tag_bg_people);
            break;
        case desc:
        	view.setBackgroundResource(R.drawable.lightbox_tag_bg_general);
        	break;
        case geo:
        	view.setBackgroundResource(R.drawable.lightbox_tag_bg_location);
        	break;
        default:
        	view.setBackgroundResource(R.drawable.lightbox_tag_bg);
        	break;
		}
		
		TagViewHolder holder = (TagViewHolder) view.getTag();
		holder.textView.setText(tag.getName());
		// The listener is set again on every bind because a recycled row would otherwise keep a
		// listener holding the tag it showed before.
		holder.textView.setOnClickListener(new View.OnClickListener() { 
    		 @Override
             public void onClick(final View view) {
    			 Intent intent = new Intent(mContext , TagPhotoListActivity.class);              
                 AlbumItem.TagAlbum album = new AlbumItem.TagAlbum(tag.getType().getTypeName());
                 album.setName(tag.getName());
                 album.setId(tag.getId());
                 
                 AlbumImageManager manager = AlbumImageManager.getInstance();
             	// The album is stored before startActivity, under the same tag id that is sent as
             	// albumMapKey.
             	manager.put(tag.getId(), album);
                 
                 Bundle bundle = new Bundle();
                 bundle.putString("action", "com.zalvono.cat.dsphoto.TAG_ALBUM_VIEW");
                 bundle.putString("albumMapKey", tag.getId());
                 intent.putExtra("fragmentArguments", bundle);                            		             
                 mContext.startActivity(intent);                         
             }
         });
	}
	
	private static class TagViewHolder {
		TextView textView;
	}
}
