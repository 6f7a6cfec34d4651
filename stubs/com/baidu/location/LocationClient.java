/* Stand-in for the Baidu location SDK (not served): hands on to Android's LocationManager. */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient implements LocationListener {
	public LocationManager manager;
	public LocationClientOption option = new LocationClientOption();
	public List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Listens only to Android's GPS provider, with no minimum distance, whereas Baidu's client
	 * produces its own fixes.
	 */
	public void start() {
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0, this, Looper.getMainLooper());
	}

	public void stop() {
		manager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(new BDLocation(location));
		}
	}
}
