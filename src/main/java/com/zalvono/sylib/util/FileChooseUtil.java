package com.zalvono.sylib.util;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.annotation.RequiresPermission;
import android.support.v4.app.Fragment;

/**
 * Builds implicit intents and starts them from a fragment only when some installed app can handle
 * them.
 */
public class FileChooseUtil {

	private static final String MIME_TYPE_ALL = "*/*";

	/**
	 * Start activity to choose the file by the filter of mime type
	 * @param fragment The fragment to receive the result
	 * @param requestCode The custom request code to tell the fragment to handle
	 * @return Return true if startActivityForResult is called, otherwise return false.
	 */
	public static boolean startActivityToChooseFile(Fragment fragment, int requestCode){
		return triggerToStartActivityForResult(fragment, getChooseFileIntent(), requestCode);
	}

	/**
	 * Start activity to take the photo and store it to the uri
	 * @param fragment The fragment to receive the result
	 * @param uri Where you want to put the photo.
	 * @param requestCode The custom request code to tell the fragment to handle
	 * @return Return true if startActivityForResult is called, otherwise return false.
	 */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
	public static boolean startActivityToTakePhoto(Fragment fragment, Uri uri, int requestCode){
		return triggerToStartActivityForResult(fragment, getTakePhotoIntent(uri), requestCode);
	}

	/**
	 * Start activity to record the audio
	 * @param fragment The fragment to receive the result
	 * @param requestCode The custom request code to tell the fragment to handle
	 * @return Return true if startActivityForResult is called, otherwise return false.
	 */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @RequiresPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
	public static boolean startActivityToRecordAudio(Fragment fragment, int requestCode){
		return triggerToStartActivityForResult(fragment, getRecordAudioIntent(), requestCode);
	}

	private static Intent getChooseFileIntent(){
		return getIntentForGetContent(MIME_TYPE_ALL);
	}

	private static Intent getIntentForGetContent(String mimeType){
		return getIntentForGetContent(mimeType, true);
	}

	private static Intent getIntentForGetContent(String mimeType, boolean isMultipleSelection){
		Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
		getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
		getContentIntent.setType(mimeType);
		// EXTRA_ALLOW_MULTIPLE exists from API 18. With multiple selection, results may come back
		// in the ClipData rather than getData().
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
			getContentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultipleSelection);
		return getContentIntent;
	}

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
	private static Intent getTakePhotoIntent(Uri uri){
		Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With a null uri no output location is set, and the camera app decides how to return the
		// picture.
		if (uri != null) {
			takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// older platforms grant the write permission on the output uri through the clip data
			if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
				takePhotoIntent.setClipData(ClipData.newRawUri("", uri));
				takePhotoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
		}
		return takePhotoIntent;
	}

	private static Intent getRecordAudioIntent(){
		return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
	}

	private static boolean triggerToStartActivityForResult(Fragment fragment, Intent intent, int requestCode){
		// resolveActivity is null when no app handles the intent. Returning false then avoids
		// ActivityNotFoundException. The fragment must be attached, or getActivity() is null.
		if(intent.resolveActivity(fragment.getActivity().getPackageManager()) != null){
			// The result is delivered to this fragment's onActivityResult with the given
			// requestCode.
			fragment.startActivityForResult(intent, requestCode);
			return true;
		} else {
			return false;
		}
	}
}
