/*
 * Runs a repeating timer on the main-thread handler that reads cumulative rx/tx byte counters. It
 * turns the change since the last tick into per-second rates and posts them as an ongoing
 * notification whose small icon is the combined rate drawn into a bitmap. A screen receiver starts
 * the timer while the screen is on and the keyguard is unlocked, and stops it otherwise.
 * SpeedUpdater and the format helpers share the rxSpeed, txSpeed, lastTotalBytes and tickCount
 * fields. Each tick reschedules itself, so setScreenOn clears pending runs before posting to keep
 * a single chain.
 */
package com.telderen.netspeed.service;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Icon;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ali.fixHelper;
import com.telderen.netspeed.util.TrafficReader;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class TrafficMeterService extends Service {
  /**
   * Tick period in milliseconds; onCreate sets it to 1000 and the rate math divides by it, so it
   * must be nonzero before the updater runs.
   */
  public static int updateInterval = 0;
  public static boolean isVisible = false;
  private Handler handler = new Handler();
  private Runnable updater = new SpeedUpdater();
  /**
   * Keeps at most one decimal digit and drops a zero fraction, e.g. 1.46 becomes "1.5" and 2.0
   * becomes "2".
   */
  private NumberFormat speedFormat = new DecimalFormat("###0.#");

  private ViewGroup.LayoutParams viewParams;
  private TextView speedView;

  private NotificationManager notificationManager;
  private KeyguardManager keyguardManager;

  private ScreenReceiver screenReceiver;
  public static boolean isScreenOn = false;

  private long lastTotalBytes = 0;
  /**
   * Counts ticks since the timer last restarted; zero marks the first tick, which seeds the
   * baseline so the first reported rate is 0.
   */
  private long tickCount = 0;
  private long rxSpeed = 0;
  private long txSpeed = 0;
  /**
   * Rows are chosen by formatUnit's labelSet: 0 for the icon text, 1 for the content text, 2 for
   * the title rates; columns are magnitudes 0 to 3 in steps of 1024.
   */
  private static String[][] unitLabels = null;
  private static String currentUnit;

  private static final int NOTIFICATION_ID = 1;

  private void register() {
    screenReceiver = new ScreenReceiver();
    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    filter.addAction(Intent.ACTION_USER_PRESENT);
    registerReceiver(screenReceiver, filter);
  }

  static void initUnitLabels() {
    unitLabels = new String[][] {
            {
                    "\n" + "в" + "/" + "s",
                    "\n" + "кв" + "/" + "s",
                    "\n" + "мв" + "/" + "s",
                    "\n" + "GB" + "/" + "s"
            },
            {
                    "" + "в",
                    "" + "к",
                    "" + "м",
                    "" + "g",
            },
            {
                    " " + "Bytes" + "/" + "s",
                    " " + "KB" + "/" + "s",
                    " " + "MB" + "/" + "s",
                    " " + "GB" + "/" + "s"
            }
    };
  }

  static {
    fixHelper.fixfunc(new int[]{28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39});
    initUnitLabels();
  }

  private class ScreenReceiver extends BroadcastReceiver {
    static {
      fixHelper.fixfunc(new int[]{20, 1});
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      // Screen-on and user-present both count as on, but setScreenOn also checks the keyguard, so
      // screen-on over a lock screen keeps the timer stopped until user-present arrives.
      setScreenOn(!Intent.ACTION_SCREEN_OFF.equals(intent.getAction()));
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    updateInterval = 1000;
    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
    viewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    speedView = new TextView(this);
    speedView.setLayoutParams(viewParams);
    register();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Each start command restarts the timer unless the keyguard is locked; START_STICKY asks the
    // system to recreate the service after it is killed.
    setScreenOn(true);
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    handler.removeCallbacks(updater);
    unregisterReceiver(screenReceiver);
    notificationManager.cancel(NOTIFICATION_ID);
    isVisible = false;
    super.onDestroy();
  }

  private void setScreenOn(boolean screenOn) {
    isScreenOn = screenOn && !keyguardManager.isKeyguardLocked();
    // Resetting tickCount makes the next run rebaseline, so traffic during the stopped gap is not
    // reported as one tick's burst.
    handler.removeCallbacks(updater);
    if (isScreenOn) {
      tickCount = 0;
      handler.post(updater);
    }
  }

  private void scheduleUpdate() {
    handler.postDelayed(updater, updateInterval);
  }

  private void updateNotification() {
    Notification notification = new Notification.Builder(this)
        .setSmallIcon(Icon.createWithBitmap(toBitmap(formatText(rxSpeed, txSpeed))))
        .setContentTitle(formatRates(rxSpeed, txSpeed))
        .setContentText(formatUnit(1, lastTotalBytes))
        .setOngoing(true)
        .build();
    notificationManager.notify(NOTIFICATION_ID, notification);
    isVisible = true;
  }

  private class SpeedUpdater implements Runnable {
    private TrafficReader reader = new TrafficReader();
    private long[] previous;

    static {
      fixHelper.fixfunc(new int[]{18, 1});
    }

    SpeedUpdater() {}

    @Override
    public void run() {
      long[] bytes = reader.read();
      if (tickCount++ == 0) {
        previous = bytes;
      }
      // Bytes since the previous tick scaled to per second, e.g. 3000 bytes over 1000 ms gives
      // 3000 B/s; on the first tick previous equals bytes, giving 0.
      rxSpeed = (bytes[0] - previous[0]) * 1000 / updateInterval;
      txSpeed = (bytes[1] - previous[1]) * 1000 / updateInterval;
      previous = bytes;
      lastTotalBytes = bytes[0] + bytes[1];
      updateNotification();
      scheduleUpdate();
    }
  }

  private CharSequence formatRates(long rx, long tx) {
    return "↓" + formatUnit(2, rx) + "  ↑" + formatUnit(2, tx);
  }

  private CharSequence formatText(long rx, long tx) {
    return formatUnit(0, rx + tx);
  }

  private Bitmap toBitmap(CharSequence text) {
    speedView.setText(text);
    speedView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    // UNSPECIFIED lets the view take its natural text size; the floor of 1 keeps createBitmap from
    // getting a zero dimension.
    int width = Math.max(1, speedView.getMeasuredWidth());
    int height = Math.max(1, speedView.getMeasuredHeight());
    // The view needs bounds from layout before draw renders anything into the canvas.
    speedView.layout(0, 0, width, height);
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    speedView.draw(new Canvas(bitmap));
    return bitmap;
  }

  private CharSequence formatUnit(int labelSet, long bytes) {
    double value = bytes;
    int magnitude = 0;
    // Divides by 1024 at most three times, e.g. 1536000 bytes becomes 1500, then 1.46 at magnitude
    // 2, and is formatted as "1.5" with that label.
    while (value >= 1024 && magnitude < 3) {
      value /= 1024;
      magnitude++;
    }
    currentUnit = unitLabels[labelSet][magnitude];
    return speedFormat.format(value) + currentUnit;
  }
}
