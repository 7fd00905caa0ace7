/*
 * Shows one Bluetooth device that the user is looking for and keeps its signal strength on screen
 * current while a scan runs. onCreate fills the name, distance and icon from
 * AppAdsOpenManager.selectCustomeDevice. It then swaps in a device built from the intent extras
 * and sets bluetoothUtils up from that device's TYPEID and AppAdsOpenManager.statusA. onResume
 * starts the scan and onPause stops it, and each scanFinished result is matched against
 * customDevice and passed to displayDevice. If Bluetooth is turned off or location is disabled,
 * the screen ends with result 1, and a receiver kept between onCreate and onDestroy shows toasts
 * when this device's pairing changes.
 */
package com.ValteRix.bluetoothdevicemanager.finddevice

import android.animation.Animator
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ValteRix.bluetoothdevicemanager.R
import com.ValteRix.bluetoothdevicemanager.peref.SubscribePerf
import com.ValteRix.bluetoothdevicemanager.utils.AppAdsOpenManager
import com.ValteRix.bluetoothdevicemanager.utils.BluetoothUtils
import com.ValteRix.bluetoothdevicemanager.utils.CustomeDevices
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds

class LostDeviceDetails : AppCompatActivity(), BluetoothUtils.BluetoothDeviceScanListenere,
    BluetoothUtils.BluetootScanStateListener {
    /**
     * Only looked up when adsstatus is false, so getAdSize, which dereferences it with !!, must
     * only run on that path.
     */
    private var adContainerView: FrameLayout? = null
    var mAdView: AdView? = null
    var back: ImageView? = null
    var foundbtn: Button? = null
    var foundedanim: LottieAnimationView? = null
    var bluetoothUtils = BluetoothUtils()
    var deviceName: TextView? = null
    var deviceStrength: TextView? = null
    var devicemeterValue: TextView? = null
    var icon: ImageView? = null
    /**
     * Read once in onCreate from the stored "status" flag. While it is true, no banner is built
     * and every mAdView call below is skipped.
     */
    var adsstatus = false
    /**
     * The device being tracked. scanFinished finds it in the results with indexOf, so matching
     * relies on CustomeDevices equality, and displayDevice replaces it with each match it
     * receives.
     */
    var customDevice: CustomeDevices? = null
    /**
     * The scan mode is set again on every resume. When statusA is true, unknown scanning is on and
     * classic scanning is off; when it is false, the reverse. Paired scanning is always off, and
     * then scanStartStatus runs. These calls overwrite the classic and unknown flags chosen by
     * TYPEID in onCreate, so only the pause and deadline values set there remain.
     */
    override fun onResume() {
        super.onResume()
        if (!adsstatus) {
            // An exception from resuming the banner is swallowed, so the scan setup below still
            // runs.
            try {
                mAdView?.resume()
            } catch (e: Exception) {
            }
        }
        if (AppAdsOpenManager.statusA) {
            bluetoothUtils.onScanResume(this)
            bluetoothUtils.setCLASSICSCAN(false)
            bluetoothUtils.setUNKNOWSCAN(true)
        } else {
            bluetoothUtils.onScanResume(this)
            bluetoothUtils.setCLASSICSCAN(true)
            bluetoothUtils.setUNKNOWSCAN(false)
        }
        bluetoothUtils.setPAIREDSCAN(false)
        bluetoothUtils.scanStartStatus()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!adsstatus) {
            mAdView?.destroy()
        }
        // Pairs with the registerReceiver call at the end of onCreate, which always runs before
        // this.
        unregisterReceiver(bondStateReceiver)
    }

    override fun onPause() {
        if (!adsstatus) {
            mAdView?.pause()
        }
        super.onPause()
        // The scan stops while the screen is hidden, and onResume starts it again.
        bluetoothUtils.scanStopStatus()
        bluetoothUtils.onScanPause(this)
    }

    /**
     * Converts the container width from pixels to dp for the adaptive banner. For example, a 1080
     * px container at density 3.0 gives a 360 dp ad width.
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels = adContainerView!!.width.toFloat()

        // If the ad hasn't been laid out, default to the full screen width
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lostscandetails)
        with(this.window) {
            setNavigationBarColor(resources.getColor(R.color.purple_200))
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // clear FLAG_TRANSLUCENT_STATUS flag:
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // finally change the color
            statusBarColor = resources.getColor(R.color.purple_200)

        }
        SubscribePerf.init(this)
        adsstatus = SubscribePerf.readbool("status", false)!!
        if (!adsstatus) {
            MobileAds.initialize(this) { }
            adContainerView = findViewById(R.id.ad_view_container)

            // Since we're loading the banner based on the adContainerView size, we need to wait until this
            // view is laid out before we can get the width.
            adContainerView!!.post {
                // Each time, a new AdView is created, the container is cleared, and the ad size is
                // set before loadAd, which sends the request.
                mAdView = AdView(this@LostDeviceDetails)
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

                    override fun onAdFailedToLoad(adError: LoadAdError) {}
                    override fun onAdClosed() {
                    }
                }
            }
        }
        foundbtn = findViewById(R.id.foundbtn)
        foundedanim = findViewById(R.id.foundedanim)
        // When the found animation ends, a one-second shrink and fade begins, the view is hidden,
        // and the activity finishes with no result set.
        foundbtn!!.setOnClickListener {
            foundedanim!!.setVisibility(View.VISIBLE)
            foundedanim!!.playAnimation()
            foundedanim!!.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    foundedanim!!.animate().scaleX(0f)
                        .scaleY(0f)
                        .alpha(0f)
                        .setDuration(1000)
                        .start()
                    foundedanim!!.setVisibility(View.GONE)
                    finish()

                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        }
        back = findViewById(R.id.back)
        back!!.setOnClickListener { v: View? -> finish() }
        deviceName = findViewById(R.id.deviceName)
        deviceStrength = findViewById(R.id.deviceStrength)
        devicemeterValue = findViewById(R.id.devicemeterValue)
        icon = findViewById(R.id.icon)
        // This first fill uses the globally selected device. Only deviceStrength is refreshed
        // later, so the name, distance and icon keep these values even after customDevice is
        // replaced.
        customDevice = AppAdsOpenManager.selectCustomeDevice
        try {
            // A failure while setting the name is swallowed and the layout text stays. The lines
            // below still dereference customDevice with !!.
            deviceName!!.setText("" + customDevice!!.deviceName)
        } catch (e: Exception) {
        }
        devicemeterValue!!.setText(customDevice!!.btDistance())
        icon!!.setImageResource(LostDevice.getTypeIcon(customDevice!!.DEVICECLASS))

        // Replaces the selected device with one built from the intent extras, so the RSSI, MAC and
        // TYPEID used from here on come from the intent. A missing "rssi" extra becomes Short.MIN_VALUE.
        customDevice = CustomeDevices(
            intent.getStringExtra("name"),
            intent.getStringExtra("mac"), intent.getIntExtra("rssi", Short.MIN_VALUE.toInt()),
            intent.getIntExtra("type", 0)
        )
        displayDevice(customDevice!!)
        // TYPEID 1 changes only the classic flag, TYPEID 2 changes only the unknown flag and also
        // sets a pause of 1000 and a deadline of 3000, and any other TYPEID sets both flags. With
        // statusA true, the flags lean toward unknown scanning; with it false, toward classic
        // scanning.
        if (AppAdsOpenManager.statusA) {
            try {
                if (customDevice!!.TYPEID == 1) {
                    bluetoothUtils.setCLASSICSCAN(false)
                } else if (customDevice!!.TYPEID == 2) {
                    bluetoothUtils.setUNKNOWSCAN(true)
                    bluetoothUtils.setCYCLEUNKNOWNPAUSE(1000)
                    bluetoothUtils.setDISABLEDEADLINE(3000)
                } else {
                    bluetoothUtils.setCLASSICSCAN(false)
                    bluetoothUtils.setUNKNOWSCAN(true)
                }
            } catch (e: Exception) {
            }
        } else {
            if (customDevice!!.TYPEID == 1) {
                bluetoothUtils.setCLASSICSCAN(true)
            } else if (customDevice!!.TYPEID == 2) {
                bluetoothUtils.setUNKNOWSCAN(false)
                bluetoothUtils.setCYCLEUNKNOWNPAUSE(1000)
                bluetoothUtils.setDISABLEDEADLINE(3000)
            } else {
                bluetoothUtils.setCLASSICSCAN(true)
                bluetoothUtils.setUNKNOWSCAN(false)
            }
        }
        // The MAC from the intent extras is what the scan is told to look for.
        bluetoothUtils.setMacAddressFind(customDevice!!.macAddress)
        registerReceiver(bondStateReceiver, IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
    }

    /**
     * If Bluetooth or location is off, the screen finishes with result 1. Otherwise, if the
     * tracked device is at index 2 with RSSI -70, the strength shows "-70". An index of -1 leaves
     * the display unchanged.
     */
    override fun scanFinished(arrayList: ArrayList<CustomeDevices>) {
        if (bluetoothUtils.btEnableStatus() && bluetoothUtils.locationEnableStatus(this)) {
            val index = arrayList.indexOf(customDevice)
            if (index > -1) {
                // Skips entries whose RSSI is Short.MIN_VALUE, the same value used when the intent carries
                // no "rssi", so a device without a reading never overwrites the shown strength.
                if (arrayList[index].RSSIID != Short.MIN_VALUE.toInt()) displayDevice(
                    arrayList[index]
                )
            }
        } else {
            setResult(1)
            finish()
        }
    }

    /**
     * Storing the scanned entry keeps the next indexOf lookup and the bond receiver's MAC check
     * working on the latest object. The strength view is looked up by id again here rather than
     * through the deviceStrength field.
     */
    private fun displayDevice(device: CustomeDevices) {
        customDevice = device
        findViewById<TextView>(R.id.deviceStrength).setText("" + device.RSSIID)
    }

    override fun onBluetooth() {
    }

    /**
     * Stops the scan with the same two calls onPause uses, then returns result 1, as scanFinished
     * does when Bluetooth or location is off.
     */
    override fun offBluetooth() {
        bluetoothUtils.scanStopStatus()
        bluetoothUtils.onScanPause(this)
        setResult(1)
        finish()
    }

    /**
     * Shows a toast only for BONDING to BONDED and for BONDED to NONE. Other transitions, and a
     * missing extra (ERROR), are ignored, and so are broadcasts for other devices.
     */
    private val bondStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED == action) {
                // The address is compared with the current customDevice, so after displayDevice
                // swaps objects, the check uses the newest MAC.
                if (intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)?.address != customDevice!!.macAddress) return
                // A missing extra falls back to BluetoothDevice.ERROR, which matches neither case
                // below.
                val state =
                    intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)
                val prevState = intent.getIntExtra(
                    BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
                    BluetoothDevice.ERROR
                )
                if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                    Toast.makeText(
                        this@LostDeviceDetails,
                        "Device Successfully Paired!",
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
                    Toast.makeText(
                        this@LostDeviceDetails,
                        "Device Successfully Unpaired!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    override fun onBackPressed() {
        // Back closes the screen without setting a result, unlike the Bluetooth-off paths, which
        // return 1.
        finish()
    }
}
