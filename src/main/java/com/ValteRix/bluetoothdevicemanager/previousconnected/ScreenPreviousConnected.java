/*
 * Shows the stored Bluetooth connection history as a list and runs a classic discovery scan to
 * mark which of those devices are nearby and already bonded. onCreate loads the records from
 * MyDatabase, clears their available and paired flags, hands them to PreviousAdapter and starts
 * discovery. foundReceiver then sets the flags for each discovered address, and bondReceiver
 * follows bond transitions with a progress dialog and toasts. A row tap arrives in onBtnClick,
 * which pairs or unpairs through reflection, but only for devices seen in the current scan.
 * Leaving through the back key or the back button goes through exitWithAd, which first shows a
 * Google or Facebook interstitial when one is loaded.
 */
package com.ValteRix.bluetoothdevicemanager.previousconnected;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import com.ValteRix.bluetoothdevicemanager.bind.PreviousAdapter;

import com.ValteRix.bluetoothdevicemanager.db.Table.BtHistory_table;
import com.ValteRix.bluetoothdevicemanager.listener.PreviousListnere;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import com.ValteRix.bluetoothdevicemanager.R;
import com.ValteRix.bluetoothdevicemanager.classicscan.ScreenScanActivity;
import com.ValteRix.bluetoothdevicemanager.db.MyDatabase;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements PreviousListnere and is passed to PreviousAdapter as its second constructor argument,
 * so row taps are handled by onBtnClick below.
 */
public class ScreenPreviousConnected extends AppCompatActivity implements PreviousListnere {
    public ImageView backButton;
    public TextView noDeviceText;
    public FloatingActionButton pairedButton;
    public ImageView noDeviceIcon;
    public RecyclerView deviceList;
    /**
     * Refreshed with notifyDataSetChanged after each change to the record flags, whether from a
     * tap or from either receiver.
     */
    public PreviousAdapter deviceAdapter;
    public MyDatabase database;
    public Dialog scanDialog;
    /**
     * Loaded once in onCreate. Its available and paired flags are in-memory state rewritten by the
     * receivers and onBtnClick; nothing in this class writes them back to the database.
     */
    public List<BtHistory_table> historyRecords;
    public ProgressDialog progressDialog;
    public LinearLayout bannerContainer;
    public FrameLayout adViewContainer;
    /**
     * Holds only the most recent device from ACTION_FOUND and is overwritten on each such
     * broadcast.
     */
    public BluetoothDevice discoveredDevice;
    public BluetoothAdapter bluetoothAdapter;
    public com.facebook.ads.InterstitialAd facebookInterstitialAd;
    /**
     * Non-null only after a Google interstitial has loaded, and set back to null when a load or a
     * show fails; exitWithAd tries it before the Facebook interstitial.
     */
    public InterstitialAd interstitialAd;
    public com.facebook.ads.AdView facebookBannerAdView;
    public AdView bannerAdView;

    /**
     * Every device reported by ACTION_FOUND is appended here, so the same device can appear more
     * than once. onBtnClick looks devices up here by address, which is why only devices found in
     * the current scan can be paired or unpaired.
     */
    public ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();

