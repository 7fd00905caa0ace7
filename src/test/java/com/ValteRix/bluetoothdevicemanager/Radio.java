/*
 * Test helpers that drive the Bluetooth screens through Robolectric shadows. They switch the
 * adapter and location state, grant permissions, build remote devices, and send discovery, LE scan
 * and bond broadcasts. They also lay out list rows, tap views, read started intents, store and
 * read the Room history, and supply a failing interstitial ad. Every helper that delivers
 * something (send, leFound, tap) then idles the main looper for 100 ms, so receivers and posted
 * work have run before the caller asserts. All members are static, and the class cannot be
 * instantiated.
 */
package com.ValteRix.bluetoothdevicemanager;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ValteRix.bluetoothdevicemanager.db.MyDatabase;
import com.ValteRix.bluetoothdevicemanager.db.Table.BtHistory_table;
import com.ValteRix.bluetoothdevicemanager.utils.AppAdsOpenManager;
import com.ValteRix.bluetoothdevicemanager.utils.Constants;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

/** The radio the screens talk to: Robolectric's Bluetooth shadows and the broadcasts they send; rows of the lists, taps, opened screens and the stored history. */
public final class Radio {
    /**
     * A fixed address for tests to pass to device.
     */
    public static final String ADDRESS = "00:11:22:33:44:55";

    public static void power(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    /** The location setting (also Settings.Secure.LOCATION_MODE) and the GPS and network providers. */
    public static void location(boolean on) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // All three are set together, so code that checks the overall setting and code that checks
        // a single provider see the same state.
        shadowOf(lm).setLocationEnabled(on);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /** Location and Bluetooth permissions granted, location on. */
    public static void allowScans() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants both location permissions and both Bluetooth permissions.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        location(true);
    }

    /** Scans allowed, Bluetooth on, no unlock or selection left over. */
    public static void radioOn() {
        allowScans();
        power(true);
        // These are static fields. A value left by an earlier test in the same class loader would
        // otherwise carry into the next one.
        Constants.unlocked = false;
        AppAdsOpenManager.statusA = false;
    }

    /** A remote device whose createBond/removeBond take effect. */
    public static BluetoothDevice device(String address, String name, int deviceClass, int bond) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(bond);
        // Makes the shadow's createBond report success.
        shadowOf(device).setCreatedBond(true);
        shadowOf(device).setBluetoothClass(new BluetoothClass(deviceClass));
        return device;
    }

    /** The adapter's bonded devices, in this order. */
    public static void bonded(BluetoothDevice... devices) {
        // LinkedHashSet keeps the argument order and drops duplicates.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<>(Arrays.asList(devices)));
    }

    public static void found(BluetoothDevice device) {
        // Uses a fixed signal strength of -60 when the test does not care about it.
        found(device, -60);
    }

    /** The system's discovery broadcast for one device. */
    public static void found(BluetoothDevice device, int rssi) {
        send(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_NAME, device.getName())
                .putExtra(BluetoothDevice.EXTRA_CLASS, device.getBluetoothClass())
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi));
    }

    /** One LE advertisement, delivered to every running LE scan. */
    public static void leFound(BluetoothDevice device, int rssi) {
        for (BluetoothAdapter.LeScanCallback callback
                : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            // Each callback gets an empty scan record. The idle afterwards runs anything the
            // callbacks posted.
            callback.onLeScan(device, rssi, new byte[0]);
        }
        idle();
    }

    public static void bond(BluetoothDevice device, int previous, int state) {
        // The shadow's state is set before the broadcast, so a receiver that reads getBondState
        // agrees with the extras.
        shadowOf(device).setBondState(state);
        send(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state));
    }

    public static void send(Intent intent) {
        // sendBroadcast only queues delivery; idle runs the receivers.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    public static void idle() {
        // Advances the looper clock by 100 ms, running tasks that are due within that window as
        // well as immediate ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The row at position, laid out. */
    public static View row(RecyclerView list, int position) {
        // A fixed 1000 x 4000 size lets the layout manager bind rows. A position outside the
        // laid-out area returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    public static int icon(View row, int id) {
        // Returns the resource id the row's drawable was created from, for comparison with
        // R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the view, then lets the screen or list react. */
    public static void tap(View view) {
        view.performClick();
        idle();
    }

    /** The next intent the screen started, past the permission controller's own. */
    public static Intent opened(Activity screen) {
        Intent i;
        do {
            i = shadowOf(screen).getNextStartedActivity();
        } while (i != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction()));
        return i;
    }

    /** A stored pairing, as the history screens read it. */
    public static void store(String name, String address, String date, String type) {
        // Writes through the same singleton database and DAO the history screens use.
        MyDatabase.getInstance(RuntimeEnvironment.getApplication()).dao()
                .insertRecord(new BtHistory_table(name, address, date, type));
    }

    public static List<BtHistory_table> history() {
        return MyDatabase.getInstance(RuntimeEnvironment.getApplication()).dao().getAllRecords();
    }

    /** A loaded interstitial whose show fails, reported the way the SDK reports it: after show returns. */
    public static InterstitialAd failingAd() {
        return new InterstitialAd() {
            private FullScreenContentCallback callback;

            @Override
            public void show(Activity activity) {
                // The failure is posted, not called directly, so it reaches the callback only on
                // the next idle, after show has returned. A callback must be set before that post
                // runs.
                new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToShowFullScreenContent(
                        new AdError(0, "The ad failed to show.", "com.google.android.gms.ads")));
            }

            @Override
            public FullScreenContentCallback getFullScreenContentCallback() {
                return callback;
            }

            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
                callback = fullScreenContentCallback;
            }
        };
    }

    /**
     * Holds only static helpers.
     */
    private Radio() {
    }
}
