/*
 * Maps remote image URLs to file names and paths in a cache folder under the app's storage root,
 * and trims or clears that folder. The root is chosen anew on each call: the external files dir
 * when an SD card is present and not full, otherwise the internal files dir. getCacheFileName
 * derives a name by hashing the URL's dir and name parameters, optionally combined with the origin
 * host. checkCacheState runs on an AsyncTask: it compares total cache size with the preferred
 * limit and deletes the oldest files first, letting OfflineAlbumHandler remove related photos. One
 * instance is shared and created lazily.
 */
package com.zalvono.dsphoto;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.zalvono.Util;

import java.io.File;
import java.io.FilenameFilter;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * CacheManager is responsible for handling the cache folder and the
 * local images folder.
 */
public class CacheManager {
    /**
     * Folder names carry leading and trailing slashes, so root path, folder and file name join
     * without extra separators, as getCacheFilePath relies on.
     */
    private static final String LOCAL_IMAGES_FOLDER = "/local_images/";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile CacheManager instance = null;
    
    private static final String CACHE_FOLDER = "/.cache/";
    private OfflineAlbumHandler oah;
    
    private SharedPreferences prefs;
    /**
     * Query keys located in a URL by getCacheFileName; each value runs up to the next '&' or the
     * end of the URL.
     */
    private final String URL_KEY_DIR = "dir=";
    private final String URL_KEY_NAME = "name=";
    private final String URL_KEY_TYPE = "type=";
    
    private CacheManager(){ 
        oah = OfflineAlbumHandler.getInstance();
        // Default shared preferences supply the cache size limit read by cacheUsageMinusLimit.
        prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
    }
    
    /**
     * Lazily created Singleton using double-checked locking.
     * @return CacheManager instance.
     */
    public static CacheManager getInstance(){ 	 
    	if ( instance == null ) {
    		synchronized ( CacheManager.class ) {
    			// The second null check inside the lock stops two threads that both passed the
    			// first check from each creating an instance.
    			if ( instance == null ) {
    				instance = new CacheManager(); 
    			}
    		}
    	}    	
    	return instance;
    }
    
    /**
     * Evaluated on every call, so paths can move between external and internal storage as the card
     * state changes.
     */
    private static File getRootDir() {
        Context context = App.getContext();
        File rootDir;
        if (Util.checkSDCard()) {
            if (!Util.isSDCardFull()) {
                rootDir = context.getExternalFilesDir(null);
            } else {
                rootDir = context.getFilesDir();
            }
        } else {
            rootDir = context.getFilesDir();
        }
        return rootDir;
    }

    public static String getCacheFolderName() {
        return CACHE_FOLDER;
    }

    public static String getLocalImagesFolderName() {
        return LOCAL_IMAGES_FOLDER;
    }

    public static String getCacheFolderPath() {
        return getRootDir().getPath() + CACHE_FOLDER;
    }

    public static String getLocalImagesFolderPath() {
        return getRootDir().getPath() + LOCAL_IMAGES_FOLDER;
    }
    
