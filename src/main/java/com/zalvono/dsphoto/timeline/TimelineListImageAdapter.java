/*
 * Fills the rows of a photo timeline list, choosing between one item per row and two items per
 * row. The mode depends on albumSize against twice itemPerRow, and itemPerRow comes from the
 * longer screen side divided by the image width resource. getCount and the view builders all read
 * albumSize, while the real items come from album, so rows can be counted before items exist; in
 * that case getView draws placeholder rows. Each thumbnail that has a usable URL gets its album
 * index as its tag and this adapter as its click listener. onClick reads that tag and opens a
 * photo viewer at that index.
 */
package com.zalvono.dsphoto.timeline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.dsphoto.AlbumImageManager;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.ImageAdapter;
import com.zalvono.dsphoto.ImageItem;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.util.FrescoUtil;

public class TimelineListImageAdapter extends ImageAdapter implements View.OnClickListener {
    private int thumbSize = 0;
    private Context mContext;
    protected boolean mIsLargeScreen;
    private int albumSize = 0;
    /**
     * Starts at 8 but the constructor replaces it with the screen-based value before any row is
     * built.
     */
    private int itemPerRow = 8;
    /**
     * Caches the child views of one recycled row so they are found once; content is only filled by
     * the two-per-row builders.
     */
    private class SimpleViewHolder {
        SimpleDraweeView image1;
        ImageView videoIcon1;
        TextView videoDuration1;
        RelativeLayout imageGrid1;
        SimpleDraweeView image2;
        ImageView videoIcon2;
        TextView videoDuration2;
        RelativeLayout imageGrid2;
        LinearLayout content;
    }
    public TimelineListImageAdapter(Context context, AlbumItem.Album album, int albumSize) {
        super(context, album);
        mIsLargeScreen = context.getResources().getBoolean(R.bool.large_screen);
        thumbSize = Common.gThumbSmallWidth;
        mContext = context;
        this.albumSize = albumSize;
        // mContext must already be assigned here, since getItemPerRow reads it.
        this.itemPerRow = getItemPerRow();
    }

    /**
     * Replacing the album also resets albumSize to its size, which can switch the row mode and the
     * count before the list redraws.
     */
    public synchronized void setAlbum(AlbumItem.Album album) {
        this.album = album;
        this.albumSize = album.size();
        notifyDataSetChanged();
    }

    public synchronized AlbumItem.Album getAlbum() {
        return album;
    }

    /**
     * Placeholder for one-per-row mode: the first slot is shown empty and the second is hidden,
     * with no image loaded or click set.
     */
    private View getFakeViewOneRow(int position, View convertView, ViewGroup parent) {
        RelativeLayout imageGrid1;
        RelativeLayout imageGrid2;
        SimpleViewHolder holder;
        if (convertView == null) {
            holder = new SimpleViewHolder();
            convertView = inflater.inflate(R.layout.fragment_screen_slide_page, null);
            imageGrid1 = (RelativeLayout) convertView.findViewById(R.id.imageGrid1);
            holder.image1 = (SimpleDraweeView) convertView.findViewById(R.id.imageView1);
            holder.videoIcon1 = (ImageView) convertView.findViewById(R.id.typeIcon1);
            holder.videoDuration1 = (TextView) convertView.findViewById(R.id.videoDuration1);
            imageGrid2 = (RelativeLayout) convertView.findViewById(R.id.imageGrid2);
            holder.image2 = (SimpleDraweeView) convertView.findViewById(R.id.imageView2);
            holder.videoIcon2 = (ImageView) convertView.findViewById(R.id.typeIcon2);
            holder.videoDuration2 = (TextView) convertView.findViewById(R.id.videoDuration2);
            holder.imageGrid1 = imageGrid1;
            holder.imageGrid2 = imageGrid2;
            convertView.setTag(holder);
        } else {
            holder = (SimpleViewHolder) convertView.getTag();
            imageGrid1 = holder.imageGrid1;
            imageGrid2 = holder.imageGrid2;
        }
        imageGrid1.setVisibility(View.VISIBLE);
        imageGrid2.setVisibility(View.GONE);
        return convertView;
    }

