/*
 * Maps each item in a browsable row to one of eight presenters, built once in the constructor and
 * shared by every card of their kind. Albums are routed by album type; after that, tag albums,
 * media collections and videos are checked in that order, and anything else gets the plain image
 * card. Items must be BrowseableItem, and items in the album branch must be AlbumItem, or the
 * casts throw.
 */
package com.zalvono.dsphoto.ui.album.presenters;

import android.content.Context;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import android.view.View;

import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.connection.MockDaos.TagAlbum;
import com.zalvono.dsphoto.connection.daos.AlbumItem;
import com.zalvono.dsphoto.connection.daos.BasicItem;
import com.zalvono.dsphoto.connection.daos.BrowseableItem;

public class BrowsableCardViewPresenterSelector extends PresenterSelector {

    private AlbumCardViewPresenter albumCardViewPresenter;
    private BrowsableCardViewPresenter browsableCardViewPresenter;
    private VideoCardViewPresenter videoCardViewPresenter;
    private StaticResourceAlbumCardViewPresenter staticResourceAlbumCardViewPresenter;
    private DummyAlbumCardViewPresenter dummyAlbumCardViewPresenterNormal;
    private DummyShortCardViewPresenter dummyShortCardViewPresenter;
    private HeaderCardViewPresenter headerCardViewPresenterAlbum;
    private HeaderCardViewPresenter headerCardViewPresenterPhoto;

    public BrowsableCardViewPresenterSelector(Context context, View.OnClickListener clickListener, View.OnKeyListener KeyListener) {
        albumCardViewPresenter = new AlbumCardViewPresenter(context, clickListener, KeyListener);
        browsableCardViewPresenter = new BrowsableCardViewPresenter(context, clickListener, KeyListener);
        videoCardViewPresenter = new VideoCardViewPresenter(context, clickListener, KeyListener);
        staticResourceAlbumCardViewPresenter = new StaticResourceAlbumCardViewPresenter(context, clickListener, KeyListener);
        // The placeholder presenters get no click or key listeners, so their cards do not react to
        // clicks or keys.
        dummyAlbumCardViewPresenterNormal = new DummyAlbumCardViewPresenter(context);
        dummyShortCardViewPresenter = new DummyShortCardViewPresenter(context);
        // Both header presenters carry a title string fixed at construction and read through the
        // application context; the item they are bound to does not change it.
        headerCardViewPresenterAlbum = new HeaderCardViewPresenter(App.getContext().getString(R.string.album_section_title));
        headerCardViewPresenterPhoto = new HeaderCardViewPresenter(App.getContext().getString(R.string.photo_section_title));
    }

    @Override
    public Presenter getPresenter(Object item) {
        BrowseableItem metaData = (BrowseableItem) item;
        // The album check comes first, so an item that is both an album and a TagAlbum gets an
        // album-type presenter.
        if (BasicItem.isAlbum(metaData)) {
            AlbumItem celFile = (AlbumItem) metaData;
            // album types: 2 locked, 3 placeholder box, 4 short placeholder, 5 album header, 6 photo header
            if (2 == celFile.getAlbumType()) {
                return albumCardViewPresenter;
            } else if (3 == celFile.getAlbumType()) {
                return dummyAlbumCardViewPresenterNormal;
            } else if (4 == celFile.getAlbumType()) {
                return dummyShortCardViewPresenter;
            } else if (5 == celFile.getAlbumType()) {
                return headerCardViewPresenterAlbum;
            } else if(6 == celFile.getAlbumType()) {
                return headerCardViewPresenterPhoto;
            }
            // Type 2 and any type not listed, for example 1 or 7, fall through to the same album
            // presenter.
            return albumCardViewPresenter;
        } else if (metaData instanceof TagAlbum){
            return staticResourceAlbumCardViewPresenter;
        } else if (BasicItem.isMediaCollection(metaData)) {
            // Media collections reuse the album card, with its title text.
            return albumCardViewPresenter ;
        } else if (BasicItem.isVideo(metaData)) {
            return videoCardViewPresenter;
        } else {
            return browsableCardViewPresenter;
        }
    }
}
