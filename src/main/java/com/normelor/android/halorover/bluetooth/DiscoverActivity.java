/*
 * Lists nearby Bluetooth LE devices as the scan reports them. A tap stops scanning, asks
 * LFBluetootService to connect, stores the device's name and address in the default shared
 * preferences and opens MainActivity. The devices list and the names adapter grow together on the
 * UI thread, so one list position indexes both. Scanning starts in onCreate and stops on a tap or
 * in onDestroy.
 */
package com.normelor.android.halorover.bluetooth;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.normelor.android.halorover.activities.MainActivity;
import com.normelor.android.halorover.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class DiscoverActivity extends ListActivity implements BluetoothAdapter.LeScanCallback {
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> names;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.addActivity(this);
        names = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        setListAdapter(names);
        BluetoothAdapter.getDefaultAdapter().startLeScan(this);
    }

    @Override
    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Repeated reports of a device are dropped, so three scans of two addresses give
                // two rows.
                if (!devices.contains(device)) {
                    devices.add(device);
                    // A nameless device shows only its address; otherwise the name and the address
                    // take two lines.
                    names.add((device.getName() == null ? "" : device.getName() + "\n") + device.getAddress());
                }
            }
        });
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        BluetoothAdapter.getDefaultAdapter().stopLeScan(this);
        BluetoothDevice device = devices.get(position);
        LFBluetootService.getInstent().connect(device.getAddress());
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("LastDeviceName", device.getName())
                .putString("LastDeviceAddress", device.getAddress()).apply();
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BluetoothAdapter.getDefaultAdapter().stopLeScan(this);
    }
}
