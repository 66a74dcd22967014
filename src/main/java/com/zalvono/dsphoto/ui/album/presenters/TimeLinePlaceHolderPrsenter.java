/*
 * Image card presenter with no listeners that shows the default photo drawable for every item
 * instead of loading its URL; the inherited bind still tags the card with the item.
 */
package com.zalvono.dsphoto.ui.album.presenters;

import android.content.Context;
import androidx.leanback.widget.ImageCardView;

import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.connection.daos.BrowseableItem;

public class TimeLinePlaceHolderPrsenter extends BrowsableCardViewPresenter {
    public TimeLinePlaceHolderPrsenter(Context context) {
        super(context, null, null);
    }

    @Override
    protected void loadMainImage(final BrowseableItem item, ImageCardView cardView) {
            cardView.getMainImageView().setImageDrawable(App.getContext().getResources().getDrawable(R.drawable.default_photo, null));
    }
}
