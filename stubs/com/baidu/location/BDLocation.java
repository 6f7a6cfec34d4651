/* Stand-in for the Baidu location SDK (not served): hands on to Android's LocationManager. */
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	public Location location;

	public BDLocation(Location location) {
		this.location = location;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public float getRadius() {
		return location.getAccuracy();
	}
}
