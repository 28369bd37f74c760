package com.normelor.android.halorover.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.normelor.android.halorover.AppTest;
import com.normelor.android.halorover.R;

import org.junit.Test;

/** The failure and settings screens, and the settings button of each screen that has one. */
public class ScreensTest extends AppTest {

    @Test
    public void settingsOpenFromTheDashboardModeAndFailureScreensAndLeadToThePassword() {
        launch();
        shadowOf(app).clearNextStartedActivities();
        Intent intent = null;
        for (Class<? extends Activity> screen : new Class[]{MainActivity.class, ModelActivity.class, FailureActivity.class}) {
            start(screen).findViewById(R.id.top_set).performClick();
            intent = nextStarted();
            assertEquals(SetActivity.class.getName(), intent.getComponent().getClassName());
        }
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags()); // FailureActivity's
        SetActivity set = start(SetActivity.class);
        set.findViewById(R.id.set_bluetooth_password).performClick();
        assertEquals(BluPwdActivity.class.getName(), nextStarted().getComponent().getClassName());
        set.findViewById(R.id.top_back).performClick();
        assertTrue(set.isFinishing());
    }

    @Test
    public void failureScreenClosesOnBackAndOnContinue() {
        for (int id : new int[]{R.id.top_back, R.id.Continue}) {
            FailureActivity failure = start(FailureActivity.class);
            failure.findViewById(id).performClick();
            assertTrue(failure.isFinishing());
        }
    }
}
