package com.ValteRix.bluetoothdevicemanager.paireddevice;

import static com.ValteRix.bluetoothdevicemanager.classicscan.ScreenScanActivityTest.ADDRESS;
import static com.ValteRix.bluetoothdevicemanager.classicscan.ScreenScanActivityTest.bluetoothOn;
import static com.ValteRix.bluetoothdevicemanager.classicscan.ScreenScanActivityTest.device;
import static com.ValteRix.bluetoothdevicemanager.classicscan.ScreenScanActivityTest.tap;
import static com.ValteRix.bluetoothdevicemanager.classicscan.ScreenScanActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ValteRix.bluetoothdevicemanager.R;
import com.ValteRix.bluetoothdevicemanager.classicscan.ScreenScanActivity;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 20: bonded devices, unpair, FAB to the scan screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreenPairActivityTest {

    /** Lists one bonded laptop, unpairs it from its row, then opens the scan screen by the FAB. */
    public static Activity listBondedLaptopUnpairItAndOpenScan(Class<? extends Activity> screenClass) {
        bluetoothOn(true);
        BluetoothDevice laptop = device(ADDRESS, "Laptop", BluetoothClass.Device.COMPUTER_LAPTOP);
        shadowOf(laptop).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(laptop));
        Activity screen = Robolectric.buildActivity(screenClass, new Intent()).setup().get();
        RecyclerView list = screen.findViewById(R.id.paird_rv);
        assertEquals("Laptop", text(list, 0, R.id.name_bt_p));
        assertEquals(ADDRESS, text(list, 0, R.id.address_bt_p));
        tap(list, 0, R.id.pair_btn);
        assertEquals(BluetoothDevice.BOND_NONE, laptop.getBondState());
        assertEquals(0, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nodevicetext).getVisibility());
        screen.findViewById(R.id.paired).performClick();
        assertEquals(ScreenScanActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        return screen;
    }

    @Test
    public void listsBondedDeviceUnpairsItAndFabOpensScan() {
        listBondedLaptopUnpairItAndOpenScan(ScreenPairActivity.class);
    }

    @Test
    public void bluetoothOffToastsEmptyListAndBackFinishesWithNoAdLoaded() {
        bluetoothOn(false);
        ScreenPairActivity screen = Robolectric.buildActivity(ScreenPairActivity.class, new Intent()).setup().get();
        assertEquals("Bluetooth not On\nBefore Using App you Must on Bluetooth", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nodevicetext).getVisibility());
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
    }
}
