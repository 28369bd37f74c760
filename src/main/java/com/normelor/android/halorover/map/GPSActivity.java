/*
 * Shows the latest GPS fix and the distance covered since the screen opened. onCreate asks for GPS
 * updates at most every second and every metre, onLocationChanged adds each step to the running
 * total, and onDestroy removes the listener.
 */
package com.normelor.android.halorover.map;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.normelor.android.halorover.R;
import com.normelor.android.halorover.utils.MyApplication;

public class GPSActivity extends Activity implements LocationListener {
    private TextView track;
    private Location last;
    private float distance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.addActivity(this);
        track = new TextView(this);
        setContentView(track);
        // Without location permission the request throws SecurityException, and the screen then
        // stays empty instead of crashing.
        try {
            ((LocationManager) getSystemService(LOCATION_SERVICE)).requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
        } catch (SecurityException e) {
            Log.w("GPSActivity", e);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first fix adds nothing; each later fix adds its distance in metres from the previous
        // one.
        distance += last == null ? 0 : last.distanceTo(location);
        last = location;
        track.setText(getString(R.string.gps_track, location.getLatitude(), location.getLongitude(), distance));
    }

    // Abstract before Android 11
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onProviderDisabled(String provider) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
    }
}
