/*
 * Stand-in for AMap's location client (com.amap.api.location): AMap locates through its cloud with
 * an API key, which can't be had here. This client reports the position set in the system property
 * youyou.location ("lat,lng"; default a fixed test position in Beijing) to its listener on the main
 * thread, once or every interval as the options say, until stopLocation() or onDestroy().
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	static final String DEFAULT_POSITION = "39.908722,116.397499";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onLocationChanged(locate());
			}
			if (!option.onceLocation) {
				handler.postDelayed(this, option.interval);
			}
		}
	};

	public AMapLocationClient(Context context) {
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		handler.removeCallbacks(report);
		handler.post(report);
	}

	public void stopLocation() {
		handler.removeCallbacks(report);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	/** The position of the setting, or error 1 when it is not "lat,lng". */
	static AMapLocation locate() {
		AMapLocation location = new AMapLocation("lbs");
		String value = System.getProperty("youyou.location", DEFAULT_POSITION);
		try {
			String[] parts = value.split(",");
			location.setLatitude(Double.parseDouble(parts[0].trim()));
			location.setLongitude(Double.parseDouble(parts[1].trim()));
			location.setTime(System.currentTimeMillis());
		} catch (RuntimeException e) {
			location.setError(1, "youyou.location is not \"lat,lng\": " + value);
		}
		return location;
	}
}
