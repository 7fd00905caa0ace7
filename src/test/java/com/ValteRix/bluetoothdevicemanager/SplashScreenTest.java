/*
 * Checks which screen the splash opens once its timer has run. Each test may first change what is
 * granted, then calls one shared helper. The helper builds the activity, waits, drains the main
 * looper and reads the intent the splash started. Radio.allowScans and the location provider
 * states are the only inputs that differ between the tests.
 */
package com.ValteRix.bluetoothdevicemanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SplashScreen: the launcher's timer opens Permission or Main by what is granted. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * The helper waits 5.5 s of real time and then runs all pending main-looper work, so every
     * test relies on the splash timer finishing within that wait. If nothing was started, next is
     * null and the test fails with a NullPointerException rather than an assertion.
     */
    private String screenAfterTimer() throws InterruptedException {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Thread.sleep(5500);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void opensPermissionWhenLocationPermissionIsMissing() throws Exception {
        // No grant is made here, so the splash is expected to route to Permission.
        assertEquals(Permission.class.getName(), screenAfterTimer());
    }

    @Test
    public void opensMainWhenPermissionsAreGrantedAndLocationIsOn() throws Exception {
        Radio.allowScans();
        assertEquals(Main.class.getName(), screenAfterTimer());
    }

    @Test
    public void opensMainWithOnlyTheGpsProviderOn() throws Exception {
        Radio.allowScans();
        // Only the network provider is turned off and GPS stays on, so Main must still be chosen
        // when a single provider is enabled.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals(Main.class.getName(), screenAfterTimer());
    }
}
