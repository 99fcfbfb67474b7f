/*
 * Starts two devices and waits for the connect page that lists both. It checks each row's id,
 * address and status, then picks the busy device and confirms the takeover.
 */
package com.renvivo.RemoTouch.benq.rtouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;

import com.renvivo.RemoTouch.benq.R;
import com.renvivo.RemoTouch.stubs.ShadowNativeSetup;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Two devices answer the search with ids of different lengths, one ready and one busy.
 */
public class SearchRepliesTest extends RtouchTestBase {

	@Test
	public void eachDeviceIsListedOnceWithItsOwnIdAndStatus() throws Exception {
		device("livingroom", "127.0.0.2");
		// Ids of 10 and 3 characters check that each reply's id is read at its own length.
		device("tv2", "127.0.0.3").mBusy = true;
		RtouchActivity a = start();
		waitFor("the connect page", () -> a.mDlgConnectPage != null && a.mDlgConnectPage.isShowing(), 15000);

		ConnectPage page = a.mConnectPage;
		assertEquals(2, page.getServerCount());
		// Each row shows "Android PC:" followed by the device's address.
		assertTrue(page.getServerListArray().containsAll(Arrays.asList("Android PC:127.0.0.2", "Android PC:127.0.0.3")));
		Map<String, Integer> statusById = new HashMap<String, Integer>();
		Map<String, String> ipById = new HashMap<String, String>();
		// Replies can arrive in either order, so rows are matched by id.
		for (int i = 0; i < 2; i++) {
			statusById.put(page.getID(i), page.getStatus(i));
			ipById.put(page.getID(i), page.getServerIP(i));
		}
		assertEquals(Integer.valueOf(Common.SERVER_STATUS_READY), statusById.get("livingroom"));
		assertEquals(Integer.valueOf(Common.SERVER_STATUS_BUSY), statusById.get("tv2"));
		assertEquals("127.0.0.3", ipById.get("tv2"));

		int tv2 = page.getID(0).equals("tv2") ? 0 : 1;
		ListView list = (ListView) a.mDlgConnectPage.findViewById(R.id.list_server);
		// Clicking the busy row asks before connecting.
		list.performItemClick(null, tv2, tv2);
		waitFor("the busy question", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE) != null, 2000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		// The positive answer connects, which records tv2 as the server id on the native side.
		assertEquals("tv2", ShadowNativeSetup.sServerId);
	}
}
