/*
 * Holds one shared album together with the state of its public link, built from server value
 * objects by the two static factories. ShareLinkItemListFromVo maps each SharedAlbumContentVo
 * through ShareLinkItemFromVo. The factory copies the basic fields and overwrites link details
 * only when the server sends non-empty ones. Defaults make an unset item read as not shared:
 * status "none", both times "0", thumbnail "broken". type is fixed to "sharedalbum" with no
 * setter. getEnabled derives its answer purely from the share status.
 */
package com.zalvono.dsphoto;

import android.text.TextUtils;

import com.zalvono.dsphoto.vos.PublicSharingDetailVo;
import com.zalvono.dsphoto.vos.SharedAlbumContentVo;
import com.zalvono.dsphoto.vos.SharedAlbumInfoVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShareLinkItem implements Serializable{
	/**
	 * Fixed serialVersionUID so serialized items stay readable as long as the field layout is
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	public static final String SHARE_STATUS_NONE = "none";
	public static final String SHARE_STATUS_VALID = "valid";
	public static final String SHARE_STATUS_EXPIRED = "expired";
	public static final String SHARE_STATUS_INVALID = "invalid";

	private String id = "";
	private String type = "sharedalbum";
	private String thumbnail_status = "broken";
	private String share_status = SHARE_STATUS_NONE;
	private String name = "";
	private String shareid = "";
	private String public_share_url = "";
	/**
	 * Times are kept as strings; "0" remains whenever the server details carry no value.
	 */
	private String start_time = "0";
	private String end_time = "0";
	private boolean isMarked = false;
	private boolean isPublicSharedAlbum = false;
	/**
	 * Null unless the item was built by ShareLinkItemFromVo, which sets it directly since there is
	 * no setter.
	 */
	private String originalPath = null;

	public ShareLinkItem() {
		super();
	}

	/**
	 * Copies only name, link URL, share id and status; id, times, thumbnail state, originalPath
	 * and both flags keep their defaults, so a copy's getId() returns "".
	 */
	public ShareLinkItem(ShareLinkItem s){
		this.name = s.getName();
		this.public_share_url = s.getLinkUrl();
		this.shareid = s.getShareId();
		this.share_status = s.getShareStatus();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public String getThumbnailStatus() {
		return thumbnail_status;
	}

	public void setThumbnailStatus(String thumbnail_status) {
		this.thumbnail_status = thumbnail_status;
	}

	public String getShareStatus() {
		return share_status;
	}

	public void setShareStatus(String share_status) {
		this.share_status = share_status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShareId() {
		return shareid;
	}

	public void setShareId(String shareid) {
		this.shareid = shareid;
	}

	public String getStartTime() {
		return start_time;
	}

	public void setStartTime(String start_time) {
		this.start_time = start_time;
	}

	public String getEndime() {
		return end_time;
	}

	public void setEndTime(String end_time) {
		this.end_time = end_time;
	}

	public String getLinkUrl() {
		return public_share_url;
	}

	public void setLinkUrl(String link_url) {
		this.public_share_url = link_url;
	}
	
	public boolean isMarked() {
		return isMarked;
	}
	
	public void setMarked(boolean isMark) {
		this.isMarked = isMark;
	}

	public boolean getEnabled() {
		// Any status other than "none" counts as enabled: "valid", "expired" and "invalid" all
		// return true.
		return !getShareStatus().equals(SHARE_STATUS_NONE);
	}

	public void setIsPublicSharedAlbum(boolean isPublicSharedAlbum) {
		this.isPublicSharedAlbum = isPublicSharedAlbum;
	}

	public String getOriginalPath() {
		return originalPath;
	}

	public boolean getIsPublicSharedAlbum() {
		return isPublicSharedAlbum;
	}

	/**
	 * Returns an empty list, never null, when the server sends no albums or a null list; items
	 * keep the server's order.
	 */
	public static List<ShareLinkItem> ShareLinkItemListFromVo(SharedAlbumInfoVo vo, String domainUrl) {
		final List<ShareLinkItem> shareLinkItemList = new ArrayList<>();
		List<SharedAlbumContentVo> filesVo = vo.getData().getSharedAlbums();
		if (filesVo !=null && filesVo.size() > 0) {
			for (SharedAlbumContentVo file : filesVo) {
				ShareLinkItem shareLinkItem = ShareLinkItemFromVo(file, domainUrl);
				shareLinkItemList.add(shareLinkItem);
			}
		}
		return shareLinkItemList;
	}

	public static ShareLinkItem ShareLinkItemFromVo(SharedAlbumContentVo file, String domainUrl) {
		ShareLinkItem shareLinkItem = new ShareLinkItem();
		shareLinkItem.setId(file.getId());
		shareLinkItem.setName(file.getName());
		shareLinkItem.setThumbnailStatus(file.getThumbnailStatus());
		shareLinkItem.setShareStatus(file.getShareStatus());
		shareLinkItem.setIsPublicSharedAlbum(file.getIsAlbum());
		shareLinkItem.originalPath = file.getPath();
		// Each detail field is overwritten only when non-empty, so a missing end time leaves "0"
		// and a missing URL leaves "".
		if (file.getAdditional() != null) {
			PublicSharingDetailVo.Detail detail = file.getAdditional().getPublicShare();
			if (!TextUtils.isEmpty(detail.getShareId()))
				shareLinkItem.setShareId(detail.getShareId());
			if (!TextUtils.isEmpty(detail.getStartTime()))
				shareLinkItem.setStartTime(detail.getStartTime());
			if (!TextUtils.isEmpty(detail.getEndTime()))
				shareLinkItem.setEndTime(detail.getEndTime());
			if (!TextUtils.isEmpty(detail.getPublicShareUrl()))
				shareLinkItem.setLinkUrl(detail.getPublicShareUrl());
		}
		return shareLinkItem;
	}
}
