package com.normelor.android.halorover.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.normelor.android.halorover.AppTest;
import com.normelor.android.halorover.R;
import com.normelor.android.halorover.activities.MainActivity;

import org.junit.Test;

public class LinkTest extends AppTest {

    @Test
    public void theLinkCarriesFramesToTheDashboardAndCommandsToTheVehicle() {
        launch();
        MainActivity main = start(MainActivity.class);
        link();
        assertEquals(View.VISIBLE, main.findViewById(R.id.failer_speed).getVisibility());

        frame(0xAA, 0xF1, 55, 100, 0, 0xBB);
        ImageView battery = main.findViewById(R.id.failure_electricity);
        assertEquals(R.mipmap.failure_electricity_on5, shadowOf(battery.getDrawable()).getCreatedFromResId());
        assertEquals("6.2", ((TextView) main.findViewById(R.id.failer_speed)).getText().toString());

        main.findViewById(R.id.main_light).performClick();
        assertEquals("AA3F000ABB", written());
    }

    @Test
    public void aCommandBeforeALinkIsNotWritten() {
        launch();
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.main_light).performClick();
        service.connect(ADDRESS);
        gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts().get(0);
        service.sendString("GETDEVID");
        assertNull(written());
    }

    @Test
    public void aDisconnectTurnsTheDashboardOffAndStopsTheCommands() {
        launch();
        MainActivity main = start(MainActivity.class);
        link();
        vehicle().notifyDisconnection(ADDRESS);
        idle();
        assertEquals("--", ((TextView) main.findViewById(R.id.failer_speed)).getText().toString());

        service.sendHexString("AA0F000CBB");
        assertEquals("0100", written());
    }
}
