/*
 * Lists the storage volumes available to the app with display names, putting primary external
 * storage first. On API 18 and lower it scans the writable children of the primary storage
 * directory's parent. On newer versions it takes each non-null external cache directory and cuts
 * its path at /Android/data/<package> to get the volume root. Each root becomes an
 * ExternalStorageInfo labeled either as internal storage or as an SD card with its folder name.
 */
package com.zalvono.sylib.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.zalvono.sylib.core.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ExternalStorageUtilsV2 {

  public static List<ExternalStorageInfo> getExternalStorageInfoList(Context context) {
    List<ExternalStorageInfo> list = new ArrayList<>();
    File[] externalCacheDirs = ContextCompat.getExternalCacheDirs(context);
    Resources resources = context.getResources();
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      // E.g. /mnt/sdcard gives /mnt, whose writable children, including /mnt/sdcard itself, become
      // candidates.
      String root = Environment.getExternalStorageDirectory().getParentFile().getAbsolutePath();
      for (String path : ExternalStorageUtilsV2.getWritableFolder(root)) {
        File f = new File(path);
        if (f.isDirectory() && f.canWrite() && !f.isHidden()) {
          ExternalStorageInfo ExternalStorageInfo = new ExternalStorageInfo(path);
          if (ExternalStorageInfo.isInternalStorage()) {
            ExternalStorageInfo.setDisplayName(resources.getString(R.string.internal_storage));
          } else {
            // E.g. /mnt/extSdCard is shown as the sdcard string followed by (extSdCard).
            String sdcardName = resources.getString(R.string.sdcard) + "(" + f.getName() + ")";
            ExternalStorageInfo.setDisplayName(sdcardName);
          }
          list.add(ExternalStorageInfo);
        }
      }
    } else {
      for (int i = 0; i < externalCacheDirs.length; i++) {
        File file = externalCacheDirs[i];
        if (file != null) {
          String path = file.getAbsolutePath();
          // E.g. /storage/card/Android/data/pkg/cache is cut to /storage/card; a path without the
          // marker is used whole.
          final int packageMarkPosition = path.indexOf(String.format(Locale.ENGLISH, "/Android/data/%s", context.getPackageName()));
          if (packageMarkPosition >= 0) {
            path = path.substring(0, packageMarkPosition);
          }
          File f = new File(path);
          ExternalStorageInfo ExternalStorageInfo = new ExternalStorageInfo(path);
          if (ExternalStorageInfo.isInternalStorage()) {
            ExternalStorageInfo.setDisplayName(resources.getString(R.string.internal_storage));
          } else {
            ExternalStorageInfo.setDisplayName(resources.getString(R.string.sdcard) + "(" + f.getName() + ")");
          }
          list.add(ExternalStorageInfo);
        }
      }
    }
    // Internal storage sorts first; the remaining entries sort by path.
    Collections.sort(list);
    return list;
  }

  public static final File ROOT_DIR = new File("/");

  /**
   * Returns absolute paths of visible, writable subdirectories one level deep; a missing, empty or
   * unlistable folder yields an empty list.
   */
  private static ArrayList<String> getWritableFolder(final String path) {
    ArrayList<String> list = new ArrayList<>();
    File r = new File(path);
    if (!r.exists()) {
      return list;
    }
    final String[] pathArray = r.list();
    if (pathArray == null || pathArray.length == 0) {
      return list;
    }
    for (String p : pathArray) {
      String newPath = r.getAbsolutePath() + "/" + p;
      File f = new File(newPath);
      if (f.isDirectory() && f.canWrite() && !f.isHidden()) {
        list.add(newPath);
      }
    }
    return list;
  }

  public static class ExternalStorageInfo implements Comparable<ExternalStorageInfo> {

    private final String mStoragePath;
    private String mDisplayName;

    /**
     * The display name starts as the path until setDisplayName replaces it.
     */
    public ExternalStorageInfo(String path) {
      mStoragePath = path;
      mDisplayName = mStoragePath;
    }

    @Override
    public int compareTo(ExternalStorageInfo another) {
      // A null argument compares as equal.
      if (another == null) {
        return 0;
      }
      if (isInternalStorage()) {
        return -1;
      } else if (another.isInternalStorage()) {
        return 1;
      }
      return mStoragePath.compareTo(another.mStoragePath);
    }

    public String getStoragePath() {
      return mStoragePath;
    }

    /**
     * Exact string match against getPath of the primary external storage directory, so the same
     * folder written another way, e.g. with a trailing slash, does not count as internal.
     */
    public boolean isInternalStorage() {
      File internal = Environment.getExternalStorageDirectory();
      return internal.getPath().equals(mStoragePath);
    }

    public boolean isSDcardStorage() {
      return !isInternalStorage();
    }

    public String getDisplayName() {
      return mDisplayName;
    }

    public void setDisplayName(String displayName) {
      mDisplayName = displayName;
    }
  }
}
