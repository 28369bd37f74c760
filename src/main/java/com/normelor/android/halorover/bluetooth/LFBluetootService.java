package com.normelor.android.halorover.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.UUID;

/**
 * The Bluetooth LE link to the vehicle's serial module. It broadcasts the link's state and every
 * frame that the vehicle sends, and writes the screens' commands to the data characteristic.
 */
public class LFBluetootService extends Service {
    private static final String TAG = "LFBluetootService";
    public static final String ACTION_GATT_CONNECTED = "com.normelor.android.halorover.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.normelor.android.halorover.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.normelor.android.halorover.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.normelor.android.halorover.ACTION_DATA_AVAILABLE";
    /** The vehicle takes commands: notifications are on. */
    public static final String ACTION_BLE_CODE_OK = "com.normelor.android.halorover.ACTION_BLE_CODE_OK";
    public static final String EXTRA_DATA = "com.normelor.android.halorover.EXTRA_DATA";

    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID DATA_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static LFBluetootService instance;
    private final IBinder binder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mDataCharacteristic;

    public class LocalBinder extends Binder {
        public LFBluetootService getService() {
            return LFBluetootService.this;
        }
    }

    /** The running service, for the screens that do not bind it. */
    public static LFBluetootService getInstent() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** False when the device has no Bluetooth. */
    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        return mBluetoothAdapter != null;
    }

    public boolean connect(String address) {
        if (mBluetoothAdapter == null) {
            Log.w(TAG, "Not initialized, cannot connect to " + address);
            return false;
        }
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        mDataCharacteristic = null;
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mDataCharacteristic = null;
                sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            sendBroadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            mDataCharacteristic = service == null ? null : service.getCharacteristic(DATA_UUID);
            if (mDataCharacteristic == null) {
                Log.w(TAG, "No data characteristic on the vehicle");
                return;
            }
            gatt.setCharacteristicNotification(mDataCharacteristic, true);
            BluetoothGattDescriptor descriptor = mDataCharacteristic.getDescriptor(NOTIFY_UUID);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                sendBroadcast(new Intent(ACTION_BLE_CODE_OK));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            sendBroadcast(new Intent(ACTION_DATA_AVAILABLE).putExtra(EXTRA_DATA, characteristic.getValue()));
        }
    };

    /** Writes hex text as bytes: "AA3F000ABB" is written as AA 3F 00 0A BB. */
    public void sendHexString(String hex) {
        write(BytesUtils.hexStringToBytes(hex));
    }

    /** Writes the text's own bytes, such as "GETDEVID". */
    public void sendString(String text) {
        write(text.getBytes());
    }

    private void write(byte[] value) {
        if (mBluetoothGatt == null || mDataCharacteristic == null) {
            Log.w(TAG, "No link, not written: " + BytesUtils.BytesToString(value));
            return;
        }
        mDataCharacteristic.setValue(value);
        mBluetoothGatt.writeCharacteristic(mDataCharacteristic);
    }
}
