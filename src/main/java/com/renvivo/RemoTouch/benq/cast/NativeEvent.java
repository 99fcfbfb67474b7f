/*
 * Static native hooks, implemented in a loaded native library, that open and close an event
 * channel and forward touch and sensor input.
 */
package com.renvivo.RemoTouch.benq.cast;

public class NativeEvent {

	// Accessible Public APIs
    public static native boolean Open();
    public static native boolean Close();

    // Native APIs
    public static native void TouchInput(int action, int id, float x, float y, int abs_x, int abs_y, int screen_size);
    public static native void SensorInput(int kinds, float x, float y, float z);
}
