package com.renvivo.RemoTouch.benq.cast;

/**
 * Static native declarations only; each call goes straight to native code and throws
 * UnsatisfiedLinkError if its library is not loaded.
 */
public class NativeSetup {
	
	/*
	* Accessible Public APIs
	* - Those APIs can be called by object
	*/ 
    public static native boolean Open();
    public static native boolean Close();
    public static native int GetGyroEnableStatus();
    public static native int GetFrameLoss();
    /**
     * Array length and element order come from the native side and are not checked here.
     */
    public static native float[] GetDisplayInfo();
    public static native boolean GetDisplayInfoFlag();
    public static native boolean GetDebugInfoFlag();
    public static native int[] GetDebugInfo();
    public static native boolean IsMirrorSizeSettingCompleted(int size, int jpegQuality);

    /*
	* Functional Public APIs for Remote Control
	* - Those APIs can be called by objects
	*/
    public static native void RequestMirroringStart();
    public static native void RequestMirroringStop();
    public static native void RequestMute();
    public static native void RequestVolumeUp();
    public static native void RequestVolumeDown();
    public static native void RequestShootMe();
    public static native void RequestSoftKeyBack();
    public static native void RequestSoftKeyHome();
    public static native void RequestSoftKeyRecent();
    public static native void RequestDisplayInfo();

    /*
	* Accessible Public APIs for Debugging
	* - Those APIs can be called by object
	*/
    public static native void RequestConnectionCheck(int checkMode);
    public static native void SetDebugginOnOff(boolean isOn);
    public static native void SetServerID(String aServerID);
    
    /*
   	* Accessible Public APIs for Setting
   	* - Those APIs can be called by object
   	*/
    public static native void RequestMirroringImgSize(int width, int height);
    public static native void RequestMirroringJpegQuality(int jpegQuality); 
}
