package com.zalvono.lib.net;

import android.app.ProgressDialog;

/**
 * The network task under its older package name; com.zalvono.sylib.net.NetworkTask does the work
 * and holds the listener interfaces. This adds the progress dialog that callers hand over and the
 * task closes when it ends, whether it completes, fails, or is cancelled or aborted.
 */
public abstract class NetworkTask<Params, Progress, Result> extends
        com.zalvono.sylib.net.NetworkTask<Params, Progress, Result> {

    private ProgressDialog mProgressDialog;

    /**
     * The caller shows the dialog; the task only dismisses it.
     */
    public void setProgressDialog(ProgressDialog dialog) {
        mProgressDialog = dialog;
    }

    public boolean isComplete() {
        return isCompleted();
    }

    /**
     * The dialog goes before the listeners run, so they may show dialogs of their own.
     */
    @Override
    protected void onPostExecute(Result result) {
        dismissProgressDialog();
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        dismissProgressDialog();
        super.onCancelled();
    }

    private void dismissProgressDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            // the dialog's window may already be gone with its activity
        }
        mProgressDialog = null;
    }
}
