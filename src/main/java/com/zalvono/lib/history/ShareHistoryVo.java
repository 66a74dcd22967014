/*
 * Keeps a list of share-history entries, each identified by address, account and path, and
 * re-sorts it newest first after every read through getShareHistories, every add and every delete.
 * Lookups scan the list and need all three strings to match exactly. addOrUpdateHistoryData merges
 * into a matching entry (fresh timestamp, password only when saving is chosen, per-app extra data)
 * or appends a new one. The nested entry type builds itself from a HistoryRecord and converts
 * back, using the extra data's settings for one app. The list passed to the constructor is stored
 * as is, so changes here also show in the caller's list.
 */
package com.zalvono.lib.history;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareHistoryVo
{
	private List<ShareHistoryData> mShareHistories;

	public ShareHistoryVo()
	{
		this(new ArrayList<ShareHistoryVo.ShareHistoryData>());
	}

	public ShareHistoryVo(List<ShareHistoryData> histories)
	{
		mShareHistories = histories;
	}

	public List<ShareHistoryData> getShareHistories()
	{
		// Sorting on each read keeps the order right even after setTimeStamp on a returned entry:
		// timestamps 100 and 300 come back as 300, then 100.
		Collections.sort(mShareHistories);
		return mShareHistories;
	}

	public ShareHistoryData getShareHistoryData(ShareHistoryData shareHistory)
	{
		return getShareHistoryData(shareHistory.getAddress(), shareHistory.getAccount(), shareHistory.getPath());
	}

	public ShareHistoryData getShareHistoryData(String address, String account, String path)
	{
		for(ShareHistoryData data : mShareHistories)
		{
			// The first entry whose three fields all match wins, so a second entry with the same
			// key is never returned.
			if(data.getAddress().equals(address) && data.getAccount().equals(account) && data.getPath().equals(path))
			{
				return data;
			}
		}

		return null;
	}

	public void addOrUpdateHistoryData(String app, ShareHistoryData insertData, boolean isSavePwd)
	{
		// Merging into the match keeps a single entry per address, account and path.
		ShareHistoryData saveData = getShareHistoryData(insertData);
		if(saveData != null)
		{
			updateHistoryData(app, saveData, insertData, isSavePwd);
		}
		else
		{
			mShareHistories.add(insertData);
		}

		Collections.sort(mShareHistories);
	}

	private void updateHistoryData(String app, ShareHistoryData saveData, ShareHistoryData newData, boolean isSavePwd)
	{
		// When the password is not to be saved, the stored password is kept unchanged.
		if(isSavePwd) { saveData.setPassword(newData.getPassword()); }

		// The new timestamp moves this entry to the front when the caller re-sorts.
		saveData.setTimeStamp(System.currentTimeMillis());

		saveData.updateExtra(app, newData.getExtraData());
	}

	public void deleteHistoryData(ShareHistoryData historyData)
	{
		ShareHistoryData deleteData = getShareHistoryData(historyData);
		if(deleteData != null)
		{
			mShareHistories.remove(deleteData);
		}

		Collections.sort(mShareHistories);
	}

	public void clear() { mShareHistories.clear(); }


	public static class ShareHistoryData implements Comparable<ShareHistoryData>
	{
		private String mAddress = "";
		private String mAccount = "";
		private String mPath = "";
		private String mPassword = "";

		private long mTimeStamp = 0;

		private HistoryExtraData mExtraData;

		/**
		 * Uses a fixed app id and does not save the password for that app.
		 */
		public ShareHistoryData(HistoryRecord record)
		{
			this("com.zalvono.dsaudio", record, false);
		}

		/**
		 * Service, ports, HTTPS flag and the save-password choice go into the extra data under the
		 * given app.
		 */
		public ShareHistoryData(String app, HistoryRecord newData, boolean isSavePwd)
		{
			mAddress = newData.getAddress();
			mAccount = newData.getAccount();
			mPath = newData.getPath();
			mPassword = newData.getPassword();

			mTimeStamp = System.currentTimeMillis();

			mExtraData = new HistoryExtraData(
				app,
				newData.getService(),
				newData.getHttpPort(),
				newData.getHttpsPort(),
				newData.isHttps(),
				isSavePwd);
		}

		public static HistoryRecord convertToHistoryRecord(String app, ShareHistoryData shareHistoryData)
		{
			HistoryExtraData extra = shareHistoryData.getExtraData();
			// Each setting is read for the given app, so one entry can hold different settings for
			// different apps.
			boolean isHttps = extra.getIsHttpsByApp(app);
			boolean isSavePwd = extra.getIsSavePasswordByApp(app);
			int httpPort = extra.getHttpPortByApp(app);
			int httpsPort = extra.getHttpsPortByApp(app);
			ShareHistoryManager.SynoService service = extra.getServiceByApp(app);
			String password = "";
			// The record carries the password only if this app chose to save it; otherwise it is
			// empty.
			if(isSavePwd) { password = shareHistoryData.getPassword(); }
			return new HistoryRecord(
				shareHistoryData.getAddress(),
				shareHistoryData.getAccount(),
				shareHistoryData.getPath(),
				httpPort,
				httpsPort,
				password,
				isHttps,
				service);
		}

		public void updateExtra(String app, HistoryExtraData extraData)
		{
			mExtraData.update(app, extraData);
		}

		public String getAddress() { return mAddress; }
		public void setAddress(String address) { mAddress = address; }

		public String getAccount() { return mAccount; }
		public void setAccount(String account) { mAccount = account; }

		public String getPath() { return mPath; }
		public void setPath(String path) { mPath = path; }

		public String getPassword() { return mPassword; }
		public void setPassword(String password) { mPassword = password; }

		public long getTimeStamp() { return mTimeStamp; }
		public void setTimeStamp(long timeStamp) { mTimeStamp = timeStamp; }

		public HistoryExtraData getExtraData() { return mExtraData; }

		@Override
        public int compareTo(ShareHistoryData another)
        {
	        // Compares the other entry's timestamp against this one's, which gives descending
	        // order: with this=100 and another=300, the result is 1, so this entry sorts after the
	        // newer one.
	        return Long.valueOf(another.getTimeStamp()).compareTo(Long.valueOf(getTimeStamp()));
        }
	}
}
