/*
 * Entry screen that prepares Bluetooth: onCreate requests location permission, prompts for GPS,
 * gets the adapter, reads the last device from default preferences and registers a receiver.
 * onStart asks to turn Bluetooth on, and onResume binds LFBluetootService, which serviceConnection
 * stores in bleService. The receiver mostly logs events; on ACTION_BLE_CODE_OK it sends "GETDEVID"
 * after 200 ms. onDestroy undoes the receiver registration and the binding. The two views open
 * ComingSoonActivity or DiscoverActivity, and two back presses within two seconds exit the app.
 */
package com.normelor.android.halorover.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.normelor.android.halorover.R;
import com.normelor.android.halorover.bluetooth.BytesUtils;
import com.normelor.android.halorover.bluetooth.DiscoverActivity;
import com.normelor.android.halorover.bluetooth.LFBluetootService;
import com.normelor.android.halorover.utils.DensityUtils;
import com.normelor.android.halorover.utils.MyApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class KiwanoActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "KiwanoActivity";
    //蓝牙参数
    private static int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 123;
    /**
     * Request code passed with the Bluetooth enable intent in onStart.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    //绑定蓝牙对象
    private BluetoothAdapter mBluetoothAdapter = null;
    // 最后一级设备连接名
    private String mConnectedDeviceName = null;
    String LastDeviceNameKey = "LastDeviceName";
    String LastAddrKey = "LastDeviceAddress";
    String LastAddress = null;
    @ViewInject(R.id.kxo_comsoon)
    LinearLayout kxo_comsoon;
    @ViewInject(R.id.kxo_logo)
    ImageView kxo_logo;
    private Handler mHandler;
    /**
     * 蓝牙服务连接
     */
    private LFBluetootService bleService = null;
    /**
     * Stores the bound service from its LocalBinder; if initialize returns false it logs and
     * closes the screen. On disconnect bleService is cleared, so the next onResume binds again.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            bleService = ((LFBluetootService.LocalBinder) service).getService();
            if (!bleService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bleService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.addActivity(this);
        DensityUtils.setWindowStatusBarColor(this, R.color.colorBlack);
        setContentView(R.layout.kxo);
        ViewUtils.inject(this);
        mHandler = new Handler();
        //捕获安卓6.0(安卓23)之后的位置权限，省的手动去设置
       checkPermission();
        //初始化蓝牙GPS服务
        initGPS();
        // 初始化蓝牙信息
        initBleServices();
        // Bond state changes plus the service's connection, discovery, data and code-ok actions;
        // the receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // 注册此服务的广播
        filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        filter.addAction(LFBluetootService.ACTION_BLE_CODE_OK);
        registerReceiver(mReceiver, filter);
    }

    @OnClick({R.id.kxo_comsoon, R.id.kxo_logo})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kxo_comsoon:
                startActivity(new Intent(this, ComingSoonActivity.class));
                break;

            case R.id.kxo_logo:
                startActivity(new Intent(this, DiscoverActivity.class));
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible, so these permission and Bluetooth
        // prompts can appear again after returning from another screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {// 没权限申请
            // Asks for coarse location on Android 6.0+ when it is not granted, under request code 18.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 18);
        }
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Asks the system to turn Bluetooth on, with the result coming back under
            // REQUEST_ENABLE_BT (2).
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binds only while no service is held. BIND_AUTO_CREATE starts the service if it is not
        // running, and bleService is set later in onServiceConnected.
        if (bleService == null) {
            Intent gattServiceIntent = new Intent(this, LFBluetootService.class);
            bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
        }
    }

    // 广播处理接收器
    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // If the extra is missing the state is -1, which matches no case, so nothing is
                // logged.
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                        -1);
                switch (state) {
                    case BluetoothDevice.BOND_BONDING:
                        Log.e(TAG, "BluetoothDevice bonding");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.e(TAG, "BluetoothDevice bonded");
                        break;
                    case BluetoothDevice.BOND_NONE:
                        Log.e(TAG, "BluetoothDevice not bonded");
                        break;
                }
            } else if (LFBluetootService.ACTION_BLE_CODE_OK.equals(action)) {
                // mHandler was created on the main thread in onCreate, so the send runs there 200
                // ms after the broadcast. It goes through the service singleton, not bleService.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LFBluetootService.getInstent().sendString("GETDEVID");
                    }
                }, 200);
            } else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
                Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);
            } else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
                Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);
            } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
            } else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
                //数据处理中心
                String value = BytesUtils.BytesToString(intent
                        .getByteArrayExtra(LFBluetootService.EXTRA_DATA));
                Log.w("mainValue_rawValue=",value);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 反注册广播，防止报错
        unregisterReceiver(mReceiver);
        // Unbinds only while bleService is set, that is, after onServiceConnected and before a
        // disconnect.
        if (bleService != null) {
            unbindService(serviceConnection);
        }
    }

    /**
     * Checks only the GPS provider. When it is off, a dialog offers to open location settings
     * (request code 0) or to dismiss. Since it runs only from onCreate, GPS is not checked again
     * unless the screen is recreated.
     */
    private void initGPS() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean ok = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!ok) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.open_gps);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 0);
                }
            });
            builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    // 初始化蓝牙
    private void initBleServices() {
        // A null default adapter means the device has no Bluetooth, so the screen shows a toast
        // and finishes. Otherwise the last address and device name are read from default
        // preferences, with "" when none was saved.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 检测设备是否支持蓝牙服务默认的蓝牙适配器。如果没有也可以不必运行如果蓝牙适配器。
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, getText(R.string.no_bt_device).toString(),
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(this);
        LastAddress = setting.getString(LastAddrKey, "");
        mConnectedDeviceName = setting.getString(LastDeviceNameKey, "");
    }


    //访问位置信息
    private void checkPermission() {
        // API 23+ asks for fine location and older versions for coarse.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
        }
    }

    /**
     * 请求权限
     */
    private void requestPermissions() {
        // Acts only when coarse location is not granted. It then requests both Bluetooth
        // permissions and both location permissions under the shared request code.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.BLUETOOTH_ADMIN,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH);
        }
    }

    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long exitTime;

    public void onBackPressed() {
        // Example: a press at time t shows the toast and records t. A press at t+1500 ms exits
        // through MyApplication.exit. A press at t+2500 ms instead shows the toast again and
        // records the new time.
        if (System.currentTimeMillis() - exitTime > 2000) {// 如果当前的时间戳与exitTime之间的差大于2秒则吐司提示
            Toast.makeText(this, R.string.toast_exit, Toast.LENGTH_LONG).show();
            exitTime = System.currentTimeMillis();
        } else {
            MyApplication.exit();
        }
    }
}
