/*
 * Stand-in for the native streaming library behind NativeSetup, which this repository can't have:
 * a Robolectric shadow whose calls work on the StandInDevice that SetServerID named.
 */
package com.renvivo.RemoTouch.stubs;

import com.renvivo.RemoTouch.benq.cast.NativeSetup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeSetup.class)
public class ShadowNativeSetup {

	public static volatile String sServerId = null;

	static StandInDevice device() {
		return StandInDevice.find(sServerId);
	}

	/** the named device while it answers and this channel is open, else null */
	static StandInDevice reached() {
		StandInDevice device = device();
		return device != null && device.mAnswers && device.mSetupOpen ? device : null;
	}

	@Implementation
	protected static void SetServerID(String aServerID) {
		sServerId = aServerID;
	}

	@Implementation
	protected static boolean Open() {
		StandInDevice device = device();
		if (device == null || !device.mAnswers)
			return false;
		device.mSetupOpen = true;
		device.log("setup channel open");
		return true;
	}

	@Implementation
	protected static boolean Close() {
		StandInDevice device = device();
		if (device != null && device.mSetupOpen) {
			device.mSetupOpen = false;
			device.log("setup channel closed");
		}
		return true;
	}

	@Implementation
	protected static void RequestDisplayInfo() {
		StandInDevice device = reached();
		if (device != null)
			device.mDisplayInfoReady = true;
	}

	@Implementation
	protected static boolean GetDisplayInfoFlag() {
		StandInDevice device = reached();
		return device != null && device.mDisplayInfoReady;
	}

	@Implementation
	protected static float[] GetDisplayInfo() {
		StandInDevice device = device();
		return device == null ? new float[10] : device.mDisplayInfo.clone();
	}

	@Implementation
	protected static void RequestMirroringImgSize(int width, int height) {
		StandInDevice device = reached();
		if (device != null && (device.mImgWidth != width || device.mImgHeight != height)) {
			device.mImgWidth = width;
			device.mImgHeight = height;
			device.log("image size " + width + "x" + height);
		}
	}

	@Implementation
	protected static boolean IsMirrorSizeSettingCompleted(int width, int height) {
		StandInDevice device = reached();
		return device != null && device.mImgWidth == width && device.mImgHeight == height;
	}

	@Implementation
	protected static void RequestMirroringJpegQuality(int jpegQuality) {
		StandInDevice device = reached();
		if (device != null) {
			device.mJpegQuality = jpegQuality;
			device.log("jpeg quality " + jpegQuality);
		}
	}

	@Implementation
	protected static void RequestMirroringStart() {
		setMirroring(true);
	}

	@Implementation
	protected static void RequestMirroringStop() {
		setMirroring(false);
	}

	private static void setMirroring(boolean on) {
		StandInDevice device = reached();
		if (device != null && device.mMirroring != on) {
			device.mMirroring = on;
			device.log(on ? "mirroring started" : "mirroring stopped");
		}
	}

	@Implementation
	protected static void RequestShootMe() {
		log("shoot me");
	}

	@Implementation
	protected static void RequestConnectionCheck(int checkMode) {
		log("connection check " + checkMode);
	}

	@Implementation
	protected static void SetDebugginOnOff(boolean isOn) {
		log("debugging " + (isOn ? "on" : "off"));
	}

	@Implementation
	protected static void RequestSoftKeyBack() {
		log("key back");
	}

	@Implementation
	protected static void RequestSoftKeyHome() {
		log("key home");
	}

	@Implementation
	protected static void RequestSoftKeyRecent() {
		log("key recent");
	}

	@Implementation
	protected static void RequestVolumeUp() {
		changeVolume(1);
	}

	@Implementation
	protected static void RequestVolumeDown() {
		changeVolume(-1);
	}

	private static void changeVolume(int step) {
		StandInDevice device = reached();
		if (device != null) {
			device.mVolume += step;
			device.log("volume " + device.mVolume);
		}
	}

	@Implementation
	protected static int GetGyroEnableStatus() {
		StandInDevice device = reached();
		return device != null && device.mGyroEnabled ? 16 : 0;
	}

	@Implementation
	protected static int GetFrameLoss() {
		StandInDevice device = reached();
		return device == null ? 0 : device.mFrameLoss;
	}

	/**
	 * fps at 0, image size at 7 and 8, frame loss at 16; the device measures nothing else.
	 */
	@Implementation
	protected static int[] GetDebugInfo() {
		int[] info = new int[19];
		StandInDevice device = reached();
		if (device != null) {
			info[0] = Math.round(ShadowNativePlayer.GetFps());
			info[7] = device.mImgWidth;
			info[8] = device.mImgHeight;
			info[16] = device.mFrameLoss;
		}
		return info;
	}

	private static void log(String line) {
		StandInDevice device = reached();
		if (device != null)
			device.log(line);
	}
}
