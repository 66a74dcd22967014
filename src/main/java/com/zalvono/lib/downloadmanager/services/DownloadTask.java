/*
 * Downloads one HTTP or HTTPS URL into a temp file on an AsyncTask background thread and, on
 * success, renames it to the final file. Execution runs in a fixed order: onPreExecute checks the
 * network, doInBackground goes through doNetworkAction, download and copy, and onPostExecute
 * reports the outcome. If a partial temp file exists and can be written directly, the download
 * resumes with a Range request. Progress is reported to the listener at a throttled rate. The size
 * and abort fields are written on the background thread and read through the getters; a failure is
 * stored in exception and delivered on the UI thread.
 */
package com.zalvono.lib.downloadmanager.services;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;
import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import com.zalvono.lib.downloadmanager.errors.DownloadIncompleteException;
import com.zalvono.lib.downloadmanager.errors.NoEnoughStorageException;
import com.zalvono.lib.downloadmanager.errors.NoStorageAccessPermissionException;
import com.zalvono.lib.downloadmanager.errors.PermissionDeniedException;
import com.zalvono.lib.downloadmanager.models.DownloadData;
import com.zalvono.lib.downloadmanager.models.WebDavDownloadData;
import com.zalvono.lib.downloadmanager.net.HttpWebConnection;
import com.zalvono.lib.downloadmanager.net.HttpsWebConnection;
import com.zalvono.lib.downloadmanager.net.WebConnection;
import com.zalvono.lib.downloadmanager.utils.StorageUtils;
import com.zalvono.sylib.util.FileUtils;
import com.zalvono.sylib.util.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The result is a byte count from download, or null when cancelled, on failure or for a scheme
 * other than http/https. Progress values are published as pairs: bytes so far including resumed
 * bytes, then the total.
 */
public class DownloadTask extends AsyncTask<Void, Long, Long> {

    /**
     * Minimum gap in milliseconds between progress publications; copy publishes only when more
     * than this has passed since the last one.
     */
    private final static int MIN_TICK_MILLIS_SECS = 500;

    private final static int BUFFER_SIZE = 8192;

    public final static String TAG = "DownloadTask";

    @NonNull
    private final DownloadData mDownloadData;

    private final DownloadTaskListener mListener;

    @NonNull
    private final Context mContext;

    /**
     * Expected full size including resumed bytes; zero or negative means unknown until the
     * response gives a Content-Length or copy finishes.
     */
    private long mTotalSize;

    private long mDownloadSize;

    /**
     * Bytes already in the temp file when this session resumed; zero for a fresh start or when the
     * server ignored Range.
     */
    private long mPreviousFileSize;

    private boolean mIsComplete = false;

    private boolean mIsAborted = false;

    private boolean mIsDownloading = false;

    @NonNull
    private final File mFile;

    @NonNull
    private final File mTempFile;

    /**
     * Set in doInBackground on failure and read in onPostExecute, where it selects onException
     * instead of rename plus onComplete.
     */
    private Exception exception;
    private WebConnection mConn;

    /**
     * Decided once in the constructor. When true, the task appends through a RandomAccessFile and
     * can resume. When false, it writes through a DocumentFile and deletes any existing temp file
     * instead.
     */
    private boolean mCanWrite;

    public DownloadTask(Context context, DownloadData data, DownloadTaskListener listener) {

        mContext = context;

        mDownloadData = data;

        mListener = listener;

        mFile = new File(mDownloadData.getDownloadPath(), mDownloadData.getFileName());

        String tempFileName = mDownloadData.getFileName();

        // With a temp file, "a.zip" downloads to "a.zip.sydownload" and is renamed at the end;
        // without one, the temp and final paths are the same.
        tempFileName += mDownloadData.useTempFile() ? ".sydownload" : "";

        mTempFile = new File(mDownloadData.getDownloadPath(), tempFileName);

        mCanWrite = FileUtils.isWritable(mTempFile);

        // Only a positive known size is taken; otherwise mTotalSize stays 0 and download fills it
        // in from the response.
        if (mDownloadData.getTotalSize() > 0) {
            mTotalSize = mDownloadData.getTotalSize();
        }
    }

    public DownloadData getDownloadData() {
        return mDownloadData;
    }

