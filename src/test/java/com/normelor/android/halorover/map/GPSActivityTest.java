package com.normelor.android.halorover.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.normelor.android.halorover.AppTest;
import com.normelor.android.halorover.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

public class GPSActivityTest extends AppTest {

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void fixesAreRecordedAndShownUntilTheScreenCloses() {
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        ActivityController<GPSActivity> controller = Robolectric.buildActivity(GPSActivity.class).setup();
        GPSActivity track = controller.get();
        gps.simulateLocation(fix(48.0, 2.0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        gps.simulateLocation(fix(48.001, 2.0));
        idle();

        String position = ((TextView) track.findViewById(R.id.gps_position)).getText().toString();
        assertTrue(position, position.contains("48.001000") && position.contains("2.000000"));
        assertEquals(track.getString(R.string.gps_distance, fix(48.0, 2.0).distanceTo(fix(48.001, 2.0))),
                ((TextView) track.findViewById(R.id.gps_distance)).getText().toString());

        track.findViewById(R.id.top_back).performClick();
        controller.pause().stop().destroy();
        assertEquals(0, gps.getLocationUpdateListeners().size());
    }
}
