/*
 * Models the items of a media library (albums, tag albums, photos and videos) together with their
 * thumbnails, GPS positions, EXIF details, upload batches and tags. Objects are built from two
 * kinds of server data: raw JSONObject payloads through the fromJSON-style factories, and parsed
 * value objects through the FromVo factories. Album holds an ordered list of ImageItem children.
 * Its list factories send each entry, by its type string or ItemType id, to the album, photo or
 * video builder. A child album's fullPath is its parent's fullPath plus "/" plus its own id, so a
 * parent's path must be set before its children are built. Album, Photo, Video and Media write
 * their own fields after super's part of the Parcel, and their Parcel constructors read them back
 * in the same order.
 */
package com.zalvono.dsphoto;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.zalvono.Util;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.net.WebApiConnectionManager;
import com.zalvono.dsphoto.upload.UploadItem;
import com.zalvono.dsphoto.vos.AlbumContentVo;
import com.zalvono.dsphoto.vos.BasicItem;
import com.zalvono.dsphoto.vos.CategoryAlbumListVo;
import com.zalvono.dsphoto.vos.CategoryListVo;
import com.zalvono.dsphoto.vos.MultiImageTagVo;
import com.zalvono.dsphoto.vos.OfflineBasicItem;
import com.zalvono.dsphoto.vos.SharedAlbumContentVo;
import com.zalvono.dsphoto.vos.SharedAlbumListVo;
import com.zalvono.dsphoto.vos.SmartAlbumContentVo;
import com.zalvono.dsphoto.vos.TagAlbumListVo;
import com.zalvono.dsphoto.vos.TagVo;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves only as a namespace for the nested static types below; it has no fields or methods of its
 * own.
 */
public class AlbumItem {

	/**
	 * An ImageItem that is also a container of ImageItem children (sub-albums, photos, videos).
	 * itemCount is the total reported by the server and can differ from size(), which counts only
	 * the children loaded so far; loadedPages counts fetched pages.
	 */
	public static class Album extends ImageItem implements Serializable {

		private static final long serialVersionUID = -9155000588172592813L;

		private String dirName;
		private String dir;
		private boolean isUploadable;
		private boolean isManager = false;
		private int itemCount;
		private int subAlbumCount;
		private int permissionType;
		/**
		 * Set to "" by the full constructor; setAlbumPass turns the literal string "null" into "".
		 */
		private String albumPass;
		/**
		 * When non-null, the setThumbs override appends "&sig=" plus this value to the thumbnail
		 * URLs, so it must be set before thumbnails are built.
		 */
		private String sig;
		private boolean isMostRecent = false;
		private boolean isSmartAlbum = false;
		private boolean isSharedAlbum = false;

		private String sharePath = "";
		private String categoryType;

		private String fullPath = "";
		private String publicShareUrl = "";
		/**
		 * "none" means not shared; isShared compares against exactly this value.
		 */
		private String publicShareStatus = "none";

		/**
		 * Starts at -1 and changes only through setFilteredItemCount.
		 */
		private int filteredItemCount = -1;
		private String filterKeyword = "";
		private boolean isPublicSharedAlbum = false;
		/**
		 * Reset by clear and clearLoadedPages, raised by one in addLoadedPages; itemCount is left
		 * alone by all three.
		 */
		private int loadedPages;
		/**
		 * Children in server order. setItems replaces this reference with the caller's list rather
		 * than copying it.
		 */
		private List<ImageItem> items;

		// album time create timestamp
		long timeCreateTimeStamp = 0;

		/** creates an empty Album */
		public Album() {
			// Delegates with an empty title and description, giving empty thumbnails, zero counts
			// and no flags.
			this("", "");
		}
		
		public Album(String title, String desc) {
			// Uses the title as the name too; every other field gets an empty, zero or false
			// default.
			this(title, desc, title, new Thumb(), new Thumb(), "", "", false,
					false, 0, 0, 0, "", "");
		}

		public Album(String title, String desc, int itemCount,
				Thumb thumbSmall, Thumb thumbMedium, String JSONString, String originIP) {
			// Used by mostRecentfromJson: the name, dirName and dir are empty, and subAlbumCount
			// and permissionType are 0.
			this(title, desc, "", thumbSmall, thumbMedium, "", "", false,
					false, itemCount, 0, 0, JSONString, originIP);
		}

		public Album(String title, String desc, String name, Thumb thumbSmall,
				Thumb thumbMedium, String dirName, String dir,
				boolean isUploadable, boolean isMostRecent, int itemCount,
				int subAlbumCount, int permissionType, String JSONString, String originIP) {

			// Only the small and medium thumbnails come from the caller; big, large and xLarge
			// start as blank Thumbs and there is no GPS position.
			super(title, desc, name, thumbSmall, thumbMedium, new Thumb(),
					new Thumb(), new Thumb(), new GPSInfo(), JSONString, originIP);

			this.dirName = dirName;
			this.dir = dir;
			this.isUploadable = isUploadable;
			this.isMostRecent = isMostRecent;
			this.itemCount = itemCount;
			this.subAlbumCount = subAlbumCount;
			this.permissionType = permissionType;
			// albumPass, items and loadedPages are always reset here, so every album built through
			// this constructor starts with no children.
			this.albumPass = "";
			items = new ArrayList<ImageItem>();
			loadedPages = 0;
		}

		/**
		 * super reads ImageItem's part first. items must exist before readFromParcel, because
		 * children are not carried in the Parcel and the restored album starts empty.
		 */
		public Album(Parcel in) {
			super(in);
			items = new ArrayList<ImageItem>();
			readFromParcel(in);

		}

		@Override
		public int describeContents() {
			return super.describeContents();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The order after super's part must match readFromParcel exactly. Fields not written
			// here (for example fullPath and the smart, shared and manager flags) come back with
			// their field defaults.
			super.writeToParcel(dest, flags);
			dest.writeString(dirName);
			dest.writeString(dir);

			// A single boolean is sent as a one-element array; readFromParcel reads it back into
			// an array of the same length.
			dest.writeBooleanArray(new boolean[] { isUploadable });
			dest.writeInt(itemCount);
			dest.writeInt(subAlbumCount);
			dest.writeInt(permissionType);
			dest.writeString(sig);
			dest.writeLong(timeCreateTimeStamp);
		}

		private void readFromParcel(Parcel in) {
			dirName = in.readString();
			dir = in.readString();
			boolean[] temp = new boolean[1];
			// The array length must equal the one written, which is one element.
			in.readBooleanArray(temp);
			isUploadable = temp[0];

			itemCount = in.readInt();
			subAlbumCount = in.readInt();
			permissionType = in.readInt();
			sig = in.readString();
            timeCreateTimeStamp = in.readLong();

		}

		/**
		 * Used by Android to rebuild an Album from a Parcel through the Parcel constructor.
		 */
		public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>() {
			@Override
			public Album createFromParcel(Parcel in) {
				return new Album(in);
			}

			@Override
			public Album[] newArray(int size) {
				return new Album[size];
			}
		};

		/**
		 * Creates the "[__SmartAlbums__]" Album object from JSONObject.
		 * 
		 * @return the corresponding "[__SmartAlbums__]" Album
		 */
		public static Album smartAlbumListFromJSON(Context context,
				JSONObject json, String originIP) throws JSONException {

			// Reuses the top-level album parse. Because that parse keeps only ALBUM entries,
			// itemCount is then replaced by the number actually kept; any "albumCount" value is
			// overwritten.
			Album smartAlbums = albumListFromJSON(context, json, originIP);

			smartAlbums.setItemCount(smartAlbums.size());
			smartAlbums.setIsSmartAlbum(true);
			smartAlbums.setTitle("[__SmartAlbums__]");

			return smartAlbums;
		}

		public static Album smartAlbumListFromVo(Context context,
				SmartAlbumContentVo.AlbumContent vo, String originIP) {

			// Root of the smart albums. itemCount and subAlbumCount both take the server total.
			// fullPath must be set before the loop because smartAlbumFromVo extends it: a child
			// with id X gets "SmartAlbums/X".
			Album smartAlbums = new Album();
			smartAlbums.setTitle("[__SmartAlbums__]");
			smartAlbums.setName("[__SmartAlbums__]");
			smartAlbums.setItemCount(vo.getTotal());
			smartAlbums.setSubAlbumCount( vo.getTotal());
			smartAlbums.setIsSmartAlbum(true);
			smartAlbums.setIsUploadable(false);
			smartAlbums.setFullPath("SmartAlbums");
			// The manager flag comes from the connection manager's admin state, not from per-album
			// permissions.
			smartAlbums.setIsManager(AbsConnectionManager.getInstance().isAdmin());
			smartAlbums.setOriginIP(originIP);
			
			for (BasicItem item : vo.getSmart_albums()) {
				smartAlbums.add(smartAlbumFromVo(context, smartAlbums, item, originIP));
			}
			
			return smartAlbums;
		}

		/**
		 * The two most-recent marker names are replaced by localized titles and flag the album as
		 * most recent; any other name is kept as the title and the name.
		 */
		static Album smartAlbumFromVo(Context context, Album albumListVo, BasicItem basicItem, String originIP) {
			Album result = new Album();
			boolean isRecent = false;
			String title = basicItem.getName();

			if (title.equals("[__MostRecentPhotos__]")) {
				isRecent = true;
				title = context.getString(R.string.most_recent_photos);
			} else if (title.equals("[__MostRecentVideos__]")) {
				isRecent = true;
				title = context.getString(R.string.most_recent_videos);
			}

			result.setId(basicItem.getId());
			result.setIsMostRecent(isRecent);
			result.setName(title);
			result.setTitle(title);
			result.setIsSmartAlbum(true);
			result.setIsUploadable(false);
			result.setIsManager(AbsConnectionManager.getInstance().isAdmin());
			result.setOriginIP(originIP);
			
			// sig stays null when the item has no additional block, and the thumbnails are then
			// built without it.
			String sig = null;
			if ( basicItem.getAdditional() != null ) {
				sig = basicItem.getAdditional().getThumbMTime();
			}
			result.setThumbs(basicItem.getThumbnailStatus(), sig);
			// Example: a parent path "SmartAlbums" and id "abc" give "SmartAlbums/abc".
			result.setFullPath(albumListVo.getFullPath() + "/" + result.getId());
			
			return result;
		}
		
		/**
		 * The result takes the parent's fullPath so that each tag album nests under it. With a
		 * null tag list, the result is returned with its counts set but no children.
		 */
		public static Album tagAlbumListFromVo(Album parentAlbum, TagAlbumListVo.TagAlbumList vo, String originIP) {
			Album result = new Album();
			result.setItemCount(vo.getTotal());
			result.setSubAlbumCount(vo.getTotal());
			result.setFullPath(parentAlbum.getFullPath());
			result.setIsManager(AbsConnectionManager.getInstance().isAdmin());
			result.setOriginIP(originIP);

			if ( vo.getTags() == null ) {
				return result;
			}
			
			for ( BasicItem item : vo.getTags() ) {
				result.add(tagAlbumFromVo(result, item, originIP));
			}
			
			return result;
		}
		