    /**
     * Adds the resumed bytes, so 300 bytes from earlier plus 200 in this session reports 500.
     */
    public long getDownloadSize() {
        return mDownloadSize + mPreviousFileSize;
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    public boolean isComplete() {
        return mIsComplete;
    }

    public boolean isAborted() {
        return mIsAborted;
    }

    public boolean isDownloading() {
        return mIsDownloading;
    }

    /**
     * The flag is set first so that copy stops before its next read and onPostExecute skips its
     * callbacks.
     */
    public void abort() {

        mIsAborted = true;

        cancel(true);

        onCancelled();
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        mIsComplete = false;

        mIsAborted = false;

        // On no network it reports NetworkErrorException and onFinal, then aborts, so
        // doInBackground returns null at once.
        if (!NetworkUtils.isNetworkConnected(mContext)) {

            if (mListener != null) {
                mListener.onException(mDownloadData, this, new NetworkErrorException("Internet unavailable"));

                mListener.onFinal();
            }

            abort();
        } else {
            if (mListener != null) {
                mListener.onPreExecute(mDownloadData);
            }
        }
    }

    @Override
    protected Long doInBackground(Void... params) {

        if (isCancelled()) {
            return null;
        }

        int respCode = -1;

        try {
            return doNetworkAction();
        } catch(Exception e) {

            // Reading the response code can itself fail; that is ignored so the original exception
            // is kept.
            try { if (mConn != null) respCode = mConn.getRespCode(); } catch(IOException ie) {}

            // A 401 response replaces whatever was thrown with PermissionDeniedException.
            if (respCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                exception = new PermissionDeniedException("401: Unauthorized");
            } else {
                exception = e;
            }

            return null;
        }
    }

    private WebConnection getWebConnection(String protocol) {

        // The comparison ignores case; any scheme other than https gets a plain HTTP connection.
        if (protocol.equalsIgnoreCase("https")) {
            return new HttpsWebConnection(mContext);
        } else  {
            return new HttpWebConnection(mContext);
        }
    }

    private Long doNetworkAction() throws Exception {

        URL url = new URL(mDownloadData.getUrl());

        String protocol = url.getProtocol();

        // Other schemes return null without recording an exception.
        if (protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("https")) {
            return download(url, protocol);
        }

        return null;
    }

    private long download(@NonNull URL url, @NonNull String protocol)
            throws NetworkErrorException, IOException {

        mConn = getWebConnection(protocol);

        if(mConn == null) {
            return -1;
        }

        try {
            mConn.openConnection(url, "GET");

            // WebDAV data adds its stored ETag as If-None-Match and its Authorization header.
            if(mDownloadData instanceof WebDavDownloadData) {
                mConn.setRequestProperty("If-None-Match", ((WebDavDownloadData) mDownloadData).getHeaderETag());
                mConn.setRequestProperty("Authorization", ((WebDavDownloadData) mDownloadData).getHeaderAuth());
            }

            if(mTempFile.exists()) {

                // A 1000-byte temp file sends "bytes=1000-" and sets mPreviousFileSize to 1000.
                if(mCanWrite) {

                    // resume from the end of the partial temp file
                    mConn.addRequestProperty("Range", "bytes=" + mTempFile.length() + "-");

                    mPreviousFileSize = mTempFile.length();

                } else {
                    FileUtils.deleteFile(mContext, mTempFile);
                }
            }

            mIsDownloading = true;

            mConn.connect();

            // A server that ignores the Range request sends the whole body, so the partial
            // temp file is discarded and the download starts over.
            if (mPreviousFileSize > 0 && mConn.getRespCode() == HttpURLConnection.HTTP_OK) {
                mPreviousFileSize = 0;
                FileUtils.deleteFile(mContext, mTempFile);
            }

            // The Content-Length of a partial response covers only the rest, so resumed bytes are
            // added: 4000 plus 1000 gives 5000. An unknown length of -1 stays -1.
            if (mTotalSize <= 0) {
                mTotalSize = mConn.getContentLength();
                if (mTotalSize >= 0) {
                    mTotalSize += mPreviousFileSize;
                }
            }

            // The final file already has the expected size, so nothing is read and its length is
            // returned.
            if(mFile.exists() && mTotalSize == mFile.length()) {
                mConn.disconnect();
                return mFile.length();
            }

            // The temp file is already complete, so no body is read; onPostExecute then renames
            // it.
            if(mTempFile.exists() && mTotalSize == mTempFile.length()) {
                mConn.disconnect();
                return mPreviousFileSize;
            }

            long availableStorage = StorageUtils.getAvailableStorage(mDownloadData.getDownloadPath());

            // Compares the bytes still missing with free space; with a total of -1 the difference
            // is negative and the check passes.
            if((mTotalSize - mTempFile.length()) > availableStorage) {

                mConn.disconnect();

                throw new NoEnoughStorageException("SD card no memory");
            }

            InputStream is = mConn.getInputStream();

            OutputStream os;

            if(mCanWrite) {

                RandomAccessFile raf = new RandomAccessFile(mTempFile, "rw");

                // Appends at the current end, the same offset the Range header asked for.
                raf.seek(raf.length());

                os = new RAFOutputStream(raf);

            } else {

                DocumentFile documentFile = FileUtils.getDocumentFile(mContext, mTempFile, false, true);

                // Null means the file can't be reached through the document API, so the download
                // stops before any bytes are read.
                if(documentFile == null) {
                    throw new NoStorageAccessPermissionException("can't create document file");
                }

                os = mContext.getContentResolver().openOutputStream(documentFile.getUri());
            }

            long sz = copy(is, os);

            // The total was unknown before the body, so what arrived becomes the total.
            if(mTotalSize <= 0) {
                mTotalSize = mPreviousFileSize + sz;
            }

            // Resuming 1000 bytes and receiving 3000 against a total of 5000 throws. The check is
            // skipped for an unknown total of -1 or after an abort.
            if(mPreviousFileSize + sz != mTotalSize && mTotalSize != -1 && !mIsAborted) {
                throw new DownloadIncompleteException("Download incomplete: " + sz + " != " + mTotalSize);
            }

            return sz;
        } finally {
            // Runs on every exit, including exceptions, so the connection is released even when
            // the body was never read.
            mConn.disconnect();
        }
    }

    /**
     * Returns -1 if either stream is null. Reads until end of stream or abort and closes both
     * streams on every exit. mDownloadSize counts this session only.
     */
    public long copy(InputStream is, OutputStream os) throws IOException, NetworkErrorException {

        if(is == null || os == null) {
            return -1L;
        }

        final byte buf[] = new byte[BUFFER_SIZE];

        BufferedInputStream bis = new BufferedInputStream(is, BUFFER_SIZE);

        long size = 0L;
        int sz;

        long prevTickMillis = 0;

        try {
        // The abort flag is tested before each read, so an abort ends the copy within one buffer.
        while(!mIsAborted && ((sz = bis.read(buf, 0, BUFFER_SIZE)) != -1)) {

            os.write(buf, 0, sz);

            size += sz;

            mDownloadSize = size;

            // Mirrors this session's count into the shared download data.
            mDownloadData.setDownloadSize(mDownloadSize);

            long currTickMillis = System.currentTimeMillis();

            // The first chunk always publishes because prevTickMillis starts at 0; later chunks
            // publish only after more than 500 ms, so the final bytes may go unpublished.
            if(currTickMillis - prevTickMillis > MIN_TICK_MILLIS_SECS) {

                publishProgress(mDownloadSize + mPreviousFileSize, mTotalSize);

                prevTickMillis = currTickMillis;
            }
        }
        } finally {
            os.close();
            bis.close();
        }

        return size;
    }

    @Override
    protected void onProgressUpdate(Long... values) {

        super.onProgressUpdate(values);

        // The order matches publishProgress: downloaded bytes first, then the total.
        long processedSize = values[0];

        long totalSize = values[1];

        if(mListener != null) {
            mListener.onUpdateProgress(mDownloadData, processedSize, totalSize);
        }
    }

    @Override
    protected void onPostExecute(Long result) {

        super.onPostExecute(result);

        // Set even when the task was cancelled or failed; it marks the end of the run, not
        // success.
        mIsComplete = true;

        // A cancelled or aborted task gets no callbacks here; the no-network abort has already
        // sent onException and onFinal.
        if(isCancelled() || isAborted()) {

            return;
        }

        if(exception != null) {

            if(mListener != null) {
                mListener.onException(mDownloadData, this, exception);
            }
        } else {

            // The rename happens before onComplete so that listeners see the file at its final
            // path.
            FileUtils.rename(mContext, mTempFile, mFile);

            if(mListener != null) {
                mListener.onComplete(mDownloadData, this);
            }
        }

        if(mListener != null) {
            mListener.onFinal();
        }
    }

    /**
     * Adapts a RandomAccessFile to OutputStream so copy writes at the position set by seek; close
     * closes the file.
     */
    private static class RAFOutputStream extends OutputStream {

        private RandomAccessFile mRaf;

        public RAFOutputStream(RandomAccessFile raf) {
            mRaf = raf;
        }

        @Override
        public void write(@NonNull byte b[], int off, int len) throws IOException {
            mRaf.write(b, off, len);
        }

        @Override
        public void write(@NonNull byte b[]) throws IOException {
            mRaf.write(b);
        }

        @Override
        public void write(int b) throws IOException {
            mRaf.write(b);
        }

        @Override
        public void close() throws IOException {
            mRaf.close();
        }
    }
}
