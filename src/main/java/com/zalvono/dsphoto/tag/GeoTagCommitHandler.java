/*
 * Creates a geo tag on the server and attaches it to a list of image ids, optionally first writing
 * the chosen place's latitude and longitude into those images. onWork makes the network calls and
 * stores the outcome in mApplyGeoStatus and mMsg through setCallbackParams, and onComplete then
 * passes that stored pair to the ApplyGeoCallback. The path runs through ApplyGPSInfoToImages when
 * GPS is requested, then commitGeoTagChanges, then doApplyGeoTag, and a connection error stops it
 * with FAIL.
 */
package com.zalvono.dsphoto.tag;

import com.zalvono.ThreadWork;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.net.WebApiConnectionManager;
import com.zalvono.dsphoto.vos.GeoTagInfoItem;
import com.zalvono.dsphoto.vos.PlaceItem;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class GeoTagCommitHandler extends ThreadWork
{
	public interface ApplyGeoCallback
	{
		public void onCommitGeoTagComplete(ApplyGeoStatus status, int msgId);
	}

	public static enum ApplyGeoStatus
	{
		SUCCESS,
		FAIL
	}

	/**
	 * Starting result that onComplete reports unless onWork records another; -1 means no specific
	 * message string.
	 */
	private ApplyGeoStatus mApplyGeoStatus = ApplyGeoStatus.FAIL;
	private int mMsg = -1;
	
	private List<String> mImageIdList;
	private PlaceItem mChosenPlace;
	private String mNewGeoTagName;
	private boolean mUseGPSInfoOfTag;
	private ApplyGeoCallback mCallback;
	
	private AbsConnectionManager mConnectionManager = WebApiConnectionManager.getInstance();
	
	public GeoTagCommitHandler(List<String> imageItemList, PlaceItem chosenPlace, String newGeoTagName, boolean useGPSInfoOfTag, ApplyGeoCallback callback)
	{  
        this.mImageIdList = imageItemList; 
        this.mChosenPlace = chosenPlace;
        this.mNewGeoTagName = newGeoTagName;
        this.mUseGPSInfoOfTag = useGPSInfoOfTag;
        this.mCallback = callback;
    }  
	
	private void setCallbackParams(ApplyGeoStatus status, int msgId)
	{
		mApplyGeoStatus = status;
		mMsg = msgId;
	}
	
	@Override
	public void onWork()
	{
		// With the GPS option the photo edit comes first, and ApplyGPSInfoToImages still falls
		// through to commitGeoTagChanges when there is nothing to write.
		if(mUseGPSInfoOfTag)
		{
			ApplyGPSInfoToImages();
		}
		else
		{
			commitGeoTagChanges();
		}
	}

	@Override
	public void onComplete()
	{
		mCallback.onCommitGeoTagComplete(mApplyGeoStatus, mMsg);
	}
	
	/**
	 *  Apply GPS Info of TAG to each image 
	 */
	private void ApplyGPSInfoToImages()
	{
		// A place without GPS skips the photo edit and only creates and applies the tag.
		if(mChosenPlace.getGps() == null)
		{
			commitGeoTagChanges();
			return;
		}
		
		String lat = mChosenPlace.getGps().getLat();
		String lng = mChosenPlace.getGps().getLng();
		// This is a text comparison, so only the exact strings "0" count as no position; "0.0"
		// would still be written to the images.
		if(lat.equals("0") && lng.equals("0"))
		{
			commitGeoTagChanges();
			return;
		}
		
		Common.ConnectionInfo info = Common.ConnectionInfo.FAILED_CONNECTION;
		info = mConnectionManager.editPhoto(mImageIdList, null, null, lat, lng);
		// Network, unavailable and SSL errors report their own string id, and any other
		// non-success reports -1; in both cases no tag is created.
		switch(info)
		{
			case ERROR_NETWORK:
			case DS_IS_UNAVAILABLE:
			case ERROR_SSL:
				setCallbackParams(ApplyGeoStatus.FAIL, info.getStringId());
				break;
				
			case SUCCESS:
				//Apply geotag 
				commitGeoTagChanges();
				break;
				
			default:
				setCallbackParams(ApplyGeoStatus.FAIL, -1);
				break;
		}
	}
	
	
	/**
	 *  Apply GeoTag 
	 */
	private void commitGeoTagChanges()
	{
		// A typed tag name takes priority over the chosen place, and with neither there is nothing
		// to tag, which counts as SUCCESS.
		String geoTagName = mNewGeoTagName;
		GeoTagInfoItem geoTagInfoItem = null;
		if(geoTagName == null)
		{
			PlaceItem chosenPlace = mChosenPlace;
			if(chosenPlace == null)
			{
				setCallbackParams(ApplyGeoStatus.SUCCESS, -1);
				return;
			}
			else
			{
				geoTagName = chosenPlace.getName();
				// Place details go with the tag only when the place has a non-empty place id;
				// otherwise the tag carries just the name.
				if(!StringUtils.isEmpty(chosenPlace.getPlaceId()))
				{
					geoTagInfoItem = new GeoTagInfoItem(chosenPlace);
				}
			}
		}

		try
		{
			// The try also covers doApplyGeoTag, so any exception from creating or applying the
			// tag, such as a null result from createTag, ends as FAIL with -1.
			doApplyGeoTag(mConnectionManager.createTag(geoTagName, "geo", geoTagInfoItem).getId());
		}
		catch(Exception e)
		{
			setCallbackParams(ApplyGeoStatus.FAIL, -1);
		}
	}
	
	/**
	 *  Apply GeoTag to each image 
	 */
	private void doApplyGeoTag(final String tagId)
	{
		Common.ConnectionInfo info = Common.ConnectionInfo.FAILED_CONNECTION;
		info = mConnectionManager.applyGeoTag(mImageIdList, tagId);
		// Same error mapping as the GPS step: the three connection errors pass their string id and
		// other failures pass -1.
		switch(info)
		{
		case ERROR_NETWORK:
		case DS_IS_UNAVAILABLE:
        case ERROR_SSL:
			setCallbackParams(ApplyGeoStatus.FAIL, info.getStringId());
			break;

		case SUCCESS:
			// apply geotag done
			setCallbackParams(ApplyGeoStatus.SUCCESS, -1);
			break;
			
		default:
			setCallbackParams(ApplyGeoStatus.FAIL, -1);
			break;
		}

	}
}
