/*
 * Converts between the tag category keys in TagAlbum and their localized labels from string
 * resources, in both directions; each lookup reads App's context on every call, so results follow
 * the current locale.
 */
package com.zalvono.dsphoto.connection.daos;

import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.connection.MockDaos.TagAlbum;

public class DaoUtils {

    public static String getTagNameFromType(String type){
        if (TagAlbum.PEOPLE_TYPE.equals(type)){
            return App.getContext().getString(R.string.tag_people);
        } else if (TagAlbum.GEO_TYPE.equals(type)){
            return App.getContext().getString(R.string.tag_location);
        } else if (TagAlbum.DESC_TYPE.equals(type)){
            return App.getContext().getString(R.string.tag_general);
        } else {
            // Any other key, null included, throws IllegalArgumentException rather than returning
            // a default.
            throw new IllegalArgumentException("This is not a correct Tag");
        }
    }

    /**
     * Only an exact match with a label in the current locale is found; a label saved under another
     * locale throws.
     */
    public static String getTagTypeFromName(String name){
        if (App.getContext().getString(R.string.tag_people).equals(name)){
            return TagAlbum.PEOPLE_TYPE;
        } else if (App.getContext().getString(R.string.tag_location).equals(name)){
            return TagAlbum.GEO_TYPE;
        } else if (App.getContext().getString(R.string.tag_general).equals(name)){
            return TagAlbum.DESC_TYPE;
        } else {
            throw new IllegalArgumentException("This is not a correct Tag");
        }
    }
}
