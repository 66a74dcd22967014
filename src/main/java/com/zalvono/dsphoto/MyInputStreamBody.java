/*
 * Streams an upload body while sending byte-count progress to an Android Handler. writeTo copies
 * the input to the output in 4096-byte chunks; stop makes the next chunk throw an IOException, and
 * the input is closed either way.
 */
package com.zalvono.dsphoto;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.mime.content.InputStreamBody;

public class MyInputStreamBody extends InputStreamBody {
	private InputStream in;
	private Handler handler;
	private int msgId;
	private long increment;
	private int index;
	private boolean stop;

	public MyInputStreamBody(InputStream in, String filename, int index,long increment, Handler handler,int msgId) {
		super(in, filename);
		this.in = in;
		this.index = index;
		this.increment = increment;
		this.handler = handler;
		this.msgId = msgId;
	}

	public void stop() {
		this.stop = true;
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
			Message msg;
			while ((l = in.read(tmp)) != -1) {
				if (this.stop) {
					throw new IOException("File transfering interrupted");
				}
				out.write(tmp, 0, l);
				bufferSize += l;
				if (bufferSize >= this.increment) {
					// arg1 is the bytes written since the last report, not a running total: with
					// increment 10000, the third 4096-byte chunk sends 12288 and resets the count,
					// and any bytes still below increment at the end are never reported.
					msg = handler.obtainMessage(msgId, (int) bufferSize,this.index);
					handler.sendMessage(msg);
					bufferSize = 0l;
				}
			}
			out.flush();
		} finally {
			in.close();
		}

	}

}
