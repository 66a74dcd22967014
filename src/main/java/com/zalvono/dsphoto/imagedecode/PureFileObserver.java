/*
 * A single observer watches the cache folder and tracks which files are open or being written.
 * OPEN and CREATE add a path to the working set, and closing a file removes it. checkDownloading
 * moves a working path into the waiting set. When that file closes, the callback's
 * fromWaitingToActive fires.
 */
package com.zalvono.dsphoto.imagedecode;

import android.os.FileObserver;

import com.zalvono.dsphoto.CacheUtils;

import java.util.HashSet;
import java.util.Set;

// Watches the cache folder and tracks files that are still being written
public class PureFileObserver extends FileObserver {

	private static PureFileObserver instance = null;
	private ImageDecoderEvent imageDecoderEvent;
	private final Set<String> mWorkingList;
	private final Set<String> mWaitingList;

	public static PureFileObserver getInstance(ImageDecoderEvent callback) {
		if (instance == null) {
			instance = new PureFileObserver(callback);
		}
		// Each call replaces the callback, so only the latest caller is notified.
		instance.imageDecoderEvent = callback;
		instance.startWatching();
		return instance;
	}

	private PureFileObserver(ImageDecoderEvent callback) {
		super(CacheUtils.getCacheFolderPath());

		imageDecoderEvent = callback;
		mWorkingList = new HashSet<>();
		mWaitingList = new HashSet<>();
	}

	@Override
	public void onEvent(int event, final String path) {

		// Event paths are relative to the watched folder, so they are prefixed to match the paths
		// stored in the sets.
		String filePath = CacheUtils.getCacheFolderPath() + path;
		switch (event) {
		case CLOSE_WRITE:
			removeJob(filePath);
			break;
		case CLOSE_NOWRITE:
			removeJob(filePath);
			break;
		case OPEN:
			synchronized (mWorkingList) {
				mWorkingList.add(filePath);
			}
			break;
		case CREATE:
			synchronized (mWorkingList) {
				mWorkingList.add(filePath);
			}
			break;
		case DELETE_SELF:
			// The watched folder itself is gone; the next getInstance starts watching again.
			stopWatching();
			break;
		default:
			break;
		}

	}

	/**
	 * Runs on new threads so the observer's event thread never waits on the locks.
	 * fromWaitingToActive is therefore called on a background thread.
	 */
	void removeJob(final String filePath) {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// Locks are taken working-then-waiting, the same order as checkDownloading, so the
				// two cannot deadlock.
				synchronized (mWorkingList) {
					mWorkingList.remove(filePath);
					synchronized (mWaitingList) {
						if (mWaitingList.contains(filePath)) {
							mWaitingList.remove(filePath);
							imageDecoderEvent.fromWaitingToActive(filePath);
						}
					}
				}
			}
		});
		t.start();

		Thread t2 = new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (mWorkingList) {
					mWorkingList.remove(filePath);
				}
			}
		});
		t2.start();
	}

	boolean checkWaiting(String filePath) {
		synchronized (mWaitingList) {
			return mWaitingList.contains(filePath);
		}
	}

	/**
	 * Returns true and marks the path as waiting only while it is open. False means the file is
	 * not being written now.
	 */
	boolean checkDownloading(String filePath) {
		synchronized (mWorkingList) {
			if (mWorkingList.contains(filePath)) {
				synchronized (mWaitingList) {
					mWaitingList.add(filePath);
					return true;
				}
			}
		}
		return false;
	}
}
