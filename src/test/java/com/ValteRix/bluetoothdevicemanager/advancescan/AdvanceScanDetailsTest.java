/*
 * Drives the advanced-scan details screen, opened the way the list opens it. Setup turns the radio
 * on and builds one classic smartphone device. It stores that device in AppAdsOpenManager's static
 * selection fields and passes mac, name, rssi and type as intent extras. Tests check the shown
 * fields, RSSI updates from later scan results, the pair and find buttons, and that leaving the
 * screen stops discovery and the bond receiver. The static fields are assigned before
 * buildActivity so they are already set when setup() creates the screen.
 */
package com.ValteRix.bluetoothdevicemanager.advancescan;

import static com.ValteRix.bluetoothdevicemanager.Radio.bond;
import static com.ValteRix.bluetoothdevicemanager.Radio.device;
import static com.ValteRix.bluetoothdevicemanager.Radio.found;
import static com.ValteRix.bluetoothdevicemanager.Radio.radioOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ValteRix.bluetoothdevicemanager.R;
import com.ValteRix.bluetoothdevicemanager.Radio;
import com.ValteRix.bluetoothdevicemanager.finddevice.LostDeviceDetails;
import com.ValteRix.bluetoothdevicemanager.utils.AppAdsOpenManager;
import com.ValteRix.bluetoothdevicemanager.utils.CustomeDevices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** AdvanceScanDetails, opened the way AdvanceScan opens it for a selected row. */
@RunWith(RobolectricTestRunner.class)
public class AdvanceScanDetailsTest {
    /**
     * One address is shared by the device, the intent extra and the find-intent assertion, so
     * every check refers to the same device.
     */
    private static final String MAC = "00:11:22:33:44:01";
    private BluetoothDevice phone;
    private ActivityController<AdvanceScanDetails> controller;
    private AdvanceScanDetails details;

    @Before
    public void setUp() {
        radioOn();
        // Smartphone, phone major class, telephony service.
        phone = device(MAC, "Phone", 0x40020C, BluetoothDevice.BOND_NONE);
        // The selection's RSSI of -50 matches the rssi extra, so both sources give the same
        // starting reading.
        CustomeDevices selected = new CustomeDevices(phone, -50, false);
        AppAdsOpenManager.selectCustomeDevice = selected;
        AppAdsOpenManager.bluetoothDevice = phone;
        // These extras are the same four that AdvanceScanTest checks on the intent it opens.
        controller = Robolectric.buildActivity(AdvanceScanDetails.class, new Intent()
                .putExtra("mac", MAC).putExtra("name", "Phone").putExtra("rssi", -50)
                .putExtra("type", BluetoothDevice.DEVICE_TYPE_CLASSIC)).setup();
        details = controller.get();
    }

    /**
     * Looks the id up from the window's decor view and returns its text through Radio.text.
     */
    private String text(int id) {
        return Radio.text(details.getWindow().getDecorView(), id);
    }

    @Test
    public void showsTheDeviceAndFollowsLaterScanResults() {
        assertEquals("Phone", text(R.id.dInfo2));
        assertEquals(MAC, text(R.id.dInfo4));
        assertEquals("Smartphone", text(R.id.dInfo6));
        assertEquals("Phone", text(R.id.dInfo8));
        assertEquals("Unbonded", text(R.id.dInfo12));
        // The first reading of -50 shows as 1m.
        assertEquals("-50", text(R.id.rssiInfo8));
        assertEquals("1m", text(R.id.rssiInfo10));
        found(phone, -80);
        // After a later result at -80, rssiInfo4 keeps the first reading of -50, rssiInfo8 shows
        // -80 and the distance becomes 5m.
        assertEquals("-50", text(R.id.rssiInfo4));
        assertEquals("-80", text(R.id.rssiInfo8));
        assertEquals("5m", text(R.id.rssiInfo10));
    }

    @Test
    public void pairButtonBondsAndTheBondBroadcastShowsServices() {
        details.findViewById(R.id.pairDevice).performClick();
        // Idling lets the posted snackbar reach the decor view before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BluetoothDevice.BOND_BONDED, phone.getBondState());
        TextView snack = details.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Effect May Take Time, Please Wait", snack.getText().toString());
        // The test expects "Paired" and the TELEPHONY service text only after this BONDING to
        // BONDED broadcast, not straight after the click.
        bond(phone, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_BONDED);
        assertEquals("Paired", text(R.id.txt_pair_device));
        assertEquals("TELEPHONY", text(R.id.scan_rec_info));
    }

    @Test
    public void findOpensLostDeviceDetailsForTheDevice() {
        details.findViewById(R.id.findDevice).performClick();
        Intent find = shadowOf(details).getNextStartedActivity();
        assertEquals(LostDeviceDetails.class.getName(), find.getComponent().getClassName());
        assertEquals(MAC, find.getStringExtra("mac"));
    }

    @Test
    public void leavingStopsTheScanUntilResumeAndTheBondReceiverAtDestroy() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Discovery is already running right after setup, so the screen starts it on its own.
        assertTrue(adapter.isDiscovering());
        controller.pause();
        assertFalse(adapter.isDiscovering());
        // While paused, a result at -80 leaves rssiInfo8 at -50, which shows scan results are
        // ignored until resume.
        found(phone, -80);
        assertEquals("-50", text(R.id.rssiInfo8));
        controller.resume();
        found(phone, -80);
        assertEquals("-80", text(R.id.rssiInfo8));
        controller.pause().stop().destroy();
        // A bond change after destroy must raise no toast, which shows the bond receiver has been
        // unregistered.
        bond(phone, BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_NONE);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
