/*
 * Streams a file as an upload body, reporting whole-percent progress to a listener and aborting
 * when the file changes. The constructor starts a FileObserver on path whose attribute-change or
 * delete event aborts the HttpPost given to setHttpPost, so that setter should run before the
 * upload. writeTo reports 0, then percentages at roughly every twenty-fifth of total, then 100;
 * stop, or the end of writeTo, stops the observer.
 */
package com.zalvono.dsphoto.instantupload;

import android.os.FileObserver;

import com.zalvono.SynoLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.InputStreamBody;

public class IUStreamBody extends InputStreamBody{
    private long increment;
    private static final int INCREMENT_COUNT = 25;
    private long total;
    private volatile boolean stop;
    public interface OnProgressChange{
    	public void onProgressChange(int progress);
    }
    private OnProgressChange mOnProgressChange = null;
    private HttpPost mHttpPost;
    private InputStream in;
    private FileObserver mObserver;

	public IUStreamBody(InputStream in, String filename, long total_size, String path, OnProgressChange listener) {
		super(in, filename);
		this.in = in;
		this.total = total_size;
        // Integer division: a total below 25 gives 0, so every chunk then passes the progress
        // check.
        increment = total_size / INCREMENT_COUNT;
        mOnProgressChange = listener;
        SynoLog.d("IUStreamBody","new IUStreamBody");
        SynoLog.d("IUStreamBody","filename = " + filename);
        SynoLog.d("IUStreamBody","total_size = " + total_size);
        // Abort the upload if the watched path changes attributes or is deleted
        int mask = FileObserver.ATTRIB | FileObserver.DELETE;
		mObserver = new FileObserver(path, mask) {
			@Override
			public void onEvent(int event, String path) {
				switch (event) {
				case FileObserver.ATTRIB :
				case FileObserver.DELETE :
					if(mHttpPost != null)
						mHttpPost.abort();
					stopWatching();
					break;
				}
			}
		};
		mObserver.startWatching();
	}
	
	public void setHttpPost(HttpPost httpPost) {
		mHttpPost = httpPost;
	}
	
	public long getFileSize() {
		return total;
	}

    public void stop(){
    	this.stop = true;
    	mObserver.stopWatching();
    }
    @Override
    public void writeTo(final OutputStream out) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        InputStream in = this.in;
        try {
            byte[] tmp = new byte[4096];
            int l;
            long bufferSize = 0l;
            int incTime = 1;
            if(mOnProgressChange != null)
            	mOnProgressChange.onProgressChange(0);
            while ((l = in.read(tmp)) != -1) {
                // The flag is volatile, so a stop from another thread is seen on the next chunk.
                if(this.stop){
                    throw new IOException("File transfering interrupted");
                }
                out.write(tmp, 0, l);
                bufferSize += l;
                // Report progress each time another 1/INCREMENT_COUNT of the file is written
                if (bufferSize >= (increment * incTime)) {
					// The threshold grows by one step per chunk, so with total 100000 (step 4000)
					// the first 4096-byte chunk reports 4 and the next, at 8192, reports 8; a zero
					// total skips the division.
					if ((mOnProgressChange != null) && (total != 0)) {
						int percent = (int) Math.floor(bufferSize * 100 / total);
						mOnProgressChange.onProgressChange(percent);
					}
					incTime++;
				}
            }
            if(mOnProgressChange != null)
            	mOnProgressChange.onProgressChange(100);
            out.flush();
        } finally {
            in.close();
            // Stopping here as well ends watching whether the copy finished or failed.
            mObserver.stopWatching();
        }
    }
}
