/*
 * Holds one playable video source (bitrate, codec and url) and derives its VideoFormatType from
 * the url's type= parameter. Instances come from parseFromJson or the public constructor. They
 * move between Android components as a Parcelable, where only bitrate, codec and url are written
 * and the type is recomputed from the url on read.
 */
package com.zalvono.dsphoto;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoLink implements Parcelable, Serializable {
	private static final long serialVersionUID = -188339384283449857L;
	private long bitrate = 0;
	private String codec = "";
	private String url = "";
	/**
	 * Stays UNKNOWN when the url is null or has no type= parameter after index 0.
	 */
	private VideoFormatType type = VideoFormatType.UNKNOWN;
	
	/**
	 * The url goes through setUrl rather than a plain assignment so that type is derived from it.
	 */
	public VideoLink(final long bitrate, final String codec, final String url) {
		this.bitrate = bitrate;
		this.codec = codec;
		setUrl(url);
	}
	
	public static final Parcelable.Creator<VideoLink> CREATOR = new Parcelable.Creator<VideoLink>() {
		@Override
		public VideoLink createFromParcel(Parcel in) {
			return new VideoLink(in);
		}

		@Override
		public VideoLink[] newArray(int size) {
			return new VideoLink[size];
		}
	};
	
	/**
	 * Reads the fields in the exact order writeToParcel writes them. type is not in the parcel;
	 * setUrl rebuilds it from the url.
	 */
	private VideoLink(Parcel in) {
		bitrate = in.readLong();
		codec 	= in.readString();
		setUrl(in.readString());
	}

	/**
	 * The value of "type=" up to the next parameter is parsed as the id, so for "...?type=6&x=1" it
	 * reads 6. A "type=" at index 0 or no match leaves type unchanged.
	 */
	public void setUrl(final String url) {
		this.url = url;
		if (url != null) {
			int startIndex = url.indexOf("type=");
			if (startIndex > 0) {
				startIndex += 4;
				int endIndex = url.indexOf('&', startIndex);
				// A non-numeric value such as "type=hq" makes Integer.valueOf throw
				// NumberFormatException, which leaves setUrl and the constructor that called it.
				// An unlisted number maps to UNKNOWN.
				type = VideoFormatType.fromId(Integer.valueOf(url.substring(startIndex+1, endIndex < 0 ? url.length() : endIndex)));// 1: remove extra '='
			}
		}
	}

	public long getBitrate() { return this.bitrate; }
	public String getCodec() { return this.codec; }
	public String getURL() { return this.url; }
	public VideoFormatType getType() { return type; }

	/**
	 * A missing bitrate or codec defaults to 0 or "". Without "src" the method returns null
	 * instead of a link, so callers must check for null.
	 */
	public static VideoLink parseFromJson(final JSONObject jdata) throws JSONException {
		long bitrate = jdata.has("bitrate") ? jdata.getLong("bitrate") : 0;
		String codec = jdata.has("codec") ? jdata.getString("codec") : "";
		if (jdata.has("src")) {
			String url = jdata.getString("src");
			return new VideoLink(bitrate, codec, url);
		}
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order here is the read contract for the private Parcel constructor; reordering
		// one side without the other corrupts every field after the change.
		out.writeLong(bitrate);
		out.writeString(codec);
		out.writeString(url);
	}
}
