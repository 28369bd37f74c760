package com.normelor.android.halorover.map;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.normelor.android.halorover.R;
import com.normelor.android.halorover.utils.DensityUtils;
import com.normelor.android.halorover.utils.MyApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * Track screen: records the GPS fixes while it is open and shows the latest position and the
 * length of the track so far.
 */
public class GPSActivity extends Activity implements View.OnClickListener, LocationListener {
    private static final String TAG = "GPSActivity";
    @ViewInject(R.id.gps_position)
    TextView gps_position;
    @ViewInject(R.id.gps_distance)
    TextView gps_distance;
    private LocationManager locationManager;
    private final List<Location> track = new ArrayList<>();
    private float distance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.addActivity(this);
        DensityUtils.setWindowStatusBarColor(this, R.color.colorBlack);
        setContentView(R.layout.activity_gps);
        ViewUtils.inject(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
        } catch (SecurityException e) {
            Log.w(TAG, "No location permission", e);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (!track.isEmpty()) {
            distance += track.get(track.size() - 1).distanceTo(location);
        }
        track.add(location);
        gps_position.setText(getString(R.string.gps_position, location.getLatitude(), location.getLongitude()));
        gps_distance.setText(getString(R.string.gps_distance, distance));
    }

    // Abstract in LocationListener before Android 11.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @OnClick(R.id.top_back)
    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationManager.removeUpdates(this);
    }
}
