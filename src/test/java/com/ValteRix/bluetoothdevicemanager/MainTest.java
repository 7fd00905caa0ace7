/*
 * Robolectric tests that build Main, with the Bluetooth adapter and location state set beforehand
 * through Radio, then tap tiles, drawer items and dialog buttons and check what comes out: the
 * next started intent, the latest toast or the latest dialog. Radio.opened skips the permission
 * controller's own intents, so each check sees only what Main itself started. Toasts, dialogs and
 * started intents come from shared Robolectric shadows, so each assertion reads whatever the
 * preceding tap produced. After every test, unpaid puts the subscription status back to false.
 */
package com.ValteRix.bluetoothdevicemanager;

import static com.ValteRix.bluetoothdevicemanager.Radio.location;
import static com.ValteRix.bluetoothdevicemanager.Radio.opened;
import static com.ValteRix.bluetoothdevicemanager.Radio.power;
import static com.ValteRix.bluetoothdevicemanager.Radio.send;
import static com.ValteRix.bluetoothdevicemanager.Radio.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.ValteRix.bluetoothdevicemanager.advancescan.AdvanceScan;
import com.ValteRix.bluetoothdevicemanager.finddevice.LostDevice;
import com.ValteRix.bluetoothdevicemanager.paired.Paired;
import com.ValteRix.bluetoothdevicemanager.peref.SubscribePerf;
import com.ValteRix.bluetoothdevicemanager.previous.Previous;
import com.ValteRix.bluetoothdevicemanager.scan.Scan;
import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Main: the home screen, its tiles, drawer, dialogs and ads. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * The Robolectric application, used to grant permissions and to initialise SubscribePerf.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after each test. It initialises SubscribePerf with the application before writing, and
     * restores the unpaid state that the ads tests here start from.
     */
    @After
    public void unpaid() {
        SubscribePerf.Companion.init(app);
        SubscribePerf.Companion.writebool("status", false);
    }

    /**
     * setup takes the activity through create, start and resume. Idling the main looper afterwards
     * runs work posted during those steps, such as the ads-free offer that
     * adsFreeDialogAndIconOpenSubscribe expects to be already showing.
     */
    private Main start() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Throws NullPointerException when Main started nothing, so tests that expect no new screen
     * use assertNull(opened(main)) instead.
     */
    private static String screen(Main main) {
        return opened(main).getComponent().getClassName();
    }

    @Test
    public void homeFollowsBluetoothAndOpensPairedAndHistory() {
        power(true);
        Main main = start();
        View off = main.findViewById(R.id.bt_anim), on = main.findViewById(R.id.bt_anim_on);
        assertEquals(View.VISIBLE, on.getVisibility());
        assertEquals(View.GONE, off.getVisibility());

        // Radio.send idles the looper after broadcasting, so Main's receiver has already swapped
        // the two views before the visibility asserts run.
        send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertEquals(View.VISIBLE, off.getVisibility());
        assertEquals(View.GONE, on.getVisibility());

        tap(main.findViewById(R.id.paired_devices));
        assertEquals(Paired.class.getName(), screen(main));
        tap(main.findViewById(R.id.history_activity));
        assertEquals(Previous.class.getName(), screen(main));
    }

    @Test
    public void bluetoothTapsAndDiscoverableSwitchAskTheSystem() {
        power(false);
        Main main = start();
        tap(main.findViewById(R.id.bt_anim));
        // Taking the result request off the queue frees the next opened call and supplies the
        // intent that receiveResult answers.
        ShadowActivity.IntentForResult enable = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        assertEquals("Bluetooth turned on", ShadowToast.getTextOfLatestToast());
        // The adapter shadow is still off here; Main must switch to bt_anim_on from the RESULT_OK
        // answer alone.
        shadowOf(main).receiveResult(enable.intent, Main.RESULT_OK, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bt_anim_on).getVisibility());

        tap(main.findViewById(R.id.bt_anim_on));
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, opened(main).getAction());

        // Each opened call consumes one intent, so the second switch tap is checked on its own
        // request. Its duration extra must be 1; a missing extra would read as the default 0 and
        // fail.
        tap(main.findViewById(R.id.switch_sco));
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, opened(main).getAction());
        tap(main.findViewById(R.id.switch_sco));
        assertEquals(1, opened(main).getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
    }

    /** The discoverable request answers with its duration, not RESULT_OK. */
    @Test
    public void acceptedDiscoverableRequestShowsBluetoothOn() {
        power(true);
        Main main = start();
        tap(main.findViewById(R.id.switch_sco));
        // The result code passed is 120. Main still has to treat this answer as Bluetooth being
        // on.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 120, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bt_anim_on).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bt_anim).getVisibility());
    }

    @Test
    public void withoutBluetoothTheTilesOnlyToast() {
        // Location is on, so the scan tile gets past its location check and can only end in the
        // Bluetooth toast. Both the tile and the drawer scan item must leave no started screen.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        location(true);
        Main main = start();
        tap(main.findViewById(R.id.bt_anim));
        tap(main.findViewById(R.id.classic_scan));
        assertEquals("Bluetooth Not Enable\nTry to Enable Bluetooth", ShadowToast.getTextOfLatestToast());
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.scan, 0);
        assertNull(opened(main));
    }

    @Test
    public void scanTileNeedsLocationThenBluetooth() {
        // Location is checked before Bluetooth. With Bluetooth on but location off, the tile shows
        // a dialog whose setting button both dismisses it and opens location settings.
        location(false);
        power(true);
        Main main = start();
        View scan = main.findViewById(R.id.classic_scan);
        tap(scan);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        tap(dialog.findViewById(R.id.setting));
        assertFalse(dialog.isShowing());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, opened(main).getAction());

        // The location settings intent was already consumed above, so assertNull here proves the
        // Bluetooth-off tap started nothing new.
        location(true);
        power(false);
        tap(scan);
        assertEquals("Bluetooth Not Enable\nTry to Enable Bluetooth", ShadowToast.getTextOfLatestToast());
        assertNull(opened(main));
        power(true);
        tap(scan);
        assertEquals(Scan.class.getName(), screen(main));
    }

    @Test
    public void advanceScanAsksForBluetoothThenLocation() {
        // This tile checks in the reverse order of classic_scan: Bluetooth first, then location.
        power(false);
        location(false);
        Main main = start();
        View tile = main.findViewById(R.id.layoutadvancescan);
        tap(tile);
        // peek leaves the request queued, so opened on the next line still reads the same intent's
        // action.
        assertEquals(11, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, opened(main).getAction());

        power(true);
        tap(tile);
        // The location prompt is an AlertDialog. Its positive button is the path to location
        // settings.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your Location Disabled,\nDo you Want to Enable it?", shadowOf(alert).getMessage().toString());
        tap(alert.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, opened(main).getAction());

        location(true);
        tap(tile);
        assertEquals(AdvanceScan.class.getName(), screen(main));
    }

    @Test
    public void findDeviceAsksForPermissionsFirst() {
        power(true);
        location(true);
        Main main = start();
        View tile = main.findViewById(R.id.finddevices);
        // Bluetooth and location are both on, yet the required runtime permissions are not
        // granted. The first tap must only request them, with code 10.
        tap(tile);
        assertEquals(10, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(opened(main));

        // Granting all three permissions at application level lets the same tile go straight to
        // LostDevice on the next tap.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        tap(tile);
        assertEquals(LostDevice.class.getName(), screen(main));
    }

    @Test
    public void drawerItemsOpenTheirTargets() {
        power(false);
        Main main = start();
        NavigationView nav = main.findViewById(R.id.navigation_view);
        // With Bluetooth off, the drawer scan item behaves like the scan tile: a toast and no
        // screen.
        nav.getMenu().performIdentifierAction(R.id.scan, 0);
        assertEquals("Bluetooth Not Enable\nTry to Enable Bluetooth", ShadowToast.getTextOfLatestToast());
        assertNull(opened(main));
        power(true);
        nav.getMenu().performIdentifierAction(R.id.scan, 0);
        assertEquals(Scan.class.getName(), screen(main));
        nav.getMenu().performIdentifierAction(R.id.pair, 0);
        assertEquals(Paired.class.getName(), screen(main));
        nav.getMenu().performIdentifierAction(R.id.history, 0);
        assertEquals(Previous.class.getName(), screen(main));

        // Support mail is wrapped in a chooser. The inner ACTION_SEND is read from EXTRA_INTENT,
        // and its first recipient is checked.
        nav.getMenu().performIdentifierAction(R.id.contactSupport, 0);
        Intent chooser = opened(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("support@mail.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // rate opens the store page for this package, and moreApps uses the market URI scheme.
        nav.getMenu().performIdentifierAction(R.id.rate, 0);
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(),
                opened(main).getDataString());
        nav.getMenu().performIdentifierAction(R.id.moreApps, 0);
        assertEquals("market", opened(main).getData().getScheme());
    }

    @Test
    public void infoDialogButtonsAskForWhatIsMissing() {
        power(false);
        location(true);
        Main main = start();
        tap(main.findViewById(R.id.info));
        Dialog info = ShadowDialog.getLatestDialog();
        tap(info.findViewById(R.id.permission));
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        // The results are fed back directly rather than through the shadow. One denial among them
        // is enough to produce the Permission Denied toast.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());

        tap(info.findViewById(R.id.location));
        assertEquals("Location Already On", ShadowToast.getTextOfLatestToast());

        // The bluetooth button enables the adapter at once, but the dialog stays open until about
        // three seconds of looper time pass; idleFor advances that clock.
        tap(info.findViewById(R.id.bluetooth));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(info.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(info.isShowing());
        tap(main.findViewById(R.id.info));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.close));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void adsFreeDialogAndIconOpenSubscribe() {
        // No status was written before start, so the ads-free offer dialog is the latest dialog
        // right after startup.
        Main main = start();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        tap(offer.findViewById(R.id.subscribeButton));
        assertFalse(offer.isShowing());
        assertEquals(Subscribe.class.getName(), screen(main));
        tap(main.findViewById(R.id.adsfree));
        assertEquals(Subscribe.class.getName(), screen(main));
    }

    @Test
    public void backShowsExitDialogWhoseTilesOpenStoreAndNoThanksFinishes() {
        Main main = start();
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(main.isFinishing());
        // Only the prefix of app1's store link is checked. rateus must point at this package's own
        // page.
        tap(exit.findViewById(R.id.app1));
        assertTrue(opened(main).getDataString().startsWith("https://play.google.com/store/apps/details?id="));
        tap(exit.findViewById(R.id.rateus));
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(),
                opened(main).getDataString());
        // Neither store tile closed the dialog or finished Main; only nothnks does both.
        tap(exit.findViewById(R.id.nothnks));
        assertFalse(exit.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void paidStatusLoadsNoAds() throws Exception {
        // Two separate Main instances are built, one per status value. The field is read after
        // start, so the decision is made during setup.
        SubscribePerf.Companion.writebool("status", false);
        assertNotNull(field(start(), "adLoader"));
        SubscribePerf.Companion.writebool("status", true);
        assertNull(field(start(), "adLoader"));
    }

    /**
     * Reads a private field by reflection. A renamed field makes getDeclaredField throw
     * NoSuchFieldException and fails the test.
     */
    private static Object field(Main main, String name) throws Exception {
        java.lang.reflect.Field f = Main.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(main);
    }
}
