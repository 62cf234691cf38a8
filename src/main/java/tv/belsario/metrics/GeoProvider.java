/*
 * Reads the last known location cached by the system's network and GPS providers, provided
 * location permission is granted, and keeps the latest non-null result with its latitude and
 * longitude. getLocation does the lookup. getLatitude and getLongitude each rerun it before
 * returning the stored coordinate.
 */
package tv.belsario.metrics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import tv.belsario.utils.Logger;

public class GeoProvider {

    public static final String LOG_TAG = "GeoProvider";

    private Context context;
    /**
     * Kept across calls: it stays at the last fix found even when a later lookup finds nothing,
     * and it is null until the first fix.
     */
    private Location lastLocation;
    private LocationManager locationManager;
    /**
     * Stays 0.0 until a fix has been read, and so does latitude.
     */
    private double longitude;
    private double latitude;

    public GeoProvider(Context context) {
        this.context = context;
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Network is queried before GPS, so when both providers have a fix the GPS one overwrites it
     * and is returned. Any exception is logged, and the previously stored location is returned.
     */
    public Location getLocation() {
        try {
            if (hasLocationPermission()) {
                // Get Geo location from network provider
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    Logger.d(LOG_TAG, "Cellular network location provider enabled");
                    Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (networkLocation != null) {
                        lastLocation = networkLocation;
                        latitude = lastLocation.getLatitude();
                        longitude = lastLocation.getLongitude();
                        Logger.i(LOG_TAG, String.format("Network Location: Lat = %s Long = %s", String.valueOf(latitude), String.valueOf(longitude)));
                    }
                } else {
                    Logger.w(LOG_TAG, "Cellular network location provider not available");
                }

                // Get Geo location from gps provider
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Logger.d(LOG_TAG, "GPS provider enabled");
                    Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (gpsLocation != null) {
                        lastLocation = gpsLocation;
                        latitude = lastLocation.getLatitude();
                        longitude = lastLocation.getLongitude();
                        Logger.i(LOG_TAG, String.format("GPS Location: Lat = %s Long = %s", String.valueOf(latitude), String.valueOf(longitude)));
                    }
                } else {
                    Logger.w(LOG_TAG, "GPS provider not available");
                }

            } else {
                Logger.w(LOG_TAG, "Permission is not granted to acquire geolocation");
            }
        } catch(Exception e) {
            Logger.w(LOG_TAG, e.getLocalizedMessage());
        }
        return lastLocation;
    }

    /**
     * Either coarse or fine permission is enough; both are checked on every call, with no caching.
     */
    public boolean hasLocationPermission() {
        int permissionCoarseLocation = ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean boolCoarseLocationPermission = permissionCoarseLocation == PackageManager.PERMISSION_GRANTED;

        int permissionFineLocation = ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        boolean boolFineLocationPermission = permissionFineLocation == PackageManager.PERMISSION_GRANTED;

        return (boolCoarseLocationPermission || boolFineLocationPermission);
    }

    /**
     * Each getter runs a full lookup, so reading latitude and then longitude does two lookups, and
     * the pair can come from different fixes if a provider updated in between.
     */
    public double getLatitude() {
        getLocation();  // Update latitude/longitude
        return latitude;
    }

    public double getLongitude() {
        getLocation();  // Update latitude/longitude
        return longitude;
    }
}
