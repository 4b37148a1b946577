/*
 * Starts the traffic meter service on every broadcast it receives, without checking the intent's
 * action.
 */
package com.telderen.netspeed.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ali.fixHelper;
import com.telderen.netspeed.service.TrafficMeterService;

public class BootReceiver extends BroadcastReceiver {

	static {
		fixHelper.fixfunc(new int[]{25, 1});
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, TrafficMeterService.class));
	}

}