    /**
     * Hashing originIP + "::" + base name gives the same URL from different hosts distinct names,
     * e.g. hosts A and B yield md5("A::n") and md5("B::n") for base name n. With no originIP, or
     * if MD5 is unavailable, the unprefixed base name is used.
     */
    public String getCacheFileName(String url, String originIP) {
        String cacheFileName;
        try {
            if (StringUtils.isEmpty(originIP)) {
                cacheFileName = getCacheFileName(url);
            } else {
                cacheFileName = Util.getMD5Code(originIP + "::" + getCacheFileName(url));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            cacheFileName = getCacheFileName(url);
        }
        return cacheFileName;
    }
    
    /**
     * Returns "" for a null or empty URL, and creates the cache folder as a side effect before
     * deriving a name.
     */
    private String getCacheFileName(String url) {
        String cacheFileName;
        if (url != null && url.length() != 0) {
            Util.createFolderData(getCacheFolderPath());
            //Use md5(dir+name) rather than md5(dir+name+type) to be encoded file name.
            int idxDirStart = url.indexOf(URL_KEY_DIR);
            int idxNameStart = url.indexOf(URL_KEY_NAME);
            int idxTypeStart = url.indexOf(URL_KEY_TYPE);
            
            // All three keys are needed for the hashed form; otherwise the text after the last '/'
            // is used, or, when no '/' occurs past the first character, the URL's MD5, or the raw
            // URL if MD5 is unavailable.
            if ( idxDirStart < 0 || idxNameStart < 0 || idxTypeStart < 0 ) {
                // try to get name from last segments to include name
                int idx = url.lastIndexOf("/");
                if ( idx > 0 ) {
                    cacheFileName = url.substring(idx+1);
                }
                else {
                    // last fallback
                    try {
                        cacheFileName = Util.getMD5Code(url);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                        cacheFileName = url;
                    }
                }
                return cacheFileName;
            }
            
            idxDirStart += URL_KEY_DIR.length();
            // A '&' found after the value's start ends it; -1 (no '&') takes the rest of the URL.
            // Example: "x?dir=a&name=b.jpg&type=t" gives dir "a", name "b.jpg" and type "t".
            int idxDirEnd = url.indexOf("&", idxDirStart);
            String dir = (idxDirEnd > 0) ? (url.substring(idxDirStart, idxDirEnd)) : url.substring(idxDirStart);
            
            idxNameStart += URL_KEY_NAME.length();
            int idxNameEnd = url.indexOf("&", idxNameStart);
            String name = (idxNameEnd > 0) ? (url.substring(idxNameStart, idxNameEnd)) : url.substring(idxNameStart);
            
            idxTypeStart += URL_KEY_TYPE.length();
            int idxTypeEnd = url.indexOf("&", idxTypeStart);
            String type = (idxTypeEnd > 0) ? (url.substring(idxTypeStart, idxTypeEnd)) : url.substring(idxTypeStart);
            
            // Only dir+name is hashed and type is appended as plain text, so the example yields
            // md5("ab.jpg") followed by "t", and different types of one photo share the hash
            // prefix.
            try {
                name = Util.getMD5Code(dir + name);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                name = dir + name;
            }
            
            return String.format(Locale.US, "%s%s", name, type);
        }
        return "";        
    }
    
    public String getCacheFilePath(String url, String originIP) {
        return String.format("%s%s", getCacheFolderPath(), getCacheFileName(url, originIP));
    }
    
    public void clearCache() {
    	// Returns at once; files go later on a background thread. The cache folder under the
    	// downloaded-photo path is cleared only when an SD card is present, the one under internal
    	// storage every time.
    	new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if(Util.checkSDCard()) {
					Util.removeFilesInDir(new File(Common.PATH_DOWNLOADED_PHOTO) + CACHE_FOLDER);
				}
				Util.removeFilesInDir(App.getContext().getFilesDir() + CACHE_FOLDER);
				return null;
			}    		
    	}.execute();    	
    }
    
    /**
     * Paths are reduced to bare file names, then every file in the local images subfolder dir
     * whose name contains any of them is deleted, so one name can match several files. listFiles
     * returns null when the folder is missing or unreadable, which ends the method with nothing
     * deleted.
     */
    public void deleteLocalImagesByFileName(String dir, List<String> filesToBeDeleted) {
        List<String> deleteFileName = new ArrayList<String>();
        for(String path:filesToBeDeleted){
            deleteFileName.add(Util.getNameFromPath(path));            
        }
        FilenameFilter deleteFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                for(String path:deleteFileName){
                    if ( filename.contains(path))
                        return true;
                }
                return false;
            }
        };
        File localImageFolder = new File(getLocalImagesFolderPath()+dir);
        
        File[] deleteList = localImageFolder.listFiles(deleteFilter);
        if (deleteList == null) {
            return;
        }
        for (File file : deleteList) {
            file.delete();
        }        
    }
    
    /**
     * Same substring matching, but against the given strings as they are and only in the top level
     * of the cache folder.
     */
    public void deleteCacheFilesById(List<String> filesToBeDeleted){
        FilenameFilter deleteFilter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				for(String path:filesToBeDeleted){
				    if ( filename.contains(path))
				        return true;
				}
				return false;
			}
		};
        File cacheFolder = new File(getCacheFolderPath());
        File[] deleteList = cacheFolder.listFiles(deleteFilter);
        if (deleteList == null) {
            return;
        }
        for (File file : deleteList) {
            file.delete();
        }        
    }
    
    /**
     * Size check and trimming run off the UI thread; nothing is deleted while usage is within the
     * limit.
     */
    public void checkCacheState() {
    	new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				deleteCacheFiles(cacheUsageMinusLimit());
				return null;
			}    		
    	}.execute();
    	
    }
    
    /**
     * The preference holds megabytes as a string, scaled by 1048576 bytes per MiB. Example: a
     * limit of "100" is 104,857,600 bytes; with 110,000,000 bytes in use the result is 5,142,400,
     * the amount to free. Zero or less means the cache is within the limit.
     */
    public long cacheUsageMinusLimit() {
        long factor = 1048576;
        long cacheSizeLimitSetting = (Long.parseLong(prefs.getString("cache_space_limit", Common.CACHE_SPACE_LIMIT[2])) * factor);
        long cacheUsage = getCacheUsage();
        return (cacheUsage - cacheSizeLimitSetting);
    }
    
    /**
     * Walks files oldest first until at least deleteLength bytes are freed; the last deletion can
     * overshoot that amount.
     */
    private void deleteCacheFiles(long deleteLength) {
        if (0 < deleteLength) {
            OfflineAlbumHandler oah = OfflineAlbumHandler.getInstance();
            
            File[] cacheFiles = listCacheFolderSortedByModifiedTime();
            for (int i = 0; i < cacheFiles.length; i++) {
                File thumb = cacheFiles[i];
                
                if (thumb.getName().equalsIgnoreCase(".nomedia")) { // skip default file
                    continue;
                }

                /* Let the offline album handler remove the readable photo
                 * belonging to this thumbnail; zero means nothing was
                 * removed there, so the thumbnail is deleted here.
                 */
                long thumbTotalDeleteSize = oah.deleteRBPhoto(thumb.getPath());
                if (0 == thumbTotalDeleteSize) {                    
                    // Length is read before delete because a deleted file reports 0; the count
                    // drops only when delete succeeds, so an undeletable file is not counted as
                    // freed.
                    long thumbSize = thumb.length();
                    // delete thumbnail
                    if (thumb.delete()){
                        deleteLength -= thumbSize;
                    }
                }
                else {
                    deleteLength -= thumbTotalDeleteSize;
                }
                if (0 >= deleteLength) {
                    break;
                }
            }
        }
    }
    
    /**
     * Sums the sizes of the folder's direct entries only; contents of subfolders are not counted.
     */
    private long getCacheUsage() {
        long cacheUsage = 0;
        File[] fileList = listCacheFolder();
        if (fileList != null) {
            for (int i = 0; i < fileList.length; i++) {
                File f = fileList[i];
                cacheUsage += f.length();
            }
        }        
        return cacheUsage;
    }
    
    /**
     * Ascending lastModified puts the oldest files first for deleteCacheFiles. A null listing
     * becomes an empty array so callers can loop without a null check.
     */
    private File[] listCacheFolderSortedByModifiedTime() {
        File[] retFiles = listCacheFolder();
        
        if (retFiles != null) {
            if(retFiles.length > 0) {
                Arrays.sort(retFiles, new Comparator<File>() {
                    public int compare(File f1, File f2) {
                        return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                }});    
            }
        }
        else {
            retFiles = new File[0];
        }
       
        return retFiles;
    }
    
    /**
     * A missing folder yields an empty array, but listFiles itself can still return null on an I/O
     * error, which both callers check for.
     */
    private File[] listCacheFolder() {
        File cacheFolder = new File(getCacheFolderPath());
        File[] retFiles;
        if (cacheFolder.exists()) {
            retFiles = cacheFolder.listFiles();
        } else {
            retFiles = new File[0];
        }
        return retFiles;
    }
}
