/*
 * Stand-in for AMap's location callback (com.amap.api.location): gets each fix or error from the
 * stand-in AMapLocationClient, on the main thread.
 */
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
