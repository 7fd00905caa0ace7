/*
 * Runs a Bluetooth scan while the activity is in the foreground and splits each batch of results
 * into two lists: devices flagged isLeDevice and the rest, each shown in its own RecyclerView.
 * Lifecycle callbacks drive the scan through one shared BluetoothUtils instance. onResume sets the
 * scan flags and starts the scan, and onPause stops it. The listener callbacks refill the lists,
 * or close the screen when Bluetooth or location is off. Unless the stored "status" flag is true,
 * the activity also shows an adaptive banner and preloads an interstitial that is shown on
 * leaving; deviceDetails opens AdvanceScanDetails with a device's mac, name, rssi and type.
 */
package com.ValteRix.bluetoothdevicemanager.advancescan

import android.bluetooth.BluetoothClass
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ValteRix.bluetoothdevicemanager.R
import com.ValteRix.bluetoothdevicemanager.advancescan.adapter.NormalAdapter
import com.ValteRix.bluetoothdevicemanager.advancescan.adapter.UnknownAdapter
import com.ValteRix.bluetoothdevicemanager.peref.SubscribePerf
import com.ValteRix.bluetoothdevicemanager.utils.AnimationBounce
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

/**
 * Implements both BluetoothUtils listener interfaces; the listener overrides here are
 * scanFinished, offBluetooth and onBluetooth.
 */
