/*
 * Shared string key constants, so that callers use one spelling for album, item, cache-limit and
 * public-share keys.
 */
package com.zalvono.dsphoto;

public class CommonKey
{
    public static final String ALBUM    = "album";
    public static final String ALBUM_ID = "albumId";
    public static final String ITEM     = "item";
    public static final String CACHE_LIMIT = "cache_limit";
    public static final String PUBLIC_SHARE = "public_share";
}
