/*
 * Album card presenter: builds image cards with the info area under the image in the card-info
 * colour, adds the title on top of the base tag-and-image binding, and picks a lock placeholder
 * for locked albums while the image loads.
 */
package com.zalvono.dsphoto.ui.album.presenters;

import android.content.Context;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.ImageCardView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.connection.daos.AlbumItem;
import com.zalvono.dsphoto.connection.daos.BasicItem;
import com.zalvono.dsphoto.connection.daos.BrowseableItem;

class AlbumCardViewPresenter extends BrowsableCardViewPresenter {

	AlbumCardViewPresenter(Context context, View.OnClickListener OnClickListener, View.OnKeyListener mKeyListener) {
		super(context, OnClickListener, mKeyListener);
	}

	@Override
	protected ImageCardView onCreateView() {
		ImageCardView cardView = super.onCreateView();
		// The colour is read through the application context, not the presenter's themed context.
		cardView.setInfoAreaBackgroundColor(App.getContext().getResources().getColor(R.color.card_info_background));
		cardView.setCardType(BaseCardView.CARD_TYPE_INFO_UNDER);
		return cardView;
	}

	@Override
	public void onBindViewHolder(final BrowseableItem item, ImageCardView cardView) {
		// Super sets the tag and starts the image load through the overridden loadMainImage below.
		super.onBindViewHolder(item, cardView);
		cardView.setTitleText(item.getTitle());
	}

	@Override
	protected void loadMainImage(final BrowseableItem item, ImageCardView cardView) {
		// The item must be an AlbumItem, because this cast runs before the isAlbum check below.
		AlbumItem celFile = (AlbumItem)item;
		int defaultImageId = R.drawable.default_photo;
		// album type 2 is a locked album
		if (BasicItem.isAlbum(item) && celFile.getAlbumType() == 2) {
			defaultImageId = R.drawable.default_lock;
		}

		// Loads the first image URL as a bitmap, with both source and resized results cached on
		// disk; the placeholder stays until the load completes.
		Glide.with(getContext())
			.load(item.getImageUrl(0)).asBitmap()
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.placeholder(defaultImageId)
			.into(cardView.getMainImageView());
	}
}
