package com.ValteRix.bluetoothdevicemanager.classicscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ValteRix.bluetoothdevicemanager.R;
import com.ValteRix.bluetoothdevicemanager.db.MyDatabase;
import com.ValteRix.bluetoothdevicemanager.db.Table.BtHistory_table;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Job 18, and the radio helpers the other old-screen tests share. */
@RunWith(RobolectricTestRunner.class)
public class ScreenScanActivityTest {
    public static final String ADDRESS = "00:11:22:33:44:55";

    public static void bluetoothOn(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    /** A remote device whose createBond/removeBond take effect. */
    public static BluetoothDevice device(String address, String name, int deviceClass) {
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
        shadowOf(d).setName(name);
        shadowOf(d).setCreatedBond(true);
        shadowOf(d).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, deviceClass)));
        return d;
    }

    public static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void found(BluetoothDevice d) {
        send(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d)
                .putExtra(BluetoothDevice.EXTRA_NAME, d.getName()));
    }

    public static void bond(BluetoothDevice d, int state, int previous) {
        send(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, d)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous));
    }

    /** Taps the row button at position, then lets the list rebind. */
    public static void tap(RecyclerView list, int position, int buttonId) {
        list.getChildAt(position).findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    public static List<BtHistory_table> history() {
        return MyDatabase.getInstance(RuntimeEnvironment.getApplication()).dao().getAllRecords();
    }

    /** Found, tapped, bonding then bonded: the scan screen's pairing as the radio reports it. */
    public static void pairFirstRow(RecyclerView list, BluetoothDevice d) {
        found(d);
        tap(list, 0, R.id.pair_btn);
        assertEquals(BluetoothDevice.BOND_BONDED, d.getBondState());
        bond(d, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE);
        bond(d, BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_BONDING);
    }

    private ScreenScanActivity start() {
        return Robolectric.buildActivity(ScreenScanActivity.class, new Intent()).setup().get();
    }

    @Test
    public void listsFoundDeviceAndStoresHistoryRowWhenTapPairs() {
        bluetoothOn(true);
        ScreenScanActivity screen = start();
        RecyclerView list = screen.findViewById(R.id.myrecycler);
        pairFirstRow(list, device(ADDRESS, "Headset", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.nodevicetext).getVisibility());
        assertEquals("Headset", text(list, 0, R.id.name_bt));
        assertEquals("Unpair", text(list, 0, R.id.pair_btn));
        assertEquals("Paired", ShadowToast.getTextOfLatestToast());
        BtHistory_table row = history().get(0);
        assertEquals(1, history().size());
        assertEquals(ADDRESS, row.getBt_address());
        assertEquals("headphone", row.getDevice_type());
    }

    @Test
    public void knownNameGetsOnlyItsDateUpdated() {
        bluetoothOn(true);
        MyDatabase.getInstance(RuntimeEnvironment.getApplication()).dao()
                .insertRecord(new BtHistory_table("Headset", ADDRESS, "2020/01/01  10:00:00", "headphone"));
        ScreenScanActivity screen = start();
        pairFirstRow(screen.findViewById(R.id.myrecycler),
                device(ADDRESS, "Headset", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES));
        assertEquals(1, history().size());
        assertNotEquals("2020/01/01  10:00:00", history().get(0).getDate_connected());
    }

    @Test
    public void tapOnBondedDeviceUnpairsAndStoresNothing() {
        bluetoothOn(true);
        ScreenScanActivity screen = start();
        RecyclerView list = screen.findViewById(R.id.myrecycler);
        BluetoothDevice d = device(ADDRESS, "Laptop", BluetoothClass.Device.COMPUTER_LAPTOP);
        shadowOf(d).setBondState(BluetoothDevice.BOND_BONDED);
        found(d);
        tap(list, 0, R.id.pair_btn);
        assertEquals(BluetoothDevice.BOND_NONE, d.getBondState());
        bond(d, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDED);
        assertEquals("Unpaired", ShadowToast.getTextOfLatestToast());
        assertEquals("Pair", text(list, 0, R.id.pair_btn));
        assertTrue(history().isEmpty());
    }

    @Test
    public void namelessDeviceIsNotListed() {
        bluetoothOn(true);
        ScreenScanActivity screen = start();
        found(ShadowBluetoothDevice.newInstance(ADDRESS));
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.myrecycler)).getChildCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nodevicetext).getVisibility());
    }

    @Test
    public void cancelStopsDiscoveryAndScanButtonRestartsItUntilItEnds() {
        bluetoothOn(true);
        ScreenScanActivity screen = start();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Dialog scanning = ShadowDialog.getLatestDialog();
        assertTrue(scanning.isShowing() && adapter.isDiscovering());
        scanning.findViewById(R.id.mycancle).performClick();
        assertEquals("Discovery Stop", ShadowToast.getTextOfLatestToast());
        assertFalse(scanning.isShowing() || adapter.isDiscovering());
        screen.findViewById(R.id.scan).performClick();
        assertTrue(scanning.isShowing() && adapter.isDiscovering());
        send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertFalse(scanning.isShowing());
    }

    @Test
    public void bluetoothOffToastsAndBackFinishesWithNoAdLoaded() {
        bluetoothOn(false);
        ActivityController<ScreenScanActivity> controller =
                Robolectric.buildActivity(ScreenScanActivity.class, new Intent()).setup();
        assertEquals("Bluetooth not On\nBefore Using App you Must on Bluetooth", ShadowToast.getTextOfLatestToast());
        controller.get().findViewById(R.id.back).performClick();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }
}
