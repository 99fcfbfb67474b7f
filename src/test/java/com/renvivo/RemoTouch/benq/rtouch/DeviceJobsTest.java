/*
 * Drives RtouchActivity against devices listening on loopback addresses, and checks both what each
 * device receives and what the user sees. Each test builds its devices with device() and starts
 * the activity with start(). It then runs the main looper through waitFor or idle until the
 * expected state appears. The base class stops the devices and the activity afterwards. Frames are
 * drawn only by calling the renderer in drawFrame, so what the native renderer reports (no answer,
 * answering again, stopped by itself) takes effect only when a test draws.
 */
package com.renvivo.RemoTouch.benq.rtouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renvivo.RemoTouch.benq.R;
import com.renvivo.RemoTouch.stubs.StandInDevice;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs that go through a device: stand-in devices answer on loopback addresses.
 */
public class DeviceJobsTest extends RtouchTestBase {

	private static final String AUDIO = "rtsp://127.0.0.2:8555/aacAudioTest";

	@Test
	public void oneReadyDeviceIsConnectedAndMirrored() throws Exception {
		StandInDevice device = device("livingroom", "127.0.0.2");
		RtouchActivity a = start();
		// Waiting needs both the device's mirroring flag and the enabled back button, so the
		// asserts below see a finished connection.
		waitForMirroring(device);

		// A null connect-page dialog means it was never built: with one ready device, the app
		// connected without asking the user.
		assertNull(a.mDlgConnectPage);
		// The connected address is written to the same server info file that saveServerIP fills
		// for the reconnect tests.
		assertEquals("127.0.0.2", firstLine(R.string.server_info_filename));
		// The device's 1920x1080 screen reaches the activity as floats.
		assertEquals(1920f, a.mWidthSvr, 0);
		assertEquals(1080f, a.mHeightSvr, 0);
		// the 320x470 pad holds the 16:9 picture at its full width
		View picture = a.mLayout.getGLViewLinearLayout().getChildAt(0);
		// A width of 320 with the device's 16:9 ratio gives a height of 320 * 1080 / 1920 = 180.
		assertEquals(320, picture.getLayoutParams().width);
		assertEquals(180, picture.getLayoutParams().height);
		// The size and JPEG quality the app asks the device to send; 640x360 keeps the same 16:9
		// ratio.
		assertEquals(640, device.mImgWidth);
		assertEquals(360, device.mImgHeight);
		assertEquals(70, device.mJpegQuality);
		// These buttons are disabled before a connection, as startShowsMainScreenAndSearches
		// checks.
		assertTrue(a.mLayout.getImageButton(R.id.btn_home).isEnabled());
		assertTrue(a.mLayout.getImageButton(R.id.btn_recent).isEnabled());
		assertTrue(a.mLayout.getImageButton(R.id.btn_connect).isSelected());
	}

	@Test
	public void noDeviceSearchesTwiceThenShowsConnectPageAndGuide() {
		RtouchActivity a = start();
		// With no device answering, the first search ends in the redetect toast and a second
		// search starts; each wait allows 10 s of real time.
		waitFor("the second search", () -> ShadowToast.showedToast(a.getString(R.string.redetect)), 10000);
		waitFor("the end of the search",
				() -> ShadowToast.showedToast(a.getString(R.string.server_not_detected)), 10000);
		// After the second empty search, the connect page opens with an empty list and the guide
		// opens with it.
		assertTrue(a.mDlgConnectPage.isShowing());
		assertTrue(a.mGuideDlg.isShowing());
		assertEquals(0, a.mDlgConnectPage.adapter.getCount());
	}

	@Test
	public void savedDeviceIsReconnectedAtStart() throws Exception {
		// Writing the address before start makes the activity try it first.
		saveServerIP("127.0.0.2");
		StandInDevice device = device("livingroom", "127.0.0.2");
		RtouchActivity a = start();
		waitForMirroring(device);
		// No search dialog was ever created, so the connection came from the saved address alone.
		assertNull(a.mWaitDlgFinding);
	}

	@Test
	public void savedAddressWithNothingThereFallsBackToSearch() throws Exception {
		saveServerIP("127.0.0.9");
		RtouchActivity a = start();
		waitFor("the search", () -> a.mWaitDlgFinding != null && a.mWaitDlgFinding.isShowing(), 5000);
	}

