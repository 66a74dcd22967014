/*
 * Holds one tag's fields plus per-selection state: how many selected images carry the tag, and a
 * SelectState. countTagWithinSelectedImages fills each tag's appearCount from the tags on the
 * selected photos. getItemDescription turns that count and the state into a label such as "(2/5)",
 * and getApplyOption turns them into the action to take. The nested Additional and TagInfo carry
 * extra details, including location fields. They are inner classes, so they are created through a
 * TagItem instance, and the copy constructor duplicates them rather than sharing them.
 */
package com.zalvono.dsphoto;

import java.io.Serializable;
import java.util.List;

public class TagItem implements Serializable {
    private String id = "";
    private String type = "";
    private String tag_type = "";
    private String name = "";
    private String thumbnail_status = "";
    /**
     * Number of selected images that carry this tag; reset and recounted by
     * countTagWithinSelectedImages and read by the description and apply logic.
     */
    private int appearCount = 0;
    /**
     * NONE leaves the description without a count; the other values feed both getItemDescription
     * and getApplyOption.
     */
    private SelectState selectState = SelectState.NONE;

    public class Additional implements Serializable {
        /**
         * Starts as a fresh empty TagInfo, so getInfo on a new Additional is non-null until
         * setInfo replaces it.
         */
        private TagInfo info = new TagInfo();
        private int count = 0;
        private String extra = "";

        public Additional() {
        }

        /**
         * Takes a new TagInfo copy instead of sharing other's, so changing the copy's info leaves
         * the source untouched.
         */
        public Additional(Additional other) {
            info = new TagInfo(other.info);
            count = other.count;
            extra = other.extra;
        }

        public TagInfo getInfo() {
            return info;
        }
        public void setInfo(TagInfo info) {
            this.info = info;
        }

        public int getCount() {
            return count;
        }
        public void setCount(int count) {
            this.count = count;
        }

        public String getExtra() {
            return extra;
        }
        public void setExtra(String extra) {
            this.extra = extra;
        }
    }

    public class TagInfo implements Serializable {
        /**
         * Unlike the other fields, name has no default and stays null until set.
         */
        private String name;
        private String lat = "0";
        private String lng = "0";
        private String place_id = "-1";
        private String address = "";

        public TagInfo() {
        }

        /**
         * Field-by-field copy; all fields are immutable strings, so the copy shares no mutable
         * state with other.
         */
        public TagInfo(TagInfo other) {
            name = other.name;
            lat = other.lat;
            lng = other.lng;
            place_id = other.place_id;
            address = other.address;
        }

        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }

        public String getLat() {
            return lat;
        }
        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getLng() {
            return lng;
        }
        public void setLng(String Lng) {
            this.lng = Lng;
        }

        public String getPlaceId() {
            return place_id;
        }
        public void setPlaceId(String placeId) {
            this.place_id = placeId;
        }

