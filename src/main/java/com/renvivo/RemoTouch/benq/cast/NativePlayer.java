package com.renvivo.RemoTouch.benq.cast;

/**
 * Static native methods only; the Java side keeps no state between calls.
 */
public class NativePlayer {
		
	/*
	* Accessible Public APIs
	* - Those APIs can be called by object
	*/ 
    public static native void Create(int width, int height);
	public static native void ReSize(int width, int height);
    public static native void Destroy();
    public static native void SetNPOT(boolean fRequire);
    public static native int Render();
    public static native float GetFps();
             
    	
}
