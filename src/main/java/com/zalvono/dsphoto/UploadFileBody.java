/*
 * Wraps a file body so upload progress reaches a Handler in chunks instead of on every read. Each
 * message has what set to msgId, arg1 the bytes sent since the last message and arg2 the file's
 * index.
 */
package com.zalvono.dsphoto;

import android.os.Handler;
import android.os.Message;

import com.zalvono.dsphoto.net.ProgressFileBody;

import java.io.File;

public class UploadFileBody extends ProgressFileBody {
	private static final String TAG = "UploadFileBody";
	public final int index;
    public final long increment;
    public final int msgId;
    public final Handler handler;
	
	public UploadFileBody(File file, final int index, final long increment, final Handler handler, final int msgId) {
		super(file);
		this.index = index;
		this.increment = increment;
		this.handler = handler;
        this.msgId = msgId;
		updateListener = new UpdateListener() {
            // Transferred count at the last posted message, so each message carries only the new
            // bytes.
            private long previousByteRead = 0;

			@Override
			public void update(long transferredBytes, long totalBytes,
					boolean done) {
                long byteReadDelta = transferredBytes - previousByteRead;

                // Posts once at least `increment` bytes have built up, or when the upload is done. For example, with
                // increment 65536, reads at 40000 and 70000 give one message of 70000.
                if (byteReadDelta >= increment || (done && byteReadDelta > 0)) {
                    Message message =
                            handler.obtainMessage(msgId, (int) byteReadDelta, index);
                    handler.sendMessage(message);
                    previousByteRead = transferredBytes;
                }
			}
        };
    }

}
