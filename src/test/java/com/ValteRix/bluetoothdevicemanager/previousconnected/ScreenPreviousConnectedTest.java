/*
 * Robolectric tests for ScreenPreviousConnected, which shows stored connection history and marks
 * the rows whose devices discovery finds. The startWithHistory helper turns the radio on, stores
 * one laptop-type row per name, and builds the screen. Tests drive it with found and bond-state
 * broadcasts and taps on the row button. They then read the button label, the online mark, the
 * progressDialog and scanDialog fields, and the latest toast. Discovery-finished and back close
 * the flow.
 */
package com.ValteRix.bluetoothdevicemanager.previousconnected;

import static com.ValteRix.bluetoothdevicemanager.Radio.ADDRESS;
import static com.ValteRix.bluetoothdevicemanager.Radio.bond;
import static com.ValteRix.bluetoothdevicemanager.Radio.device;
import static com.ValteRix.bluetoothdevicemanager.Radio.found;
import static com.ValteRix.bluetoothdevicemanager.Radio.power;
import static com.ValteRix.bluetoothdevicemanager.Radio.row;
import static com.ValteRix.bluetoothdevicemanager.Radio.send;
import static com.ValteRix.bluetoothdevicemanager.Radio.store;
import static com.ValteRix.bluetoothdevicemanager.Radio.tap;
import static com.ValteRix.bluetoothdevicemanager.Radio.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ValteRix.bluetoothdevicemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** ScreenPreviousConnected: history rows from the store, marked by discovery, paired and unpaired from the row. */
@RunWith(RobolectricTestRunner.class)
public class ScreenPreviousConnectedTest {
    /**
     * Every stored row and found device in this class uses the laptop device class.
     */
    private static final int LAPTOP = BluetoothClass.Device.COMPUTER_LAPTOP;

    /**
     * Name i gets an address whose last pair is 5 followed by 5+i, and a timestamp with day 1+i.
     * With two names the address endings are 55 and 56 and the days are 1 and 2. The digit is
     * simply appended, so only up to five names give a well-formed address.
     */
    private ScreenPreviousConnected startWithHistory(String... names) {
        power(true);
        for (int i = 0; i < names.length; i++) {
            store(names[i], "00:11:22:33:44:5" + (5 + i), "2020/01/0" + (1 + i) + "  10:00:00", "laptop");
        }
        return Robolectric.buildActivity(ScreenPreviousConnected.class, new Intent()).setup().get();
    }

    /**
     * Visibility of the row's pair button, which stays GONE until discovery finds that row's
     * device.
     */
    private static int buttonVisibility(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.pair_btn_pr).getVisibility();
    }

    @Test
    public void showsHistoryMarksFoundDeviceAndPairsAndUnpairsIt() {
        ScreenPreviousConnected screen = startWithHistory("Laptop", "Watch");
        RecyclerView list = screen.findViewById(R.id.pre_rv);
        assertEquals(View.GONE, screen.findViewById(R.id.nodevicetext).getVisibility());
        assertEquals("Watch", text(row(list, 1), R.id.name_bt_pr));
        assertEquals("2020/01/02  10:00:00", text(row(list, 1), R.id.date_time));
        assertEquals(View.GONE, buttonVisibility(list, 0));
        // A found device at ADDRESS marks row 0, so the test expects ADDRESS to equal the first
        // stored address. The Watch row keeps its button hidden.
        BluetoothDevice laptop = device(ADDRESS, "Laptop", LAPTOP, BluetoothDevice.BOND_NONE);
        found(laptop);
        assertEquals("pair", text(row(list, 0), R.id.pair_btn_pr));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.online).getVisibility());
        assertEquals(View.GONE, buttonVisibility(list, 1));
        // Each tap toggles the bond state at once and flips the label. The final BONDED to NONE
        // broadcast only checks the Unpaired toast.
        tap(row(list, 0).findViewById(R.id.pair_btn_pr));
        assertEquals(BluetoothDevice.BOND_BONDED, laptop.getBondState());
        assertEquals("unpair", text(row(list, 0), R.id.pair_btn_pr));
        tap(row(list, 0).findViewById(R.id.pair_btn_pr));
        assertEquals(BluetoothDevice.BOND_NONE, laptop.getBondState());
        assertEquals("pair", text(row(list, 0), R.id.pair_btn_pr));
        bond(laptop, BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_NONE);
        assertEquals("Unpaired", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rejectedPairingClosesConnectingDialogAndRowShowsPairAgain() {
        ScreenPreviousConnected screen = startWithHistory("Laptop");
        RecyclerView list = screen.findViewById(R.id.pre_rv);
        BluetoothDevice laptop = device(ADDRESS, "Laptop", LAPTOP, BluetoothDevice.BOND_NONE);
        found(laptop);
        tap(row(list, 0).findViewById(R.id.pair_btn_pr));
        // BONDING opens progressDialog. Falling back to NONE must close it and leave the row
        // showing pair.
        bond(laptop, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING);
        assertTrue(screen.progressDialog.isShowing());
        bond(laptop, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE);
        assertFalse(screen.progressDialog.isShowing());
        assertEquals("pair", text(row(list, 0), R.id.pair_btn_pr));
    }

    @Test
    public void bluetoothOffClosesTheScanDialog() {
        power(false);
        ScreenPreviousConnected screen = Robolectric.buildActivity(ScreenPreviousConnected.class, new Intent()).setup().get();
        // With Bluetooth off, scanDialog exists after setup but must not be showing.
        assertFalse(screen.scanDialog.isShowing());
    }

    @Test
    public void emptyHistoryShowsEmptyState() {
        // No names means no stored rows, so the empty-state view shows.
        ScreenPreviousConnected screen = startWithHistory();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nodevicetext).getVisibility());
    }

    @Test
    public void foundBondedDeviceIsMarkedPairedAndUnknownDeviceAddsNoRow() {
        ScreenPreviousConnected screen = startWithHistory("Laptop");
        RecyclerView list = screen.findViewById(R.id.pre_rv);
        BluetoothDevice laptop = device(ADDRESS, "Laptop", LAPTOP, BluetoothDevice.BOND_BONDED);
        // A found bonded device labels its row unpair. A device whose address is not stored adds
        // no row, so the count stays at 1.
        found(laptop);
        found(device("00:11:22:33:44:99", "Other", LAPTOP, BluetoothDevice.BOND_NONE));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("unpair", text(row(list, 0), R.id.pair_btn_pr));
    }

    @Test
    public void bondProgressAndDiscoveryEndCloseTheirDialogsAndBackFinishes() {
        ScreenPreviousConnected screen = startWithHistory("Laptop");
        BluetoothDevice laptop = device(ADDRESS, "Laptop", LAPTOP, BluetoothDevice.BOND_NONE);
        // These bond broadcasts arrive with no tap or found device, yet still drive progressDialog
        // and the Paired toast. scanDialog stays up until discovery ends.
        bond(laptop, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING);
        assertTrue(screen.progressDialog.isShowing());
        bond(laptop, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_BONDED);
        assertEquals("Paired", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.progressDialog.isShowing());
        assertTrue(screen.scanDialog.isShowing());
        // Discovery-finished toasts Discovery Finished and closes scanDialog. Back then finishes
        // the screen.
        send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertEquals("Discovery Finished", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.scanDialog.isShowing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
