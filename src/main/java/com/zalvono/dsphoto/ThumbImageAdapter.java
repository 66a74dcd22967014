/*
 * Binds album entries to square grid cells showing a thumbnail, plus a title, type icon and share
 * badge for albums or a duration for videos. getView inflates the grid item layout only for a new
 * cell. At that point it sizes the icon and its selection border to the inherited itemWidth in
 * both dimensions and caches the child views in a ViewHolder stored as the tag. Thumbnail loading
 * follows the same decoder path as the list adapter. Selection is shown only by making the mark
 * visible on marked items while the adapter is markable.
 */
package com.zalvono.dsphoto;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvono.dsphoto.AlbumItem.Album;
import com.zalvono.dsphoto.AlbumItem.TagAlbum;
import com.zalvono.dsphoto.AlbumItem.Video;

public class ThumbImageAdapter extends ImageAdapter {

    public ThumbImageAdapter(Context context, Album album) {
        super(context, album);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        if(convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.albumlist_griditem, null);

            vh.icon = (GalleryPickerItem) convertView.findViewById(R.id.albumlist_item_icon);
            // The square size is applied only at inflation time. A recycled cell keeps the
            // itemWidth it was created with, even if itemWidth changes later.
            View boarder = (View) convertView.findViewById(R.id.selection_boarder);
            vh.icon.getLayoutParams().width = itemWidth;
            vh.icon.getLayoutParams().height = itemWidth;
            boarder.getLayoutParams().width = itemWidth;
            boarder.getLayoutParams().height = itemWidth;

            vh.title = (TextView) convertView.findViewById(R.id.albumlist_item_title);
            vh.mark = (ImageView) convertView.findViewById(R.id.select_icon);
            vh.shareIcon = (ImageView) convertView.findViewById(R.id.share_icon);
            vh.typeIcon = (ImageView) convertView.findViewById(R.id.type_icon);
            vh.infoLayout = convertView.findViewById(R.id.info_layout);
            vh.videoDuration = (TextView) convertView.findViewById(R.id.video_duration);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        ImageItem item = album.get(position);
        String currentUrl = item.getThumbUrl(thumbtype);
        String originIP   = item.getOriginIP();

        // Without a URL the icon is removed from the decoder's map and shows only the placeholder.
        // Otherwise the placeholder stays visible until the decoder loads the image at
        // Common.gThumbSmallWidth.
        if(TextUtils.isEmpty(currentUrl)){
            imageDecoder.removeFromMap(vh.icon);
            vh.icon.setImageResource(item.getThumbResId());
        }
        else {
            vh.icon.setImageResource(item.getThumbResId());
            imageDecoder.DisplayImage(currentUrl, vh.icon, Common.gThumbSmallWidth, originIP);
        }

        switch (item.getItemType()) {
            case ALBUM:
                // The type icon follows the tag type "people", "geo" or "desc". Any other tag type
                // keeps the recycled cell's icon.
                if(item instanceof TagAlbum) {
                    TagAlbum tagAlbum = (TagAlbum) item;
                    if (tagAlbum.getTagType().equals("people")) {
                        vh.typeIcon.setImageResource(R.drawable.a_people);
                    } else if (tagAlbum.getTagType().equals("geo")) {
                        vh.typeIcon.setImageResource(R.drawable.a_location);
                    } else if (tagAlbum.getTagType().equals("desc")) {
                        vh.typeIcon.setImageResource(R.drawable.a_general);
                    }
                } else {
                    vh.typeIcon.setImageResource(R.drawable.a_album);
                }

                Album album = (Album) item;
                // The badge is shown only for a shared album that is currently shared. "valid"
                // gets the sharing icon, "invalid" or "expired" gets the failure icon, and any
                // other status hides it.
                if(album.isSharedAlbum() && album.isShared()){
                    Album sharedAlbum = (Album) item;
                    String shareStatus = sharedAlbum.getPublicShareStatus();
                    if(shareStatus.equals("valid")) {
                        vh.shareIcon.setVisibility(View.VISIBLE);
                        vh.shareIcon.setImageResource(R.drawable.icon_sharing);
                    } else if(shareStatus.equals("invalid")
                            || shareStatus.equals("expired")){
                        vh.shareIcon.setVisibility(View.VISIBLE);
                        vh.shareIcon.setImageResource(R.drawable.icon_sharing_fail);
                    } else {
                        vh.shareIcon.setVisibility(View.GONE);
                    }
                } else {
                    vh.shareIcon.setVisibility(View.GONE);
                }
                vh.icon.setOverlay(-1);
                // Album cells show the info layout with the display title, and any duration left
                // over from a video is hidden.
                vh.infoLayout.setVisibility(View.VISIBLE);
                vh.title.setText(item.getShowTitle());
                vh.videoDuration.setVisibility(View.GONE);

                break;
            case PHOTO:
                vh.icon.setOverlay(-1);
                // Photo cells hide the info layout and the duration and carry no text of their
                // own.
                vh.infoLayout.setVisibility(View.GONE);
                vh.videoDuration.setVisibility(View.GONE);
                break;
            case VIDEO:
                Video vitem = (Video)item;
                vh.icon.setOverlay(-1);
                vh.typeIcon.setImageResource(R.drawable.a_video);
                vh.infoLayout.setVisibility(View.VISIBLE);
                vh.shareIcon.setVisibility(View.GONE);
                // The title is cleared so that a recycled album cell's name does not appear on a
                // video cell.
                vh.title.setText("");
                vh.videoDuration.setVisibility(View.VISIBLE);
                vh.videoDuration.setText(vitem.getDuration());
                break;

            default:
        }

        // Unlike the list rows, the title stays visible even when its text is empty.
        vh.title.setVisibility(View.VISIBLE);
        // The mark's image is never set here, so the layout's own image is what appears. It is
        // visible only for marked items in markable mode.
        if(isMarkable) {
            vh.mark.setVisibility(View.VISIBLE);
            if(item.isMarked()) {
                vh.mark.setVisibility(View.VISIBLE);
            }
            else {
                vh.mark.setVisibility(View.GONE);
            }
        } else {
            vh.mark.setVisibility(View.GONE);
        }
        
        return convertView;


    } 
}