        public String getAddress() {
            return address;
        }
        public void setAddress(String address) {
            this.address = address;
        }
    }

    /**
     * getItemDescription shows NO_CHANGE as appearCount out of the image count and APPLY_TO_ALL as
     * all of the images.
     */
    public enum SelectState {
        NONE,
        NO_CHANGE,
        APPLY_TO_ALL,
    }

    /**
     * Result of getApplyOption, derived from appearCount, the image count and selectState.
     */
    public enum ApplyOption {
        APPLY,
        NO_CHANGE,
        DELETE
    }

    /**
     * Stays null after the default constructor; only the copy constructor guarantees a non-null
     * value.
     */
    private Additional additional;

    public TagItem() {}

    /**
     * additional is deep-copied, or replaced by an empty Additional when the source has none, so
     * the copy's getAdditional is never null.
     */
    public TagItem(TagItem other) {
        id = other.id;
        type = other.type;
        tag_type = other.tag_type;
        name = other.name;
        thumbnail_status = other.thumbnail_status;
        appearCount = other.appearCount;
        selectState = other.selectState;
        if (other.additional != null) {
            additional = new Additional(other.additional);
        } else {
            additional = new Additional();
        }
    }

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }

    public String getTagType() {
        return tag_type;
    }
    public void setTagType(String tagType) {
        this.tag_type = tagType;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnailStatus() {
        return thumbnail_status;
    }
    public void setThumbnailStatus(String thumbnailStatus) {
        this.thumbnail_status = thumbnailStatus;
    }

    public Additional getAdditional() {
        return additional;
    }
    public void setAdditional(Additional additional) {
        this.additional = additional;
    }

    public int getAppearCount() {
        return appearCount;
    }
    public void setAppearCount(int count) {
        appearCount = count;
    }
    /**
     * Pre-increment, so the updated count is returned.
     */
    public int incAppearCount() {
        return ++appearCount;
    }

    @Override
    public String toString() {
        return getName();
    }

    public String getItemDescription(int imageItemCount) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getName());
        // The count is added only for more than one image and a non-NONE state; with 1 image,
        // "Beach" stays "Beach".
        if (1 < imageItemCount && SelectState.NONE != this.getSelectState()) {
            stringBuilder.append(" (");
            // With 5 images, NO_CHANGE and appearCount 2 give "Beach (2/5)", while APPLY_TO_ALL
            // gives "Beach (5/5)".
            switch(this.getSelectState()) {
                case NO_CHANGE:
                    stringBuilder.append(this.getAppearCount());
                    break;
                case APPLY_TO_ALL:
                    stringBuilder.append(imageItemCount);
                    break;
            }
            stringBuilder.append("/");
            stringBuilder.append(imageItemCount);
            stringBuilder.append(")");
        }
        return stringBuilder.toString();
    }

    public SelectState getSelectState() {
        return selectState;
    }
    public void setSelectState(SelectState selectState) {
        this.selectState = selectState;
    }

    public ApplyOption getApplyOption(int imageItemCount) {
        // Tag on no selected image: only APPLY_TO_ALL adds it; any other state leaves things as
        // they are.
        if (this.getAppearCount() == 0) {
           if (SelectState.APPLY_TO_ALL == this.selectState) {
               return  ApplyOption.APPLY;
           }
           return ApplyOption.NO_CHANGE;
        } else if (imageItemCount == this.getAppearCount()) {
            if (SelectState.APPLY_TO_ALL == this.selectState) {
                return ApplyOption.NO_CHANGE;
            }
            return ApplyOption.DELETE;
        } else {
            // Count neither zero nor equal to the image count: APPLY_TO_ALL adds the tag,
            // NO_CHANGE keeps it, and NONE removes it; for example, 1 of 3 with NONE gives DELETE.
            if (SelectState.APPLY_TO_ALL == this.selectState) {
                return ApplyOption.APPLY;
            }
            if (SelectState.NO_CHANGE == this.selectState) {
                return ApplyOption.NO_CHANGE;
            }
            return ApplyOption.DELETE;
        }
    }

    /**
     * Mutates the TagItems inside allTagList and returns the same list; selectedImageTagList must
     * not be null.
     */
    static public List<TagItem> countTagWithinSelectedImages(List<AlbumItem.PhotoTag> selectedImageTagList, List<TagItem> allTagList) {
        // A null tag list is passed straight back as null.
        if (null == allTagList)
            return allTagList;

        // Clears every count first, so counts from an earlier selection do not accumulate.
        for (int i = 0 ; i < allTagList.size() ; i++) {
            allTagList.get(i).setAppearCount(0);
        }

        // Each photo tag bumps the tag with the same id; photo tags [A, A, B] over tags A and B
        // give A=2 and B=1.
        for (AlbumItem.PhotoTag tp : selectedImageTagList) {
            for (int i = 0 ; i < allTagList.size() ; i++) {
                if (tp.getId().equals(allTagList.get(i).getId())) {
                    allTagList.get(i).incAppearCount();
                    // Only the first TagItem with a matching id is counted.
                    break;
                }
            }
        }
        return allTagList;
    }
}
