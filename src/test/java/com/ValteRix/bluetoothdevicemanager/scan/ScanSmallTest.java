/*
 * Robolectric test for ScanSmall, the small scan window, run as one flow. It builds the screen
 * with the radio on and checks the scanning dialog and discovery. It reports one laptop twice and
 * pairs it through the row button and bond broadcasts. It then checks the stored history row,
 * cancels discovery from the dialog, and leaves with back.
 */
package com.ValteRix.bluetoothdevicemanager.scan;

import static android.bluetooth.BluetoothClass.Device.*;
import static android.bluetooth.BluetoothDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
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

/** ScanSmall: the small scan window. */
@RunWith(RobolectricTestRunner.class)
public class ScanSmallTest {

    @Test
    public void listsPairsAndStoresHistoryInTheSmallWindow() {
        Radio.power(true);
        ScanSmall scan = Robolectric.buildActivity(ScanSmall.class).setup().get();
        // The scanning dialog is captured now, because the pairing dialog later becomes the latest
        // one. Its cancel button is looked up here at the end.
        Dialog scanning = ShadowDialog.getLatestDialog();
        assertTrue(scanning.isShowing());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        BluetoothDevice laptop = Radio.device("00:00:00:00:00:01", "Laptop", COMPUTER_LAPTOP, BOND_NONE);
        Radio.found(laptop);
        // The laptop is reported twice but listed once.
        Radio.found(laptop);
        RecyclerView list = scan.findViewById(R.id.myrecycler);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = Radio.row(list, 0);
        assertEquals(R.drawable.ic_laptop, Radio.icon(row, R.id.image_device));
        row.findViewById(R.id.pair_btn).performClick();
        assertEquals(BOND_BONDED, laptop.getBondState());
        Radio.bond(laptop, BOND_NONE, BOND_BONDING);
        Dialog pairing = ShadowDialog.getLatestDialog();
        // The pairing dialog must be a ProgressDialog, and it must close when bonding completes.
        assertTrue(pairing instanceof ProgressDialog && pairing.isShowing());
        Radio.bond(laptop, BOND_BONDING, BOND_BONDED);
        assertFalse(pairing.isShowing());
        // Completed bonding writes exactly one history row, with device type laptop.
        List<BtHistory_table> rows = Radio.history();
        assertEquals(1, rows.size());
        assertEquals("laptop", rows.get(0).getDevice_type());
        // Cancel stops discovery, toasts Discovery Stop and closes the scanning dialog.
        scanning.findViewById(R.id.mycancle).performClick();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertEquals("Discovery Stop", ShadowToast.getTextOfLatestToast());
        assertFalse(scanning.isShowing());
        scan.onBackPressed();
        assertTrue(scan.isFinishing());
    }
}
