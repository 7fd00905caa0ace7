/*
 * Repeats the classic scan checks for the small-window scan screen. It reuses
 * ScreenScanActivityTest.pairFirstRow with a watch-class device and checks the row, the history
 * table and the back button. It also checks the case with no Bluetooth hardware, a rejected
 * pairing, and a second scan that lists each device once. Each test powers the radio before
 * building the screen.
 */
package com.ValteRix.bluetoothdevicemanager.classicscan;

import static com.ValteRix.bluetoothdevicemanager.Radio.ADDRESS;
import static com.ValteRix.bluetoothdevicemanager.Radio.bond;
import static com.ValteRix.bluetoothdevicemanager.Radio.device;
import static com.ValteRix.bluetoothdevicemanager.Radio.found;
import static com.ValteRix.bluetoothdevicemanager.Radio.history;
import static com.ValteRix.bluetoothdevicemanager.Radio.power;
import static com.ValteRix.bluetoothdevicemanager.Radio.row;
import static com.ValteRix.bluetoothdevicemanager.Radio.store;
import static com.ValteRix.bluetoothdevicemanager.Radio.tap;
import static com.ValteRix.bluetoothdevicemanager.Radio.text;
import static com.ValteRix.bluetoothdevicemanager.classicscan.ScreenScanActivityTest.pairFirstRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.ValteRix.bluetoothdevicemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** ScreenScanSmallActivity: the scan list in a small window. */
@RunWith(RobolectricTestRunner.class)
public class ScreenScanSmallActivityTest {

    private ScreenScanSmallActivity start() {
        return Robolectric.buildActivity(ScreenScanSmallActivity.class, new Intent()).setup().get();
    }

    @Test
    public void listsFoundDeviceInSmallWindowAndStoresHistoryRowWhenTapPairs() {
        power(true);
        ScreenScanSmallActivity screen = start();
        // The screen sets its window width to 600, which is what makes it the small window.
        assertEquals(600, screen.getWindow().getAttributes().width);
        RecyclerView list = screen.findViewById(R.id.myrecycler);
        // A wrist-watch-class device is expected to be stored with the type "watch".
        pairFirstRow(list, device(ADDRESS, "Watch", BluetoothClass.Device.WEARABLE_WRIST_WATCH,
                BluetoothDevice.BOND_NONE));
        assertEquals("Watch", text(row(list, 0), R.id.name_bt));
        assertEquals("Unpair", text(row(list, 0), R.id.pair_btn));
        assertEquals(1, history().size());
        assertEquals("watch", history().get(0).getDevice_type());
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void knownAddressGetsOnlyItsDateUpdated() {
        power(true);
        // A row matching this watch is stored first. After pairing the count stays at one and only
        // the date differs.
        store("Watch", ADDRESS, "2020/01/01  10:00:00", "watch");
        ScreenScanSmallActivity screen = start();
        pairFirstRow(screen.findViewById(R.id.myrecycler),
                device(ADDRESS, "Watch", BluetoothClass.Device.WEARABLE_WRIST_WATCH, BluetoothDevice.BOND_NONE));
        assertEquals(1, history().size());
        assertNotEquals("2020/01/01  10:00:00", history().get(0).getDate_connected());
    }

    @Test
    public void withoutBluetoothHardwareItSaysSoAndCloses() {
        // With Bluetooth reported as unsupported, the screen toasts and starts finishing during
        // setup itself. The controller is then destroyed.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ActivityController<ScreenScanSmallActivity> controller =
                Robolectric.buildActivity(ScreenScanSmallActivity.class, new Intent()).setup();
        assertEquals("Bluetooth device not found!\nTry Again", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void rejectedPairingClosesThePairingDialogAndStoresNothing() {
        power(true);
        ScreenScanSmallActivity screen = start();
        BluetoothDevice d = device(ADDRESS, "Watch", BluetoothClass.Device.WEARABLE_WRIST_WATCH,
                BluetoothDevice.BOND_NONE);
        found(d);
        tap(row(screen.findViewById(R.id.myrecycler), 0).findViewById(R.id.pair_btn));
        // The NONE to BONDING broadcast is what shows the pairing dialog.
        bond(d, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING);
        Dialog pairing = ShadowDialog.getLatestDialog();
        assertTrue(pairing.isShowing());
        // Falling back from BONDING to NONE closes that dialog, and no history row is written for
        // a pairing that never completed.
        bond(d, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE);
        assertFalse(pairing.isShowing());
        assertTrue(history().isEmpty());
    }

    @Test
    public void secondScanListsEachDeviceOnceAndTapPairsTheShownDevice() {
        power(true);
        ScreenScanSmallActivity screen = start();
        RecyclerView list = screen.findViewById(R.id.myrecycler);
        BluetoothDevice d = device(ADDRESS, "Watch", BluetoothClass.Device.WEARABLE_WRIST_WATCH,
                BluetoothDevice.BOND_NONE);
        found(d);
        ShadowDialog.getLatestDialog().findViewById(R.id.mycancle).performClick();
        screen.findViewById(R.id.scan).performClick();
        // The nameless device is skipped and the repeat of d is not added twice, so one row
        // remains and tapping it bonds d.
        found(ShadowBluetoothDevice.newInstance("00:11:22:33:44:66"));
        found(d);
        assertEquals(1, list.getAdapter().getItemCount());
        tap(row(list, 0).findViewById(R.id.pair_btn));
        assertEquals(BluetoothDevice.BOND_BONDED, d.getBondState());
    }
}
