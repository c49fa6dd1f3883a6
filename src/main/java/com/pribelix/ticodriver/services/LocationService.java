/*
 * Started service that registers itself for position updates from the GPS and network providers
 * when it is created. It posts every reported position to the server with the stored token and
 * account id. Both providers report to the same listener, so positions from each are sent. Answers
 * are ignored, and updates are removed in onDestroy.
 */
package com.pribelix.ticodriver.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.pribelix.ticodriver.constants.WebUrl;
import com.pribelix.ticodriver.interfaces.WebServiceCallback;
import com.pribelix.ticodriver.utilities.MySharedPreferences;
import com.pribelix.ticodriver.webservices.GetWebService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs while any school's service runs and sends each new position of the bus to the server.
 */
public class LocationService extends Service implements LocationListener, WebServiceCallback {
    /**
     * Minimum time between updates in milliseconds (5 seconds), and minimum movement in metres, as
     * passed to requestLocationUpdates.
     */
    private static final long MIN_TIME = 5000;
    private static final float MIN_DISTANCE = 5;
    private LocationManager locationManager;
    private MySharedPreferences myPref;

    @Override
    public void onCreate() {
        super.onCreate();
        myPref = new MySharedPreferences(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Each provider is registered in its own try, so a missing provider or refused permission
        // for one does not stop the other. If both fail, nothing is ever sent.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
            } catch (SecurityException | IllegalArgumentException e) {
                // No location permission yet, or no such provider on this device
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onCreate and registers for updates again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        JSONObject json = new JSONObject();
        try {
            json.put("do", "setlocation");
            json.put("usertype", "driver");
            // Token and account id are read from preferences on every send, so a new login is
            // picked up without restarting the service.
            json.put("token", myPref.getToken());
            json.put("oid", myPref.getAccountId());
            json.put("lat", location.getLatitude());
            json.put("lng", location.getLongitude());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The service passes itself as both arguments. The empty onWebServiceResult drops whatever
        // comes back.
        new GetWebService(this, this, 0).getWebService(WebUrl.BASE_URL, json);
    }

    @Override
    public void onWebServiceResult(JSONObject response, int id) {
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
