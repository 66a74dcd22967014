/*
 * Searches the local network for hosts by broadcasting a fixed request to UDP port 9999 while a
 * second background work listens on the same port and collects the replies. preWork() starts the
 * listener before onWorking() begins broadcasting. postWork() closes the listener socket once
 * broadcasting ends, which makes its blocking receive throw and stops it. Results land in a map
 * keyed by the trimmed MAC string, readable through getDSInfoList().
 */
package com.zalvono.lib.task;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

public class FindHost extends AbstractThreadWork
{
	public static final String TAG = "FindHost";
	private static final int BROADCAST_COUNT = 4;
	public static final int SERVER_TIMEOUT = 4800;
	public static final int CLIENT_TIMEOUT = 800;

	private boolean isWorking = false;
	/**
	 * The listener thread writes this map under its monitor, and getDSInfoList() hands out the
	 * same live map, so readers should synchronize on it as well.
	 */
	private Map<String, NASInfo> mapDSInfo = new HashMap<String, NASInfo>();

	private static byte[] clientData = { 0x12, 0x34, 0x56, 0x78, 0x53, 0x59, 0x4E, 0x4F,
			0x01, 0x04, 0x01, 0x00, 0x00, 0x00, (byte) 0xA4, 0x04, 0x00, 0x00, 0x02,
			0x01 };
	volatile DatagramSocket socketServer;

	@Override
	public void preWork()
	{
		new AbstractThreadWork()
		{
			@Override
			public void onWorking()
			{
				try
				{
					socketServer = new DatagramSocket( 9999 );
					int nUdpDataLen = 6936;

					while ( true )
					{
						// Any datagram longer than this 6936-byte buffer is truncated by receive.
						byte[] pszData = new byte[nUdpDataLen];
						DatagramPacket dp = new DatagramPacket( pszData, nUdpDataLen );

						try
						{
							NASInfo info = new NASInfo();
							socketServer.receive( dp );
							info.readData( dp.getData(), dp.getLength() );
							String mac = new String( info.szMac ).trim();

							synchronized ( mapDSInfo )
							{
								// Only the first reply for a MAC is kept; later duplicates are
								// dropped.
								if ( !mapDSInfo.containsKey( mac ) )
								{
									mapDSInfo.put( mac, info );
								}
							}
						}
						catch ( IOException e )
						{
							// Reached when postWork() closes the socket, which ends the listener.
							break;
						}
					}
				}
				catch ( SocketException e )
				{
					e.printStackTrace();
				}
				catch ( SecurityException e )
				{
					e.printStackTrace();
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
		}.startWork();
	}

    @Override
    public void postWork() {
        if ( socketServer != null && socketServer.isBound() ) {
            socketServer.close();
        }
    }

    @Override
	public void onWorking()
	{
		long msStart = System.currentTimeMillis();
		int broadcastCount = 0;
		long lastBroadcastTime = 0;
		isWorking = true;

		while ( true )
		{
			long now = System.currentTimeMillis();
			// lastBroadcastTime starts at 0, so the first pass broadcasts at once; with 300 ms
			// sleeps the later sends go out at about 900, 1800 and 2700 ms, before the 4800 ms
			// limit ends the loop.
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
				Thread.sleep( 300 );
			}
			catch ( InterruptedException e )
			{
				break;
			}
		}

		isWorking = false;
	}

	public boolean isWorking()
	{
		return isWorking;
	}

	public Map<String, NASInfo> getDSInfoList()
	{
		return mapDSInfo;
	}

	private void doBroadCast()
	{
		try
		{
			InetAddress addr = getBroadcastAddress();
			DatagramSocket socket = new DatagramSocket();
			try
			{
				socket.setBroadcast( true );

				byte[] pData = getClientInfo();
				DatagramPacket packet = new DatagramPacket( pData, pData.length, addr, 9999 );

				socket.send( packet );
			}
			finally
			{
				socket.close();
			}
		}
		catch ( SocketException e )
		{
			// Send failures are only printed, so broadcastCount still counts the failed attempt.
			e.printStackTrace();
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
	}

	public static byte[] getClientInfo()
	{
		return clientData;
	}

	InetAddress getBroadcastAddress() throws IOException
	{
		// 255.255.255.255
		byte[] quads = new byte[4];
		for ( int k = 0; k < 4; ++k )
		{
			quads[k] = (byte) 255;
		}
		// getByAddress with four bytes builds the address directly, without a name lookup.
		return InetAddress.getByAddress( quads );
	}
}
