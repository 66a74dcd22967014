/*
 * Sorts a list of tag items into three buckets for committing: tags to create on the server, ids
 * to apply, and ids to delete. All classification happens once in the constructor, using each
 * item's apply option for the given image count; the getters only return the stored results.
 */
package com.zalvono.dsphoto.tag;

import com.zalvono.dsphoto.TagItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ClassifiedTagLists {
    private List<TagItem> tagsToBeCreate;
    private String tagsToBeApply;
    private String tagsToBeDelete;

    public List<TagItem> getToBeCreateTags() {
        return tagsToBeCreate;
    }

    public String getApplyTagIds() {
        return tagsToBeApply;
    }

    public String getDeleteTagIds() {
        return tagsToBeDelete;
    }

    /**
     * The apply and delete strings are never null after construction, because joining an empty
     * list yields "". Only the create list needs a null guard.
     */
    public boolean getIsConfigurationChanged() {
        return (tagsToBeCreate != null && tagsToBeCreate.size() > 0) || tagsToBeApply.length() > 0
                || tagsToBeDelete.length() > 0;
    }

    public ClassifiedTagLists(List<TagItem> mAllTagItemList, int mImageItemCount) {
        tagsToBeCreate = new ArrayList<>();
        List<String> applyTagIdList = new ArrayList<>();
        List<String> deleteTagIdList = new ArrayList<>();
        for (TagItem item : mAllTagItemList) {
            // An APPLY item with a null id has no server record yet, so it goes to the create
            // bucket instead of the id list.
            if (TagItem.ApplyOption.APPLY == item.getApplyOption(mImageItemCount)) {
                if (item.getId() == null) {
                    tagsToBeCreate.add(item);
                } else {
                    applyTagIdList.add(item.getId());
                }
            } else if (TagItem.ApplyOption.DELETE == item.getApplyOption(mImageItemCount)) {
                deleteTagIdList.add(item.getId());
            }
        }

        // Joins ids with commas, e.g. ["3","7"] becomes "3,7".
        tagsToBeApply = StringUtils.join(applyTagIdList, ',');
        tagsToBeDelete = StringUtils.join(deleteTagIdList, ',');
    }
}
