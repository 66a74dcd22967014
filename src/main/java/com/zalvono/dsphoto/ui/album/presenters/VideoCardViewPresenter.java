/*
 * Video card presenter: the same listeners, tagging and first-image load as the base card, plus a
 * video badge icon.
 */
package com.zalvono.dsphoto.ui.album.presenters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.ImageCardView;
import android.view.View;

import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.R;

class VideoCardViewPresenter extends BrowsableCardViewPresenter {

    VideoCardViewPresenter(Context context, View.OnClickListener OnClickListener, View.OnKeyListener mKeyListener) {
        super(context, OnClickListener, mKeyListener);
    }

    @Override
    protected ImageCardView onCreateView() {
        ImageCardView cardView = super.onCreateView();

        // The badge is set once when the card is built, so it stays on the view across rebinds.
        Drawable drawable = App.getContext().getDrawable(R.drawable.icon_video);
        cardView.setBadgeImage(drawable);
        return cardView;
    }
}
