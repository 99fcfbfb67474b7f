/*
 * Stand-in for the big-screen device on the Wi-Fi, which is hardware that this repository can't
 * have. Each instance plays one device on its own loopback address: it answers the app's UDP
 * search, and it keeps the state that the native stand-in (the Shadow* classes beside it) reads
 * and changes, with a log of what it received, printed a line each.
 */
package com.renvivo.RemoTouch.stubs;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import org.robolectric.Shadows;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInDevice {

	public static final int SEARCH_PORT = 5670;
	public static final int REPLY_PORT = 5671;
	/** the broadcast address of 127.0.0.1/255.0.0.0, the Wi-Fi that useLoopbackWifi sets */
	public static final String BROADCAST = "127.255.255.255";

	private static final Map<String, StandInDevice> sDevices = new ConcurrentHashMap<String, StandInDevice>();

	public final String mId;
	public final String mAddress;
	public volatile boolean mBusy = false;
	/** whether the streaming library reaches the device; the search is answered either way */
	public volatile boolean mAnswers = true;
	public volatile boolean mMirroring = false;
	/** set when the device stops mirroring by itself, until the player has seen it */
	public volatile boolean mStoppedByItself = false;
	public volatile boolean mGyroEnabled = false;
	public volatile boolean mDisplayInfoReady = false;
	/** width, height, back x/y, home x/y, recent x/y, soft-key position, soft-key height */
	public final float[] mDisplayInfo;
	public volatile int mImgWidth = 0;
	public volatile int mImgHeight = 0;
	public volatile int mJpegQuality = 0;
	public volatile int mVolume = 5;
	public volatile int mFrameLoss = 0;
	public volatile boolean mSetupOpen = false;
	public volatile boolean mEventOpen = false;
	public volatile String mAudioUrl = null;
	public final List<String> mLog = new CopyOnWriteArrayList<String>();

	private DatagramSocket mBroadcastSocket;
	private DatagramSocket mOwnSocket;

	/**
	 * A device of width x height pixels with a 48-pixel soft-key bar along its bottom edge.
	 */
	public StandInDevice(String id, String address, int width, int height) {
		mId = id;
		mAddress = address;
		float keyY = height - 24;
		mDisplayInfo = new float[] { width, height, width / 4f, keyY, width / 2f, keyY,
				width * 3 / 4f, keyY, height - 48, 48 };
	}

	public static StandInDevice find(String id) {
		return id == null ? null : sDevices.get(id);
	}

	/**
	 * Points the Wi-Fi that the app reads at this machine: 127.0.0.1, netmask 255.0.0.0.
	 */
	public static void useLoopbackWifi(Context context) {
		DhcpInfo dhcp = new DhcpInfo();
		// DhcpInfo keeps the first octet in the lowest byte
		dhcp.ipAddress = 0x0100007F;
		dhcp.netmask = 0x000000FF;
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		Shadows.shadowOf(wifi).setDhcpInfo(dhcp);
	}

	public StandInDevice start() throws IOException {
		mBroadcastSocket = new DatagramSocket(null);
		mBroadcastSocket.setReuseAddress(true);
		mBroadcastSocket.bind(new InetSocketAddress(BROADCAST, SEARCH_PORT));
		mOwnSocket = new DatagramSocket(SEARCH_PORT, InetAddress.getByName(mAddress));
		sDevices.put(mId, this);
		answerSearches(mBroadcastSocket);
		answerSearches(mOwnSocket);
		return this;
	}

	public void stop() {
		sDevices.remove(mId);
		mBroadcastSocket.close();
		mOwnSocket.close();
	}

	/**
	 * Each datagram that reaches the socket is answered from this device's own address to the
	 * sender's address, port 5671, until the socket is closed.
	 */
	private void answerSearches(final DatagramSocket socket) {
		Thread answer = new Thread(new Runnable() {
			public void run() {
				byte[] buf = new byte[256];
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				try {
					while (true) {
						socket.receive(packet);
						byte[] reply = ("TVC201311/" + (mBusy ? "BUSY" : "READY") + "/" + mId).getBytes();
						mOwnSocket.send(new DatagramPacket(reply, reply.length, packet.getAddress(), REPLY_PORT));
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		answer.setDaemon(true);
		answer.start();
	}

	/**
	 * The device stops mirroring on its own, not at the app's request.
	 */
	public void stopMirroringByItself() {
		mMirroring = false;
		mStoppedByItself = true;
		log("mirroring stopped by the device");
	}

	public void log(String line) {
		mLog.add(line);
		System.out.println("[device " + mId + "] " + line);
	}
}
