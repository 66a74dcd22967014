package com.zalvono.dsphoto.imagedecode;

/**
 * Tells a waiter that a file it asked about has stopped being written.
 */
interface ImageDecoderEvent {
	/**
	 * Called when an image was downloaded and removed from waiting list
	 * 
	 * @param filePath
	 *            the file path under CacheUtils.getCacheFolderPath()
	 */
	void fromWaitingToActive(String filePath);
}
