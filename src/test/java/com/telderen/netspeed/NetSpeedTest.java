/*
 * Robolectric tests that check the app's launch activity, boot broadcast, traffic reader, settings
 * store, brand check and meter service, judged by the service it starts and the first notification
 * it posts. The fields rx and tx are running byte totals that tick pushes into ShadowTrafficStats
 * before moving the main looper on by one second, so each tick's added bytes are expected to
 * appear as that second's speed. startMeter must run before any notification check, because it
 * sets the baseline totals and starts the service.
 */
package com.telderen.netspeed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.Icon;

import com.telderen.netspeed.service.TrafficMeterService;
import com.telderen.netspeed.util.ConfigPrefs;
import com.telderen.netspeed.util.SonyDevice;
import com.telderen.netspeed.util.TrafficReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetSpeedTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
	/**
	 * JUnit builds a new instance for each test, so both totals start at zero and grow only
	 * through tick, as cumulative system counters do.
	 */
	private int rx, tx;

	private void assertMeterStarted() {
		// getNextStartedService takes the oldest start request off the queue, so a second call
		// checks a different start.
		assertEquals(TrafficMeterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void launchStartsMeterAndFinishes() {
		assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
		assertMeterStarted();
	}

	@Test
	public void bootStartsMeter() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The receiver runs on the main looper, so the looper is idled before the check.
		ShadowLooper.idleMainLooper();
		assertMeterStarted();
	}

	@Test
	public void readsTrafficStatsElseKernelCounters() {
		TrafficReader kernel = new TrafficReader();
		// Before tick sets any totals, the reader is expected to report no TrafficStats support
		// and read the kernel counters, which need only be non-negative.
		assertFalse(kernel.isSupported());
		long[] raw = kernel.read();
		assertTrue(raw[0] >= 0 && raw[1] >= 0);
		tick(5, 7);
		assertArrayEquals(new long[] {5, 7}, new TrafficReader().read());
	}

	@Test
	public void savedSettingReadsBackElseDefault() {
		assertTrue(ConfigPrefs.putBoolean(app, "shown", true));
		assertTrue(ConfigPrefs.getBoolean(app, "shown", false));
		assertFalse(ConfigPrefs.getBoolean(app, "hidden", false));
	}

	@Test
	public void tellsSonyByBrandOrManufacturer() {
		// The brand match ignores case, and manufacturer alone is enough, but a fingerprint
		// containing sony is expected not to count.
		assertFalse(SonyDevice.isSonyDevice());
		ShadowBuild.setBrand("SONY");
		assertTrue(SonyDevice.isSonyDevice());
		ShadowBuild.setBrand("google");
		ShadowBuild.setManufacturer("sony");
		assertTrue(SonyDevice.isSonyDevice());
		ShadowBuild.setManufacturer("Google");
		ShadowBuild.setFingerprint("sony/xperia");
		assertFalse(SonyDevice.isSonyDevice());
	}

	private ServiceController<TrafficMeterService> startMeter() {
		// Setting the totals before the service is created makes them its baseline, so the first
		// tick measures only new bytes.
		tick(0, 0);
		ServiceController<TrafficMeterService> meter = Robolectric.buildService(TrafficMeterService.class);
		meter.create().startCommand(0, 0);
		ShadowLooper.idleMainLooper();
		return meter;
	}

	/** Adds the bytes to the totals, then runs the main looper on by a second. */
	private void tick(int rxBytes, int txBytes) {
		ShadowTrafficStats.setTotalRxBytes(rx += rxBytes);
		ShadowTrafficStats.setTotalTxBytes(tx += txBytes);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private void assertShown(String title, String text) {
		Notification shown = notifications.getAllNotifications().get(0);
		assertEquals(title + "|" + text, shown.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + shown.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void meterShowsSpeedsEachTick() {
		startMeter();
		// In binary units, 1536 bytes is 1.5 KB and 3 << 20 bytes is 3 MB.
		tick(1536, 3 << 20);
		assertShown("↓1.5 KB/s  ↑3 MB/s", "3м");
		assertEquals(Icon.TYPE_BITMAP, notifications.getAllNotifications().get(0).getSmallIcon().getType());
	}

	@Test
	public void meterPausesWhileScreenOffOrLocked() {
		startMeter();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// The megabyte sent while the screen is off must not show as speed, even after the screen
		// comes on while the device is still locked.
		tick(1 << 20, 0);
		shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		tick(0, 0);
		assertShown("↓0 Bytes/s  ↑0 Bytes/s", "0в");
		shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(false);
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		// Idling without moving the clock lets the unlock broadcast run with no further tick, yet
		// the text is still expected to change.
		ShadowLooper.idleMainLooper();
		assertShown("↓0 Bytes/s  ↑0 Bytes/s", "1м");
	}

	@Test
	public void meterStopRemovesNotificationAndTicks() {
		// After destroy, neither an unlock broadcast nor a further tick may post a notification
		// again.
		startMeter().destroy();
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		tick(1, 1);
		assertEquals(0, notifications.size());
	}

	@Test
	public void meterFormatsUnitEdges() {
		startMeter();
		// 1023 bytes stays in bytes while 1024 becomes 1 KB; 3 << 29 bytes is 1.5 × 2^30, shown as
		// 1.5 GB.
		tick(1023, 1024);
		assertShown("↓1023 Bytes/s  ↑1 KB/s", "2к");
		tick(3 << 29, 0);
		assertShown("↓1.5 GB/s  ↑0 Bytes/s", "1.5g");
	}
}
