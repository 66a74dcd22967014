/*
 * Removes geo tags from a list of image ids in two steps. For each image it asks the server for
 * its geo tags and records the first tag id, then it deletes each recorded tag from its image one
 * at a time. onWork leaves the result in mRemoveGeoStatus and mMsg, and onComplete passes them to
 * RemoveGeoCallback. A null or empty list counts as success and sends no requests.
 */
package com.zalvono.dsphoto.tag;

import com.zalvono.ThreadWork;
import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.net.WebApiConnectionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GeoTagRemoveHandler extends ThreadWork
{
	public interface RemoveGeoCallback
	{
		public void onRemoveGeoTagComplete(RemoveGeoStatus status, int msgId);
	}

	public static enum RemoveGeoStatus
	{
		SUCCESS, FAIL
	}

	private RemoveGeoStatus mRemoveGeoStatus = RemoveGeoStatus.FAIL;
	private int mMsg = -1;

	private List<String> mImageItemList;
	private RemoveGeoCallback mCallback;
	/**
	 * Images that have a geo tag, each paired with the first tag id found; doQueryImageGeoTag
	 * fills it and doRemoveTag reads it.
	 */
	private List<ImageGeoTagPair>ImageGeoTagPairList;
	private AbsConnectionManager mConnectionManager = WebApiConnectionManager.getInstance();

	public GeoTagRemoveHandler(List<String> imageItemList, String currentApplyGeoTag, RemoveGeoCallback callback)
	{
		mImageItemList = imageItemList;
		mCallback = callback;
	}

	private void setCallbackParams(RemoveGeoStatus status, int msgId)
	{
		mRemoveGeoStatus = status;
		mMsg = msgId;
	}

	@Override
	public void onWork()
	{
		if(mImageItemList == null || mImageItemList.size() == 0)
		{
			setCallbackParams(RemoveGeoStatus.SUCCESS, -1);
			return;
		}
		
		ImageGeoTagPairList = new ArrayList<ImageGeoTagPair>();
		
		doQueryImageGeoTag();
	}

	@Override
	public void onComplete()
	{
		mCallback.onRemoveGeoTagComplete(mRemoveGeoStatus, mMsg);
	}

	private void doQueryImageGeoTag()
	{
		try
		{
			// One request per image keeps each returned tag tied to its own image; images with no
			// geo tag are skipped.
			for(String item: mImageItemList)
			{
				List<String> queryItemList = new ArrayList<String>();
				queryItemList.add(item);
				List<AlbumItem.PhotoTag> tagInfoList = mConnectionManager.loadPhotoGeoTag(queryItemList);
				if(tagInfoList.size()>0)
				{
					ImageGeoTagPair pair = new ImageGeoTagPair(item, tagInfoList.get(0).getId());
					ImageGeoTagPairList.add(pair);
				}
			}
		}
		catch(IOException | JSONException e)
		{
			// A read or parse error on any image stops the query, and nothing is deleted.
			setCallbackParams(RemoveGeoStatus.FAIL, -1);
			return;
		}
		
		doRemoveTag();
	}
	
	private void doRemoveTag()
	{
		// No tagged images means nothing to delete, which is reported as SUCCESS.
		if(ImageGeoTagPairList.size()<=0)
		{
			setCallbackParams(RemoveGeoStatus.SUCCESS, -1);
			return;
		}
		
		Common.ConnectionInfo info = Common.ConnectionInfo.FAILED_CONNECTION;
		for(ImageGeoTagPair item: ImageGeoTagPairList)
		{
			List<String> imageItemList = new ArrayList<String>();
			imageItemList.add(item.getImageItem());
			
			// The first failure returns at once, so images earlier in the list have lost their tag
			// while later ones keep theirs.
			info = mConnectionManager.deletePhotoTag(imageItemList, item.getTagId());
			
			switch(info)
			{
				case ERROR_NETWORK:
				case DS_IS_UNAVAILABLE:
                case ERROR_SSL:
					setCallbackParams(RemoveGeoStatus.FAIL, info.getStringId());
					return;
					
				case SUCCESS:
					break;
					
				default:
					setCallbackParams(RemoveGeoStatus.FAIL, -1);
					return;
			}
		}
		
		setCallbackParams(RemoveGeoStatus.SUCCESS, -1);
	}
	
	/**
	 * Holds one image id together with the geo tag id to delete from it.
	 */
	private class ImageGeoTagPair 
	{
		private String imageItem;
		private String tagId;
		
		public ImageGeoTagPair(String imageItem, String tagId)
		{
			this.imageItem = imageItem;
			this.tagId = tagId;
		}
		
		public String getImageItem() {
			return imageItem;
		}
		
		public String getTagId() {
			return tagId;
		}
	}
}
