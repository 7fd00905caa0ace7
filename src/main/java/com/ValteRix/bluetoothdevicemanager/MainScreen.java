/*
 * Shows whether Bluetooth is on through two animations, lets the user switch Bluetooth and
 * discoverability, and opens the scan, paired-device and history screens from the tiles and the
 * navigation drawer. Each of those navigations goes through openTargetScreen, which reads the
 * destination key in pendingTarget. On every sixth such call, counted in the static adCounter, it
 * shows an interstitial first, and the ad's dismiss callback then reads pendingTarget again to
 * open the screen. A drawer switch stores the notification setting in the "noti_value" preferences
 * under "noti" and starts NotificationServices when it is on. The back key shows an exit dialog
 * that onCreate builds once.
 */
package com.ValteRix.bluetoothdevicemanager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBarDrawerToggle;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.ValteRix.bluetoothdevicemanager.classicscan.ScreenScanActivity;
import com.ValteRix.bluetoothdevicemanager.paireddevice.ScreenPairActivity;
import com.ValteRix.bluetoothdevicemanager.previousconnected.ScreenPreviousConnected;
import com.ValteRix.bluetoothdevicemanager.services.NotificationServices;
import com.airbnb.lottie.LottieAnimationView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

public class MainScreen extends AppCompatActivity {
    public RelativeLayout classicScanLayout, pairedDevicesLayout, historyLayout;
    public AdView adView;
    public Dialog exitDialog;
    /**
     * Counts openTargetScreen calls for all instances of this activity, because it is static; it
     * goes back to 0 once a call takes it past 5.
     */
    public static int adCounter;
    public BluetoothAdapter bluetoothAdapter;
    public LottieAnimationView btAnimOff, btAnimOn, scallerView, resizeableView, converterView;
    public SwitchCompat scoSwitch;
    public com.facebook.ads.InterstitialAd facebookInterstitialAd;
    public DrawerLayout drawerLayout;
    public Toolbar toolbar;
    public NavigationView navigationView;
    public ActionBarDrawerToggle drawerToggle;
    public View navigationHeader;
    public static String channelId = "test_channel_01";
    /**
     * Holds the loaded Google interstitial. It is null from the start of each loadInterstitial
     * call until a load succeeds, and openTargetScreen takes null to mean no ad is ready.
     */
    public InterstitialAd interstitialAd;
    /**
     * Attached to the interstitial just before it is shown, so dismissing the ad loads the next
     * one and opens the pending screen.
     */
    public FullScreenContentCallback interstitialCallback;
    /**
     * Destination key set just before each openTargetScreen call: "a1" opens ScreenScanActivity,
     * "a2" ScreenPairActivity and "a3" ScreenPreviousConnected. The ad dismiss callbacks read it
     * again, after the ad closes.
     */
    public String pendingTarget;

