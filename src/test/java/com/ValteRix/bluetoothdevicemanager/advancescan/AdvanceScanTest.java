/*
 * Covers the advanced scan screen with the radio switched on before each test. Tests check that
 * classic and LE results go to separate lists, that a classic row opens the details screen with
 * its extras, and that the two tiles swap which list is visible. They also check that Bluetooth
 * turning off finishes the screen with result 1, and that back still finishes when a loaded
 * interstitial fails to show.
 */
package com.ValteRix.bluetoothdevicemanager.advancescan;

import static com.ValteRix.bluetoothdevicemanager.Radio.device;
import static com.ValteRix.bluetoothdevicemanager.Radio.failingAd;
import static com.ValteRix.bluetoothdevicemanager.Radio.found;
import static com.ValteRix.bluetoothdevicemanager.Radio.leFound;
import static com.ValteRix.bluetoothdevicemanager.Radio.power;
import static com.ValteRix.bluetoothdevicemanager.Radio.radioOn;
import static com.ValteRix.bluetoothdevicemanager.Radio.row;
import static com.ValteRix.bluetoothdevicemanager.Radio.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ValteRix.bluetoothdevicemanager.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** AdvanceScan. */
@RunWith(RobolectricTestRunner.class)
public class AdvanceScanTest {

    @Before
    public void setUp() {
        radioOn();
    }

    @Test
    public void splitsClassicAndLeResultsAndOpensDetailsOfARow() {
        AdvanceScan scan = Robolectric.buildActivity(AdvanceScan.class, new Intent()).setup().get();
        // The classic result arrives through found and the LE result through leFound, so each list
        // should end up with exactly one row.
        found(device("00:11:22:33:44:01", "Phone", 0x40020C, BluetoothDevice.BOND_NONE), -50);
        leFound(device("00:11:22:33:44:02", "Tag", 0x0, BluetoothDevice.BOND_NONE), -70);
        // Five seconds of looper time let posted list updates run before the adapters are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        RecyclerView classic = scan.findViewById(R.id.unknownList);
        // Going by these assertions, unknownList holds classic results and knownList holds LE
        // results.
        RecyclerView le = scan.findViewById(R.id.knownList);
        assertEquals(1, classic.getAdapter().getItemCount());
        assertEquals(1, le.getAdapter().getItemCount());
        // The first tap unlocks and opens the selected row; later taps open it directly.
        for (int tap = 0; tap < 2; tap++) {
            row(classic, 0).findViewById(R.id.mainlayout).performClick();
            Intent details = shadowOf(scan).getNextStartedActivity();
            assertEquals(AdvanceScanDetails.class.getName(), details.getComponent().getClassName());
            assertEquals("00:11:22:33:44:01", details.getStringExtra("mac"));
            assertEquals("Phone", details.getStringExtra("name"));
            // The -50 given to found is carried through to the rssi extra unchanged.
            assertEquals(-50, details.getIntExtra("rssi", 0));
            assertTrue(details.hasExtra("type"));
        }
    }

    @Test
    public void tilesSwitchBetweenTheTwoLists() {
        AdvanceScan scan = Robolectric.buildActivity(AdvanceScan.class, new Intent()).setup().get();
        // The unspecifieddevicescan tile shows the LE list and the searchnormaldevices tile shows
        // the classic list; 300 ms of looper time lets any posted visibility change run.
        scan.findViewById(R.id.unspecifieddevicescan).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, scan.findViewById(R.id.knownList).getVisibility());
        assertEquals(View.INVISIBLE, scan.findViewById(R.id.unknownList).getVisibility());
        scan.findViewById(R.id.searchnormaldevices).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.INVISIBLE, scan.findViewById(R.id.knownList).getVisibility());
        assertEquals(View.VISIBLE, scan.findViewById(R.id.unknownList).getVisibility());
    }

    @Test
    public void bluetoothTurningOffFinishesWithResultOne() {
        AdvanceScan scan = Robolectric.buildActivity(AdvanceScan.class, new Intent()).setup().get();
        // The adapter is powered off before the state broadcast, so the screen sees both agree on
        // STATE_OFF.
        power(false);
        send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertTrue(scan.isFinishing());
        // A result code of 1 is what the caller receives when Bluetooth goes off.
        assertEquals(1, shadowOf(scan).getResultCode());
    }

    @Test
    public void backFinishesWhenTheLoadedInterstitialFailsToShow() {
        AdvanceScan scan = Robolectric.buildActivity(AdvanceScan.class, new Intent()).setup().get();
        // Setup's pending work runs first. A failing interstitial is then installed, and back must
        // still finish the screen once the looper runs again.
        shadowOf(Looper.getMainLooper()).idle();
        scan.setMInterstitialAd(failingAd());
        scan.findViewById(R.id.back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scan.isFinishing());
    }
}
