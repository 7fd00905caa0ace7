/*
 * Lists the devices bonded to the default Bluetooth adapter, lets a row's button unpair one, and
 * wraps the screen in banner and interstitial ads. onCreate fills bondedDevices and
 * pairedDeviceItems in step, so one adapter position indexes both, and onBtnClick removes that
 * position from both once removeBond succeeds. The banner is an AdMob adaptive banner built after
 * layout, which switches to a Facebook banner if it fails to load. Leaving the screen, by the back
 * arrow or the system back key, goes through showInterstitialThenFinish. That method shows a
 * loaded AdMob interstitial, or else a loaded Facebook one, or else finishes at once. The
 * dismissal callbacks of both ads call finish.
 */
package com.ValteRix.bluetoothdevicemanager.paireddevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.ValteRix.bluetoothdevicemanager.bind.PairAdpater;

import com.ValteRix.bluetoothdevicemanager.listener.PairListener;
import com.ValteRix.bluetoothdevicemanager.model.ScanModel;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import com.ValteRix.bluetoothdevicemanager.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ScreenPairActivity extends AppCompatActivity implements PairListener {
    public BluetoothAdapter bluetoothAdapter;
    public Set<BluetoothDevice> pairedDevices;
    public PairAdpater pairedDeviceAdapter;
    public RecyclerView recyclerView;
    public List<ScanModel> pairedDeviceItems;
    public ScanModel pairedDeviceItem;
    /**
     * Kept aligned with pairedDeviceItems: entry i of each list is the same device, which
     * onBtnClick relies on when it removes both at one position.
     */
    public ArrayList<BluetoothDevice> bondedDevices = new ArrayList<>() ;
    public ImageView backButton,noDeviceIcon;
    public TextView noDeviceText;
    public FloatingActionButton scanButton;
    public LinearLayout bannerContainer;
    public FrameLayout adViewContainer;
    public AdView bannerAdView;

    public com.facebook.ads.AdView facebookBannerView;
    /**
     * Set only by loadInterstitial's success callback and cleared when a load or a show fails.
     * showInterstitialThenFinish treats non-null as ready to show.
     */
    public InterstitialAd adMobInterstitial;
    public com.facebook.ads.InterstitialAd facebookInterstitial;

    /**
     * Row callback taking an adapter position. The position must be valid in both bondedDevices
     * and pairedDeviceItems, or get throws.
     */
    public void onBtnClick(int position) {
        BluetoothDevice device = bondedDevices.get(position);
        try {
            // removeBond is reached by reflection; when it fails (false, or a printed exception),
            // the row is kept in the lists, since the device stays bonded.
            Method m = device.getClass()
                    .getMethod("removeBond", (Class[]) null);
            if (!(Boolean) m.invoke(device, (Object[]) null)) return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Both lists are trimmed at the same index to stay aligned. For example, removing position
        // 1 from three rows leaves two, and notifyItemRangeRemoved(1, 1) updates just that row.
        bondedDevices.remove(position);
        pairedDeviceItems.remove(position);
        pairedDeviceAdapter.notifyItemRangeRemoved(position,1);

        // The empty-state check runs 2000 ms later on the thread that handled the click. Once the
        // last row is gone, getItemCount is 0 and the text and icon show again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pairedDeviceAdapter.getItemCount() == 0){
                    noDeviceText.setVisibility(View.VISIBLE);
                    noDeviceIcon.setVisibility(View.VISIBLE);
                }
                else {
                    noDeviceText.setVisibility(View.INVISIBLE);
                    noDeviceIcon.setVisibility(View.INVISIBLE);
                }
            }
        },2000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screenpairedactivity);

        getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
        Window window = ScreenPairActivity.this.getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the status bar, so that
        // setStatusBarColor takes effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ScreenPairActivity.this.getResources().getColor(R.color.colorPrimary));

        OnInitializationCompleteListener initializationCompleteCallback = new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        };
        // The completion callback is empty, and the ad loads below do not wait for it.
        MobileAds.initialize(this,initializationCompleteCallback);

        //facebook
        bannerContainer = findViewById(R.id.banner_container);

        //googleAdmob
        adViewContainer = findViewById(R.id.ad_view_container);
        // Posted so it runs after the container is laid out, when getWidth can report its real
        // width.
        adViewContainer.post(new Runnable() {
            public void run() {
                bannerAdView = new AdView(ScreenPairActivity.this);
                bannerAdView.setAdUnitId(getString(R.string.banner));

                // Remove the banner if it may already be added to the view.
                adViewContainer.removeAllViews();
                adViewContainer.addView(bannerAdView);

                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);

                float density = outMetrics.density;

                // If the container still reports 0, the full screen width in pixels is used
                // instead. The width is then converted to dp: 1080 px at density 2.75 gives 392 dp
                // after the int cast.
                float adWidthPixels = adViewContainer.getWidth();

                if (adWidthPixels == 0) {
                    adWidthPixels = outMetrics.widthPixels;
                }

                int adWidth = (int) (adWidthPixels / density);
                // Asks for the anchored adaptive banner size for this dp width in the current
                // orientation.
                AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ScreenPairActivity.this, adWidth);
                bannerAdView.setAdSize(adSize);

                AdRequest adRequest = new AdRequest.Builder().build();
                bannerAdView.loadAd(adRequest);
                bannerAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError e) {
                        // This swaps the page to the Facebook banner: its container is shown and
                        // the AdMob view is removed from the layout.
                        bannerContainer.setVisibility(View.VISIBLE);
                        bannerAdView.setVisibility(View.GONE);
                        //banner_container = facebook
                        facebookBannerView = new com.facebook.ads.AdView(ScreenPairActivity.this, getString(R.string.facebook_banner), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                        bannerContainer.addView(facebookBannerView);
                        facebookBannerView.loadAd();
                    }


                    @Override
                    public void onAdClicked() {

                    }
                });
            }
        });

        //googleAdmob
        loadInterstitial();

        //facebook

        facebookInterstitial = new com.facebook.ads.InterstitialAd(this, getString(R.string.facebook_intrestial));
        // On dismissal the Facebook interstitial starts loading its next ad and the screen
        // finishes, so this path also ends the screen, as the AdMob path does.
        com.facebook.ads.InterstitialAdListener facebookListener = new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                facebookInterstitial.loadAd();
                finish();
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
        };
        facebookInterstitial.loadAd(facebookInterstitial.buildLoadAdConfig()
                .withAdListener(facebookListener)
                .build());
        getIntent().getStringExtra("fromwhere");
        noDeviceText = findViewById(R.id.nodevicetext);
        noDeviceIcon = findViewById(R.id.icon);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back arrow follows the same ad-then-finish path as the system back
                // key.
                showInterstitialThenFinish();
            }
        });

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // UI componants initialisation
        recyclerView = findViewById(R.id.paird_rv);

        pairedDeviceItems = new ArrayList<>();
        pairedDeviceAdapter = new PairAdpater(pairedDeviceItems,this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Bonded devices are read before the enabled check, but rows are added only while
        // Bluetooth is on. Otherwise a toast is shown and the list stays empty.
        pairedDevices = bluetoothAdapter.getBondedDevices();
        if ((bluetoothAdapter.isEnabled())){

            // Each device is appended to both lists at the same index. The adapter is set inside
            // the loop, so the RecyclerView gets an adapter only when at least one bonded device
            // exists.
            for (BluetoothDevice device : pairedDevices){
                pairedDeviceAdapter.setData(bondedDevices);
                bondedDevices.add(device);
                pairedDeviceItem = new ScanModel(device.getName(), device.getAddress(), device);
                Log.d("myjfdsgjndsf",""+"listPairedDevices: " + device.getName());
                pairedDeviceItems.add(pairedDeviceItem);
                recyclerView.setAdapter(pairedDeviceAdapter);
                pairedDeviceAdapter.notifyDataSetChanged();
            }
        }
        else {
            //If Bluetooth not enable then show a message
            Toast.makeText(getApplicationContext(),"Bluetooth not On"+"\n"+"Before Using App you Must on Bluetooth",Toast.LENGTH_SHORT).show();
        }
        // Empty state: the text and icon show when there are no rows. Otherwise the text is
        // INVISIBLE and the icon is GONE.
        if (pairedDeviceItems.size() == 0){
            noDeviceText.setVisibility(View.VISIBLE);
            noDeviceIcon.setVisibility(View.VISIBLE);
        }else {
            noDeviceText.setVisibility(View.INVISIBLE);
            noDeviceIcon.setVisibility(View.GONE);
        }
        scanButton = findViewById(R.id.paired);
        // Opens ScreenScanActivity with "fromwhere" set to "fromActivty". This screen is not
        // finished, so it stays beneath the scan screen.
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent scanIntent = new Intent(getApplicationContext(), com.ValteRix.bluetoothdevicemanager.classicscan.ScreenScanActivity.class);
                scanIntent.putExtra("fromwhere","fromActivty");
                startActivity(scanIntent);
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The Facebook banner exists only if onAdFailedToLoad ran, and the AdMob banner only once
        // the posted runnable ran, hence the null checks.
        if (facebookBannerView != null) {
            facebookBannerView.destroy();
        }
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }

        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed with the activity. bannerAdView stays null until the
        // posted runnable has run, hence the checks here and in onPause.
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
    }

    @Override
    public void onPause() {
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        showInterstitialThenFinish();
    }

    // function to show interstitial ad and the on adclose finish the screen
    public void showInterstitialThenFinish() {
        // There are three outcomes. If AdMob is loaded, it is shown and its dismiss or
        // show-failure callback finishes. If Facebook is loaded, it is shown and
        // onInterstitialDismissed finishes. If neither is loaded, both are requested again and the
        // screen finishes at once.
        if (adMobInterstitial != null) {
            //if googleAdMob is ready then show the ad
            adMobInterstitial.show(this);
        } else {
            //googleAdmob not ready
            //check facebook ready
            if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                // if facebook is ready then show the ad
                facebookInterstitial.show();
            } else {
                // load both ad for next time
                facebookInterstitial.loadAd();
                loadInterstitial();
                finish();
            }
        }
    }

    // Keeps the loaded interstitial; closing it finishes the screen. Offline every load fails.
    public void loadInterstitial() {
        InterstitialAd.load(this, getString(R.string.intrestial), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // Stored so showInterstitialThenFinish can show it. The content callback then
                // finishes the screen whether the ad is closed or fails to show.
                adMobInterstitial = ad;
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        finish();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        adMobInterstitial = null;
                        finish();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Cleared so showInterstitialThenFinish falls through to the Facebook ad or to an
                // immediate finish.
                adMobInterstitial = null;
            }
        });
    }

}
