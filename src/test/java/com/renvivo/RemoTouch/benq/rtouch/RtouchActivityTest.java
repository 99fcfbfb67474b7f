/*
 * Checks the activity with no device on the Wi-Fi: the start-up search, the connect page's guide,
 * the side-menu handle, the wake lock, the exit question and the screen-off broadcast. Each test
 * starts the activity through the base class and drives its views directly. After each step whose
 * effect is posted, it runs the main looper with idle or waitFor.
 */
package com.renvivo.RemoTouch.benq.rtouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvivo.RemoTouch.benq.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The jobs that need no device.
 */
public class RtouchActivityTest extends RtouchTestBase {

	@Test
	public void startShowsMainScreenAndSearches() {
		RtouchActivity a = start();
		waitFor("the search", () -> a.mWaitDlgFinding != null && a.mWaitDlgFinding.isShowing(), 5000);

		// The search dialog carries the wait2 message.
		assertEquals(a.getString(R.string.wait2), shadowOf(a.mWaitDlgFinding).getMessage().toString());
		// Either search thread may be the one running when this is checked.
		assertTrue(a.mThreadSendBroadcast.isAlive() || a.mThreadReceive.isAlive());
		assertTrue(a.mLayout.getPadLinearLayout().isShown());
		assertTrue(a.findViewById(R.id.scroll_menubar).isShown());
		assertTrue(a.mLayout.getMenuHandle().isShown());
		// Without a device, the key buttons are disabled and connect is not selected.
		assertFalse(a.mLayout.getImageButton(R.id.btn_back).isEnabled());
		assertFalse(a.mLayout.getImageButton(R.id.btn_home).isEnabled());
		assertFalse(a.mLayout.getImageButton(R.id.btn_recent).isEnabled());
		assertFalse(a.mLayout.getImageButton(R.id.btn_connect).isSelected());
	}

	@Test
	public void connectPageInfoShowsGuideAndConfirmClosesIt() {
		RtouchActivity a = start();
		a.mLayout.getImageButton(R.id.btn_connect).performClick();
		// The info button on the connect page opens the guide, and its confirm button closes it
		// through GuideDialog.onClick.
		a.mDlgConnectPage.findViewById(R.id.btn_connect_info).performClick();
		assertTrue(a.mGuideDlg.isShowing());

		a.mGuideDlg.findViewById(R.id.btn_confirm).performClick();
		assertFalse(a.mGuideDlg.isShowing());
	}

	@Test
	public void handleTapTogglesMenuAndDragIsKeptForNextStart() throws Exception {
		RtouchActivity a = start();
		ImageView handle = a.mLayout.getMenuHandle();
		RightSideMenu menu = (RightSideMenu) a.findViewById(R.id.scroll_menubar);

		// A tap, down and up at the same y, toggles the menu: getCurrent turns true and the handle
		// switches to the close icon.
		touch(handle, MotionEvent.ACTION_DOWN, 100);
		touch(handle, MotionEvent.ACTION_UP, 100);
		assertTrue(menu.getCurrent());
		assertEquals(R.drawable.icon_trigger_close, shadowOf(handle.getDrawable()).getCreatedFromResId());
		// Robolectric draws no frames: this is the frame drawn once the menu has slid open
		idle(400);
		menu.computeScroll();
		// The second tap closes the menu again and restores the open icon.
		touch(handle, MotionEvent.ACTION_DOWN, 100);
		touch(handle, MotionEvent.ACTION_UP, 100);
		assertFalse(menu.getCurrent());
		assertEquals(R.drawable.icon_trigger_open, shadowOf(handle.getDrawable()).getCreatedFromResId());

		int handleTop = topMargin(a.mLayout.getMenuHandle());
		int menuTop = topMargin(a.mLayout.getMenuContentView());
		int shadowTop = topMargin(a.mLayout.getMenuShadow());
		// Holding past the long-press timeout turns the next move into a drag. Moving from 100 to
		// 130 shifts the handle, the menu and the shadow down by 30 together.
		touch(handle, MotionEvent.ACTION_DOWN, 100);
		idle(ViewConfiguration.getLongPressTimeout() + 100);
		touch(handle, MotionEvent.ACTION_MOVE, 130);
		touch(handle, MotionEvent.ACTION_UP, 130);
		assertEquals(handleTop + 30, topMargin(a.mLayout.getMenuHandle()));
		assertEquals(menuTop + 30, topMargin(a.mLayout.getMenuContentView()));
		assertEquals(shadowTop + 30, topMargin(a.mLayout.getMenuShadow()));
		// The new handle offset is written as text to the viewer settings file once the posted
		// work runs.
		idle(10);
		assertEquals(String.valueOf(handleTop + 30), firstLine(R.string.viewer_setting_filename));

		// Destroying the activity and starting it again shows that the offset is read back from
		// the file, not kept in memory.
		mController.pause().stop().destroy();
		RtouchActivity next = start();
		// The saved offset is applied some time after start, so the test waits for it.
		waitFor("the saved offset", () -> topMargin(next.mLayout.getMenuHandle()) == handleTop + 30, 2000);
		assertEquals(menuTop + 30, topMargin(next.mLayout.getMenuContentView()));
		assertEquals(shadowTop + 30, topMargin(next.mLayout.getMenuShadow()));
	}

	@Test
	public void wakeLockIsHeldWhileRunningAndFollowsTheLastSleepMode() {
		RtouchActivity a = start();
		// Starting the activity acquires the wake lock.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());

		// Only the last sleep mode counts: ending on ON releases the lock and ending on OFF holds
		// it, whatever came before.
		a.mHelper.mPower.setSleepMode(RviewerHelper.OFF);
		a.mHelper.mPower.setSleepMode(RviewerHelper.ON);
		assertFalse(lock.isHeld());
		a.mHelper.mPower.setSleepMode(RviewerHelper.ON);
		a.mHelper.mPower.setSleepMode(RviewerHelper.OFF);
		assertTrue(lock.isHeld());
	}

	@Test
	public void backKeyAsksBeforeExit() {
		RtouchActivity a = start();
		// Back asks with the exit message; the negative button keeps the activity and the positive
		// one finishes it.
		pressBack(a);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.exit), shadowOf(exit).getMessage().toString());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(10);
		assertFalse(a.isFinishing());

		pressBack(a);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		assertTrue(a.isFinishing());
	}

	@Test
	public void screenOffDuringSearchClosesWaitDialogAndStopsSearch() throws Exception {
		RtouchActivity a = start();
		waitFor("the search", () -> a.mWaitDlgFinding != null && a.mWaitDlgFinding.isShowing(), 5000);

		// A screen-off broadcast closes the search dialog and ends both search threads.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(10);
		assertFalse(a.mWaitDlgFinding.isShowing());
		// The receive thread gets the longer join, since it can be waiting on its socket.
		a.mThreadSendBroadcast.join(1000);
		a.mThreadReceive.join(4000);
		assertFalse(a.mThreadSendBroadcast.isAlive());
		assertFalse(a.mThreadReceive.isAlive());
	}

	private static void pressBack(RtouchActivity a) {
		// A full key press, down then up.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static void touch(ImageView handle, int action, float rawY) {
		long now = SystemClock.uptimeMillis();
		// x stays at 10 and only y changes between calls, the axis the handle is dragged along.
		handle.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, rawY, 0));
	}

	private static int topMargin(android.view.View view) {
		// Assumes the view's layout params carry margins; any other params would fail the cast.
		return ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin;
	}
}
