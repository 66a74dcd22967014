/*
 * Static helper that starts, stops and binds to InstantUploadService and forwards calls to its
 * remote interface. bindService starts the service, then binds through a ServiceBinder stored in a
 * map keyed by the calling Context. The first connection sets the shared mUploadService, which
 * every forwarding method checks for null before calling. RemoteException is printed and
 * swallowed, so the getters fall back to STOP or 0. Unbinding the last context, or a disconnect,
 * clears the shared interface.
 */
package com.zalvono.dsphoto.instantupload;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.HashMap;

public class IUServiceOperator {
	private static HashMap<Context, ServiceBinder> gConnectionMap = new HashMap<Context, ServiceBinder>();
	private static IInstantUploadService mUploadService = null;

	public static void startService(Context context) {
		Intent start = new Intent(context, InstantUploadService.class);
		context.startService(start);
	}

	public static void stopService(Context context) {
		Intent stop = new Intent(context, InstantUploadService.class);
		context.stopService(stop);
	}

	/**
	 * Starting the service before binding keeps it running after the binding ends, because a
	 * started service lasts until stopService is called.
	 */
	public static boolean bindService(Context context, ServiceConnection callback) {
		startService(context);
		ServiceBinder sb = new ServiceBinder(callback);
		gConnectionMap.put(context, sb);
		return context.bindService((new Intent()).setClass(context, InstantUploadService.class), sb,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Does nothing for a context with no stored binder. The shared interface is cleared only when
	 * the map is empty, since other contexts may still be connected through it.
	 */
	public static void unbindFromService(Context context) {
		ServiceBinder sb = gConnectionMap.remove(context);

		if (null != sb) {
			context.unbindService(sb);
			if (gConnectionMap.isEmpty()) {
				mUploadService = null;
			}
		}
	}

	public static void startUpload() {
		if (null != mUploadService) {
			try {
				mUploadService.startUpload();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void changeAlbum() {
		if (null != mUploadService) {
			try {
				mUploadService.changeAlbum();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The service reports its status as a constant name, which valueOf turns back into the enum; a
	 * name with no matching constant throws IllegalArgumentException, which is not caught here.
	 */
	public static InstantUploadService.ServiceStatus getServiceStatus() {
		if (null != mUploadService) {
			try {
				return InstantUploadService.ServiceStatus.valueOf(mUploadService.getServiceStatus());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return InstantUploadService.ServiceStatus.STOP;
	}

	/**
	 * Returns 0 both when not connected and when the remote call fails, so callers cannot tell
	 * either case apart from real zero progress.
	 */
	public static int getUploadProgress() {
		if (null != mUploadService) {
			try {
				return mUploadService.getUploadProgress();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return 0;
	}

	public static void checkWifiPref() {
		if (null != mUploadService) {
			try {
				mUploadService.checkWifiPref();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void checkPhotoPref() {
		if (null != mUploadService) {
			try {
				mUploadService.checkPhotoPref();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	// Keeps the shared service interface up to date and forwards events to the caller's connection
	private static class ServiceBinder implements ServiceConnection {
		ServiceConnection mCallback;

		ServiceBinder(ServiceConnection callback) {
			mCallback = callback;
		}

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Only the first connection sets the interface; later binders reach the same service,
			// so they keep the existing one.
			if (null == mUploadService)
				mUploadService = IInstantUploadService.Stub.asInterface(service);
			if (mCallback != null) {
				mCallback.onServiceConnected(className, service);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			if (mCallback != null) {
				mCallback.onServiceDisconnected(className);
			}
			// Cleared after notifying the caller, so forwarding calls do nothing until a binder
			// connects again.
			mUploadService = null;
		}
	}
}
