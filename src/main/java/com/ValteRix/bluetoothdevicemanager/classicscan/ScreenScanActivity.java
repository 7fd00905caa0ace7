/*
 * Scans for classic Bluetooth devices, lists them, and pairs or unpairs a tapped device while
 * logging new pairings to a database. toggleDiscovery clears the lists, starts discovery and
 * registers deviceReceiver. That receiver adds each named device to the ListView adapter and to
 * the ScanModel list behind the RecyclerView, and it closes the scan dialog when discovery ends.
 * onBtnClick records the tapped device's name, address and type, then calls createBond or
 * removeBond; bondReceiver answers the bond changes with a progress dialog, toasts and a database
 * insert or date update. Leaving goes through showAdAndFinish, so an interstitial loaded in
 * onCreate can show before finish.
 */
package com.ValteRix.bluetoothdevicemanager.classicscan;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ValteRix.bluetoothdevicemanager.R;
import com.ValteRix.bluetoothdevicemanager.db.MyDatabase;
import com.ValteRix.bluetoothdevicemanager.bind.ScanAdapter;
import com.ValteRix.bluetoothdevicemanager.db.Table.BtHistory_table;
import com.ValteRix.bluetoothdevicemanager.listener.ScanListener;
import com.ValteRix.bluetoothdevicemanager.model.ScanModel;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements ScanListener; here its onBtnClick is the pair-or-unpair action for one entry of
 * devices.
 */
public class ScreenScanActivity extends AppCompatActivity implements ScanListener {

    /**
     * Every device reported by ACTION_FOUND, named or not; it is cleared at the start of each
     * scan.
     */
    public  ArrayList<BluetoothDevice> bluetoothDevices = new ArrayList<>();
    public ScanAdapter recyclerAdapter;
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Address of the last tapped device, set in onBtnClick; bondReceiver saves a bond only when
     * the bonded device has this address.
     */
    public String deviceAddress;
    public ImageView backButton;
    public ImageView filterButton;
    public FloatingActionButton scanButton;
    /**
     * Named devices shown through recyclerAdapter; the position passed to onBtnClick indexes this
     * list.
     */
    public ArrayList<ScanModel> devices;
    /**
     * Holds the most recent ScanModel built in deviceReceiver.
     */
    public ScanModel device;
    public ListView devicesListView;
    public RecyclerView recyclerView;
    public FrameLayout adViewContainer;
    public  AdView bannerAdView;
    public com.facebook.ads.AdView facebookBannerAd;
    public LinearLayout bannerContainer;
    public TextView noDeviceText;
    public ImageView icon;
    public Dialog previousScanDialog;
    public Button cancelButton;
    public com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;

    public InterstitialAd facebookInterstitial;
    /**
     * Set in onBtnClick when the tapped name matches a stored record; bondReceiver then updates
     * the date instead of inserting a row.
     */
    public  boolean alreadySaved =false;
    /**
     * Stops toggleDiscovery from registering deviceReceiver again on later scans.
     */
    public  boolean receiverRegistered =false;
    /**
     * Holds laptop, headphone, watch or unknown, chosen in onBtnClick from the device class.
     */
    public String deviceType;
    /**
     * Snapshot of all stored pairing records, used by onBtnClick for the name match.
     */
    public List<BtHistory_table> pairedDevices;
    public MyDatabase database;
    /**
     * A new dialog is created on each BOND_BONDING broadcast; the field is null until the first
     * bonding starts.
     */
    public ProgressDialog pairingDialog;
    public String deviceName;
    public ArrayAdapter<String> deviceAdapter;

    /**
     * Back stops discovery and then leaves through showAdAndFinish, which may show an interstitial
     * before the screen closes.
     */
    @Override
    public void onBackPressed() {
        bluetoothAdapter.cancelDiscovery();
        if(bluetoothAdapter.isDiscovering()){
            bluetoothAdapter.cancelDiscovery();
        }
        showAdAndFinish();



    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.screenscanactivity);


        getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));




        // The completion callback is empty; ad loads below do not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Container for the Facebook fallback banner, made visible only when the AdMob banner
        // fails.
        bannerContainer = findViewById(R.id.banner_container);

        adViewContainer = findViewById(R.id.ad_view_container);


        // Building the banner in a posted Runnable runs it after the container has been laid out,
        // so getAdSize can read its real width.
        adViewContainer.post(new Runnable() {
            @Override
            public void run() {
                // Create a banner ad.
                bannerAdView = new com.google.android.gms.ads.AdView(ScreenScanActivity.this);
                bannerAdView.setAdUnitId(getString(R.string.banner));
                // Clears the container first so only the new banner is inside it.
                adViewContainer.removeAllViews();
                adViewContainer.addView(bannerAdView);

                // Size the banner to the container width.
                com.google.android.gms.ads.AdSize adSize = getAdSize();
                bannerAdView.setAdSize(adSize);

                // Start loading the ad in the background.
                AdRequest adRequest = new AdRequest.Builder().build();
                bannerAdView.loadAd(adRequest);
                bannerAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Fall back to the Facebook banner when the AdMob banner fails
                        bannerContainer.setVisibility(View.VISIBLE);
                        bannerAdView.setVisibility(View.GONE);
                        // The Facebook banner is created only after the AdMob banner fails to
                        // load, and it is shown in a separate container.
                        // A later failure replaces the earlier fallback banner instead of adding another.
                        if (facebookBannerAd != null) {
                            facebookBannerAd.destroy();
                        }
                        bannerContainer.removeAllViews();
                        facebookBannerAd = new com.facebook.ads.AdView(ScreenScanActivity.this, getString(R.string.facebook_banner), AdSize.BANNER_HEIGHT_50);
                        bannerContainer.addView(facebookBannerAd);
                        facebookBannerAd.loadAd();
                    }

                    @Override
                    public void onAdClicked() {
                    }
                });
            }
        });
        // Requests an AdMob interstitial now, so one may be ready when the user leaves through
        // showAdAndFinish.
        loadInterstitial();

        // The Facebook interstitial is the second choice in showAdAndFinish, used only when no
        // AdMob interstitial is held.
        facebookInterstitial = new InterstitialAd(ScreenScanActivity.this, getString(R.string.facebook_intrestial));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // After this ad closes a new one starts loading and the screen finishes; on this
                // path the finish happens here, not in showAdAndFinish.
                facebookInterstitial.loadAd();
                finish();

            }

            // Errors are not handled here; showAdAndFinish checks isAdLoaded before showing this
            // ad.
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        facebookInterstitial.loadAd(
                facebookInterstitial.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());





        // This is read at creation and after each insert; onBtnClick compares names against it.
        database = MyDatabase.getInstance(this);
        pairedDevices = database.dao().getAllRecords();


        noDeviceText = findViewById(R.id.nodevicetext);
        icon = findViewById(R.id.icon);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdAndFinish();
            }
        });
        // This progress dialog stays up while discovery runs. It closes on
        // ACTION_DISCOVERY_FINISHED or through its cancel button, which also stops discovery.
        // Touching outside it does not close it.
        // With Bluetooth off, toggleDiscovery closes it again.
        previousScanDialog = new Dialog(this);
        previousScanDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        previousScanDialog.setContentView(R.layout.dialogpreviousscan);

        // The cancel button belongs to the dialog layout, so it is looked up on the dialog rather
        // than on the activity.
        cancelButton=previousScanDialog.findViewById(R.id.mycancle);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                if (bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.cancelDiscovery();
                    Toast.makeText(ScreenScanActivity.this, "Discovery Stop", Toast.LENGTH_SHORT).show();

                } else {

                    Toast.makeText(ScreenScanActivity.this, "Not Discovering", Toast.LENGTH_SHORT).show();
                }

                // The dialog closes whether or not a scan was running.
                previousScanDialog.dismiss();
            }
        });
        previousScanDialog.setCanceledOnTouchOutside(false);
        previousScanDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Shown before the first scan starts; toggleDiscovery closes it again when Bluetooth is
        // off.
        previousScanDialog.show();



        recyclerView = findViewById(R.id.myrecycler);
        devices = new ArrayList<>();

        // The adapter receives the same devices list that deviceReceiver fills, so list changes
        // appear after notifyDataSetChanged; this activity is the second argument.
        recyclerAdapter = new ScanAdapter(devices,this);


        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // deviceAdapter holds "name\naddress" text rows for the ListView, and recyclerAdapter
        // shows the ScanModel list. deviceReceiver fills both.
        deviceAdapter = new ArrayAdapter<>(ScreenScanActivity.this, android.R.layout.simple_list_item_1);
        // getDefaultAdapter returns null on hardware without Bluetooth; that case is handled
        // below, after the views are set up.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        devicesListView = findViewById(R.id.devices_list_view);
        devicesListView.setAdapter(deviceAdapter);


        // bondReceiver stays registered for the activity's whole life, whether or not discovery
        // runs; onDestroy unregisters it.
        registerReceiver(bondReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        // Only coarse location is requested here, under request code 1, and the first scan below
        // starts without waiting for the answer.
        if (ContextCompat.checkSelfPermission(ScreenScanActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ScreenScanActivity.this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }




        // devices was just created empty, so at this point the empty-state text and icon are
        // always shown.
        if (devices.size() == 0) {
            noDeviceText.setVisibility(View.VISIBLE);
            icon.setVisibility(View.VISIBLE);


        } else {
            noDeviceText.setVisibility(View.GONE);
            icon.setVisibility(View.GONE);

        }




        if (bluetoothAdapter == null) {
            //show error msg





            Toast.makeText(getApplicationContext(), "Bluetooth device not found!\nTry Again", Toast.LENGTH_SHORT).show();
            // Without Bluetooth hardware there is nothing to scan, so the screen closes.
            finish();
            return;

        }


        // The first scan starts as soon as the screen opens.
        toggleDiscovery();

        filterButton=findViewById(R.id.filter);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new filter dialog is built on each tap, and the only handlers attached here
                // close it.
                Dialog dialog = new Dialog(ScreenScanActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.filterdialog);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                // The dialog cannot be cancelled, so its back and done buttons close it.
                View.OnClickListener close = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                };
                dialog.findViewById(R.id.back_btn).setOnClickListener(close);
                dialog.findViewById(R.id.done).setOnClickListener(close);
                dialog.show();


            }
        });


        scanButton=findViewById(R.id.scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog reopens first; if a scan is already running, toggleDiscovery cancels
                // it, and the ACTION_DISCOVERY_FINISHED broadcast that follows closes the dialog
                // again.
                previousScanDialog.show();
                toggleDiscovery();
            }
        });
    }

    /**
     * Builds an adaptive banner size from the container width in dp; for example a 1080 pixel
     * container at density 2.75 gives 392 dp, because the cast drops the fraction.
     */
    private com.google.android.gms.ads.AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adViewContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    /**
     * Ads are released first, then discovery and both receivers.
     */
    @Override
    public void onDestroy() {
        if (facebookBannerAd != null) {
            facebookBannerAd.destroy();
        }
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        try {
            // Discovery runs on the adapter, not the activity, so it is cancelled here rather than
            // left running after the screen closes.
            if(bluetoothAdapter != null && bluetoothAdapter.isDiscovering()){
                bluetoothAdapter.cancelDiscovery();
            }

            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, as deviceReceiver is when no scan ever started; the catch lets
            // super.onDestroy still run.
            unregisterReceiver(bondReceiver);
            unregisterReceiver(deviceReceiver);
        } catch (IllegalArgumentException ignored) {
        }

        super.onDestroy();
    }


    // Pause the banner ad.
    @Override
    public void onPause() {
        // bannerAdView stays null until the Runnable posted in onCreate has run, hence the check
        // here and in onResume.
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resume the AdView.
        if (bannerAdView != null) {
            bannerAdView.resume();
        }

    }


    /**
     * Starts discovery only while Bluetooth is enabled; otherwise it only shows a toast. The
     * lists are cleared before a new scan.
     */
    public final void toggleDiscovery() {
        // A running scan is cancelled instead of restarted, so the same call both starts and stops
        // scanning.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        } else {
            if (bluetoothAdapter.isEnabled()) {
                // All three lists are cleared and the adapter is notified before startDiscovery,
                // so results from the last scan do not mix with the new one.
                deviceAdapter.clear();
                bluetoothDevices.clear();
                devices.clear();
                recyclerAdapter.notifyDataSetChanged();
                bluetoothAdapter.startDiscovery();

                IntentFilter discoveryIntent = new IntentFilter();
                discoveryIntent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                discoveryIntent.addAction(BluetoothDevice.ACTION_FOUND);
                discoveryIntent.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                discoveryIntent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

                // deviceReceiver listens for found devices and for the end of discovery. It is
                // registered on the first start only, and onDestroy unregisters it.
                if (!receiverRegistered) registerReceiver(deviceReceiver, discoveryIntent);
                // The flag is set after the first registration, so later scans reuse the
                // registered receiver.
                receiverRegistered = true;


            } else {
                Toast.makeText(getApplicationContext(), "Bluetooth not On\nBefore Using App you Must on Bluetooth", Toast.LENGTH_SHORT).show();
                // No scan starts, so the scan dialog closes again.
                previousScanDialog.dismiss();
            }
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and can update the
     * adapters and views directly. Rows are appended with no address check, so a device reported
     * twice in one scan appears twice.
     */
    public final BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Added before the name check, so unnamed devices are kept only in this list and
                // are not shown.
                bluetoothDevices.add(device);
                if (device.getName() != null) {

                    deviceAdapter.add(
                            device.getName() + "\n" +
                                    device.getAddress());

                    ScreenScanActivity.this.device = new ScanModel(device.getName(),
                            device.getAddress(), device);

                    devices.add(ScreenScanActivity.this.device);
                    recyclerView.setAdapter(recyclerAdapter);


                    recyclerAdapter.notifyDataSetChanged();


                    // devices has just gained an entry, so its size is at least 1 here and this
                    // always hides the empty-state views.
                    if (devices.size() == 0) {
                        noDeviceText.setVisibility(View.VISIBLE);
                       icon.setVisibility(View.VISIBLE);


                    } else {
                        noDeviceText.setVisibility(View.GONE);
                        icon.setVisibility(View.GONE);

                    }
                    deviceAdapter.notifyDataSetChanged();

                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {


                // Discovery that ends by itself or through cancelDiscovery closes the scan dialog.
                previousScanDialog.dismiss();



            }

        }
    };

    /**
     * Hears bond changes from every device, not only the tapped one; the address check before
     * saving keeps other devices out of the database.
     */
    public final BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // ERROR is the fallback for a missing extra, so such broadcasts match none of the
                // branches below apart from the final list refresh.
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                final int preState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);


                if (state == BluetoothDevice.BOND_BONDING) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            // The isFinishing check and the BadTokenException catch stop a dialog
                            // from being shown on a window that is going away.
                            if (!isFinishing()) {
                                try {
                                    pairingDialog = new ProgressDialog(ScreenScanActivity.this);
                                    pairingDialog.setTitle("Pairing...");

                                    pairingDialog.show();
                                } catch (WindowManager.BadTokenException e) {
                                    Log.e("WindowManagerBad ", e.toString());
                                }
                            }


                        }
                    });
                }

                // Only a BONDING to BONDED change counts as a new pairing and is saved. The saved
                // record uses deviceName, deviceAddress and deviceType captured in onBtnClick,
                // that is, the last device tapped.
                if (state == BluetoothDevice.BOND_BONDED && preState == BluetoothDevice.BOND_BONDING) {
                    // showToast uses the application context of this activity.
                    showToast(ScreenScanActivity.this, "Paired");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                try {
                                    pairingDialog.dismiss();
                                } catch (WindowManager.BadTokenException e) {
                                    Log.e("WindowManagerBad ", e.toString());
                                }
                            }
                        }
                    });

                    // The date has year/month/day, two spaces, then 24-hour time, formatted in the
                    // device's default locale.
                    @SuppressLint("SimpleDateFormat") String pairingDate = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss", Locale.getDefault())
                            .format(new Date());
                    BtHistory_table paired = new BtHistory_table(deviceName, deviceAddress, pairingDate, deviceType);
                    // alreadySaved was set in onBtnClick by name match. A known name only gets
                    // its pairing date updated, looked up by name; an unknown one is inserted as a
                    // new row.
                    // The row holds the tapped device's details, so another device's bond stores nothing.
                    BluetoothDevice bonded = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    boolean tapped = bonded != null && bonded.getAddress().equals(deviceAddress);
                    if (tapped && alreadySaved) {

                        database.dao().update_date(pairingDate, deviceName);
                    } else if (tapped) {
                        database.dao().insertRecord(paired);
                        // The cache is reloaded so a later tap on the same name takes the
                        // date-update path instead of inserting again.
                        pairedDevices = database.dao().getAllRecords();
                    }


                } else if (state == BluetoothDevice.BOND_NONE && preState == BluetoothDevice.BOND_BONDED) {
                    showToast(ScreenScanActivity.this, "Unpaired");
                } else if (state == BluetoothDevice.BOND_NONE && preState == BluetoothDevice.BOND_BONDING && pairingDialog != null) {
                    // Pairing was rejected or timed out, so the dialog shown at bonding closes.
                    pairingDialog.dismiss();
                }
                // Every bond broadcast, including those for other devices, redraws the list.
                recyclerAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Static helper; the caller passes the activity whose application context shows the toast.
     */
    public static void showToast(ScreenScanActivity screenScanActivity, String message) {
        Toast.makeText(screenScanActivity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Receives a position in devices, stores that device's details and starts the bond change;
     * bondReceiver does the rest when the system broadcasts the new state.
     */
    @Override
    public void onBtnClick(int position) {

        BluetoothDevice bluetoothDevice = devices.get(position).getDevice();

        // Names are compared exactly, including case, against the stored pairings. An empty store
        // means the device counts as not saved.
        if (pairedDevices.size() != 0) {
            // Reset before the search so a match from an earlier tap does not carry over.
            alreadySaved = false;
            for (int a = 0; a < pairedDevices.size(); a++) {

                // The ScanModel name is never null here because deviceReceiver adds only named
                // devices to devices.
                if (pairedDevices.get(a).getBt_name().equals(devices.get(position).getName().toString())) {

                    alreadySaved = true;
                    break;
                }
            }

        } else {
            alreadySaved = false;

        }
        // getDeviceClass returns the full major and minor class, so only these exact values match;
        // a desktop computer or a phone, for example, ends up unknown.
        BluetoothClass deviceClass = bluetoothDevice.getBluetoothClass();

        if (deviceClass.getDeviceClass() == BluetoothClass.Device.COMPUTER_LAPTOP) { //laptop

            deviceType = "laptop";

        } else if (deviceClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
                || deviceClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES
                || deviceClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER
                || deviceClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE) {
            //headphone

            deviceType = "headphone";

        } else if (deviceClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_WRIST_WATCH) {//watch

            deviceType = "watch";

        } else {
            deviceType = "unknown";

        }

        // Stored before the bond call because bondReceiver reads these fields when the bond
        // completes.
        deviceName = bluetoothDevice.getName();
        deviceAddress = bluetoothDevice.getAddress();


        if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            //already paired: unpair through the hidden removeBond method
            try {
                // Called through reflection; any failure is only printed, so nothing changes and
                // no broadcast follows.
                Method m = bluetoothDevice.getClass()
                        .getMethod("removeBond", (Class[]) null);
                m.invoke(bluetoothDevice, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // The toast appears before createBond runs, so it shows even if the call below fails.
            Toast.makeText(this, "Paring... \nWait for While", Toast.LENGTH_SHORT).show();
            try {
                Method m = bluetoothDevice.getClass()
                        .getMethod("createBond", (Class[]) null);
                m.invoke(bluetoothDevice, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        // Redraws the list right after the bond call, before any broadcast arrives.
        recyclerAdapter.notifyDataSetChanged();
    }



    /**
     * Three exits: a held AdMob interstitial, which finishes through its dismiss callback; a
     * loaded Facebook interstitial, which finishes in onInterstitialDismissed; or, with neither
     * ready, both ads start loading again and the screen finishes at once.
     */
    public void showAdAndFinish() {
        if(interstitialAd != null) {
            interstitialAd.show(this);
        } else if(facebookInterstitial!=null && facebookInterstitial.isAdLoaded()) {
            facebookInterstitial.show();
        } else {
            facebookInterstitial.loadAd();
            loadInterstitial();
            finish();
        }
    }

    /** Keeps the loaded interstitial; closing it finishes the screen. Offline every load fails. */
    public void loadInterstitial() {
        com.google.android.gms.ads.interstitial.InterstitialAd.load(this, getString(R.string.intrestial), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
                // Kept so showAdAndFinish can show it; the callback below decides what closing the
                // ad or a failed show does.
                interstitialAd = ad;
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Closing the ad is what finishes the screen on the AdMob path of
                        // showAdAndFinish.
                        finish();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        // An ad that cannot be shown is dropped and the screen closes at once.
                        interstitialAd = null;
                        finish();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Cleared so showAdAndFinish falls through to the Facebook ad or to an immediate
                // finish.
                interstitialAd = null;
            }
        });
    }
}
