package com.zalvono.lib.downloadmanager.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One file to download: the URL it comes from, the folder and file name it is saved under, the
 * bytes received so far and the total size (-1 while unknown). It travels to the download services
 * in an intent extra and back to the app in their broadcasts.
 */
public class DownloadData implements Parcelable {

    protected String fileName;
    protected String url;
    protected String downloadPath;
    protected long downloadSize;
    protected long totalSize;

    /**
     * Reads fields in exactly the order writeToParcel writes them: three strings, then two longs.
     * WebDavDownloadData reads and writes the same five first.
     */
    public DownloadData(Parcel in) {
        fileName = in.readString();
        url = in.readString();
        downloadPath = in.readString();
        downloadSize = in.readLong();
        totalSize = in.readLong();
    }

    public DownloadData(String fileName, String url, String downloadPath) {
        // A size of -1 means the total size is unknown.
        this(fileName, url, downloadPath, -1);
    }

    public DownloadData(String fileName, String url, String downloadPath, long totalSize) {
        this.fileName = fileName;
        this.url = url;
        this.downloadPath = downloadPath;
        this.totalSize = totalSize;
    }

    public DownloadData() {
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The folder only; the file name is kept apart.
     */
    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * Bytes are written to "fileName.sydownload" and the file takes its real name only once the
     * download is complete, so a partial file is never mistaken for a finished one (the callers
     * create the final file empty before they queue the download).
     */
    public boolean useTempFile() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(fileName);
        out.writeString(url);
        out.writeString(downloadPath);
        out.writeLong(downloadSize);
        out.writeLong(totalSize);
    }

    public static final Parcelable.Creator<DownloadData> CREATOR = new Parcelable.Creator<DownloadData>() {
        @Override
        public DownloadData createFromParcel(Parcel in) {
            return new DownloadData(in);
        }

        @Override
        public DownloadData[] newArray(int size) {
            return new DownloadData[size];
        }
    };
}
