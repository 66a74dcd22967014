package com.zalvono.sylib.syhttp3.requestBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * A request body read from a file or a stream, reporting its progress while it is written.
 */
public abstract class SyRequestBody extends RequestBody {

    private static final int SEGMENT_SIZE = 8 * 1024;

    public interface ProgressListener {
        /**
         * @param bytesRead     bytes written so far
         * @param contentLength total length of the body
         * @param done          true once the whole body is written
         */
        void update(long bytesRead, long contentLength, boolean done);
    }

    private final MediaType mContentType;
    private final long mContentLength;
    private final ProgressListener mListener;

    private SyRequestBody(MediaType contentType, long contentLength, ProgressListener listener) {
        mContentType = contentType;
        mContentLength = contentLength;
        mListener = listener;
    }

    public static SyRequestBody create(MediaType contentType, final File file, ProgressListener listener) {
        return new SyRequestBody(contentType, file.length(), listener) {
            @Override
            protected InputStream openStream() throws IOException {
                return new FileInputStream(file);
            }
        };
    }

    /**
     * The stream is read once and closed when the body has been written.
     */
    public static SyRequestBody create(MediaType contentType, final InputStream inputStream, long contentLength,
                                       ProgressListener listener) {
        return new SyRequestBody(contentType, contentLength, listener) {
            @Override
            protected InputStream openStream() {
                return inputStream;
            }

            @Override
            public boolean isOneShot() {
                return true;
            }
        };
    }

    protected abstract InputStream openStream() throws IOException;

    @Override
    public MediaType contentType() {
        return mContentType;
    }

    @Override
    public long contentLength() {
        return mContentLength;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = Okio.source(openStream());
            long total = 0;
            long read;
            boolean done = false;
            while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
                total += read;
                sink.flush();
                done = total == mContentLength;
                if (mListener != null) {
                    mListener.update(total, mContentLength, done);
                }
            }
            // a stream shorter or longer than its stated length still ends with a done update
            if (mListener != null && !done) {
                mListener.update(total, mContentLength, true);
            }
        } finally {
            if (source != null) {
                source.close();
            }
        }
    }
}
