package com.telderen.netspeed.util;

import android.net.TrafficStats;

import com.ali.fixHelper;

public class TrafficReader {
	private Boolean cached;

	static {
		fixHelper.fixfunc(new int[]{21, 22, 23, 24});
	}

	public native boolean isSupported ();
	
    private native boolean isAllowed (String ifaceName);
	
	/**
	 * Totals since boot, rx then tx; either may be TrafficStats.UNSUPPORTED (-1).
	 */
	private static long[] readTotals () {
		long totalRx = TrafficStats.getTotalRxBytes();
		long totalTx = TrafficStats.getTotalTxBytes();
		return new long[] {totalRx, totalTx};
	}
	
	private native long[] readRaw ();
	
	public native long[] read ();
}
