/*
 * Base image-card presenter: each card gets the shared click and key listeners when it is created,
 * and is tagged with its item when bound, so a listener given the view can read the item back with
 * getTag. It then loads the item's first image with Glide. Subclasses override onCreateView,
 * onBindViewHolder or loadMainImage to change the look or the image.
 */
package com.zalvono.dsphoto.ui.album.presenters;

import android.content.Context;
import androidx.leanback.widget.ImageCardView;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.connection.daos.BrowseableItem;

class BrowsableCardViewPresenter extends AbstractBrowsableCardPresenter<ImageCardView> {


    private View.OnClickListener mItemClickListener;
    private View.OnKeyListener mKeyListener;

    BrowsableCardViewPresenter(Context context, int theme,  View.OnClickListener clickListener, View.OnKeyListener mKeyListener) {
        // Wrapping the context applies the card theme to every ImageCardView built from
        // getContext().
        super(new ContextThemeWrapper(context, theme));
        mItemClickListener = clickListener;
        this.mKeyListener = mKeyListener;}

    BrowsableCardViewPresenter(Context context, View.OnClickListener OnClickListener, View.OnKeyListener mKeyListener) {
        this(context, R.style.DefaultCardTheme, OnClickListener, mKeyListener);
    }

    @Override
    protected ImageCardView onCreateView() {
        ImageCardView cardView = new ImageCardView(getContext());
        // Listeners are attached once per view, not on each bind, so recycled cards keep the same
        // ones; null leaves the card with no listener.
        cardView.setOnClickListener(mItemClickListener);
        cardView.setOnKeyListener(mKeyListener);
        return cardView;
    }

    @Override
    public void onBindViewHolder(final BrowseableItem item, ImageCardView cardView) {
        cardView.setTag(item);
        loadMainImage(item, cardView);
    }

    protected void loadMainImage(final BrowseableItem item, ImageCardView cardView) {
        Glide.with(getContext())
            .load(item.getImageUrl(0)).asBitmap()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.default_photo)
            .into(cardView.getMainImageView());
    }
}
