/*
 * Maps the integer format ids used in video URLs to named video and thumbnail formats. fromId does
 * the reverse lookup and returns UNKNOWN (id -1) for any id not listed, so it never returns null.
 */
package com.zalvono.dsphoto;

public enum VideoFormatType {
    UNKNOWN          (-1),
	THUMB_SMALL      (0),
	THUMB_BIG        (1),
	ORIGIN           (2),
	FLV              (3),
	THUMB_MEDIAN     (4),
	THUMB_LARGE      (5),
	MP4_HQ           (6),
	MP4_MQ           (7),
	MP4_LQ           (8),
	MP4_MOBILE       (9),
	IPHONE           (10),
	ANDROID          (11),
	THUMB_XLARGE     (12),
	ORIGIN_H264      (13),
	ORIGIN_MPEG4	 (14);

	private final int id;

	private VideoFormatType(final int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Linear scan over values(): fromId(6) returns MP4_HQ, while fromId(99) matches nothing and
	 * falls through to UNKNOWN.
	 */
	public static VideoFormatType fromId(final int id) {
		for (VideoFormatType type : VideoFormatType.values()) {
			if (type.getId() == id) return type;
		}
		return VideoFormatType.UNKNOWN;
	}
}
