/*
 * Finds servers on the local network over UDP: one thread sends a fixed request three times to the
 * given broadcast address on port 5670, while another listens on port 5671 at the device's Wi-Fi
 * address. A reply carrying the expected marker becomes a READY or BUSY status plus the reply's
 * third slash-separated field, posted as DO_RECEIVE_SERVER_INFO; no reply in time posts
 * ERROR_NO_SERVER_IP_INFO. Call searching once per instance, since a Thread cannot be started
 * twice.
 */
package com.renvivo.RemoTouch.benq.rtouch;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renvivo.RemoTouch.benq.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class AreYouAlive {
	
	public static final int BROADCASTPORT = 5670;

	/**
	 * Static, so the last resolved address is shared by every instance.
	 */
	private static String mLocalIP = null;
    private Handler mHandler;
    public Context mContext = null;
    
    Thread mSendThread = null;
    Thread mRcvThread = null;
    
    public AreYouAlive(Context context, Handler hd, String broadcastIP){
    	
    	mHandler = hd;
    	mContext = context;
    	
    	Runnable sendToYou = new SendToYou(broadcastIP);
    	Runnable receiveFromYou = new ReceiveFromYou();
    	
    	mSendThread = new Thread(sendToYou);
    	mRcvThread = new Thread(receiveFromYou);
    }
    
    public void searching(){
    	mSendThread.start();
    	mRcvThread.start();
    }

    private String getLocalIpAddress() throws IOException {
    	WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    	DhcpInfo dhcp = wifi.getDhcpInfo();
    	
    	byte[] ipbyte = new byte[4];
    	// dhcp.ipAddress holds the first octet in its low byte, so shifting by 0, 8, 16 and 24
    	// yields the octets in order: 0x0500A8C0 gives 192, 168, 0, 5, that is 192.168.0.5.
    	for (int k =0; k<4; k++){
		   ipbyte[k] = (byte) ((dhcp.ipAddress >> k*8) & 0xff);			   
    	}
    	mLocalIP = InetAddress.getByAddress(ipbyte).getHostAddress();	    	
	    return mLocalIP;    	
    }
    
    /**
     * Posts to mHandler with what, arg1 and the text as obj; a null text becomes the string
     * "null".
     */
    private void doHandler(int mss, int status, String string) {
		Message mess = Message.obtain(mHandler);
		mess.what = mss;
		mess.arg1 = status;
		mess.obj = String.valueOf(string);
		mess.sendToTarget();
	}
    
    private class SendToYou implements Runnable {
    	String mIP = null;
    	
    	public SendToYou(String ipAddr) {
    		mIP = ipAddr;
		}
		@Override
        public void run() {
        	DatagramSocket socket = null;
        	try {
        		InetAddress serverAddr = InetAddress.getByName(mIP);
        		socket = new DatagramSocket();
        		byte[] buf = mContext.getString(R.string.broadcast_to_server).getBytes();
        		 
        		DatagramPacket packet = new DatagramPacket(buf, buf.length, serverAddr, BROADCASTPORT);       		
        		doHandler(Common.PRINT_MESSAGE,0,"S: Sending : "+new String(buf));
        		
            	// Three copies 100 ms apart give the request more than one chance to arrive over
            	// UDP.
            	for (int i = 3; i > 0; i--){ 
            		socket.send(packet);
            		Thread.sleep(100);
            	}
        		doHandler(Common.PRINT_MESSAGE,0,"S: Send ok");

        		socket.close();
        	} catch (Exception e) {
                Log.e( "FindYou", "S: Error", e);
                if (socket != null)
                	socket.close();
           	 }
        }
    }    
    
    private class ReceiveFromYou implements Runnable {
    	
    	public static final int RECEIVEPORT = 5671; 
    	private long mCurrentTime = 0;
    	private long mLastTime = 0;
    	
    	private String mIpStr = null;
    	
    	@Override
        public void run() {
    		InetAddress serverAddr;
    		DatagramSocket socket;
        	try {
        		serverAddr = InetAddress.getByName(getLocalIpAddress());
        		socket = new DatagramSocket(RECEIVEPORT,serverAddr);
        		// Replies longer than 40 bytes are cut to 40 when received.
        		byte[] buf = new byte[40];
        				
        		DatagramPacket packet = new DatagramPacket(buf, buf.length);
        		// Each receive waits at most 1000 ms, so the loop wakes up to re-check the overall
        		// time window.
        		socket.setSoTimeout(1000);
        				
        		mCurrentTime = System.currentTimeMillis();
        		mLastTime = mCurrentTime;        		
        		while (true)
        		{	try {
        				mCurrentTime = System.currentTimeMillis();
        				// mLastTime is set only before the loop, so the gap is the time since
        				// listening began: after one 1000 ms receive timeout it is just over 1000
        				// and the next check gives up.
        				long gapOfTime = mCurrentTime - mLastTime;
						doHandler(Common.PRINT_MESSAGE,0,
								"Gap: "+gapOfTime+" curr: "+mCurrentTime+" Last: "+mLastTime);
        				if (gapOfTime > 1000){
        					mHandler.sendEmptyMessage(Common.ERROR_NO_SERVER_IP_INFO);
        					break;
        				}
        				else {
        				
        					doHandler(Common.PRINT_MESSAGE,0,"R: Receiving... ");
        					socket.receive(packet);
        					if (packet.getData()!=null)
        					{
        						// Only the bytes received are converted.
        						String serverName = new String(packet.getData(), 0, packet.getLength());
        					
        						//checking whether packet is from the server
        						if(serverName.matches(".*TVC201311.*")){
        							// Stays 0 when the reply names neither BUSY nor READY.
        							int isReady = 0;

        							if(serverName.matches(".*BUSY.*")) //case BUSY
        								isReady = Common.SERVER_STATUS_BUSY;
        							else if (serverName.matches(".*READY.*"))//case READY
        								isReady = Common.SERVER_STATUS_READY;

        							mIpStr = packet.getAddress().toString().split("/")[1]; 
        							// If the reply has fewer than three slash-separated fields,
        							// indexing [2] throws, the catch below swallows it and
        							// listening continues.
        							doHandler(Common.PRINT_MESSAGE,0,"R: address= "+mIpStr);

        							//send message with READY/BUSY and the third field of the reply
        							doHandler(Common.DO_RECEIVE_SERVER_INFO, isReady, 
        									serverName.split("/")[2]);
        							// A recognised reply ends the loop, so only the first server
        							// to answer is reported.
        							break;
        						}
        					}
        				}
        			} catch (Exception e) {
        				// receive timed out or failed; keep listening until the time gap runs out
					    continue;
					}        					       			
            	} 
                					
                socket.close(); //error avoid

                if (socket.isClosed()){
                	doHandler(Common.PRINT_MESSAGE,0,"Socket Closed");
                }else{
                	doHandler(Common.PRINT_MESSAGE,0,"Socket Not Closed");
                }
        		} catch (Exception e) {
                    // Failures before the loop, such as port 5671 already being bound, end
                    // listening with this message and no error code.
                    doHandler(Common.PRINT_MESSAGE,0,"R: Error");
        		}
        }
    }    
}
