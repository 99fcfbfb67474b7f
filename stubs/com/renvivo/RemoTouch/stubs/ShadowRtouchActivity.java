/*
 * Stand-in for the native audio player (the rtspclient library) behind RtouchActivity's
 * jnisoundplayer and jnisoundstop, which this repository can't have: a Robolectric shadow that
 * plays nothing. It tells the StandInDevice that NativeSetup.SetServerID named which URL was asked
 * for, and each play blocks for a while, as a stream would, until jnisoundstop(1).
 */
package com.renvivo.RemoTouch.stubs;

import com.renvivo.RemoTouch.benq.rtouch.RtouchActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(RtouchActivity.class)
public class ShadowRtouchActivity extends ShadowActivity {

	private static final Object sLock = new Object();
	private static boolean sStopped = false;

	@Implementation
	protected void jnisoundplayer(byte[] bytes, String url) {
		StandInDevice device = ShadowNativeSetup.device();
		if (device != null && !url.equals(device.mAudioUrl)) {
			device.mAudioUrl = url;
			device.log("audio " + url);
		}
		synchronized (sLock) {
			try {
				if (!sStopped)
					sLock.wait(300);
			} catch (InterruptedException e) {
				// the task was cancelled
			}
		}
	}

	/**
	 * 0 comes before every play and readies it; 1 stops the stream.
	 */
	@Implementation
	protected void jnisoundstop(int mode) {
		synchronized (sLock) {
			sStopped = mode == 1;
			sLock.notifyAll();
		}
		StandInDevice device = ShadowNativeSetup.device();
		if (mode == 1 && device != null && device.mAudioUrl != null) {
			device.mAudioUrl = null;
			device.log("audio stopped");
		}
	}
}
