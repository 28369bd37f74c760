/*
 * Holds one GATT connection to the vehicle and the one characteristic used both to send commands
 * and to receive data. connect closes any earlier link, then the callback runs in order: on
 * connect it broadcasts and starts discovery; on discovery it looks up the serial service and data
 * characteristic and, if the notify descriptor exists, enables notifications; a successful
 * descriptor write broadcasts ACTION_BLE_CODE_OK; and each notification is rebroadcast with its
 * bytes in EXTRA_DATA. The static instance lets activities reach the service without binding.
 */
package com.normelor.android.halorover.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.UUID;

public class LFBluetootService extends Service {
    public static final String ACTION_GATT_CONNECTED = "halorover.GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "halorover.GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "halorover.GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "halorover.DATA_AVAILABLE";
    public static final String ACTION_BLE_CODE_OK = "halorover.BLE_CODE_OK";
    public static final String EXTRA_DATA = "halorover.DATA";
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID DATA_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Set by onCreate and returned by getInstent; it stays null until the system has created the
     * service.
     */
    private static LFBluetootService instance;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Target of every write; null before discovery finds it, after a disconnect and while a new
     * connection is being set up, which is the case write checks.
     */
    private BluetoothGattCharacteristic mData;

    public class LocalBinder extends Binder {
        public LFBluetootService getService() {
            return LFBluetootService.this;
        }
    }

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
        return new LocalBinder();
    }

    public boolean initialize() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public void connect(String address) {
        // Only one GATT client is kept: the old one is closed and mData cleared, so no write
        // reaches the previous connection.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mData = null;
        }
        // autoConnect is false, so Android makes one direct connection attempt instead of waiting
        // for the device to appear.
        mBluetoothGatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).connectGatt(this, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Clearing mData makes later writes log instead of writing to a dropped
                    // connection.
                    mData = null;
                    sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                sendBroadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
                BluetoothGattService serial = gatt.getService(SERVICE_UUID);
                mData = serial == null ? null : serial.getCharacteristic(DATA_UUID);
                BluetoothGattDescriptor notify = mData == null ? null : mData.getDescriptor(NOTIFY_UUID);
                // Notifications need both the local flag and the descriptor write to the device;
                // without the descriptor, neither step is done.
                if (notify != null) {
                    gatt.setCharacteristicNotification(mData, true);
                    notify.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(notify);
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                // Only the notify descriptor is written in this class, so success here means
                // notifications are on.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    sendBroadcast(new Intent(ACTION_BLE_CODE_OK));
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                sendBroadcast(new Intent(ACTION_DATA_AVAILABLE).putExtra(EXTRA_DATA, characteristic.getValue()));
            }
        });
    }

    public void sendHexString(String hex) {
        write(BytesUtils.hexStringToBytes(hex));
    }

    public void sendString(String text) {
        write(text.getBytes());
    }

    private void write(byte[] value) {
        // Before discovery or after a disconnect, the bytes are logged as hex and dropped, not
        // queued.
        if (mData == null) {
            Log.w("LFBluetootService", "Not written: " + BytesUtils.BytesToString(value));
        } else {
            mData.setValue(value);
            mBluetoothGatt.writeCharacteristic(mData);
        }
    }
}
