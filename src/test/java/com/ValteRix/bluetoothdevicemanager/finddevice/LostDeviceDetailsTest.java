/*
 * Drives the lost-device details screen as the lost-device list opens it. It uses an LE tag held
 * in AppAdsOpenManager's static selection and matching intent extras. Lottie's executor is made
 * synchronous before each test and replaced by a new thread pool after, so only looper time plays
 * the animation. Tests check the shown name, distance and live RSSI, and that the found button
 * finishes the screen after its animation. They also check that scan results stop while the screen
 * is paused and that no bond toast appears after destroy.
 */
package com.ValteRix.bluetoothdevicemanager.finddevice;

import static com.ValteRix.bluetoothdevicemanager.Radio.bond;
import static com.ValteRix.bluetoothdevicemanager.Radio.device;
import static com.ValteRix.bluetoothdevicemanager.Radio.leFound;
import static com.ValteRix.bluetoothdevicemanager.Radio.radioOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.ValteRix.bluetoothdevicemanager.R;
import com.ValteRix.bluetoothdevicemanager.Radio;
import com.ValteRix.bluetoothdevicemanager.utils.AppAdsOpenManager;
import com.ValteRix.bluetoothdevicemanager.utils.CustomeDevices;
import com.airbnb.lottie.LottieTask;

import java.time.Duration;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** LostDeviceDetails, opened the way LostDevice opens it for a selected row. */
@RunWith(RobolectricTestRunner.class)
public class LostDeviceDetailsTest {
    private static final String MAC = "00:11:22:33:44:02";
    private BluetoothDevice tag;
    private ActivityController<LostDeviceDetails> controller;
    private LostDeviceDetails details;

    @Before
    public void setUp() {
        radioOn();
        // Lottie loads the animation on the calling thread, so only the looper clock plays it.
        LottieTask.EXECUTOR = Runnable::run;
        // The static flag and the selected device are set before buildActivity so they are already
        // in place during setup().
        AppAdsOpenManager.statusA = true;
        tag = device(MAC, "Tag", 0, BluetoothDevice.BOND_NONE);
        // The selection's RSSI of -70 matches the rssi extra and shows as 3m.
        AppAdsOpenManager.selectCustomeDevice = new CustomeDevices(tag, -70, true);
        controller = Robolectric.buildActivity(LostDeviceDetails.class, new Intent()
                .putExtra("mac", MAC).putExtra("name", "Tag").putExtra("rssi", -70)
                .putExtra("type", BluetoothDevice.DEVICE_TYPE_LE)).setup();
        details = controller.get();
    }

    @After
    public void tearDown() {
        // LottieTask.EXECUTOR is static, so it is replaced with a new cached pool after each test;
        // otherwise later tests in the same run would keep loading animations on the calling
        // thread.
        LottieTask.EXECUTOR = Executors.newCachedThreadPool();
    }

    private String text(int id) {
        return Radio.text(details.getWindow().getDecorView(), id);
    }

    @Test
    public void showsTheDeviceAndItsLiveRssi() {
        assertEquals("Tag", text(R.id.deviceName));
        assertEquals("3m", text(R.id.devicemeterValue));
        assertEquals("-70", text(R.id.deviceStrength));
        // A result from another address at -40 leaves the reading at -70. Only the tag's own
        // result at -45 updates it.
        leFound(device("00:11:22:33:44:03", "Other", 0, BluetoothDevice.BOND_NONE), -40);
        assertEquals("-70", text(R.id.deviceStrength));
        leFound(tag, -45);
        assertEquals("-45", text(R.id.deviceStrength));
    }

    @Test
    public void foundPlaysTheAnimationAndFinishes() {
        details.findViewById(R.id.foundbtn).performClick();
        // Two seconds of looper time let the animation play through to the finish call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(details.isFinishing());
    }

    @Test
    public void leavingStopsTheScanUntilResumeAndTheBondReceiverAtDestroy() {
        controller.pause();
        // While paused the tag's result is ignored; after resume the same result updates the
        // reading.
        leFound(tag, -45);
        assertEquals("-70", text(R.id.deviceStrength));
        controller.resume();
        leFound(tag, -45);
        assertEquals("-45", text(R.id.deviceStrength));
        controller.pause().stop().destroy();
        // A bond change after destroy must raise no toast, so the receiver has been unregistered.
        bond(tag, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_BONDED);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
