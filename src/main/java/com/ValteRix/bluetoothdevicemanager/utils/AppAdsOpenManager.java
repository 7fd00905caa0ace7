/*
 * Application subclass that prepares process-wide services before any activity starts. onCreate
 * first hands the application to SubscribePerf, then reads the stored "status" flag and starts the
 * Mobile Ads SDK only when it reads false. It then registers the notification channel. The public
 * static fields give every class in the process one shared copy of the currently selected device
 * details.
 */
package com.ValteRix.bluetoothdevicemanager.utils;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ValteRix.bluetoothdevicemanager.peref.SubscribePerf;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AppAdsOpenManager extends Application
{
    public static final String   CHANNELID = "exampleChannel";
    private static final String TAG = "MyApplication";
    /**
     * Static, so there is one value per process, shared by every caller. This class sets none of
     * them beyond their initial values.
     */
    public static BluetoothDevice bluetoothDevice;
    public static boolean statusA = false,statusB=false;
    public static int selectDeviceType;
    public static String selectDeviceMac;
    public static CustomeDevices selectCustomeDevice ;
    public static  int selectDeviceRssiid;

    public static  boolean isPaired=false;
    public static  int selectedDeviceClass=256;
    public static  String selectedDeviceName="";

    @Nullable
    private Activity currentActivity;


    @Override
    public void onCreate()
    {
        super.onCreate();

        // The application is handed to SubscribePerf before the flag below is read through the
        // same companion.
        SubscribePerf.Companion.init(this);

        // Ads are initialized only when "status" reads false; false is also the fallback passed to
        // readbool. The completion listener ignores the result.
        if (!SubscribePerf.Companion.readbool("status",false)){
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {

                }
            });

        }

        createNotificationChannel();
    }




    private void createNotificationChannel() {
        // NotificationChannel exists only from API 26 (O), so older versions skip this step.
        // Re-creating a channel with the same id and values does nothing, so running this on every
        // launch is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNELID,
                    "Example Channel",
                    NotificationManager.IMPORTANCE_HIGH
            );

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }

}
