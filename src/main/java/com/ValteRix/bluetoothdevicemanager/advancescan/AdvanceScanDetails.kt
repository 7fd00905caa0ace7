/*
 * Shows details for one Bluetooth device picked elsewhere and keeps its signal readings current
 * while the screen is visible. onCreate reads the shared selected device from AppAdsOpenManager,
 * fills the static fields and configures the scan flags on a BluetoothUtils instance. onResume
 * starts the scan and onPause stops it, and each scanFinished callback finds the selected device
 * in the results and redraws the RSSI fields through displayDevice. A bond-state receiver,
 * registered at the end of onCreate and unregistered in onDestroy, updates the pair button after
 * pair or unpair requests. When the saved "status" preference is false, an adaptive banner ad is
 * also loaded and follows the activity's lifecycle.
 */
package com.ValteRix.bluetoothdevicemanager.advancescan

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.ValteRix.bluetoothdevicemanager.R
import com.ValteRix.bluetoothdevicemanager.finddevice.LostDeviceDetails
import com.ValteRix.bluetoothdevicemanager.peref.SubscribePerf
import com.ValteRix.bluetoothdevicemanager.utils.AppAdsOpenManager
import com.ValteRix.bluetoothdevicemanager.scan.ScanMethod
import com.ValteRix.bluetoothdevicemanager.utils.BluetoothUtils
import com.ValteRix.bluetoothdevicemanager.utils.Constants
import com.ValteRix.bluetoothdevicemanager.utils.CustomeDevices
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.material.snackbar.Snackbar

import java.text.SimpleDateFormat

