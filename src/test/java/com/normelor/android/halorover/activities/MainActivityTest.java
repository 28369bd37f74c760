package com.normelor.android.halorover.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.normelor.android.halorover.AppTest;
import com.normelor.android.halorover.R;
import com.normelor.android.halorover.map.GPSActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {

    private String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void framesShowTripTotalAndTheVehiclesOnOffState() {
        launch();
        MainActivity main = start(MainActivity.class);
        link();
        frame(0xAA, 0xF2, 0x01, 0x2C, 0, 0xBB);
        frame(0xAA, 0xF3, 0x03, 0xE8, 0, 0xBB);
        assertEquals("18.6", text(main, R.id.failer_dst_km));
        assertEquals("62.0", text(main, R.id.failer_odo_km));

        frame(0xAA, 0xF7, 0, 0x12, 0, 0xBB);
        frame(0xAA, 0xF1, 50, 100, 0, 0xBB);
        assertEquals("--", text(main, R.id.failer_speed));
        assertEquals("--", text(main, R.id.failer_dst_km));
        assertEquals(R.mipmap.failure_mode_off, shadowOf(main.findViewById(R.id.failer_mode).getBackground()).getCreatedFromResId());

        frame(0xAA, 0xF7, 0, 0x11, 0, 0xBB);
        frame(0xAA, 0xF1, 50, 0, 0, 0xBB);
        assertEquals("0", text(main, R.id.failer_speed));
        assertEquals(R.mipmap.failure_mode_on, shadowOf(main.findViewById(R.id.failer_mode).getBackground()).getCreatedFromResId());
    }

    @Test
    public void tenSecondsUnconnectedShowFailureWhichOpensTheFailureScreen() {
        launch();
        MainActivity main = start(MainActivity.class);
        main.task.run(); // what the 10 s timer runs
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.failure_failure).getVisibility());
        assertEquals("Failure", text(main, R.id.failer_text));
        main.findViewById(R.id.failure_failure).performClick();
        assertEquals(FailureActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void powerAndLightToggleTheirCommands() {
        launch();
        MainActivity main = start(MainActivity.class);
        link();
        main.findViewById(R.id.failer_switch).performClick();
        assertEquals("AA0F000CBB", written());
        main.findViewById(R.id.failer_switch).performClick();
        assertEquals("AA0F010BBB", written());
        main.findViewById(R.id.main_light).performClick();
        main.findViewById(R.id.main_light).performClick();
        assertEquals("AA3F0409BB", written());
    }

    @Test
    public void modeAndTrackOpenWhenConnectedAndOnElseTheDisconnectDialogShows() {
        launch();
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.failer_mode).performClick();
        main.findViewById(R.id.failer_track).performClick();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(main.getString(R.string.disconnect), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        link();
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.failer_mode).performClick();
        assertEquals(ModelActivity.class.getName(), nextStarted().getComponent().getClassName());
        main.findViewById(R.id.failer_track).performClick();
        assertEquals(GPSActivity.class.getName(), nextStarted().getComponent().getClassName());
        main.findViewById(R.id.top_back).performClick();
        assertEquals(true, main.isFinishing());
    }
}
