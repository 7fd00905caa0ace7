/*
 * Robolectric tests that drive MainScreen through clicks, drawer actions and activity results,
 * then assert on the intents it starts, its dialogs, toasts, visible views and the static
 * adCounter. Each test gets a fresh screen built with Bluetooth and location on. Tests that need
 * either off switch the radios and, where the starting state matters, build the screen again.
 * Started activities are popped from the shadow queue, so each assertion sees the next intent in
 * order.
 */
package com.ValteRix.bluetoothdevicemanager;

import static com.ValteRix.bluetoothdevicemanager.Radio.location;
import static com.ValteRix.bluetoothdevicemanager.Radio.power;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.ValteRix.bluetoothdevicemanager.classicscan.ScreenScanActivity;
import com.ValteRix.bluetoothdevicemanager.paireddevice.ScreenPairActivity;
import com.ValteRix.bluetoothdevicemanager.previousconnected.ScreenPreviousConnected;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** MainScreen's Bluetooth toggle, discoverable switch, tiles, drawer items and exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private MainScreen screen;

    @Before
    public void setUp() {
        // adCounter is static, so it is reset here; otherwise a count from an earlier test would
        // carry over.
        MainScreen.adCounter = 0;
        power(true);
        location(true);
        screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        // Runs work posted to the main looper during setup before any test acts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops the next started activity, so a click that starts nothing makes this throw a
     * NullPointerException.
     */
    private String next() {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    private void drawer(int item) {
        screen.navigationView.getMenu().performIdentifierAction(item, 0);
        // idle runs any work the action posted before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tilesOpenScanPairedAndHistory() {
        screen.findViewById(R.id.classic_scan).performClick();
        assertEquals(ScreenScanActivity.class.getName(), next());
        screen.findViewById(R.id.paired_devices).performClick();
        assertEquals(ScreenPairActivity.class.getName(), next());
        screen.findViewById(R.id.history_activity).performClick();
        assertEquals(ScreenPreviousConnected.class.getName(), next());
    }

    @Test
    public void everySixthNavigationTriesAnAdAndStillOpensTheScreen() {
        // The counter rises by one per click and wraps on the sixth: clicks 1 to 5 leave it at 1
        // to 5, click 6 leaves it at 0, and the pair screen opens every time.
        for (int i = 1; i <= 6; i++) {
            screen.findViewById(R.id.paired_devices).performClick();
            assertEquals(ScreenPairActivity.class.getName(), next());
            assertEquals(i % 6, MainScreen.adCounter);
        }
    }

    @Test
    public void scanNeedsLocationAndBluetooth() {
        location(false);
        screen.findViewById(R.id.classic_scan).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        // The dialog's setting button must open location settings and dismiss the dialog.
        settings.findViewById(R.id.setting).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertFalse(settings.isShowing());

        location(true);
        power(false);
        screen.findViewById(R.id.classic_scan).performClick();
        assertEquals("Bluetooth Not Enable\nTry to Enable Bluetooth", ShadowToast.getTextOfLatestToast());
        // With Bluetooth off the drawer scan item starts nothing, and the blocked attempts leave
        // adCounter at 0.
        drawer(R.id.scan);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(0, MainScreen.adCounter);
    }

    @Test
    public void bluetoothToggleAsksToEnableAndSwitchesOff() {
        power(false);
        // Built again after switching off, so the screen starts in the off state.
        screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        assertEquals(View.VISIBLE, screen.btAnimOff.getVisibility());
        screen.btAnimOff.performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // The adapter is turned on before the result is delivered, as the system would have done
        // when the user agreed.
        power(true);
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, screen.btAnimOn.getVisibility());

        // The on icon turns the adapter off directly, with no request to the user.
        screen.btAnimOn.performClick();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(View.VISIBLE, screen.btAnimOff.getVisibility());
    }

    @Test
    public void discoverableSwitchAsksForDiscoverability() {
        screen.scoSwitch.performClick();
        Intent on = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, on.getAction());
        // Turning on sends no duration and leaves the system default; turning off asks for a
        // duration of 1.
        assertFalse(on.hasExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION));
        screen.scoSwitch.performClick();
        Intent off = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(1, off.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
    }

    /** A discoverability request answers with its duration, not RESULT_OK. */
    @Test
    public void acceptedDiscoverabilityShowsBluetoothOn() {
        screen.scoSwitch.performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, 120, null);
        assertEquals(View.VISIBLE, screen.btAnimOn.getVisibility());
        assertEquals(View.GONE, screen.btAnimOff.getVisibility());
    }

    @Test
    public void withoutBluetoothTheIconAndScanEntriesDoNotCrash() {
        // With Bluetooth unsupported the default adapter is null, and the screen is rebuilt so its
        // code runs without one.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        screen.btAnimOff.performClick();
        screen.findViewById(R.id.classic_scan).performClick();
        assertEquals("Bluetooth Not Enable\nTry to Enable Bluetooth", ShadowToast.getTextOfLatestToast());
        drawer(R.id.scan);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        drawer(R.id.pair);
        assertEquals(ScreenPairActivity.class.getName(), next());
        drawer(R.id.history);
        assertEquals(ScreenPreviousConnected.class.getName(), next());
        drawer(R.id.scan);
        assertEquals(ScreenScanActivity.class.getName(), next());
        drawer(R.id.contactSupport);
        // Contact support goes through a chooser rather than a direct intent.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        drawer(R.id.rate);
        assertEquals("market://details?id=com.exampledev.bluetoothdevicemanager",
                shadowOf(screen).getNextStartedActivity().getDataString());
        drawer(R.id.moreApps);
        assertEquals("market://search?q=pub:ExampleDev", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void backShowsTheExitDialogWhoseNoThanksFinishes() {
        screen.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(screen.isFinishing());
        // Back alone leaves the activity running; only the dialog's no-thanks button finishes it.
        exit.findViewById(R.id.nothnks).performClick();
        assertTrue(screen.isFinishing());
    }
}
