package com.telderen.netspeed;

import android.app.Activity;
import android.os.Bundle;

import com.ali.fixHelper;

public class MainActivity extends Activity {

	static {
		// Runs in the static initializer, so it completes before any onCreate call on this class.
		fixHelper.fixfunc(new int[]{27, 1});
	}

	@Override
	protected native void onCreate(Bundle savedInstanceState);
}
