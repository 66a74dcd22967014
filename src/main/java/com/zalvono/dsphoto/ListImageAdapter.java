/*
 * Binds each album entry to a list row showing a thumbnail, a title and per-type details: share
 * status for albums, taken time and resolution for photos, and duration for videos. getView
 * inflates the row layout only when no recycled view is passed in and caches the child views in a
 * ViewHolder kept as the view's tag. On every call it then sets the views that depend on the item
 * type, because a recycled row still carries what its previous item set. Thumbnails are loaded
 * through the inherited imageDecoder using the inherited thumbtype. Text sizes depend on a
 * large-screen flag read once in the constructor.
 */
package com.zalvono.dsphoto;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvono.dsphoto.AlbumItem.Album;
import com.zalvono.dsphoto.AlbumItem.Photo;
import com.zalvono.dsphoto.AlbumItem.TagAlbum;
import com.zalvono.dsphoto.AlbumItem.Video;

public class ListImageAdapter extends ImageAdapter {

    /**
     * Read once from the R.bool.large_screen resource. getView uses it to choose the larger of two
     * text sizes for titles and descriptions.
     */
    private boolean mIsLargeScreen;

    public ListImageAdapter(Context context, Album album){
        super(context, album);
        mIsLargeScreen = context.getResources().getBoolean(R.bool.large_screen);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        // A view is inflated only when nothing is recycled, and its children are looked up once
        // and stored in the tag. Later calls for recycled rows skip findViewById.
        if(convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.albumlist_listitem, null);
            vh.icon = (GalleryPickerItem) convertView.findViewById(R.id.albumlist_item_icon);
            vh.desc = (TextView) convertView.findViewById(R.id.album_item_description);
            vh.title = (TextView) convertView.findViewById(R.id.albumlist_item_title);
            vh.mark = (ImageView) convertView.findViewById(R.id.select_icon);
            vh.infoLayout = convertView.findViewById(R.id.info_layout);
            vh.shareIcon = (ImageView) convertView.findViewById(R.id.share_icon);
            vh.typeIcon = (ImageView) convertView.findViewById(R.id.type_icon);
            vh.videoDuration = (TextView) convertView.findViewById(R.id.video_duration);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        ImageItem item = album.get(position);
        String currentUrl = item.getThumbUrl(thumbtype);
        String originIP   = item.getOriginIP();
        // With no thumbnail URL, the icon is first removed from the decoder's map and then shows
        // only the item's placeholder resource.
        if(TextUtils.isEmpty(currentUrl)){
                imageDecoder.removeFromMap(vh.icon);
                vh.icon.setImageResource(item.getThumbResId());
        }
        else {
                // The placeholder is set before the decoder call, so the row has an image until
                // the decoder supplies one at Common.gThumbSmallWidth, fetched using the item's
                // origin IP.
                vh.icon.setImageResource(item.getThumbResId());
                imageDecoder.DisplayImage(currentUrl, vh.icon, Common.gThumbSmallWidth, originIP);
        }
        String mainText = "";    
        switch (item.getItemType()) {
            case ALBUM:
                // Tag albums pick a type icon for the tag types "people", "geo" and "desc". Any
                // other tag type leaves whatever icon the recycled row already had.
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
                // A share badge appears only when both share checks pass. A "valid" status shows
                // the sharing icon, "invalid" or "expired" shows the failure icon, and any other
                // status hides the badge.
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
                vh.typeIcon.setVisibility(View.GONE);
                
                // Album titles are bold at 21 on large screens and 18 otherwise. Photo and video
                // titles use the regular typeface at 18 and 15.
                if (mIsLargeScreen) {
                    vh.title.setTextSize(21);
                } else {
                    vh.title.setTextSize(18);
                }
                vh.title.setTypeface(Typeface.DEFAULT_BOLD);
                
                vh.desc.setVisibility(View.GONE);
                vh.videoDuration.setVisibility(View.GONE);

                // Albums use getShowTitle, while photos and videos use getTitle.
                mainText = item.getShowTitle();

                break;
            case PHOTO:
                vh.icon.setOverlay(-1);

                vh.infoLayout.setVisibility(View.GONE);
                mainText = item.getTitle();
                Photo pitem = (Photo) item;
                // The three spaces separate the taken time from the resolution. When the time is
                // the epoch, the whole prefix, spaces included, is dropped and only the resolution
                // remains.
                String desc = pitem.getTimeTaken() + "   ";                
                // An epoch timestamp means the taken time is unknown
                if (desc.contains("1970-01-01 00:00:00")) {
                    desc = "";
                }

                vh.desc.setText(desc + pitem.getResolution());
                vh.desc.setVisibility(View.VISIBLE);
                
                if (mIsLargeScreen) {
                    vh.title.setTextSize(18);
                    vh.desc.setTextSize(15);
                } else {
                    vh.title.setTextSize(15);
                    vh.desc.setTextSize(12);
                }
                vh.title.setTypeface(Typeface.DEFAULT);
                vh.videoDuration.setVisibility(View.GONE);
                break;
            case VIDEO:
                Video vitem = (Video)item;
                vh.icon.setOverlay(-1);

                // For videos the info layout is shown with the video type icon and the duration,
                // and the share badge and description are hidden.
                vh.infoLayout.setVisibility(View.VISIBLE);
                vh.shareIcon.setVisibility(View.GONE);
                vh.typeIcon.setVisibility(View.VISIBLE);
                vh.typeIcon.setImageResource(R.drawable.a_video);
                vh.videoDuration.setVisibility(View.VISIBLE);
                vh.videoDuration.setText(vitem.getDuration());
                
                vh.desc.setVisibility(View.GONE);
                mainText = item.getTitle();
                if (mIsLargeScreen) {
                    vh.title.setTextSize(18);
                } else {
                    vh.title.setTextSize(15);
                }
                
                vh.title.setTypeface(Typeface.DEFAULT);
                break;
            default:
        }
        
        // Visibility is reset to VISIBLE first because a recycled row may have hidden the title.
        // An empty mainText, which includes the default case where it stays "", hides the title
        // again.
        vh.title.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(mainText)) {
            vh.title.setText(mainText);
        } else {
            vh.title.setVisibility(View.GONE);
        }
        
        // A fixed opaque dark grey (ARGB) background is set on every row.
        convertView.setBackgroundColor(0xFF292929);
        
        // In markable mode each row shows a checked or unchecked image according to item.isMarked.
        // Otherwise the mark is hidden.
        if(isMarkable) {
            vh.mark.setVisibility(View.VISIBLE);
            if(item.isMarked()) {
                vh.mark.setImageResource(R.drawable.bt_check);
            }
            else {
                vh.mark.setImageResource(R.drawable.bt_uncheck);
            }
        } else {
            vh.mark.setVisibility(View.GONE);
        }

        return convertView;

    }


}