		/**
		 * Builds a TagAlbum that records basicItem's type string as its tag type; the thumbnail
		 * mtime is null when there is no additional block.
		 */
		static TagAlbum tagAlbumFromVo(Album parentAlbum, BasicItem basicItem, String originIP) {
			TagAlbum result = new TagAlbum(basicItem.getType());
			
			result.setId(basicItem.getId());
			result.setName(basicItem.getName());
			result.setTitle(basicItem.getName());
			
			String mtime = null;
			if ( basicItem.getAdditional() != null ) {
				mtime = basicItem.getAdditional().getThumbMTime();
			}
			result.setThumbs(basicItem.getThumbnailStatus(), mtime);
			result.setOriginIP(originIP);
			result.setIsManager(AbsConnectionManager.getInstance().isAdmin());
			result.setFullPath(parentAlbum.getFullPath() + "/" + result.getId());
			
			return result;
		}
		
		/**
		 * Root for category collections, marked as smart and not uploadable. Each category becomes
		 * a plain Album whose fullPath is just its id, not nested under the root.
		 */
		public static Album categoryListFromVo(Context context, CategoryListVo.CategoryList vo, String originIP) {
            Album result = new Album();
            result.setName("[__CollectionAlbums__]");
            result.setTitle("[__CollectionAlbums__]");
            result.setId("[__CollectionAlbums__]");
            result.setItemCount(vo.getTotal());
            result.setSubAlbumCount(vo.getTotal());
            result.setIsSmartAlbum(true);
            result.setIsUploadable(false);
            result.setIsManager(AbsConnectionManager.getInstance().isAdmin());
            result.setOriginIP(originIP);
            
            // With no categories, the root is returned with its total counts and no children.
            if ( vo.getCategories() == null ) {
            	return result;
            }
            
            for ( CategoryListVo.Category category : vo.getCategories() ) {
            	Album album = new Album();
            	album.setId(category.getId());
            	album.setName(category.getName());
            	album.setTitle(category.getName());
            	album.setFullPath(album.getId());
            	result.add(album);
            }
            
            return result;
		}
		
		/**
		 * Takes its identity and path from parentAlbum and the counts from vo. It is marked
		 * uploadable and not smart.
		 */
		public static Album categoryAlbumListFromVo(Context context, Album parentAlbum, CategoryAlbumListVo.CategoryAlbumList vo, String originIP) {
            Album result = new Album();
            result.setName(parentAlbum.getName());
            result.setTitle(parentAlbum.getTitle());
            result.setId(parentAlbum.getId());
            result.setItemCount(vo.getTotal());
            result.setSubAlbumCount(vo.getTotal());
            result.setIsSmartAlbum(false);
            result.setIsUploadable(true);
            result.setFullPath(parentAlbum.getFullPath());
            result.setIsManager(AbsConnectionManager.getInstance().isAdmin());
            result.setOriginIP(originIP);
            
            if ( vo.getItems() == null ) {
            	return result;
            }
            
            // Entries of type "album", "smart" and "tag" go to the matching builder; other types
            // are skipped. Each added child records its type in categoryType.
            for ( BasicItem item : vo.getItems() ) {
            	
            	Album sub = null;
            	if ( item.getType().equals("album") ) {
            		sub = albumFromVo(context, result, item, originIP);
            	} else if ( item.getType().equals("smart") ) {
            		sub = smartAlbumFromVo(context, result, item, originIP);
            	} else if ( item.getType().equals("tag") ) {
            		sub = tagAlbumFromVo(result, item, originIP);
            	}
            	
            	if ( sub != null ) {
            		sub.setCategoryType(item.getType());
            		result.add(sub);
            	}
            }

			return result;
		}
		
		/**
		 * Root of the shared albums. It reuses the path "SmartAlbums", so each child path becomes
		 * "SmartAlbums/" plus the child's id.
		 */
		public static Album sharedAlbumListFromVo(Context context, SharedAlbumListVo.Data data, String originIP) {
            Album result = new Album();
            result.setTitle("[__SharedAlbums__]");
            result.setName("[__SharedAlbums__]");
            result.setItemCount(data.getTotal());
            result.setSubAlbumCount( data.getTotal() );
            result.setIsSharedAlbum(true);
            result.setIsUploadable(false);
            result.setFullPath("SmartAlbums");
            result.setIsManager(AbsConnectionManager.getInstance().isAdmin());
            result.setOriginIP(originIP);
            
            for ( SharedAlbumContentVo item : data.getItems() ) {
            	result.add(sharedAlbumFromVo(context, result, item, originIP));
            }

            return result;
		}
		
		/**
		 * Builds one shared album; the id "sharedalbum_single" gets a localized title instead of
		 * the server name.
		 */
		static Album sharedAlbumFromVo(Context context, Album parentAlbum, SharedAlbumContentVo vo, String originIP) {
			Album result = new Album();
			
			String title;
			
			String id = vo.getId();
		
			//check if this shared album is the one that has single item. 
			if (id!=null && id.equals("sharedalbum_single")){
				
				title=App.getContext().getResources().getString(R.string.str_single_item_shared_album);
				
			} else {
			
				title=vo.getName();
			}
			
			result.setId(vo.getId());
			result.setIsMostRecent(false);
			result.setName(title);
			result.setTitle(title);
			result.setIsSharedAlbum(true);
			result.setIsUploadable(false);
			result.setIsManager(AbsConnectionManager.getInstance().isAdmin());			
			// The public share URL is read only when the additional block is present; otherwise it
			// keeps its "" default.
			if ( vo.getAdditional() != null ) {
				result.setPublicShareUrl(vo.getAdditional().getPublicShare().getPublicShareUrl());
			}
			
			result.setPublicShareStatus(vo.getShareStatus());
			result.setOriginIP(originIP);
			// vo.getIsAlbum decides the public-shared-album flag.
			result.setIsPublicSharedAlbum(vo.getIsAlbum());
			
			String mtime = null;
			// mtime is read only when additional, thumb size and small size are all present;
			// otherwise thumbnails are built with a null mtime.
			if ( vo.getAdditional() != null && vo.getAdditional().getThumbSize() != null && vo.getAdditional().getThumbSize().getSmall() != null  ) {
				mtime = vo.getAdditional().getThumbSize().getSmall().getMtime();
			}
			result.setThumbs(vo.getThumbnailStatus(), mtime);
			result.setFullPath(parentAlbum.getFullPath() + "/" + result.getId());
			return result;
		}

		/**
		 * Builds one page of an album's contents. parentAlbum may be null; then fullPath stays "",
		 * so a child album with id "a1" gets the path "/a1".
		 */
		public static Album albumListFromVo(Context context, Album parentAlbum, AlbumContentVo.AlbumContent vo, String originIP) {
			Album result = new Album();
			int subAlbum = 0;
			result.setItemCount(vo.getTotal());
			if ( parentAlbum != null ) {
				result.setFullPath(parentAlbum.getFullPath());
			}
			
            // With no items, the result keeps the server total as itemCount and a subAlbumCount of
            // 0.
            if ( vo.getItems() == null ) {
            	return result;
            }
            
            // "album" entries become Albums nested under result, and "photo" and "video" entries
            // go to the Photo and Video builders.
            for ( BasicItem item : vo.getItems() ) {
            	ImageItem imageItem = null;
            	if ( item.getType().equals("album") ) {
            		subAlbum++;
            		imageItem = albumFromVo(context, result, item, originIP);
            	} else if ( item.getType().equals("photo") ) {
            		imageItem = Photo.photofromVo(context, item, originIP);
            	} else if ( item.getType().equals("video") ) {
            		imageItem = Video.videoFromVo(context, item, originIP);
            	}
            	result.add(imageItem);
            }
            // Counts only album entries. For example, 3 albums and 5 photos give a subAlbumCount
            // of 3, while itemCount keeps the server total.
            result.setSubAlbumCount(subAlbum);
            result.setOriginIP(originIP);

            return result;
		}
		
		/**
		 * Builds one album from a value object. Most-recent markers are replaced by localized
		 * titles, and a null description becomes "".
		 */
		public static Album albumFromVo(Context context, Album parentAlbum, BasicItem basicItem, String originIP) {
			Album result = new Album();
			BasicItem.ItemInfo info = basicItem.getInfo();
			
			boolean isRecent = false;
			String title = info.getTitle();

			if (title.equals("[__MostRecentPhotos__]")) {
				isRecent = true;
				title = context.getString(R.string.most_recent_photos);
			} else if (title.equals("[__MostRecentVideos__]")) {
				isRecent = true;
				title = context.getString(R.string.most_recent_videos);
			}

			result.setId(basicItem.getId());
			result.setIsMostRecent(isRecent);
			result.setName(info.getName());
			result.setTitle(title);
			result.setSharePath(info.getSharepath());
			String desc = basicItem.getInfo().getDescription();
			result.setDesc( desc == null ? "" : desc );
			// WebApiConnectionManager maps the server's permission string to the integer stored in
			// permissionType.
			result.setPermissionType(WebApiConnectionManager.getPermissionIntByString(info.getType()));
			// permission type 2 is a password protected album
			boolean hasPassword = result.getPermissionType() == 2; 
			result.setIsSmartAlbum(false);
			
			// The upload and manage flags change only when the permission block exists. The create
			// timestamp is copied only when non-zero, so 0 means unknown.
			String sig = null;
			if ( basicItem.getAdditional() != null ) {
				sig = basicItem.getAdditional().getThumbMTime();
				com.zalvono.dsphoto.vos.BasicItem.AlbumPermission permission = basicItem.getAdditional().getAlbumPermission();
				if ( permission != null ) {
					result.setIsUploadable(permission.isUpload());
					result.setIsManager(permission.isManage());
				}
				// sig is set here, before setThumbs below, so the override can append it to the
				// thumbnail URLs.
				if (basicItem.getAdditional().getThumb_size() != null)
				    result.setSig( basicItem.getAdditional().getThumb_size().getSig() );
				if ( basicItem.getAdditional().getAlbum_createdate() != 0) {
						result.setTimeCreateTimeStamp(basicItem.getAdditional().getAlbum_createdate());
				}
			}
			
			// Offline items point their thumbnails at stored local paths. Online items build URLs
			// from the thumbnail status, the mtime and whether the album has a password.
			if (basicItem instanceof OfflineBasicItem) {
			    result.setOfflineThumbs(basicItem.getThumbnailStatus(), ((OfflineBasicItem) basicItem).getOfflinePaths());
			} else {
			    result.setThumbs(basicItem.getThumbnailStatus(), sig, hasPassword);
			}
			
			// Without a parent, fullPath stays "".
			if ( parentAlbum != null ) {
				result.setFullPath(parentAlbum.getFullPath() + "/" + result.getId());
			}
			
			// keep basic item
			result.setOriginalBasicItem(basicItem);
			// The origin IP is applied last, after thumbnails are built from the status and sig.
			result.setOriginIP(originIP);
			
			return result;
		}


