package com.normelor.android.halorover.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.normelor.android.halorover.R;
import com.normelor.android.halorover.activities.MainActivity;
import com.normelor.android.halorover.utils.DensityUtils;
import com.normelor.android.halorover.utils.MyApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for Bluetooth LE devices and lists each once. A tap connects to the device, remembers it
 * under the keys that KiwanoActivity reads, and opens the dashboard.
 */
public class DiscoverActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.discover_list)
    ListView discover_list;
    private BluetoothAdapter mBluetoothAdapter;
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> deviceNames;

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!devices.contains(device)) {
                        devices.add(device);
                        String name = device.getName() == null ? device.getAddress() : device.getName();
                        deviceNames.add(name + "\n" + device.getAddress());
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.addActivity(this);
        DensityUtils.setWindowStatusBarColor(this, R.color.colorBlack);
        setContentView(R.layout.activity_discover);
        ViewUtils.inject(this);
        deviceNames = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        discover_list.setAdapter(deviceNames);
        discover_list.setOnItemClickListener(this);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        BluetoothDevice device = devices.get(position);
        LFBluetootService.getInstent().connect(device.getAddress());
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("LastDeviceName", device.getName())
                .putString("LastDeviceAddress", device.getAddress())
                .apply();
        startActivity(new Intent(this, MainActivity.class));
    }

    @OnClick(R.id.top_back)
    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }
}
