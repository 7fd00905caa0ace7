/*
 * Robolectric tests for ScreenPairActivity, the bonded-device list. The shared static flow is
 * public so the small-window test can run the same steps against ScreenPairSmallActivity. The flow
 * bonds one laptop, builds the screen and unpairs the laptop from its row. It then waits for the
 * empty-state view and follows the FAB to ScreenScanActivity. A second test covers Bluetooth off.
 */
package com.ValteRix.bluetoothdevicemanager.paireddevice;

import static com.ValteRix.bluetoothdevicemanager.Radio.ADDRESS;
import static com.ValteRix.bluetoothdevicemanager.Radio.bonded;
import static com.ValteRix.bluetoothdevicemanager.Radio.device;
import static com.ValteRix.bluetoothdevicemanager.Radio.power;
import static com.ValteRix.bluetoothdevicemanager.Radio.row;
import static com.ValteRix.bluetoothdevicemanager.Radio.tap;
import static com.ValteRix.bluetoothdevicemanager.Radio.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ValteRix.bluetoothdevicemanager.R;
import com.ValteRix.bluetoothdevicemanager.classicscan.ScreenScanActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** ScreenPairActivity: bonded devices, unpair, FAB to the scan screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreenPairActivityTest {

    /** Lists one bonded laptop, unpairs it from its row, then opens the scan screen by the FAB. */
    public static Activity listBondedLaptopUnpairItAndOpenScan(Class<? extends Activity> screenClass) {
        // Power and bonding come first because the list is read straight after setup.
        power(true);
        BluetoothDevice laptop = device(ADDRESS, "Laptop", BluetoothClass.Device.COMPUTER_LAPTOP,
                BluetoothDevice.BOND_BONDED);
        bonded(laptop);
        Activity screen = Robolectric.buildActivity(screenClass, new Intent()).setup().get();
        RecyclerView list = screen.findViewById(R.id.paird_rv);
        assertEquals("Laptop", text(row(list, 0), R.id.name_bt_p));
        // ADDRESS is the shared Radio constant, and the row must echo it unchanged.
        assertEquals(ADDRESS, text(row(list, 0), R.id.address_bt_p));
        // The row button is pressed through Radio.tap rather than performClick.
        tap(row(list, 0).findViewById(R.id.pair_btn));
        assertEquals(BluetoothDevice.BOND_NONE, laptop.getBondState());
        // Unbonding empties the list at once. The empty-state view is only checked after two
        // seconds of looper time.
        assertEquals(0, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nodevicetext).getVisibility());
        // The view with id paired is the FAB that opens ScreenScanActivity.
        screen.findViewById(R.id.paired).performClick();
        assertEquals(ScreenScanActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The activity is returned so a caller can inspect it further, such as its window width.
        return screen;
    }

    @Test
    public void listsBondedDeviceUnpairsItAndFabOpensScan() {
        listBondedLaptopUnpairItAndOpenScan(ScreenPairActivity.class);
    }

    @Test
    public void bluetoothOffToastsEmptyListAndBackFinishesWithNoAdLoaded() {
        power(false);
        ScreenPairActivity screen = Robolectric.buildActivity(ScreenPairActivity.class, new Intent()).setup().get();
        // The toast text is matched in full, including the newline between its two sentences.
        assertEquals("Bluetooth not On\nBefore Using App you Must on Bluetooth", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nodevicetext).getVisibility());
        // With no ad loaded, the back view must finish the screen.
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
    }
}