	@Test
	public void busyDeviceAsksBeforeTakingOver() throws Exception {
		StandInDevice device = device("livingroom", "127.0.0.2");
		// A busy device still answers the search, but the app must ask before taking it over.
		device.mBusy = true;
		RtouchActivity a = start();
		String busy = a.getString(R.string.other_user_connected);
		// The latest alert dialog could be another one, so the wait also matches its message.
		waitFor("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& busy.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 15000);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		// Nothing is mirrored until the user agrees.
		assertFalse(device.mMirroring);

		// The positive button takes the device over; idle lets the click's posted work run before
		// the wait.
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		waitForMirroring(device);
	}

	@Test
	public void deviceThatNeverAnswersEndsInNotConnected() throws Exception {
		StandInDevice device = device("livingroom", "127.0.0.2");
		// A device that never answers fails every open, so the app gives up with
		// server_not_connected and falls back to the connect page and the guide.
		device.mAnswers = false;
		RtouchActivity a = start();
		waitFor("the give-up", () -> ShadowToast.showedToast(a.getString(R.string.server_not_connected)), 20000);
		assertTrue(a.mDlgConnectPage.isShowing());
		assertTrue(a.mGuideDlg.isShowing());
		assertFalse(a.mLayout.getImageButton(R.id.btn_back).isEnabled());
	}

	@Test
	public void touchesReachDeviceAsFractionsOfTheView() throws Exception {
		StandInDevice device = device("livingroom", "127.0.0.2");
		RtouchActivity a = start();
		waitForMirroring(device);
		View pad = a.mLayout.getGLViewLinearLayout();

		// Both events share one time; the first finger goes down at (160, 45) on the 320x180
		// picture.
		long now = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 45, 0));
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		// The second finger gets id 1, so it is told apart from the first, which keeps id 0.
		fingers[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = 160;
		at[0].y = 45;
		at[1].x = 80;
		at[1].y = 135;
		// ACTION_POINTER_DOWN with pointer index 1 shifted into it marks the second finger as the
		// one going down.
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN
				| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));

		// Log fields follow ShadowNativeEvent: action, id, x, y, abs_x, abs_y, screen_size. Here x
		// and y are fractions of the picture: 160 / 320 = 0.500 and 45 / 180 = 0.250.
		assertTrue(device.mLog.contains("touch 0 0 0.500 0.250 0 1 0"));
		assertTrue(device.mLog.contains("touch 0 0 0.500 0.250 0 1 1"));
		// The second finger at (80, 135) gives 80 / 320 = 0.250 and 135 / 180 = 0.750.
		assertTrue(device.mLog.contains("touch 1 0 0.250 0.750 1 2 0"));

		// the first finger lifts; the one left, id 1 at index 0, moves
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_UP, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
		// Moving the remaining finger to y 90 gives 90 / 180 = 0.500 in the log.
		at[1].y = 90;
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
				new MotionEvent.PointerProperties[] { fingers[1] }, new MotionEvent.PointerCoords[] { at[1] }, 0, 0, 1, 1, 0, 0, 0, 0));
		assertTrue(device.mLog.contains("touch 1 2 0.250 0.500 0 1 1"));
	}

	@Test
	public void sideMenuButtonsReachDevice() throws Exception {
		StandInDevice device = device("livingroom", "127.0.0.2");
		RtouchActivity a = start();
		waitForMirroring(device);

		// Each key button adds a line to the device's log, and the volume buttons change its
		// volume count.
		a.mLayout.getImageButton(R.id.btn_back).performClick();
		a.mLayout.getImageButton(R.id.btn_home).performClick();
		a.mLayout.getImageButton(R.id.btn_recent).performClick();
		a.mLayout.getImageButton(R.id.btn_vol_up).performClick();
		a.mLayout.getImageButton(R.id.btn_vol_up).performClick();
		a.mLayout.getImageButton(R.id.btn_vol_down).performClick();
		assertTrue(device.mLog.containsAll(java.util.Arrays.asList("key back", "key home", "key recent")));
		// Two ups and one down leave the device's volume at 6.
		assertEquals(6, device.mVolume);

		// The connect button reopens the connect page even while mirroring; refreshing there drops
		// the device and searches again.
		a.mLayout.getImageButton(R.id.btn_connect).performClick();
		assertTrue(a.mDlgConnectPage.isShowing());
		a.mDlgConnectPage.findViewById(R.id.btn_refresh).performClick();
		waitFor("a new search", () -> a.mWaitDlgFinding.isShowing() && a.mThreadReceive.isAlive(), 5000);
		assertFalse(device.mMirroring);
	}

	@Test
	public void rendererReportsDeviceStatusAndGyro() throws Exception {
		// Robolectric's sensor manager has no sensors until one is added, so an accelerometer is
		// added for the gyro to listen to.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		StandInDevice device = device("livingroom", "127.0.0.2");
		RtouchActivity a = start();
		waitForMirroring(device);
		RviewerRenderer renderer = ((RviewerGLSurfaceView) a.mLayout.getGLSurfaceView()).mRenderer;

		// The device asks for the gyro, and the next frame passes that request on to the activity.
		device.mGyroEnabled = true;
		drawFrame(renderer);
		assertTrue(a.mIsGyroOn);
		// Values reach the device's log only while it answers and its event channel is open; they
		// are logged with two decimals.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 1, 2, 3 }).build());
		assertTrue(device.mLog.contains("sensor 1 1.00 2.00 3.00"));

		// The first frame after the device stops answering reports no response, which disables the
		// buttons and turns the gyro off.
		device.mAnswers = false;
		drawFrame(renderer);
		assertEquals(a.getString(R.string.no_response), ShadowToast.getTextOfLatestToast());
		assertFalse(a.mLayout.getImageButton(R.id.btn_back).isEnabled());
		assertFalse(a.mIsGyroOn);

		// The first frame after the device answers again reports resumed and turns the buttons and
		// the gyro back on.
		device.mAnswers = true;
		drawFrame(renderer);
		assertEquals(a.getString(R.string.resumed), ShadowToast.getTextOfLatestToast());
		assertTrue(a.mLayout.getImageButton(R.id.btn_back).isEnabled());
		assertTrue(a.mIsGyroOn);
	}

	@Test
	public void audioPlaysWhileMirroring() throws Exception {
		StandInDevice device = device("livingroom", "127.0.0.2");
		RtouchActivity a = start();
		waitForMirroring(device);
		// Audio starts some time after mirroring, so it gets its own wait.
		waitFor("the audio", () -> AUDIO.equals(device.mAudioUrl), 2000);

		// The next frame reports that the device stopped mirroring by itself; the app then
		// disables the buttons and stops the audio.
		device.stopMirroringByItself();
		drawFrame(((RviewerGLSurfaceView) a.mLayout.getGLSurfaceView()).mRenderer);
		assertFalse(a.mLayout.getImageButton(R.id.btn_back).isEnabled());
		waitFor("the audio to stop", () -> device.mAudioUrl == null, 2000);
	}

	@Test
	public void highFrameLossShowsBadNetwork() throws Exception {
		StandInDevice device = device("livingroom", "127.0.0.2");
		RtouchActivity a = start();
		waitForMirroring(device);

		// Raising the device's frame loss to 50 makes the app warn about the network; the check
		// runs on the real-time clock, hence the long wait.
		device.mFrameLoss = 50;
		waitFor("the warning", () -> ShadowToast.showedToast(a.getString(R.string.bad_network)), 20000);
	}

	@Test
	public void pauseStopsMirroringAndResumeMirrorsAgain() throws Exception {
		StandInDevice device = device("livingroom", "127.0.0.2");
		start();
		waitForMirroring(device);

		// Pausing closes both native channels and ends mirroring; resuming reopens them and
		// mirrors again.
		mController.pause();
		assertFalse(device.mMirroring);
		assertFalse(device.mSetupOpen);
		assertFalse(device.mEventOpen);

		mController.resume();
		assertTrue(device.mSetupOpen);
		assertTrue(device.mEventOpen);
		assertTrue(device.mMirroring);
	}

	/** the GL thread's frame: the renderer's messages go to the front of the main queue */
	private static void drawFrame(RviewerRenderer renderer) {
		// Robolectric runs no GL thread, so each frame is drawn by hand on the test thread with no
		// GL object.
		renderer.onDrawFrame(null);
		// A short real-time sleep before idling lets the clock and the other threads catch up
		// before the posted messages run.
		idle(10);
	}
}
