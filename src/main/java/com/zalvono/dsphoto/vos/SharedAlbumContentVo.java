/*
 * One shared album or item entry: id, type, album flag, thumbnail and share status, name, physical
 * path and extra data. Although it extends BaseVo, it serves as the element type of the lists in
 * SharedAlbumInfoVo and SharedAlbumListVo.
 */
package com.zalvono.dsphoto.vos;

public class SharedAlbumContentVo extends BaseVo {

    private String id;
    private String type;
    private boolean is_album;
    private String thumbnail_status;
    private String share_status;
    private String name;
    private String physical_path;
    private Additional additional;

    /**
     * Extra data: thumbnail sizes and the public-share details, held as a
     * PublicSharingDetailVo.Detail.
     */
    public class Additional {

        private BasicItem.ThumbSize thumb_size;
        private PublicSharingDetailVo.Detail public_share;

        public PublicSharingDetailVo.Detail getPublicShare() {
            return public_share;
        }

        public BasicItem.ThumbSize getThumbSize() {
            return thumb_size;
        }
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getThumbnailStatus() {
        return thumbnail_status;
    }

    public String getShareStatus() {
        return share_status;
    }

    public String getName() {
        return name;
    }

    /**
     * is_album is false when unassigned.
     */
    public boolean getIsAlbum() {
        return is_album;
    }

    /**
     * Returns physical_path under the shorter name getPath.
     */
    public String getPath() {
        return physical_path;
    }

    public Additional getAdditional() {
        return additional;
    }
}
