package com.normelor.android.halorover.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.normelor.android.halorover.AppTest;
import com.normelor.android.halorover.activities.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The store is served by the test itself on this machine. */
public class CheckAppUpdataUtilsTest extends AppTest {
    private HttpServer store;

    @After
    public void closeStore() {
        store.stop(0);
    }

    /** Starts the dashboard against a store page, and waits for the check's answer. */
    private AlertDialog dashboardWith(String page) throws Exception {
        final CountDownLatch served = new CountDownLatch(1);
        final byte[] body = page.getBytes(StandardCharsets.UTF_8);
        store = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        store.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            served.countDown();
        });
        store.start();
        Constants.PREFERENCES_UPDATE_URL = "http://127.0.0.1:" + store.getAddress().getPort() + "/details?id=";
        start(MainActivity.class);
        served.await(5, TimeUnit.SECONDS);
        for (int i = 0; i < 20 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aNewerVersionOnTheStoreOffersTheUpdate() throws Exception {
        AlertDialog dialog = dashboardWith("<div class=\"content\" itemprop=\"softwareVersion\"> 1.10 </div>");
        assertEquals(app.getString(com.normelor.android.halorover.R.string.update_message, "1.10"),
                shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Constants.PREFERENCES_UPDATE_URL + app.getPackageName(), view.getDataString());
    }

    @Test
    public void theSameVersionOrNoneOffersNothing() throws Exception {
        assertNull(dashboardWith("<div itemprop=\"softwareVersion\">1.0</div>"));
        store.stop(0);
        assertNull(dashboardWith("<html>no version here</html>"));
    }
}
