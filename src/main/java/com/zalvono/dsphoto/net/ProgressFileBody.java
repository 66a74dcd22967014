/*
 * Abstract base for an upload body that keeps the file, a progress listener and the OkHttp Call
 * carrying it, so the upload can be cancelled.
 */
package com.zalvono.dsphoto.net;

import java.io.File;

import okhttp3.Call;

public abstract class ProgressFileBody {
    public interface UpdateListener {
        /**
         * Reports bytes sent so far against the total length, with done set at the end.
         */
        void update(long bytesRead, long contentLength, boolean done);
    }

    protected File file;
    protected UpdateListener updateListener;

    protected Call call;

    public ProgressFileBody(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public UpdateListener getListener() {
        return updateListener;
    }

    public void setHttpCall(Call call) {
        this.call = call;
    }

    public void cancel() {
        // Does nothing until setHttpCall has attached a call.
        if (this.call != null) {
            this.call.cancel();
        }
    }
}
