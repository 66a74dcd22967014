/*
 * Album item that carries nothing but an album type given at construction; it reports TYPE_ALBUM,
 * and asking for its title, id or image URL throws NoSuchMethodError, so code holding one must
 * read only getAlbumType and getType.
 */
package com.zalvono.dsphoto.connection.MockDaos;

import com.zalvono.dsphoto.connection.daos.AlbumItem;
import com.zalvono.dsphoto.connection.daos.BasicItem;

public class FakeBrowseableItem implements AlbumItem {
    private static final String NO_SUCH_METHOD_MESSAGE = "This is a fake type which does not implement this method";


    private int type;

    public FakeBrowseableItem(int type) {
        this.type = type;
    }

    @Override
    public String getTitle() {
        throw new NoSuchMethodError(NO_SUCH_METHOD_MESSAGE);
    }

    @Override
    public String getImageUrl(int type) {
        throw new NoSuchMethodError(NO_SUCH_METHOD_MESSAGE);
    }

    @Override
    public String getId() {
        throw new NoSuchMethodError(NO_SUCH_METHOD_MESSAGE);
    }

    @Override
    public int getAlbumType() {
        return type;
    }

    @Override
    public String getType() {
        return BasicItem.TYPE_ALBUM;
    }
}
