/*
 * Gate screen that checks storage and location permissions when the permission layout is tapped,
 * and opens MainScreen once all four are granted. A tap either moves on at once or calls
 * askPermissions, which requests the same four permissions under request code 100.
 * onRequestPermissionsResult then reads the answers in request order and opens MainScreen only
 * when every one is granted. An AdMob banner from the layout loads in onCreate; if it fails, a
 * Facebook banner is built into bannerContainer, and onDestroy releases that banner if it exists.
 */
package com.ValteRix.bluetoothdevicemanager;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class PermissionActivity extends AppCompatActivity {
    /**
     * AdMob banner declared in the layout; it is hidden when its load fails.
     */
    public AdView adView;
    public LinearLayout bannerContainer;
    public RelativeLayout permissionLayout;



    /**
     * Created only in onAdFailedToLoad, so it stays null until the AdMob banner fails; onDestroy
     * checks for that before destroying it.
     */
    public com.facebook.ads.AdView facebookAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screenpermission);


        // Both system bars take the primary colour; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the
        // window paint those backgrounds itself.
        getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));





        permissionLayout=findViewById(R.id.permission);

        // The completion callback is empty, and the banner load below does not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        bannerContainer = findViewById(R.id.banner_container);







        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Fall back to the Facebook banner when the AdMob banner fails
                bannerContainer.setVisibility(View.VISIBLE);
                adView.setVisibility(View.GONE);
                // The fallback uses the facebook_banner placement string and the 50 dp high banner
                // size.
                facebookAdView = new com.facebook.ads.AdView(PermissionActivity.this, getString(R.string.facebook_banner), AdSize.BANNER_HEIGHT_50);
                bannerContainer.addView(facebookAdView );
                facebookAdView .loadAd();
            }

            @Override
            public void onAdClicked() {
            }
        });

















        permissionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionActivity permissionActivity=PermissionActivity.this;
                // allGranted starts true and is cleared if any of the four checks below is not
                // PERMISSION_GRANTED.
                boolean allGranted=true;
                // The four checks use the same permissions as the array in askPermissions.
                int  writeStorage=ContextCompat.checkSelfPermission(permissionActivity.getApplicationContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int  readStorage=ContextCompat.checkSelfPermission(permissionActivity.getApplicationContext(),Manifest.permission.READ_EXTERNAL_STORAGE);
                int  fineLocation=ContextCompat.checkSelfPermission(permissionActivity.getApplicationContext(),Manifest.permission.ACCESS_FINE_LOCATION);
                int  coarseLocation=ContextCompat.checkSelfPermission(permissionActivity.getApplicationContext(),Manifest.permission.ACCESS_COARSE_LOCATION);

                if(writeStorage!= PackageManager.PERMISSION_GRANTED||readStorage!= PackageManager.PERMISSION_GRANTED
                        || fineLocation!= PackageManager.PERMISSION_GRANTED|| coarseLocation!= PackageManager.PERMISSION_GRANTED)
                {
                    allGranted=false;
                }



                // With everything granted, MainScreen opens and this activity finishes, so Back
                // does not return to the gate.
                if(allGranted)
                {

                    Toast.makeText(PermissionActivity.this, "All Permissions Granted Successfully", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(PermissionActivity.this, MainScreen.class);
                    startActivity(intent);
                    finish();

                }
                else{

                    // All four permissions are requested again, even those already granted; the
                    // answer arrives in onRequestPermissionsResult.
                    askPermissions(permissionActivity);
                }
            }
        });


    }



    /**
     * Releases the fallback banner only when a failed AdMob load has created it.
     */
    @Override
    public void onDestroy() {
        if (facebookAdView != null) {
            facebookAdView.destroy();

        }
        super.onDestroy();
    }




    /**
     * Acts only on request code 100 from askPermissions; any other code is ignored. An empty
     * grantResults array changes nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            if (grantResults.length > 0) {
                // grantResults follows the order of the array in askPermissions: write storage,
                // read storage, fine location, coarse location.
                boolean writeStorageGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean readStorageGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                boolean fineLocationGranted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                boolean coarseLocationGranted = grantResults[3] == PackageManager.PERMISSION_GRANTED;

                if (writeStorageGranted && readStorageGranted&& fineLocationGranted&& coarseLocationGranted) {
                    Toast.makeText(this, "All Permissions Granted Successfully", Toast.LENGTH_LONG).show();
                    Intent intent=new Intent(PermissionActivity.this, MainScreen.class);
                    startActivity(intent);
                    finish();


                } else {
                    // On any denial the user stays on this screen and can tap the layout again to
                    // repeat the request.
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG).show();

                }
            }

        }
    }

    /**
     * Static helper that takes the activity explicitly; 100 is the request code that
     * onRequestPermissionsResult checks.
     */
    public static void askPermissions(PermissionActivity permissionActivity) {

        ActivityCompat.requestPermissions(permissionActivity,new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,

                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                },100);
    }
}
