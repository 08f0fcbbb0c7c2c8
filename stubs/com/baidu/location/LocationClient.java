// Stand-in for the Baidu location SDK (com.baidu.location: LocationClient, LocationClientOption, BDLocation,
// BDLocationListener), which no registry serves. Built on Android's LocationManager (GPS and network providers)
// and Geocoder: each fix is turned into a BDLocation whose province/city/district are the Geocoder address's
// admin area, locality and sub-locality. A fix with no address found is reported as TypeServerError.
// Coordinates stay in the platform's WGS84 whatever coordinate type is asked for.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final LocationManager manager;
    private final Geocoder geocoder;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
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
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        this.geocoder = new Geocoder(this.context, Locale.CHINA);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started || manager == null) {
            return;
        }
        started = true;
        List<String> providers = new ArrayList<>();
        if (option.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        for (String provider : providers) {
            try {
                // With no enabled provider, or no location permission, start() delivers nothing;
                // the Baidu SDK instead calls back with an error type such as
                // TypeCriteriaException.
                if (!manager.isProviderEnabled(provider)) {
                    continue;
                }
                // Updates keep coming about once a second until stop(); the Baidu client, whose
                // scan span defaults to zero, reports a single fix.
                manager.requestLocationUpdates(provider, 1000L, 0f, platformListener, Looper.getMainLooper());
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    deliver(last);
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider: no fix from it
            }
        }
    }

    public void stop() {
        if (started && manager != null) {
            manager.removeUpdates(platformListener);
        }
        started = false;
    }

    private void deliver(Location location) {
        int type = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        Address address = null;
        if (option.needAddress) {
            try {
                List<Address> found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    address = found.get(0);
                }
            } catch (IOException | IllegalArgumentException e) {
                address = null;
            }
            if (address == null) {
                type = BDLocation.TypeServerError;
            }
        }
        BDLocation result = new BDLocation(location, type, address);
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(result);
        }
    }
}
