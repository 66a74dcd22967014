/*
 * Finds devices on the local network over UDP. preWork starts a background listener bound to port
 * 9999 that parses each reply into a NASInfo and records it under its trimmed MAC string. onWork
 * broadcasts a fixed request packet to that same port several times. The listener and its callers
 * share mapDSInfo, guarded by synchronizing on the map, and the volatile socketServer, which
 * postWork closes to end the blocking receive loop.
 */
package com.zalvono;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

public class FindHost extends ThreadWork {
     public static final String TAG = "FindHost";
     public static final int CLIENT_TIMEOUT = 800; //ms
     public static final int SERVER_TIMEOUT = 800*6; //ms
     private static final int BROADCAST_COUNT = 4;
     /**
      * Written by the listener thread and read by postWork on another thread, hence volatile.
      */
     private volatile DatagramSocket socketServer;
     /**
      * The first reply for a MAC is kept; later replies from the same MAC are dropped.
      */
     private Map<String, NASInfo> mapDSInfo;
     /**
      * Fixed request payload sent unchanged on every broadcast; getClientInfo returns this same
      * array.
      */
     private static byte[] sClientData = 
  	   {(byte)0x12,(byte)0x34,(byte)0x56,(byte)0x78,
             (byte)'S', (byte)'Y', (byte)'N', (byte)'O',
             (byte)0x01, (byte)4 , (byte)1, (byte)0x00,
             (byte)0x00, (byte)0x00, 
             (byte)0xa4, (byte)0x04, (byte)0x00, (byte)0x00,
             (byte)0x02,(byte)0x01};

     public FindHost(){
    	 super();
    	 mapDSInfo = new HashMap<String, NASInfo>();
     }
     
     @Override
     public void preWork(){
         ThreadWork server = new ThreadWork(){
        	 @Override
        	 public void onWork(){
        		 try{
        			 socketServer = new DatagramSocket(9999);
		    	     while (true){
		    	    	 byte[] udpbuf = new byte[6936];  
		                 DatagramPacket okPacket = new DatagramPacket(udpbuf, udpbuf.length);  
		                 
		                 NASInfo nasInfo = new NASInfo();
		                 // Blocks until a datagram arrives; closing socketServer in postWork makes
		                 // this throw SocketException, which ends the loop.
		                 socketServer.receive(okPacket);
		                 nasInfo.readData(okPacket.getData(),okPacket.getLength());

		                 String strMac = new String(nasInfo.szMac).trim();
		                 synchronized (mapDSInfo) {
		                	 if (!mapDSInfo.containsKey(strMac))
		                		 mapDSInfo.put(strMac, nasInfo);
		                 }
		    	     }
        		 } catch (SocketException e) {
 					e.printStackTrace();
		         } catch (IOException e) {
		                e.printStackTrace();
		         }
        	 }

        	
         };
         server.startWork();
     }
     
     @Override
     public void postWork(){
    	 // socketServer is still null if the listener has not opened it yet.
    	 if (socketServer != null && socketServer.isBound())
    		socketServer.close();
         super.postWork();
     }
     
	 @Override
	 public void onWork() {
    	 // nLastSend starts at 0, so the first pass broadcasts at once. With 300 ms polls, a send
    	 // needs more than 800 ms since the last one, giving sends near 0, 900, 1800 and 2700 ms;
    	 // the loop returns once 4800 ms have passed.
    	 int     nChance      = BROADCAST_COUNT;
    	 long 	nLastSend   = 0;
    	 long 	nStartTime  = System.currentTimeMillis();
         while(true)
	 	 {
	    	 long 	nCurrent = System.currentTimeMillis();
	    	 
	         /*broadcast code*/
	    	 if ( nChance > 0 && CLIENT_TIMEOUT < nCurrent - nLastSend  ) {
	    		 nLastSend  = nCurrent;
	    		 nChance--;
	    		 
	             doBroadCast();
	    	 }
	
	    	 if ( (nCurrent - nStartTime ) >= SERVER_TIMEOUT )
	    		 return;
	
	    	 try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				// An interrupt ends the broadcast loop early.
				e.printStackTrace();
	    		 break;
			} 
		 }
	 }
	    
     /**
      * This is the live map the listener still writes to; synchronize on it while iterating.
      */
     public Map<String, NASInfo> getDSInfoList(){
	     return mapDSInfo;
	 }

     /**
      * Uses a new socket for each broadcast; the finally block closes it even when send fails.
      */
     private void doBroadCast(){
    	 DatagramSocket socketBroadCast = null;
             try {
		    	 socketBroadCast = new DatagramSocket();
		         socketBroadCast.setBroadcast(true);
		    	 
		         byte[] data = getClientInfo();
		         DatagramPacket packet = new DatagramPacket(data, data.length, 
		        		 							getBroadcastAddress(), 9999);
		         socketBroadCast.send(packet);
		         socketBroadCast.close();
		
             } catch (SocketException e) {
			     e.printStackTrace();
             } catch (IOException e) {
				 e.printStackTrace();
             } finally {
                 if (socketBroadCast != null)
                     socketBroadCast.close();
             }
     }
     
     public static byte[] getClientInfo(){
    	 return sClientData;
   	 }

     /**
      * All four bytes are 0xff, giving the limited broadcast address 255.255.255.255.
      */
     InetAddress getBroadcastAddress() throws IOException {
    	byte[] quads = new byte[4];
    	for (int k = 0; k < 4; k++)
            quads[k] = (byte) 0xff;
        return InetAddress.getByAddress(quads);
     }   
}
