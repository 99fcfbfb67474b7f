/*
 * The start command's host: Robolectric stands in for the phone. It starts one stand-in device at
 * 127.0.0.1, points the Wi-Fi at this machine, starts RtouchActivity as Android would, and runs its
 * main looper and GL thread in real time, printing what the user would see; the device prints what
 * it receives. Run it with the README's start command; the normal test run leaves it out.
 *   -Ddevice.id=bigscreen -Ddevice.width=1920 -Ddevice.height=1080  the device
 *   -Ddevice=none                                                   no device on the Wi-Fi
 *   -Dseconds=10                                                    how long the app runs
 */
package com.renvivo.RemoTouch.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.renvivo.RemoTouch.benq.R;
import com.renvivo.RemoTouch.benq.rtouch.ConnectPageDialog;
import com.renvivo.RemoTouch.benq.rtouch.GuideDialog;
import com.renvivo.RemoTouch.benq.rtouch.RtouchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RtouchLauncher {

	private RtouchActivity mActivity;
	private int mToasts = 0;
	private final Set<Dialog> mShowing = new HashSet<Dialog>();
	private Boolean mButtonsEnabled = null;
	private String mViewSize = null;

	@Test
	public void run() throws Exception {
		HostClock.start();
		StandInDevice.useLoopbackWifi(RuntimeEnvironment.getApplication());
		StandInDevice device = null;
		if (!"none".equals(System.getProperty("device")))
			device = new StandInDevice(System.getProperty("device.id", "bigscreen"), "127.0.0.1",
					Integer.getInteger("device.width", 1920), Integer.getInteger("device.height", 1080)).start();

		ActivityController<RtouchActivity> controller = Robolectric.buildActivity(RtouchActivity.class).setup();
		mActivity = controller.get();
		startGLThread();
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 10);
		while (System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			report();
		}
		controller.pause().stop().destroy();
		if (device != null)
			device.stop();
	}

	/**
	 * Android's GL thread: once the GL view is on screen, it draws frames one after another.
	 */
	private void startGLThread() {
		Thread gl = new Thread(new Runnable() {
			public void run() {
				GLSurfaceView.Renderer renderer = null;
				while (true) {
					GLSurfaceView view = mActivity.mLayout.getGLSurfaceView();
					if (view == null || !view.isAttachedToWindow()) {
						renderer = null;
						sleep(50);
					} else if (renderer == null) {
						renderer = ReflectionHelpers.getField(view, "mRenderer");
						// Android's GL thread calls onSurfaceCreated before the first
						// onSurfaceChanged and passes a GL10 object to each call; this thread
						// skips onSurfaceCreated and passes null.
						renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
					} else
						renderer.onDrawFrame(null);
				}
			}
		});
		gl.setDaemon(true);
		gl.start();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	private void report() {
		if (ShadowToast.shownToastCount() != mToasts) {
			mToasts = ShadowToast.shownToastCount();
			print("toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && mShowing.add(dialog))
				print("dialog shown: " + describe(dialog));
			else if (!dialog.isShowing() && mShowing.remove(dialog))
				print("dialog closed: " + describe(dialog));
		}
		View back = mActivity.mLayout.getImageButton(R.id.btn_back);
		if (back != null && !Boolean.valueOf(back.isEnabled()).equals(mButtonsEnabled)) {
			mButtonsEnabled = back.isEnabled();
			print("side-menu buttons " + (mButtonsEnabled ? "enabled" : "disabled"));
		}
		View picture = mActivity.mLayout.getGLViewLinearLayout() == null ? null
				: mActivity.mLayout.getGLViewLinearLayout().getChildAt(0);
		String size = picture == null ? null
				: picture.getLayoutParams().width + "x" + picture.getLayoutParams().height;
		if (size != null && !size.equals(mViewSize)) {
			mViewSize = size;
			print("mirrored view: " + size);
		}
	}

	private String describe(Dialog dialog) {
		if (dialog instanceof ProgressDialog) {
			CharSequence message = shadowOf((ProgressDialog) dialog).getMessage();
			return ("wait " + (message == null ? "" : message)).trim();
		}
		if (dialog instanceof GuideDialog)
			return "guide";
		if (dialog instanceof ConnectPageDialog) {
			ListAdapter list = ((ConnectPageDialog) dialog).adapter;
			StringBuilder text = new StringBuilder("connect page");
			for (int i = 0; i < list.getCount(); i++)
				text.append(i == 0 ? ": " : ", ").append(list.getItem(i));
			return text.toString();
		}
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		return message == null ? dialog.getClass().getSimpleName() : String.valueOf(message.getText());
	}

	private static void print(String line) {
		System.out.println("[app] " + line);
	}
}
