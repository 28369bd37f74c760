package com.normelor.android.halorover.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.normelor.android.halorover.AppTest;
import com.normelor.android.halorover.R;
import com.normelor.android.halorover.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DiscoverActivityTest extends AppTest {

    @Test
    public void aTappedVehicleIsConnectedRememberedAndItsDashboardOpened() {
        launch().findViewById(R.id.kxo_logo).performClick();
        Intent intent = nextStarted();
        DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class, intent).setup().get();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        BluetoothDevice other = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        BluetoothDevice vehicle = adapter.getRemoteDevice(ADDRESS);
        shadowOf(vehicle).setName("HaloRover");
        scan.onLeScan(other, -60, new byte[0]);
        scan.onLeScan(vehicle, -50, new byte[0]);
        scan.onLeScan(other, -61, new byte[0]);
        idle();

        ListView list = discover.findViewById(R.id.discover_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("HaloRover\n" + ADDRESS, list.getAdapter().getItem(1));
        list.performItemClick(new View(discover), 1, 1);
        assertEquals(0, shadowOf(adapter).getLeScanCallbacks().size());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(ADDRESS, PreferenceManager.getDefaultSharedPreferences(app).getString("LastDeviceAddress", ""));
        assertEquals("HaloRover", PreferenceManager.getDefaultSharedPreferences(app).getString("LastDeviceName", ""));

        vehicleConnects();
        assertEquals(LFBluetootService.ACTION_BLE_CODE_OK, shadowOf(app).getBroadcastIntents().get(2).getAction());
    }
}
