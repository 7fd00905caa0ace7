/*
 * Checks the behaviour of BluetoothUtils and CustomeDevices under Robolectric: the signal-to-range
 * mapping, the RSSI deadline, in-place updates on rescan, the MAC filter, class and service names,
 * and address-based equality. Most tests build entries from name, address and RSSI values. Tests
 * that need a real BluetoothDevice call radioOn() first and change the device through its
 * Robolectric shadow between scans. BluetoothUtils keeps its list in a private field, so it is
 * read through reflection.
 */
package com.ValteRix.bluetoothdevicemanager.utils;

import static com.ValteRix.bluetoothdevicemanager.Radio.device;
import static com.ValteRix.bluetoothdevicemanager.Radio.radioOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;

import com.ValteRix.bluetoothdevicemanager.bluetoothlib.resolvers.BluetoothClassResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

/** Rules of BluetoothUtils and CustomeDevices. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothUtilsTest {

    @SuppressWarnings("unchecked")
    private static ArrayList<CustomeDevices> devices(BluetoothUtils utils) {
        // The list is private and has no getter, so it is read by field name. The cast is
        // unchecked, so renaming the field or changing its type breaks only at run time.
        return (ArrayList<CustomeDevices>) ReflectionHelpers.getField(utils, "customDevices");
    }

    @Test
    public void rangeFollowsRssiWithExclusiveBounds() {
        // Each RSSI sits on or just inside a band edge. -39 maps to "0.5m" while -40 already maps
        // to "1m", so every bound excludes its edge value. Anything from -90 down reads "6+ m".
        int[] rssi = {-39, -40, -60, -70, -75, -80, -85, -90};
        String[] range = {"0.5m", "1m", "2m", "3m", "4m", "5m", "6m", "6+ m"};
        for (int i = 0; i < rssi.length; i++) {
            assertEquals(range[i], new CustomeDevices("d", "m", rssi[i], 0).btDistance());
        }
    }

    @Test
    public void entriesNotSeenWithinTheDeadlineLoseTheirRssi() {
        BluetoothUtils utils = new BluetoothUtils();
        CustomeDevices stale = new CustomeDevices("a", "00:00:00:00:00:01", -50, 0);
        CustomeDevices fresh = new CustomeDevices("b", "00:00:00:00:00:02", -60, 0);
        // The entries were last seen 13 s and 11 s ago, so the deadline lies between them. The
        // stale entry's RSSI text becomes "---" and the fresh one keeps "-60".
        stale.setLASTDISCOVERED(System.currentTimeMillis() - 13000);
        fresh.setLASTDISCOVERED(System.currentTimeMillis() - 11000);
        utils.addBTDevice(stale);
        utils.addBTDevice(fresh);
        utils.btresultProcesses();
        assertEquals("---", stale.getRssiString());
        assertEquals("-60", fresh.getRssiString());
    }

    @Test
    public void aRescannedAddressUpdatesItsEntryInPlace() {
        radioOn();
        BluetoothUtils utils = new BluetoothUtils();
        BluetoothDevice phone = device("00:11:22:33:44:01", "Phone", 0x40020C, BluetoothDevice.BOND_NONE);
        utils.addBTDevice(new CustomeDevices(phone, -80, false));
        CustomeDevices entry = devices(utils).get(0);
        shadowOf(phone).setName("Phone 2");
        shadowOf(phone).setBondState(BluetoothDevice.BOND_BONDED);
        // Same address, but a stronger RSSI, a new name and a new bond state. The list must keep
        // its one original object and overwrite all three values on it rather than add a second
        // entry.
        utils.addBTDevice(new CustomeDevices(phone, -45, true));
        assertEquals(1, devices(utils).size());
        assertSame(entry, devices(utils).get(0));
        assertEquals(-45, entry.getRSSIID());
        assertEquals(BluetoothDevice.BOND_BONDED, entry.getSTATEBOUND());
        assertEquals("Phone 2", entry.getDeviceName());
    }

    @Test
    public void aMacFilterAcceptsOnlyListedAddresses() {
        BluetoothUtils utils = new BluetoothUtils();
        // The filter is set before any device is added, so the entry for address ...:01 is
        // rejected on entry.
        utils.addMacFilter("00:00:00:00:00:02");
        utils.addBTDevice(new CustomeDevices("a", "00:00:00:00:00:01", -50, 0));
        utils.addBTDevice(new CustomeDevices("b", "00:00:00:00:00:02", -50, 0));
        assertEquals(1, devices(utils).size());
        assertEquals("b", devices(utils).get(0).getDeviceName());
    }

    @Test
    public void classAndServiceNames() {
        radioOn();
        assertEquals("Smartphone", BluetoothClassResolver.resolveDeviceClass(0x020C));
        // A keyboard has no name of its own and is shown by its major class.
        assertEquals("Peripheral", BluetoothClassResolver.resolveDeviceClass(0x0540));
        assertEquals("Uncategorized", BluetoothClassResolver.resolveMajorDeviceClass(0x1F00));
        assertEquals("Unknown", BluetoothClassResolver.resolveMajorDeviceClass(0x0A00));
        CustomeDevices headset = new CustomeDevices(
                device("00:11:22:33:44:05", "Headset", 0x240404, BluetoothDevice.BOND_NONE), -50, false);
        assertEquals("Headset", headset.btDeviceClassName());
        assertEquals("Audio/Video", headset.btMajorClassName());
        assertEquals(EnumSet.of(BluetoothEnum.AUDIO, BluetoothEnum.RENDER), headset.btServices());
        // A device with class 0 and an empty name gets the "Unknown" class and no services, and
        // its display name is replaced by a generated "Unknown Device (" text.
        CustomeDevices blank = new CustomeDevices(device("00:11:22:33:44:06", "", 0, BluetoothDevice.BOND_NONE), -50, true);
        assertEquals("Unknown", blank.btDeviceClassName());
        assertEquals(Collections.emptySet(), blank.btServices());
        assertTrue(blank.getDeviceName().startsWith("Unknown Device ("));
    }

    @Test
    public void aDeviceWithoutAClassReadsAsUnknown() {
        radioOn();
        // This device is built from an address alone. With no class set, the class name is
        // "Unknown" and the major name is "Uncategorized".
        CustomeDevices tag = new CustomeDevices(ShadowBluetoothDevice.newInstance("00:11:22:33:44:07"), -50, true);
        assertEquals("Unknown", tag.btDeviceClassName());
        assertEquals("Uncategorized", tag.btMajorClassName());
        assertEquals(Collections.emptySet(), tag.btServices());
    }

    @Test
    public void entriesForOneAddressAreOneHashKey() {
        // Two entries differ in name and RSSI but share an address, and the set keeps only one. So
        // equals and hashCode depend on the address alone.
        assertEquals(1, new HashSet<>(Arrays.asList(new CustomeDevices("a", "00:00:00:00:00:01", -50, 0),
                new CustomeDevices("b", "00:00:00:00:00:01", -60, 0))).size());
    }
}
