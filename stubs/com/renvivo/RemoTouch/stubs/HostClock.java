/*
 * Stand-in for the host device's clock. Robolectric keeps a clock of its own, which also answers
 * System.currentTimeMillis in the app's code, and moves it only when told; this moves it with the
 * wall clock, as a device's clock moves, so that the app's timed searches and checks run in real
 * time. The main looper still runs only when its host idles it.
 */
package com.renvivo.RemoTouch.stubs;

import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class HostClock {

	private static Thread sTicker = null;

	public static synchronized void start() {
		if (sTicker != null)
			return;
		sTicker = new Thread(new Runnable() {
			public void run() {
				long last = System.nanoTime();
				while (true) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						return;
					}
					long now = System.nanoTime();
					ShadowSystemClock.advanceBy(Duration.ofNanos(now - last));
					last = now;
				}
			}
		});
		sTicker.setDaemon(true);
		sTicker.start();
	}
}
