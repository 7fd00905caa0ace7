/*
 * Robolectric tests for the find-device screen LostDevice. Each test turns the radio on and builds
 * the activity. It then feeds found devices through the Radio helpers and advances the main looper
 * so queued list updates run. Finally it reads rows of the pairedDeviceList RecyclerView. The
 * tests check the shown name, distance text and signal icon, the intent started when a row is
 * tapped, the paired suffix on bonded names, and that back still finishes when the loaded
 * interstitial cannot show.
 */
package com.ValteRix.bluetoothdevicemanager.finddevice;

import static com.ValteRix.bluetoothdevicemanager.Radio.bonded;
import static com.ValteRix.bluetoothdevicemanager.Radio.device;
import static com.ValteRix.bluetoothdevicemanager.Radio.failingAd;
import static com.ValteRix.bluetoothdevicemanager.Radio.found;
import static com.ValteRix.bluetoothdevicemanager.Radio.icon;
import static com.ValteRix.bluetoothdevicemanager.Radio.leFound;
import static com.ValteRix.bluetoothdevicemanager.Radio.radioOn;
import static com.ValteRix.bluetoothdevicemanager.Radio.row;
import static com.ValteRix.bluetoothdevicemanager.Radio.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.ValteRix.bluetoothdevicemanager.R;
import com.ValteRix.bluetoothdevicemanager.utils.Constants;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** LostDevice (find device). */
@RunWith(RobolectricTestRunner.class)
public class LostDeviceTest {
    /**
     * Each test gets a fresh activity and its list. The bonded-device tests replace both, because
     * their devices must be bonded before the activity is created.
     */
    private LostDevice lost;
    private RecyclerView list;

    @Before
    public void setUp() {
        // The radio is switched on before setup, so the activity is built with Bluetooth enabled.
        radioOn();
        lost = Robolectric.buildActivity(LostDevice.class, new Intent()).setup().get();
        list = lost.findViewById(R.id.pairedDeviceList);
    }

    /**
     * Returns the drawable id shown in a row's signal icon, read through Radio.icon.
     */
    private int signalIcon(int position) {
        return icon(row(list, position), R.id.iconsignal);
    }

    @Test
    public void listsDevicesWithRangeAndOpensDetailsOfARow() {
        // One classic discovery result with RSSI -65. The five-second idle lets delayed list
        // refreshes run before any row is read.
        found(device("00:11:22:33:44:01", "Phone", 0x40020C, BluetoothDevice.BOND_NONE), -65);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Phone", text(row(list, 0), R.id.deviceName));
        // An RSSI of -65 is expected to render as 2m and the strongest signal icon.
        assertEquals("2m", text(row(list, 0), R.id.devicemeterValue));
        assertEquals(R.drawable.signal5, signalIcon(0));
        row(list, 0).findViewById(R.id.mainLayout).performClick();
        // Tapping the row must start LostDeviceDetails carrying both the address and the same RSSI
        // the scan reported, -65.
        Intent details = shadowOf(lost).getNextStartedActivity();
        assertEquals(LostDeviceDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("00:11:22:33:44:01", details.getStringExtra("mac"));
        assertEquals(-65, details.getIntExtra("rssi", 0));
    }

    @Test
    public void listsBondedDevices() {
        bonded(device("00:11:22:33:44:09", "Watch", 0x000704, BluetoothDevice.BOND_BONDED));
        // The activity is rebuilt after bonded() so the new one sees the bonded watch at creation.
        // The activity from setUp is left unused.
        lost = Robolectric.buildActivity(LostDevice.class, new Intent()).setup().get();
        list = lost.findViewById(R.id.pairedDeviceList);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Watch (paired)", text(row(list, 0), R.id.deviceName));
    }

    @Test
    public void anUnnamedBondedDeviceIsMarkedPairedOnce() {
        bonded(device("00:11:22:33:44:08", null, 0x000704, BluetoothDevice.BOND_BONDED));
        lost = Robolectric.buildActivity(LostDevice.class, new Intent()).setup().get();
        list = lost.findViewById(R.id.pairedDeviceList);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A null name becomes Unknown Device followed by a number in parentheses. The pattern
        // allows exactly one (paired) suffix, so a name marked twice fails.
        assertTrue(text(row(list, 0), R.id.deviceName).matches("Unknown Device \\(\\d+\\) \\(paired\\)"));
    }

    @Test
    public void signalIconFollowsRssiOnceUnlocked() {
        // This static flag is set before the LE results arrive and is not reset in this class.
        Constants.unlocked = true;
        // The values straddle band edges. -59 gives signal5 while -60 drops to signal4, -75 and
        // -89 both give signal2, and -90 drops to signal1. Rows are expected in the order the
        // devices were found.
        int[] rssi = {-59, -60, -75, -89, -90};
        for (int i = 0; i < rssi.length; i++) {
            leFound(device("00:11:22:33:44:1" + i, "Tag" + i, 0, BluetoothDevice.BOND_NONE), rssi[i]);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.drawable.signal5, signalIcon(0));
        assertEquals(R.drawable.signal4, signalIcon(1));
        assertEquals(R.drawable.signal2, signalIcon(2));
        assertEquals(R.drawable.signal2, signalIcon(3));
        assertEquals(R.drawable.signal1, signalIcon(4));
    }

    @Test
    public void backFinishesWhenTheLoadedInterstitialFailsToShow() {
        // Pending main-thread work runs first, so setup has settled before the ad is swapped in.
        shadowOf(Looper.getMainLooper()).idle();
        // The interstitial fails when shown, so back must fall through to finishing the activity.
        lost.setMInterstitialAd(failingAd());
        lost.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lost.isFinishing());
    }
}
