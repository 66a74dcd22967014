/*
 * An AsyncTask base that shows the given progress dialog, which cannot be cancelled, before the
 * task runs and dismisses it when the result arrives. Subclasses supply the background work.
 */
package com.zalvono.widget;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.R;

public abstract class UnCancelableAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private ProgressDialog progressDialog;

	private String loadingString;

	public UnCancelableAsyncTask(ProgressDialog progressDialog, String loadingString) {
		this.progressDialog = progressDialog;
		this.loadingString = loadingString;
	};

	public UnCancelableAsyncTask(ProgressDialog progressDialog) {
		// Reads the default loading message through the application context when the task is
		// constructed.
		this(progressDialog, App.getContext().getString(R.string.loading_progress));
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.setMessage(loadingString);
		// Back presses cannot close the dialog, so it stays up until onPostExecute dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
	}
}
