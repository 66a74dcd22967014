/*
 * Upload body for one file that reports whole-percent progress to an optional callback and cancels
 * itself when the watched path changes attributes or is deleted. The constructor starts the file
 * watch at once, and stop both cancels the upload and ends the watch.
 */
package com.zalvono.dsphoto.instantupload;

import android.os.FileObserver;

import com.zalvono.SynoLog;
import com.zalvono.dsphoto.net.ProgressFileBody;

import java.io.File;

public class IUFileBody extends ProgressFileBody {
  private FileObserver mObserver;
  private OnProgressChange mOnProgressChange = null;
  private long total;
  
  public interface OnProgressChange {
    public void onProgressChange(int progress);
  }
  

  public IUFileBody(File file, String filename, long totalSize, String watchPath,
      OnProgressChange onProgressChange) {
    super(file);
    total = totalSize;
    mOnProgressChange = onProgressChange;
    SynoLog.d("IUStreamBody", "new IUStreamBody");
    SynoLog.d("IUStreamBody", "filename = " + filename);
    SynoLog.d("IUStreamBody", "total_size = " + totalSize);

    // onEvent runs on the observer's own thread; stop is moved to a new thread so that thread is
    // not blocked.
    mObserver = new FileObserver(watchPath, FileObserver.ATTRIB | FileObserver.DELETE) {
      public void onEvent(int event, String path) {
        if (event == FileObserver.ATTRIB || event == FileObserver.DELETE) {
          new Thread(new Runnable() {
            @Override
            public void run() {
              stop();
            }
          }).start();
        }
      }
    };

    mObserver.startWatching();
    
    // Sets the progress listener field inherited from ProgressFileBody.
    updateListener = new UpdateListener() {
      int previousProgress = -1;
      
      @Override
      public void update(long uploaded, long total, boolean lastCallForFile) {
        if (mOnProgressChange == null) {
          return;
        }
        // Uses the total passed to the callback, not the field. Example: 512 of 2048 bytes gives
        // 25; the long math keeps uploaded*100 from overflowing int.
        int progress = (int)Math.floor(uploaded * 100l / total);
        // Each percentage is reported at most once, and only when it rises.
        if (progress > previousProgress) {
          mOnProgressChange.onProgressChange(progress);
          previousProgress = progress;
        }
      }
    };
  }

  /**
   * Returns the size given to the constructor, not the file's length on disk.
   */
  public long getFileSize() {
    return total;
  }

  public void stop() {
    cancel();
    mObserver.stopWatching();
  }

}
