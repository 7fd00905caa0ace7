/*
 * Runs repeating Bluetooth scans and gathers their results into one device list that is pushed to
 * a listener. onScanResume registers the broadcast receivers and the A2DP proxy and takes the
 * listeners from the context. The set* flags choose which loops run, and scanStartStatus starts
 * them. Classic discovery, LE scanning and bonded-device polling each reschedule themselves on one
 * Handler. Every hit goes through addBTDevice, which applies the MAC filter and merges into
 * customDevices. Each cycle end marks stale entries and calls scanFinished. scanStopStatus clears
 * the flags before stopping so the classic and LE loops do not requeue.
 */
package com.ValteRix.bluetoothdevicemanager.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;

public class BluetoothUtils {

    /**
     * Set that permissionOption requests below API 31 (S).
     */
    private static final String[] BLE_PERMISSIONS = new String[]{
            Manifest.permission.BLUETOOTH,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    /**
     * Set requested on API 31 (S) and later. Both sets use request code 10.
     */
    private static final String[] ANDROID_12_BLE_PERMISSIONS = new String[]{
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_FINE_LOCATION
    };


    /**
     * Loop selectors. Setting one does not start anything; scanStartStatus reads them at start.
     * classicScanStop and unknownScanStop read them to decide whether to queue the next cycle.
     */
    private boolean CLASSICSCAN, UNKNOWSCAN, PAIREDSCAN;

    /**
     * Null on hardware without Bluetooth. isBluetoothSupported and btEnableStatus report false in
     * that case.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Accumulated results. addBTDevice updates existing entries in place rather than replacing
     * them, and this same list object is what scanFinished receives.
     */
    private ArrayList<CustomeDevices> customDevices = new ArrayList<>();
    public BluetoothA2dp bluetoothA2Dp;
    /**
     * Static, so the A2DP-ready state is shared by all instances. The profile listener and
     * soundBroadcastReceiver write it through setIsA2dpReady.
     */
    private static boolean READYSTATUS;
    public AudioManager audioManager;
    /**
     * Seconds without rediscovery after which btresultProcesses sets an entry's RSSI to
     * Short.MIN_VALUE.
     */
    private int DISABLEDEADLINE = 12;
    /**
     * An empty list disables filtering. Otherwise only hits whose address is listed are kept.
     */
    private ArrayList<String> macFilterList = new ArrayList<>();
    /**
     * Bound to the Looper of the thread that constructs this object, so every scheduled cycle and
     * the list updates it makes run on that thread. Construction on a thread without a Looper
     * throws.
     */
    private Handler threadHandler = new Handler();
    private MediaPlayer player = new MediaPlayer();
    private BluetoothDeviceScanListenere bluetoothDeviceListenerInterface;
    public BluetootScanStateListener bluetootDeviceScanStateListener;
    private Context context;

    public static boolean getIsA2dpReady() {
        return READYSTATUS;
    }



    /**
     * Pauses in milliseconds between the end of one cycle and the start of the next, for the
     * classic, LE and paired loops.
     */
    private long CYCLEPAUSE = 1000L, CYCLEUNKNOWNPAUSE = 1000L, CYCLEPAIREDPAUSE = 1000L;
    /**
     * Active window lengths in milliseconds: classic discovery runs 5 s and an LE scan runs 1 s
     * before it is stopped.
     */
    private long SCANCLASSICCYCLE = 5000L, SCANUNKNOWNCYCLE = 1000L;

    private boolean shouldScan() {
        return CLASSICSCAN || UNKNOWSCAN || PAIREDSCAN;
    }

    /**
     * Empty means every hit is collected. A non-empty value makes both scan callbacks keep only
     * that address and stop the scans on the first match.
     */
    public String macAddressFind = "";

    /**
     * Starts the loops whose flags are set: classic, LE and paired-device polling.
     */
    private void startBluetoothScan() {
        if (shouldScan()) {
            if (CLASSICSCAN) {
                classicScanStart();
            }
            if (UNKNOWSCAN) {
                unknownScanStart();
            }
            if (PAIREDSCAN) {
                scanPairedBluetoothDevice();
            }
        }
    }



    private void stopPairedScanning() {
        // Removes only the queued next poll. A poll already running still queues another, so
        // calling this from inside a poll does not end the loop.
        threadHandler.removeCallbacks(pairedPause);
    }

    /**
     * Copies fresh scan data into the stored entry, so the entry keeps its place in the list. A
     * null or empty scanned name leaves the stored name, so an unnamed hit does not erase a name
     * learned earlier.
     */
    private void updateBluetoothDevice(CustomeDevices scannedDevice, int index) {
        CustomeDevices storedDevice = customDevices.get(index);
        storedDevice.setLASTDISCOVERED(scannedDevice.getLASTDISCOVERED());
        storedDevice.setRSSIID(scannedDevice.getRSSIID());
        storedDevice.setSTATEBOUND(scannedDevice.getSTATEBOUND());
        storedDevice.setBTDevice(scannedDevice.btDevice());
        if (scannedDevice.getDeviceName() != null && !scannedDevice.getDeviceName().isEmpty()) {
            storedDevice.setDeviceName(scannedDevice.getDeviceName());
        }
    }

    public void addBTDevice(CustomeDevices btCustomDevice) {
        // Matching uses CustomeDevices.equals through indexOf. An equal device updates the
        // existing entry, so the list holds at most one entry per equal device.
        if (macFilterList.isEmpty() || macFilterList.contains(btCustomDevice.getMacAddress())) {
            int foundIndex = customDevices.indexOf(btCustomDevice);
            if (foundIndex > -1) {
                updateBluetoothDevice(btCustomDevice, foundIndex);
            } else {
                customDevices.add(btCustomDevice);
            }

        }
    }

    public void addMacFilter(String macAddress) {
        macFilterList.add(macAddress);
    }

    /**
     * On API 31 and later this checks SCAN, CONNECT and fine location; earlier versions check
     * BLUETOOTH, BLUETOOTH_ADMIN and coarse location. Any one missing returns false.
     */
    public boolean allowPermission(Context theContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(theContext, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(theContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(theContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            return true;
        } else {
            if (ContextCompat.checkSelfPermission(theContext, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(theContext, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(theContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            return true;
        }
    }

    /**
     * The result arrives in the activity's onRequestPermissionsResult with request code 10.
     */
    public void permissionOption(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ActivityCompat.requestPermissions(activity, ANDROID_12_BLE_PERMISSIONS, 10);

        } else {
            ActivityCompat.requestPermissions(activity, BLE_PERMISSIONS, 10);

        }
    }

    public void clearDevices() {
        customDevices.clear();
        // Pushes the now empty list so the listener can clear what it shows.
        btresultRefresh();
    }

    /**
     * Returns the live list, so changes the caller makes to it affect filtering at once.
     */
    public ArrayList<String> getMacFilterList() {
        return macFilterList;
    }

    public String getMacAddressFind() {
        return macAddressFind;
    }

    public boolean btEnableStatus() {
        if (bluetoothAdapter == null) {
            return false;
        } else if (!bluetoothAdapter.isEnabled()) {
            return false;
        } else {
            return true;
        }
    }


    public boolean isBluetoothSupported() {
        if (bluetoothAdapter == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Below API 23 (M) this reports enabled without checking. Otherwise it returns true if either
     * the GPS or the network provider is on; a lookup that throws counts as off.
     */
    public boolean locationEnableStatus(Context mycontext) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        LocationManager locationManager = (LocationManager) mycontext.getSystemService(Context.LOCATION_SERVICE);

        boolean gpsEnable = false;
        boolean networkEnable = false;

        try {
            gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }

        try {
            networkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
        }

        return !gpsEnable && !networkEnable ? false : true;


    }

    /**
     * The result listener is dropped first, so the paused component gets no further scanFinished
     * calls. Scanning itself is not stopped here. All unregistrations share one try, so a throw
     * from one skips the ones after it and the proxy close.
     */
    public void onScanPause(Context mycontext) {
        bluetoothDeviceListenerInterface = null;
        context = mycontext;
        try {
            mycontext.unregisterReceiver(blueClassicReceiver);
            mycontext.unregisterReceiver(soundBroadcastReceiver);
            mycontext.unregisterReceiver(blueAdapterStateReceiver);
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, bluetoothA2Dp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (player.isPlaying()) {
            player.stop();
        }
    }

    public void onScanResume(Context mycontext) {
        this.context = mycontext;
        if (mycontext instanceof BluetoothDeviceScanListenere) {
            bluetoothDeviceListenerInterface = (BluetoothDeviceScanListenere) mycontext;
        }
        if (mycontext instanceof BluetootScanStateListener) {
            bluetootDeviceScanStateListener = (BluetootScanStateListener) mycontext;
        }
        // Must be set before getProfileProxy, because onServiceConnected reads audioManager as
        // soon as the proxy binds.
        audioManager = (AudioManager) mycontext.getSystemService(Context.AUDIO_SERVICE);
        try {
            mycontext.registerReceiver(blueClassicReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            // The same receiver is registered with a second filter. Playing-state broadcasts reach
            // it, but only connection-state changes are acted on.
            mycontext.registerReceiver(soundBroadcastReceiver, new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED));
            mycontext.registerReceiver(soundBroadcastReceiver, new IntentFilter(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED));
            mycontext.registerReceiver(blueAdapterStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            bluetoothAdapter.getProfileProxy(mycontext, blueAdapterProfileListener, BluetoothProfile.A2DP);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public interface BluetoothDeviceScanListenere {
        /**
         * Receives the whole shared list each time, not only new devices.
         */
        void scanFinished(ArrayList<CustomeDevices> devices);
    }

    public interface BluetootScanStateListener {
        void offBluetooth();

        void onBluetooth();
    }

    /**
     * Entries are never removed here; stale ones only get Short.MIN_VALUE as their RSSI. The
     * cutoff is now minus DISABLEDEADLINE seconds in epoch milliseconds. With the default 12, an
     * entry last seen 13 s ago is marked and one seen 11 s ago is kept.
     */
    public void btresultProcesses() {

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, -DISABLEDEADLINE);
        long expiredTime = calendar.getTimeInMillis();
        for (int i = 0; i < customDevices.size(); i++) {
            CustomeDevices device = customDevices.get(i);
            if (device.getLASTDISCOVERED() < expiredTime) {
                device.setRSSIID(Short.MIN_VALUE);
            }
        }
    }

    public void btresultRefresh() {
        // Does nothing when no listener is set, for example after onScanPause until the next
        // onScanResume.
        if (bluetoothDeviceListenerInterface != null) {
            bluetoothDeviceListenerInterface.scanFinished(customDevices);
        }
    }

    public void removeMacFilter(String macAddress) {
        macFilterList.remove(macAddress);
    }

    public void scanPairedBluetoothDevice() {
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        if (bondedDevices.size() > 0) {
            for (BluetoothDevice btDevice : bondedDevices) {
                // No signal strength is measured for bonded devices, so they enter with
                // Short.MIN_VALUE, the same value used for stale entries.
                CustomeDevices bondedDevice = new CustomeDevices(btDevice, Short.MIN_VALUE, false);
                // An unnamed device gets back last cycle's marked name from the shared map, so the
                // mark is added only once.
                if (!bondedDevice.getDeviceName().endsWith(" (paired)")) {
                    bondedDevice.setDeviceName(bondedDevice.getDeviceName() + " (paired)");
                }
                bondedDevice.setSTATEBOUND(btDevice.getBondState());
                bondedDevice.setBTDevice(btDevice);
                addBTDevice(bondedDevice);
            }
        }
        btresultProcesses();
        btresultRefresh();
        // Requeues without checking PAIREDSCAN, so this loop ends only through stopPairedScanning,
        // for example via allScanStop.
        threadHandler.postDelayed(pairedPause, CYCLEPAIREDPAUSE);
    }

    public void setDISABLEDEADLINE( int DISABLEDEADLINE) {
        this.DISABLEDEADLINE = DISABLEDEADLINE;
    }

    public void setMacFilterList(ArrayList<String> macFilterList) {
        this.macFilterList = macFilterList;
    }

    public void setIsA2dpReady(boolean isA2dpReady) {
        // Writes the static field, so getIsA2dpReady sees the value from any instance.
        this.READYSTATUS = isA2dpReady;

    }

    public void setCYCLEPAUSE(long CYCLEPAUSE) {
        this.CYCLEPAUSE = CYCLEPAUSE;
    }

    public void setCYCLEUNKNOWNPAUSE(long CYCLEUNKNOWNPAUSE) {
        this.CYCLEUNKNOWNPAUSE = CYCLEUNKNOWNPAUSE;
    }

    public void setCYCLEPAIREDPAUSE(long CYCLEPAIREDPAUSE) {
        this.CYCLEPAIREDPAUSE = CYCLEPAIREDPAUSE;
    }

    public void setSCANCLASSICCYCLE(long SCANCLASSICCYCLE) {
        this.SCANCLASSICCYCLE = SCANCLASSICCYCLE;
    }

    public void setSCANUNKNOWNCYCLE(long SCANUNKNOWNCYCLE) {
        this.SCANUNKNOWNCYCLE = SCANUNKNOWNCYCLE;
    }

    /**
     * A change while the classic loop runs takes effect at its next stop: clearing the flag lets
     * the current window finish but queues no new cycle. Setting it does not start a loop without
     * scanStartStatus.
     */
    public void setCLASSICSCAN(boolean CLASSICSCAN) {
        this.CLASSICSCAN = CLASSICSCAN;
    }

    public void setUNKNOWSCAN(boolean UNKNOWSCAN) {
        this.UNKNOWSCAN = UNKNOWSCAN;
    }

    public void setPAIREDSCAN(boolean PAIREDSCAN) {
        this.PAIREDSCAN = PAIREDSCAN;
    }

    public void setMacAddressFind( String macAddressFind) {
        this.macAddressFind = macAddressFind;
    }

    private BluetoothAdapter.LeScanCallback blueAdapterCallbackScan = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice btDevice, int rssi, byte[] scanRecord) {
            // An empty macAddressFind accepts every device. Otherwise the first matching address
            // ends the current scan windows early, results are pushed at once, and the cycles go on.
            if (macAddressFind.isEmpty()) {
                addBTDevice(new CustomeDevices(btDevice, rssi, true));
            } else if (macAddressFind.equals(btDevice.getAddress())) {
                addBTDevice(new CustomeDevices(btDevice, rssi, true));
                allScanStop();
                btresultRefresh();
            }
        }
    };

    /**
     * Runs once getProfileProxy binds and seeds the ready flag from AudioManager. Later changes
     * come through soundBroadcastReceiver.
     */
    private BluetoothProfile.ServiceListener blueAdapterProfileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.A2DP) {

                bluetoothA2Dp = (BluetoothA2dp) proxy;
                setIsA2dpReady(audioManager.isBluetoothA2dpOn());
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            // Clears the proxy for any profile, since only A2DP is requested.
            bluetoothA2Dp = null;
        }
    };
    /**
     * Passes adapter on and off to the state listener. Intermediate states such as turning on or
     * turning off are ignored.
     */
    private final BroadcastReceiver blueAdapterStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        if (bluetootDeviceScanStateListener != null) {
                            bluetootDeviceScanStateListener.offBluetooth();
                        }
                        break;
                    case BluetoothAdapter.STATE_ON:
                        if (bluetootDeviceScanStateListener != null) {
                            bluetootDeviceScanStateListener.onBluetooth();
                        }
                        break;
                }
            }
        }
    };
    private final BroadcastReceiver blueClassicReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A missing RSSI extra becomes Short.MIN_VALUE. Classic hits are wrapped with
                // false as the third argument, LE hits with true.
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                if (macAddressFind.isEmpty()) {
                    addBTDevice(new CustomeDevices(btDevice, rssi, false));
                } else if (macAddressFind.equals(btDevice.getAddress())) {
                    addBTDevice(new CustomeDevices(btDevice, rssi, false));
                    allScanStop();
                    btresultRefresh();
                }
            }

        }

    };
    /**
     * Keeps READYSTATUS in step with A2DP connections. Connecting and disconnecting states leave
     * it unchanged.
     */
    private BroadcastReceiver soundBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, BluetoothA2dp.STATE_DISCONNECTED);

                if (state == BluetoothA2dp.STATE_CONNECTED) {
                    setIsA2dpReady(true);

                } else if (state == BluetoothA2dp.STATE_DISCONNECTED) {
                    setIsA2dpReady(false);
                }
            }
        }
    };

    /**
     * One classic cycle is classicScanStart, then classicScanRun after SCANCLASSICCYCLE, then this
     * runnable after CYCLEPAUSE. With the defaults that is 5 s on and 1 s off, a 6 s period.
     */
    private Runnable cyclePause = new Runnable() {
        @Override
        public void run() {
            classicScanStart();
        }
    };
    /**
     * LE counterpart of cyclePause: unknownScanStart, then unknownScanRun after SCANUNKNOWNCYCLE,
     * then this after CYCLEUNKNOWNPAUSE. The defaults give 1 s on and 1 s off, a 2 s period.
     */
    private Runnable unknownPause = new Runnable() {
        @Override
        public void run() {
            unknownScanStart();
        }
    };
    /**
     * Paired polling has no active window: one poll, then this after CYCLEPAIREDPAUSE, so by
     * default one poll per second.
     */
    private Runnable pairedPause = new Runnable() {
        @Override
        public void run() {
            scanPairedBluetoothDevice();
        }
    };
    /**
     * Ends a classic window, then ages and pushes the results. classicScanStop queues the next
     * cycle if the flag is still set.
     */
    private Runnable classicScanRun = new Runnable() {
        @Override
        public void run() {
            classicScanStop();
            btresultProcesses();
            btresultRefresh();
        }
    };

    public void classicScanStart() {
        // The result of startDiscovery is not checked. The window timer is queued either way, so
        // the cycle goes on even if discovery did not start.
        bluetoothAdapter.startDiscovery();
        threadHandler.postDelayed(classicScanRun, SCANCLASSICCYCLE);
    }

    public void unknownScanStart() {
        bluetoothAdapter.startLeScan(blueAdapterCallbackScan);
        threadHandler.postDelayed(unknownScanRun, SCANUNKNOWNCYCLE);
    }

    public boolean scanStartStatus() {
        // Returns true in every case. If no flag is set, nothing starts.
        startBluetoothScan();
        return true;
    }

    /**
     * Both pending runnables are removed before cyclePause may be queued again, so repeated calls,
     * such as one from allScanStop during a window, leave at most one cycle queued.
     */
    public void classicScanStop() {
        bluetoothAdapter.cancelDiscovery();
        threadHandler.removeCallbacks(classicScanRun);
        threadHandler.removeCallbacks(cyclePause);
        if (CLASSICSCAN) {
            threadHandler.postDelayed(cyclePause, CYCLEPAUSE);
        }
    }

    private Runnable unknownScanRun = new Runnable() {
        @Override
        public void run() {
            unknownScanStop();
            btresultProcesses();
            btresultRefresh();
        }
    };

    /**
     * Same pattern as classicScanStop for LE. The shared callback object passed to stopLeScan is
     * the one unknownScanStart registered.
     */
    public void unknownScanStop() {
        bluetoothAdapter.stopLeScan(blueAdapterCallbackScan);
        threadHandler.removeCallbacks(unknownScanRun);
        threadHandler.removeCallbacks(unknownPause);
        if (UNKNOWSCAN) {
            threadHandler.postDelayed(unknownPause, CYCLEUNKNOWNPAUSE);
        }
    }

    public boolean scanStopStatus() {
        // Flags must be cleared before allScanStop, otherwise the stop methods would schedule
        // the next cycle again.
        PAIREDSCAN = UNKNOWSCAN = CLASSICSCAN = false;
        allScanStop();
        // Returns false in every case.
        return false;
    }

    /**
     * The scan callbacks call this on a target hit with the flags still set, so the classic and LE
     * cycles restart after their pauses while paired polling stops.
     */
    public void allScanStop() {
        classicScanStop();
        unknownScanStop();
        stopPairedScanning();
    }

    /**
     * Asks only when Bluetooth is off; the answer returns with request code 11. If no activity
     * handles the request, a toast is shown instead.
     */
    public void onBtDevices(final Activity activity) {
        if (!bluetoothAdapter.isEnabled()) {
            try {

                Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(enableBluetoothIntent, 11);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, "Turn on Bluetooth then try again!", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * The dialog cannot be dismissed with back. Yes opens the location settings with request code
     * 12; No shows a toast and closes the dialog.
     */
    public void onLocation(final Activity activity) {

        AlertDialog.Builder alert_box = new AlertDialog.Builder(activity);
        alert_box.setMessage("Your Location Disabled,\nDo you Want to Enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, which) -> {
                    try {
                        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 12);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                })
                .setNegativeButton("No", (dialog, which) -> {
                    Toast.makeText(activity, "You need to turn on Location so you can see nearby Bluetooth Devices!", Toast.LENGTH_LONG).show();
                    dialog.cancel();
                });

        AlertDialog alert = alert_box.create();
        alert.show();
    }

}
