/*
 * startWork shows the optional dialog and calls preWork on its own thread, then runs onWork on a
 * new thread. Completion goes to a Handler bound to the Looper of the thread that built this
 * object, which calls postWork, then onComplete unless stopThread was called, then dismisses the
 * dialog.
 */
package com.zalvono;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

/**
 *  Runs a long piece of work on a background thread and reports completion on the handler's thread.
 */
public abstract class ThreadWork {
	
	private final static int WORK_COMPLETED = 1;
	private ProgressDialog dialog;
	private boolean forceEnd = false;
	private boolean isWorking = false;
	
	public final void startWork() {
		if(dialog != null)
	    	dialog.show();
		preWork();
		work = new Thread() {
            public void run() {
                onWork();
                // Sent only when onWork returns normally; if it throws, no completion runs and
                // isWorking stays true.
                handler.sendMessage(Message.obtain(handler, WORK_COMPLETED));
            }
        };
        // Reset so a reused instance runs onComplete again after an earlier stop.
        forceEnd = false;
        isWorking = true;
        work.start();
    }
	
	public void preWork() {
    }
    
    public abstract void onWork();
    
    public void onComplete() {
    }
    
    /**
     * Overrides must call super, or isOnWorking keeps returning true.
     */
    public void postWork() {
    	isWorking = false;
    }
    
    public void stopThread() {
    	forceEnd = true;
    	// Interrupting only stops onWork if it checks the interrupt flag or blocks interruptibly.
    	work.interrupt();
    }
    
    public void setProgressDialog(ProgressDialog d) {
    	dialog = d;
    }
    
    public boolean isOnWorking() {
    	return isWorking;
    }
    
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WORK_COMPLETED:
                	postWork();
                	
                	if(!forceEnd)
                		onComplete();
                	
                	try {
                		if (dialog != null && dialog.isShowing())
                    		dialog.dismiss();
                	} catch (Exception e) {
                		// failures while dismissing the dialog are ignored
                	}
                	break;
            }
        }
    };

    private Thread work;
}