    private View getFakeViewTwoRow(int position, View convertView, ViewGroup parent) {
        RelativeLayout imageGrid1;
        RelativeLayout imageGrid2;
        SimpleViewHolder holder;
        if (convertView == null) {
            holder = new SimpleViewHolder();
            convertView = inflater.inflate(R.layout.fragment_screen_slide_page, null);
            imageGrid1 = (RelativeLayout) convertView.findViewById(R.id.imageGrid1);
            holder.image1 = (SimpleDraweeView) convertView.findViewById(R.id.imageView1);
            holder.videoIcon1 = (ImageView) convertView.findViewById(R.id.typeIcon1);
            holder.videoDuration1 = (TextView) convertView.findViewById(R.id.videoDuration1);
            imageGrid2 = (RelativeLayout) convertView.findViewById(R.id.imageGrid2);
            holder.image2 = (SimpleDraweeView) convertView.findViewById(R.id.imageView2);
            holder.videoIcon2 = (ImageView) convertView.findViewById(R.id.typeIcon2);
            holder.videoDuration2 = (TextView) convertView.findViewById(R.id.videoDuration2);
            holder.imageGrid1 = imageGrid1;
            holder.imageGrid2 = imageGrid2;
            holder.content = (LinearLayout) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (SimpleViewHolder) convertView.getTag();
            imageGrid1 = holder.imageGrid1;
            imageGrid2 = holder.imageGrid2;
        }
        imageGrid1.setVisibility(View.VISIBLE);
        // Hides the second slot on a last row with only one item; with albumSize 17, row 8 checks
        // index 17 and hides it.
        if (position * 2 + 1 >= albumSize) {
            imageGrid2.setVisibility(View.GONE);
        } else {
            imageGrid2.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Uses the same threshold as getView and getCount, so placeholder rows match the layout the
     * real rows will use.
     */
    private View getFakeView(int position, View convertView, ViewGroup parent) {
        if (albumSize > itemPerRow * 2) {
            return getFakeViewTwoRow(position, convertView, parent);
        } else {
            return getFakeViewOneRow(position, convertView, parent);
        }
    }

    private View getViewOneRow(int position, View convertView, ViewGroup parent) {
        ImageItem item = null;
        SimpleDraweeView image1;
        ImageView videoIcon;
        TextView videoDuration;
        RelativeLayout imageGrid1;
        RelativeLayout imageGrid2;
        SimpleViewHolder holder;
        if (convertView == null) {
            holder = new SimpleViewHolder();
            convertView = inflater.inflate(R.layout.fragment_screen_slide_page, null);
            imageGrid1 = (RelativeLayout) convertView.findViewById(R.id.imageGrid1);
            image1 = (SimpleDraweeView) convertView.findViewById(R.id.imageView1);
            videoIcon = (ImageView) convertView.findViewById(R.id.typeIcon1);
            videoDuration = (TextView) convertView.findViewById(R.id.videoDuration1);
            imageGrid2 = (RelativeLayout) convertView.findViewById(R.id.imageGrid2);

            holder.image1 = image1;
            holder.videoIcon1 = (ImageView) convertView.findViewById(R.id.typeIcon1);
            holder.videoDuration1 = (TextView) convertView.findViewById(R.id.videoDuration1);
            holder.image2 = (SimpleDraweeView) convertView.findViewById(R.id.imageView2);
            holder.videoIcon2 = (ImageView) convertView.findViewById(R.id.typeIcon2);
            holder.videoDuration2 = (TextView) convertView.findViewById(R.id.videoDuration2);
            holder.imageGrid1 = imageGrid1;
            holder.imageGrid2 = imageGrid2;
            convertView.setTag(holder);
        } else {
            holder = (SimpleViewHolder) convertView.getTag();
            imageGrid1 = holder.imageGrid1;
            image1 = holder.image1;
            videoIcon = holder.videoIcon1;
            videoDuration = holder.videoDuration1;
            imageGrid2 = holder.imageGrid2;
        }

        // Recycled views may come from two-per-row use, so the second slot is always hidden again
        // here.
        imageGrid2.setVisibility(View.GONE);
        String url = "";
        // A missing index or null value leaves url empty and item possibly null; the block below
        // then shows a non-clickable slot.
        try {
            item = album.get(position);
            url = Common.getThumbUrl(item.getThumbUrl(thumbtype), item.getOriginIP());
        } catch (IndexOutOfBoundsException | NullPointerException ignored) {}

        FrescoUtil.showSmallPhoto(image1, item, thumbtype);

        // Both branches set clickability and icon visibility, because a recycled view may still
        // carry them from an earlier item.
        if (TextUtils.isEmpty(url)) {
            image1.setClickable(false);
            videoIcon.setVisibility(View.GONE);
            videoDuration.setVisibility(View.GONE);
        } else {
            image1.setOnClickListener(this);
            image1.setClickable(true);
            // onClick casts this tag to Integer, so it is set in the same branch that attaches the
            // listener.
            image1.setTag(position);
            if (item instanceof AlbumItem.Video) {
                videoIcon.setVisibility(View.VISIBLE);
                videoDuration.setVisibility(View.VISIBLE);
                videoDuration.setText(((AlbumItem.Video) item).getDuration());
            } else {
                videoIcon.setVisibility(View.GONE);
                videoDuration.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private View getViewTwoRow(int position, View convertView, ViewGroup parent) {
        ImageItem item = null;
        SimpleDraweeView image1;
        ImageView videoIcon;
        TextView videoDuration;
        RelativeLayout imageGrid1;
        RelativeLayout imageGrid2;
        SimpleViewHolder holder;
        if (convertView == null) {
            holder = new SimpleViewHolder();
            convertView = inflater.inflate(R.layout.fragment_screen_slide_page, null);
            imageGrid1 = (RelativeLayout) convertView.findViewById(R.id.imageGrid1);
            image1 = (SimpleDraweeView) convertView.findViewById(R.id.imageView1);
            videoIcon = (ImageView) convertView.findViewById(R.id.typeIcon1);
            videoDuration = (TextView) convertView.findViewById(R.id.videoDuration1);

            imageGrid2 = (RelativeLayout) convertView.findViewById(R.id.imageGrid2);

            holder.image1 = image1;
            holder.videoIcon1 = (ImageView) convertView.findViewById(R.id.typeIcon1);
            holder.videoDuration1 = (TextView) convertView.findViewById(R.id.videoDuration1);
            holder.image2 = (SimpleDraweeView) convertView.findViewById(R.id.imageView2);
            holder.videoIcon2 = (ImageView) convertView.findViewById(R.id.typeIcon2);
            holder.videoDuration2 = (TextView) convertView.findViewById(R.id.videoDuration2);
            holder.imageGrid1 = imageGrid1;
            holder.imageGrid2 = imageGrid2;
            holder.content = (LinearLayout) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (SimpleViewHolder) convertView.getTag();
            imageGrid1 = holder.imageGrid1;
            image1 = holder.image1;
            videoIcon = holder.videoIcon1;
            videoDuration = holder.videoDuration1;
            imageGrid2 = holder.imageGrid2;
        }

        String url = "";

        try {
            // Row r shows album indices 2r and 2r+1; for example, row 3 shows items 6 and 7.
            item = album.get(position * 2);
            url = Common.getThumbUrl(item.getThumbUrl(thumbtype), item.getOriginIP());
        } catch (IndexOutOfBoundsException | NullPointerException ignored) {
        }

        FrescoUtil.showSmallPhoto(image1, item, thumbtype);

        if (TextUtils.isEmpty(url)) {
            image1.setClickable(false);
            videoIcon.setVisibility(View.GONE);
            videoDuration.setVisibility(View.GONE);
        } else {
            image1.setOnClickListener(this);
            image1.setClickable(true);
            image1.setTag(position * 2);
            if (item instanceof AlbumItem.Video) {
                videoIcon.setVisibility(View.VISIBLE);
                videoDuration.setVisibility(View.VISIBLE);
                videoDuration.setText(((AlbumItem.Video) item).getDuration());
            } else {
                videoIcon.setVisibility(View.GONE);
                videoDuration.setVisibility(View.GONE);
            }
        }

        // secondUrl starts null, not empty, but TextUtils.isEmpty treats both alike below.
        ImageItem secondItem = null;
        String secondUrl = null;
        try {
            secondItem = album.get(position * 2 + 1);
            secondUrl = Common.getThumbUrl(secondItem.getThumbUrl(thumbtype), secondItem.getOriginIP());
        } catch (IndexOutOfBoundsException | NullPointerException ignored) {
        }

        if (secondItem != null) {
            FrescoUtil.showSmallPhoto(holder.image2, secondItem, thumbtype);
        }

        // Three cases: no second item hides the slot; an item without a URL shows its thumbnail
        // resource but is not clickable; an item with a URL is shown, clickable and tagged with
        // its index.
        if (TextUtils.isEmpty(secondUrl) || secondItem == null) {
            if (secondItem == null) {
                imageGrid2.setVisibility(View.GONE);
            } else {
                holder.image2.setImageResource(secondItem.getThumbResId());
                imageGrid2.setVisibility(View.VISIBLE);
            }

            holder.image2.setClickable(false);
            holder.videoIcon2.setVisibility(View.GONE);
            holder.videoDuration2.setVisibility(View.GONE);
        } else {
            imageGrid2.setVisibility(View.VISIBLE);
            holder.image2.setOnClickListener(this);
            holder.image2.setClickable(true);
            holder.image2.setTag(position * 2 + 1);
            if (secondItem instanceof AlbumItem.Video) {
                holder.videoIcon2.setVisibility(View.VISIBLE);
                holder.videoDuration2.setVisibility(View.VISIBLE);
                holder.videoDuration2.setText(((AlbumItem.Video) secondItem).getDuration());
            } else {
                holder.videoIcon2.setVisibility(View.GONE);
                holder.videoDuration2.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses the live album size, not albumSize, so rows counted from albumSize still render as
        // placeholders until items arrive.
        if (album.size() <= 0) {
            return getFakeView(position, convertView, parent);
        } else {
            if (albumSize > itemPerRow * 2) {
                return getViewTwoRow(position, convertView, parent);
            } else {
                return getViewOneRow(position, convertView, parent);
            }
        }
    }

    @Override
    public int getCount() {
        // In two-per-row mode, rows are half the items rounded up: with itemPerRow 8 and albumSize
        // 17, 17 exceeds 16, giving 9 rows. With albumSize 16 the count stays 16, one item per
        // row.
        if (albumSize > itemPerRow * 2) {
            return (int) Math.ceil(albumSize / 2.0);
        } else {
            return albumSize;
        }
    }

    @Override
    public void onClick(View v) {
        // Only views given this listener reach here, and each got an Integer tag first, so the
        // cast and unboxing hold.
        ImageView iamgeView = (ImageView)v;
        Intent i = new Intent("com.zalvono.cat.dsphoto.PHOTO_VIEW");
        Bundle b = new Bundle();
        // The album is stored in the shared manager under its name, and the bundle passes a map
        // key, the clicked index and the loaded page count so the viewer can use it.
        AlbumImageManager.getInstance().put(album.getName(), album);
        b.putString("albumMapKey", album.getAlbumMapKey());
        b.putInt("position", (Integer) iamgeView.getTag());
        b.putInt("page", album.getLoadedPages());
        i.putExtras(b);
        mContext.startActivity(i);
    }

    private int getItemPerRow() {
        Point size = new Point();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getSize(size);
        int width = size.x;
        int height = size.y;
        float imageWidth = mContext.getResources().getDimension(R.dimen.timeline_image_width);

        // Rounds up the longer side divided by the image width: a 1920 px side with a 240 px width
        // gives 8, and 2000 px gives ceil(8.33) = 9.
        return (int) Math.ceil(Math.max(height, width) / imageWidth);
    }
}
