/*
 * Static helpers for an Android app: string parsing of paths and URLs, media-type checks by file
 * suffix and API level, storage and cache directory lookup, time formatting, hashing, locale codes
 * and view backgrounds. Most path helpers work only on the string, so results follow from slash
 * and dot positions, not the file system. isFolder and isVideo rely on getFileExtension returning
 * a lowercase suffix, or "" when there is none. getCachePath resolves its root through
 * getExternalCacheDirPath and getExternalCacheDir, then isSupportExternalCacheDir and hasSDCard.
 * The only mutable shared state is the video extension set, which isVideo builds on its first
 * call.
 */
package com.zalvono.lib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;

import com.zalvono.sylib.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class Utilities {

	private static final String NO_MEDIA_INDEX = ".nomedia";
	private static final long K_NUMBER = 1024;
	private static final String[] sizeArr = new String[] { "byte", "KB", "MB",
			"GB" };

	/**
	 * Lowercase suffixes without the dot, matched exactly against the output of getFileExtension
	 * in isVideo.
	 */
	private static final String[] VIDEO_FORMAT = {
			"3gp", "3g2", "asf", "dat", "divx", "dvr-ms", "m2t", "m2ts", "m4v",
			"mkv", "mp4", "mts", "mov", "qt", "tp", "trp", "ts", "vob", "wmv",
			"xvid",
			"ac3", "amr", "rm", "rmvb",
			"ifo", "mpeg", "mpg", "mpe", "m1v", "m2v", "mpeg1", "mpeg2",
			"mpeg4", "ogv", "webm",
			"flv", "avi", "swf", "f4v" };

	private static final String CACHE = "cache";

	// Lazily built set of VIDEO_FORMAT extensions.
	private static Set<String> sVideoExts;

	/**
	 * API levels on which isSupportSeek reports false.
	 */
	private static int SEEK_PROBLEM_SDK[] = { 4, 5, 6, 7 };

	/**
	 * API levels on which isSupportOGG reports false.
	 */
	private static int OGG_PROBLEM_SDK[] = { 3, 4, 5, 6, 7 };

	public static boolean validEmail(String email) {
        return EMAIL_ADDRESS.matcher(email).matches();
    }
    private static final Pattern EMAIL_ADDRESS = Pattern.compile(
        "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
        "\\@" +
        "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
        "(" +
        "\\." +
        "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
        ")+"
    );
    
	public static String getMd5Hash(String str) {
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input hashes according to
			// that charset.
			byte[] messageDigest = digest.digest(str.getBytes());

			// Create Hex String
			BigInteger hexNumber = new BigInteger(1, messageDigest);
			// BigInteger drops leading zero digits, so the hex string is padded back to 32
			// characters (16 bytes, two digits each); a digest starting with byte 0x0a yields 31
			// digits and gets one "0".
			String hexResult = hexNumber.toString(16);
			while (hexResult.length() < 32)
				hexResult = "0" + hexResult;

			return hexResult;
		} catch (NoSuchAlgorithmException e) {
			// If MD5 is unavailable, the input comes back unhashed.
			return str;
		}
	}

	public static String stripeUrlPath(String str) {
		String result = str;

		if (str.startsWith("http")) {
			int pos = 0;
			int count = 3;

			while (count > 0) {
				int found = str.indexOf("/", pos);
				if (found < 0)
					break;

				pos = found + 1;
				count--;
			}

			if (count == 0)
				result = str.substring(pos);
		}
		return result;
	}

	/**
	 * @param curTime in second
	 * @param duration in second
	 * @return
	 */
	public static String makeTimeStamp(long curTime, long duration) {
		String current = makeTimeString(curTime);
		String whole_time = makeTimeString(duration);

		return (current + " / " + whole_time);
	}

	/**
	 * Hours appear only when non-zero, minutes are never padded and seconds are always two digits:
	 * 3725 gives "1:2:05" and 65 gives "1:05".
	 */
	public static String makeTimeString(long time) {
		long timeH = time / 3600;
		long timeM = (time / 60) % 60;
		long timeS = time % 60;

		String timeText = "";

		if (timeH > 0)
			timeText = timeText + String.valueOf(timeH) + ":";

		timeText = timeText + String.valueOf(timeM) + ":";

		if (timeS < 10)
			timeText = timeText + "0";

		timeText = timeText + String.valueOf(timeS);

		return timeText;
	}

	/**
	 * Return all hierarchy in this path.
	 * 
	 * @param path
	 * @return
	 */
	public static ArrayList<String> getPathHierarchy(String path) {
		// Collects "/" and then every prefix that ends before a later slash. index++ starts each
		// search past the previous slash, so indexOf yields -1 or a value of at least 1.
		// "/mnt/sdcard/a.png" gives "/", "/mnt", "/mnt/sdcard", "/mnt/sdcard/a.png". With a
		// trailing slash, the full path is already the last prefix and is not added again.
		ArrayList<String> pathArray = new ArrayList<String>();
		int index = 0;
		pathArray.add("/");
		while (true) {
			index++;
			index = path.indexOf("/", index);
			if (index <= 0)
				break;
			pathArray.add(path.substring(0, index));
		}

		if (!path.endsWith("/"))
			pathArray.add(path);

		return pathArray;
	}

	/**
	 * Get name after last splash.
	 * 
	 * @param path
	 * @return the name
	 */
	public static String getLastName(String path) {
		// One trailing slash is dropped first, so "/mnt/sdcard/" yields "sdcard"; a name with no
		// slash is returned whole.
		if (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);

		int index = path.lastIndexOf("/");
		if (0 <= index && 1 < path.length())
			return path.substring(index + 1);
		else
			return path;
	}

	public static boolean isFolder(String path) {
		// Any path without an extension counts as a folder, e.g. "/a/README"; a dotted last
		// segment such as "/a/b.c" does not.
		String extension = getFileExtension(path);

		// When a file is directory, its extension should be empty.
		// Ex: "/xxx/xxxx"
		// Ex: "http://ip:port/xxx/xxxx"
		if ("".equals(extension))
			return true;
		else
			return false;
	}

	/**
	 * Get extension string after last '.'
	 * 
	 * @param path
	 * @return the string
	 */
	public static String getFileExtension(String path) {
		if (path != null) {
			int index = path.lastIndexOf(".");
			if (0 < index && path.lastIndexOf("/") < index) {
				return path.substring(index + 1).toLowerCase(Locale.US);
			}
		}
		return "";
	}

	/**
	 * Make path is a directory. If received string is not end with "/", make
	 * it.
	 * 
	 * @param path
	 * @return
	 */
	public static String convertDirPath(String path) {
		if (!path.endsWith("/"))
			path += "/";
		return path;
	}

	/**
	 * Get directory from path. For example, get "/mnt/sdcard" from
	 * "/mnt/sdcard/test.png".
	 * 
	 * @param path
	 *            "/mnt/sdcard/test.png"
	 * @return "/mnt/sdcard"
	 */
	public static String getDirPath(String path) {
		// "/mnt/sdcard/test.png" gives "/mnt/sdcard", but "/test.png" gives "" because the slash
		// is at index 0; a string without a slash is returned unchanged.
		int index = path.lastIndexOf("/");
		if (0 <= index && 1 < path.length())
			return path.substring(0, index);
		else
			return path;
	}

	/**
	 * Remove redundant "/" at the end of the received string.
	 * 
	 * @param str
	 * @return
	 */
	public static String removeRedundantPath(String str) {
		// Strips every trailing slash, so "/a//" becomes "/a" and "/" becomes "".
		String result = new String(str);
		while (result.endsWith("/"))
			result = result.substring(0, result.length() - 1);
		return result;
	}

	@Deprecated
	public static String getLengthString(long length) {
		return FileUtils.byteCountToDisplaySize(length, 3);
	}

	/**
	 * Return if there is a sdcard or not.
	 */
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * Get free internal storage/memory in byte.<br>
	 * Ex: internal storage/memory path:<br>
	 * /data/data/(packageName)<br>
	 * /mnt/sdcard/Android/data/(packageName)
	 * 
	 * @param path
	 * @return
	 */
	public static long getFreeSizeByPath(String path) {
		File dirFile = new File(path);

		// A file path or a non-existent path falls back to its parent string from getDirPath.
		// File.getFreeSpace returns 0 when the path names no partition.
		if (dirFile.isDirectory() != true)
			dirFile = new File(getDirPath(path));

		return dirFile.getFreeSpace();
	}

	/**
	 * Return whether the sdcard has less available space than the given size.
	 * 
	 * @param minum
	 *            the minum size for a full sdcard
	 * @return
	 */

	public static boolean isSDCardFull(long minum) {
		// Without mounted external storage the card is reported as not full.
		if (!hasSDCard())
			return false;

		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// Both factors are cast to long before multiplying; 4096-byte blocks times 1,000,000
		// blocks is about 4.1e9, which would overflow an int.
		long avaliableBytes = (long) stat.getBlockSize()
				* (long) stat.getAvailableBlocks();

		return minum > avaliableBytes;
	}

	public static String getPackageLastName(Context context) {
		String key = context.getPackageName();

		// "com.example.app" gives "app"; a name with no dot is used whole.
		int index = key.lastIndexOf(".");
		if (0 < index) {
			key = key.substring(index + 1);
		}
		return key;
	}

	/**
	 * From API 8 it uses the context's external cache dir and returns null if that is missing or
	 * unwritable. Below API 8 with mounted storage it builds <storage>/<last package
	 * segment>/cache and creates it. In any other case it returns null.
	 */
	public static File getExternalCacheDir(Context context) {
		String key = getPackageLastName(context);

		File ret = null;

		if (isSupportExternalCacheDir()) {
			ret = context.getExternalCacheDir();
			if (ret == null || ret.canWrite() == false)
				return null;
		} else if (hasSDCard()) {
			File extPath = Environment.getExternalStorageDirectory();
			if (extPath == null || extPath.canWrite() == false)
				return null;

			String newPath = extPath.getAbsolutePath() + "/" + key + "/"
					+ CACHE;
			ret = new File(newPath);

			if (ret.isDirectory() == false || ret.exists() == false)
				ret.mkdirs();
		}

		return ret;
	}

	public static String getExternalCacheDirPath(Context context) {
		File f = getExternalCacheDir(context);
		return f != null ? f.getAbsolutePath() : null;
	}

	public static String getCachePath(Context context, String folderName) {
		String path = getExternalCacheDirPath(context);
		
		// Falls back to the internal cache dir when no external cache is usable.
		if (path == null) {
			File file = context.getCacheDir();
			if (file == null) {
				return null;
			}
			else {
				path = file.getAbsolutePath();
			}
		}

		String newPath = path + "/" + folderName;

		File newFolder = new File(newPath);

		if (newFolder.isDirectory() == false || newFolder.exists() == false)
			newFolder.mkdirs();

		// Returns null if the subfolder could not be created or cannot be written.
		if (newFolder.canWrite() == false)
			return null;

		// The .nomedia marker goes in the cache root, not in the subfolder, so media scanners skip
		// the whole root. A failure to create it makes the method return null even though the
		// subfolder exists.
		String indexPath = path + "/" + NO_MEDIA_INDEX;
		File indexFile = new File(indexPath);

		if (!indexFile.exists()) {
			try {
				indexFile.createNewFile();
			} catch (IOException e) {
				return null;
			}
		}

		return newPath;
	}

	public static boolean isHttpURL(String url) {
		// The case-insensitive "http" prefix also covers "https".
		String check = url.toLowerCase(Locale.US);
		if (check.startsWith("http"))
			return true;
		else
			return false;
	}

	/**
	 * @param isHttpStreaming
	 * @param url
	 * @return
	 */
	public static boolean isAudio(boolean isHttpStreaming, String url) {

		// Suffixes are tested in order and the first match decides. .mp4 and .3gp count as not
		// audio, FLAC needs API 12 or above, OGG depends on isSupportOGG, WAV counts only for
		// local access, and any other suffix gives false.
		String check = url.toLowerCase(Locale.US);

		// Supported
		if (check.endsWith(".mp3"))
			return true;

		if (check.endsWith(".3gp") || check.endsWith(".mp4"))
			return false;

		if (check.endsWith(".m4a") || check.endsWith(".m4b"))
			return true;

		if (check.endsWith(".aac"))
			return false;

		// Unsupported
		if (check.endsWith(".ts")) // android damn unsupported.
			return false;

		if (check.endsWith(".flac"))
			if (12 <= getSDKVersion()) { // FLAC needs API level 12 or above
				return true;
			} else
				return false;

		if (check.endsWith(".ogg"))
			return isSupportOGG();

		if (check.endsWith(".mkv")) // android damn unsupported.
			return false;

		if (check.endsWith(".wav")) { // http build-in unsupported.
			if (isHttpStreaming)
				return false;
			else
				return true; // file access support.
		}

		return false;
	}

	/**
	 * Https streaming needs API level 12 or above.
	 * @return
	 */
	public static boolean isSupportHttpsStreaming() {
		return 12 <= getSDKVersion();
	}
	
	public static boolean isSupportOGG() {

		boolean ok = true;
		int nowSDK = Integer.valueOf(android.os.Build.VERSION.SDK_INT);

		// Linear scan of the problem levels: SDK 5 gives false and SDK 8 gives true.
		for (int v : OGG_PROBLEM_SDK) {
			if (v == nowSDK) {
				ok = false;
				break;
			}
		}

		return ok;
	}

	/**
	 * @param url
	 * @return
	 */

	public static boolean isVideo(String url) {

		// use hash set
		if (sVideoExts == null) {
			// Built once on the first call and reused afterwards.
			sVideoExts = new HashSet<String>(Arrays.asList(VIDEO_FORMAT));
		}

		// The extension keeps any query text, so "a.mp4?x=1" gives "mp4?x=1" and is not counted as
		// video.
		String extension = getFileExtension(url);

		return sVideoExts.contains(extension);
	}

	public static boolean isSupportSeek() {
		boolean ok = true;
		int nowSDK = Integer.valueOf(android.os.Build.VERSION.SDK_INT);

		for (int v : SEEK_PROBLEM_SDK) {
			if (v == nowSDK) {
				ok = false;
				break;
			}
		}

		return ok;
	}

	public static boolean isPicture(String url) {
		String check = url.toLowerCase(Locale.US);
		// Suffix checks ignore case, so "IMG.JPG" counts.
		if (check.endsWith(".jpg") || check.endsWith(".jpeg"))
			return true;
		if (check.endsWith(".png"))
			return true;
		if (check.endsWith(".bmp"))
			return true;
		if (check.endsWith(".gif"))
			return true;

		return false;
	}

	public static boolean isPDF(String url) {
		String check = url.toLowerCase(Locale.US);
		if (check.endsWith(".pdf"))
			return true;
		else
			return false;
	}


	public static boolean isSupportMulticastLock() {
		return 4 <= Integer.valueOf(android.os.Build.VERSION.SDK_INT);
	}

	public static int getSDKVersion() {
		return Integer.valueOf(android.os.Build.VERSION.SDK_INT);
	}

	public static boolean isSupportExternalCacheDir() {
		return 8 <= Integer.valueOf(android.os.Build.VERSION.SDK_INT);
	}

	public static boolean isSupportGestureScale() {
		return 8 <= Integer.valueOf(android.os.Build.VERSION.SDK_INT);
	}

	public static String getLanguageString(Context context) {

		Map<String, String> locMap = getLocaleMap();

		Configuration config = context.getResources().getConfiguration();
		// Builds the lookup key for getLocaleMap from the language code, adding the country only
		// where the map needs it.
		String key = config.locale.getLanguage();

		// Zh locale is different from others.
		if (key.equals(Locale.CHINESE.toString())) {
			final String country = config.locale.getCountry();
			// Chinese keys add the country: zh_TW maps to "cht", while "zh" with no country is not
			// in the map and falls back to "enu".
			key = country.isEmpty() ? key : key + "_" + country;
		} else if (key.equals("pt")) {
			// deal with pt_BR.
			String prefix = config.locale.toString();
			// Only pt_BR keeps its country; pt_PT uses "pt" and gives "ptg".
			if (prefix.equals("pt_BR"))
				key = prefix;
		}

		String result = locMap.get(key);

		// Languages missing from the map fall back to English.
		if (TextUtils.isEmpty(result)) {
			result = locMap.get(Locale.ENGLISH.toString());
		}

		return result;
	}

	public static Map<String, String> getLocaleMap() {
		// A new map is built on every call. The keys are language codes, or language_country for
		// Chinese and Brazilian Portuguese, matching the keys getLanguageString builds.
		Map<String, String> map = new HashMap<String, String>();

		map.put("cs", "csy"); // czech
		map.put("da", "dan"); // danish
		map.put("nl", "nld"); // dutch
		map.put("en", "enu"); // english
		map.put("fr", "fre"); // french
		map.put("de", "ger"); // german
		map.put("hu", "hun"); // hungarian
		map.put("it", "ita"); // italian
		map.put("ja", "jpn"); // japanese
		map.put("ko", "krn"); // korean
		map.put("no", "nor");
		map.put("nb", "nor");
		map.put("nn", "nor");
		map.put("pl", "plk"); // polish
		map.put("pt_BR", "ptb"); // brazilian portuguese
		map.put("pt", "ptg"); // portuguese
		map.put("ru", "rus"); // russian
		map.put("zh_CN", "chs"); // simplified chinese
		map.put("zh_TW", "cht"); // traditional chinese
		map.put("zh_HK", "cht");
		map.put("es", "spn"); // spanish
		map.put("sv", "sve"); // swedish
		map.put("tr", "trk"); // turkish

		return map;
	}
	
	/**
	 * Padding is read first because setting a background resource can apply the drawable's own
	 * padding to the view.
	 */
	public static void resetBackgroundAndPadding(View view, int resid) {
		int pLeft = view.getPaddingLeft();
		int pTop = view.getPaddingTop();
		int pRight = view.getPaddingRight();
		int pBottom = view.getPaddingBottom();
		
        view.setBackgroundResource(resid);

        // Restore the padding saved before changing the background.
        view.setPadding(pLeft, pTop, pRight, pBottom);
	}
}
