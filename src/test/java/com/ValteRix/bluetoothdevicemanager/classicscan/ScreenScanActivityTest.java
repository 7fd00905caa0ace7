/*
 * Drives the classic scan screen through Radio's helpers, which supply discovery results, taps on
 * a row's pair button and bond-state broadcasts. Each test then checks the list, the toasts, the
 * scanning dialog or the history table. Every test calls power before building the screen, so the
 * adapter state is fixed when setup runs. pairFirstRow is public and static so the small-window
 * test repeats exactly the same pairing sequence and assertions.
 */
package com.ValteRix.bluetoothdevicemanager.classicscan;

import static com.ValteRix.bluetoothdevicemanager.Radio.ADDRESS;
import static com.ValteRix.bluetoothdevicemanager.Radio.bond;
import static com.ValteRix.bluetoothdevicemanager.Radio.device;
import static com.ValteRix.bluetoothdevicemanager.Radio.found;
import static com.ValteRix.bluetoothdevicemanager.Radio.history;
import static com.ValteRix.bluetoothdevicemanager.Radio.power;
import static com.ValteRix.bluetoothdevicemanager.Radio.row;
import static com.ValteRix.bluetoothdevicemanager.Radio.send;
import static com.ValteRix.bluetoothdevicemanager.Radio.store;
import static com.ValteRix.bluetoothdevicemanager.Radio.tap;
import static com.ValteRix.bluetoothdevicemanager.Radio.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ValteRix.bluetoothdevicemanager.R;
import com.ValteRix.bluetoothdevicemanager.db.Table.BtHistory_table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** ScreenScanActivity, and the pairing the small scan window's test shares. */
@RunWith(RobolectricTestRunner.class)
public class ScreenScanActivityTest {
    /** Found, tapped, bonding then bonded: the scan screen's pairing as the radio reports it. */
    public static void pairFirstRow(RecyclerView list, BluetoothDevice d) {
        found(d);
        tap(row(list, 0).findViewById(R.id.pair_btn));
        // The tap alone bonds the device in this environment. The two broadcasts then replay NONE
        // to BONDING to BONDED, the sequence the screen reacts to when it updates the row and
        // stores history.
        assertEquals(BluetoothDevice.BOND_BONDED, d.getBondState());
        bond(d, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING);
        bond(d, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_BONDED);
    }

    private ScreenScanActivity start() {
        return Robolectric.buildActivity(ScreenScanActivity.class, new Intent()).setup().get();
    }

