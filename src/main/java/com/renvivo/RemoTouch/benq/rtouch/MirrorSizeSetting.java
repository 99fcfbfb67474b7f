package com.renvivo.RemoTouch.benq.rtouch;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renvivo.RemoTouch.benq.cast.NativeSetup;

/**
 * Asks the native side for a mirroring size and keeps re-sending the request until it is confirmed
 * or 500 ms have passed.
 */
public class MirrorSizeSetting extends Thread implements Runnable {

	private long mCurrentTime = 0;
	private long mLastTime = 0;

	private Handler mHandler = null;

	private int mSizeMode = 0;
	private int mSetWidth = 0;
	private int mSetHeight = 0;

	/**
	 * Any mode other than MIRROR_RESOL_MODE_HIGH or MIRROR_RESOL_MODE_NORMAL leaves width and height
	 * at 0, and that size is still requested.
	 */
	public MirrorSizeSetting(Handler mMainHandler, int sizemode) {
		mHandler = mMainHandler;
		mSizeMode = sizemode;

		// the two modes select the two supported mirroring sizes
		if (sizemode == Common.MIRROR_RESOL_MODE_HIGH) {
			mSetWidth = Common.MIRROR_SIZE_HIGH_WIDTH;
			mSetHeight = Common.MIRROR_SIZE_HIGH_HEIGHT;
		}
		else if (sizemode == Common.MIRROR_RESOL_MODE_NORMAL) {
			mSetWidth = Common.MIRROR_SIZE_NORMAL_WIDTH;
			mSetHeight = Common.MIRROR_SIZE_NORMAL_HEIGHT;
		}
	}

	public boolean isCompleted() {
		return NativeSetup.IsMirrorSizeSettingCompleted(mSetWidth, mSetHeight);
	}

	@Override
	public void run() {
		NativeSetup.RequestMirroringImgSize(mSetWidth, mSetHeight);

		long delayTime = 500;
		mCurrentTime = System.currentTimeMillis();
		mLastTime = mCurrentTime;

		while (!Thread.currentThread().isInterrupted()) {
			try {
				mCurrentTime = System.currentTimeMillis();
				// mLastTime is set only once, so the window is 500 ms from the start of run(). On
				// timeout the loop ends without sending any message, so only success
				// (SET_MIRROR_SIZE_COMPLETE) is reported.
				if (mCurrentTime - mLastTime <= delayTime) {

					if (!isCompleted())
						NativeSetup.RequestMirroringImgSize(mSetWidth, mSetHeight);
					else {
						// size setting completed
						doHandler(Common.SET_MIRROR_SIZE_COMPLETE, mSizeMode);

						break;
					}
				} else
					break;
			} catch (Exception e) {
				Log.e("Receive1", "S: Error", e);
			}
		}
	}

	private void doHandler(int msg, int arg) {

		Message mess = Message.obtain(mHandler);
		mess.what = msg;
		mess.arg1 = arg;
		mess.sendToTarget();
	}
}
