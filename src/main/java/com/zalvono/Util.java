/*
 * Static helpers for an Android photo client, shared across screens with no state held between
 * calls. External-storage checks such as hasStorage and checkFsWritable guard folder creation.
 * Path-string helpers split names and extensions, and URI helpers read a path or taken time that
 * formatDateTime can render. Bitmap and grid helpers size decoding and thumbnails to the device.
 * The album-creation dialog validates its own input before invoking a caller-supplied callback,
 * and doLogout clears local data before sending the user back to the login screen.
 */
package com.zalvono;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.model.LatLng;
import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.model.ThumbCacheManager;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.remoteplay.PlayerManager;
import com.zalvono.lib.util.Utilities;
import com.zalvono.sylib.net.NetworkTask;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class Util {
    private static final String LOG_TAG = "Util";

    public static final String KEY_IP = "ip";
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_PASSWORD = "password";

    public static final int MIN_SDCARD_SPACE_MEGA_BYTES = 3;
    /**
     * Three mebibytes, 3 * 1024 * 1024 = 3145728 bytes, the free-space floor used by isSDCardFull.
     */
    public static final int MIN_SDCARD_SPACE_BYTES = MIN_SDCARD_SPACE_MEGA_BYTES * 1024 * 1024;

    public static boolean checkSDCard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Reports false whenever external storage is not mounted, so a missing card never counts as
     * full.
     */
    public static boolean isSDCardFull() {
        boolean isFull = false;
        
        if(checkSDCard()) {
            File SDCardDir = Environment.getExternalStorageDirectory();
            try {
                StatFs stat = new StatFs(SDCardDir.getPath());
                // The casts to long keep block size times block count from overflowing int. For
                // example, 4096-byte blocks with 700 available give 2867200 bytes, which is below
                // 3145728, so storage counts as full.
                isFull = MIN_SDCARD_SPACE_BYTES > ((long)stat.getBlockSize() * (long)stat.getAvailableBlocks());
            }
            catch (IllegalArgumentException e) {
                // Fallback used when StatFs rejects the path; it applies the same threshold to the
                // directory's reported free space.
                isFull = MIN_SDCARD_SPACE_BYTES > SDCardDir.getFreeSpace();
            }
        }
        
        return isFull;
    }

    /**
     * Accepts null, and a failing close is only logged, so this can be called from finally blocks
     * without masking an earlier exception.
     */
    public static void closeStream(Closeable c) {
        if ( c != null ) {
            try {
                c.close();
            } catch (IOException ignore) {
                SynoLog.e(LOG_TAG, "Could not close stream", ignore);
            }
        }
    }
    
    /**
     * Creates only the final folder of the path's parent with mkdir, not its ancestors. It then
     * adds an empty .nomedia marker, but only when that folder did not already exist; failures at
     * either step are silently ignored.
     */
    public static void createFolderData(final String path) {
        final String folderName = getFolderFromPath(path);
        File FolderName = new File(folderName);
        if (!FolderName.exists()) {
            FolderName.mkdir();

            File imagesDir = new File(FolderName, ".nomedia");
            try {
                imagesDir.createNewFile();
            } catch (IOException e) {
            }
        } 
    }

    public static void createFolderSD(final String FolderName) {
        if (hasStorage(true)) {
            // The boolean result is discarded; the call is kept for its side effect of creating
            // the folder with mkdirs.
            checkFsWritable(FolderName);
        }        
    }
    
    public static boolean hasStorage(boolean requireWriteAccess) {
        String state = Environment.getExternalStorageState();
        
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }

        return false;
    }    

    public static boolean checkFsWritable(final String folderName) {
        File directory = new File(folderName);
        if(!directory.isDirectory()) {
            if(!directory.mkdirs()) {
                return false;
            }
        }
        
        // Writability is proven by creating and then deleting a probe file. If a file named .probe
        // already exists, createNewFile returns false and the folder is reported as not writable.
        File f = new File(folderName, ".probe");
        try {
            if(f.createNewFile()) {
                f.delete();
                return true;
            }
        }
        catch (IOException ex) { 
            ex.printStackTrace();
            return false;
        }        
        
        return false;
    }
    
    public static int getScaleFactor(BitmapFactory.Options options, int targetW, int targetH) {
        // Picks the dimension whose size differs more from its target. Ties go to height.
        boolean bConsiderHeight = false;
        if(Math.abs(options.outHeight - targetH) >= Math.abs(options.outWidth - targetW))
            bConsiderHeight = true;

        int scaleFactor = 1;
        // Images smaller in area than the target keep a factor of 1 and skip the power-of-two
        // rounding.
        if ((options.outWidth * options.outHeight) >= (targetW * targetH)) {
            if(bConsiderHeight) {
                scaleFactor = options.outHeight / targetH;
            }
            else {
                scaleFactor = options.outWidth / targetW;
            }

            // Rounds the ratio down to a power of two. For example, 4000x3000 toward 1000x800 uses
            // width, since 3000 exceeds 2200; 4000/1000 gives 4, which stays 4, while a ratio of 3
            // would become 2.
            scaleFactor = (int)Math.pow(2.0, Math.floor(Math.log(scaleFactor) / Math.log(2)));
        }
        
        // Low-memory devices get a factor twice as large, halving each decoded side again.
        if(Common.isLowMemoryDevice())
            scaleFactor *= 2;

        return scaleFactor;
    }
    
    /**
     * Extract the file name
     * @param path: e.g., http://nas.example:80/PHOTO/a/bc/1024/11.JPG
     * @return The file name e.g., 11.JPG
     */
    public static String getNameFromPath(String path) {
        // A string without "/" is returned whole, since lastIndexOf gives -1 and the substring
        // then starts at 0.
        return path.substring(path.lastIndexOf("/") + 1);
    }
    
    public static String[] getNameAndExtension(String filename) {
        String[] result = new String[2];
        
        String name = getNameFromPath(filename);
        // Only the last dot splits the name. "photo.tar.gz" gives "photo.tar" and "gz", while
        // ".nomedia" gives an empty name and "nomedia".
        int index = name.lastIndexOf(".");
        if(index == -1) {
            result[0] = name;
            result[1] = "";
        }
        else {
            result[0] = name.substring(0, index);
            result[1] = name.substring(index + 1);
        }
        
        return result;
    }
        
    public static  String getFileNameNoExtensionFromPath(String path){
        int dirname_beginIndex = path.lastIndexOf("/");
        int basename_endIndex=path.lastIndexOf(".");
        // The extension is stripped only when a dot lies after the first character of the last
        // segment. "/x/.hidden" and "/a.b/c" therefore return ".hidden" and "c".
        if(dirname_beginIndex+1 < basename_endIndex)
        {
            return path.substring(dirname_beginIndex+1,basename_endIndex);
        }
        else
            return path.substring(dirname_beginIndex+1);
    }

    public static String getFileNameNoExtension( String filename ) {
        int index = filename.lastIndexOf( "." );
        // Requiring index > 0 keeps a leading-dot name such as ".profile" whole.
        if ( index > 0 ) {
            return filename.substring( 0, index );
        }

        return filename;
    }

    public static String getFolderFromPath(String path) {
        // The path must contain "/". Without one, lastIndexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        return path.substring(0, path.lastIndexOf("/"));
    }

    public static void removeFiles( String path ) {
        File file = new File( path );

        if ( file.exists() ) {
            if(file.isDirectory()){
                for(String children : file.list()){
                    // Child names are appended directly to path, so callers pass directory paths
                    // that already end in a separator. Children are deleted before their
                    // directory, since delete only removes empty folders.
                    removeFiles( path + children );
                    SynoLog.d(LOG_TAG, "removeFile : " + path + children);
                }
                if(!file.delete()){
                    SynoLog.e(LOG_TAG, "[E] Folder delete fail: "+file);
                }
            }
            else{
                if(!file.delete()){
                    SynoLog.e(LOG_TAG, "[E] File delete fail: "+file);
                }
            }
        }
    }

    public static void copyInternalCacheFile(String strPath, String strNewPath) throws IOException
    {      
        File fileSrc = new File(strPath);
        File fileNewFile = new File(strNewPath);
        // Creating the target first is harmless. FileOutputStream creates or truncates it either
        // way, so any old content is replaced rather than merged.
        if(!fileNewFile.exists())
            fileNewFile.createNewFile();

        try (FileChannel inChannel = new FileInputStream(fileSrc).getChannel();
                FileChannel outChannel = new FileOutputStream(fileNewFile).getChannel()) {
            // Copies inChannel.size() bytes into the target starting at offset 0. The
            // try-with-resources closes both channels even when the transfer throws.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        }
    }

    //For API 29 and above should use MediaStore otherwise FileOutputStream also OK.
    public static OutputStream getAvailableOutputStream(Context context, File dstFile) {
        OutputStream outputStream = null;
        try {
            // On Android Q and later only the file name of dstFile is used, and its directory is
            // ignored. Any exception yields null, so callers must check for null and close the
            // stream they receive.
            outputStream = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ?
                    getStreamFromContentResolver(context, dstFile.getName()) : new FileOutputStream(dstFile);
        } catch (Exception e) {
            // it is do nothing, and the default outputStream is null.
        }
        return outputStream;
    }

    private static OutputStream getStreamFromContentResolver(Context context, String fileNameWithExt) throws FileNotFoundException {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.TITLE, fileNameWithExt);
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileNameWithExt);
        // New entries land in a fixed subfolder of the public Downloads directory rather than at
        // dstFile's location.
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/DSphoto");
        Uri downloadUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        Uri resultUri = resolver.insert(downloadUri, contentValues);
        // A failed insert returns a null Uri, which is passed on to the caller as a null stream.
        return (resultUri != null) ? resolver.openOutputStream(resultUri) : null;
    }

    private static String getColumnStringFromURI(final String column, Context context, Uri contentUri) {
        // The projection asks only for the requested column. Null comes back when the provider
        // returns no cursor, the column is absent, or there are no rows.
        Cursor cursor = context.getContentResolver().query(contentUri, new String[]{column}, null, null, null);
        if ( cursor == null ) {
            return null;
        }

        try {
            String data = null;
            int column_index = cursor.getColumnIndex(column);
            // Only the first row is read, and the finally block closes the cursor on every path.
            if (cursor.moveToFirst() && column_index != -1) {
                data = cursor.getString(column_index);
            }

            return data;
        }
        finally {
            cursor.close();
        }
    }


    public static String getRealPathFromURI(Context context, Uri contentUri) {
        // The URI must carry a scheme, since getScheme() is dereferenced. File URIs are answered
        // from the path itself without a query.
        if(contentUri.getScheme().startsWith("file"))
            return contentUri.getPath();
        else
            return getColumnStringFromURI(MediaStore.Images.Media.DATA, context, contentUri);
    }

    public static String getTakenTimeFromURI(Context context, Uri contentUri) {
        if(contentUri.getScheme().startsWith("file"))
            return String.valueOf((new File(contentUri.getPath())).lastModified());
        else
            return getColumnStringFromURI(MediaStore.Images.Media.DATE_TAKEN, context, contentUri);
    }

    /**
     * Convert location type of location to that of Google Map.
     **/
    public static LatLng getGeoByLocation(Location location) {
        LatLng point = null;
        // Returns null for a null location or when building the LatLng throws.
        if (location != null) {
            try {
                double geoLatitude = location.getLatitude() * 1E6;
                double geoLongitude = location.getLongitude() * 1E6;
                point = new LatLng(geoLatitude / 1E6, geoLongitude / 1E6);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return point;
    }

    public static String getMD5Code(String content) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        // getBytes() uses the platform default charset, so the digest of non-ASCII text depends on
        // that charset.
        md.update(content.getBytes());
        byte[] md5_byte = md.digest();
        StringBuffer md5Content = new StringBuffer();  
        for (byte b : md5_byte) {
            int i = b & 0xFF;  
            // Pads single-digit bytes so the result is always 32 lowercase hex characters.
            if (i < 0x10) {
                md5Content.append('0');
            }
            md5Content.append(Integer.toHexString(i));  
        }

        return md5Content.toString();
    }

    public static String getStringToHex(String str) {
        String sTmp;
        byte[] ptszStr1;
        StringBuilder sb = new StringBuilder();          
        try {
            // ISO-8859-1 maps each char to one byte, and chars outside that set are encoded as the
            // replacement byte for "?".
            ptszStr1 = str.getBytes("ISO8859-1");
            int nEnd = ptszStr1.length;
            for (int i = 0; i < nEnd; i++) {        
                int ch = ptszStr1[i];
                // Adding 256 turns a negative signed byte into 0-255. For example, byte -1 becomes
                // 255, which is written as "FF".
                if(ch < 0) {
                    ch = ptszStr1[i] + 256;
                }

                // Zero-pads values below 16 so each byte is written as exactly two uppercase hex
                // digits; 10 becomes "0A" and "A" becomes "41".
                if(ch < 16) {
                    sb.append("0").append(Integer.toHexString(ch).toUpperCase());
                }
                else {
                    sb.append(Integer.toHexString(ch).toUpperCase());
                }
            }
            sTmp = sb.toString();  
        } catch (Exception e) {
            e.printStackTrace();
            sTmp = "";
        }

        return sTmp;
    }
    /**
     * The callback receives the trimmed album name, the spinner position as the privilege, and the
     * password or null when none was typed.
     */
    public interface CreateAlbumFunc {
        void CreateAlbumCallBack(final String AlbumName,final int Privilege,final String Password);
    }

    public static Dialog CreateDialogForCreateAlbum(final Context context,final Boolean ShowPermission,
                                               final Boolean SupportPassword,
                                               final Util.CreateAlbumFunc CreateAlbumFunc) {
        LayoutInflater myDialog = LayoutInflater.from(context);
        View myView = myDialog.inflate(R.layout.album_create_dialog, null);
        Toolbar mMenuToolbar = myView.findViewById(R.id.toolbar);
        final EditText AlbumName = myView.findViewById(R.id.et_album_name);
        final Spinner PrivilegeMenu = myView.findViewById(R.id.spinner_privilege_menu);
        final TextView PrivilegTitle = myView.findViewById(R.id.tv_privilege);
        final EditText AlbumPassword = myView.findViewById(R.id.et_album_password);
        Button positive = myView.findViewById(R.id.btn_positive);
        Button negative = myView.findViewById(R.id.btn_negative);

        AlbumPassword.setVisibility(View.GONE);

        mMenuToolbar.setTitle(R.string.create_album);

        // When permissions are hidden the spinner stays at position 0, and that is the privilege
        // passed to the callback.
        if(!ShowPermission) {
            PrivilegTitle.setVisibility(View.GONE);
            PrivilegeMenu.setVisibility(View.GONE);
        }

        final  ArrayAdapter<CharSequence> ArrayMenu = ArrayAdapter.createFromResource(context,SupportPassword ? R.array.privilege_options : R.array.privilege_options_without_password,android.R.layout.simple_spinner_item);
        ArrayMenu.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        PrivilegeMenu.setAdapter(ArrayMenu);

        PrivilegeMenu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 2 is the only privilege that needs a password, so the password field is
                // shown only for it. Submission validation uses the same index.
                if((2==i)) {
                    AlbumPassword.setVisibility(View.VISIBLE);
                } else {
					AlbumPassword.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                AlbumPassword.setVisibility(View.GONE);
            }
        });

        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.setView(myView,0,0,0,0);


        positive.setOnClickListener(v -> {
            String Name = AlbumName.getText().toString().trim();
            String Password;
            // An empty password field is sent as null rather than an empty string, and the field's
            // text is not trimmed.
            if( AlbumPassword.getText().toString().length()>0){
                Password = AlbumPassword.getText().toString();
            } else {
                Password = null;
            }
            int Privilege = PrivilegeMenu.getSelectedItemPosition();
            int Toasttext = 0;
            Boolean checkFailed=true;

            // The name was already trimmed, so a name made only of whitespace is reported with the
            // empty-name warning.
            if(Name.length() == 0){
                Toasttext = R.string.create_album_warning_empty_name;
            }else if(Name.trim().length() == 0){
                Toasttext = R.string.error_bad_album_name;
            }else if((null == Password)&& (2==Privilege)){
                Toasttext = R.string.create_album_warning_empty_password;
            }else {
                checkFailed = false;
            }

            // On success the callback runs before the dialog is dismissed. The fields are then
            // reset so the same dialog instance can be shown again clean.
            if(!checkFailed){
            	CreateAlbumFunc.CreateAlbumCallBack(Name,Privilege,Password);
                dlg.dismiss();
                AlbumName.setText("");
                PrivilegeMenu.setSelection(0);
                AlbumPassword.setText("");
                AlbumPassword.setVisibility(View.GONE);
            }else{
                // A failed check keeps the dialog open and shows the chosen warning near the
                // bottom of the screen.
                Toast toast = Toast.makeText(context, Toasttext, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 30);
                toast.show();
            }
        });

        negative.setOnClickListener(v -> {
            dlg.dismiss();
            AlbumName.setText("");
            PrivilegeMenu.setSelection(0);
            AlbumPassword.setText("");
            AlbumPassword.setVisibility(View.GONE);
        });

        return dlg;
    }
    
    public static String formatDateTime(String timeInMilliseconds) {
        // Null, empty and "0" all map to an empty string, so a missing taken time shows nothing.
        if(timeInMilliseconds == null || timeInMilliseconds.length() == 0 || timeInMilliseconds.equals("0")){
            return "";
        }else{
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.getDefault());
            String dateTime;
            try {
                SynoLog.d(LOG_TAG, "formatDateTime : " + timeInMilliseconds + " to " + formatter.format(Long.parseLong(timeInMilliseconds)));
                dateTime = formatter.format(Long.parseLong(timeInMilliseconds)) ;
            }catch (IllegalArgumentException e){
                dateTime = "";
                e.printStackTrace();
            }
            return dateTime;
        }
    }    
    
    /**
     * Spreads the leftover width evenly after reserving an interval before, between and after the
     * columns. A 1080 window with 300 minimum and 10 interval gives 3 columns of (1080 - 40) / 3 =
     * 346.
     */
    public static int calculateImageWidth(Context context, int windowWidth) {
        int nIntervalWidth = (int)context.getResources().getDimension (R.dimen.griditem_interval_width);
        int nColumnCount = calculateImageColumns(context, windowWidth);
    
        return (windowWidth - (nIntervalWidth * (nColumnCount+1))) / nColumnCount;
    }
    
    public static int calculateImageColumns(Context context, int windowWidth) {
        int nMinimumWidth = (int)context.getResources().getDimension (R.dimen.griditem_min_width);
        int nIntervalWidth = (int)context.getResources().getDimension (R.dimen.griditem_interval_width);
        // Starts from as many minimum-width columns as fit, then checks whether the gaps push each
        // column below the minimum.
        int nColumnCount = windowWidth / nMinimumWidth;
        int nImageWidth = (windowWidth - (nIntervalWidth * (nColumnCount+1))) / nColumnCount;
        // At most one column is dropped. With a 920 window, 300 minimum and 10 interval, 3 columns
        // would get 293, so 2 columns are used.
        if(nImageWidth < nMinimumWidth) {
            nColumnCount--;
            nImageWidth = (windowWidth - (nIntervalWidth * (nColumnCount+1))) / nColumnCount;
        }
    
        return nColumnCount;
    }
    
    public static int calculateDefaultImageWidth(Context context) {
        // Uses the full width of the default display, so the result matches a grid that spans the
        // screen.
        return calculateImageWidth(context, ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth());
    }

    public static String getHMSFromSecond(long second) {
        int s = (int)(second%60);
        int m = (int)(second/60);
        int h;
        
        // Under an hour the output is minutes and seconds, as in 75 giving "01:15". Otherwise
        // hours are unpadded, so 3725 gives "1:02:05".
        if(m < 60) {
            return String.format(Locale.US, "%02d:%02d", m, s);
        }
        else {
            h = m/60;
            m = m%60;
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
    }

    public static String generateUniqueFileName(String targetPath, String fileName) {
        // The dot is kept with the extension so that the prefix and suffix rebuild the original
        // name exactly.
        String extension = StringUtils.isEmpty(Utilities.getFileExtension(fileName)) ? "" : "." + Utilities.getFileExtension(fileName);
        String prefix = fileName.substring(0, fileName.length() - extension.length());
        int index = 0;
        // targetPath is concatenated directly and must end with a separator. "photo.jpg" becomes
        // "photo_1.jpg", then "photo_2.jpg", until no file by that name exists; only the name is
        // returned.
        File targetLocalFile = new File(targetPath + fileName);
        while(targetLocalFile.exists()) {
            targetLocalFile = new File(targetPath + prefix + "_" + ++index + extension);
        }
        return Util.getNameFromPath(targetLocalFile.getPath());
    }

    public static void logoutWithComfirm(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.logout)
                .setMessage(R.string.logout_dialog_message)
                .setPositiveButton(R.string.yes, (dialog, whichButton) -> doLogout(activity))
                .setNegativeButton(R.string.no, null)
                .show();
    }

    public static void doLogout(Activity activity) {
        // The account's local database and the thumbnail cache are cleared first, before the
        // server logout is started.
        App.deleteMyDatabase(AbsConnectionManager.getInstance().getDatabaseAccount());
        ThumbCacheManager.getInstance().clearThumbCache();

        // The server logout call sits in doNetworkAction of a NetworkTask started by execute. The
        // login flag and player teardown that follow do not use the task's result.
        NetworkTask<Void, Void, Void> logoutTask = new NetworkTask<Void, Void, Void>() {
            @Override
            protected Void doNetworkAction() {
                AbsConnectionManager.getInstance().logout();
                return null;
            }
        };
        logoutTask.execute();
        Common.setIsLogin(activity, false);
        PlayerManager.getInstance().destroy();
        onShowLoginAndFinish(activity, true);
    }

    public static void onShowLoginAndFinish(Activity activity, boolean isRequestLogin) {
        // Finishes this activity and those below it in the task that share its affinity. The login
        // screen is then started by its action name.
        ActivityCompat.finishAffinity(activity);
        Intent myIntent = new Intent("com.zalvono.cat.dsphoto.LOGIN");
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (isRequestLogin) {
            // The extra is added only when the caller asks for it, which lets the login screen
            // tell a logout apart from other returns.
            myIntent.putExtra("from_logout", true);
        }
        activity.startActivity(myIntent);
    }

    /** The largest bitmap side that the GPU's surfaces take (at least 2048, the common minimum). */
    public static int getOpenGLMaxTextureSize() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(display, new int[2]);
        int[] count = new int[1];
        // Two passes are made: the first call with a null array only fills count, and the second
        // fills an array of that size.
        egl.eglGetConfigs(display, null, 0, count);
        EGLConfig[] configs = new EGLConfig[count[0]];
        egl.eglGetConfigs(display, configs, count[0], count);
        int max = 2048;
        int[] width = new int[1];
        for (EGLConfig config : configs) {
            // Reads each configuration's largest pbuffer width and keeps the highest value. The
            // display is terminated afterwards so the EGL connection does not stay open.
            egl.eglGetConfigAttrib(display, config, EGL10.EGL_MAX_PBUFFER_WIDTH, width);
            max = Math.max(max, width[0]);
        }
        egl.eglTerminate(display);
        return max;
    }
}
