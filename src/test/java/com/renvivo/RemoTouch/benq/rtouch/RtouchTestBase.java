/*
 * Shared setup for the activity tests. Each test starts with no saved files and with a clock that
 * runs in real time. It builds devices through device(), starts the activity with start() and
 * waits with waitFor, which repeatedly sleeps and idles the main looper. After each test the
 * activity is torn down, every device is stopped, and the reply port is polled until it is free,
 * so the next test's search can bind it.
 */
package com.renvivo.RemoTouch.benq.rtouch;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvivo.RemoTouch.benq.R;
import com.renvivo.RemoTouch.stubs.HostClock;
import com.renvivo.RemoTouch.stubs.ShadowNativeSetup;
import com.renvivo.RemoTouch.stubs.StandInDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs RtouchActivity as Android would, on a Wi-Fi that points at this machine, where stand-in
 * devices answer on loopback addresses.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RtouchTestBase {

	/**
	 * Set by start(); read by tearDown and by tests that pause or restart the activity.
	 */
	ActivityController<RtouchActivity> mController;
	RtouchActivity mActivity;
	/**
	 * Every device made through device(), so that tearDown can stop each one.
	 */
	final List<StandInDevice> mDevices = new ArrayList<StandInDevice>();

	@Before
	public void setUpWifi() {
		// Removes any saved server address or menu offset from an earlier test, since either would
		// change how the activity starts.
		deleteSavedFiles();
		// Clears the server id left by the last connection.
		ShadowNativeSetup.sServerId = null;
		HostClock.start();
		StandInDevice.useLoopbackWifi(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() throws Exception {
		// Null when a test never called start().
		if (mController != null)
			mController.pause().stop().destroy();
		for (StandInDevice device : mDevices)
			device.stop();
		// the search threads end within their socket timeouts and free the reply port
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			try {
				// Binding the reply port succeeds only once no search socket holds it; after 5 s
				// the loop gives up without failing.
				new DatagramSocket(StandInDevice.REPLY_PORT, InetAddress.getByName("127.0.0.1")).close();
				break;
			} catch (IOException e) {
				Thread.sleep(50);
			}
		}
		deleteSavedFiles();
	}

	static File savedFile(int nameId) {
		// Joins the two resource strings with no separator added between them.
		return new File(RuntimeEnvironment.getApplication().getString(R.string.server_info_filedir)
				+ RuntimeEnvironment.getApplication().getString(nameId));
	}

	static void deleteSavedFiles() {
		savedFile(R.string.server_info_filename).delete();
		savedFile(R.string.viewer_setting_filename).delete();
	}

	static void saveServerIP(String ip) throws IOException {
		savedFile(R.string.server_info_filename).getParentFile().mkdirs();
		FileWriter out = new FileWriter(savedFile(R.string.server_info_filename));
		// One line holding the address, the form firstLine reads back.
		out.write(ip + "\n");
		out.close();
	}

	static String firstLine(int nameId) throws IOException {
		// Throws if the file is missing or empty.
		return Files.readAllLines(savedFile(nameId).toPath()).get(0);
	}

	StandInDevice device(String id, String address) throws IOException {
		// Every device reports a 1920x1080 screen.
		StandInDevice device = new StandInDevice(id, address, 1920, 1080).start();
		mDevices.add(device);
		return device;
	}

	/**
	 * Starts the activity and waits until message 0 has built the main screen and the side menu's
	 * handle listens.
	 */
	RtouchActivity start() {
		// setup() runs create, start and resume. The main screen is built later by a posted
		// message, hence the wait.
		mController = Robolectric.buildActivity(RtouchActivity.class).setup();
		mActivity = mController.get();
		waitFor("the main screen", () -> mActivity.mLayout.getMenuHandle() != null
				&& shadowOf(mActivity.mLayout.getMenuHandle()).getOnTouchListener() != null, 5000);
		return mActivity;
	}

	void waitForMirroring(StandInDevice device) {
		// Both conditions are needed, because the device can mirror before the app's buttons show
		// it.
		waitFor("mirroring on " + device.mId, () -> device.mMirroring
				&& mActivity.mLayout.getImageButton(R.id.btn_back).isEnabled(), 20000);
	}

	/**
	 * Runs the main looper until the condition holds.
	 */
	static void waitFor(String what, BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			// The condition is checked before the deadline, so one that already holds passes at
			// once.
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			idle(10);
		}
	}

	static void idle(long millis) {
		try {
			// The real sleep lets the clock advance and other threads work before the main looper
			// runs what is due.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
