/*
 * Runs a windowed screen that scans for classic Bluetooth devices, lists the named ones, and pairs
 * or unpairs a device when its row is tapped, recording new pairings in a history database.
 * onCreate builds the views and the scan dialog, registers bondStateReceiver and starts the first
 * scan. discoveryReceiver then fills deviceItems, the list shared with ScanSmallAdapter. A tap
 * reaches onBtnClick, which stores the device's name, address and type in fields and starts or
 * removes the bond. bondStateReceiver reads those fields when the bond completes, so a history
 * record is written only after onBtnClick has run for that same device.
 */
package com.ValteRix.bluetoothdevicemanager.classicscan;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ValteRix.bluetoothdevicemanager.bind.ScanSmallAdapter;

import com.ValteRix.bluetoothdevicemanager.db.Table.BtHistory_table;
import com.ValteRix.bluetoothdevicemanager.listener.ScanListener;
import com.ValteRix.bluetoothdevicemanager.model.ScanModel;

import com.ValteRix.bluetoothdevicemanager.R;
import com.ValteRix.bluetoothdevicemanager.db.MyDatabase;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScreenScanSmallActivity extends AppCompatActivity implements ScanListener {
    public BluetoothAdapter bluetoothAdapter;
    public ArrayAdapter<String> deviceListAdapter;
    public ListView devicesListView;
    /**
     * The same list object is handed to recyclerAdapter, so it is only ever cleared and added to
     * in place, never replaced.
     */
    public ArrayList<ScanModel> deviceItems;
    public ScanSmallAdapter recyclerAdapter;
    public ScanModel currentItem;
    public RecyclerView recyclerView;
    public FloatingActionButton scanButton;
    public ImageView filterButton,backButton,noDeviceIcon;
    public Button cancelButton;
    /**
     * Holds every device reported by discovery, including nameless ones that never reach the
     * visible lists.
     */
    public ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();
    /**
     * Filled by onBtnClick and read by bondStateReceiver when it writes the history row.
     */
    public String deviceName,deviceAddress;
    public MyDatabase database;
    public List<BtHistory_table> savedDevices;
    public Dialog previousScanDialog;
    public ProgressDialog pairingDialog;
    public String deviceType;
    public TextView noDeviceText;
    /**
     * True when the tapped device's address is already in savedDevices; decides between updating
     * and inserting a history row.
     */
    public boolean alreadySaved=false;
    /**
     * Becomes true after the first registration of discoveryReceiver and is not reset here, so
     * later scans reuse that registration.
     */
    public boolean discoveryRegistered=false;
    /**
     * Registered by startDiscovery for discovery broadcasts; turns each found device into a row
     * and closes the scan dialog when discovery ends.
     */
    public final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                foundDevices.add(device);
                // A device without a name stays in foundDevices but gets no row in either list.
                if(device.getName()!=null) {
                    String rowText = device.getName() + "\n" + device.getAddress();

                    deviceListAdapter.add(rowText);
                    currentItem = new ScanModel(device.getName(), device.getAddress(), device);
                    deviceItems.add(currentItem);
                    // The adapter is set again on every found device, and the refresh below
                    // redraws all rows.
                    recyclerView.setAdapter(recyclerAdapter);
                    recyclerAdapter.notifyDataSetChanged();
                    // An item was just added, so the size is at least one here and the empty-state
                    // text and icon are hidden.
                    if (deviceItems.size() == 0) {
                        noDeviceText.setVisibility(View.VISIBLE);
                        noDeviceIcon.setVisibility(View.VISIBLE);
                    }
                    else {
                        noDeviceText.setVisibility(View.GONE);
                        noDeviceIcon.setVisibility(View.GONE);
                    }
                    deviceListAdapter.notifyDataSetChanged();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
                // Discovery also ends after Cancel or a scan-button stop. In those cases the
                // dialog may already be closed before this call.
                previousScanDialog.dismiss();
            }
        }
    };
    /**
     * Registered in onCreate for bond changes of any device, not only the one tapped in this
     * screen.
     */
    public final BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                // Integer.MIN_VALUE is the fallback when an extra is missing; it matches none of
                // the bond states checked below.
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE);
                final int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, Integer.MIN_VALUE);

                // Dialogs must be shown on the UI thread. The
                // isFinishing check and the BadTokenException catch keep a late broadcast from
                // crashing once the window is gone.
                if (state == BluetoothDevice.BOND_BONDING) {
                    ScreenScanSmallActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (!ScreenScanSmallActivity.this.isFinishing()) {
                                try {
                                    pairingDialog=new ProgressDialog(ScreenScanSmallActivity.this);
                                    pairingDialog.setTitle("Pairing...");
                                    pairingDialog.show();
                                } catch (WindowManager.BadTokenException e) {
                                    Log.e("WindowManagerBad ",e.toString());
                                }
                            }
                        }
                    });
                }
                // Only the change from bonding to bonded counts as a new pairing. A
                // device that was already bonded does not create a record. The record takes its
                // name, address and type from the last onBtnClick call, not from the device
                // in the broadcast.
                if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                    showToast(ScreenScanSmallActivity.this,"Paired");
                    ScreenScanSmallActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (!ScreenScanSmallActivity.this.isFinishing()) {
                                //If a progress dialog box has been displayed then its dismissed here.
                                try {
                                    pairingDialog.dismiss();
                                } catch (WindowManager.BadTokenException e) {
                                    Log.e("WindowManagerBad ",e.toString());
                                }
                            }
                        }
                    });

                    // Gives a local timestamp such as year/month/day, two spaces, then
                    // hours:minutes:seconds.
                    String date=new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss", Locale.getDefault()).format(new Date());
                    BtHistory_table savedDevice=new BtHistory_table(deviceName,deviceAddress,date,deviceType);
                    // alreadySaved was set when the row was tapped. An existing row is updated by
                    // device name, and only its date changes.
                    // The row holds the tapped device's details, so another device's bond stores nothing.
                    BluetoothDevice bonded = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    boolean tapped = bonded != null && bonded.getAddress().equals(deviceAddress);
                    if(tapped && alreadySaved){
                        database.dao().update_date(date,deviceName);
                    }
                    else if (tapped) {
                        database.dao().insertRecord(savedDevice);
                        // Reloading the records lets the next onBtnClick see this device as
                        // already saved.
                        savedDevices=database.dao().getAllRecords();
                    }

                } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
                    showToast(ScreenScanSmallActivity.this,"Unpaired");

                } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDING && pairingDialog != null) {
                    // Pairing was rejected or timed out, so the dialog shown at bonding closes.
                    pairingDialog.dismiss();
                }
                // Redraws the rows after every bond broadcast, whatever its state.
                recyclerAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Uses the application context, so the toast holds no reference to the activity window.
     */
    public static void showToast(ScreenScanSmallActivity activity, String message){
        Toast.makeText(activity.getApplicationContext(),message,Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onBtnClick(int position) {
        // The position comes from ScanSmallAdapter and indexes deviceItems, the list that adapter
        // displays.
        BluetoothDevice device = deviceItems.get(position).getDevice();
        // savedDevices is loaded in onCreate and reloaded after each insert, so a device paired
        // earlier in this same screen reads as saved.
        if(savedDevices.size()!=0){
            alreadySaved=false;
            // Compares each stored address with the tapped device's address and stops at the first
            // match.
            for(int i=0;i<savedDevices.size();i++){
                if((savedDevices.get(i).getBt_address()).equals(deviceItems.get(position).getAddress().toString())){
                    alreadySaved=true;
                    break;
                }
            }
        }
        else {
            alreadySaved=false;
        }
        // Maps the device class to a type string. For example, a loudspeaker or microphone class
        // gives "headphone", and any class not listed gives "unknown".
        if(device.getBluetoothClass().getDeviceClass()== BluetoothClass.Device.COMPUTER_LAPTOP){
            deviceType="laptop";
        }
        else if (device.getBluetoothClass().getDeviceClass()==BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES || device.getBluetoothClass().getDeviceClass()==BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE || device.getBluetoothClass().getDeviceClass()==BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER || device.getBluetoothClass().getDeviceClass()==BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE){
            deviceType="headphone";
        }
        else if(device.getBluetoothClass().getDeviceClass()== BluetoothClass.Device.WEARABLE_WRIST_WATCH){
            deviceType="watch";
        }
        else{
            deviceType="unknown";
        }
        // These three fields, with deviceType, are what bondStateReceiver stores once pairing
        // completes.
        deviceName=device.getName();
        deviceAddress=device.getAddress();
        // A tap toggles the bond: a bonded device is unpaired, and any other state starts pairing.
        if(device.getBondState()==BluetoothDevice.BOND_BONDED){
            try {
                // The bond calls go through reflection. Any exception is only printed, so a failed
                // call leaves the bond state as it was and the tap just redraws the list.
                Method m = device.getClass()
                        .getMethod("removeBond", (Class[]) null);
                m.invoke(device, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            Toast.makeText(this,"Paring... \nWait for While",Toast.LENGTH_SHORT).show();
            try {
                Method m = device.getClass()
                        .getMethod("createBond", (Class[]) null);
                m.invoke(device, (Object[]) null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        recyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screenscanactivity);
        // Colours the navigation bar and, with the flag below, the status bar in the app's primary
        // colour.
        getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
        Window window = getWindow();

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        // The mask keeps only the screen-size bits of screenLayout.
        int configSize = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;

        // Each of the five listed size classes fixes the window at 600 by 1200 pixels. Any other
        // value leaves the layout from the theme.
        switch(configSize) {
            case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
                getWindow().setLayout(600, 1200);
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                getWindow().setLayout(600, 1200);
                break;
        }
        database= MyDatabase.getInstance(this);
        // History records are loaded once here. Only a new pairing reloads them.
        savedDevices=database.dao().getAllRecords();
        noDeviceText=findViewById(R.id.nodevicetext);
        noDeviceIcon=findViewById(R.id.icon);
        backButton=findViewById(R.id.back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The dialog is shown as soon as the screen opens and again on every scan. It closes only
        // through Cancel, the end of discovery, or a scan that cannot start with Bluetooth off.
        previousScanDialog =new Dialog(ScreenScanSmallActivity.this);
        previousScanDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        previousScanDialog.setContentView(R.layout.dialogpreviousscan);
        cancelButton=previousScanDialog.findViewById(R.id.mycancle);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel stops a running scan before closing the dialog. The discovery-finished
                // broadcast then dismisses it a second time.
                if(bluetoothAdapter.isDiscovering()){
                    bluetoothAdapter.cancelDiscovery();
                    Toast.makeText(ScreenScanSmallActivity.this,"Discovery Stop",Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(ScreenScanSmallActivity.this,"Not Discovering",Toast.LENGTH_SHORT).show();
                }
                previousScanDialog.dismiss();
            }
        });
        // A touch outside does not close the dialog. It is still cancelable, so the back key can
        // close it.
        previousScanDialog.setCanceledOnTouchOutside(false);
        previousScanDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        previousScanDialog.show();
        //For recycler view
        recyclerView=findViewById(R.id.myrecycler);
        deviceItems = new ArrayList<ScanModel>();
        // Passing this activity as the listener routes row taps to onBtnClick.
        recyclerAdapter = new ScanSmallAdapter(deviceItems,this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // A plain string list of "name, newline, address" rows filled alongside the recycler list.
        deviceListAdapter = new ArrayAdapter<String>(ScreenScanSmallActivity.this, android.R.layout.simple_list_item_1);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        devicesListView = findViewById(R.id.devices_list_view);
        devicesListView.setAdapter(deviceListAdapter);
        // Registered before the Bluetooth check, so even after an early finish onDestroy has this
        // receiver to unregister.
        registerReceiver(bondStateReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The permission request does not block. The scan below starts without waiting for the
            // answer.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }

        if (deviceItems.size() == 0) {
            noDeviceText.setVisibility(View.VISIBLE);
            noDeviceIcon.setVisibility(View.VISIBLE);
        }
        else {
            noDeviceText.setVisibility(View.GONE);
            noDeviceIcon.setVisibility(View.GONE);
        }
        //-------- End recycler view
        //------------Bluetooth Discovery
        if (bluetoothAdapter == null) {
            Toast.makeText(this.getApplicationContext(),"Bluetooth device not found!\nTry Again",Toast.LENGTH_SHORT).show();
            // Without Bluetooth hardware there is nothing to scan, so the screen closes.
            finish();
            return;
        }
        // The first scan starts at once, matching the dialog already shown above.
        startDiscovery();

        filterButton=findViewById(R.id.filter);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each click, so it holds no state from earlier openings.
                Dialog filterDialog=new Dialog(ScreenScanSmallActivity.this);
                filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                filterDialog.setContentView(R.layout.filterdialog);
                filterDialog.setCanceledOnTouchOutside(false);
                filterDialog.setCancelable(false);
                // The dialog cannot be cancelled, so its back and done buttons close it.
                View.OnClickListener close = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filterDialog.dismiss();
                    }
                };
                filterDialog.findViewById(R.id.back_btn).setOnClickListener(close);
                filterDialog.findViewById(R.id.done).setOnClickListener(close);
                filterDialog.show();
            }
        });
        scanButton=findViewById(R.id.scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If a scan is running, startDiscovery stops it instead. The dialog shown here
                // then closes through the discovery-finished broadcast.
                previousScanDialog.show();
                startDiscovery();
            }
        });

    }

    @Override
    public void onDestroy() {
        try {
            // Stops a running scan so it does not go on after the screen is gone.
            if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            // bondStateReceiver is unregistered first. If discoveryReceiver was never registered
            // because Bluetooth was off, the exception from the next line is caught only after
            // this one has succeeded.
            unregisterReceiver(bondStateReceiver);
            unregisterReceiver(discoveryReceiver);
        }catch (IllegalArgumentException e) {
            // This catches the "Receiver not registered" exception
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Stops any scan before leaving so discovery does not keep running after the screen
        // closes.
        bluetoothAdapter.cancelDiscovery();
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        super.onBackPressed();
    }

    /**
     * Calling this while a scan is running stops the scan instead of restarting it. A new scan
     * first clears the lists of the earlier one. If Bluetooth is off, the scan dialog closes
     * again.
     */
    public final void startDiscovery() {
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        } else {
            if(bluetoothAdapter.isEnabled()) {
                // The lists are cleared in place so the adapters keep their references, and the
                // refresh shows the empty list before new results arrive.
                deviceListAdapter.clear();
                foundDevices.clear();
                deviceItems.clear();
                recyclerAdapter.notifyDataSetChanged();
                bluetoothAdapter.startDiscovery();
                // The filter also lists Bluetooth state changes and discovery start, but the
                // receiver acts only on found devices and discovery finished.
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                filter.addAction(BluetoothDevice.ACTION_FOUND);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                // Registered once: a second registration would deliver each broadcast twice.
                if (!discoveryRegistered) registerReceiver(discoveryReceiver, filter);
                discoveryRegistered=true;
            }else{
                Toast.makeText(this.getApplicationContext(),"Bluetooth not On\nBefore Using App you Must on Bluetooth",Toast.LENGTH_SHORT).show();
                // No scan starts, so the scan dialog closes again.
                previousScanDialog.dismiss();
            }
        }
    }
}
