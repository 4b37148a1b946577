/*
 * Starts the traffic meter service and closes the activity at once, so launching the app only
 * starts the service and shows no screen.
 */
package com.telderen.netspeed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ali.fixHelper;
import com.telderen.netspeed.service.TrafficMeterService;

public class MainActivity extends Activity {

	static {
		fixHelper.fixfunc(new int[]{27, 1});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startService(new Intent(this, TrafficMeterService.class));
		finish();
	}
}