class AdvanceScanDetails : AppCompatActivity(),
    BluetoothUtils.BluetoothDeviceScanListenere ,
    BluetoothUtils.BluetootScanStateListener {
    /**
     * View references stay null until onCreate binds them, so every use after onCreate relies on
     * the layout holding each id.
     */
    var back: ImageView? = null
    var icon: ImageView? = null
    var findDevice: RelativeLayout? = null
    var pairDevice: RelativeLayout? = null
    var dInfo2: TextView? = null
    var dInfo4: TextView? = null
    var dInfo6: TextView? = null
    var dInfo8: TextView? = null
    var dInfo10: TextView? = null
    var dInfo12: TextView? = null
    var rssiInfo2: TextView? = null
    var rssiInfo4: TextView? = null
    var rssiInfo6: TextView? = null
    var rssiInfo8: TextView? = null
    var rssiInfo10: TextView? = null
    var permissionInfo1: TextView? = null
    var deviceName: TextView? = null
    var device_info: TextView? = null
    var rssi_info: TextView? = null
    var scan_rec_info: TextView? = null
    var txt_pair_device: TextView? = null
    /**
     * The device shown on this screen, taken from AppAdsOpenManager.selectCustomeDevice; its
     * macAddress also filters the bond broadcasts.
     */
    var customeDevices: CustomeDevices? = null
    var firstDiscovered: String? = null
    var firstRssi: String? = null
    /**
     * Formats epoch-millisecond timestamps, for example lastdiscovered values, as local date and
     * time strings.
     */
    var simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    var bluetoothUtils : BluetoothUtils? = null
    var mainLayoutk: RelativeLayout? = null
    var strBtStatus: String? = null
    var mAdView: AdView? = null
    private var adContainerView: FrameLayout? = null
    /**
     * True when the saved "status" preference is set; the ad view is then never created and every
     * mAdView call is skipped.
     */
    var adsstatus = false
    override fun onResume() {
        super.onResume()
        // mAdView is created inside a posted runnable, so it can still be null on the first
        // resume; the null check covers that.
        if (!adsstatus) {
            try {
                if (mAdView != null) {
                    mAdView!!.resume()
                }
            } catch (e: java.lang.Exception) {
            }
        }
        try {
            // statusA picks the scan mode: unknown-device scanning when true, classic scanning
            // when false, and paired scanning is off either way. onScanResume(this) runs before
            // the flags are set and scanStartStatus runs after them.
            if (AppAdsOpenManager.statusA){
                bluetoothUtils!!.onScanResume(this)
                bluetoothUtils!!.setCLASSICSCAN(false)
                bluetoothUtils!!.setUNKNOWSCAN(true)
                bluetoothUtils!!.setPAIREDSCAN(false)
            }else{
                bluetoothUtils!!.onScanResume(this)
                bluetoothUtils!!.setCLASSICSCAN(true)
                bluetoothUtils!!.setUNKNOWSCAN(false)
                bluetoothUtils!!.setPAIREDSCAN(false)
            }
            bluetoothUtils!!.scanStartStatus()
        } catch (e: Exception) {
            // Errors are swallowed, so a failed start leaves the screen open without live updates.
            e.toString()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!adsstatus) {
            if (mAdView != null) mAdView!!.destroy()
        }
        // Pairs with the registerReceiver call at the end of onCreate.
        unregisterReceiver(bondStateReceiver)
    }

    override fun onPause() {
        if (!adsstatus) if (mAdView != null) mAdView!!.pause()
        super.onPause()
        // The scan stops while the screen is hidden, and onResume starts it again.
        bluetoothUtils!!.scanStopStatus()
        bluetoothUtils!!.onScanPause(this)
    }

    /**
     * Converts the ad width from pixels to dp. For example, a container that is not yet laid out
     * with a 1080 px wide screen at density 2.625 gives 1080 / 2.625 = 411 dp.
     */
    private val adSize: AdSize
        private get() {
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
            // The anchored adaptive size uses this width and the current orientation to choose a
            // banner height.
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }


    /**
     * Runs on the main thread, so it can update views and show toasts directly.
     */
    private val bondStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED == intent.action) {
                // The filter has no device check, so broadcasts for other devices are skipped here.
                if (intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)?.address != customeDevices!!.macAddress) return
                val bondState =         intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE)
                val previousBondState =         intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, Integer.MIN_VALUE)
                // The paired view is refreshed only on a bonding-to-bonded transition. A missing
                // extra reads as Integer.MIN_VALUE, so neither branch matches.
                if (bondState == BluetoothDevice.BOND_BONDED && previousBondState == BluetoothDevice.BOND_BONDING) {
                    customeDevices!!.setSTATEBOUND(BluetoothDevice.BOND_BONDED)
                    txt_pair_device!!.text = "Paired"
                    Toast.makeText(this@AdvanceScanDetails, "Device Successfully Paired!", Toast.LENGTH_SHORT)
                        .show()
                    // Rebuilds the device summary so that the bonding state line shows the new
                    // BOND_BONDED value set just above.
                    device_info!!.text = "\nDevice Name: ${customeDevices!!.deviceName}" +
                            "\n\nDevice address: ${customeDevices!!.macAddress}" +
                            "\n\nDevice class: ${customeDevices!!.btDeviceClassName()}" +
                            "\n\nMajor class: ${customeDevices!!.btMajorClassName()}" +
                            "\n\nService: ${customeDevices!!.btServices().joinToString()}" +
                            "\n\nBonding State: ${customeDevices!!.btDeviceBoundState()}\n"
                    val connectedKnownDevices = customeDevices!!.btServices()
                    var connectedServices = ""
                    // The loop joins the services with ", ", the same as joinToString. For
                    // example, ["Audio", "Phone"] becomes "Audio, Phone", and an empty list shows
                    // "No known services".
                    if (connectedKnownDevices.isEmpty()) {
                        connectedServices = "No known services"
                    } else {
                        val joinKnownDevices = StringBuilder()
                        for (s in (customeDevices!!.btServices())) {
                            if (joinKnownDevices.isNotEmpty()) {
                                joinKnownDevices.append(", ")
                            }
                            joinKnownDevices.append(s)
                        }
                        connectedServices = joinKnownDevices.toString()
                    }
                    scan_rec_info!!.text = connectedServices
                    permissionInfo1!!.text = connectedServices
                } else if (bondState == BluetoothDevice.BOND_NONE && previousBondState == BluetoothDevice.BOND_BONDED) {
                    txt_pair_device!!.text = "Pair Now"
                    customeDevices!!.setSTATEBOUND(BluetoothDevice.BOND_NONE)
                    Toast.makeText(this@AdvanceScanDetails, "Device Successfully Unpaired!", Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.advancescandetails)
        // Both the navigation bar and the status bar use purple_200. The status bar color only
        // takes effect because FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and the translucent flag
        // is cleared.
        window.navigationBarColor = resources.getColor(R.color.purple_200)
        val window: Window = window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = resources.getColor(R.color.purple_200)

        // The preferences must be initialized before readbool is called.
        SubscribePerf.init(this)
        adsstatus = SubscribePerf.readbool("status",false)!!
        if (!adsstatus){
            MobileAds.initialize(this){}
            adContainerView = findViewById(R.id.ad_view_container)

            // Posting defers ad creation until the container has been laid out, so the adSize
            // getter can usually read a nonzero width.
            adContainerView!!.post{
                mAdView = AdView(this)
                mAdView!!.adUnitId = getString(R.string.banner)

                // Clears the container first, so the container holds only the new banner.
                this.adContainerView!!.removeAllViews()
                this.adContainerView!!.addView(mAdView)

                val adSize = adSize
                mAdView!!.setAdSize(adSize)
                val adRequest = AdRequest.Builder().build()
                mAdView!!.loadAd(adRequest)
                mAdView!!.adListener = object : AdListener() {
                    override fun onAdLoaded() {}
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {}
                    override fun onAdClosed() {}
                }
            }
        }

        // Must be created before onResume, which uses it with !!.
        bluetoothUtils = BluetoothUtils()
        back = findViewById(R.id.back)
        back!!.setOnClickListener {

            finish()
        }
        deviceName = findViewById(R.id.deviceName)
        icon = findViewById(R.id.icon)
        device_info = findViewById(R.id.device_info)
        rssi_info = findViewById(R.id.rssi_info)
        scan_rec_info = findViewById(R.id.scan_rec_info)
        txt_pair_device = findViewById(R.id.txt_pair_device)
        pairDevice = findViewById(R.id.pairDevice)
        findDevice = findViewById(R.id.findDevice)
        dInfo2 = findViewById(R.id.dInfo2)
        dInfo4 = findViewById(R.id.dInfo4)
        dInfo6 = findViewById(R.id.dInfo6)
        dInfo8 = findViewById(R.id.dInfo8)
        dInfo10 = findViewById(R.id.dInfo10)
        dInfo12 = findViewById(R.id.dInfo12)
        rssiInfo2 = findViewById(R.id.rssiInfo2)
        rssiInfo4 = findViewById(R.id.rssiInfo4)
        rssiInfo6 = findViewById(R.id.rssiInfo6)
        rssiInfo8 = findViewById(R.id.rssiInfo8)
        rssiInfo10 = findViewById(R.id.rssiInfo10)
        permissionInfo1 = findViewById(R.id.permissionInfo1)
        mainLayoutk = findViewById(R.id.mainLayoutk)
        pairDevice!!.setOnClickListener{
            // Does nothing when no BluetoothDevice is stored in AppAdsOpenManager.
            val bluetoothDevice = AppAdsOpenManager.bluetoothDevice ?: return@setOnClickListener
            // A bonded device is unpaired, and any other state is paired. The button text changes
            // only when bondStateReceiver receives the resulting broadcast.
            if (bluetoothDevice.bondState == BluetoothDevice.BOND_BONDED) {
                ScanMethod.unpairDevice(bluetoothDevice)
                Snackbar.make(mainLayoutk!!, "Effect May Take Time, Please Wait", Snackbar.LENGTH_LONG).show()
                return@setOnClickListener
            }
            ScanMethod.pairDevice(bluetoothDevice)
            Snackbar.make(mainLayoutk!!, "Effect May Take Time, Please Wait", Snackbar.LENGTH_LONG).show()
        }
        findDevice!!.setOnClickListener{
            // Passes the shared selected device, which unlockPOPUP then stores back into
            // customeDevices.
            val selectedDevice = AppAdsOpenManager.selectCustomeDevice
            unlockPOPUP(selectedDevice)
        }
        // Every later !! on customeDevices requires this shared field to be set before the
        // activity starts; the two try blocks below are the only guarded reads.
        customeDevices = AppAdsOpenManager.selectCustomeDevice
        try {
            // If customeDevices is null or the format fails, firstDiscovered stays null and shows
            // as "null" in the RSSI text.
            firstDiscovered = simpleDateFormat.format(java.lang.Long.valueOf(customeDevices!!.lastdiscovered))
        } catch (e: Exception) {
        }
        try {
            // The first RSSI is captured once here. displayDevice keeps showing it next to each newer
            // reading.
            firstRssi = java.lang.String.valueOf(customeDevices!!.rssiid)
        } catch (e: Exception) {
        }
        // Falls back to "Unknown Device" when the device or its name is null.
        if (deviceName != null) deviceName!!.setText((if (customeDevices != null && customeDevices!!.deviceName != null) customeDevices!!.deviceName else "Unknown Device").toString())
        icon!!.setImageResource(AdvanceScan.getTypeIcon(customeDevices!!.getDEVICECLASS()))
        // The initial button text comes from the stored bond state; after that, only
        // bondStateReceiver changes it.
        strBtStatus = if (customeDevices!!.getSTATEBOUND() == BluetoothDevice.BOND_BONDED) "Paired" else "Pair Now"
        txt_pair_device!!.setText(strBtStatus)
        dInfo2!!.setText(customeDevices!!.deviceName)
        dInfo4!!.setText(customeDevices!!.macAddress)
        dInfo6!!.setText(customeDevices!!.btDeviceClassName())
        dInfo8!!.setText(customeDevices!!.btMajorClassName())
        dInfo10!!.setText(customeDevices!!.btMajorClassName())
        dInfo12!!.setText(customeDevices!!.btDeviceBoundState())
        // Draws the first reading from the launching intent's extras. When "rssi" is missing it
        // defaults to Short.MIN_VALUE (-32768), the same value that scanFinished treats as no
        // reading.
        displayDevice(
            CustomeDevices(
                intent.getStringExtra("name"),
                intent.getStringExtra("mac"),
                intent.getIntExtra("rssi", Short.MIN_VALUE.toInt()),
                intent.getIntExtra("type", 0)
            )
        )
        // The typeid choice mirrors statusA. Type 1 changes only the classic flag, type 2 changes
        // only the unknown flag and sets a 1000 pause and a 3000 deadline, and any other type sets
        // both flags. Note that onResume later sets the classic and unknown flags again from
        // statusA alone.
        if (AppAdsOpenManager.statusA) {
            try {
                if (customeDevices!!.typeid == 1) {
                    bluetoothUtils!!.setCLASSICSCAN(false)
                } else if (customeDevices!!.typeid == 2) {
                    bluetoothUtils!!.setUNKNOWSCAN(true)
                    bluetoothUtils!!.setCYCLEUNKNOWNPAUSE(1000)
                    bluetoothUtils!!.setDISABLEDEADLINE(3000)
                } else {
                    bluetoothUtils!!.setCLASSICSCAN(false)
                    bluetoothUtils!!.setUNKNOWSCAN(true)
                }
            } catch (e: Exception) {
            }
        } else {
            if (customeDevices!!.typeid == 1) {
                bluetoothUtils!!.setCLASSICSCAN(true)
            } else if (customeDevices!!.typeid == 2) {
                bluetoothUtils!!.setUNKNOWSCAN(false)
                bluetoothUtils!!.setCYCLEUNKNOWNPAUSE(1000)
                bluetoothUtils!!.setDISABLEDEADLINE(3000)
            } else {
                bluetoothUtils!!.setCLASSICSCAN(true)
                bluetoothUtils!!.setUNKNOWSCAN(false)
            }
        }

        // Passes the selected device's address to the scanner before any scan is started in
        // onResume.
        bluetoothUtils!!.setMacAddressFind(customeDevices!!.macAddress)
        // Listens for bond changes of every device; onReceive filters them by address.
        registerReceiver(bondStateReceiver, IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
    }


    /**
     * Called with each finished scan's device list. While Bluetooth and location are both on, only
     * a match with a real RSSI redraws the view.
     */
    override fun scanFinished(arrayList: java.util.ArrayList<CustomeDevices>) {
        if (bluetoothUtils!!.btEnableStatus() && bluetoothUtils!!.locationEnableStatus(this@AdvanceScanDetails)) {
            // indexOf depends on how CustomeDevices defines equality to match the stored device
            // against fresh results.
            val index = arrayList.indexOf(customeDevices)
            if (index > -1 && arrayList[index].rssiid != Short.MIN_VALUE.toInt()) {
                val customDevice = arrayList[index]
                displayDevice(customDevice)
            }
            return
        }
        // If Bluetooth or location is off, the screen closes with result code 1.
        setResult(1)
        finish()
    }

    /**
     * firstDiscovered and firstRssi stay fixed from onCreate. Only the current timestamp, RSSI and
     * distance come from the argument.
     */
    private fun displayDevice(customDevice: CustomeDevices) {
        rssi_info!!.text = "\nFirst Timestamp: $firstDiscovered" +
                "\n\nFirst RSSI: $firstRssi" +
                "\n\nCurrent Timestamp: ${simpleDateFormat.format(java.lang.Long.valueOf(customDevice.lastdiscovered))}" +
                "\n\nCurrent RSSI: ${customDevice.rssiString}" +
                "\n\nDevice Range: ${customDevice.btDistance()}\n"
        rssiInfo2!!.text = firstDiscovered.toString() + ""
        rssiInfo4!!.text = "$firstRssi"
        rssiInfo6!!.text = simpleDateFormat.format(java.lang.Long.valueOf(customDevice.lastdiscovered)).toString()
        rssiInfo8!!.text = customDevice.rssiString
        rssiInfo10!!.text = customDevice.btDistance()
    }

    /**
     * Replaces the shown device before opening the finder, so later bond broadcasts are matched
     * against this device's address.
     */
    fun unlockPOPUP(customDevice: CustomeDevices) {
        customeDevices = customDevice
        unLockRefresh()
    }

    /**
     * Sets both shared flags before the activity starts. The extras use the same keys ("mac",
     * "name", "rssi", "type") that this screen's onCreate reads.
     */
    fun unLockRefresh() {
        Constants.setUnlocked(true)
        AppAdsOpenManager.statusB = true
        val intent = Intent(this, LostDeviceDetails::class.java)
        intent.putExtra("mac", customeDevices!!.macAddress)
        intent.putExtra("name", customeDevices!!.deviceName)
        intent.putExtra("rssi", customeDevices!!.rssiid)
        intent.putExtra("type", customeDevices!!.typeid)
        startActivity(intent)
    }

    /**
     * Uses the same stop order as onPause, then finishes with result code 1, the same as
     * scanFinished when Bluetooth or location is unavailable.
     */
    override fun offBluetooth() {
        bluetoothUtils!!.scanStopStatus()
        bluetoothUtils!!.onScanPause(this)
        setResult(1)
        finish()
    }

    /**
     * Finishes without setting a result, so the caller gets the default unless setResult was
     * called earlier.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Left empty, so turning Bluetooth on triggers nothing here; scanning resumes through onResume
     * instead.
     */
    override fun onBluetooth() {

    }
}
