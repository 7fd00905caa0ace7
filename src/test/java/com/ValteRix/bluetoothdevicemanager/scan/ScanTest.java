/*
 * Robolectric tests for Scan, which is expected to start discovery on launch. It lists each found
 * named device once, with an icon chosen from its device class and a button labelled from its bond
 * state. A tap pairs or unpairs, and a completed bond records history. The start helper turns the
 * radio on before building the activity. Tests read rows of myrecycler, bond states, the latest
 * dialog and toast, and the history table through Radio.history.
 */
package com.ValteRix.bluetoothdevicemanager.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ValteRix.bluetoothdevicemanager.R;
import com.ValteRix.bluetoothdevicemanager.Radio;
import com.ValteRix.bluetoothdevicemanager.db.Table.BtHistory_table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static android.bluetooth.BluetoothClass.Device.*;
import static android.bluetooth.BluetoothDevice.*;

/** Scan discovers, lists, pairs and records history. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    private Scan start() {
        Radio.power(true);
        return Robolectric.buildActivity(Scan.class).setup().get();
    }

    /**
     * Returns the label of the row's pair button, Pair or Unpair.
     */
    private static String button(RecyclerView list, int position) {
        return Radio.text(Radio.row(list, position), R.id.pair_btn);
    }

    @Test
    public void listsFoundDevicesOncePairsAndStoresHistory() {
        Scan scan = start();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        BluetoothDevice headset = Radio.device("00:11:22:33:44:55", "Headset",
                AUDIO_VIDEO_HEADPHONES, BOND_NONE);
        Radio.found(headset);
        // The headset is found twice and an unnamed phone once, yet only one row appears. Repeats
        // and null names are both left out.
        Radio.found(headset);
        Radio.found(Radio.device("00:11:22:33:44:66", null, PHONE_SMART, BOND_NONE));
        RecyclerView list = scan.findViewById(R.id.myrecycler);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = Radio.row(list, 0);
        assertEquals("Headset", Radio.text(row, R.id.name_bt));
        // The headphone class maps to the headphone icon, and the history row later records type
        // headphone.
        assertEquals(R.drawable.ic_headphone_symbol, Radio.icon(row, R.id.image_device));
        assertEquals("Pair", button(list, 0));
        // The tap bonds at once. The following broadcasts open and then close the pairing dialog
        // and toast Paired.
        row.findViewById(R.id.pair_btn).performClick();
        assertEquals(BOND_BONDED, headset.getBondState());
        Radio.bond(headset, BOND_NONE, BOND_BONDING);
        Dialog pairing = ShadowDialog.getLatestDialog();
        assertTrue(pairing.isShowing());
        Radio.bond(headset, BOND_BONDING, BOND_BONDED);
        assertFalse(pairing.isShowing());
        assertEquals("Paired", ShadowToast.getTextOfLatestToast());
        List<BtHistory_table> rows = Radio.history();
        // One bond gives one history row, keyed by the headset's address.
        assertEquals(1, rows.size());
        assertEquals("00:11:22:33:44:55", rows.get(0).getBt_address());
        assertEquals("headphone", rows.get(0).getDevice_type());
        // After bonding, the same row's button reads Unpair.
        assertEquals("Unpair", button(list, 0));
    }

    @Test
    public void bluetoothOffShowsToastAndDoesNotDiscover() {
        Radio.power(false);
        // This only builds the activity. With the radio off, discovery must not start and a
        // Bluetooth not On toast must appear.
        Robolectric.buildActivity(Scan.class).setup();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Bluetooth not On"));
    }

    @Test
    public void iconFollowsDeviceClassAndButtonFollowsBondState() {
        Scan scan = start();
        // Four device classes map to four icons, in the order the devices were found. The toy gets
        // the games icon, and the bonded laptop's button reads Unpair.
        Radio.found(Radio.device("00:00:00:00:00:01", "Laptop", COMPUTER_LAPTOP, BOND_BONDED));
        Radio.found(Radio.device("00:00:00:00:00:02", "Phone", PHONE_SMART, BOND_NONE));
        Radio.found(Radio.device("00:00:00:00:00:03", "Watch", WEARABLE_WRIST_WATCH, BOND_NONE));
        Radio.found(Radio.device("00:00:00:00:00:04", "Toy", TOY_ROBOT, BOND_NONE));
        RecyclerView list = scan.findViewById(R.id.myrecycler);
        assertEquals(R.drawable.ic_laptop, Radio.icon(Radio.row(list, 0), R.id.image_device));
        assertEquals(R.drawable.ic_baseline_local_phone_24, Radio.icon(Radio.row(list, 1), R.id.image_device));
        assertEquals(R.drawable.ic_smart_watch, Radio.icon(Radio.row(list, 2), R.id.image_device));
        assertEquals(R.drawable.ic_baseline_games_24, Radio.icon(Radio.row(list, 3), R.id.image_device));
        assertEquals("Unpair", button(list, 0));
        assertEquals("Pair", button(list, 1));
    }

    @Test
    public void pairingAKnownNameUpdatesItsDateAndANewNameAddsARow() {
        Radio.power(true);
        // Two rows are seeded, one named Laptop at a different address from the laptop found
        // later.
        Radio.store("Laptop", "00:00:00:00:00:01", "2020/01/01  00:00:00", "laptop");
        Radio.store("Other", "00:00:00:00:00:05", "2020/01/01  00:00:00", "laptop");
        Scan scan = start();
        BluetoothDevice laptop = Radio.device("00:00:00:00:00:09", "Laptop", COMPUTER_LAPTOP, BOND_NONE);
        BluetoothDevice watch = Radio.device("00:00:00:00:00:03", "Watch", WEARABLE_WRIST_WATCH, BOND_NONE);
        Radio.found(laptop);
        Radio.found(watch);
        RecyclerView list = scan.findViewById(R.id.myrecycler);
        // Row 0 is the laptop and row 1 the watch. Each is tapped and then taken through BONDING
        // to BONDED.
        for (int i = 0; i < 2; i++) {
            BluetoothDevice device = i == 0 ? laptop : watch;
            Radio.row(list, i).findViewById(R.id.pair_btn).performClick();
            Radio.bond(device, BOND_NONE, BOND_BONDING);
            Radio.bond(device, BOND_BONDING, BOND_BONDED);
        }
        List<BtHistory_table> rows = Radio.history();
        // The Laptop row is matched by name, so it keeps its stored address but gets a fresh date.
        // Other keeps its seeded timestamp, and Watch adds a third row at the end with type watch.
        assertEquals(3, rows.size());
        assertEquals("00:00:00:00:00:01", rows.get(0).getBt_address());
        assertFalse(rows.get(0).getDate_connected().startsWith("2020"));
        assertTrue(rows.get(1).getDate_connected().startsWith("2020"));
        assertEquals("Watch", rows.get(2).getBt_name());
        assertEquals("watch", rows.get(2).getDevice_type());
    }

    @Test
    public void tapOnPairedDeviceUnpairsWithoutHistory() {
        Scan scan = start();
        BluetoothDevice phone = Radio.device("00:00:00:00:00:02", "Phone", PHONE_SMART, BOND_BONDED);
        Radio.found(phone);
        // Tapping a bonded device's row unbonds it. The BONDED to NONE broadcast toasts Unpaired
        // and writes no history.
        Radio.row(scan.findViewById(R.id.myrecycler), 0).findViewById(R.id.pair_btn).performClick();
        assertEquals(BOND_NONE, phone.getBondState());
        Radio.bond(phone, BOND_BONDED, BOND_NONE);
        assertEquals("Unpaired", ShadowToast.getTextOfLatestToast());
        assertTrue(Radio.history().isEmpty());
    }

    @Test
    public void filterDialogCloseButtonAndBack() {
        Scan scan = start();
        // The filter dialog closes from done. The close view then stops discovery, toasts
        // Discovery Stop and hides the progress overlay.
        scan.findViewById(R.id.filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        assertTrue(filter.isShowing());
        filter.findViewById(R.id.done).performClick();
        assertFalse(filter.isShowing());
        scan.findViewById(R.id.close).performClick();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertEquals("Discovery Stop", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, scan.findViewById(R.id.progresslayout).getVisibility());
        scan.onBackPressed();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void backFinishesWhenTheLoadedInterstitialFailsToShow() {
        Scan scan = start();
        // Pending main-thread work runs before the failing interstitial is set, and again after
        // back, before finishing is checked.
        Radio.idle();
        scan.setMInterstitialAd(Radio.failingAd());
        scan.onBackPressed();
        Radio.idle();
        assertTrue(scan.isFinishing());
    }
}