class AdvanceScan : AppCompatActivity(), BluetoothUtils.BluetoothDeviceScanListenere,
        BluetoothUtils.BluetootScanStateListener {
    /**
     * Holds the banner container and stays null when adsstatus is true, because it is only looked
     * up in that branch of onCreate. getAdSize dereferences it with !!, so getAdSize may only run
     * after it is set.
     */
    private var adContainerView: FrameLayout? = null
    var unknownAdapter: UnknownAdapter? = null
    var normalAdapter: NormalAdapter? = null
    /**
     * Preloaded in onCreate and reloaded after each dismissal. It is null while nothing is loaded
     * or once an ad has shown, which sends displayInterstitial to its load-and-finish branch.
     */
    var mInterstitialAd: InterstitialAd? = null
    var mAdView: AdView? = null
    /**
     * Device handed to unlockPopup; unlockRefresh reads its fields with !!, so it must be set
     * before unlockRefresh runs.
     */
    var customeDevice: CustomeDevices? = null
    var knownList: RecyclerView? = null
    var back: ImageView? = null
    var unspecifieddevicescan: RelativeLayout? = null
    var searchnormaldevices: RelativeLayout? = null
    var unknownList: RecyclerView? = null
    /**
     * One scanner object for the activity's lifetime; every lifecycle and listener method here
     * calls into this same instance.
     */
    var bluetoothUtils = BluetoothUtils()
    /**
     * Rebuilt from scratch on each scanFinished call and passed to an adapter; not otherwise read
     * here.
     */
    var normalListDevice: ArrayList<CustomeDevices> = ArrayList()
    var unknownListDevice: ArrayList<CustomeDevices> = ArrayList()
    /**
     * True when SubscribePerf's "status" flag is set. Every ad step here is then skipped, and back
     * navigation just finishes.
     */
    var adsstatus: Boolean = false

        /**
         * Resumes the banner, then re-arms the scan. The flags turn classic and unknown scanning
         * on and paired scanning off before scanStartStatus, the same sequence as
         * classicScanStart. Exceptions from either step are swallowed, so resuming does not crash
         * the activity.
         */
        override fun onResume() {
        super.onResume()
        if (!adsstatus) {
            try {
                if (mAdView != null) mAdView!!.resume()
            } catch (_: Exception) {

            }

        }

        try {
            bluetoothUtils.onScanResume(this)
            bluetoothUtils.setCLASSICSCAN(true)
            bluetoothUtils.setUNKNOWSCAN(true);
            bluetoothUtils.setPAIREDSCAN(false);
            bluetoothUtils.scanStartStatus();
        } catch (_: Exception) {

        }

    }


        /**
         * Destroys the banner when one exists; the null check covers both adsstatus being true and
         * the posted banner creation not having run yet.
         */
        override fun onDestroy() {
        super.onDestroy()
        if (!adsstatus) {
            if (mAdView != null) mAdView!!.destroy()
        }
    }

    /**
     * Pauses the banner before super.onPause, then stops the scan and calls onScanPause, the
     * counterpart of the onScanResume call in onResume.
     */
    override fun onPause() {
        if (!adsstatus) {
            if (mAdView != null) mAdView!!.pause()
        }
        super.onPause()
        bluetoothUtils.scanStopStatus()
        bluetoothUtils.onScanPause(this)
    }

    /**
     * Computes an anchored adaptive banner size for the current orientation from the container
     * width in dp. An unmeasured container reports width 0, so the full screen width is used
     * instead. Example: 1080 px at density 2.75 gives 392.7, truncated by toInt to 392 dp.
     */
    private fun getAdSize(): AdSize {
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


        /**
         * Exit path with an interstitial. If an ad is loaded it is shown, and the callback
         * finishes the activity only once the ad is dismissed or fails to show; a replacement is
         * loaded on dismissal. If none is loaded, a new load starts and the activity finishes at
         * once, without waiting for it.
         */
        fun displayInterstitial() {

        if (mInterstitialAd != null) {
            mInterstitialAd!!.show(this)

            mInterstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {

                    mInterstitialAd = null
                    this@AdvanceScan.finish()
                }

                override fun onAdShowedFullScreenContent() {
                    // From here mInterstitialAd stays null until a reload completes, so a further
                    // displayInterstitial call takes the load branch.
                    mInterstitialAd = null
                }

                override fun onAdDismissedFullScreenContent() {
                    val adRequest = AdRequest.Builder()
                            .build()

                    InterstitialAd.load(this@AdvanceScan, resources.getString(R.string.intrestial), adRequest, object : InterstitialAdLoadCallback() {
                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            mInterstitialAd = interstitialAd

                        }

                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            mInterstitialAd = null

                        }
                    })
                    // The reload is only started here; finish does not wait for its callback.
                    this@AdvanceScan.finish()
                }
            }
        } else {
            val adRequest = AdRequest.Builder()
                    .build()

            InterstitialAd.load(this, resources.getString(R.string.intrestial), adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    mInterstitialAd = null
                }
            })
            finish()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.advancescan)

        // Colors the navigation and status bars; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and
        // FLAG_TRANSLUCENT_STATUS cleared for statusBarColor to take effect.
        window.navigationBarColor = resources.getColor(R.color.purple_200)
        val w: Window = window
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        w.statusBarColor = resources.getColor(R.color.purple_200)


        // SubscribePerf is initialized with this context before readbool. Its result is unwrapped
        // with !!, so a null return would throw here.
        SubscribePerf.init(this)
        adsstatus = SubscribePerf.readbool("status", false)!!
        if (!adsstatus) {
            MobileAds.initialize(this){};
            adContainerView = findViewById(R.id.ad_view_container)
            // The banner is built inside post so that it runs after the container's layout pass,
            // when getAdSize can read a measured width.
            adContainerView!!.post {
                mAdView = AdView(this)
                mAdView!!.adUnitId = getString(R.string.banner)
                adContainerView!!.removeAllViews()
                adContainerView!!.addView(mAdView)
                val adSize = getAdSize()
                mAdView!!.setAdSize(adSize)
                val adRequest = AdRequest.Builder().build()
                mAdView!!.loadAd(adRequest)
                mAdView!!.adListener = object : AdListener() {
                    override fun onAdLoaded() {

                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {

                    }

                    override fun onAdClosed() {
                    }
                }
            }


        }

        // Preloads the interstitial so it can be ready when back is pressed. If loading fails the
        // field stays null and displayInterstitial uses its load-and-finish branch.
        if (!adsstatus) {
            val adRequest = AdRequest.Builder()

                    .build()

            InterstitialAd.load(this, resources.getString(R.string.intrestial), adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd

                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    mInterstitialAd = null
                }
            })
        }

        back = findViewById(R.id.back)
        back!!.setOnClickListener {
            if (adsstatus)
                finish()
            else displayInterstitial()
        }
        searchnormaldevices = findViewById(R.id.searchnormaldevices)
        unspecifieddevicescan = findViewById(R.id.unspecifieddevicescan)
        val animation = AnimationUtils.loadAnimation(this, R.anim.bounceanimation)
        val interpolator = AnimationBounce(0.1, 20.0)
        animation.interpolator = interpolator
        // Both click handlers start the same bounce animation and swap list visibility 300 ms
        // later, after the animation has started. knownList and unknownList are assigned further
        // down, but the handlers only run after onCreate returns, so both are set by then. This
        // button shows unknownList, which holds normalAdapter with the devices not flagged
        // isLeDevice.
        searchnormaldevices!!.setOnClickListener { view: View ->
            view.startAnimation(animation)
            Handler().postDelayed({
                knownList!!.visibility = View.INVISIBLE
                unknownList!!.visibility = View.VISIBLE
            }, 300)
        }
        // Shows knownList, which holds unknownAdapter with the devices flagged isLeDevice.
        unspecifieddevicescan!!.setOnClickListener { view: View ->
            view.startAnimation(animation)
            Handler().postDelayed({
                knownList!!.visibility = View.VISIBLE
                unknownList!!.visibility = View.INVISIBLE
            }, 300)

        }
        knownList = findViewById(R.id.knownList)
        knownList!!.layoutManager = LinearLayoutManager(this)
        // setHasFixedSize tells RecyclerView that adapter content changes do not alter the view's
        // own size.
        knownList!!.setHasFixedSize(true)

        unknownList = findViewById(R.id.unknownList)
        unknownList!!.layoutManager = LinearLayoutManager(this)
        unknownList!!.setHasFixedSize(true)
        // The adapters are cross-wired by name: unknownList shows normalAdapter and knownList
        // shows unknownAdapter, matching the visibility swaps in the click handlers above.
        normalAdapter = NormalAdapter(this)
        unknownList!!.adapter = normalAdapter
        unknownAdapter = UnknownAdapter(this)
        knownList!!.adapter = unknownAdapter

        // clearDevices runs before onResume starts the first scan.
        bluetoothUtils.clearDevices()
    }


        /**
         * Each result batch replaces both lists rather than appending to them. For example, 5
         * devices with 2 flagged isLeDevice leave 2 in unknownListDevice and 3 in
         * normalListDevice, and each list goes to its adapter through updateView. If Bluetooth or
         * location is off, the screen finishes with result code 1 instead.
         */
        override fun scanFinished(arrayList: ArrayList<CustomeDevices>) {
        if (bluetoothUtils.btEnableStatus() && bluetoothUtils.locationEnableStatus(this)) {
            normalListDevice.clear()
            unknownListDevice.clear()
            val listSize = arrayList.size
            var i = 0
            while (i < listSize) {
                val customeDevices = arrayList[i]
                // Devices flagged isLeDevice go to unknownListDevice, shown through
                // unknownAdapter; all others go to normalListDevice.
                if (customeDevices.isLeDevice) {
                    unknownListDevice.add(customeDevices)
                } else {

                    normalListDevice.add(customeDevices)

                }

                i++;
            }
            normalAdapter!!.updateView(normalListDevice)
            unknownAdapter!!.updateView(unknownListDevice)
        } else {
            setResult(1)
            finish()
        }
    }


        /**
         * Clears AppAdsOpenManager.statusA and then opens the details screen. When
         * Constants.unlocked is set, the extras come from AppAdsOpenManager's selection fields.
         * Otherwise AppAdsOpenManager.selectCustomeDevice goes through unlockPopup, and the extras
         * are read from that object.
         */
        fun deviceDetails() {
        AppAdsOpenManager.statusA = false
        if (Constants.unlocked) {
            deviceDetailsScreen()
        } else {
            unlockPopup(AppAdsOpenManager.selectCustomeDevice)
        }
    }

    private fun deviceDetailsScreen() {
        startActivity(
                Intent(this, AdvanceScanDetails::class.java)
                        .putExtra(
                                "mac",
                                AppAdsOpenManager.selectDeviceMac
                        )
                        .putExtra(
                                "name",
                                AppAdsOpenManager.selectedDeviceName
                        )
                        .putExtra(
                                "rssi",
                                AppAdsOpenManager.selectDeviceRssiid
                        )
                        .putExtra("type", AppAdsOpenManager.selectDeviceType)
        )
    }

    /**
     * Same flag sequence as in onResume; used when Bluetooth comes back on.
     */
    private fun classicScanStart(bluetoothUtils: BluetoothUtils) {
        bluetoothUtils.setCLASSICSCAN(true)
        bluetoothUtils.setUNKNOWSCAN(true)
        bluetoothUtils.setPAIREDSCAN(false)
        bluetoothUtils.scanStartStatus()
    }

    /**
     * Stores the device for unlockRefresh and runs it at once.
     */
    fun unlockPopup(customeDevices: CustomeDevices?) {
        this.customeDevice = customeDevices
        unlockRefresh()
    }

     /**
      * Sets Constants.unlocked, so later deviceDetails calls go straight to deviceDetailsScreen,
      * and notifies both adapters so every row rebinds. It then opens AdvanceScanDetails from
      * customeDevice's fields; a null customeDevice throws at the first !!.
      */
     fun unlockRefresh() {
        Constants.unlocked = true
        normalAdapter!!.notifyDataSetChanged()
        unknownAdapter!!.notifyDataSetChanged()
        startActivity(
                Intent(this, AdvanceScanDetails::class.java)
                        .putExtra("mac", customeDevice!!.macAddress)
                        .putExtra("name", customeDevice!!.deviceName)
                        .putExtra("rssi", customeDevice!!.RSSIID)
                        .putExtra("type", customeDevice!!.TYPEID)
        )
    }

    /**
     * On Bluetooth turning off, stops and pauses the scan as onPause does, then finishes with
     * result code 1, the same code scanFinished sets when Bluetooth or location is off.
     */
    override fun offBluetooth() {
        bluetoothUtils.scanStopStatus();
        bluetoothUtils.onScanPause(this);
        setResult(1)
        finish()
    }

    /**
     * On Bluetooth turning back on, calls onScanResume as onResume does, then restarts the scan
     * with classicScanStart's flags.
     */
    override fun onBluetooth() {
        bluetoothUtils.onScanResume(this);
        classicScanStart(bluetoothUtils);
    }

    /**
     * Same exit path as the back button set up in onCreate.
     */
    override fun onBackPressed() {
        if (adsstatus)
            finish()
        else displayInterstitial()
    }

    companion object {

        // Values are Bluetooth major device classes
        fun getTypeIcon(majorClass: Int): Int {
            // Only a bare major class matches. A full class code with minor bits set, such as
            // 1028, or the uncategorized major, falls through to the generic icon.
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
         * Labels use the same major-class cases as getTypeIcon, so any value that gets the generic
         * icon is also named "Uncategorized".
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