		/**
		 * setSig must run first because the setThumbs override reads sig; the password flag is
		 * always false on this path.
		 */
		public void updateThumbs(String thumbStatus, String mtime, String sig) {

			setSig(sig);
			setThumbs(thumbStatus, mtime, false);
			
		}

		/**
		 * super builds the thumbnails first. With a sig, one 320x320 Thumb replaces small and
		 * medium, and one 1280x1280 Thumb replaces big, large and xLarge, so each group shares a
		 * single object.
		 */
		@Override
		public void setThumbs(String thumbStatus, String mTime,
				boolean hasPassword) {
			super.setThumbs(thumbStatus, mTime, hasPassword);

			String sigencode = "&sig=" + sig;

			if (sig != null) {
				// Example: a small URL "u" with sig "s" becomes "u&sig=s". The cache path is
				// recomputed from the new URL, so a new sig gives a new cache entry.
				String url = getThumbSmall().getUrl() + sigencode;
				Thumb small = new Thumb(
						url,
						CacheUtils.getCacheFilePathForPhotoStationThumb(
								url, getOriginIP()), 320, 320, getOriginIP());
				setThumbSmall(small);
				setThumbMedium(small);

				url = getThumbLarge().getUrl() + sigencode;
				Thumb large = new Thumb(
						url,
						CacheUtils.getCacheFilePathForPhotoStationThumb(
								url, getOriginIP()), 1280, 1280, getOriginIP());
				setThumbBig(large);
				setThumbLarge(large);
				setThumbxLarge(large);
			}

		}
		
		
		/**
		 * Creates the "[__TopLevelAlbums__]" Album object from JSONObject,
		 * keeping only the album items.
		 * 
		 * @return the corresponding "[__TopLevelAlbums__]" Album
		 */
		public static Album albumListFromJSON(Context context, JSONObject json, String originIP)
				throws JSONException {
			// Keeps only entries typed as albums. "albumCount" is optional, and a missing "albums"
			// array gives an empty result.
			Album topLevelAlbums = new Album();
			ItemType type = null;
			topLevelAlbums.setTitle("[__TopLevelAlbums__]");

			if (json.has("albumCount")) {
				topLevelAlbums.setItemCount(json.getInt("albumCount"));
			}

			JSONArray albumArray = json.has("albums") ? json
					.getJSONArray("albums") : new JSONArray();

			for (int i = 0, length = albumArray.length(); i < length; ++i) {

				JSONObject itemJSON = albumArray.getJSONObject(i);

				// type is declared outside the loop, so an entry without "itemType" is judged by
				// the previous entry's type (null before any). ItemType.fromId returns null for
				// unknown ids, which are then skipped.
				if (itemJSON.has("itemType")) {
					type = ItemType.fromId(itemJSON.getInt("itemType"));
				}

				if (ItemType.ALBUM == type) {
					Album topLevelAlbum = (Album) Album.itemFromJSON(context,
							itemJSON, originIP);
					topLevelAlbums.add(topLevelAlbum);
				}

			}
			return topLevelAlbums;
		}
		
		 /**
		 * Creates an Album object holding the albums, photos and videos
		 * listed in the JSONObject.
		 * 
		 * @return the corresponding Album
		 */
		public static Album listFromJSON(Context context, JSONObject json, String originIP)
				throws JSONException {
			// Fills an album with albums, photos and videos from "items". Both counts are optional
			// and stay 0 when absent.
			Album album = new Album();
			if (json.has("subAlbumCount")) {
				album.setSubAlbumCount(json.getInt("subAlbumCount"));
			}
			if (json.has("itemCount")) {

				album.setItemCount(json.getInt("itemCount"));
			}
			if (json.has("items")) {
				JSONArray junsonItems = json.getJSONArray("items");
				int length = junsonItems.length();
				for (int i = 0; i < length; i++) {
					JSONObject item = junsonItems.getJSONObject(i);
					// Entries without "itemType" are skipped; the others are built by the album,
					// photo or video parser.
					if (item.has("itemType")) {
						ItemType itemType = ItemType.fromId(item
								.getInt("itemType"));
						switch (itemType) {
						case ALBUM:
							Album tmpAlbum = (Album) itemFromJSON(context, item, originIP);
							album.add(tmpAlbum);
							break;
						case PHOTO:
							Photo tmpPhoto = Photo.fromJSON(context, item, originIP);
							album.add(tmpPhoto);
							break;
						case VIDEO:
							Video tmpVideo = Video.fromJSON(context, item, originIP);
							album.add(tmpVideo);
							break;
						default:
							break;
						}
					}
				}
			}
			return album;
		}

		/**
		 * Creates an Album object from an album item JSONObject.
		 * 
		 * @return the corresponding Album
		 */
		public static Album itemFromJSON(Context context, JSONObject json, String originIP)
				throws JSONException {

			// A missing or JSON-null title becomes "", and the most-recent markers become
			// localized titles.
			String title = json.has("title") && !json.isNull("title") ? json
					.getString("title") : "";
			boolean isRecent = false;
			if (title != null && title.length() > 0 ) {
				if (title.equals("[__MostRecentPhotos__]")) {
					isRecent = true;
					title = context.getString(R.string.most_recent_photos);
				} else if (title.equals("[__MostRecentVideos__]")) {
					isRecent = true;
					title = context.getString(R.string.most_recent_videos);
				}
			}
			
			String desc = json.has("desc") && !json.isNull("desc") ? json
					.getString("desc") : "";

			Thumb bigCover = (json.has("bigCover") && !json
					.isNull("bigCover")) ? Thumb.fromJSON(context, json.getJSONObject("bigCover"), originIP)
					: new Thumb();
			Thumb cover = (json.has("cover") && !json.isNull("cover")) ? Thumb
					.fromJSON(context, json.getJSONObject("cover"), originIP) : new Thumb();

			// The medium thumbnail prefers bigCover. When bigCover has no URL, it copies cover's
			// URL, cache path and size under this originIP.
			Thumb medium = bigCover;
            if(TextUtils.isEmpty(bigCover.getUrl()))
                medium = new Thumb(cover.getUrl(), cover.getCachePath(),
                    cover.getWidth(), cover.getHeight(), originIP);

			String dirName = json.has("dirName") ? json.getString("dirName")
					: "";
			String name = json.has("name") ? json.getString("name") : "";
			String dir = json.has("dir") ? json.getString("dir") : "";

			// "isPublic" takes precedence over "permissionType". Public maps to 0 and non-public
			// to 1, so {"isPublic":"f"} gives 1 and {"isPublic":true} gives 0.
			int permissionType = 0;
			if (json.has("isPublic")) {
				// "isPublic" may come as "t" / "f" or as a boolean
				String patternT = "t";
				String patternF = "f";
				boolean isPublicResult = false;
				String isPublicStr = json.getString("isPublic");
				if (isPublicStr.equals(patternT)) {

					isPublicResult = true;

				} else if (isPublicStr.equals(patternF)) {
					isPublicResult = false;

				} else {
					isPublicResult = json.getBoolean("isPublic");

				}

				permissionType = isPublicResult ? 0 : 1;

			}

			else if (json.has("permissionType")) {

				permissionType = json.getInt("permissionType");
			}

			boolean uploadable = json.has("uploadable") ? json
					.getBoolean("uploadable") : false;

			// The item count comes from the "photos" key and is 0 when absent.
			int itemCount = json.has("photos") ? json.getInt("photos") : 0;

			// cover becomes the small thumbnail, subAlbumCount starts at 0, and the whole JSON
			// text is kept.
			Album album = new Album(title, desc, name, cover, medium, dirName,
					dir, uploadable, isRecent, itemCount, 0, permissionType,
					json.toString(), originIP);
			
			if (json.has("isSmartAlbum")) {

				album.setIsSmartAlbum(json.getBoolean("isSmartAlbum"));
			}

			return album;
		}

		/**
		 * Creates a most recent photos or videos Album object from JSONObject.
		 * 
		 * @return the corresponding Album, or null if there are no items
		 */
		public static Album mostRecentfromJson(Context context, JSONObject json, String type, String originIP)
				throws JSONException {

			// "itemCount" and "items" are required; getInt and getJSONArray throw JSONException
			// when they are missing. An empty "items" array gives null.
			int itemCounts = json.getInt("itemCount");
			if (json.getJSONArray("items").length() > 0) {
                // Any type other than "photo" gets the videos title.
                String title = type.equals("photo") ? context.getString(R.string.most_recent_photos) : context.getString(R.string.most_recent_videos);

                Thumb bigCover = json.has("bigCover") ? Thumb.fromJSON(context, json.getJSONObject("bigCover"), originIP)
                        : new Thumb();
                Thumb cover = json.has("cover") ? Thumb
                        .fromJSON(context, json.getJSONObject("cover"), originIP) : new Thumb();


                // bigCover is used as the medium thumbnail with no fallback to cover, and the
                // Album itself gets "" as its origin IP.
                Album album = new Album(title, "", itemCounts, cover, bigCover,
                        json.toString(), "");
                return album;
			} else return null;


		}

		@Override
		public ItemType getItemType() {
			return ItemType.ALBUM;
		}

		/**
		 * Resets paging but keeps the loaded children and itemCount.
		 */
		public void clearLoadedPages() {
			loadedPages = 0;
			subAlbumCount = 0;
		}

		/**
		 * Empties the children and resets paging; itemCount is kept.
		 */
		public void clear() {
			items.clear();
			loadedPages = 0;
			subAlbumCount = 0;
		}

		public void setItems(List<ImageItem> value) {
			this.items = value;
		}

		/**
		 * Set filtered item count.
		 */
		public void setFilteredItemCount(int filteredItemCount) {
			this.filteredItemCount = filteredItemCount;
		}
		
		public String getFilterKeyword() {
			return this.filterKeyword;
		}
		
		public void setFilterKeyword(String filterKeyword) {
			this.filterKeyword = filterKeyword;
		}
		
		/**
		 * Set if it's a public shared album.
		 */
		public void setIsPublicSharedAlbum(boolean isPublicSharedAlbum) {
			this.isPublicSharedAlbum = isPublicSharedAlbum;
		}
				
		/**
		 * Get if it's a public shared album.
		 * @return isPublicSharedAlbum
		 */
		public boolean getIsPublicSharedAlbum() {
			return this.isPublicSharedAlbum;
		}

        /**
         * Get album's create timestamp.
         * @return album's timestamp
         */
        public long getTimeCreateTimeStamp() {
            return timeCreateTimeStamp;
        }

        /**
         * Set album's create timestamp
         * @param value
         * The value that update album's Timestamp
         */
        public void setTimeCreateTimeStamp(long value) {
            this.timeCreateTimeStamp = value;
        }

