/*
 * Runs a subclass's doNetworkAction on the AsyncTask worker thread and reports the outcome to
 * optional listeners and hooks on the UI thread. doInBackground catches any exception and stores
 * it in a field instead of throwing, and onPostExecute then reads those fields to choose one path:
 * I/O fault, other fault, or success with the result. The flags record whether the run has ended
 * and whether abort was requested, and a cancelled or aborted task reports nothing after
 * finishing.
 */
package com.zalvono.sylib.net;

import android.os.AsyncTask;

import java.io.IOException;

public abstract class NetworkTask<Params, Progress, Result> extends
        AsyncTask<Params, Progress, Result> {

    /**
     * Set false when execution starts and true when onPostExecute runs, even if the run was
     * aborted.
     */
    private boolean mIsCompleted = false;

    private boolean mIsAborted = false;

    private OnPreExecuteListener mPreExecuteListener;

    private OnProgressUpdateListener<Progress> mProgressUpdateListener;

    private OnCompleteListener<Result> mCompleteListener;

    private OnExceptionListener mExceptionListener;

    /**
     * Receives both kinds of failure, after the matching specific listener has been called.
     */
    private OnExceptionListener mGenericExceptionListener;

    private OnIOExceptionListener mIOExceptionListener;

    private OnFinishListener mFinishListener;

    private IOException mIOException;

    private Exception mException;

    public boolean isCompleted() {
        return mIsCompleted;
    }

    public boolean isAborted() {
        return mIsAborted;
    }

    public void setOnPreExecuteListener(OnPreExecuteListener listener) {
        mPreExecuteListener = listener;
    }

    public void setOnProgressUpdateListener(
            OnProgressUpdateListener<Progress> listener) {
        mProgressUpdateListener = listener;
    }

    public void setOnCompleteListener(OnCompleteListener<Result> listener) {
        mCompleteListener = listener;
    }

    public void setOnExceptionListener(OnExceptionListener listener) {
        mExceptionListener = listener;
    }

    public void setOnGenericExceptionListener(OnExceptionListener listener) {
        mGenericExceptionListener = listener;
    }

    public void setOnIOExceptionListener(OnIOExceptionListener listener) {
        mIOExceptionListener = listener;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        mFinishListener = listener;
    }

    /**
     * Marks the task aborted and cancels it with thread interruption allowed; onPostExecute then
     * returns before any listener, including the finish listener.
     */
    public void abort() {
        mIsAborted = true;
        this.cancel(true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Both flags are reset here, so a flag from an earlier abort does not carry into this run.
        mIsCompleted = false;
        mIsAborted = false;

        if (mPreExecuteListener != null) {
            mPreExecuteListener.onPreExecute();
        }
    }

    @Override
    protected Result doInBackground(Params... params) {
        // A task cancelled before its work starts skips doNetworkAction and yields null.
        if (isCancelled()) {
            return null;
        }
        
        Result ret = null;

        try {
            ret = doNetworkAction();
        } catch (IOException e) {
            e.printStackTrace();
            mIOException = e;
        } catch (Exception e) {
            e.printStackTrace();
            mException = e;
        }

        return ret;
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
        super.onProgressUpdate(values);

        if (mProgressUpdateListener != null) {
            mProgressUpdateListener.onProgressUpdate(values);
        }
    }

    /**
     * Subclass hooks that run before the matching listeners; both do nothing by default.
     */
    protected void onPostSuccess(Result result) {}

    protected void onPostFault(Exception e) {}

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);

        mIsCompleted = true;

        // Cancelled or aborted runs end here, so neither hooks nor listeners nor the finish
        // listener are called.
        if (isCancelled() || isAborted()) {
            return;
        }

        if (mIOException != null) {
            onPostFault(mIOException);
            if (mIOExceptionListener != null) {
                mIOExceptionListener.onIOException(mIOException);
            }
            if (mGenericExceptionListener != null) {
                mGenericExceptionListener.onException(mIOException);
            }
        } else if (mException != null) {
            onPostFault(mException);
            if (mExceptionListener != null) {
                mExceptionListener.onException(mException);
            }
            if (mGenericExceptionListener != null) {
                mGenericExceptionListener.onException(mException);
            }
        } else {
            onPostSuccess(result);
            if (mCompleteListener != null) {
                mCompleteListener.onComplete(result);
            }
        }

        // The finish listener runs after success and after either failure path.
        if (mFinishListener != null) {
            mFinishListener.onFinish();
        }
    }

    /**
     * Implemented by subclasses; it runs off the UI thread, and any exception it throws is
     * reported through the fault path rather than propagated.
     */
    protected abstract Result doNetworkAction() throws IOException;

    public interface OnPreExecuteListener {
        public void onPreExecute();
    }

    public interface OnProgressUpdateListener<T> {
        public void onProgressUpdate(T... progress);
    }

    public interface OnCompleteListener<T> {
        public void onComplete(T result);
    }

    public interface OnExceptionListener {
        public void onException(Exception e);
    }

    public interface OnIOExceptionListener {
        public void onIOException(IOException e);
    }

    public interface OnFinishListener {
        public void onFinish();
    }
}
