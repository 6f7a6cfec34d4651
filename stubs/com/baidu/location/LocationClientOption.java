/* Stand-in for the Baidu location SDK (not served): hands on to Android's LocationManager. */
package com.baidu.location;

public class LocationClientOption {
	public int scanSpan;

	public void setOpenGps(boolean open) {
	}

	/**
	 * Ignored, so no Baidu coordinate conversion takes place.
	 */
	public void setCoorType(String type) {
	}

	public void setAddrType(String type) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setPriority(int priority) {
	}
}
