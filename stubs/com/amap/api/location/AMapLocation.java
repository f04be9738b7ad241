/*
 * Stand-in for AMap's location fix (com.amap.api.location), part of a location service that needs
 * its cloud and a key: a Location with an error code (0 = a fix) and an error text. Made by the
 * stand-in AMapLocationClient.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private int errorCode;
	private String errorInfo = "success";

	public AMapLocation(String provider) {
		super(provider);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	void setError(int code, String info) {
		errorCode = code;
		errorInfo = info;
	}
}
