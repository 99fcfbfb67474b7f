/*
 * Groups three helpers bound to the RtouchActivity passed in. Perf tracks the frame rate from a
 * call made on each drawn frame, Power holds or releases a full wake lock, and Killer asks the
 * system to kill this package's background processes. The context must be an RtouchActivity, or
 * the constructor's cast fails.
 */
package com.renvivo.RemoTouch.benq.rtouch;

import android.app.ActivityManager;
import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;

public class RviewerHelper {
	private RtouchActivity mRviewer = null;

	public static final int OFF = 0;
	public static final int ON = 1;

	public static final int SEND_FPS = 1;
	private static final int TIME_1000ms = 1000;

	public Perf mPerf = null;
	public Power mPower = null;
	public Killer mKiller = null;

	public RviewerHelper(Context context) {

		mRviewer = (RtouchActivity) context;

		mPerf = new Perf();
		mPower = new Power();
		mKiller = new Killer();

	}

	public class Perf {

		private long mPrevTime = 0;
		private int mFrameCount = 0;

		private float mFps = 0;
		private float mFps100 = 0;
		private float mFps100_ = 0;

		/**
		 * fps is 1000 divided by the ms since the previous call, so 20 ms gives 50.0. The first
		 * call measures from 0 and so reads very low, and a 0 ms gap gives Infinity.
		 */
		public void onDrawFrame() {

			long l_CurrentTime = SystemClock.uptimeMillis();

			long l_DeltaTime = l_CurrentTime - mPrevTime;

			mPrevTime = l_CurrentTime;

			mFps = TIME_1000ms / (float) l_DeltaTime;

			setFrameCount(getFrameCount() + 1);

			// Every 100th frame saves the running sum and restarts it. The first saved sum covers
			// frames 1 to 99 and later ones 100 frames each; getFps100ToString divides by 100 to
			// give the average.
			if ((getFrameCount() % 100) == 0) {
				mFps100_ = mFps100;
				mFps100 = 0;
			}
			mFps100 += mFps;

		}
		public float getFps() {
			return mFps;
		}

		public String getFpsToString() {
			return String.format("%2.02f", mFps);
		}
		
		public String getFps100ToString() {
	
			return String.format("%2.02f", mFps100_/100.0f);
		}
		
		public int getFrameCount() {
			return mFrameCount;
		}

		public void setFrameCount(int mFrameCount) {
			this.mFrameCount = mFrameCount;
		}
	}
	public class Power {

		private PowerManager mPowerManager = null;
		private PowerManager.WakeLock mWakeLock = null;

		public Power() {
			mPowerManager = (PowerManager) mRviewer.getSystemService(Context.POWER_SERVICE);
			mWakeLock = mPowerManager.newWakeLock(
					PowerManager.FULL_WAKE_LOCK,
					"My Tag");
			// Not reference-counted, so a single release() undoes any number of acquire() calls.
			mWakeLock.setReferenceCounted(false);
		}

		/**
		 * ON releases the lock so the device may sleep; OFF acquires it to keep the screen on.
		 * Other values do nothing.
		 */
		public void setSleepMode(int p_On) {
			if(p_On == ON) {
				if(mWakeLock != null) {
					mWakeLock.release();
				}
			} else if (p_On == OFF) {

				mWakeLock.acquire();
			} 
		}
	}

	public class Killer {

		public Killer() {

		}
		public void forceKill() {

			ActivityManager am =
					(ActivityManager) mRviewer.getSystemService(Context.ACTIVITY_SERVICE);
			am.killBackgroundProcesses(mRviewer.getPackageName());
		}
	}
}
