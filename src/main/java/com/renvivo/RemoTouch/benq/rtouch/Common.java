/*
 * Shared constants for the rtouch package: handler message codes carried in Message.what, server
 * status codes carried in arg1, soft key and sensor type codes, and mirroring resolution presets,
 * plus a helper that posts a message to a handler. All constants are package-private; only the
 * debug flag is public and mutable.
 */
package com.renvivo.RemoTouch.benq.rtouch;

import android.os.Handler;
import android.os.Message;

public class Common {
	
	static final boolean SEND_TOUCH_UP_ONCE = false;

	static final int PRINT_MESSAGE = 0x23;
	static final int SHOW_TOAST = 0x27;
	static final int SERVER_IP_RECEIVE_DONE = 0x21;
	static final int ADD_SERVER_LIST = 0x20;
	
	static final int DO_RECEIVE_SERVER_INFO = 0x24;
	static final int DO_CREATE_TOUCH_LAYOUT = 0x25;		//opt
	static final int DO_ENABLE_DISABLE_BUTTONS = 0x26;  //opt	
	static final int DO_SWITCH_GYRO = 0x28;
	static final int SET_MIRROR_SIZE_COMPLETE = 0x2E;	
	static final int DO_GYRO_ON_OFF = 0x2D;
	static final int SET_SIDE_MENU_OFFSET = 0x2f;
	static final int DO_SAVE_MENUBAR_HANDLE_OFFSET = 0x2C;

	static final int DO_CONNECTION = 0x22;
	static final int MIRRORING_RESUMED = 0x41;
	static final int MIRRORING_STILL_BEING_DELAYED = 0x42;
	static final int NO_RESPONSE_FROM_SERVER = 0x40;
	
	/**
	 * Passed as arg1 with DO_RECEIVE_SERVER_INFO; AreYouAlive leaves arg1 at 0 when a reply names
	 * neither status.
	 */
	static final int SERVER_STATUS_BUSY = 0x43;
	static final int SERVER_STATUS_READY = 0x44;

	static final int ERROR_NO_SERVER_IP_INFO = 0x1000;
	static final int ERROR_NO_INFO_ACK = 0x1001;
	static final int NO_ERROR = 0xFFFF;

	static final boolean USE_SETTING_FILE = false;
	
	static public boolean mDebugOn = false; 

	static final int SOFT_KEY_BACK = 0x11;
	static final int SOFT_KEY_HOME = 0x12;
	static final int SOFT_KEY_RECENT = 0x13;

	static final int SENSOR_TYPE_ACC = 1;
	static final int SENSOR_TYPE_ORI = 2;
	static final int SENSOR_TYPE_GYRO= 3;


	/**
	 * Both presets keep a 16:9 ratio: 640x360 for high and 480x270 for normal.
	 */
	static final int MIRROR_RESOL_MODE_HIGH = 80;
	static final int MIRROR_RESOL_MODE_NORMAL = 81;

	static final int MIRROR_SIZE_HIGH_WIDTH = 640;
	static final int MIRROR_SIZE_HIGH_HEIGHT = 360;
	static final int MIRROR_SIZE_NORMAL_WIDTH = 480;
	static final int MIRROR_SIZE_NORMAL_HEIGHT = 270;
	/**
	* Send Message to Other Handlers
	* @param : Handler hd, int status, int int1, String string
	* @return : null
	* 
	*/	
	public static void SendMessage(Handler hd, int status, int int1, String string)
	{
		// Taken from hd's message pool, so the message targets hd; obj always holds a String, with
		// null passed as "null".
		Message msg = hd.obtainMessage();
		msg.what = status;
		msg.arg1 = int1;
		msg.obj = String.valueOf(string);
		
		hd.sendMessage(msg);
	}
	
}
