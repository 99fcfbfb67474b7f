/*
 * Listens for UDP announcements and reports each one to the main handler through
 * Common.SendMessage. run() takes the device's Wi-Fi address from DHCP info and binds the socket
 * to it. It then loops until the window ends, turning each packet that contains the marker text
 * into a message with its status, model label, sender address and ID, and finally reports how many
 * it saw. The socket is closed when the loop ends.
 */
package com.renvivo.RemoTouch.benq.rtouch;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.renvivo.RemoTouch.benq.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Listens on UDP port 5671 at the Wi-Fi address for 3 s. Each matching announcement becomes
 * ADD_SERVER_LIST, and the end of the window becomes SERVER_IP_RECEIVE_DONE.
 */
public class Receive extends Thread implements Runnable {

	public static final int RECEIVEPORT = 5671;

	private Handler mHandler;
	private static String mLocalIP = null;
	/**
	 * Counts every matching packet, repeats from the same server included, and is sent as arg1 of
	 * SERVER_IP_RECEIVE_DONE.
	 */
	private int mGettingCnt = 0;

	private Context mContext;

	private long mCurrentTime = 0;
	private long mLastTime = 0;

	private String mIpStr = null;
	private String mServerID = null;

	public Receive(Context context, Handler mainHandler) {
		mContext = context;
		mHandler = mainHandler;
	}

	@Override
	public void run() {

		try {

			InetAddress serverAddr = InetAddress
					.getByName(getLocalIpAddress());
			DatagramSocket serverSocket = new DatagramSocket(RECEIVEPORT,
					serverAddr);
			// A datagram longer than 40 bytes is cut to its first 40.
			byte[] receivedPacketBytes = new byte[40];
			DatagramPacket receivedPacket = new DatagramPacket(
					receivedPacketBytes, receivedPacketBytes.length);

			// receive() waits at most 3 s; on timeout it throws SocketTimeoutException, which is
			// caught inside the loop, and the next pass finds the window over and sends the done
			// message.
			serverSocket.setSoTimeout(3000);

			long delayTime = 3000;
			mCurrentTime = System.currentTimeMillis();
			mLastTime = mCurrentTime;

			// An interrupt ends the loop without the done message.
			while (!Thread.currentThread().isInterrupted()) {
				try {
					mCurrentTime = System.currentTimeMillis();
					if (mCurrentTime - mLastTime <= delayTime) {

						serverSocket.receive(receivedPacket);
						if (receivedPacket.getData() != null) {
							// Only the bytes received are decoded; the patterns use .* so that
							// bytes around the markers do not matter.
							String string = new String(receivedPacket.getData(), 0,
									receivedPacket.getLength());
							if (string.matches(".*TVC201311.*")) {
								// each reply starts with no status
								int stat = 0;

								// BUSY is tested first, so a reply holding both words counts as
								// busy, and one holding neither keeps status 0.
								if (string.matches(".*BUSY.*"))
									stat = Common.SERVER_STATUS_BUSY;
								else if (string.matches(".*READY.*"))
									stat = Common.SERVER_STATUS_READY;
								
								// The third slash-separated field is the ID, e.g. "A/B/C" gives
								// "C"; a reply with fewer than two slashes throws
								// ArrayIndexOutOfBoundsException, caught below, so it is neither
								// counted nor reported.
								mServerID = string.split("/")[2];

								String stringIP_model = mContext
										.getString(R.string.android_pc);

								mGettingCnt++;
								// a server was found
								Common.SendMessage(mHandler, Common.ADD_SERVER_LIST,
										stat,
										(stringIP_model
												+ "/"
												+ receivedPacket.getAddress()
														.toString()
														.split("/")[1])
												+ "/" + mServerID);

								mIpStr = receivedPacket.getAddress().toString()
										.split("/")[1];
							}
						}
					} else {
						// search timed out
						Common.SendMessage(mHandler, Common.SERVER_IP_RECEIVE_DONE,
								mGettingCnt, null);
						break;
					}
				} catch (Exception e) {
					// A failure on one packet is printed and listening goes on.
					e.printStackTrace();
				}
			}
			serverSocket.close();
		} catch (Exception e) {
			// A failure resolving the address or binding the port ends the thread with no message
			// sent.
			e.printStackTrace();
		}
	}

	private String getLocalIpAddress() throws IOException {

		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo d = wifiManager.getDhcpInfo();
		byte[] ipbyte = new byte[4];
		for (int k = 0; k < 4; k++)
			ipbyte[k] = (byte) (d.ipAddress >> k * 8 & 0xFF);
		mLocalIP = InetAddress.getByAddress(ipbyte).getHostAddress();
		return mLocalIP;
	}
}