		public ImageItem get(int index) {
			return items.get(index);
		}

		public void add(ImageItem item) {
			items.add(item);
		}
		
		public void addAll(List<ImageItem> list) {
			items.addAll(list);
		}

		/**
		 * Keeps itemCount in step with a removal. A bad index throws before itemCount changes.
		 */
		public void remove(int index) {
			items.remove(index);
			itemCount--;
		}
		
		/**
		 * List.remove matches by equals, and itemCount drops by one whether or not a match was
		 * found.
		 */
		public void remove(ImageItem item) {
			items.remove(item);
			itemCount--;
		}

		public int size() {
			return items.size();
		}

		public List<ImageItem> getItems() {
			return items;
		}
		
		/**
		 * Returns a new list of the marked children in their current order; changing it does not
		 * change the album.
		 */
		public List<ImageItem> getMarkedItems() {
			List<ImageItem> result = new ArrayList<ImageItem>();
			for(ImageItem i : items) {
				if(i.isMarked()) 
					result.add(i);
			}
			return result;
		}

		public String getDir() {
			return dir;
		}
		
		public void setIsUploadable(boolean isUpload) {
			this.isUploadable = isUpload;
		}

		public boolean isUploadable() {
			return isUploadable;
		}

		public void setIsMostRecent(boolean isRecent) {
			this.isMostRecent = isRecent;
		}

		public boolean isMostRecent() {
			return isMostRecent;
		}

		public int getLoadedPages() {
			return loadedPages;
		}

		public void setLoadedPages(int loadedPages) {
			this.loadedPages = loadedPages;
		}

		public void addLoadedPages() {
			this.loadedPages++;
		}

		public void setIsSmartAlbum(boolean isSmart) {
			this.isSmartAlbum = isSmart;
		}

		public boolean isSmartAlbum() {
			return isSmartAlbum;
		}

		public void setIsSharedAlbum(boolean isShared) {
			this.isSharedAlbum = isShared;
		}

		public boolean isSharedAlbum() {
			return isSharedAlbum;
		}

		public int getItemCount() {
			return itemCount;
		}

		public int getSubAlbumCount() {
			return subAlbumCount;
		}

		public int getPermissionType() {
			return permissionType;
		}

		public String getAlbumPass() {
			return albumPass;
		}

		public void setAlbumPass(String albumPass) {
			// Turns the literal "null" into ""; albumPass must not be null, since equals is called
			// on it.
			if (albumPass.equals("null"))
				this.albumPass = "";
			else
				this.albumPass = albumPass;
		}

		public void setPermissionType(int permissionType) {
			this.permissionType = permissionType;
		}

		/**
		 * Writes the same field as setIsUploadable.
		 */
		public void setUploadable(boolean uploadble) {
			this.isUploadable = uploadble;
		}
		
		public void setItemCount(int itemCount) {
			this.itemCount = itemCount;
		}
		
		public void setSubAlbumCount(int subAlbumCount) {
			this.subAlbumCount = subAlbumCount;
		}

		public String getSharePath() {
			return sharePath;
		}

		public void setSharePath(String sharePath) {
			this.sharePath = sharePath;
		}

		public boolean isManager() {
			return isManager;
		}

		public void setIsManager(boolean isManager) {
			this.isManager = isManager;
		}
		
		public String getCategoryType() {
			return categoryType;
		}
		
		public void setCategoryType(String categoryType) {
			this.categoryType = categoryType;
		}

		public String getFullPath() {
			return fullPath;
		}

		public void setFullPath(String fullPath) {
			this.fullPath = fullPath;
		}

		@Override
		public String getPublicShareUrl() {
			return publicShareUrl;
		}

		@Override
		public void setPublicShareUrl(String publicShareUrl) {
			this.publicShareUrl = publicShareUrl;
		}

		public String getPublicShareStatus() {
			return publicShareStatus;
		}
		
		public void setPublicShareStatus(String publicShareStatus) {
			this.publicShareStatus = publicShareStatus;
		}

		public String getSig() {
			return sig;
		}
		
		public void setSig(String sig) {
			this.sig = sig;
		}
		
		/**
		 * Any status other than "none", "" included, counts as shared.
		 */
		public boolean isShared() {
			return !( publicShareStatus.equals("none") );
		}
		
		public boolean isTagAlbum() {
			return this instanceof TagAlbum;
		}
		
		/**
		 * The key is the id if non-empty, else the dir (prefixed for smart albums), else the name.
		 * Example: no id, dir "trip", smart gives "[__smart_album__]:trip".
		 */
		public String getAlbumMapKey(){
			if(!StringUtils.isEmpty(getId())) return getId();
			else if(!StringUtils.isEmpty(getDir())) {
				if (isSmartAlbum())
					return "[__smart_album__]:" + getDir();
				else
					return getDir();
			} 
			else
				return getName();
		}


	}

	/**
	 * An Album that also remembers the tag type string it was built from; tagAlbumFromVo creates
	 * it, and isTagAlbum checks for it.
	 */
	public static class TagAlbum extends Album implements Serializable {
		
		private static final long serialVersionUID = -6834348370605573921L;
		private String tagType;
		
		public TagAlbum(String tagType) {
			super();
			this.tagType = tagType;
		}
		
		public String getTagType() {
			return tagType;
		}
		
		public void setTagType(String tagType) {
			this.tagType = tagType;
		}

	}
	
	/**
	 * A Media item with pixel resolution, file size in bytes and EXIF details.
	 */
	public static class Photo extends Media implements Serializable {

		private static final long serialVersionUID = 6446733401998631176L;

		private int resolutionX;
		private int resolutionY;
		private long size;
		private PhotoExifInfo photoExif;
		
		/** creates an empty Photo */
		public Photo() {
			this("", "");
		}

		public Photo(String title, String desc) {
			// All thumbnails start blank, with no GPS position and zero resolution.
			this(title, desc, "", 0, 0, "", "", new Thumb(), new Thumb(),
					new Thumb(), new Thumb(), new Thumb(), new GPSInfo(), "", "");
		}
		
		public Photo(String title, String desc, String name, int resolutionX,
				int resolutionY, String timeTaken, String timeCreate,
				Thumb thumbSmall, Thumb thumbMedium, Thumb thumbbig,
				Thumb thumbLarge, Thumb thumbxLarge, GPSInfo gpsInfo, String JSONString, String originIP) {

			super(title, desc, name, thumbSmall, thumbMedium, thumbbig,
					thumbLarge, thumbxLarge, gpsInfo, JSONString, originIP);

			this.resolutionX = resolutionX;
			this.resolutionY = resolutionY;
			// The time strings go straight into the Media fields; the timestamps are filled only
			// by the Util setters.
			this.timeTaken = timeTaken;
			this.timeCreate=timeCreate;

		}

		/**
		 * super reads ImageItem's and Media's parts, the rating included, before this class's
		 * fields.
		 */
		public Photo(Parcel in) {
			super(in);
			readFromParcel(in);

		}

		@Override
		public int describeContents() {
			return super.describeContents();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Must match readFromParcel: two resolutions, timeTaken, then size. timeCreate and
			// photoExif are not written.
			super.writeToParcel(dest, flags);
			dest.writeInt(resolutionX);
			dest.writeInt(resolutionY);
			dest.writeString(timeTaken);
			dest.writeLong(size);
		}

		private void readFromParcel(Parcel in) {
			resolutionX = in.readInt();
			resolutionY = in.readInt();
			timeTaken = in.readString();
			size = in.readLong();

		}

		public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
			@Override
			public Photo createFromParcel(Parcel in) {
				return new Photo(in);
			}

			@Override
			public Photo[] newArray(int size) {
				return new Photo[size];
			}
		};

		/**
		 * Creates a Photo object form JSONObject
		 * 
		 * @return the corresponding Photo
		 */
		public static Photo fromJSON(Context context, JSONObject json, String originIP)
				throws JSONException {

			String title = json.has("title") && !json.isNull("title") ? json
					.getString("title") : "";
			String desc = json.has("desc") && !json.isNull("desc") ? json
					.getString("desc") : "";
			int resolutionX = json.has("resolutionx")
					&& !json.isNull("resolutionx") ? json
					.getInt("resolutionx") : 0;
			int resolutionY = json.has("resolutiony")
					&& !json.isNull("resolutiony") ? json
					.getInt("resolutiony") : 0;
			String timeTaken = json.has("timetaken") && !json.isNull("timetaken") ?
					json.getString("timetaken") : "";
			// The epoch string "1970-01-01 00:00:00" is treated as having no date and becomes "".
			if (timeTaken.equals("1970-01-01 00:00:00")) {
				timeTaken = "";
			}
			// A present, non-null "timecreate" replaces timeTaken entirely, even when "timetaken"
			// was set; the Photo's own timeCreate is passed "".
			if (json.has("timecreate") && !json.isNull("timecreate")) {
				timeTaken = json.getString("timecreate");
				if (timeTaken.equals("1970-01-01 00:00:00")) {
					timeTaken = "";
				}
			}
			Thumb bigCover = json.has("bigCover") ? Thumb.fromJSON(context, json.getJSONObject("bigCover"), originIP)
					: new Thumb();
			Thumb cover = json.has("cover") ? Thumb
					.fromJSON(context, json.getJSONObject("cover"), originIP) : new Thumb();

			// Same fallback as in Album.itemFromJSON: bigCover if it has a URL, else a copy of
			// cover.
			Thumb medium = bigCover;
            if(TextUtils.isEmpty(bigCover.getUrl()))
                medium = new Thumb(cover.getUrl(), cover.getCachePath(),
                    cover.getWidth(), cover.getHeight(), originIP);


            // "path" becomes the Photo's name.
            String path = json.has("path") ? json.getString("path") : "";
			Thumb bigThumb = json.has("bigThumb") ? Thumb.fromJSON(context, json.getJSONObject("bigThumb"), originIP)
					: new Thumb();
			Thumb largeThumb = json.has("largeThumb") ? Thumb.fromJSON(context,
					json.getJSONObject("largeThumb"), originIP) : new Thumb();
			Thumb xLargeThumb = json.has("xLargeThumb") ? Thumb.fromJSON(context,
					json.getJSONObject("xLargeThumb"), originIP) : new Thumb();

			// A present, non-null "GPSInfo" object marks the GPS position as set; otherwise the
			// position stays unset.
			GPSInfo gpsInfo = (json.has("GPSInfo") && !json.isNull("GPSInfo")) ? GPSInfo
					.fromJSON(context, json.getJSONObject("GPSInfo")) : new GPSInfo();

			Photo photo = new Photo(title, desc, path, resolutionX,
					resolutionY, timeTaken, "", cover, medium, bigThumb,
					largeThumb, xLargeThumb, gpsInfo, json.toString(), originIP);
			return photo;
		}

