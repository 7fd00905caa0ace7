/*
 * Tests Permission, the screen that tracks three requirements: location permission, Bluetooth
 * scan/connect permission and the location setting. Each requirement has a button that gets an
 * end-side check mark once it holds. Tests set some requirements before start, tap the button for
 * a missing one and answer the request through onRequestPermissionsResult. As soon as all three
 * hold, the screen opens Main and finishes. It does this from onCreate when everything already
 * holds, and otherwise after the answer or tap that completes the set.
 */
package com.ValteRix.bluetoothdevicemanager;

import static com.ValteRix.bluetoothdevicemanager.Radio.allowScans;
import static com.ValteRix.bluetoothdevicemanager.Radio.location;
import static com.ValteRix.bluetoothdevicemanager.Radio.opened;
import static com.ValteRix.bluetoothdevicemanager.Radio.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Permission asks for what is missing, marks what is granted and moves on to Main. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    /**
     * The permission group the permission button requests, in the order the request must list
     * them.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * The pair the bluetooth button requests.
     */
    private static final String[] BLUETOOTH = {Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT};
    /**
     * Two grants, matching the two entries of either group.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    private final Application app = RuntimeEnvironment.getApplication();

    private Permission start() {
        return Robolectric.buildActivity(Permission.class).setup().get();
    }

    /**
     * getCompoundDrawables returns start, top, end and bottom, so index 2 is the end-side
     * drawable. Its presence is the granted mark.
     */
    private static boolean checked(Permission p, int id) {
        return ((TextView) p.findViewById(id)).getCompoundDrawables()[2] != null;
    }

    /** Location on and Bluetooth allowed: granting location permission moves on to Main. */
    @Test
    public void grantingLocationPermissionOpensMain() {
        location(true);
        shadowOf(app).grantPermissions(BLUETOOTH);
        Permission p = start();
        // Location permission is missing, so start opens nothing.
        assertNull(opened(p));
        assertTrue(checked(p, R.id.location) && checked(p, R.id.bluetooth));
        assertFalse(checked(p, R.id.permission));

        tap(p.findViewById(R.id.permission));
        ShadowActivity.PermissionsRequest asked = shadowOf(p).getLastRequestedPermission();
        assertArrayEquals(LOCATION, asked.requestedPermissions);
        // Granting at application level before the callback lets the screen's own permission
        // checks agree with the reported results.
        shadowOf(app).grantPermissions(LOCATION);
        p.onRequestPermissionsResult(asked.requestCode, LOCATION, GRANTED);
        assertTrue(checked(p, R.id.permission));
        assertEquals("Permission Allowed", ((TextView) p.findViewById(R.id.permission)).getText().toString());
        assertEquals(Main.class.getName(), opened(p).getComponent().getClassName());
        assertTrue(p.isFinishing());
    }

    @Test
    public void bluetoothAnswerOpensMainWhenLocationHolds() {
        location(true);
        shadowOf(app).grantPermissions(LOCATION);
        Permission p = start();
        // Only the Bluetooth pair is missing, so the answer to its request is what completes the
        // set.
        assertFalse(checked(p, R.id.bluetooth));
        tap(p.findViewById(R.id.bluetooth));
        ShadowActivity.PermissionsRequest asked = shadowOf(p).getLastRequestedPermission();
        assertArrayEquals(BLUETOOTH, asked.requestedPermissions);
        assertNull(opened(p));
        shadowOf(app).grantPermissions(BLUETOOTH);
        p.onRequestPermissionsResult(asked.requestCode, BLUETOOTH, GRANTED);
        assertTrue(checked(p, R.id.bluetooth));
        assertEquals(Main.class.getName(), opened(p).getComponent().getClassName());
    }

    @Test
    public void deniedBluetoothPermissionKeepsTheScreen() {
        location(true);
        shadowOf(app).grantPermissions(LOCATION);
        Permission p = start();
        tap(p.findViewById(R.id.bluetooth));
        // Both Bluetooth permissions are denied, so the set never completes.
        p.onRequestPermissionsResult(shadowOf(p).getLastRequestedPermission().requestCode, BLUETOOTH,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(opened(p));
        assertFalse(p.isFinishing());
    }

    @Test
    public void opensMainAtOnceWhenEverythingAlreadyHolds() {
        // Every requirement holds before start, so Main opens during setup with no tap at all.
        allowScans();
        Permission p = start();
        assertTrue(checked(p, R.id.permission) && checked(p, R.id.location) && checked(p, R.id.bluetooth));
        assertEquals(Main.class.getName(), opened(p).getComponent().getClassName());
        assertTrue(p.isFinishing());
    }

    /** Location off: its button runs the settings check (offline: not resolvable) and stays. */
    @Test
    public void buttonsStayWhileLocationIsOff() {
        location(false);
        shadowOf(app).grantPermissions(LOCATION);
        shadowOf(app).grantPermissions(BLUETOOTH);
        Permission p = start();
        assertFalse(checked(p, R.id.location));
        assertTrue(checked(p, R.id.permission) && checked(p, R.id.bluetooth));

        // With the setting off, the location tap shows no toast. The permission tap finds its
        // group granted and only toasts, and the bluetooth tap opens nothing either.
        tap(p.findViewById(R.id.location));
        tap(p.findViewById(R.id.permission));
        assertEquals("All Permissions Granted Successfully", ShadowToast.getTextOfLatestToast());
        tap(p.findViewById(R.id.bluetooth));
        assertNull(opened(p));
        assertFalse(p.isFinishing());

        location(true);
        // Once the setting is on, the location tap completes the set.
        tap(p.findViewById(R.id.location));
        assertEquals(Main.class.getName(), opened(p).getComponent().getClassName());
    }

    @Test
    public void deniedLocationPermissionLeavesNoMark() {
        location(true);
        Permission p = start();
        tap(p.findViewById(R.id.location));
        // With the setting already on, the location button only toasts.
        assertEquals("Location Already On", ShadowToast.getTextOfLatestToast());
        tap(p.findViewById(R.id.permission));
        // A partial grant counts as a denial: Permission Denied is toasted and no mark is set.
        p.onRequestPermissionsResult(shadowOf(p).getLastRequestedPermission().requestCode, LOCATION,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertFalse(checked(p, R.id.permission));
        assertNull(opened(p));
    }
}
