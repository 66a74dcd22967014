/*
 * A background job that pushes a ClassifiedTagLists to the server as a chain of steps. onWork
 * creates new tags first, then applies the old and new tag ids to the images, then deletes the
 * removed tag ids. Each step calls the next one only when its own request succeeds. Every path
 * ends by recording a status and message id, and onComplete hands them to the callback. The
 * connection manager singleton is captured at construction.
 */
package com.zalvono.dsphoto.tag;

import com.zalvono.ThreadWork;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.TagItem;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.net.WebApiConnectionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class GeneralTagCommitHandler extends ThreadWork {
    private final ClassifiedTagLists mClassifiedTagLists;
    private final List<String> mImageIdList;
    private final CommitGeneralCallback mCallback;
    private AbsConnectionManager mConnectionManager;

    /**
     * Defaults report failure with no message, and hold until a step overwrites them.
     */
    private CommitStatus mCommitStatus = CommitStatus.FAIL;
    /**
     * -1 means no specific message; for network, unavailable and SSL failures it holds
     * conInfo.getStringId().
     */
    private int mMsg = -1;

    public enum CommitStatus {
        SUCCESS,
        FAIL
    }

    public GeneralTagCommitHandler(ClassifiedTagLists classifiedTagLists,
                                   List<String> imageItemList,
                                   CommitGeneralCallback callback) {
        mClassifiedTagLists = classifiedTagLists;
        mImageIdList = imageItemList;
        mCallback = callback;
        mConnectionManager = WebApiConnectionManager.getInstance();
    }

    private void setCallbackParams(CommitStatus status, int msg) {
        mCommitStatus = status;
        mMsg = msg;
    }

    public interface CommitGeneralCallback {
        void onCommitGeneralTagComplete(CommitStatus commitStatus, int msg);
    }

    @Override
    public void onWork() {
        doCreateTags();
    }

    @Override
    public void onComplete() {
        mCallback.onCommitGeneralTagComplete(mCommitStatus, mMsg);
    }

    private void doCreateTags() {
        List<TagItem> toBeCreateTags = mClassifiedTagLists.getToBeCreateTags();
        // With nothing to create, null tells doApplyTags to use only the existing ids.
        if (toBeCreateTags == null || toBeCreateTags.size() == 0) {
            doApplyTags(null);
            return;
        }

        List<String> createdTagIds = new ArrayList<>();
        boolean createFailed = false;
        try {
            // Ids are collected in order. An exception stops the loop, but ids created before it
            // are still passed on and applied below.
            for (TagItem item : toBeCreateTags) {
                createdTagIds.add(mConnectionManager
                        .createTag(item.getName(), "desc", null).getId());
            }
        } catch (IOException | JSONException e) {
            setCallbackParams(CommitStatus.FAIL, -1);
            createFailed = true;
        }
        // The chain runs even after a create failure, and may record SUCCESS at its end; the check
        // below then forces the status back to FAIL while keeping whatever message the chain set.
        doApplyTags(StringUtils.join(createdTagIds, ','));
        if (createFailed) {
            mCommitStatus = CommitStatus.FAIL;
        }
    }

    private void doApplyTags(String newTagids) {
        List<String> photoList = mImageIdList;
        String applyTagIds = newTagids;
        // Combines existing and new ids, e.g. existing "3,7" with new "12" gives "3,7,12". A null
        // argument means no creation happened, so only the existing ids are used.
        if (applyTagIds != null) {
            if (mClassifiedTagLists.getApplyTagIds() != null && mClassifiedTagLists.getApplyTagIds().length() > 0) {
                applyTagIds = mClassifiedTagLists.getApplyTagIds() + "," + applyTagIds;
            }
        } else {
            applyTagIds = mClassifiedTagLists.getApplyTagIds();
        }

        // With nothing to apply, the chain skips straight to deletion.
        if (applyTagIds == null || applyTagIds.length() <= 0) {
            doDeleteTags();
            return;
        }

        Common.ConnectionInfo conInfo = Common.ConnectionInfo.FAILED_CONNECTION;
        conInfo = mConnectionManager.applyDescTag(photoList, applyTagIds);
        // Only SUCCESS continues to deletion, so a failed apply never deletes. Network,
        // unavailable and SSL errors carry their string id as the message; any other result
        // reports -1.
        switch (conInfo) {
            case SUCCESS:
                doDeleteTags();
                break;
            case ERROR_NETWORK:
            case DS_IS_UNAVAILABLE:
            case ERROR_SSL:
                setCallbackParams(CommitStatus.FAIL, conInfo.getStringId());
                break;
            default:
                setCallbackParams(CommitStatus.FAIL, -1);
        }
    }

    private void doDeleteTags() {
        List<String> photoList = mImageIdList;
        String deleteTagIds = mClassifiedTagLists.getDeleteTagIds();
        // With nothing to delete, the whole commit counts as successful.
        if (deleteTagIds == null || deleteTagIds.length() <= 0) {
            setCallbackParams(CommitStatus.SUCCESS, -1);
            return;
        }

        Common.ConnectionInfo conInfo = Common.ConnectionInfo.FAILED_CONNECTION;
        conInfo = mConnectionManager.deletePhotoTag(photoList, deleteTagIds);
        // As in doApplyTags, only these three error kinds pass a string id; every other failure
        // reports -1.
        switch (conInfo) {
            case SUCCESS:
                setCallbackParams(CommitStatus.SUCCESS, -1);
                break;
            case ERROR_NETWORK:
            case DS_IS_UNAVAILABLE:
            case ERROR_SSL:
                setCallbackParams(CommitStatus.FAIL, conInfo.getStringId());
                break;
            default:
                setCallbackParams(CommitStatus.FAIL, -1);
        }
    }
}