    @Override
    public void onBtnClick(int position) {
        if (historyRecords.get(position).isStates_pair()) {
            for (int i = 0; i < foundDevices.size(); i++) {
                if (historyRecords.get(position).getBt_address().equals(foundDevices.get(i).getAddress())) {
                    BluetoothDevice btDevice = foundDevices.get(i);
                    try {
                        // removeBond is not public API, so it is called via reflection
                        Method method = btDevice.getClass()
                                .getMethod("removeBond", (Class[]) null);
                        boolean requested = (Boolean) method.invoke(btDevice, (Object[]) null);
                        // The flag records the request as soon as the reflective call returns, not
                        // the outcome. Real transitions arrive later through bondReceiver. If the
                        // call fails or throws, the flag keeps its old value but the list is still
                        // refreshed.
                        if (requested) historyRecords.get(position).setStates_pair(false);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    deviceAdapter.notifyDataSetChanged();
                    break;
                }
            }
        } else {
            // Mirror of the branch above: createBond starts pairing, and bondReceiver then shows
            // the Connecting dialog when the state moves from none to bonding.
            for (int i = 0; i < foundDevices.size(); i++) {
                if (historyRecords.get(position).getBt_address().equals(foundDevices.get(i).getAddress())) {
                    BluetoothDevice btDevice = foundDevices.get(i);
                    try {
                        Method method = btDevice.getClass()
                                .getMethod("createBond", (Class[]) null);
                        boolean requested = (Boolean) method.invoke(btDevice, (Object[]) null);
                        // As with unpairing, the flag follows the accepted request. A pairing that
                        // later fails is cleared again by the bonding-to-none branch of
                        // bondReceiver.
                        if (requested) historyRecords.get(position).setStates_pair(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    deviceAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }

    }

    /**
     * Turns discovery broadcasts into row flags and closes the scan dialog when discovery ends.
     */
    public final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                //bluetooth device found
                discoveredDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Appended before any matching, so onBtnClick can find the device later even when
                // no history record has its address.
                foundDevices.add(discoveredDevice);
                // Each record whose address equals the found device is marked available, and its
                // paired flag copies the device's bond state at that moment, so a bonded device in
                // range shows as paired. The refresh runs inside this loop, once per record, so an
                // empty history never triggers one.
                for (int i = 0; i < historyRecords.size(); i++) {
                    if (discoveredDevice.getAddress().equals(historyRecords.get(i).getBt_address())) {
                        if (discoveredDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                            historyRecords.get(i).setStates_available(true);
                            historyRecords.get(i).setStates_pair(true);
                            Log.e("Rivera", "rivera");

                        } else {
                            historyRecords.get(i).setStates_available(true);
                            historyRecords.get(i).setStates_pair(false);

                        }
                    }


                    deviceAdapter.notifyDataSetChanged();

                }

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                //discovery finishes, dismiss scan dialog
                try {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(ScreenPreviousConnected.this, "Discovery Finished", Toast.LENGTH_SHORT).show();
                            scanDialog.dismiss();
                        }
                    });
                } catch (Exception e) {

                }
            }
        }
    };
    /**
     * Reads the new and the previous bond state from the broadcast. A missing extra defaults to
     * BluetoothDevice.ERROR, which matches no branch, so only the final refresh runs.
     */
    public final BroadcastReceiver bondReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                final int prevState = intent
                        .getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);

                // Pairing started: the shared progressDialog opens with the title Connecting. This
                // check stands apart from the chain below, but every branch tests a different
                // state pair, so at most one branch acts per broadcast.
                if (state == BluetoothDevice.BOND_BONDING && prevState == BluetoothDevice.BOND_NONE) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skipped once the activity is finishing. A BadTokenException from a
                            // window that can no longer show content is logged instead of thrown.
                            if (!isFinishing())
                                try {
                                    progressDialog.setTitle("Connecting");
                                    progressDialog.show();
                                } catch (WindowManager.BadTokenException e) {
                                    Log.e("WindowManagerBad ", e.toString());
                                }
                        }
                    });

                }
                // Pairing completed: a toast is shown and the dialog opened by the branch above is
                // closed.
                if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing())
                                try {
                                    Toast.makeText(ScreenPreviousConnected.this, "Paired", Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                } catch (WindowManager.BadTokenException e) {
                                    Log.e("WindowManagerBad ", e.toString());
                                }
                        }
                    });
                } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {

                    // A bonded device lost its bond, which is the expected result of removeBond
                    // called from onBtnClick.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing())
                                try {
                                    Toast.makeText(ScreenPreviousConnected.this, "Unpaired", Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                } catch (WindowManager.BadTokenException e) {
                                    Log.e("WindowManagerBad ", e.toString());
                                }
                        }
                    });

                } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDING) {
                    // Pairing was rejected or timed out: the dialog closes and the device's row is
                    // no longer marked paired.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Every record with the broadcast device's address is cleared, not just the
                    // first one.
                    for (int i = 0; i < historyRecords.size(); i++) {
                        if (device.getAddress().equals(historyRecords.get(i).getBt_address())) {
                            historyRecords.get(i).setStates_pair(false);
                        }
                    }
                    progressDialog.dismiss();
                }
                // Runs for every bond-state broadcast, whichever branch matched, so flag changes
                // made above reach the list.
                deviceAdapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * Builds the screen in a fixed order: ads first, then the scan dialog and views, then the
     * records and adapter, and only then discovery and the two receivers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screenpreviousactivity);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
        Window window = this.getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS has to be set for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimary));

        // The completion callback is empty, so the ad requests below are sent without waiting for
        // initialization to finish.
        MobileAds.initialize(this, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {

            }
        });

        bannerContainer = findViewById(R.id.banner_container);
        adViewContainer = findViewById(R.id.ad_view_container);
        // Posted so it runs after the container has been laid out, when getWidth can report a real
        // size.
        adViewContainer.post(new Runnable() {
            @Override
            public void run() {
                // Create a new ad view.
                bannerAdView = new AdView(ScreenPreviousConnected.this);
                bannerAdView.setAdUnitId(getString(R.string.banner));

                // Replace ad container with new ad view.
                adViewContainer.removeAllViews();
                adViewContainer.addView(bannerAdView);

                // Calculate the width and height of ad view
                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);

                float density = outMetrics.density;

                float adWidthPixels = adViewContainer.getWidth();

                // If the ad hasn't been laid out, default to the full screen width
                if (adWidthPixels == 0) {
                    adWidthPixels = outMetrics.widthPixels;
                }

                // The pixel width is converted to density-independent pixels for the adaptive
                // size. For example, a 1080 px wide container at density 2.75 gives 392.7, which
                // the cast cuts to 392 dp.
                int adWidth = (int) (adWidthPixels / density);
                com.google.android.gms.ads.AdSize adSize = com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ScreenPreviousConnected.this, adWidth);
                bannerAdView.setAdSize(adSize);

                // Start loading the ad in the background.
                AdRequest adRequest = new AdRequest.Builder().build();
                bannerAdView.loadAd(adRequest);
                // When the Google banner fails to load, it is hidden and a Facebook banner 50 high
                // is added to bannerContainer, which is made visible.
                bannerAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        bannerContainer.setVisibility(View.VISIBLE);
                        bannerAdView.setVisibility(View.GONE);
                        facebookBannerAdView = new com.facebook.ads.AdView(ScreenPreviousConnected.this,
                                getString(R.string.facebook_banner),
                                AdSize.BANNER_HEIGHT_50);
                        bannerContainer.addView(facebookBannerAdView);
                        facebookBannerAdView.loadAd();
                    }

                    @Override
                    public void onAdClicked() {

                    }
                });
            }
        });

        // Starts the Google interstitial load early, so exitWithAd may already have one ready when
        // the user leaves.
        loadInterstitial();

        facebookInterstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.facebook_intrestial));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

            }

            // Dismissing the Facebook interstitial starts the next load and closes the screen,
            // completing the exit begun in exitWithAd.
            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                facebookInterstitialAd.loadAd();
                finish();
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }
        };
        facebookInterstitialAd.loadAd();
        // This load carries the listener, and that listener is what ties dismissal of the Facebook
        // ad to finish().
        facebookInterstitialAd.loadAd(
                facebookInterstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());

        scanDialog = new Dialog(this);
        scanDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        scanDialog.setContentView(R.layout.dialogscan);
        scanDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog ignores outside touches and is dismissed when the
        // ACTION_DISCOVERY_FINISHED broadcast arrives, or at once when discovery cannot start.
        scanDialog.show();
        scanDialog.setCanceledOnTouchOutside(false);

        noDeviceText = findViewById(R.id.nodevicetext);
        noDeviceIcon = findViewById(R.id.icon);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithAd();
            }
        });
        pairedButton = findViewById(R.id.paired);
        pairedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ScreenPreviousConnected.this, ScreenScanActivity.class));
            }
        });
        database = MyDatabase.getInstance(ScreenPreviousConnected.this);
        progressDialog = new ProgressDialog(this);
        deviceList = findViewById(R.id.pre_rv);
        // historyRecords must be loaded before the adapter is built and before the receivers are
        // registered, because both receivers read it and refresh deviceAdapter.
        historyRecords = database.dao().getAllRecords();


        // Whatever flags the records arrive with are cleared, so every row starts as unavailable
        // and unpaired until foundReceiver reports its device.
        if (historyRecords.size() > 0) {
            for (int i = 0; i < historyRecords.size(); i++) {
                historyRecords.get(i).setStates_available(false);
                historyRecords.get(i).setStates_pair(false);
            }

        } else {
            // An empty history shows the empty-state text and icon, and the adapter is still built
            // over the empty list.
            noDeviceText.setVisibility(View.VISIBLE);
            noDeviceIcon.setVisibility(View.VISIBLE);
        }

        deviceAdapter = new PreviousAdapter(historyRecords, ScreenPreviousConnected.this);
        deviceList.setLayoutManager(new LinearLayoutManager(ScreenPreviousConnected.this,
                RecyclerView.VERTICAL, false));
        deviceList.setAdapter(deviceAdapter);


        // getDefaultAdapter returns null on hardware without Bluetooth. The check below tests null
        // and enabled first, so startDiscovery runs only on a usable adapter.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


        //Start discovery
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled() || !bluetoothAdapter.startDiscovery()) scanDialog.dismiss();

        //Register receiver for the different events during discovery
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The two receivers are registered separately, and onDestroy unregisters each one in its
        // own try block.
        registerReceiver(foundReceiver, filter);
        registerReceiver(bondReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }

    /**
     * The system back key takes the same path as the on-screen back button, so the screen closes
     * through exitWithAd rather than at once.
     */
    @Override
    public void onBackPressed() {
        exitWithAd();
    }

    @Override
    public void onDestroy() {
        // Each receiver is unregistered in its own try block, so an IllegalArgumentException for a
        // receiver that is not registered stops neither the other unregistration nor the cleanup
        // after it.
        super.onDestroy();
        if (facebookBannerAdView != null) {
            facebookBannerAdView.destroy();
        }

        if (bannerAdView != null) {
            bannerAdView.destroy();

        }
        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
        }
        try {
            unregisterReceiver(foundReceiver);
        } catch (IllegalArgumentException e) {
            Log.d("myTag", "onStop: " + e);
        }
        try {
            unregisterReceiver(bondReceiver);
        } catch (IllegalArgumentException e) {
            Log.d("myTag", "onStop: " + e);
        }
        // The scan dialog and the discovery started in onCreate end with the screen.
        scanDialog.dismiss();
        if (bluetoothAdapter != null) bluetoothAdapter.cancelDiscovery();
    }

    @Override
    public void onPause() {
        // bannerAdView stays null until the runnable posted in onCreate has run, which is why it
        // is checked here and in onResume.
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
    }


    /**
     * Chooses the first available way out: a loaded Google interstitial, then a loaded Facebook
     * one, and otherwise finish at once. On both ad paths finish() is called from the ad's
     * dismissal callbacks, so the screen stays until the ad closes. The fallback path starts new
     * loads of both ads before it finishes.
     */
    public void exitWithAd() {

        if (interstitialAd != null) {
            // Example: with a Google ad loaded, it is shown here, and when it is dismissed or
            // fails to show, the callback set in loadInterstitial finishes the activity.
            interstitialAd.show(this);
        } else if ((facebookInterstitialAd != null)
                && (facebookInterstitialAd.isAdLoaded())) {
            facebookInterstitialAd.show();
        } else {
            facebookInterstitialAd.loadAd();
            loadInterstitial();
            finish();

        }


    }

    // Keeps the loaded interstitial. Offline every load fails.
    public void loadInterstitial() {
        // Each call sends a new request. The callback replaces interstitialAd when the load
        // succeeds and sets it to null when it fails, so exitWithAd then falls back to the
        // Facebook ad.
        InterstitialAd.load(this, getString(R.string.intrestial), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                // Both full-screen outcomes end in finish(), because this ad is shown only from
                // exitWithAd, where it stands in for closing the screen.
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        finish();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        interstitialAd = null;
                        finish();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
            }
        });
    }
}
