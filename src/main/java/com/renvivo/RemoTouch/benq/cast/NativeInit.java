/*
 * Loading this class loads the NativePlayer library and runs native class setup once; calling
 * OnLoad triggers that load.
 */
package com.renvivo.RemoTouch.benq.cast;

import android.util.Log;

public class NativeInit {
	
	static {
        System.loadLibrary("NativePlayer");
        nativeClassInit();
    }
	
	 // Native APIs
    private static native void nativeClassInit();
    
  public static void OnLoad() {
	  Log.d("NativeInit", "Loaded");
  }
}
