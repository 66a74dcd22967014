/*
 * A download record for WebDAV that adds an ETag value and an Authorization value to the inherited
 * file name, URL, path and sizes. It is a Parcelable, so it can be passed between Android
 * components, and CREATOR rebuilds instances through the Parcel constructor.
 */
package com.zalvono.lib.downloadmanager.models;

import android.os.Parcel;
import android.os.Parcelable;

public class WebDavDownloadData extends DownloadData {

	private String headerETag;
	private String headerAuth;
	
	/**
	 * These are standard HTTP header names for the two stored values. Sending an ETag in
	 * If-None-Match lets the server answer 304 Not Modified when the resource is unchanged.
	 */
	public static final String KEY_HEADER_ETAG = "If-None-Match";
	public static final String KEY_HEADER_AUTH = "Authorization";
	
	public String getHeaderETag() {
		return headerETag;
	}

	public void setHeaderETag(String hedaerETag) {
		this.headerETag = hedaerETag;
	}
	
	public String getHeaderAuth() {
		return headerAuth;
	}

	public void setHeaderAuth(String hedaerAuth) {
		this.headerAuth = hedaerAuth;
	}

	/**
	 * Reads in the same order writeToParcel writes: three strings, two longs, then two strings.
	 * Any change to one method must be made in the other, or the fields get mixed up.
	 */
	public WebDavDownloadData(Parcel in) {
		fileName = in.readString();
		url = in.readString();
		downloadPath = in.readString();
        downloadSize = in.readLong();
        totalSize = in.readLong();
		headerETag = in.readString();
		headerAuth = in.readString();
	}

	public WebDavDownloadData(String fileName, String url, String filePath) {
	    // Passes -1 as the total size to the four-argument constructor.
	    this(fileName, url, filePath, -1);
	}

    public WebDavDownloadData(String fileName, String url, String filePath, long size) {
        this.fileName = fileName;
        this.url = url;
        this.downloadPath = filePath;
        this.totalSize = size;
    }
	
	public WebDavDownloadData() {
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(fileName);
		out.writeString(url);
		out.writeString(downloadPath);
        out.writeLong(downloadSize);
        out.writeLong(totalSize);
		out.writeString(headerETag);
		out.writeString(headerAuth);
	}
	
	public static final Parcelable.Creator<WebDavDownloadData> CREATOR = new Parcelable.Creator<WebDavDownloadData>() {
		@Override
		public WebDavDownloadData createFromParcel(Parcel in) {
			return new WebDavDownloadData(in);
		}

		@Override
		public WebDavDownloadData[] newArray(int size) {
			return new WebDavDownloadData[size];
		}
	};
}
