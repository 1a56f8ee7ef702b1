/*
 * Logs, at error level, the connect and disconnect callbacks the system delivers for a bound
 * service, and does nothing else with the binder it receives.
 */
package com.rj.pubtraffic.serviceConnection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class PortMonitorServiceConnection implements ServiceConnection {

	private final String TAG = "PortMonitorServiceConnection";

	public PortMonitorServiceConnection() {

	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder is only logged and no reference to it is kept, so this connection gives
		// callers nothing to call the service through.
		Log.e(TAG, "onServiceConnected: "+" name = "+name.toString()+"  service = "+service.toString());
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.e(TAG, "onServiceDisconnected: "+" name = "+name.toString());
	}
}
