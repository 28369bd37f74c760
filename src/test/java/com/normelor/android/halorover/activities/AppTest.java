/*
 * Drives the app's screens under Robolectric while a shadowed GATT connection plays the vehicle.
 * Helpers start activities and drain the main looper, open the link, inject six-byte frames
 * through the GATT callback and read back the bytes the app last wrote. The bound service, the
 * data characteristic and gatt are shared, and gatt is set only by link, so frame and written need
 * link first. Time moves only when idle is called, so delays in the app are checked by advancing
 * the looper in measured steps.
 */
package com.normelor.android.halorover.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.*;
import android.content.ComponentName;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.normelor.android.halorover.R;
import com.normelor.android.halorover.bluetooth.*;
import com.normelor.android.halorover.map.GPSActivity;
import com.normelor.android.halorover.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.nio.file.*;
import java.time.Duration;

/** Robolectric is the phone, its GATT shadow the vehicle. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    /**
     * Started as a plain service object; the initializer hands its binder to every bind, so
     * activities and tests reach this same instance.
     */
    private final LFBluetootService service = Robolectric.setupService(LFBluetootService.class);
    private final BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(LFBluetootService.DATA_UUID, 8, 0);
    /**
     * Null until link runs; frame and written dereference it.
     */
    private BluetoothGatt gatt;

    {
        // Any bindService from an activity connects to the service above, whatever component it
        // names.
        app.setComponentNameAndServiceForBindService(new ComponentName("", ""), service.onBind(null));
        // The static URL outlives each test instance, so every instance points it back at a file
        // no test writes, and only the update test swaps in target/store.
        Constants.PREFERENCES_UPDATE_URL = "file:target/none?";
    }

    /**
     * Runs the full start-up lifecycle, then idle(0) runs the work the activity posted to the main
     * looper without moving the clock.
     */
    private <T extends Activity> T start(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle(0);
        return activity;
    }

    /** The vehicle takes the connection (opened here unless tapped), offering its serial service. */
    private void link(boolean tapped) {
        if (!tapped) {
            service.connect(ADDRESS);
        }
        // When tapped, the discovery screen has already opened the connection, so either way the
        // first GATT on ADDRESS is the one in use.
        gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts().get(0);
        BluetoothGattService serial = new BluetoothGattService(LFBluetootService.SERVICE_UUID, 0);
        data.addDescriptor(new BluetoothGattDescriptor(LFBluetootService.NOTIFY_UUID, 0));
        serial.addCharacteristic(data);
        // The service is registered before the connection is reported, so a discovery started on
        // connection finds the characteristic and its notify descriptor.
        shadowOf(gatt).addDiscoverableService(serial);
        shadowOf(gatt).notifyConnection(ADDRESS);
        idle(0);
    }

    /**
     * Incoming frame is 0xAA, function, high byte, low byte, a zero, 0xBB, pushed straight into
     * the callback as a notification would be; frame(0xF2, 0x01, 0x2C) carries 0x012C = 300.
     */
    private void frame(int function, int high, int low) {
        data.setValue(new byte[]{(byte) 0xAA, (byte) function, (byte) high, (byte) low, 0, (byte) 0xBB});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);
        idle(0);
    }

    /**
     * After linking, the pair 01 00 is the latest write and renders as "0100".
     */
    private String written() {
        return BytesUtils.BytesToString(shadowOf(gatt).getLatestWrittenBytes());
    }

    private void assertStarted(Class<?> screen) {
        assertEquals(screen.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }

    private static void idle(int millis) {
        // Runs tasks due within the span and advances the clock by it; zero runs only tasks
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void launch() {
        // With the gps provider off, the launch screen is expected to show a dialog, ask one
        // permission and request Bluetooth enabling.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setProviderEnabled("gps", false);
        KiwanoActivity kiwano = start(KiwanoActivity.class);
        assertEquals(1, shadowOf(kiwano).getLastRequestedPermission().requestedPermissions.length);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(kiwano).getNextStartedActivityForResult().intent.getAction());
        assertEquals(1, app.getBoundServiceConnections().size());
        // A separate instance is built and destroyed to check that destroying releases its
        // binding.
        Robolectric.buildActivity(KiwanoActivity.class).setup().destroy();
        assertEquals(1, app.getUnboundServiceConnections().size());
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertTrue(Robolectric.buildActivity(KiwanoActivity.class).create().get().isFinishing());
    }

    @Test
    public void comingSoonKeepsLinksInside() {
        start(KiwanoActivity.class).findViewById(R.id.kxo_comsoon).performClick();
        assertStarted(ComingSoonActivity.class);
        ComingSoonActivity soon = start(ComingSoonActivity.class);
        // The client is expected to load the link in the same view, so the last loaded URL is the
        // one given.
        shadowOf(soon.webView).getWebViewClient().shouldOverrideUrlLoading(soon.webView, "https://a.example/");
        assertEquals("https://a.example/", shadowOf(soon.webView).getLastLoadedUrl());
        soon.findViewById(R.id.account_top_back).performClick();
        assertTrue(soon.isFinishing());
    }

    @Test
    public void discoveryConnectsOpensTheDashboardAndGetDevIdFollowsBy200ms() {
        start(KiwanoActivity.class).findViewById(R.id.kxo_logo).performClick();
        assertStarted(DiscoverActivity.class);
        DiscoverActivity discover = start(DiscoverActivity.class);
        // The repeated address checks deduplication: three scans give two rows, and row 1 is
        // ADDRESS.
        for (String address : new String[]{"66:77:88:99:AA:BB", ADDRESS, "66:77:88:99:AA:BB"}) {
            discover.onLeScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), 0, null);
        }
        idle(0);
        assertEquals(2, discover.getListView().getCount());
        discover.getListView().performItemClick(null, 1, 1);
        link(true);
        assertStarted(MainActivity.class);
        // At 199 ms the last write is still "0100"; one more millisecond lets GETDEVID go out, so
        // it follows linking by exactly 200 ms.
        idle(199);
        assertEquals("0100", written());
        idle(1);
        assertEquals("GETDEVID", new String(shadowOf(gatt).getLatestWrittenBytes()));
    }

    @Test
    public void backTwiceClosesEveryScreen() {
        KiwanoActivity kiwano = start(KiwanoActivity.class);
        MainActivity main = start(MainActivity.class);
        // The first back press leaves the dashboard open; the second finishes it too.
        kiwano.onBackPressed();
        assertEquals(false, main.isFinishing());
        kiwano.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void dashboardShowsFailureFramesAndOff() {
        MainActivity main = start(MainActivity.class);
        // Running the task with no link yet is expected to set the "Failure" text.
        main.task.run();
        idle(0);
        assertEquals("Failure", main.failer_text.getText());
        main.failure_failure.performClick();
        assertStarted(FailureActivity.class);
        link(false);
        frame(0xF7, 0, 0x12);
        assertEquals(R.mipmap.failure_mode_off, shadowOf(main.failer_mode.getBackground()).getCreatedFromResId());
        frame(0xF7, 0, 0x11);
        frame(0xF1, 55, 100);
        frame(0xF2, 0x01, 0x2C);
        frame(0xF3, 0x03, 0xE8);
        assertEquals(R.mipmap.failure_electricity_on5, shadowOf(main.failure_electricity.getDrawable()).getCreatedFromResId());
        // The expected readings are 0.062 times the frame values: 100 gives 6.2, 0x012C = 300
        // gives 18.6, 0x03E8 = 1000 gives 62.0.
        assertEquals("6.2 18.6 62.0", main.failer_speed.getText() + " " + main.failer_dst_km.getText() + " " + main.failer_odo_km.getText());
        shadowOf(gatt).notifyDisconnection(ADDRESS);
        // After disconnection a light tap must write nothing, so the latest bytes stay "0100".
        main.main_light.performClick();
        assertEquals("0100", written());
    }

    @Test
    public void dashboardButtons() {
        MainActivity main = start(MainActivity.class);
        // Unlinked, the mode button only shows a dialog; once linked the same button opens
        // ModelActivity.
        main.failer_mode.performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        link(false);
        String sent = "";
        // Two switch taps, then two light taps, each write a five-byte frame from AA to BB: 0F
        // marks the switch, 3F the light, and the third byte changes between taps.
        for (int i = 0; i < 4; i++) {
            (i < 2 ? main.failer_switch : main.main_light).performClick();
            sent += written();
        }
        assertEquals("AA0F000CBBAA0F010BBBAA3F000ABBAA3F0409BB", sent);
        main.failer_mode.performClick();
        assertStarted(ModelActivity.class);
        main.failer_track.performClick();
        assertStarted(GPSActivity.class);
    }

    @Test
    public void updateOfferedOnlyWhenNewer() throws Exception {
        Constants.PREFERENCES_UPDATE_URL = "file:target/store?";
        for (String version : new String[]{"1.0", "1.10"}) {
            Files.write(Paths.get("target/store"), ("<b itemprop=\"softwareVersion\">" + version + "</b>").getBytes());
            start(MainActivity.class);
            // The real-time sleep lets the version check finish before idle runs the main looper;
            // "1.0" must give no dialog and "1.10" must give one.
            Thread.sleep(500);
            idle(0);
            assertEquals(version.equals("1.10"), ShadowAlertDialog.getLatestAlertDialog() != null);
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // The positive button opens the update URL with the package name appended.
        assertEquals("file:target/store?com.normelor.android.halorover", app.getNextStartedActivity().getDataString());
    }

    @Test
    public void modesSendThreeCommands80msApart() {
        link(false);
        ModelActivity mode = start(ModelActivity.class);
        mode.findViewById(R.id.model_adv).performClick();
        mode.findViewById(R.id.model_nor).performClick(); // ignored meanwhile
        String sent = "";
        // The first command is read right after the click, then each pass advances 80 ms before
        // the next read; index 2 of each command array is the set expected for model_adv.
        for (int command = 0; command < 3; command++, idle(80)) {
            sent += written();
        }
        assertEquals(mode.progress_roll[2] + mode.progress_maxnum[2] + mode.progress_oriatation[2], sent);
        // An 0xF6 frame with high byte 0x01 is expected to switch the mode image to the beginner
        // one.
        frame(0xF6, 0x01, 0);
        assertEquals(R.mipmap.model_beginner, shadowOf(mode.model_bg.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void settingsAndFailureScreens() {
        for (Class<?> screen : new Class[]{MainActivity.class, ModelActivity.class, FailureActivity.class}) {
            // The cast is unchecked because the array holds Class<?>; each of the three screens'
            // top_set button opens settings.
            start((Class<Activity>) screen).findViewById(R.id.top_set).performClick();
            assertStarted(SetActivity.class);
        }
        // A tap on the settings content view opens the password screen.
        shadowOf(start(SetActivity.class)).getContentView().performClick();
        assertStarted(BluPwdActivity.class);
        FailureActivity failure = start(FailureActivity.class);
        failure.findViewById(R.id.Continue).performClick();
        assertTrue(failure.isFinishing());
    }

    @Test
    public void passwordSentOnlyWhenValid() {
        link(false);
        for (String pwd : new String[]{"1234567", "123456"}) {
            BluPwdActivity rename = start(BluPwdActivity.class);
            rename.rename_oldpwd.setText("000000");
            rename.rename_new_pwd.setText(pwd);
            rename.rename_new_repwd.setText(pwd);
            rename.findViewById(R.id.rename_bluetooth_name_save).performClick();
            // The seven-digit entry writes nothing, so the latest bytes are still 01 00 from
            // linking; the six-digit one sends "SC+" and the password.
            assertEquals(pwd.length() > 6 ? "\1\0" : "SC+" + pwd, new String(shadowOf(gatt).getLatestWrittenBytes()));
        }
    }

    @Test
    public void trackShowsFixesUntilClosed() {
        LocationManager gps = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        var track = Robolectric.buildActivity(GPSActivity.class).setup();
        Location first = new Location("gps"), second = new Location("gps");
        second.setLatitude(0.001);
        second.setElapsedRealtimeNanos(2_000_000_000L);
        shadowOf(gps).simulateLocation(first);
        shadowOf(gps).simulateLocation(second);
        idle(0);
        // The text is built from the second fix's 0.001 and 0.0 and the distance between the two
        // fixes.
        assertEquals(track.get().getString(R.string.gps_track, 0.001, 0.0, first.distanceTo(second)),
                ((TextView) shadowOf(track.get()).getContentView()).getText().toString());
        track.destroy();
        // Destroying the screen must leave no location listener registered.
        assertEquals(0, shadowOf(gps).getLocationUpdateListeners().size());
    }
}
