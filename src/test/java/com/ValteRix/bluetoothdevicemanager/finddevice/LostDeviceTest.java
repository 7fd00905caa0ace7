package com.ValteRix.bluetoothdevicemanager.finddevice;

import static com.ValteRix.bluetoothdevicemanager.utils.BluetoothUtilsTest.device;
import static com.ValteRix.bluetoothdevicemanager.utils.BluetoothUtilsTest.found;
import static com.ValteRix.bluetoothdevicemanager.utils.BluetoothUtilsTest.leFound;
import static com.ValteRix.bluetoothdevicemanager.utils.BluetoothUtilsTest.radioOn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ValteRix.bluetoothdevicemanager.R;
import com.ValteRix.bluetoothdevicemanager.utils.Constants;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 11: LostDevice (find device). */
@RunWith(RobolectricTestRunner.class)
public class LostDeviceTest {
    private LostDevice lost;
    private RecyclerView list;

    @Before
    public void setUp() {
        radioOn();
        lost = Robolectric.buildActivity(LostDevice.class, new Intent()).setup().get();
        list = lost.findViewById(R.id.pairedDeviceList);
    }

    private View row(int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(position);
    }

    private int signalIcon(int position) {
        ImageView icon = row(position).findViewById(R.id.iconsignal);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsDevicesWithRangeAndOpensDetailsOfARow() {
        found(device("00:11:22:33:44:01", "Phone", 0x40020C), -65);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Phone", ((TextView) row(0).findViewById(R.id.deviceName)).getText().toString());
        assertEquals("2m", ((TextView) row(0).findViewById(R.id.devicemeterValue)).getText().toString());
        assertEquals(R.drawable.signal5, signalIcon(0));
        row(0).findViewById(R.id.mainLayout).performClick();
        Intent details = shadowOf(lost).getNextStartedActivity();
        assertEquals(LostDeviceDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("00:11:22:33:44:01", details.getStringExtra("mac"));
        assertEquals(-65, details.getIntExtra("rssi", 0));
    }

    @Test
    public void listsBondedDevices() {
        BluetoothDevice paired = device("00:11:22:33:44:09", "Watch", 0x000704);
        shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(paired));
        lost = Robolectric.buildActivity(LostDevice.class, new Intent()).setup().get();
        list = lost.findViewById(R.id.pairedDeviceList);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Watch (paired)",
                ((TextView) row(0).findViewById(R.id.deviceName)).getText().toString());
    }

    @Test
    public void signalIconFollowsRssiOnceUnlocked() {
        Constants.unlocked = true;
        int[] rssi = {-59, -60, -75, -89, -90};
        for (int i = 0; i < rssi.length; i++) {
            leFound(device("00:11:22:33:44:1" + i, "Tag" + i, 0), rssi[i]);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.drawable.signal5, signalIcon(0));
        assertEquals(R.drawable.signal4, signalIcon(1));
        assertEquals(R.drawable.signal2, signalIcon(2));
        assertEquals(R.drawable.signal2, signalIcon(3));
        assertEquals(R.drawable.signal1, signalIcon(4));
    }
}
