/*
 * Tests PermissionActivity: building it and clicking its permission button either requests four
 * storage and location permissions at once or, when all are already granted, goes straight to
 * MainScreen. Answers are fed back through onRequestPermissionsResult. Every answer must be
 * granted for MainScreen to open and the activity to finish. Each test pops the system's own
 * permission intent before looking for MainScreen.
 */
package com.ValteRix.bluetoothdevicemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** PermissionActivity asks for storage and location, then opens MainScreen. */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    /**
     * Order matters: the request is compared element by element, and the results arrays below line
     * up with these positions.
     */
    private static final String[] FOUR = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final int G = PackageManager.PERMISSION_GRANTED, D = PackageManager.PERMISSION_DENIED;

    /**
     * Idling before the click runs anything the activity posted during setup, so the click acts on
     * a settled screen.
     */
    private PermissionActivity tapScreen() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.permission).performClick();
        return activity;
    }

    private static String next(PermissionActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void asksForTheFourPermissionsAndOpensMainScreenWhenGranted() {
        PermissionActivity activity = tapScreen();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(FOUR, request.requestedPermissions);
        shadowOf(activity).getNextStartedActivity(); // the system's permission request

        // Four grants make the activity start MainScreen and finish itself.
        activity.onRequestPermissionsResult(request.requestCode, FOUR, new int[]{G, G, G, G});
        assertEquals(MainScreen.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oneDeniedPermissionKeepsTheScreen() {
        PermissionActivity activity = tapScreen();
        shadowOf(activity).getNextStartedActivity(); // the system's permission request
        // The result is passed with code 100. A single denial in the last position is enough to
        // toast and keep the screen open.
        activity.onRequestPermissionsResult(100, FOUR, new int[]{G, G, G, D});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aTapWithAllGrantedOpensMainScreenWithoutAsking() {
        // With all four granted up front, the click must neither request nor start the permission
        // intent, so next reads MainScreen directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FOUR);
        PermissionActivity activity = tapScreen();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(MainScreen.class.getName(), next(activity));
    }
}