		/**
		 * Creates a Photo object form VO object
		 * 
		 * @return the corresponding Photo
		 */
		public static Photo photofromVo(Context context, BasicItem item, String originIP) {
			// Builds a Photo from a value object; a null title, name or description becomes "".
			Photo result = new Photo();

			BasicItem.ItemInfo info = item.getInfo();

			String sig = null;
			
			result.setId(item.getId());
			result.setTitle(info.getTitle() == null ? "" : info.getTitle());
			result.setName(info.getName() == null ? "" : info.getName());

			String desc = info.getDescription();
			result.setDesc(desc != null ? desc : "");

			result.setResolutionX(info.getResolutionx());
			result.setResolutionY(info.getResolutiony());
			result.setRating(info.getRating());
			// These setters also parse the strings into timestamps; see Media.setTimeTakenUtil.
			result.setTimeTakenUtil(info.getTakendate());
	        result.setTimeCreateUtil(info.getCreatedate());
			result.setSize(info.getSize());
			
			if ( item.getAdditional() != null ) {
				sig = item.getAdditional().getThumbMTime();
				
				// photoExifInfofromVo accepts null and then returns empty EXIF details. The GPS
				// position is set only when the EXIF block carries one.
				BasicItem.PhotoExif photoExif = item.getAdditional().getPhotoExif();
				result.setPhotoExifInfo(PhotoExifInfo.photoExifInfofromVo(photoExif));
								
				if ( photoExif != null ) {
					BasicItem.Gps gps = photoExif.getGps();
					if ( gps != null ) {
						result.setGpsInfo(new GPSInfo(true, gps.getLat(), gps.getLng()));
					}
				}
				result.setFile_location(item.getAdditional().getFile_location());

			}
			
			// Offline items use stored local thumbnail paths; online ones build them from the
			// status and sig.
			if(item instanceof OfflineBasicItem) {
			    result.setOfflineThumbs(item.getThumbnailStatus(), ((OfflineBasicItem) item).getOfflinePaths());
		    } else {
		        result.setThumbs(item.getThumbnailStatus(), sig);
		    }

			// keep basic item
			result.setOriginalBasicItem(item);
			result.setPublicShareUrl(item.getPublicShareUrl());
			result.setThumbStatus(item.getThumbnailStatus());
			result.setOriginIP(originIP);
			return result;
		}

		@Override
		public ItemType getItemType() {
			return ItemType.PHOTO;
		}

		/**
		 * Returns "" unless both sides are positive. For example, 4000 and 3000 give "4000 x
		 * 3000".
		 */
		public String getResolution() {
			String result = "";
			if (resolutionX > 0 && resolutionY > 0) {
				result = resolutionX + " x " + resolutionY;
			}

			return result;
		}
		
		public long getSize() {
			return size;
		}
		
		public String getSizeInKB() {
			// Adding 512 before integer division rounds to the nearest KB: 1535 bytes gives
			// 2047/1024 = 1 KB, and 1536 bytes gives 2048/1024 = 2 KB.
			long size_kb = (size + 512) / 1024; //round to nearest
			return String.format("%d KB", size_kb);
		}
		public int getResolutionX() {
			return resolutionX;
		}

		public void setResolutionX(int resolutionX) {
			this.resolutionX = resolutionX;
		}

		public int getResolutionY() {
			return resolutionY;
		}

		public void setResolutionY(int resolutionY) {
			this.resolutionY = resolutionY;
		}

		public void setSize(long size) {
			this.size = size;
		}	
		
		public PhotoExifInfo getPhotoExifInfo() {
			return photoExif;
		}
			
