package com.zalvono.dsphoto.instantupload;

/**
 * Event that will be observed to update the instant upload UI.
 */
public class IUUpdateEvent {
    // Internal actions
    public static final int ACTION_UPDATE_STATUS = 0;
    public static final int ACTION_UPDATE_UPLOAD_PROGRESS = 1;
    public static final int ACTION_UPDATE_LOAD_JOB_PROGRESS = 2;
    public static final int ACTION_CHECK_WIFI = 3;
    public static final int ACTION_CHECK_PHOTO_ONLY = 4;
    /**
     * Only the fields set by an action's factory are meaningful; the others stay 0.
     */
    private final int action;
    private int progress;
    private int position;
    private int total;

    /**
     * Private, so every instance comes from a factory method that fixes its action.
     */
    private IUUpdateEvent(int action) {
        this.action = action;
    }

    /**
     * To create the update progress instance.
     *
     * @param progress the progress to update
     * @return the create instance
     */
    public static IUUpdateEvent iuUploadProgressEvent(int progress) { // for updating upload progress
        IUUpdateEvent iuUpdateEvent = new IUUpdateEvent(ACTION_UPDATE_UPLOAD_PROGRESS);
        iuUpdateEvent.progress = progress;
        return iuUpdateEvent;
    }

    public static IUUpdateEvent iuLoadJobProgressEvent(int position, int total) { // for updating load job progress
        IUUpdateEvent iuUpdateEvent = new IUUpdateEvent(ACTION_UPDATE_LOAD_JOB_PROGRESS);
        iuUpdateEvent.position = position;
        iuUpdateEvent.total = total;
        return iuUpdateEvent;
    }

    /**
     * To create the update status instance.
     *
     * @return the create instance
     */
    public static IUUpdateEvent updateStatus() {
        return new IUUpdateEvent(ACTION_UPDATE_STATUS);
    }

    public static IUUpdateEvent checkWifi() {
        return new IUUpdateEvent(ACTION_CHECK_WIFI);
    }

    public static IUUpdateEvent checkPhotoOnly() {
        return new IUUpdateEvent(ACTION_CHECK_PHOTO_ONLY);
    }

    /**
     * Return action (internal usage)
     *
     * @return the action sent to this instance when created.
     */
    public int action() {
        return action;
    }

    /**
     * Return progress
     *
     * @return the progress of item uploading
     */
    public int getProgress() {
        return progress;
    }

    public int getPosition() {
        return position;
    }

    public int getTotal() {
        return total;
    }
}
