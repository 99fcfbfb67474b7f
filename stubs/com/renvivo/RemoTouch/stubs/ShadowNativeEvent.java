/*
 * Stand-in for the native library behind NativeEvent, which this repository can't have: a
 * Robolectric shadow that hands touches and sensor values to the StandInDevice that
 * NativeSetup.SetServerID named.
 */
package com.renvivo.RemoTouch.stubs;

import com.renvivo.RemoTouch.benq.cast.NativeEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Locale;

@Implements(NativeEvent.class)
public class ShadowNativeEvent {

	@Implementation
	protected static boolean Open() {
		StandInDevice device = ShadowNativeSetup.device();
		if (device == null || !device.mAnswers)
			return false;
		device.mEventOpen = true;
		device.log("event channel open");
		return true;
	}

	@Implementation
	protected static boolean Close() {
		StandInDevice device = ShadowNativeSetup.device();
		if (device != null && device.mEventOpen) {
			device.mEventOpen = false;
			device.log("event channel closed");
		}
		return true;
	}

	/**
	 * Logged in the order received: "touch" and the seven values.
	 */
	@Implementation
	protected static void TouchInput(int action, int id, float x, float y, int abs_x, int abs_y, int screen_size) {
		log(String.format(Locale.US, "touch %d %d %.3f %.3f %d %d %d", action, id, x, y, abs_x, abs_y, screen_size));
	}

	@Implementation
	protected static void SensorInput(int kinds, float x, float y, float z) {
		log(String.format(Locale.US, "sensor %d %.2f %.2f %.2f", kinds, x, y, z));
	}

	private static void log(String line) {
		StandInDevice device = ShadowNativeSetup.device();
		if (device != null && device.mAnswers && device.mEventOpen)
			device.log(line);
	}
}
