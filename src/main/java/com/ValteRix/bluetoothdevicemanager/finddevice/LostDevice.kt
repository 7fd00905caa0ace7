/*
 * Shows Bluetooth devices found by a BluetoothUtils scan in a list and opens LostDeviceDetails for
 * a chosen device, with banner and interstitial ads unless the stored "status" flag is true.
 * onCreate reads that flag, sets up the ads, the back button and the RecyclerView with
 * LostDeviceAdapter, and clears the device store. onResume registers this activity with
 * BluetoothUtils and starts classic, unknown and paired scanning, and onPause undoes both. Scan
 * results arrive through scanFinished and go to the adapter. Leaving the screen either finishes at
 * once or shows an interstitial first.
 */
package com.ValteRix.bluetoothdevicemanager.finddevice

import android.bluetooth.BluetoothClass
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ValteRix.bluetoothdevicemanager.R
import com.ValteRix.bluetoothdevicemanager.finddevice.adapter.LostDeviceAdapter
import com.ValteRix.bluetoothdevicemanager.peref.SubscribePerf
import com.ValteRix.bluetoothdevicemanager.utils.AppAdsOpenManager
import com.ValteRix.bluetoothdevicemanager.utils.BluetoothUtils
import com.ValteRix.bluetoothdevicemanager.utils.Constants
import com.ValteRix.bluetoothdevicemanager.utils.CustomeDevices
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import java.util.ArrayList

/**
 * Implements the two BluetoothUtils listener interfaces, so scanFinished, offBluetooth and
 * onBluetooth are the entry points for scan results and for Bluetooth state changes.
 */
