/*
 * Read-only holder of three thumbnail records (preview, small and large), each giving a resolution
 * on two axes and an mtime. No constructor or setter here assigns any field, so each stays null or
 * zero unless it is set from outside.
 */
package com.zalvono.dsphoto.vos;

public class PublicSharingThumbVo {
    private ThumbInfo preview;
    private ThumbInfo small;
    private ThumbInfo large;

    public ThumbInfo getPreviewThumb() {
        return preview;
    }

    public ThumbInfo getSmallThumb() {
        return small;
    }

    public ThumbInfo getLargeThumb() {
        return large;
    }

    /**
     * This is a non-static inner class, so each ThumbInfo instance belongs to an enclosing
     * PublicSharingThumbVo.
     */
    public class ThumbInfo {
        private int resolutionx;
        private int resolutiony;
        private long mtime;

        public int getResolutionX() {
            return resolutionx;
        }

        public int getResolutionY() {
            return resolutiony;
        }

        public long getMtime() {
            return mtime;
        }
    }
}
