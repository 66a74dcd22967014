/*
 * Tag-album card presenter: keeps the album card's look and title but replaces the network image
 * load with a local drawable chosen by the item's class, for people, location or general tags.
 */
package com.zalvono.dsphoto.ui.album.presenters;

import android.content.Context;
import androidx.leanback.widget.ImageCardView;
import android.view.View;

import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.connection.MockDaos.DescTagAlbumItem;
import com.zalvono.dsphoto.connection.MockDaos.GeoTagAlbumItem;
import com.zalvono.dsphoto.connection.MockDaos.PeopleTagAlbumItem;
import com.zalvono.dsphoto.connection.daos.BrowseableItem;

class StaticResourceAlbumCardViewPresenter extends AlbumCardViewPresenter {
    StaticResourceAlbumCardViewPresenter(Context context, View.OnClickListener OnClickListener, View.OnKeyListener mKeyListener) {
        super(context, OnClickListener, mKeyListener);
    }

    @Override
    protected void loadMainImage(final BrowseableItem item, ImageCardView cardView) {
        // The three checks are not else-if, so an item matching more than one class ends with the
        // last matching drawable; an item matching none gets no image set here.
        if(item instanceof PeopleTagAlbumItem) {
            // Drawables come from the application context with a null theme, not from the themed
            // card context.
            cardView.getMainImageView().setImageDrawable(App.getContext().getResources().getDrawable(R.drawable.default_people_tag,null));
        }

        if(item instanceof GeoTagAlbumItem) {
            cardView.getMainImageView().setImageDrawable(App.getContext().getResources().getDrawable(R.drawable.default_location_tag,null));
        }

        if(item instanceof DescTagAlbumItem) {
            cardView.getMainImageView().setImageDrawable(App.getContext().getResources().getDrawable(R.drawable.default_general_tag,null));
        }
    }
}
