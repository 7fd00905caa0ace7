/*
 * Robolectric tests for the bonded-device screens Paired and PairedSmall. The start helper
 * switches the radio on, bonds a laptop and a phone, then builds the chosen screen, so paird_rv
 * begins with those two devices in that order. Tests tap a row button to unbond a device and check
 * both bond state and list size. They also tap the paired view to reach Scan, and cover the
 * default icon, Bluetooth off, and back after a failing interstitial.
 */
package com.ValteRix.bluetoothdevicemanager.paired;

import static android.bluetooth.BluetoothClass.Device.*;
import static android.bluetooth.BluetoothDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ValteRix.bluetoothdevicemanager.R;
import com.ValteRix.bluetoothdevicemanager.Radio;
import com.ValteRix.bluetoothdevicemanager.scan.Scan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Paired and PairedSmall: bonded devices, unpair, and the way on to Scan. */
@RunWith(RobolectricTestRunner.class)
public class PairedTest {

    /**
     * These are kept as fields so tests can read each device's bond state after a tap.
     */
    private BluetoothDevice laptop;
    private BluetoothDevice phone;

    /**
     * Bonding is registered before buildActivity, because the list is read straight after setup
     * without idling the looper.
     */
    private <T extends Activity> T start(Class<T> screen) {
        Radio.power(true);
        laptop = Radio.device("00:00:00:00:00:01", "Laptop", COMPUTER_LAPTOP, BOND_BONDED);
        phone = Radio.device("00:00:00:00:00:02", "Phone", PHONE_SMART, BOND_BONDED);
        Radio.bonded(laptop, phone);
        return Robolectric.buildActivity(screen).setup().get();
    }

    @Test
    public void listsBondedDevicesUnpairsTheTappedOneAndOpensScan() {
        Paired paired = start(Paired.class);
        RecyclerView list = paired.findViewById(R.id.paird_rv);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(R.drawable.ic_laptop, Radio.icon(Radio.row(list, 0), R.id.image_device_p));
        assertEquals(R.drawable.ic_baseline_local_phone_24, Radio.icon(Radio.row(list, 1), R.id.image_device_p));
        // Unpairing the second row must change only the phone's bond state and drop its row,
        // leaving the laptop alone as row 0.
        Radio.row(list, 1).findViewById(R.id.pair_btn).performClick();
        assertEquals(BOND_NONE, phone.getBondState());
        assertEquals(BOND_BONDED, laptop.getBondState());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Laptop", Radio.text(Radio.row(list, 0), R.id.name_bt_p));
        // The view with id paired leads on to Scan.
        paired.findViewById(R.id.paired).performClick();
        assertEquals(Scan.class.getName(),
                shadowOf(paired).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deviceWithoutClassGetsTheDefaultIcon() {
        Radio.power(true);
        // This device is created with no device class. Both screens must still fall back to the
        // laptop icon.
        BluetoothDevice bare = ShadowBluetoothDevice.newInstance("00:00:00:00:00:09");
        shadowOf(bare).setName("Bare");
        Radio.bonded(bare);
        // The same bonded device is checked on each screen, each built fresh.
        for (Class<? extends Activity> screen : Arrays.asList(Paired.class, PairedSmall.class)) {
            RecyclerView list = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.paird_rv);
            assertEquals(R.drawable.ic_laptop, Radio.icon(Radio.row(list, 0), R.id.image_device_p));
        }
    }

    @Test
    public void backLeavesWhenTheLoadedInterstitialFailsToShow() {
        Paired paired = start(Paired.class);
        // The interstitial fails to show, so back must still finish once pending main-thread work
        // has run.
        paired.setMInterstitialAd(Radio.failingAd());
        paired.onBackPressed();
        Radio.idle();
        assertTrue(paired.isFinishing());
    }

    @Test
    public void bluetoothOffShowsToastAndNoDevices() {
        // The radio is off before setup. The screen must toast a message beginning Bluetooth not
        // On and show the empty-state view.
        Radio.power(false);
        Paired paired = Robolectric.buildActivity(Paired.class).setup().get();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Bluetooth not On"));
        assertEquals(View.VISIBLE, paired.findViewById(R.id.nodevicetext).getVisibility());
    }

    @Test
    public void smallWindowUnpairsTheFirstRowAndOpensScan() {
        PairedSmall paired = start(PairedSmall.class);
        RecyclerView list = paired.findViewById(R.id.paird_rv);
        assertEquals(R.drawable.ic_laptop, Radio.icon(Radio.row(list, 0), R.id.image_device_p));
        // In the small window the first row is the laptop. Unpairing it leaves the phone
        // untouched, which moves to row 0 with its phone icon.
        Radio.row(list, 0).findViewById(R.id.pair_btn).performClick();
        assertEquals(BOND_NONE, laptop.getBondState());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Phone", Radio.text(Radio.row(list, 0), R.id.name_bt_p));
        assertEquals(R.drawable.ic_baseline_local_phone_24, Radio.icon(Radio.row(list, 0), R.id.image_device_p));
        paired.findViewById(R.id.paired).performClick();
        assertEquals(Scan.class.getName(),
                shadowOf(paired).getNextStartedActivity().getComponent().getClassName());
        // The back view must finish the small window.
        paired.findViewById(R.id.back).performClick();
        assertTrue(paired.isFinishing());
    }
}
