/*
 * Stand-in for the native renderer behind NativePlayer, which this repository can't have: a
 * Robolectric shadow that draws nothing. Render reports what changed on the device that
 * NativeSetup.SetServerID named since the frame before, and GetFps measures the Render calls.
 */
package com.renvivo.RemoTouch.stubs;

import com.renvivo.RemoTouch.benq.cast.NativePlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativePlayer.class)
public class ShadowNativePlayer {

	private static volatile int sWidth = 0;
	private static volatile int sHeight = 0;
	private static volatile boolean sNPOT = false;

	private static StandInDevice sLastDevice = null;
	private static boolean sLastAnswered = true;
	private static long sLastFrameNanos = 0;
	private static volatile float sFps = 0;

	@Implementation
	protected static void Create(int width, int height) {
		sWidth = width;
		sHeight = height;
	}

	@Implementation
	protected static void ReSize(int width, int height) {
		sWidth = width;
		sHeight = height;
	}

	@Implementation
	protected static void SetNPOT(boolean fRequire) {
		sNPOT = fRequire;
	}

	/**
	 * 0 on the first frame after the device stops answering, 2 on the first frame after it
	 * answers again, 3 on the first frame after it stops mirroring by itself, else 1.
	 */
	@Implementation
	protected static synchronized int Render() {
		long now = System.nanoTime();
		if (sLastFrameNanos != 0)
			sFps = 1e9f / (now - sLastFrameNanos);
		sLastFrameNanos = now;

		StandInDevice device = ShadowNativeSetup.device();
		if (device != sLastDevice) {
			sLastDevice = device;
			sLastAnswered = true;
		}
		if (device == null)
			return 1;

		boolean answers = device.mAnswers;
		int code = 1;
		if (sLastAnswered && !answers)
			code = 0;
		else if (!sLastAnswered && answers)
			code = 2;
		else if (device.mStoppedByItself) {
			device.mStoppedByItself = false;
			code = 3;
		}
		sLastAnswered = answers;
		return code;
	}

	@Implementation
	protected static float GetFps() {
		return sFps;
	}
}