    /**
     * Builds the whole screen in one pass: ads, Bluetooth icons, tiles, drawer and exit dialog.
     * All later behaviour runs through the listeners registered here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screenmain);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary));

        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimary));
        // The completion listener is empty, so nothing waits for the SDK; the banner and
        // interstitial loads below are requested at once.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
            }
        });
         /* ----- ADS WORK -----*/

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);







         /* ----- INTERESTIONAL ADS WORKS -----*/

        loadInterstitial();


        // Loads the next ad before opening the screen, so a fresh interstitial can be ready by the
        // next sixth navigation. It maps pendingTarget to a screen like openTargetScreen does, but
        // adds no "fromwhere" extra.
        interstitialCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                loadInterstitial();
                if (pendingTarget.equals("a1")) {
                    Intent scanIntent = new Intent(getApplicationContext(), ScreenScanActivity.class);
                    startActivity(scanIntent);
                } else if (pendingTarget.equals("a2")) {
                    Intent pairedIntent = new Intent(getApplicationContext(), ScreenPairActivity.class);
                    startActivity(pairedIntent);
                } else if (pendingTarget.equals("a3")) {
                    Intent historyIntent = new Intent(getApplicationContext(), ScreenPreviousConnected.class);
                    startActivity(historyIntent);
                }
            }
        };


        // Second ad source: openTargetScreen shows this ad only when the Google interstitial is
        // null and this one reports that it has loaded.
        facebookInterstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.facebook_intrestial));
        facebookInterstitialAd.loadAd(
                facebookInterstitialAd.buildLoadAdConfig()
                        .withAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                                // Interstitial displayed callback
                            }

                            // Mirrors interstitialCallback: reload first, then open the screen
                            // named by pendingTarget, which was set before the ad was shown.
                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                // Interstitial dismissed callback
                                facebookInterstitialAd.loadAd();
                                if (pendingTarget.equals("a1")) {
                                    Intent scanIntent = new Intent(getApplicationContext(), ScreenScanActivity.class);
                                    startActivity(scanIntent);
                                } else if (pendingTarget.equals("a2")) {
                                    Intent pairedIntent = new Intent(getApplicationContext(), ScreenPairActivity.class);
                                    startActivity(pairedIntent);
                                } else if (pendingTarget.equals("a3")) {
                                    Intent historyIntent = new Intent(getApplicationContext(), ScreenPreviousConnected.class);
                                    startActivity(historyIntent);
                                }
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // Ad error callback
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Interstitial ad is loaded and ready to be displayed

                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                // Ad clicked callback
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                // Ad impression logged callback
                            }
                        })
                        .build());
        final Dialog useDialog = new Dialog(this);
        useDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        useDialog.setCancelable(true);
        useDialog.setContentView(R.layout.usedialog);
        ImageView back_btn = useDialog.findViewById(R.id.back_btn);

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useDialog.dismiss();
            }
        });
        scoSwitch = findViewById(R.id.switch_sco);

        // Both branches send a discoverability request with request code 1, so onActivityResult
        // handles the reply and updates the Bluetooth icons.
        scoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE), 1);
                } else {
                    // Unchecking asks for only 1 second of discoverability, so the device stops
                    // being discoverable almost at once, instead of the default period the checked
                    // branch asks for.
                    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE).putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 1), 1);
                }
            }
        });
        toolbar = findViewById(R.id.toolbar);
        // getDefaultAdapter returns null on a device without Bluetooth. In that case only a toast
        // is shown and both animations keep the visibility set in the layout.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        btAnimOff = findViewById(R.id.bt_anim);
        btAnimOn = findViewById(R.id.bt_anim_on);
        if (bluetoothAdapter == null) {
            Toast.makeText(MainScreen.this, "Bluetooth Not Available",
                    Toast.LENGTH_SHORT).show();

        } else if (!bluetoothAdapter.isEnabled()) {
            btAnimOff.setVisibility(View.VISIBLE);
            btAnimOn.setVisibility(View.GONE);
        } else {
            btAnimOff.setVisibility(View.GONE);
            btAnimOn.setVisibility(View.VISIBLE);
        }

        // The toast appears as soon as the enable request is sent, before the user answers. The
        // icons change only later, in onActivityResult.
        btAnimOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, 1);
                    Toast.makeText(getApplicationContext(), "Bluetooth turned on", Toast.LENGTH_SHORT).show();

                }
            }
        });
        // Swaps the icons right after the disable call, without waiting for the adapter state to
        // change.
        btAnimOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.disable();
                    btAnimOff.setVisibility(View.VISIBLE);
                    btAnimOn.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Bluetooth turned Off", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The three decorative animations loop without end at twice their normal speed.
        scallerView = findViewById(R.id.scaller);
        scallerView.playAnimation();
        scallerView.loop(true);
        scallerView.setSpeed(2);
        resizeableView = findViewById(R.id.resizeable);

        resizeableView.playAnimation();
        resizeableView.loop(true);
        resizeableView.setSpeed(2);
        converterView = findViewById(R.id.converter);
        converterView.playAnimation();
        converterView.loop(true);
        converterView.setSpeed(2);
        classicScanLayout = findViewById(R.id.classic_scan);
        pairedDevicesLayout = findViewById(R.id.paired_devices);
        historyLayout = findViewById(R.id.history_activity);

        // A fresh location dialog is built on every tap, but it is shown only when location
        // services are off. Its settings button closes it and opens the system location settings,
        // and the other two buttons only close it.
        classicScanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog settingDialog = new Dialog(MainScreen.this);
                settingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                settingDialog.setCancelable(true);
                settingDialog.setContentView(R.layout.locationinfodialog);
                ImageView back_btn = settingDialog.findViewById(R.id.back_btn);
                ImageView done = settingDialog.findViewById(R.id.done);
                Button setting = settingDialog.findViewById(R.id.setting);
                back_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        settingDialog.dismiss();
                    }
                });
                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        settingDialog.dismiss();

                    }
                });
                setting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        settingDialog.dismiss();
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
                // Scanning needs both location services and Bluetooth on: location off shows the
                // dialog, and Bluetooth off or missing shows a toast. Only when both are on does
                // the code set "a1" and open the screen.
                if (isLocationEnabled(MainScreen.this)) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        pendingTarget = "a1";
                        openTargetScreen();
                    } else {
                        Toast.makeText(MainScreen.this, "Bluetooth Not Enable\nTry to Enable Bluetooth",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    settingDialog.show();
                }

            }
        });
        // Paired devices and history open without checking Bluetooth or location.
        pairedDevicesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingTarget = "a2";
                openTargetScreen();
            }
        });

        historyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingTarget = "a3";
                openTargetScreen();
            }
        });
        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.navigation_view);

        // Install the toolbar as the support action bar
        setSupportActionBar(toolbar);
        navigationHeader = navigationView.inflateHeaderView(R.layout.navigation_header);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        // Connects the toolbar's home button to the drawer. onOptionsItemSelected passes toolbar
        // taps to this toggle.
        drawerToggle = new ActionBarDrawerToggle(MainScreen.this, drawerLayout, R.string.drawer_open, R.string.drawer_close);

        // Tint the drawer arrow white
        int white = getResources().getColor(R.color.white);
        drawerToggle.getDrawerArrowDrawable().setColor(white);

        // Register the toggle as a drawer listener
        if (drawerToggle != null) {
            drawerLayout.addDrawerListener(drawerToggle);
        }

        // Sync the toggle indicator with the current drawer state
        drawerToggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each time an item is selected, the drawer switch is first set from the saved flag.
        // NotificationServices is also started if the flag is on and the service is not running.
        // Only then is the chosen item handled. Returning true marks the item as selected.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                int id = menuItem.getItemId();
                String mail = "support@mail.example";
                String subject = "Feedback";
                String message = "Dear ...,";
                Switch drawerSwitch = findViewById(R.id.drawer_switch);
                drawerSwitch.setChecked(getSharedPreferences("noti_value", MODE_PRIVATE).getBoolean("noti", false));

                // Starts the service only when it is missing from the running services list and
                // the saved flag is on.
                if (isServiceRunning(NotificationServices.class)) {
                    Log.d("TAG", "onCreate: Service not running");
                } else {
                    boolean on = getSharedPreferences("noti_value", MODE_PRIVATE).getBoolean("noti", false);
                    if (on) {
                        Intent serviceIntent = new Intent(MainScreen.this, NotificationServices.class);
                        startService(serviceIntent);
                    }
                }
                boolean on = getSharedPreferences("noti_value", MODE_PRIVATE).getBoolean("noti", false);

                if (on) {
                    drawerSwitch.setChecked(true);
                } else {
                    drawerSwitch.setChecked(false);
                }

                switch (id) {

                    case R.id.pair:
                        pendingTarget = "a2";
                        openTargetScreen();
                        break;

                    case R.id.history:
                        pendingTarget = "a3";
                        openTargetScreen();
                        break;
                    // ACTION_SEND wrapped in a chooser lets the user pick any app that can send
                    // the prefilled feedback mail.
                    case R.id.contactSupport:
                        Intent email = new Intent(Intent.ACTION_SEND);
                        email.setType("text/email");
                        email.putExtra(Intent.EXTRA_EMAIL, new String[]{mail});
                        email.putExtra(Intent.EXTRA_SUBJECT, subject);
                        email.putExtra(Intent.EXTRA_TEXT, message);
                        startActivity(Intent.createChooser(email, "Send Feedback:"));
                        break;
                    // The market: URI opens the store app. If no app can handle it,
                    // ActivityNotFoundException is caught and the same page opens in a browser.
                    case R.id.rate:
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.exampledev.bluetoothdevicemanager")));
                        } catch (ActivityNotFoundException ex) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.exampledev.bluetoothdevicemanager")));
                        }
                        break;
                    case R.id.moreApps:
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExampleDev")));
                        } catch (ActivityNotFoundException ex) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:ExampleDev")));
                        }
                        break;
                    // The drawer's scan entry checks only Bluetooth, not location services as the
                    // scan tile does.
                    case R.id.scan:
                        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                            pendingTarget = "a1";
                            openTargetScreen();
                        } else {
                            Toast.makeText(MainScreen.this, "Bluetooth Not Enable\nTry to Enable Bluetooth",
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Selecting this item only attaches the listener to the switch in its action
                    // view, so the switch reacts only after this item has been run once.
                    // onOptionsItemSelected runs it on any toolbar tap.
                    case R.id.notifications:
                        ((Switch) menuItem.getActionView().findViewById(R.id.drawer_switch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(final CompoundButton compoundButton, boolean isChecked) {
                                // Turning the switch on saves the flag at once with apply(), then
                                // starts the service unless it is already running.
                                if (isChecked) {
                                    SharedPreferences.Editor editor = getSharedPreferences("noti_value", MODE_PRIVATE).edit();
                                    editor.putBoolean("noti", true);
                                    editor.apply();

                                    if (!checkServiceRunning(MainScreen.this, NotificationServices.class)) {
                                        boolean on = getSharedPreferences("noti_value", MODE_PRIVATE).getBoolean("noti", false);
                                        if (on) {
                                            Intent serviceIntent = new Intent(MainScreen.this, NotificationServices.class);
                                            startService(serviceIntent);
                                        }
                                        Log.d("TAG", "onCreate: Service not running");
                                    }

                                } else {

                                    // Turning notifications off needs confirmation, and both
                                    // buttons do the same thing: clear the flag and cancel all of
                                    // this app's notifications. Closing the dialog with back or an
                                    // outside tap turns the switch back on, as the saved flag still
                                    // is.
                                    final Dialog exitDialog = new Dialog(MainScreen.this);
                                    exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    exitDialog.setCancelable(true);
                                    exitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            // The saved flag is still true here, so setting the
                                            // switch back to checked runs this listener's checked
                                            // branch: it saves true again and starts the service
                                            // if it is not running.
                                            compoundButton.setChecked(true);
                                        }
                                    });
                                    exitDialog.setContentView(R.layout.dlg_noti);
                                    LinearLayout nothanks = exitDialog.findViewById(R.id.nothanks);
                                    nothanks.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The switch is already unchecked in this branch, so
                                            // this call changes nothing and does not run the
                                            // listener again or open a second dialog.
                                            compoundButton.setChecked(false);
                                            SharedPreferences.Editor editor = getSharedPreferences("noti_value", MODE_PRIVATE).edit();
                                            editor.putBoolean("noti", false);
                                            editor.apply();

                                            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                            notificationManager.cancelAll();
                                            exitDialog.dismiss();
                                        }
                                    });
                                    LinearLayout remove = exitDialog.findViewById(R.id.remove);
                                    remove.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            compoundButton.setChecked(false);
                                            SharedPreferences.Editor editor = getSharedPreferences("noti_value", MODE_PRIVATE).edit();
                                            editor.putBoolean("noti", false);
                                            editor.apply();

                                            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                            notificationManager.cancelAll();
                                            exitDialog.dismiss();
                                        }
                                    });
                                    exitDialog.show();

                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
                return true;
            }
        });


        // Built once here and reused by onBackPressed. Each app tile opens a store page by market:
        // URI, and the rate button uses this app's own package name.
        exitDialog = new Dialog(this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);
        exitDialog.setContentView(R.layout.dlg_exit1);
        RelativeLayout app1 = exitDialog.findViewById(R.id.app1);
        app1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.exampledev.bluetoothmicvoicerecorder")));
            }
        });
        RelativeLayout app2 = exitDialog.findViewById(R.id.app2);
        app2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.exampledev.wirelessmicvideorecorder")));
            }
        });
        RelativeLayout app3 = exitDialog.findViewById(R.id.app3);
        app3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.exampledev.bluetoothmicloudspeaker")));
            }
        });
        RelativeLayout app4 = exitDialog.findViewById(R.id.app4);
        app4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.exampledev.bluetoothsharefilesender")));
            }
        });
        LinearLayout rate_us = exitDialog.findViewById(R.id.rateus);
        rate_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            }
        });
        LinearLayout nothanks = exitDialog.findViewById(R.id.nothnks);
        nothanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                // The dialog is dismissed before the activity finishes, so its window is closed
                // first and does not outlive the activity.
                MainScreen.this.finish();
            }
        });
    }

    /**
     * Any toolbar tap, including the home button, first marks the notifications item and runs its
     * action through the navigation listener. That run syncs the drawer switch, may start the
     * service and attaches the switch listener. Only then does the toggle open or close the
     * drawer.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        navigationView.setCheckedItem(R.id.notifications);
        Menu navMenu = navigationView.getMenu();
        navMenu.performIdentifierAction(R.id.notifications, 0);


        // Let the drawer toggle handle the home button
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static route to isServiceRunning on a given instance; the switch listener calls it with
     * MainScreen.this.
     */
    public static boolean checkServiceRunning(MainScreen mainScreen, Class<?> serviceClass) {
        return mainScreen.isServiceRunning(serviceClass);
    }


    /**
     * Compares class names against the running services list and returns true on the first match.
     * On Android 8.0 and later this list holds only the app's own services, which includes
     * NotificationServices.
     */
    public final boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A missing setting leaves locationMode at LOCATION_MODE_OFF, so the device
     * then counts as having location off.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Every mode other than LOCATION_MODE_OFF counts as enabled, whether sensors-only,
        // battery-saving or high-accuracy.
        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is shared by the enable request and both discoverability requests, so any
        // of them updates the Bluetooth icons here. A discoverability request answers with its
        // duration, so only RESULT_CANCELED shows the off icon.
        if (requestCode == 1) {
            // Example: the enable dialog returns RESULT_OK (-1) when accepted, and a
            // discoverability grant returns its duration, such as 1 from the unchecked switch.
            // Both differ from RESULT_CANCELED (0), so both show the on icon.
            if (resultCode != RESULT_CANCELED) {
                btAnimOff.setVisibility(View.GONE);
                btAnimOn.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), "Bluetooth turned on", Toast.LENGTH_SHORT).show();

            } else {
                btAnimOff.setVisibility(View.VISIBLE);
                btAnimOn.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back key never finishes the activity directly; only the exit dialog's no-thanks
        // button does.
        exitDialog.show();
    }

    /* ----- method for destroy ads -----*/
    @Override
    public void onDestroy() {
        // Released before super.onDestroy(): the Facebook ad and the banner.
        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Increments the counter, then opens the screen for pendingTarget, showing an ad first only
     * when the counter passes 5. Example: calls 1 to 5 open at once; on call 6 the counter is 6 >
     * 5, so the Google ad is shown if loaded, otherwise the loaded Facebook ad. With neither
     * ready, both are reloaded and the screen opens at once. When an ad is shown, the screen opens
     * only from its dismiss callback. The "fromwhere" extra is added for "a1" and "a2" only.
     */
    public void openTargetScreen() {
        adCounter += 1;
        if (adCounter > 5) {
            if (interstitialAd != null) {
                interstitialAd.setFullScreenContentCallback(interstitialCallback);
                interstitialAd.show(this);
            } else {
                if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded()) {
                    facebookInterstitialAd.show();
                } else {
                    facebookInterstitialAd.loadAd();
                    loadInterstitial();
                    if (pendingTarget.equals("a1")) {
                        Intent scanIntent = new Intent(getApplicationContext(), ScreenScanActivity.class);
                        scanIntent.putExtra("fromwhere", ("fromActivty"));
                        startActivity(scanIntent);
                    } else if (pendingTarget.equals("a2")) {
                        Intent pairedIntent = new Intent(getApplicationContext(), ScreenPairActivity.class);
                        pairedIntent.putExtra("fromwhere", ("fromActivty"));
                        startActivity(pairedIntent);
                    } else if (pendingTarget.equals("a3")) {
                        Intent historyIntent = new Intent(getApplicationContext(), ScreenPreviousConnected.class);
                        startActivity(historyIntent);
                    }
                }
            }
            // Reset in every branch, including when no ad was ready, so the next ad chance comes
            // six calls later.
            adCounter = 0;
        } else {
            if (pendingTarget.equals("a1")) {
                Intent scanIntent = new Intent(getApplicationContext(), ScreenScanActivity.class);
                scanIntent.putExtra("fromwhere", ("fromActivty"));
                startActivity(scanIntent);
            } else if (pendingTarget.equals("a2")) {
                Intent pairedIntent = new Intent(getApplicationContext(), ScreenPairActivity.class);
                pairedIntent.putExtra("fromwhere", ("fromActivty"));
                startActivity(pairedIntent);
            } else if (pendingTarget.equals("a3")) {
                Intent historyIntent = new Intent(getApplicationContext(), ScreenPreviousConnected.class);
                startActivity(historyIntent);
            }
        }
    }

    /**
     * Loads the next interstitial; while none is loaded interstitialAd is null (always so offline),
     * and openTargetScreen then opens the screen at once.
     */
    public void loadInterstitial() {
        // Cleared before the request, so an ad that was already shown is never shown again. The
        // callbacks run later, so for a while after this call openTargetScreen sees null.
        interstitialAd = null;
        InterstitialAd.load(this, getString(R.string.intrestial), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
            }
        });
    }
}
