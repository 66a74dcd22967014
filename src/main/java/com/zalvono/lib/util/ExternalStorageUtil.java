/*
 * Classifies a path as internal, external or other storage by exact match against known mount
 * points, and lists candidate storage roots. On API 22 and below, the list comes from scanning
 * writable folders under the storage root and a few fixed paths. On later versions it is derived
 * from the app's external files directories. It also tells the user the chosen path, showing a
 * warning dialog until the user opts out and a toast after that.
 */
package com.zalvono.lib.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.zalvono.lib.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExternalStorageUtil {
	private final static String EMULATED= "emulated";
	private static final String ENV_EXTERNAL_STORAGE = "EXTERNAL_STORAGE";

	private static final String PREF_SHOW_KITKAT_SDCARD_RESTRICTION = "show_kitkat_sdcard_restriction";

	private static final String[] EXTERNAL_STORAGE_SCAN_LIST = new String[] {
			"/Removable"
	};

	private static final String[] EXTERNAL_STORAGE_LIST = new String[] {
			"/mnt/external_sd",
			"/sdcard/extStorage"
	};

	/**
	 * Filled once at class load with the primary external storage directory, the EXTERNAL_STORAGE
	 * variable and a fixed path.
	 */
	private static final List<String> sInternalStoragePathList = new ArrayList<>();
	static {
		// System.getenv may return null here. In that case the entry is skipped.
		sInternalStoragePathList.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		final String envExternalStorage = System.getenv(ENV_EXTERNAL_STORAGE);
		if (envExternalStorage != null)
			sInternalStoragePathList.add(envExternalStorage);
		sInternalStoragePathList.add("/storage/sdcard0");
	}
	private static final List<String> sExternalStoragePathList;
	static {
		sExternalStoragePathList = new ArrayList<>();
		sExternalStoragePathList.add("/storage/sdcard1");
		sExternalStoragePathList.add("/storage/extSdCard");
		sExternalStoragePathList.add("/storage/ext_sd");
		sExternalStoragePathList.add("/storage/MicroSD");
		sExternalStoragePathList.add("/storage/external_SD");
	}

	public static boolean isInternalStorage(String path) {
		return checkPathInAPathList(path, sInternalStoragePathList);
	}

	public static boolean isExternalStorage(String path) {
		return checkPathInAPathList(path, sExternalStoragePathList);
	}

	/**
	 * Internal is checked first, so a path in both lists counts as Internal, and anything in
	 * neither is Misc.
	 */
	public static ExternalStorageInfo.StorageType getStorageType(String path) {
		return isInternalStorage(path)
				? ExternalStorageInfo.StorageType.Internal
				: isExternalStorage(path) ? ExternalStorageInfo.StorageType.External
						: ExternalStorageInfo.StorageType.Misc;
	}

	/**
	 * Compares both the absolute and canonical forms of each side, so a symlink matches its
	 * target: if "/sdcard" resolves to "/storage/sdcard0", querying "/sdcard" matches the internal
	 * list. Only whole paths match, so "/storage/sdcard1/DCIM" is not external. A path whose
	 * canonical form fails is compared by its absolute form alone.
	 */
	private static boolean checkPathInAPathList(final String queryPath, final List<String> possiblePathList) {
		final File queryFile = new File(queryPath);
		final Set<String> queryPathSet = new HashSet<>();
		queryPathSet.add(queryFile.getAbsolutePath());
		try {
			queryPathSet.add(queryFile.getCanonicalPath());
		} catch (IOException e) {
			e.printStackTrace();
		}

		final Set<String> possiblePathSet = new HashSet<>();
		for (String p : possiblePathList) {
			File file = new File(p);
			possiblePathSet.add(file.getAbsolutePath());
			try {
				possiblePathSet.add(file.getCanonicalPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// retainAll keeps only the paths common to both sets, and any survivor means a match.
		possiblePathSet.retainAll(queryPathSet);

		return !possiblePathSet.isEmpty();
	}

	public static List<ExternalStorageInfo> getSDCardInfoList(Context ctx) {
		List<ExternalStorageInfo> externalStorageInfoList = new ArrayList<>();
		// LOLLIPOP_MR1 is API 22, so that version itself still takes the scanning route.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
			externalStorageInfoList.addAll(getSDCardInfoListOld(ctx));
		} else {
			externalStorageInfoList.addAll(getSDCardInfoList_Lolipop(ctx));
		}
		return externalStorageInfoList;
	}

	public static List<ExternalStorageInfo> getExternalStorageList(Context ctx) {
		File[] filesDirs = ContextCompat.getExternalFilesDirs(ctx, null);
		List<ExternalStorageInfo> storageInfoList = new ArrayList<>();
		for (File filesDir : filesDirs) {
			if (filesDir != null) {
				// Each entry has the form <root>/Android/data/<package>/files, so four parent
				// steps strip files, package, data and Android:
				// "/storage/sdcard1/Android/data/pkg/files" becomes "/storage/sdcard1". Null
				// entries, for volumes that are not available, are skipped.
				File storageFile = filesDir.getParentFile().getParentFile().getParentFile().getParentFile();
				ExternalStorageInfo storageInfo = new ExternalStorageInfo(ctx, storageFile.getPath());
				storageInfoList.add(storageInfo);
			}
		}
		return storageInfoList;
	}

	private static List<ExternalStorageInfo> getSDCardInfoList_Lolipop(Context ctx) {
		return getExternalStorageList(ctx);
	}

	private static List<ExternalStorageInfo> getSDCardInfoListOld(Context context) {
		// Called only for the side effects of getExternalFilesDirs, which include creating the
		// app's directories on available volumes. The returned array is discarded.
		generatePackageFilesDironExternalStorage(context);

		List<ExternalStorageInfo> folderList = new ArrayList<ExternalStorageInfo>();

		//external storage from local root
		ArrayList<String> path_list = getLocalRootList(context);
		for(String path: path_list){
			for(String folder : getWritableFolder(path)){
				File external = new File(folder);
				if(external.isDirectory() && external.canWrite() && !external.isHidden())
					folderList.add(new ExternalStorageInfo(context, folder));
			}
		}

		//external storage from hand set
		for(String path: EXTERNAL_STORAGE_LIST){
			File external = new File(path);
			if(external.isDirectory() && external.canWrite() && !external.isHidden())
				folderList.add(new ExternalStorageInfo(context, path));
		}

		// Sorted by ExternalStorageInfo's own ordering, after both the scanned and the fixed
		// entries are added.
		Collections.sort(folderList);

		return folderList;
	}

	private static ArrayList<String> getLocalRootList(Context context){
		ArrayList<String> folderList = new ArrayList<String>();
		folderList.add(getLocalRoot(context));
		for(String folder : EXTERNAL_STORAGE_SCAN_LIST)
			folderList.add(folder);
		return folderList;
	}

	/**
	 * With storage mounted and writable, returns the parent of the external storage directory,
	 * going one level higher when that parent is named "emulated": "/storage/emulated/0" gives
	 * "/storage". Otherwise the root "/" is scanned.
	 */
	private static String getLocalRoot(Context context){
		String path = "/";
		if(checkSDCard()){
		    File storage = Environment.getExternalStorageDirectory().getParentFile();
			if(storage.getName().equals(EMULATED))
				storage = storage.getParentFile();
			path = storage.getAbsolutePath();
		}
		return path;
	}


	

	private static ArrayList<String> getWritableFolder(String folder_path){
		ArrayList<String> folderList = new ArrayList<String>();
		File storage = new File(folder_path);
		if(storage.exists()){
			// list() returns null when the path is not a readable directory, and this is handled
			// like an empty folder.
			String[] mount = storage.list();
			if(mount == null || mount.length == 0)
				return folderList;
			for(String element : mount){
				String path = storage.getAbsolutePath()+"/"+element;
				File external = new File(path);
				if(external.isDirectory() && external.canWrite() && !external.isHidden())
					folderList.add(path);
			}
		}
		return folderList;
	}

	/**
	 * A read-only mount fails the state check, and a mounted but unwritable directory fails the
	 * second check.
	 */
	public static boolean checkSDCard() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return false;
		return Environment.getExternalStorageDirectory().canWrite();
	}

	private static void generatePackageFilesDironExternalStorage(Context context) {
		ContextCompat.getExternalFilesDirs(context, null);
	}

	public static void showCurrentPathToUser(final Context context, String path) {
		// The preference defaults to true, so the dialog appears until the user taps the "don't
		// remind" button, after which only the toast is shown.
		boolean showWarning = getShowKitkatSdcardRestriction(context);
		if (showWarning) {
			final String packageName = context.getPackageName();
			final boolean isDScloud = "com.zalvono.dscloud".equals(packageName);
			// The message resource depends on the running package name, and the path is
			// substituted into it.
			final int i = isDScloud ? R.string.message_sdcard_restriction_after_4_4_for_dscloud : R.string.message_sdcard_restriction_after_4_4;

			final AlertDialog ad = new AlertDialog.Builder(context)
					.setMessage(context.getString(i, path))
					.setPositiveButton(R.string.str_ok, null)
					.setNegativeButton(R.string.dont_remind, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setShowKitkatSdcardRestriction(context, false);
						}
					}).create();
			ad.show();

		} else {
			Toast.makeText(context, context.getString(R.string.current_path, path), Toast.LENGTH_LONG).show();

		}
	}

	private static boolean getShowKitkatSdcardRestriction(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(PREF_SHOW_KITKAT_SDCARD_RESTRICTION, true);
	}

	private static void setShowKitkatSdcardRestriction(Context context, boolean show) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes the flag to storage synchronously on the calling thread.
		pref.edit().putBoolean(PREF_SHOW_KITKAT_SDCARD_RESTRICTION, show).commit();
	}
}
