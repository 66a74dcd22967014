/*
 * Passes video thumbnail requests to MediaStore and makes class loading fail if MediaStore cannot
 * be found.
 */
package com.zalvono.dsphoto;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

public class NewThumbnails{

    public static final int MINI_KIND = 1;
    public static final int MICRO_KIND = 3;

    /**
     * Calling it does nothing except force this class to initialize, which runs the static check
     * below.
     */
    public static void checkAvailable(){}

    public static Bitmap getThumbnail(ContentResolver cr, long origId, int kind, BitmapFactory.Options options){
        return MediaStore.Video.Thumbnails.getThumbnail(cr, origId, kind, options);
    }

    static
    {
        try
        {
            Class.forName("android.provider.MediaStore");
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }
}
