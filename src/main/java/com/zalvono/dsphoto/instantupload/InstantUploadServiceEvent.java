/*
 * Builds event values that carry one of five action codes, created only through the static
 * factories; only the two progress factories fill the extra fields, so progress, position and
 * total stay zero otherwise and readers should check action() first.
 */
package com.zalvono.dsphoto.instantupload;

public class InstantUploadServiceEvent {

    public static final int ACTION_UPDATE_STATUS = 0;
    public static final int ACTION_UPDATE_UPLOAD_PROGRESS = 1;
    public static final int ACTION_UPDATE_LOAD_JOB_PROGRESS = 2;
    public static final int ACTION_CHECK_WIFI = 3;
    public static final int ACTION_CHECK_PHOTO_ONLY = 4;

    /**
     * Holds one of the ACTION_ constants, set once in the private constructor and never changed.
     */
    private int action;
    private int progress;
    /**
     * Set with total only for ACTION_UPDATE_LOAD_JOB_PROGRESS, e.g. upadateJobProgress(3, 10)
     * gives position 3, total 10; nothing checks position against total.
     */
    private int position;
    private int total;

    public int action() {
        return action;
    }

    public int getProgress() {
        return progress;
    }

    public int getPosition() {
        return position;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Private, so instances come only from the factories below.
     */
    private InstantUploadServiceEvent(int action) {
        this.action = action;
    }

    private static InstantUploadServiceEvent InstantUploadServiceEventWithProgress(int progress) {
        InstantUploadServiceEvent event = new InstantUploadServiceEvent(ACTION_UPDATE_UPLOAD_PROGRESS);
        event.progress = progress;
        return event;
    }

    private static InstantUploadServiceEvent InstantUploadServiceEventWithJobProgress(int position, int total) {
        InstantUploadServiceEvent event = new InstantUploadServiceEvent(ACTION_UPDATE_LOAD_JOB_PROGRESS);
        event.position = position;
        event.total = total;
        return event;
    }

    public static InstantUploadServiceEvent upadateStatus() {
        return new InstantUploadServiceEvent(ACTION_UPDATE_STATUS);
    }

    /**
     * The helper tags the event ACTION_UPDATE_UPLOAD_PROGRESS and stores progress unclamped.
     */
    public static InstantUploadServiceEvent upadateProgress(int progress) {
        return InstantUploadServiceEventWithProgress(progress);
    }

    public static InstantUploadServiceEvent upadateJobProgress(int position, int total) {
        return InstantUploadServiceEventWithJobProgress(position, total);
    }

    public static InstantUploadServiceEvent checkWifi() {
        return new InstantUploadServiceEvent(ACTION_CHECK_WIFI);
    }

    public static InstantUploadServiceEvent checkPhotoOnly() {
        return new InstantUploadServiceEvent(ACTION_CHECK_PHOTO_ONLY);
    }
}
