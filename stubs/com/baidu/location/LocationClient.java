// Stand-in for the Baidu location SDK's LocationClient (a device here): start() reports the fix written in
// stubs/baidu/location.properties (path relative to the working directory; the system property
// baidu.location.file names another file) to the listeners on the main looper, and again every scan span
// of 1000 ms or more until stop(). The file is read at each report, so a test may change the fix.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			BDLocation fix = readFix();
			if (fix != null) {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(fix);
				}
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	/**
	 * The context is unused; the real client needs it to start its location service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		handler.removeCallbacks(report);
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	private BDLocation readFix() {
		Properties p = new Properties();
		String file = System.getProperty("baidu.location.file", "stubs/baidu/location.properties");
		try (Reader r = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
			p.load(r);
		} catch (IOException e) {
			// No file means no callback; the real SDK still calls onReceiveLocation, with an error
			// locType.
			Log.w("LocationClient", "no location fix: " + e);
			return null;
		}
		BDLocation l = new BDLocation();
		l.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		l.locType = Integer.parseInt(p.getProperty("locType", "161"));
		l.latitude = Double.parseDouble(p.getProperty("latitude"));
		l.longitude = Double.parseDouble(p.getProperty("longitude"));
		l.radius = Float.parseFloat(p.getProperty("radius", "0"));
		l.speed = Float.parseFloat(p.getProperty("speed", "0"));
		l.satelliteNumber = Integer.parseInt(p.getProperty("satellites", "0"));
		if ("all".equals(option.addrType)) {
			l.province = p.getProperty("province", "");
			l.city = p.getProperty("city", "");
			l.district = p.getProperty("district", "");
			l.street = p.getProperty("street", "");
		}
		return l;
	}
}
