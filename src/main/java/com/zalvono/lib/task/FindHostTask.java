/*
 * Runs the same UDP broadcast discovery as a NetworkTask. It holds a Wi-Fi multicast lock, starts
 * a listener thread on port 9999 that publishes each reply and adds it to a synchronized list, and
 * repeats the broadcast until SERVER_TIMEOUT passes. If no reply arrived it fails with
 * IOException. It always closes the socket and releases the lock, and abort() does the same
 * cleanup early.
 */
package com.zalvono.lib.task;

import android.app.Activity;

import com.zalvono.lib.net.NetworkTask;
import com.zalvono.lib.util.MulticastLocker;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FindHostTask extends NetworkTask<Void, NASInfo, Void>
{
	private static final String TAG = "FindHostTask";

	private volatile DatagramSocket mServerSocket;
	private Activity mActivity;
	private MulticastLocker mLock = null;

	private static final int BROADCAST_COUNT = 4;

	public static final int SERVER_TIMEOUT = 12000;
	public static final int CLIENT_TIMEOUT = 4000;

	private static byte[] clientData = { 0x12, 0x34, 0x56, 0x78, 0x53, 0x59, 0x4E, 0x4F, 0x01, 0x04,
			0x01, 0x00, 0x00, 0x00, (byte) 0xA4, 0x04, 0x00, 0x00, 0x02, 0x01 };
	private List<NASInfo> mArray;

	public FindHostTask( Activity activtiy )
	{
		mActivity = activtiy;
		mArray = Collections.synchronizedList(new ArrayList<NASInfo>());
	}

	@Override
	protected Void doNetworkAction() throws IOException {
		try {
			mLock = new MulticastLocker(mActivity);
			// The finally block releases the lock even when the search throws.
			mLock.acquire();
			receiveBroadcast();

			long msStart = System.currentTimeMillis();
			int broadcastCount = 0;
			long lastBroadcastTime = 0;

			while ( true )
			{
				long now = System.currentTimeMillis();
				// A send goes out on the first pass and then whenever more than CLIENT_TIMEOUT has
				// passed. The check runs once per 1000 ms sleep, so sends are at least 4000 ms
				// apart and no more than BROADCAST_COUNT are made.
				if ( broadcastCount < BROADCAST_COUNT
						&& (now - lastBroadcastTime > CLIENT_TIMEOUT) )
				{
					doBroadCast();
					++broadcastCount;
					lastBroadcastTime = now;
				}

				if ( SERVER_TIMEOUT < (System.currentTimeMillis() - msStart) )
				{
					break;
				}

				try
				{
					Thread.sleep( 1000 );
				}
				catch ( InterruptedException e )
				{
					break;
				}
			}

			// a null entry marks the end of the search
			publishProgress((NASInfo) null);

			if (mArray.size() == 0) {
				// This runs after the null marker is published, so observers get the end marker
				// even when the search then fails.
				throw new IOException("No NAS found in " + SERVER_TIMEOUT + " milliseconds");
			}
		} finally {
			if (mServerSocket != null && mServerSocket.isBound()) {
				mServerSocket.close();
			}

			if (mLock != null) {
				mLock.release();
			}
		}

		return null;
	}

	@Override
	public void abort() {
		// Closing the socket makes the listener's receive throw and its thread exit;
		// MulticastLocker.release() checks isHeld(), so the later release in the finally block
		// does nothing.
		if (mServerSocket != null && mServerSocket.isBound()) {
			mServerSocket.close();
		}

		if (mLock != null) {
			mLock.release();
		}

		super.abort();
	}

	private void receiveBroadcast()
	{
		new Thread( 
			new Runnable() {
				public void run()
				{
					try
					{
						mServerSocket = new DatagramSocket( 9999 );

						while (!mServerSocket.isClosed())
						{
							int nUdpDataLen = 6936;
							byte[] pszData = new byte[nUdpDataLen];
							DatagramPacket dp = new DatagramPacket( pszData, nUdpDataLen );

							// If no reply comes for SERVER_TIMEOUT ms, receive throws an
							// IOException that ends this thread, as closing the socket does.
							mServerSocket.setSoTimeout(SERVER_TIMEOUT);
							mServerSocket.receive(dp);

							NASInfo info = new NASInfo();
							info.readData( dp.getData(), dp.getLength() );
							publishProgress( info );
							mArray.add( info);
						}
					}
					catch ( IOException e )
					{
					}
				}
		} ).start();
	}

	private void doBroadCast()
	{
		DatagramSocket socket = null;
		try
		{
			InetAddress addr = getBroadcastAddress();
			socket = new DatagramSocket();
			socket.setBroadcast( true );

			byte[] pData = getClientInfo();
			DatagramPacket packet = new DatagramPacket( pData, pData.length, addr, 9999 );

			socket.send( packet );
		}
		catch ( SocketException e )
		{
			e.printStackTrace();
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
		finally
		{
			if ( socket != null )
			{
				socket.close();
			}
		}
	}


	public static byte[] getClientInfo()
	{
		return clientData;
	}

	private InetAddress getBroadcastAddress() throws IOException
	{
		// 255.255.255.255
		byte[] quads = new byte[4];
		for ( int k = 0; k < 4; ++k )
		{
			quads[k] = (byte) 255;
		}
		return InetAddress.getByAddress( quads );
	}

}
