/*
 * Robolectric tests for Previous, the connection-history screen. History rows are seeded through
 * Radio.store before the activity is built, and discovery is expected to be running right after
 * setup. A found device whose address matches a stored row shows that row's online mark and a pair
 * button labelled by bond state. A tap pairs or unpairs, and bond-state broadcasts drive the
 * progress dialog and the Paired toast. Other tests cover Bluetooth off and an empty history.
 */
package com.ValteRix.bluetoothdevicemanager.previous;

import static android.bluetooth.BluetoothClass.Device.*;
import static android.bluetooth.BluetoothDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.ValteRix.bluetoothdevicemanager.R;
import com.ValteRix.bluetoothdevicemanager.Radio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Previous: history rows, marked by discovery, paired and unpaired from the row. */
@RunWith(RobolectricTestRunner.class)
public class PreviousTest {

    /**
     * This is the row's pair button, which stays hidden until discovery finds that row's device.
     */
    private static Button button(View row) {
        return row.findViewById(R.id.pair_btn_pr);
    }

    @Test
    public void discoveryMarksHistoryRowsAndTheirButtonsPairAndUnpair() {
        Radio.power(true);
        // Three rows are stored. Only the first two addresses are found later, so the third row
        // keeps its button hidden.
        Radio.store("Laptop", "00:00:00:00:00:01", "2024/01/01  10:00:00", "laptop");
        Radio.store("Watch", "00:00:00:00:00:03", "2024/01/02  10:00:00", "watch");
        Radio.store("Gone", "00:00:00:00:00:07", "2024/01/03  10:00:00", "unknown");
        Previous previous = Robolectric.buildActivity(Previous.class).setup().get();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        RecyclerView list = previous.findViewById(R.id.pre_rv);
        assertEquals(3, list.getAdapter().getItemCount());
        View first = Radio.row(list, 0);
        assertEquals("Laptop", Radio.text(first, R.id.name_bt_pr));
        assertEquals(R.drawable.ic_laptop, Radio.icon(first, R.id.image_device_pr));
        assertEquals(View.GONE, button(first).getVisibility());

        // These match the first two stored addresses. The laptop is already bonded and the watch
        // is not, so their buttons read unpair and pair.
        BluetoothDevice laptop = Radio.device("00:00:00:00:00:01", "Laptop", COMPUTER_LAPTOP, BOND_BONDED);
        BluetoothDevice watch = Radio.device("00:00:00:00:00:03", "Watch", WEARABLE_WRIST_WATCH, BOND_NONE);
        Radio.found(laptop);
        Radio.found(watch);
        assertEquals("unpair", button(Radio.row(list, 0)).getText().toString());
        assertEquals(View.VISIBLE, Radio.row(list, 0).findViewById(R.id.online).getVisibility());
        assertEquals("pair", button(Radio.row(list, 1)).getText().toString());
        assertEquals(View.VISIBLE, Radio.row(list, 1).findViewById(R.id.online).getVisibility());
        assertEquals(View.GONE, button(Radio.row(list, 2)).getVisibility());

        // Pairing the watch sets its bond state at once and flips the label to unpair. The later
        // bond broadcasts drive the dialog.
        button(Radio.row(list, 1)).performClick();
        assertEquals(BOND_BONDED, watch.getBondState());
        assertEquals("unpair", button(Radio.row(list, 1)).getText().toString());
        // BONDING shows the latest dialog. BONDED closes it and toasts Paired.
        Radio.bond(watch, BOND_NONE, BOND_BONDING);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Radio.bond(watch, BOND_BONDING, BOND_BONDED);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Paired", ShadowToast.getTextOfLatestToast());
        // Tapping unpair on the bonded laptop clears its bond and flips the label back to pair.
        button(Radio.row(list, 0)).performClick();
        assertEquals(BOND_NONE, laptop.getBondState());
        assertEquals("pair", button(Radio.row(list, 0)).getText().toString());
    }

    @Test
    public void bluetoothOffHidesTheProgressOverlay() {
        Radio.power(false);
        Previous previous = Robolectric.buildActivity(Previous.class).setup().get();
        // With Bluetooth off, the progress overlay must be hidden after setup.
        assertEquals(View.GONE, previous.findViewById(R.id.progresslayout).getVisibility());
    }

    @Test
    public void emptyHistoryShowsTheEmptyState() {
        Radio.power(true);
        Previous previous = Robolectric.buildActivity(Previous.class).setup().get();
        assertEquals(View.VISIBLE, previous.findViewById(R.id.nodevicetext).getVisibility());
        // An empty history shows the empty state at once. The discovery-finished broadcast then
        // hides the progress overlay.
        Radio.send(new android.content.Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertEquals(View.GONE, previous.findViewById(R.id.progresslayout).getVisibility());
    }
}
