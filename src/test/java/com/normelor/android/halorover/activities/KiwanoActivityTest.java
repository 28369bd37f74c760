package com.normelor.android.halorover.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import com.normelor.android.halorover.AppTest;
import com.normelor.android.halorover.R;
import com.normelor.android.halorover.bluetooth.DiscoverActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class KiwanoActivityTest extends AppTest {

    @Test
    public void launchAsksLocationAndBluetoothAndBindsTheService() {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        KiwanoActivity kiwano = launch();

        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(kiwano).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(kiwano.getString(R.string.open_gps), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(kiwano).getNextStartedActivityForResult().intent.getAction());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertFalse(kiwano.isFinishing());
    }

    @Test
    public void withoutBluetoothItSaysSoAndCloses() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // Android runs no onStart after a finish() in onCreate.
        KiwanoActivity kiwano = Robolectric.buildActivity(KiwanoActivity.class).create().get();

        assertEquals(kiwano.getString(R.string.no_bt_device), ShadowToast.getTextOfLatestToast());
        assertTrue(kiwano.isFinishing());
    }

    @Test
    public void logoOpensDiscoveryAndComingSoonShowsTheVendorPageInside() {
        KiwanoActivity kiwano = launch();
        kiwano.findViewById(R.id.kxo_logo).performClick();
        assertEquals(DiscoverActivity.class.getName(), nextStarted().getComponent().getClassName());
        kiwano.findViewById(R.id.kxo_comsoon).performClick();
        Intent intent = nextStarted();
        assertEquals(ComingSoonActivity.class.getName(), intent.getComponent().getClassName());

        ComingSoonActivity soon = Robolectric.buildActivity(ComingSoonActivity.class, intent).setup().get();
        WebView web = soon.findViewById(R.id.comsoon_web);
        assertEquals("https://www.vendor.example/", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.vendor.example/news"));
        assertEquals("https://www.vendor.example/news", shadowOf(web).getLastLoadedUrl());
        soon.findViewById(R.id.account_top_back).performClick();
        assertTrue(soon.isFinishing());
    }

    @Test
    public void backOnceWarnsAndTwiceWithinTwoSecondsClosesEveryScreen() {
        KiwanoActivity kiwano = launch();
        MainActivity main = start(MainActivity.class);
        kiwano.onBackPressed();
        assertEquals(kiwano.getString(R.string.toast_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(kiwano.isFinishing());

        kiwano.onBackPressed();
        assertTrue(kiwano.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void getDevIdIsSent200msAfterTheLinkTakesCommands() {
        launch();
        link();
        assertEquals("0100", written()); // notifications switched on: ACTION_BLE_CODE_OK
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
        assertEquals("0100", written());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("GETDEVID", new String(vehicle().getLatestWrittenBytes()));
    }
}
