/*
 * Builds cache and local-image paths under one storage root, chosen once per process, and maps
 * image URLs to cache file names. A URL that carries dir=, name= and type= gets an MD5 of dir plus
 * name, followed by the type. Other URLs get their last path segment, or an MD5 of the whole URL.
 * A non-empty origin IP is hashed into the name. The class also deletes cache-folder contents and
 * the local images and thumbnails that match given file names.
 */
package com.zalvono.dsphoto;

import android.content.Context;

import com.zalvono.SynologyLog;
import com.zalvono.Util;
import com.zalvono.dsphoto.vos.OfflineBasicItem;
import com.zalvono.sylib.util.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class CacheUtils {
    private static final String URL_KEY_DIR = "dir=";

    private static final String URL_KEY_NAME = "name=";

    private static final String URL_KEY_TYPE = "type=";

    private static final String CACHE_FOLDER = "/.cache/";

    private static final String LOCAL_THUMBS_FOLDER = "/.local_thumbs/";

    private static final String LOCAL_IMAGES_FOLDER = "/local_images/";

    /**
     * The root is chosen on first use and kept for the rest of the process, so a later change in
     * card state does not move the folders.
     */
    private static File rootDirCache;

    /**
     * Uses the external files directory when a card is present and not full; otherwise it uses the
     * internal files directory.
     */
    private static File getRootDir() {

        if (CacheUtils.rootDirCache != null) return CacheUtils.rootDirCache;

        final Context context = App.getContext();
        final File rootDir;
        if (Util.checkSDCard()) {
            if (!Util.isSDCardFull()) {
                rootDir = context.getExternalFilesDir(null);
            } else {
                rootDir = context.getFilesDir();
            }
        } else {
            rootDir = context.getFilesDir();
        }

        CacheUtils.rootDirCache = rootDir;

        SynologyLog.d(" rootDirCache: " + CacheUtils.rootDirCache);

        return rootDir;
    }

    /**
     * Each path is the root plus a folder constant that starts and ends with a slash, so file
     * names can be appended directly.
     */
    public static String getCacheFolderPath() {
        return getRootDir().getPath() + CACHE_FOLDER;
    }

    public static String getLocalThumbsFolderPath() {
        return getRootDir().getPath() + LOCAL_THUMBS_FOLDER;
    }

    public static String getLocalImagesFolderPath() {
        return getRootDir().getPath() + LOCAL_IMAGES_FOLDER;
    }

    /**
     * With a non-empty originIP, the result is the MD5 of originIP + "::" + plain name, so the
     * same URL from different origins maps to different files. If MD5 is unavailable, the plain
     * name is used.
     */
    public static String getCacheFileName(final String webUrl, final String originIP) {
        try {
            return StringUtils.isEmpty(originIP) ? getCacheFileName(webUrl) : Util.getMD5Code(originIP + "::" + getCacheFileName(webUrl));
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return getCacheFileName(webUrl);
    }

    private static String getCacheFileName(final String webUrl)
    {
        // A null or empty URL yields an empty name before the cache folder is created.
        if (webUrl == null || webUrl.length() == 0)
        {
            return "";
        }

        String fileName = "";
        // Creates the cache folder as a side effect, so a path built from the returned name has an
        // existing parent directory.
        Util.createFolderData(getCacheFolderPath());

        // 分析url中的路徑和檔名，例如：webapi/image.php?dir=/Public/TYO&name=small/E-Commerce_Camera.jpg&type=video
        // 其中dir=/Public/TYO, name=small/E-Commerce_Camera.jpg, type=video
        final int posDir = webUrl.indexOf(URL_KEY_DIR);
        final int posName = webUrl.indexOf(URL_KEY_NAME);
        final int posType = webUrl.indexOf(URL_KEY_TYPE);
        if (posDir < 0 || posName < 0 || posType < 0) {
            final int pos = webUrl.lastIndexOf("/");
            if (pos > 0)
            {
                fileName = webUrl.substring(pos + 1);
            }
            else
            {
                // fail, return target
                try {
                    fileName = Util.getMD5Code(webUrl);
                } catch (final NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    fileName = webUrl;
                }
            }

            return fileName;
        }

        String dir = "";
        String name = "";

        // Each value runs from just after its key to the next '&' or to the end of the URL, so the
        // order of keys in the query does not matter.
        dir = webUrl.substring(posDir + URL_KEY_DIR.length());
        int pos = dir.indexOf("&");
        if (pos >= 0) {
            dir = dir.substring(0, pos);
        }

        name = webUrl.substring(posName + URL_KEY_NAME.length());
        pos = name.indexOf("&");
        if (pos >= 0) {
            name = name.substring(0, pos);
        }
        String type = webUrl.substring(posType + URL_KEY_TYPE.length());
        pos = type.indexOf("&");
        if (pos >= 0) {
            type = type.substring(0, pos);
        }

        // dir and name are joined and hashed, then type is appended unhashed. For dir=/A,
        // name=b.jpg, type=photo, the result is MD5("/Ab.jpg") followed by "photo". Without MD5,
        // the raw joined text is used.
        try {
            dir = Util.getMD5Code(dir + name);
        } catch (final NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            dir = dir + name;
        }
        fileName = String.format(Locale.US, "%s%s", dir, type);

        return fileName;
    }

    /**
     * The folder path already ends in a slash, so the result is folder plus name; with an empty
     * name it is the folder itself.
     */
    public static String getCacheFilePath(final String webUrl, final String originIP) {
        return String.format("%s%s", getCacheFolderPath(), getCacheFileName(webUrl, originIP));
    }

    public static String getCacheFilePathForPhotoStationThumb(final String serverUrl, final String originIP) {
        return getCacheFilePath(serverUrl, originIP);
    }

    /**
     * Removes the offline scheme marker from the URL to leave a local file path.
     */
    public static String getCacheFilePathForOfflinePhotoThumb(final String serverUrl, final String originIP) {
        return serverUrl.replace(OfflineBasicItem.OFFLINE_CACHE_PATH_SCHEME, "");
    }

    public static void deleteCacheFiles() {
        final File cacheFolder = new File(getCacheFolderPath());

        SynologyLog.d( " cacheFolder: " + cacheFolder);

        FileUtils.deleteFilesInFolder(App.getContext(), cacheFolder);
    }

    /**
     * Names are matched by substring, so a listed name also matches any longer file name that
     * contains it. The same filter is applied under folderName in both the local images and local
     * thumbs folders. A missing folder makes listFiles return null and is skipped, and an empty
     * list deletes nothing.
     */
    public static void deleteLocalImagesByFileName(final String folderName, final List<String> filesToBeDeleted) {
        final List<String> deleteFileName = new ArrayList<>();
        for (final String eachFile:filesToBeDeleted) {
            final String fileName = Util.getNameFromPath(eachFile);
            deleteFileName.add(fileName);
        }
        final FilenameFilter filenameFilter = new FilenameFilter() {
            @Override
            public boolean accept(final File dir, final String filename) {
                boolean isContains = false;
                for (final String eachFail:deleteFileName) {
                    if (filename.contains(eachFail)) {
                        isContains = true;
                        break;
                    }
                }
                return isContains;
            }
        };

        final File localImageFolder = new File(getLocalImagesFolderPath() + folderName);

        final File[] localImageFileNames = localImageFolder.listFiles(filenameFilter);

        if (localImageFileNames != null) {
            for(final File eachFile:localImageFileNames) {
                eachFile.delete();
            }
        }

        final File localThumbFolder = new File(getLocalThumbsFolderPath() + folderName);
        final File[] localThumbFileNames = localThumbFolder.listFiles(filenameFilter);

        if (localThumbFileNames != null) {
            for(final File eachFile:localThumbFileNames) {
                eachFile.delete();
            }
        }
    }

    /**
     * Returns the relative folder constants, with leading and trailing slash, for callers that
     * build their own paths.
     */
    public static String getLocalImagesFolderName() {
        return LOCAL_IMAGES_FOLDER;
    }

    public static String getLocalThumbsFolderName() {
        return LOCAL_THUMBS_FOLDER;
    }
}
