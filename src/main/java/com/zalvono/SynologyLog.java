/*
 * Wraps android.util.Log under one fixed tag, prefixing each message with the calling class,
 * method and line read from the current thread's stack trace.
 */
package com.zalvono;

import android.util.Log;

public class SynologyLog {
	
	private static final String LOG_TAG = "SynologyDSphoto";
	private static final boolean DEBUG_DS_PHOTO = false;


	private static String[] getAutoJumpLogInfos() {  
        String[] logInfos = new String[] { 
        		"",
        		"",
        		""
        };  
        // Frame 4 is taken as the caller of i, w or e, after the stack-walk frames, this helper
        // and the logging method; getLineNumber relies on the same depth.
        StackTraceElement[] sElements = Thread.currentThread().getStackTrace();  
        // On a shallower stack the three fields stay empty.
        if (sElements.length < 5) {  
            Log.e("MyLogger", "Stack is too shallow!!!");  
            return logInfos;  
        } else {  
            // Drops the package, so com.zalvono.ThreadWork becomes ThreadWork.
            logInfos[0] = sElements[4].getClassName().substring(sElements[4].getClassName().lastIndexOf(".") + 1); 
            logInfos[1] = sElements[4].getMethodName() + "()"; 
            logInfos[2] = " at (" + sElements[4].getClassName() + ".java:" 
                    + sElements[4].getLineNumber() + ")";  
        }  
        return logInfos;  
    } 
	
	private static int getLineNumber(){
		return Thread.currentThread().getStackTrace()[4].getLineNumber();
		
	}
	
	public static void i(String msg){
		String[] logInfos = getAutoJumpLogInfos();
		Log.i(LOG_TAG, "[" + logInfos[0] + "." + logInfos[1] + " - " + getLineNumber() + "] "  + msg);
	}

	
	/**
	 * Debug messages are discarded.
	 */
	public static void d(String msg){
	}
	public static void w(String msg){
		String[] logInfos = getAutoJumpLogInfos();
		Log.w(LOG_TAG, "[" + logInfos[0] + "." + logInfos[1] + " - " + getLineNumber() + "] " + msg);
	}

	public static void e(String msg){
		String[] logInfos = getAutoJumpLogInfos();
		Log.e(LOG_TAG, "[" + logInfos[0] + "." + logInfos[1] + " - " + getLineNumber() + "] " + msg);
	}
	
	public static void e(String TAG, String msg, Throwable e){
		// Uses the caller-given TAG in the prefix instead of the stack lookup, and passes the
		// throwable so its stack trace is logged.
		Log.e(LOG_TAG, "[" + TAG + "("+ getLineNumber() + ")] " + msg, e);
	}
	
	
}
