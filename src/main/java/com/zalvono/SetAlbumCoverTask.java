/*
 * Sets an image as an album's cover on the server on a background thread, then reloads the album
 * info to refresh its cached thumbnail data and shows the outcome as a toast. The smart-album flag
 * picks which pair of server calls is used.
 */
package com.zalvono;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zalvono.dsphoto.AlbumItem;
import com.zalvono.dsphoto.App;
import com.zalvono.dsphoto.Common;
import com.zalvono.dsphoto.ImageItem;
import com.zalvono.dsphoto.R;
import com.zalvono.dsphoto.net.AbsConnectionManager;
import com.zalvono.dsphoto.net.WebApiConnectionManager;
import com.zalvono.dsphoto.util.ToastHelper;
import com.zalvono.dsphoto.vos.BasicItem;

import java.io.IOException;

import org.json.JSONException;

public class SetAlbumCoverTask extends AsyncTask<Void, Void, Common.ConnectionInfo> {
	
	private Context context;
	private AbsConnectionManager cm;
	private ImageItem target;
	private AlbumItem.Album album;
	private boolean isSmartAlbum;
	
	public SetAlbumCoverTask(ImageItem target, AlbumItem.Album album, boolean isSmartAlbum){
		// The context and connection manager come from app-wide singletons, not from the caller.
		context = App.getContext();
		cm = AbsConnectionManager.getInstance();
		
		this.target = target;
		this.album = album;
		this.isSmartAlbum = isSmartAlbum;
	}
	
	private void notifySetCoverResult(Common.ConnectionInfo returnCode) {
        switch (returnCode){
        case SUCCESS:
            Toast.makeText(context, R.string.set_cover_success, Toast.LENGTH_LONG).show();
            break;
            
        default:
            // Any non-success status, including FAILED_CONNECTION, goes through ToastHelper with
            // the album-edit failure text.
            ToastHelper.showError(context, returnCode, R.string.edit_album_property_failure);
            break;
        }
    }

	@Override
	protected Common.ConnectionInfo doInBackground(Void... params) {
		Common.ConnectionInfo status = null;
		try {
			boolean ifSuccess;
			ifSuccess = isSmartAlbum ? cm.setSmartAlbumCover(target.getId(), album.getId())
				: cm.setAlbumCover(target.getId(), album.getId());

			if (ifSuccess) {				
				 // The cover is already set at this point, so a failed info reload only leaves the
				 // thumbnails stale; both catches still end in SUCCESS.
				 try {
					 BasicItem bItem;
					 // The info reload needs WebApiConnectionManager methods, hence the cast of
					 // the shared manager.
					 if(isSmartAlbum)
						 bItem = ((WebApiConnectionManager) cm).loadSmartAlbumInfo(album.getId());
					 else
						 bItem = ((WebApiConnectionManager) cm).loadAlbumInfo(album.getId());
		            	 
	                 album.updateThumbs(bItem.getThumbnailStatus(), bItem.getAdditional().getThumbMTime(), bItem.getAdditional().getThumb_size().getSig());
				} catch (IOException e1) {
					status = Common.ConnectionInfo.SUCCESS;
				} catch (JSONException e1) {
					status = Common.ConnectionInfo.SUCCESS;
				}
	            status = Common.ConnectionInfo.SUCCESS;
			} else {
				status = Common.ConnectionInfo.FAILED_CONNECTION;
			}

		} catch (IOException e) {
			// Transport, parsing and missing-method errors from the cover call are each mapped to
			// a status by the connection manager.
			status = AbsConnectionManager.getConnectionInfoFromException(e);

		} catch (JSONException e) {
			status = AbsConnectionManager.getConnectionInfoFromException(e);

		} catch (NoSuchMethodException e) {
			status = AbsConnectionManager.getConnectionInfoFromException(e);

		}
		return status;
	}
	
	@Override
	protected void onPostExecute(Common.ConnectionInfo result) {
		// Runs on the UI thread, where the toast can be shown.
		notifySetCoverResult(result);
	}
}
