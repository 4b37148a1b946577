package com.telderen.netspeed.service;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ali.fixHelper;
import com.telderen.netspeed.util.TrafficReader;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class TrafficMeterService extends Service {
  /**
   * Static fields, so their values are shared across service instances and survive a service
   * restart within the process.
   */
  public static int updateInterval = 0;
  public static boolean isVisible = false;
  /**
   * The no-argument Handler binds to the constructing thread's looper, which for a service is the
   * main thread, so posted updates run there.
   */
  private Handler handler = new Handler();
  /**
   * A non-static inner instance created in a field initializer, so it holds a reference to this
   * service.
   */
  private Runnable updater = new SpeedUpdater();
  /**
   * At most one decimal and no grouping: 1234.56 gives "1234.6" and 2.0 gives "2".
   */
  private NumberFormat speedFormat = new DecimalFormat("###0.#");

  private ViewGroup.LayoutParams viewParams;
  private TextView speedView;

  private NotificationManager notificationManager;
  private KeyguardManager keyguardManager;

  private ScreenReceiver screenReceiver;
  public static boolean isScreenOn = false;

  private long lastTotalBytes = 0;
  private long tickCount = 0;
  private long rxSpeed = 0;
  private long txSpeed = 0;
  /**
   * Three label sets of four entries each, in ascending magnitude from bytes to giga.
   */
  private static String[][] unitLabels = null;
  private static String currentUnit;

  private native void register();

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
    // Fills unitLabels at class load, so they are non-null before any instance exists.
    initUnitLabels();
  }

  private class ScreenReceiver extends BroadcastReceiver {
    static {
      fixHelper.fixfunc(new int[]{20, 1});
    }

    @Override
    public native void onReceive(Context paramContext, Intent paramIntent);
  }

  @Override
  public native IBinder onBind(Intent paramIntent);

  @Override
  public native void onCreate();

  @Override
  public native int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2);

  @Override
  public native void onDestroy();

  private native void setScreenOn(boolean paramBoolean);

  private native void scheduleUpdate();

  private native void updateNotification();

  private class SpeedUpdater implements Runnable {
    private TrafficReader reader = new TrafficReader();

    static {
      fixHelper.fixfunc(new int[]{18, 1});
    }

    SpeedUpdater() {}

    @Override
    public native void run();
  }

  private native CharSequence formatRates(long paramLong1, long paramLong2);

  private native CharSequence formatText(long paramLong1, long paramLong2);

  private native Bitmap toBitmap(CharSequence paramCharSequence);

  private native CharSequence formatUnit(int paramInt, long paramLong);
}