class LostDevice : AppCompatActivity(), BluetoothUtils.BluetoothDeviceScanListenere,
    BluetoothUtils.BluetootScanStateListener {

    var lostDeviceAdapter: LostDeviceAdapter? = null
    var bluetoothUtils = BluetoothUtils()
    var back: ImageView? = null
    var normalRecyclerView: RecyclerView? = null
    var mAdView: AdView? = null
    /**
     * Set from the "status" preference in onCreate; when true, no ad is created or loaded, and
     * every ad call below is guarded by it.
     */
    var adsstatus = false
    var customDevice: CustomeDevices? = null
    override fun onResume() {
        super.onResume()
        // mAdView can still be null here because onCreate builds it inside a posted runnable; any
        // exception from resume is swallowed.
        if (!adsstatus) {
            try {
                if (mAdView != null) {
                    mAdView!!.resume()
                }
            } catch (ignored: Exception) {
            }
        }

        // Registration through onScanResume comes before the scan flags and the start call; an
        // exception leaves the screen without a running scan and no error shown.
        try {
            bluetoothUtils.onScanResume(this)
            bluetoothUtils.setCLASSICSCAN(true)
            bluetoothUtils.setUNKNOWSCAN(true)
            bluetoothUtils.setPAIREDSCAN(true)
            bluetoothUtils.scanStartStatus()
        } catch (ignored: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!adsstatus) {
            if (mAdView != null) {
                mAdView!!.destroy()
            }
        }
    }

    /**
     * Mirrors onResume in reverse: the banner pauses, then scanning stops and the activity
     * unregisters.
     */
    override fun onPause() {
        if (!adsstatus) {
            if (mAdView != null) {
                mAdView!!.pause()
            }
        }



        super.onPause()
        bluetoothUtils.scanStopStatus()
        bluetoothUtils.onScanPause(this)

    }

    /**
     * Converts the container width from pixels to dp for an adaptive banner, for example 1080 px
     * at density 2.75 gives 392 dp. A width of 0, before layout, falls back to the full screen
     * width. It dereferences adContainerView with !!, so it can only be read after onCreate
     * assigns that view.
     */
    private val adSize: AdSize
        get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            var adWidthPixels = adContainerView!!.width.toFloat()
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }

    private var adContainerView: FrameLayout? = null
    /**
     * Holds one preloaded interstitial: load callbacks set or clear it, and showing or failing to
     * show clears it, so a given ad is shown at most once.
     */
    var mInterstitialAd: InterstitialAd? = null
    /**
     * With no loaded ad, another is requested and the activity finishes at once without waiting.
     * With an ad, finishing waits until the user dismisses it.
     * An ad that fails to show is dropped and the activity finishes at once.
     */
    fun displayInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd!!.show(this@LostDevice)
            // The callback is attached right after show; it finishes the activity on dismissal or
            // on failure, not when the ad is loaded or shown.
            mInterstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    val adRequest = AdRequest.Builder().build()
                    // Starts loading the next interstitial before finishing; its callbacks only
                    // store the result in mInterstitialAd.
                    InterstitialAd.load(this@LostDevice, resources.getString(R.string.intrestial), adRequest, object : InterstitialAdLoadCallback() {
                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            mInterstitialAd = interstitialAd
                        }

                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            mInterstitialAd = null
                        }
                    })
                    // Stores BackStatus in the companion's ACTIONNAME, which is shared by all
                    // instances, before the activity closes.
                    ACTIONNAME = BackStatus
                    finish()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when fullscreen content failed to show.
                    mInterstitialAd = null
                    ACTIONNAME = BackStatus
                    finish()
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    mInterstitialAd = null
                }
            }
        } else {
            // With nothing preloaded, a load is only started and the activity finishes right away,
            // without waiting for it.
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(this@LostDevice, resources.getString(R.string.intrestial), adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    mInterstitialAd = null
                }
            })
            ACTIONNAME = BackStatus
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lostdevice)
        window.navigationBarColor = resources.getColor(R.color.purple_200)
        val window = window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = resources.getColor(R.color.purple_200)
        // init must run before readbool so the preference store is ready; the default false means
        // ads are on when the key is absent.
        SubscribePerf.init(this)
        adsstatus = SubscribePerf.readbool("status", false)!!


        if (!adsstatus) {
            MobileAds.initialize(this@LostDevice) { }
            adContainerView = findViewById(R.id.ad_view_container)
            // Posting defers the banner setup until the container is laid out, so adSize can read
            // its real width instead of 0.
            adContainerView!!.post {
                mAdView = AdView(this@LostDevice)
                mAdView!!.adUnitId = getString(R.string.banner)
                adContainerView!!.removeAllViews()
                adContainerView!!.addView(mAdView)
                val adSize = adSize
                mAdView!!.setAdSize(adSize)
                val adRequest = AdRequest.Builder().build()

                // Start loading the ad in the background.
                mAdView!!.loadAd(adRequest)


                // The listener is set after loadAd, and its callbacks do nothing.
                mAdView!!.adListener = object : AdListener() {
                    override fun onAdClosed() {
                        // Code to be executed when the user is about to return
                        // to the app after tapping on an ad.
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // Code to be executed when an ad request fails.
                    }

                    override fun onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                    }
                }

            }
        }
        // Preloads an interstitial so a later back press can show one without waiting.
        if (!adsstatus) {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(this@LostDevice, resources.getString(R.string.intrestial), adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    mInterstitialAd = null
                }
            })
        }
        back = findViewById(R.id.back)
        // Same branching as onBackPressed, so the on-screen back button and the system back key
        // behave alike.
        back!!.setOnClickListener {
            if (adsstatus) {
                ACTIONNAME = BackStatus
                finish()
            } else {
                displayInterstitial()
            }
        }

        // init the recycleView
        normalRecyclerView = findViewById(R.id.pairedDeviceList)
        normalRecyclerView!!.layoutManager = LinearLayoutManager(this)
        normalRecyclerView!!.setHasFixedSize(true)


        lostDeviceAdapter = LostDeviceAdapter(this)
        normalRecyclerView!!.adapter = lostDeviceAdapter
        // Empties the stored device list before onResume starts the first scan, so the list begins
        // empty.
        bluetoothUtils.clearDevices()
    }

    /**
     * Results go to the adapter only while both Bluetooth and location are on; otherwise the
     * activity ends with result code 1, as offBluetooth does.
     */
    override fun scanFinished(arrayList: ArrayList<CustomeDevices>) {
        if (bluetoothUtils.btEnableStatus() && bluetoothUtils.locationEnableStatus(this)) {
            lostDeviceAdapter!!.updateDeviceList(arrayList)
        } else {
            setResult(1)
            finish()
        }
    }

    /**
     * Sets statusA and then opens details in one of two ways. When Constants.unlocked is already
     * true, it uses the selection fields in AppAdsOpenManager. Otherwise it calls unlockPopup with
     * selectCustomeDevice, which unlocks and opens details for that device. Either way a details
     * screen opens.
     */
    fun findLostDevices() {
        AppAdsOpenManager.statusA = true
        if (Constants.unlocked==true) {
            ACTIONNAME = FindStatus
            findLostDevicesScreen()
        } else {
            unlockPopup(AppAdsOpenManager.selectCustomeDevice)
        }
    }


    private fun findLostDevicesScreen() {
        AppAdsOpenManager.statusB = false
        startActivity(
            Intent(
                this@LostDevice,
                LostDeviceDetails::class.java
            ).putExtra("mac", AppAdsOpenManager.selectDeviceMac)
                .putExtra("name", AppAdsOpenManager.selectedDeviceName)
                .putExtra("rssi", AppAdsOpenManager.selectDeviceRssiid)
                .putExtra("type", AppAdsOpenManager.selectDeviceType)
        )
    }

    /**
     * Sets the same three scan flags and start call as onResume; onBluetooth uses it after
     * re-registering.
     */
    private fun startScan(bluetoothUtils: BluetoothUtils) {
        bluetoothUtils.setCLASSICSCAN(true)
        bluetoothUtils.setUNKNOWSCAN(true)
        bluetoothUtils.setPAIREDSCAN(true)
        bluetoothUtils.scanStartStatus()

    }

    /**
     * Stores the device so that unlockRefresh can read its fields for the details intent.
     */
    fun unlockPopup(customeDevices: CustomeDevices) {
        customDevice = customeDevices
        AppAdsOpenManager.statusB = false
        unlockRefresh()
    }

    /**
     * Sets Constants.unlocked to true, so later findLostDevices calls take the direct path. It
     * then refreshes the adapter and opens details from customDevice, which must already be set by
     * unlockPopup because of the !! dereferences.
     */
    fun unlockRefresh() {
        Constants.unlocked=true
        lostDeviceAdapter!!.notifyDataSetChanged()
        AppAdsOpenManager.statusB = false
        startActivity(
            Intent(
                this,
                LostDeviceDetails::class.java
            ).putExtra("mac", customDevice!!.macAddress)
                .putExtra("name", customDevice!!.deviceName)
                .putExtra("rssi", customDevice!!.rssiid)
                .putExtra("type", customDevice!!.typeid)
        )
    }

    /**
     * Called when Bluetooth turns off: it stops and unregisters the scan like onPause, then
     * finishes with result code 1.
     */
    override fun offBluetooth() {
        bluetoothUtils.scanStopStatus()
        bluetoothUtils.onScanPause(this)
        setResult(1)
        finish()
    }

    /**
     * Called when Bluetooth turns on: it registers again and restarts all three scan types.
     */
    override fun onBluetooth() {
        bluetoothUtils.onScanResume(this)
        startScan(bluetoothUtils)
    }

    /**
     * super is not called, so finishing happens only through finish here or through
     * displayInterstitial, which finishes right away or after the ad closes.
     */
    override fun onBackPressed() {
        if (adsstatus) {
            ACTIONNAME = BackStatus
            finish()
        } else {
            displayInterstitial()

        }
    }

    /**
     * These values live in the companion, so they are shared across all LostDevice instances;
     * ACTIONNAME starts as "backstatus".
     */
    companion object {
        var BackStatus = "backstatus"
        private var FindStatus = "findstatus"
        private var ACTIONNAME = "backstatus"

        /**
         * Maps a Bluetooth major device class to a drawable. For example, PHONE gives ic_phone,
         * and any unlisted value, including the UNCATEGORIZED class, gives
         * ic_uncategorized_device.
         */
        fun getTypeIcon(majorClass: Int): Int {
            return when (majorClass) {
                BluetoothClass.Device.Major.COMPUTER -> R.drawable.ic_computer
                BluetoothClass.Device.Major.PHONE -> R.drawable.ic_phone
                BluetoothClass.Device.Major.NETWORKING -> R.drawable.ic_networking_device
                BluetoothClass.Device.Major.AUDIO_VIDEO -> R.drawable.ic_audio_device
                BluetoothClass.Device.Major.PERIPHERAL -> R.drawable.ic_peripheral_device
                BluetoothClass.Device.Major.IMAGING -> R.drawable.ic_imaging_device
                BluetoothClass.Device.Major.WEARABLE -> R.drawable.ic_wearable_device
                BluetoothClass.Device.Major.TOY -> R.drawable.ic_toy_device
                BluetoothClass.Device.Major.HEALTH -> R.drawable.ic_health_device
                else -> R.drawable.ic_uncategorized_device
            }
        }

        /**
         * Maps a major device class to a display label in the same order as getTypeIcon. For
         * example, WEARABLE gives "Wearable Watch" and an unknown value gives "Uncategorized".
         */
        fun getTypeName(majorClass: Int): String {
            return when (majorClass) {
                BluetoothClass.Device.Major.COMPUTER -> "Computer"
                BluetoothClass.Device.Major.PHONE -> "Phone"
                BluetoothClass.Device.Major.NETWORKING -> "Networking"
                BluetoothClass.Device.Major.AUDIO_VIDEO -> "Audio"
                BluetoothClass.Device.Major.PERIPHERAL -> "Peripheral"
                BluetoothClass.Device.Major.IMAGING -> "Imaging"
                BluetoothClass.Device.Major.WEARABLE -> "Wearable Watch"
                BluetoothClass.Device.Major.TOY -> "Toy"
                BluetoothClass.Device.Major.HEALTH -> "Health/Fitness"
                else -> "Uncategorized"
            }
        }
    }
}
