/*
 * Placeholder album box: an info-under image card with no listeners and an empty bind step, so it
 * shows no title, no image and no tag, only the themed empty card.
 */
package com.zalvono.dsphoto.ui.album.presenters;

import android.content.Context;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.ImageCardView;

import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.connection.daos.BrowseableItem;

class DummyAlbumCardViewPresenter extends BrowsableCardViewPresenter {

    DummyAlbumCardViewPresenter(Context context) {
        super(context, R.style.DefaultCardTheme, null, null);
    }

    @Override
    protected ImageCardView onCreateView() {
        ImageCardView cardView = super.onCreateView();
        cardView.setCardType(BaseCardView.CARD_TYPE_INFO_UNDER);
        return  cardView;
    }

    /**
     * Does not call super, so no image load starts.
     */
    @Override
    public void onBindViewHolder(final BrowseableItem item, ImageCardView cardView) {
    }
}
