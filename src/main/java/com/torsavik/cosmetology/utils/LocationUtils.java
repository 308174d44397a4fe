package com.torsavik.cosmetology.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * One-shot location: setAddressCallback takes the last known location of the network (else GPS)
 * provider, or asks that provider for one update, then reports the coordinates and the
 * geocoded address to the callback. Without a location permission or an enabled provider nothing
 * is reported.
 */
public class LocationUtils {

    private static LocationUtils instance;

    private final Context mContext;
    private LocationManager locationManager;
    private AddressCallback addressCallback;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // One update is enough.
            locationManager.removeUpdates(this);
            setLocation(location);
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

    private LocationUtils(Context context) {
        mContext = context;
    }

    /**
     * One instance per context; the app always passes its Application, so in practice one.
     */
    public static LocationUtils getInstance(Context context) {
        if (instance == null || instance.mContext != context) {
            instance = new LocationUtils(context);
        }
        return instance;
    }

    /**
     * Sets the callback and starts a location request for it.
     */
    public void setAddressCallback(AddressCallback addressCallback) {
        this.addressCallback = addressCallback;
        getLocation();
    }

    private void getLocation() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        String provider;
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else {
            return;
        }
        Location location = locationManager.getLastKnownLocation(provider);
        if (location != null) {
            setLocation(location);
        } else {
            // A request still pending from an earlier call is replaced, not doubled.
            locationManager.removeUpdates(locationListener);
            locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
        }
    }

    private void setLocation(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        addressCallback.onGetLocation(latitude, longitude);
        getAddress(latitude, longitude);
    }

    private void getAddress(double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                addressCallback.onGetAddress(addresses.get(0));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface AddressCallback {
        void onGetAddress(Address address);

        void onGetLocation(double latitude, double longitude);
    }
}
