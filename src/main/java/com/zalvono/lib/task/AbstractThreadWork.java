/*
 * Runs a subclass's onWorking() on a new background thread, optionally behind a ProgressDialog,
 * and reports the end of the work through a Handler. startWork() shows the dialog, calls preWork()
 * on the caller's thread and then starts the worker. When onWorking() returns, the worker posts
 * WORK_COMPLETED, and the handler calls postWork(), then onComplete() unless endThread() has set
 * forceEnd, then dismisses the dialog. forceEnd is volatile because the caller and worker threads
 * share it.
 */
package com.zalvono.lib.task;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public abstract class AbstractThreadWork
{
	private static final int WORK_COMPLETED = 1;
	private static final String TAG = "ThreadWork";
	private volatile boolean forceEnd = false;
	private Handler msgHandler = null;
	private ProgressDialog mDialog = null;
	private Thread mWork = null;
	private DialogInterface.OnCancelListener mCancelListener = null;

	public AbstractThreadWork()
	{
		// The no-argument Handler binds to the Looper of the constructing thread, so an instance
		// must be built on a thread that has one; postWork() and onComplete() run there.
		msgHandler = new Handler()
		{
			public void handleMessage( final Message msg )
			{
				if ( WORK_COMPLETED == msg.what )
				{
					AbstractThreadWork.this.postWork();

					if ( !forceEnd )
					{
						AbstractThreadWork.this.onComplete();
					}

					try
					{
						if ( mDialog != null && mDialog.isShowing() )
						{
							mDialog.dismiss();
							mDialog = null;
						}
					}
					catch ( Exception e )
					{
					}
				}
			}
		};
	}

	public abstract void onWorking();

	public void preWork()
	{
	}

	public void postWork()
	{
	}

	public void onComplete()
	{
	}

	public final void startWork()
	{
		if ( mDialog != null )
		{
			if ( mCancelListener == null )
			{
				mDialog.setCancelable( false );
			}
			else
			{
				mDialog.setOnCancelListener( mCancelListener );
			}

			try
			{
				mDialog.show();
			}
			catch ( Exception e )
			{
			}
		}

		preWork();
		
		mWork = new Thread()
		{
			public void run()
			{
				AbstractThreadWork.this.onWorking();

				msgHandler.sendMessage( Message.obtain( msgHandler, WORK_COMPLETED ) );
			};
		};

		forceEnd = false;
		mWork.start();
	}

	public void endThread()
	{
		forceEnd = true;
		mWork.interrupt();
	}

	public boolean isForceEnd()
	{
		return forceEnd;
	}

	public void setProgressDialog( ProgressDialog dlg )
	{
		mDialog = dlg;
	}

	public void setOnCancelListener( DialogInterface.OnCancelListener listener )
	{
		mCancelListener = listener;
	}

	/**
	 * Thread.sleep clears the interrupted status when it throws, so a work loop using this method
	 * should poll isForceEnd() rather than the interrupt flag.
	 */
	public void sleep( long millis )
	{
		try
		{
			Thread.sleep( millis );
		}
		catch ( InterruptedException e )
		{
			Log.d( TAG, e.toString() );
		}
	}
}