		public void setPhotoExifInfo(PhotoExifInfo photoExif) {
			this.photoExif = photoExif;	
		}
	}

	/**
	 * A Media item with a default stream URL, optional alternative links (from JSON), and stream
	 * qualities plus codec data (from value objects) used to pick a stream by bias.
	 */
	public static class Video extends Media implements Serializable {

		private static final long serialVersionUID = 1990796975529037460L;

		private long size;

		private String videoUrl;
		private String duration;
		/**
		 * Null unless the LinkedList constructor or setVideoLink supplied links; when it is null,
		 * the URL choice falls back to videoUrl.
		 */
		List<VideoLink> videoLink = null;
		
		/**
		 * Set by videoFromVo. setVideoQuality reads videoCodec, so the codec must be set first.
		 */
		private List<BasicItem.VideoQuality> videoQuality = null;
		private BasicItem.VideoCodec videoCodec = null; 
		
		/** creates an empty Video */
		public Video() {
			this("", "");
		}
		
		public Video(String title, String desc) {
			this(title, desc, "", 0, 0, "", "", new Thumb(), new Thumb(),
					new Thumb(), new Thumb(), new Thumb(), "", new GPSInfo(), "", "");
		}

		public Video(String title, String desc, String name, int resolutionX,
				int resolutionY, String timeTaken, String timeCreate,
				Thumb thumbSmall, Thumb thumbMedium, Thumb thumbBig,
				Thumb thumbLarge, Thumb thumbxLarge, String videoUrl,
				GPSInfo gpsInfo, String JSONString, String originIP) {
			// Delegates with no alternative links, so videoLink stays null.
			this(title, desc, name, resolutionX, resolutionY, timeTaken,
					timeCreate, thumbSmall, thumbMedium, thumbBig, thumbLarge,
					thumbxLarge, videoUrl, gpsInfo, JSONString, null, originIP);

		}

		public Video(String title, String desc, String name, int resolutionX,
				int resolutionY, String timeTaken, String timeCreate,
				Thumb thumbSmall, Thumb thumbMedium, Thumb thumbBig,
				Thumb thumbLarge, Thumb thumbxLarge, String videoUrl,
				GPSInfo gpsInfo, String JSONString,
				LinkedList<VideoLink> videoLinks, String originIP) {

			super(title, desc, name, thumbSmall, thumbMedium, thumbBig,
					thumbLarge, thumbxLarge, gpsInfo, JSONString, originIP);
			// use the file name without its extension as title
			if (title.length() == 0)
				setTitle(Util.getFileNameNoExtensionFromPath(name));
			
			this.timeTaken = timeTaken;
			this.timeCreate = timeCreate;
			this.videoUrl = videoUrl;
			this.videoLink = videoLinks;
			// duration starts as "" and is set later by videoFromVo.
			this.duration = "";
		}

		/**
		 * super reads the ImageItem and Media parts before this class's fields.
		 */
		public Video(Parcel in) {
			super(in);
			readFromParcel(in);

		}

		@Override
		public int describeContents() {
			return super.describeContents();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			// Must match readFromParcel: timeTaken, videoUrl, then size. The links, qualities,
			// codec and duration are not written.
			dest.writeString(timeTaken);
			dest.writeString(videoUrl);
			dest.writeLong(size);
		}

		private void readFromParcel(Parcel in) {
			timeTaken = in.readString();
			videoUrl = in.readString();
			size = in.readLong();
		}

		public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
			@Override
			public Video createFromParcel(Parcel in) {
				return new Video(in);
			}

			@Override
			public Video[] newArray(int size) {
				return new Video[size];
			}
		};

		/**
		 * Creates a Video object form JSONObject
		 * 
		 * @return the corresponding Video
		 */
		public static Video fromJSON(Context context, JSONObject json, String originIP)
				throws JSONException {

			LinkedList<VideoLink> videoLinks = new LinkedList<VideoLink>();
			// "path" is used as the name and is also the source of the fallback title.
			String mName = json.has("path") ? json.getString("path") : "";
			// without a title, use the file name without its extension
			String mTitle = (json.has("title") && !json.isNull("title")) ?
					json.getString("title"):"";
	
			if(mTitle.length()==0)
				mTitle=Util.getFileNameNoExtensionFromPath(mName);
			String desc = (json.has("desc") && !json.isNull("desc")) ?
					json.getString("desc") : "";
			int resolutionX = (json.has("resolutionx") && !json
					.isNull("resolutionx")) ? json.getInt("resolutionx") : 0;
			int resolutionY = (json.has("resolutiony") && !json
					.isNull("resolutiony")) ? json.getInt("resolutiony") : 0;
					
			String timeTaken = (json.has("timetaken") && !json
					.isNull("timetaken")) ? json.getString("timetaken") : "";
			// Both time strings turn the epoch value "1970-01-01 00:00:00" into "".
			if (timeTaken.equals("1970-01-01 00:00:00")) {
				timeTaken = "";
			}
			
			String timeCreate = (json.has("timecreate") && !json
					.isNull("timecreate")) ? json.getString("timecreate") : "";
			if (timeCreate.equals("1970-01-01 00:00:00")) {
				timeCreate = "";
			}

			Thumb bigCover = json.has("bigCover") ? Thumb.fromJSON(context,
					json.getJSONObject("bigCover"), originIP) : new Thumb();
			Thumb cover = json.has("cover") ? Thumb.fromJSON(context,
					json.getJSONObject("cover"), originIP) : new Thumb();
			Thumb bigThumb = json.has("bigThumb") ? Thumb.fromJSON(context,
					json.getJSONObject("bigThumb"), originIP) : new Thumb();
			Thumb largeThumb = json.has("largeThumb") ? Thumb.fromJSON(
					context, json.getJSONObject("largeThumb"), originIP) : new Thumb();
			Thumb xLargeThumb = json.has("xLargeThumb") ? Thumb.fromJSON(
					context, json.getJSONObject("xLargeThumb"), originIP)
					: new Thumb();
			// The default stream URL comes from "video"."src" and is "" when absent.
			String videoUrl = "";
			if (json.has("video")) {
				JSONObject video = json.getJSONObject("video");
				videoUrl = video.has("src") ? video.getString("src") : "";
			}
			// Each "videos" entry is parsed by VideoLink.parseFromJson, and entries it returns as
			// null are dropped.
			if (json.has("videos")) {
				JSONArray videoLinksArray = json
						.getJSONArray("videos");
				VideoLink videoLinkParse;

				for (int i = 0; i < videoLinksArray.length(); i++) {
					JSONObject tempObject = videoLinksArray.getJSONObject(i);
					videoLinkParse = VideoLink.parseFromJson(tempObject);
					if (videoLinkParse != null)
						videoLinks.add(videoLinkParse);
				}
			}
			GPSInfo gpsInfo = json.has("GPSInfo") && !json.isNull("GPSInfo") ? GPSInfo
					.fromJSON(context, json.getJSONObject("GPSInfo")) : new GPSInfo();

			// The links constructor is used only when at least one link parsed; otherwise
			// videoLink stays null. cover becomes the small thumbnail and bigCover the medium one,
			// with no fallback.
			Video video = videoLinks.size() > 0 ? new Video(mTitle, desc, mName, resolutionX, resolutionY, timeTaken,
					timeCreate, cover, bigCover, bigThumb, largeThumb,
					xLargeThumb, videoUrl, gpsInfo, json.toString(), videoLinks, originIP)
					: new Video(mTitle, desc, mName, resolutionX, resolutionY,
							timeTaken, timeCreate, cover, bigCover, bigThumb, largeThumb,
							xLargeThumb, videoUrl, gpsInfo, json.toString(), originIP);

			return video;
		}

		/**
		 * Creates a Video object form VO object
		 * 
		 * @return the corresponding Video
		 */
		public static Video videoFromVo(Context context, BasicItem basicItem, String originIP) {
			// Builds a Video from a value object, taking the text, rating, times and size from the
			// item info.
			Video result = new Video();

			BasicItem.ItemInfo info = basicItem.getInfo();

			String sig = null;
			
			result.setId(basicItem.getId());
			result.setTitle(info.getTitle());
			result.setName(info.getName());
			result.setDesc(info.getDescription());
			result.setRating(info.getRating());

			result.setTimeTakenUtil(info.getTakendate());
	        result.setTimeCreateUtil(info.getCreatedate());
	        
			result.setSize(info.getSize());
			
			// Offline items keep the stored duration as it is. Online ones split it on spaces,
			// read the first token as seconds and format it with Util.getHMSFromSecond; for
			// example "125 sec" reads 125. A non-numeric token leaves the duration "".
			if(basicItem instanceof OfflineBasicItem)
			    result.setDuration(info.getDuration());
			else {
			    String[] duration = info.getDuration().split(" ");
			    String durationDesc = "";
			    try {
			        durationDesc = Util.getHMSFromSecond(Long.valueOf(duration[0]));
			    } catch (NumberFormatException e) {
			        e.printStackTrace();
			    }
			    result.setDuration(durationDesc);
            }
			if ( basicItem.getAdditional() != null ) {
				sig = basicItem.getAdditional().getThumbMTime();
				
				// The codec must be set before setVideoQuality, which reads it to add the current
				// stream's entry.
				BasicItem.VideoCodec codec = basicItem.getAdditional().getVideoCodec();
				result.setVideoCodec(codec);
				List<BasicItem.VideoQuality> videoQuality = basicItem.getAdditional().getVideoQuality();
				result.setVideoQuality(videoQuality);
				result.setFile_location(basicItem.getAdditional().getFile_location());
			}
			if(basicItem instanceof OfflineBasicItem) {
                result.setOfflineThumbs(basicItem.getThumbnailStatus(), ((OfflineBasicItem) basicItem).getOfflinePaths());
            } else {
                result.setThumbs(basicItem.getThumbnailStatus(), sig);
            }
			// keep basic item
			result.setOriginalBasicItem(basicItem);
			result.setPublicShareUrl(basicItem.getPublicShareUrl());
			
			// The GPS position comes from the item info, not from the additional block as for
			// photos.
			com.zalvono.dsphoto.vos.BasicItem.Gps gps = basicItem.getInfo().getGps();
			if ( gps != null ) {
				result.setGpsInfo(new GPSInfo(true, gps.getLat(), gps.getLng()));
			}
			
			result.setThumbStatus(basicItem.getThumbnailStatus());
			result.setOriginIP(originIP);
			
			return result;
		}

		@Override
		public ItemType getItemType() {
			return ItemType.VIDEO;
		}

		public String getVideoUrl() {
			return videoUrl;
		}

		/**
		 * Five format types count as MP4 for the offline preference.
		 */
		private boolean isMP4Link(VideoLink video) {
			return (video.getType() == VideoFormatType.MP4_HQ
					|| video.getType() == VideoFormatType.MP4_MQ
					|| video.getType() == VideoFormatType.MP4_LQ
					|| video.getType() == VideoFormatType.MP4_MOBILE 
					|| video.getType() == VideoFormatType.ORIGIN_H264);

		}
		
		/**
		 * Get the video url for the quality bias.
		 * Uses the mp4 sources first if asked, falling back to all sources.
		 * @param qualityBias
		 * @param offline: prefer mp4 sources
		 * @return the video url
		 */
		public String getBiasVideoUrl(Common.QualityBias qualityBias, boolean offline){
			if(!offline)
				return getBiasVideoUrl(qualityBias);
			
			// Offline mode tries the MP4 links first. If there are none, or the choice among them
			// is an empty URL, the full link list is used instead.
			List<VideoLink> offlineSrcVideoLinks = new ArrayList<VideoLink>();
			
			if (videoLink != null) {
				for(VideoLink video : videoLink) {
					if (isMP4Link(video)) {
						offlineSrcVideoLinks.add(video);
					}
				}
			}	
			if (offlineSrcVideoLinks.size() > 0) {
				String temp_url= getBiasVideoUrl(qualityBias, offlineSrcVideoLinks);
				if(!temp_url.isEmpty())
					return temp_url;
				else
					return getBiasVideoUrl(qualityBias);
			}
			else return getBiasVideoUrl(qualityBias);
		}
		
	
		/**
		 * Uses the links stored on this Video.
		 */
		String getBiasVideoUrl(Common.QualityBias qualityBias) {
			return getBiasVideoUrl(qualityBias, videoLink);
		}

		/**
		 * A null or empty list gives videoUrl. QUALITY picks the highest bitrate and SPEED the
		 * lowest, with the earliest link winning ties. Any other bias picks the highest bitrate
		 * below 1500000, else the highest below 2500000, else the highest overall. For example,
		 * bitrates 800000, 2000000 and 3000000 give 800000; 2000000 and 3000000 give 2000000;
		 * 3000000 and 4000000 give 4000000.
		 */
		String  getBiasVideoUrl(Common.QualityBias qualityBias, List<VideoLink> videoLink) {

			if (videoLink == null || videoLink.size() == 0)
				return this.videoUrl;

			if (Common.QualityBias.QUALITY == qualityBias) {
				VideoLink videoHightestBitrate = videoLink.get(0);
				for (VideoLink v : videoLink) {
					if (v.getBitrate() > videoHightestBitrate.getBitrate()) {
						videoHightestBitrate = v;
					}
				}
				return videoHightestBitrate.getURL();

			} else if (Common.QualityBias.SPEED == qualityBias) {
				VideoLink videoLowestBitrate = videoLink.get(0);
				for (VideoLink v : videoLink) {
					if (v.getBitrate() < videoLowestBitrate.getBitrate()) {
						videoLowestBitrate = v;
					}
				}
				return videoLowestBitrate.getURL();

			} else {
				VideoLink video1500kbps = null;
				VideoLink video2500kbps = null;
				VideoLink videoHightestBitrate = videoLink.get(0);

				for (VideoLink v : videoLink) {

					// Any link below 1500000 is also below 2500000, so the second candidate
					// matters only when nothing is below 1500000.
					if (1500000L > v.getBitrate()) {
						if (video1500kbps == null
								|| video1500kbps.getBitrate() < v.getBitrate()) {
							video1500kbps = v;
						}
					}

					if (2500000L > v.getBitrate()) {
						if (video2500kbps == null
								|| video2500kbps.getBitrate() < v.getBitrate()) {

							video2500kbps = v;
						}
					}
					if (videoHightestBitrate.getBitrate() < v.getBitrate()) {
						videoHightestBitrate = v;
					}

				}

				if (video1500kbps != null)
					return video1500kbps.getURL();
				else if (video2500kbps != null)
					return video2500kbps.getURL();
				else
					return videoHightestBitrate.getURL();
			}

		}

		/**
		 * Get the video id for the quality bias.
		 * Uses the mp4 sources first if asked, falling back to all sources.
		 * @param qualityBias
		 * @param offline: prefer mp4 sources
		 * @return the video id
		 */
		public String getBiasVideoId(Common.QualityBias qualityBias, boolean offline){
			// The offline path reads videoQuality directly, so it must be set first. Entries whose
			// container is "mp4" are preferred when there are any.
			if(!offline)
				return getBiasVideoId(qualityBias);
			
			List<BasicItem.VideoQuality> newVideoQuality = new ArrayList<BasicItem.VideoQuality>();
			
			for(BasicItem.VideoQuality quality : videoQuality){
				if(quality.getContainer().equals("mp4")){
					newVideoQuality.add(quality);
				}
			}
			
			if (newVideoQuality.size() > 0) {
				return getBiasVideoId(qualityBias, newVideoQuality);
			} else
				return getBiasVideoId(qualityBias);

		}
		
		String getBiasVideoId(Common.QualityBias qualityBias) {
			return getBiasVideoId(qualityBias, videoQuality);
		}
		
		/**
		 * Uses the same selection rules as getBiasVideoUrl, with stream ids. It returns null for a
		 * null or empty list. Choosing the entry that setVideoQuality adds for the current stream
		 * also returns null, since that entry's id is null.
		 */
		String  getBiasVideoId(Common.QualityBias qualityBias, List<BasicItem.VideoQuality> videoQuality) {
			if (videoQuality == null || videoQuality.size() == 0)
				return null;

			if (Common.QualityBias.QUALITY == qualityBias) {
				BasicItem.VideoQuality videoHightestBitrate = videoQuality.get(0);
				for (BasicItem.VideoQuality v : videoQuality) {
					if (v.getVideoBitrate() > videoHightestBitrate.getVideoBitrate()) {
						videoHightestBitrate = v;
					}
				}
				return videoHightestBitrate.getId();

			} else if (Common.QualityBias.SPEED == qualityBias) {
				BasicItem.VideoQuality videoLowestBitrate = videoQuality.get(0);
				for (BasicItem.VideoQuality v : videoQuality) {
					if (v.getVideoBitrate() < videoLowestBitrate.getVideoBitrate()) {
						videoLowestBitrate = v;
					}
				}
				return videoLowestBitrate.getId();

			} else {
				BasicItem.VideoQuality video1500kbps = null;
				BasicItem.VideoQuality video2500kbps = null;
				BasicItem.VideoQuality videoHightestBitrate = videoQuality.get(0);

				for (BasicItem.VideoQuality v : videoQuality) {

					if (1500000L > v.getVideoBitrate()) {
						if (video1500kbps == null
								|| video1500kbps.getVideoBitrate() < v.getVideoBitrate()) {
							video1500kbps = v;
						}
					}

					if (2500000L > v.getVideoBitrate()) {
						if (video2500kbps == null
								|| video2500kbps.getVideoBitrate() < v.getVideoBitrate()) {

							video2500kbps = v;
						}
					}
					if (videoHightestBitrate.getVideoBitrate() < v.getVideoBitrate()) {
						videoHightestBitrate = v;
					}

				}

				if (video1500kbps != null)
					return video1500kbps.getId();
				else if (video2500kbps != null)
					return video2500kbps.getId();
				else
					return videoHightestBitrate.getId();
			}

		}
		
		/**
		 * Reads the resolution from the codec; the result is "" when there is no codec or either
		 * side is not positive.
		 */
		public String getResolution() {
			String result = "";
			
			if(videoCodec != null){
				int x = videoCodec.getResolutionX();
				int y = videoCodec.getResolutionY();
				
				if (x > 0 && y > 0) {
					result = x + " x " + y;
				}
			}

			return result;
		}
		
		/**
		 * Returns "" when no codec has been set.
		 */
		public String getContainer() {
			if(videoCodec != null){
				return videoCodec.getContainer();
			}
			
			return "";
		}

		public long getSize() {
			return size;
		}
		
		public String getSizeInKB() {
			long size_kb = (size + 512) / 1024; //round to nearest
			return String.format("%d KB", size_kb);
		}
		public void setSize(long size) {
			this.size = size;
		}
		
		public List<BasicItem.VideoQuality> getVideoQuality(){
			return videoQuality;
		}
		
		/**
		 * Copies the given list into a new ArrayList, then adds one entry for the current stream,
		 * using the codec's bitrate and container and a null id. Two qualities in therefore give
		 * three entries. The list must be non-null and videoCodec must already be set.
		 */
		public void setVideoQuality(List<BasicItem.VideoQuality> videoQuality){
			this.videoQuality = new ArrayList<BasicItem.VideoQuality>(videoQuality);
			
			BasicItem.VideoQuality currentStream = new BasicItem.VideoQuality();
			currentStream.setVideoBitrate(videoCodec.getVideoBitRate());
			currentStream.setContainer(videoCodec.getContainer());
			currentStream.setId(null);
			this.videoQuality.add(currentStream);
		}
		
		public BasicItem.VideoCodec getVideoCodec(){
			return videoCodec;
		}
		
		public void setVideoCodec(BasicItem.VideoCodec videoCodec){
			this.videoCodec = videoCodec;
		}

		public String getDuration() {
			return duration;
		}

		public void setDuration(String duration) {
			this.duration = duration;
		}

		public void setVideoUrl(String url) {
			this.videoUrl = url;
		}

		public List<VideoLink> getVideoLink() {
			return videoLink;
		}

        public void setVideoLink(List<VideoLink> videoLink) {
            this.videoLink = videoLink;
        }
	}

	/**
	 * Shared base of Photo and Video: the display time strings, their timestamps and the rating.
	 */
	public abstract static class Media extends ImageItem implements
			Serializable {

		/**
		 * The rating stays at this value until setRating is called.
		 */
		public static final int RATING_NOT_EXIST = -1;
		String timeTaken;
		String timeCreate;
		
		/**
		 * Milliseconds from Date.getTime, or 0 when the date is empty or cannot be parsed.
		 */
		long timeTakenTimeStamp;
        long timeCreateTimeStamp;

		private int rating = RATING_NOT_EXIST;

		public Media(String title, String desc, String name,
				Thumb thumbSmall, Thumb thumbMedium, Thumb thumbBig,
				Thumb thumbLarge, Thumb thumbxLarge, GPSInfo gpsInfo, String JSONString, String originIP) {
			super(title, desc, name, thumbSmall, thumbMedium, thumbBig,
					thumbLarge, thumbxLarge, gpsInfo, JSONString, originIP);

		}

		public Media(Parcel in) {
			super(in);
			readFromParcel(in);
		}

		public void setRating(int rating) {
			this.rating = rating;
		}

		public int getRating() {
			return rating;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The rating follows ImageItem's part, and subclasses then write their own fields
			// after it.
			super.writeToParcel(dest, flags);
			dest.writeInt(rating);
		}

		private void readFromParcel(Parcel in) {
			rating = in.readInt();
		}
		
		/**
		 * An empty value gives timestamp 0 and the localized "none". Otherwise the string is
		 * parsed as "yyyy-MM-dd HH:mm:ss" in the default locale and time zone. A parse failure
		 * gives timestamp 0 but keeps the raw string. The epoch string keeps its parsed timestamp
		 * but is shown as "none".
		 */
		void setTimeTakenUtil(String value) {
		    if (TextUtils.isEmpty(value)) {
			    setTimeTakenTimeStamp(0);
			    timeTaken = App.getContext().getString(R.string.none);
			} else {
			    // A new formatter is made on each call, so no SimpleDateFormat instance, which is
			    // not thread-safe, is shared.
			    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	            try {
	                Date date = simpleDateFormat.parse(value);
	                setTimeTakenTimeStamp(date.getTime());
	            } catch (ParseException e) {
	                setTimeTakenTimeStamp(0);
	            }
	            timeTaken = "1970-01-01 00:00:00".equals(value) ? App.getContext().getString(R.string.none) : value;
			}
		}

		/**
		 * Plain setter; the timestamp is not updated.
		 */
		public void setTimeTaken(String timeTaken) {
			this.timeTaken = timeTaken;
		}


		/**
		 * Same rules as setTimeTakenUtil, applied to the create time and its timestamp.
		 */
		public void setTimeCreateUtil(String value) {
	        if (TextUtils.isEmpty(value)) {
	            setTimeCreateTimeStamp(0);
	            timeCreate = App.getContext().getString(R.string.none);
	        } else {
	            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	            try {
	                Date date = simpleDateFormat.parse(value);
	                setTimeCreateTimeStamp(date.getTime());
	            } catch (ParseException e) {
	                setTimeCreateTimeStamp(0);
	            }
	            timeCreate = "1970-01-01 00:00:00".equals(value) ? App.getContext().getString(R.string.none) : value;
	        }
	    }

		/**
		 * Plain setter; the timestamp is not updated.
		 */
		public void setTimeCreate(String timeCreate) {
			this.timeCreate = timeCreate;
		}

		public String getTimeTaken() {
			return timeTaken;
		}

		public String getTimeCreate() {
		    return timeCreate;
		}

        /**
         * Get media taken timestamp.
         * @return media's taken timestamp
         */
        public long getTimeTakenTimeStamp() {
            return timeTakenTimeStamp;
        }

        /**
         * Set media taken timestamp
         * @param value
         * The value that update media's taken timestamp
         */
        public void setTimeTakenTimeStamp(long value) {
            this.timeTakenTimeStamp = value;
        }

        /**
         * Get media create timestamp.
         * @return media's create timestamp
         */
        public long getTimeCreateTimeStamp() {
            return timeCreateTimeStamp;
        }

        /**
         * Set media create timestamp
         * @param value
         * The value that update media's create timestamp
         */
        public void setTimeCreateTimeStamp(long value) {
            this.timeCreateTimeStamp = value;
        }
	}

	/**
	 * One thumbnail: its URL, a local cache path derived from it, its pixel size and the origin IP
	 * it belongs to.
	 */
	public static class Thumb implements Parcelable, Serializable {

		private static final long serialVersionUID = -5571285682487881917L;

		private String url;
		private String cachePath;
		private int width;
		private int height;
		private String originIP;

		/** creates an empty Thumb */
		public Thumb() {
			this("", "", 0, 0, "");
		}
		
		public Thumb(String url, String cachePath, int width, int height, String originIP) {
			this.url = url;
			this.cachePath = cachePath;
			this.width = width;
			this.height = height;
			this.originIP = originIP;
		}

		/**
		 * Reads the fields in the exact order writeToParcel writes them.
		 */
		public Thumb(Parcel in) {

			url = in.readString();
			cachePath = in.readString();
			width = in.readInt();
			height = in.readInt();
			originIP = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {

			dest.writeString(url);
			dest.writeString(cachePath);
			dest.writeInt(width);
			dest.writeInt(height);
			dest.writeString(originIP);
		}

		public static final Parcelable.Creator<Thumb> CREATOR = new Parcelable.Creator<Thumb>() {
			@Override
			public Thumb createFromParcel(Parcel in) {
				return new Thumb(in);
			}

			@Override
			public Thumb[] newArray(int size) {
				return new Thumb[size];
			}
		};

		/**
		 * Create an new Thumb instance from a JSONObject
		 * 
		 * @param context
		 * @param json
		 * @return the new Thumb instance
		 * @throws JSONException
		 */
		static Thumb fromJSON(Context context, JSONObject json, String originIP)
				throws JSONException {

			// A missing "src" gives "". The cache path is derived from the URL and originIP by
			// CacheUtils.getCacheFilePath, while Album.setThumbs uses
			// getCacheFilePathForPhotoStationThumb instead.
			String url = json.has("src") ? json.getString("src") : "";

			String cachePath = CacheUtils.getCacheFilePath(url, originIP);

			// A missing width or height gives 0.
			int width = json.has("width") ? json.getInt("width") : 0;
			int height = json.has("height") ? json.getInt("height") : 0;

			Thumb thumb = new Thumb(url, cachePath, width, height, originIP);
			return thumb;
		}

		public String getUrl() {
			return url;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public void setUrl(String url){
		    this.url = url;
		}
		
		public void setCachePath(String path){
		    this.cachePath = path;
		}
		
	    public void setWidth(int width){
	        this.width = width;
	    }
	    
	    public void setHeight(int height){
	        this.height = height;
	    }

		public String getCachePath() {
			return cachePath;
		}

		public String getOriginIP() {
			return originIP;
		}
		
		public void setOriginIP(String originIP) {
			this.originIP = originIP;
		}

		public static long getSerialVersionUID() {
			return serialVersionUID;
		}
	}

	/**
	 * isGpsSet tells a real position at 0,0 apart from no position at all.
	 */
	public static class GPSInfo implements Parcelable, Serializable {
		private boolean isGpsSet;
		private double latitude;
		private double longitude;

		private static final long serialVersionUID = -4125149374232731150L;

		/**
		 * Reads the set flag as a one-element array, then latitude and longitude, in the order
		 * writeToParcel writes them.
		 */
		public GPSInfo(Parcel in) {
			boolean[] temp = new boolean[1];
			in.readBooleanArray(temp);
			isGpsSet = temp[0];
			latitude = in.readDouble();
			longitude = in.readDouble();

		}

		/**
		 * No position: the flag is false and both coordinates are 0.
		 */
		public GPSInfo() {
			this(false, 0, 0);
		}

		public GPSInfo(boolean isGpsSet, double latitude, double longitude) {
			this.isGpsSet = isGpsSet;
			this.latitude = latitude;
			this.longitude = longitude;
		}

		/**
		 * Create an new GPSInfo instance from a JSONObject
		 * 
		 * @param context
		 * @param json
		 * @return the new GPSInfo instance
		 * @throws JSONException
		 */
		static GPSInfo fromJSON(Context context, JSONObject json)
				throws JSONException {

			// Both "lat" and "lng" are required; getDouble throws JSONException when either is
			// missing or not numeric. Any parsed object counts as set.
			double latitude = json.getDouble("lat");
			double longitude = json.getDouble("lng");

			GPSInfo gpsInfo = new GPSInfo(true, latitude, longitude);
			return gpsInfo;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {

			dest.writeBooleanArray(new boolean[] { isGpsSet });
			dest.writeDouble(latitude);
			dest.writeDouble(longitude);
		}

		public static final Parcelable.Creator<GPSInfo> CREATOR = new Parcelable.Creator<GPSInfo>() {
			@Override
			public GPSInfo createFromParcel(Parcel in) {
				return new GPSInfo(in);
			}

			@Override
			public GPSInfo[] newArray(int size) {
				return new GPSInfo[size];
			}
		};

		public boolean isGpsSet() {
			return isGpsSet;
		}

		public void setIsGpsSet(boolean isGpsSet) {
			this.isGpsSet = isGpsSet;
		}

		public double getLatitude() {
			return latitude;
		}

		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public void setLongitude(double longtitude) {
			this.longitude = longtitude;
		}

		public String getText() {
			// Rounds to three decimals in the default format locale: 25.03361 and 121.56497 give
			// "(25.034, 121.565)".
			return String.format("(%.3f, %.3f)", getLatitude(), getLongitude());
		}

		public LatLng getGeoPoint() {
			return new LatLng(getLatitude(), getLongitude());
		}
	}

	/**
	 * Camera EXIF text fields, all "" until set.
	 */
	public static class PhotoExifInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private String takendate = "";
		private String camera = "";
		private String camera_model = "";
		private String exposure = "";
		private String aperture = "";
		private String iso = "";

		public String getTakendate() {
			return takendate;
		}

		public void setTakendate(String takendate) {
			this.takendate = takendate;
		}

		public void setCamera(String camera) {
			this.camera = camera;
		}

		public String getCamera_model() {
			return camera_model;
		}

		public void setCamera_model(String camera_model) {
			this.camera_model = camera_model;
		}

		public void setExposure(String exposure) {
			this.exposure = exposure;
		}

		public void setAperture(String aperture) {
			this.aperture = aperture;
		}

		public String getIso() {
			return iso;
		}

		public void setIso(String iso) {
			this.iso = iso;
		}

		/**
		 * Returns the same field as getTakendate.
		 */
		public String getTakenDate() {
			return this.takendate;
		}

		public String getCamera() {
			return this.camera;
		}

		public String getCameraModel() {
			return this.camera_model;
		}

		public String getExposure() {
			return this.exposure;
		}

		public String getAperture() {
			return this.aperture;
		}

		public String getISO() {
			return this.iso;
		}

		/**
		 * Creates a PhotoExifInfo object from VO object
		 * 
		 * @return the corresponding PhotoExifInfo, empty when there is no exif
		 */
		static PhotoExifInfo photoExifInfofromVo(BasicItem.PhotoExif photoExif) {
			// A null argument gives an object with all fields "".
			PhotoExifInfo result = new PhotoExifInfo();
			if (photoExif == null) {
				return result;
			}
			// The value-object strings are copied as they are and may be null.
			result.takendate = photoExif.getTakenDate();
			result.camera = photoExif.getCamera();
			result.camera_model = photoExif.getCameraModel();
			result.exposure = photoExif.getExposure();
			result.aperture = photoExif.getAperture();
			result.iso = photoExif.getISO();
			return result;
		}

		public static long getSerialVersionUID() {
			return serialVersionUID;
		}

	}
	
	/**
	 * A batch of UploadItems plus the running byte total used for progress.
	 */
	public static class UploadJob {
		private double totalBytes = 0;
		private ArrayList<UploadItem> items = new ArrayList<UploadItem>();
		
		UploadJob() {
		}	
		public int size() {
			return items.size();
		}
		
		public UploadItem get(int i) {
			return items.get(i);
		}
		
		/**
		 * Only the list append is synchronized on items. The loop that sets destinations and adds
		 * to totalBytes runs on the passed list outside that lock, and totalBytes accumulates over
		 * every call.
		 */
		public void addAll(ArrayList<UploadItem> items, String album_name, String shared_path_name) {
			synchronized (this.items) {
				this.items.addAll(items);
			}
			
			int num = items.size();
			for (int i = 0; i < num; ++i) {
				UploadItem upload_item = items.get(i);
				upload_item.setDestinations(album_name, shared_path_name);
				totalBytes += upload_item.getFileSize();
			}
		}
		
		/**
		 * Truncates the percentage: a total of 2000 with 500 uploaded gives 25. Uploads past the
		 * total clamp to 100. With a total and upload of 0, the ratio is NaN, which the int cast
		 * turns into 0.
		 */
		int getProgress(double uploadedBytes) { // 0 - 100
			return (int)((uploadedBytes <= totalBytes) ? 100.0 * (uploadedBytes/totalBytes) : 100.0);
		}
		
		public double getTotalBytes() {
			return totalBytes;
		}
		
		public ArrayList<UploadItem> getItems() {
			return items;
		}
	}
	
	/**
	 * Numeric ids used by the JSON "itemType" field: ALBUM 0, PHOTO 1, VIDEO 2.
	 */
	public static enum ItemType {
		ALBUM(0), PHOTO(1), VIDEO(2);

		private final int id;

		ItemType(final int id) {
			this.id = id;
		}

		public int getId() {
			return this.id;
		}

		/**
		 * Returns null for an id that matches no constant.
		 */
		public static ItemType fromId(final int id) {

			for (ItemType itemType : ItemType.values()) {
				if (itemType.id == id) {
					return itemType;
				}
			}
			return null;
		}
	}

	/**
	 * One tag on an item, of type people, geo or desc. Geo tags also carry coordinates, a place id
	 * and an address.
	 */
	public static class PhotoTag {
		private static final String TAG_TYPE_PEPOLE = "people";
		private static final String TAG_TYPE_GEO = "geo";
		private static final String TAG_TYPE_DESC = "desc";
		/**
		 * Both builders set item_tag_id and id to the same tag id.
		 */
		private String item_tag_id;
		private String id;
		private PhotoTagType type;
		private String name;
		private boolean isConfirmed;
		private double latitude;
		private double longitude;
		private String place_id;
		private String address;
		
		public String getId(){
			return id;
		}
		
		public String getItemTagId(){
			return item_tag_id;
		}
		
		public PhotoTagType getType(){
			return type;
		}
		
		public String getName(){
			return name;
		}
		
		public double getLat(){
			return latitude;
		}
		
		public double getLng(){
			return longitude;
		}
		
		public String getPlaceId(){
			return place_id;
		}
		
		public String getAddress(){
			return address;
		}
		
		public boolean isConfirmed(){
			return isConfirmed;
		}
		
		/**
		 * The constant names equal the server type strings for people, geo and desc.
		 */
		public static enum PhotoTagType {
	        people,geo,desc,UNKNOWN;
	        public boolean isPeople() {
	        	return this.equals(people);
	        }
	        public boolean isGeo() {
	        	return this.equals(geo);
	        }
	        public boolean isDesc() {
	        	return this.equals(desc);
	        }
	        /**
	         * Any constant other than people and geo, UNKNOWN included, gives the "desc" name.
	         */
	        public String getTypeName(){
	        	return this.isPeople() ? TAG_TYPE_PEPOLE : this.isGeo() ? TAG_TYPE_GEO : TAG_TYPE_DESC;
	        }
	        /**
	         * Matching is exact and case-sensitive; null or any other string gives UNKNOWN.
	         */
	        public static PhotoTagType parseFromName(String name){
				return TAG_TYPE_PEPOLE.equals(name) ? PhotoTagType.people : 
					TAG_TYPE_GEO.equals(name) ? PhotoTagType.geo :
					TAG_TYPE_DESC.equals(name) ? PhotoTagType.desc : PhotoTagType.UNKNOWN;
			}
	    }
		
		/**
		 * Unwraps the response's tag list and delegates to the list overload.
		 */
		public static List<PhotoTag> tagsFromVo(TagVo tagVo) {
			List<TagVo.Tag> tagRawList = tagVo.getData().getTagList();
			return tagsFromVo(tagRawList);
		}
		
		public static List<PhotoTag> tagsFromVo(List<TagVo.Tag> tagRawList) {
			List<PhotoTag> tagList = new ArrayList<PhotoTag>();

			// People tags read isConfirmed, and geo tags read latitude, longitude, place id and
			// address, but only when the additional info is present. Otherwise the defaults stay.
			for (TagVo.Tag tag : tagRawList) {
				PhotoTag photoTag = new AlbumItem.PhotoTag();
				photoTag.id = tag.getId();
				photoTag.item_tag_id = tag.getId();
				photoTag.name = tag.getName();
				String tagType = tag.getType();
				if (TAG_TYPE_PEPOLE.equals(tagType)) {
					photoTag.type = PhotoTagType.people;
					if ( tag.getAdditional() != null && tag.getAdditional().getInfo() != null) {
						photoTag.isConfirmed = tag.getAdditional().getInfo().isConfirmed();
					}
				} else if (TAG_TYPE_GEO.equals(tagType)) {
					photoTag.type = PhotoTagType.geo;
					if ( tag.getAdditional() != null && tag.getAdditional().getInfo() != null) {
						photoTag.latitude = tag.getAdditional().getInfo().getLat();
						photoTag.longitude = tag.getAdditional().getInfo().getLng();
						photoTag.place_id = tag.getAdditional().getInfo().getPlaceId();
						photoTag.address = tag.getAdditional().getInfo().getAddress();
					}
				} else if (TAG_TYPE_DESC.equals(tagType)) {
					photoTag.type = PhotoTagType.desc;
				} else {
					photoTag.type = PhotoTagType.UNKNOWN;
				}

				tagList.add(photoTag);
			}

			return tagList;
		}
		
		/**
		 * Flattens the tags of every image pair into one list, so which image a tag came from is
		 * lost. People tags keep isConfirmed false here.
		 */
		public static List<PhotoTag> tagsFromVo(MultiImageTagVo tagVo) {
			List<PhotoTag> tagList = new ArrayList<PhotoTag>();
			
			for (MultiImageTagVo.ImageTagPair pair : tagVo.getData().getImageTagPairs()) {
				for (TagVo.Tag tag : pair.getTags()) {
					PhotoTag photoTag = new AlbumItem.PhotoTag();

					photoTag.id = tag.getId();
					photoTag.item_tag_id = tag.getId();
					photoTag.name = tag.getName();
					String tagType = tag.getType();

					if (TAG_TYPE_PEPOLE.equals(tagType)) {
						photoTag.type = PhotoTagType.people;
					} else if (TAG_TYPE_GEO.equals(tagType)) {
						photoTag.type = PhotoTagType.geo;
						if ( tag.getAdditional() != null && tag.getAdditional().getInfo() != null) {
							photoTag.latitude = tag.getAdditional().getInfo().getLat();
							photoTag.longitude = tag.getAdditional().getInfo().getLng();
							photoTag.place_id = tag.getAdditional().getInfo().getPlaceId();
							photoTag.address = tag.getAdditional().getInfo().getAddress();
						}
					} else if (TAG_TYPE_DESC.equals(tagType)) {
						photoTag.type = PhotoTagType.desc;
					} else {
						photoTag.type = PhotoTagType.UNKNOWN;
					}

					tagList.add(photoTag);
				}

			}
			return tagList;
			
		}
	}
}
