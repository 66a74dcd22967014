/*
 * Describes what changed in the instant-upload job, built only through the static factories
 * because the constructor is private. Each event carries an action code. Only the two progress
 * kinds fill the numeric fields; the others leave progress, position and total at 0. Nothing in
 * the class changes an event after its factory returns.
 */
package com.zalvono.dsphoto.instantupload;

public class InstantUploadJobServiceEvent {

    /**
     * Action codes returned by action(); they tell which of the numeric getters were filled by the
     * factory.
     */
    public static final int ACTION_UPDATE_STATUS = 0;
    public static final int ACTION_UPDATE_UPLOAD_PROGRESS = 1;
    public static final int ACTION_UPDATE_LOAD_JOB_PROGRESS = 2;
    public static final int ACTION_CHECK_WIFI = 3;
    public static final int ACTION_CHECK_PHOTO_ONLY = 4;

    public int action() { return action; }

    public int getProgress() { return progress; }
    public int getPosition() { return position; }
    public int getTotal() { return total; }

    private int action;
    private int progress;
    private int position;
    private int total;

    /**
     * Sets only progress, so position and total stay 0; for example upadateProgress(40) gives
     * action 1 with progress 40.
     */
    private static InstantUploadJobServiceEvent InstantUploadJobServiceEventWithProgress(int progress) {
        InstantUploadJobServiceEvent event = new InstantUploadJobServiceEvent(ACTION_UPDATE_UPLOAD_PROGRESS);
        event.progress = progress;
        return event;
    }

    /**
     * Sets position and total together for job-loading progress, e.g. position 3 of total 10,
     * leaving progress at 0.
     */
    private static InstantUploadJobServiceEvent InstantUploadJobServiceEventWithJobProgress(int position, int total) {
        InstantUploadJobServiceEvent event = new InstantUploadJobServiceEvent(ACTION_UPDATE_LOAD_JOB_PROGRESS);
        event.position = position;
        event.total = total;
        return event;
    }

    private InstantUploadJobServiceEvent(int action) {
        this.action = action;
    }

    public static InstantUploadJobServiceEvent upadateStatus() {
        return new InstantUploadJobServiceEvent(ACTION_UPDATE_STATUS);
    }

    public static InstantUploadJobServiceEvent upadateProgress(int progress) {
        return InstantUploadJobServiceEventWithProgress(progress);
    }

    public static InstantUploadJobServiceEvent upadateJobProgress(int position, int total) {
        return InstantUploadJobServiceEventWithJobProgress(position, total);
    }

    public static InstantUploadJobServiceEvent checkWifi() {
        return new InstantUploadJobServiceEvent(ACTION_CHECK_WIFI);
    }

    public static InstantUploadJobServiceEvent checkPhotoOnly() {
        return new InstantUploadJobServiceEvent(ACTION_CHECK_PHOTO_ONLY);
    }
}
