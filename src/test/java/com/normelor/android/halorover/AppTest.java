package com.normelor.android.halorover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.normelor.android.halorover.activities.KiwanoActivity;
import com.normelor.android.halorover.bluetooth.BytesUtils;
import com.normelor.android.halorover.bluetooth.LFBluetootService;
import com.normelor.android.halorover.utils.Constants;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.List;

/**
 * The phone as Robolectric gives it: LFBluetootService created and bound as Android would, and
 * a vehicle (Robolectric's GATT shadow with the serial module's service) to link it to.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String ADDRESS = "00:11:22:33:44:55";
    protected final Application app = RuntimeEnvironment.getApplication();
    protected LFBluetootService service;
    protected BluetoothGatt gatt;
    protected BluetoothGattCharacteristic data;

    @Before
    public void setUpPhone() {
        // The store is not reached from tests: the update check goes to a closed local port.
        Constants.PREFERENCES_UPDATE_URL = "http://127.0.0.1:9/details?id=";
        service = Robolectric.setupService(LFBluetootService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LFBluetootService.class), service.onBind(null));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The launcher, which binds and initializes the service. */
    protected KiwanoActivity launch() {
        KiwanoActivity kiwano = Robolectric.buildActivity(KiwanoActivity.class).setup().get();
        idle();
        return kiwano;
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Connects as DiscoverActivity does, then the vehicle answers. */
    protected void link() {
        service.connect(ADDRESS);
        vehicleConnects();
    }

    /** The vehicle takes the pending connection and offers its serial service. */
    protected void vehicleConnects() {
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService serial = new BluetoothGattService(LFBluetootService.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data = new BluetoothGattCharacteristic(LFBluetootService.DATA_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        data.addDescriptor(new BluetoothGattDescriptor(LFBluetootService.NOTIFY_UUID, 0));
        serial.addCharacteristic(data);
        vehicle().addDiscoverableService(serial);
        vehicle().notifyConnection(ADDRESS);
        idle();
    }

    protected ShadowBluetoothGatt vehicle() {
        return shadowOf(gatt);
    }

    /** A notification from the vehicle, such as frame(0xAA, 0xF1, 50, 0, 0, 0xBB). */
    protected void frame(int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        data.setValue(value);
        vehicle().getGattCallback().onCharacteristicChanged(gatt, data);
        idle();
    }

    /** The last command that reached the vehicle, as hex text. */
    protected String written() {
        byte[] bytes = vehicle().getLatestWrittenBytes();
        return bytes == null ? null : BytesUtils.BytesToString(bytes);
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
