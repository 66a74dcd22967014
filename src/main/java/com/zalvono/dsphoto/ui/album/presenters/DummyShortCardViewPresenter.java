/*
 * Short placeholder card with the dummy theme and no listeners; binding only makes it unfocusable,
 * so D-pad navigation skips it, and no tag or image is set.
 */
package com.zalvono.dsphoto.ui.album.presenters;

import android.content.Context;
import androidx.leanback.widget.ImageCardView;

import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.connection.daos.BrowseableItem;

class DummyShortCardViewPresenter extends BrowsableCardViewPresenter {

    DummyShortCardViewPresenter(Context context) {
        super(context, R.style.DummyCardTheme, null, null);
    }

    @Override
    public void onBindViewHolder(final BrowseableItem item, ImageCardView cardView) {
        cardView.setFocusable(false);
    }
}
