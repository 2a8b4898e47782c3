package com.prinetro.qilin;

import java.util.List;
import java.util.Locale;

import xtom.frame.util.XtomSharedPreferencesUtil;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The phone's location, on Android's own LocationManager. Each fix is kept in the preferences
 * ("lat", "lng", "address") and announced by the broadcast "<package>.location".
 */
public class BaseLocation implements LocationListener {

	private static BaseLocation instance;
	private Context context;
	private LocationManager manager;
	private MapLocation mapLocation;

	/** The last fix: the city that it lies in, when it is known. */
	public static class MapLocation {
		private String city;

		public String getCity() {
			return city;
		}
	}

	private BaseLocation(Context context) {
		this.context = context;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static BaseLocation getInstance() {
		if (instance == null) {
			instance = new BaseLocation(BaseApplication.getInstance());
		}
		return instance;
	}

	public void startLocation() {
		try {
			for (String provider : manager.getProviders(true)) {
				manager.requestLocationUpdates(provider, 60000, 100, this, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// Location permission refused: there is no fix to report.
		}
	}

	public void stopLocation() {
		manager.removeUpdates(this);
	}

	/** The last fix, or null before the first one. */
	public MapLocation getaMapLocation() {
		return mapLocation;
	}

	@Override
	public void onLocationChanged(Location location) {
		MapLocation fix = new MapLocation();
		String address = String.format(Locale.US, "%.6f,%.6f", location.getLatitude(),
				location.getLongitude());
		try {
			List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
			if (found != null && !found.isEmpty()) {
				fix.city = found.get(0).getLocality();
				if (found.get(0).getAddressLine(0) != null) {
					address = found.get(0).getAddressLine(0);
				}
			}
		} catch (Exception e) {
			// No geocoder: the coordinates stand for the address.
		}
		mapLocation = fix;
		XtomSharedPreferencesUtil.save(context, "lat", String.valueOf(location.getLatitude()));
		XtomSharedPreferencesUtil.save(context, "lng", String.valueOf(location.getLongitude()));
		XtomSharedPreferencesUtil.save(context, "address", address);
		context.sendBroadcast(new Intent(context.getPackageName() + ".location"));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
