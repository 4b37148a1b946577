/*
 * Returns cumulative received and transmitted byte counts as a two-element array, rx first. When
 * both TrafficStats totals are supported it uses them; otherwise it sums the counters of every
 * interface except loopback from /proc/net/dev. The support check runs once per instance and its
 * result is cached.
 */
package com.telderen.netspeed.util;

import android.net.TrafficStats;

import com.ali.fixHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class TrafficReader {
	/**
	 * Boxed so that null means support has not been checked yet.
	 */
	private Boolean cached;

	static {
		fixHelper.fixfunc(new int[]{21, 22, 23, 24});
	}

	public boolean isSupported () {
		if (cached == null) {
			long[] totals = readTotals();
			cached = totals[0] != TrafficStats.UNSUPPORTED && totals[1] != TrafficStats.UNSUPPORTED;
		}
		return cached;
	}
	
    private boolean isAllowed (String ifaceName) {
		return !"lo".equals(ifaceName);
	}
	
	private static long[] readTotals () {
		long totalRx = TrafficStats.getTotalRxBytes();
		long totalTx = TrafficStats.getTotalTxBytes();
		return new long[] {totalRx, totalTx};
	}
	
	// After "name:" in /proc/net/dev, rx bytes are the first number and tx bytes the ninth.
	private long[] readRaw () {
		long[] totals = new long[2];
		try (BufferedReader in = new BufferedReader(new FileReader("/proc/net/dev"))) {
			for (String line; (line = in.readLine()) != null; ) {
				int colon = line.indexOf(':');
				// Skips header lines, which have no colon, and the loopback interface, so local
				// traffic is not counted.
				if (colon < 0 || !isAllowed(line.substring(0, colon).trim())) continue;
				String[] fields = line.substring(colon + 1).trim().split("\\s+");
				totals[0] += Long.parseLong(fields[0]);
				totals[1] += Long.parseLong(fields[8]);
			}
		} catch (IOException e) {
			// A read failure yields zeros for both directions instead of partial sums.
			return new long[2];
		}
		return totals;
	}
	
	public long[] read () {
		return isSupported() ? readTotals() : readRaw();
	}
}