    @Test
    public void listsFoundDeviceAndStoresHistoryRowWhenTapPairs() {
        power(true);
        ScreenScanActivity screen = start();
        RecyclerView list = screen.findViewById(R.id.myrecycler);
        // A headphones-class device is expected to be stored with the type "headphone".
        pairFirstRow(list, device(ADDRESS, "Headset", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES,
                BluetoothDevice.BOND_NONE));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.nodevicetext).getVisibility());
        assertEquals("Headset", text(row(list, 0), R.id.name_bt));
        assertEquals("Unpair", text(row(list, 0), R.id.pair_btn));
        assertEquals("Paired", ShadowToast.getTextOfLatestToast());
        // One "Paired" toast and exactly one history row are expected, holding the device's
        // address.
        BtHistory_table row = history().get(0);
        assertEquals(1, history().size());
        assertEquals(ADDRESS, row.getBt_address());
        assertEquals("headphone", row.getDevice_type());
    }

    @Test
    public void knownNameGetsOnlyItsDateUpdated() {
        power(true);
        // A history row for the same name and address with an old date is stored before the screen
        // starts. After pairing there is still one row and its date has changed, so a match is
        // updated, not duplicated.
        store("Headset", ADDRESS, "2020/01/01  10:00:00", "headphone");
        ScreenScanActivity screen = start();
        pairFirstRow(screen.findViewById(R.id.myrecycler),
                device(ADDRESS, "Headset", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES, BluetoothDevice.BOND_NONE));
        assertEquals(1, history().size());
        assertNotEquals("2020/01/01  10:00:00", history().get(0).getDate_connected());
    }

    @Test
    public void tapOnBondedDeviceUnpairsAndStoresNothing() {
        power(true);
        ScreenScanActivity screen = start();
        RecyclerView list = screen.findViewById(R.id.myrecycler);
        // The device starts bonded, so the same pair button unbonds it instead of pairing.
        BluetoothDevice d = device(ADDRESS, "Laptop", BluetoothClass.Device.COMPUTER_LAPTOP,
                BluetoothDevice.BOND_BONDED);
        found(d);
        tap(row(list, 0).findViewById(R.id.pair_btn));
        assertEquals(BluetoothDevice.BOND_NONE, d.getBondState());
        // The BONDED to NONE broadcast produces the "Unpaired" toast and resets the label to
        // "Pair"; unpairing writes nothing to history.
        bond(d, BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_NONE);
        assertEquals("Unpaired", ShadowToast.getTextOfLatestToast());
        assertEquals("Pair", text(row(list, 0), R.id.pair_btn));
        assertTrue(history().isEmpty());
    }

    @Test
    public void namelessDeviceIsNotListed() {
        power(true);
        ScreenScanActivity screen = start();
        // A device with only an address and no name is not listed, so the empty-state text stays
        // visible.
        found(ShadowBluetoothDevice.newInstance(ADDRESS));
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.myrecycler)).getChildCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nodevicetext).getVisibility());
    }

    @Test
    public void cancelStopsDiscoveryAndScanButtonRestartsItUntilItEnds() {
        power(true);
        ScreenScanActivity screen = start();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Right after start the latest dialog is the scanning dialog, shown while discovery runs.
        Dialog scanning = ShadowDialog.getLatestDialog();
        assertTrue(scanning.isShowing() && adapter.isDiscovering());
        scanning.findViewById(R.id.mycancle).performClick();
        assertEquals("Discovery Stop", ShadowToast.getTextOfLatestToast());
        assertFalse(scanning.isShowing() || adapter.isDiscovering());
        // The scan button reopens the same dialog instance and restarts discovery; a
        // DISCOVERY_FINISHED broadcast then closes the dialog.
        screen.findViewById(R.id.scan).performClick();
        assertTrue(scanning.isShowing() && adapter.isDiscovering());
        send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertFalse(scanning.isShowing());
    }

    @Test
    public void bluetoothOffToastsAndBackFinishesWithNoAdLoaded() {
        // With Bluetooth off at start the screen only toasts. Back finishes directly because no ad
        // was loaded, and the controller is destroyed to end the activity's lifecycle.
        power(false);
        ActivityController<ScreenScanActivity> controller =
                Robolectric.buildActivity(ScreenScanActivity.class, new Intent()).setup();
        assertEquals("Bluetooth not On\nBefore Using App you Must on Bluetooth", ShadowToast.getTextOfLatestToast());
        controller.get().findViewById(R.id.back).performClick();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void filterDialogClosesWithDone() {
        power(true);
        ScreenScanActivity screen = start();
        // The filter button opens a dialog that its Done button closes.
        screen.findViewById(R.id.filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        assertTrue(filter.isShowing());
        filter.findViewById(R.id.done).performClick();
        assertFalse(filter.isShowing());
    }

    @Test
    public void secondScanListsEachDeviceOnceAndTapPairsTheShownDevice() {
        power(true);
        ScreenScanActivity screen = start();
        RecyclerView list = screen.findViewById(R.id.myrecycler);
        BluetoothDevice d = device(ADDRESS, "Headset", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES,
                BluetoothDevice.BOND_NONE);
        found(d);
        // The first scan is cancelled and a second started. A nameless device then appears, then
        // the same headset again.
        ShadowDialog.getLatestDialog().findViewById(R.id.mycancle).performClick();
        screen.findViewById(R.id.scan).performClick();
        found(ShadowBluetoothDevice.newInstance("00:11:22:33:44:66"));
        found(d);
        // Only one row remains and tapping it bonds d, so the repeat was not added twice and the
        // nameless device was skipped.
        assertEquals(1, list.getAdapter().getItemCount());
        tap(row(list, 0).findViewById(R.id.pair_btn));
        assertEquals(BluetoothDevice.BOND_BONDED, d.getBondState());
    }
}
