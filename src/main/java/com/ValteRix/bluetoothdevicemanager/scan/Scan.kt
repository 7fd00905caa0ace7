/*
 * Lists nearby Bluetooth devices found by discovery, lets the user pair or unpair one by tapping
 * it, and records paired devices in a local history table. onCreate sets up ads unless the stored
 * "status" flag is true, builds the list, registers the bond-state receiver and runs the first
 * discover(). blReceiver fills the list from found-device broadcasts and hides the progress
 * overlay when discovery ends. onBtnClick stores the tapped device's name, address and derived
 * type in fields and starts pairing or unpairing, and mPairReceiver later reads those fields to
 * insert or update a history row once a bond completes.
 */
package com.ValteRix.bluetoothdevicemanager.scan

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ValteRix.bluetoothdevicemanager.R
import com.ValteRix.bluetoothdevicemanager.listener.ScanListener
import com.ValteRix.bluetoothdevicemanager.bind.ScanAdapter
import com.ValteRix.bluetoothdevicemanager.db.DatabaseClient
import com.ValteRix.bluetoothdevicemanager.db.MyDatabase
import com.ValteRix.bluetoothdevicemanager.db.Table.BtHistory_table
import com.ValteRix.bluetoothdevicemanager.model.ScanModel
import com.ValteRix.bluetoothdevicemanager.peref.SubscribePerf
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Implements ScanListener and passes itself to ScanAdapter, so onBtnClick is called with a
 * position in the list.
 */
class Scan : AppCompatActivity(), ScanListener {

    private lateinit var mBTAdapter: BluetoothAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ScanAdapter
    /**
     * Devices shown in the RecyclerView, in the order they were found; blReceiver only appends to
     * it.
     */
    private lateinit var list: ArrayList<ScanModel>
    /**
     * Holds the ScanModel built for the most recent found device.
     */
    private var md: ScanModel? = null
    var pd: ProgressDialog? = null
    lateinit var database: MyDatabase
    var pairUnpairDialog: Dialog? = null
    private lateinit var nodevicetext: TextView

    private lateinit var back: ImageView

    lateinit var progresslayout: RelativeLayout
    lateinit var close: ImageView

    lateinit var scan: FloatingActionButton

    private lateinit var icon: ImageView

    lateinit var filter: ImageView

    /**
     * Snapshot of every history row, read in onCreate and again after each insert in
     * mPairReceiver.
     */
    var savedDevices: List<BtHistory_table>? = null
    var alreadySaved = false
    /**
     * bt_name, bt_address and bt_device_type describe the last tapped device; each tap overwrites
     * them before pairing starts.
     */
    var bt_name: String? = null
    var bt_address: String? = null
    var bt_device_type: String? = null
    private var cancle: Button? = null

    companion object {
        const val MESSAGE_READ = 2
    }

    /**
     * True when the stored "status" flag is set. Banner and interstitial code runs only when it is
     * false, and adContainerView is assigned only in that case.
     */
    var adsstatus = false
    /*------------------------Admob-----------------------------------------------*/
    var mAdView: AdView? = null
    private lateinit var adContainerView: FrameLayout
    /**
     * Null until a load succeeds; it is cleared again once an ad shows or fails to show.
     */
    var mInterstitialAd: InterstitialAd? = null
    /**
     * With an ad loaded, the activity finishes only after the ad is dismissed (the next ad is
     * preloaded then) or fails to show. Without one, a load is started for later and the
     * activity finishes at once.
     */
    fun displayInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd?.show(this)
            // The callback is set right after show(), so dismissal and failure both end in
            // finish().
            mInterstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    val adRequest = AdRequest.Builder().build()
                    InterstitialAd.load(
                        this@Scan, resources.getString(R.string.intrestial), adRequest,
                        object : InterstitialAdLoadCallback() {
                            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                                mInterstitialAd = interstitialAd
                            }

                            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                                mInterstitialAd = null
                            }
                        })
                    // finish() is called right after the reload is started, without waiting for it
                    // to complete.
                    finish()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    super.onAdFailedToShowFullScreenContent(adError)
                    // An ad that cannot be shown is dropped and the activity finishes at once.
                    mInterstitialAd = null
                    finish()
                }

                override fun onAdShowedFullScreenContent() {
                    // Cleared as soon as the ad is on screen, so the same ad object is never shown
                    // twice.
                    mInterstitialAd = null
                }
            }
        } else {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(
                this,
                resources.getString(R.string.intrestial),
                adRequest,
                object : InterstitialAdLoadCallback() {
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

    /** Called when leaving the activity  */
    override fun onPause() {
        // mAdView is created inside a posted runnable in onCreate, so it may still be null here.
        if (adsstatus==false) {
            if (mAdView != null) {
                mAdView!!.pause()
            }
        }
        super.onPause()
    }

    /** Called when returning to the activity  */
    override fun onResume() {
        super.onResume()
        if (adsstatus==false){
            if (mAdView != null) {
                mAdView!!.resume()
            }
        }
    }

    /** Called before the activity is destroyed  */
    override fun onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered. blReceiver is registered only when discover() actually starts a scan, so
        // this try keeps onDestroy going when Bluetooth was off.
        try {
            if (mBTAdapter.isDiscovering) {
                mBTAdapter.cancelDiscovery()
            }
            unregisterReceiver(mPairReceiver)
            unregisterReceiver(blReceiver)
        }catch (e: IllegalArgumentException){

        }

        // The banner is released only when ads were enabled and the AdView has been created.
        if (adsstatus==false) {
            if (mAdView != null) {
                mAdView!!.destroy()
            }
        }
        super.onDestroy()
    }

    /**
     * Converts the container width from pixels to dp for an anchored adaptive banner, falling back
     * to the screen width when the container has not been laid out and reports 0. Example: 1080 px
     * at density 2.75 gives 392.7, truncated to 392 dp.
     */
    private val adSize: AdSize
        private get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            var adWidthPixels = adContainerView.width.toFloat()
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this,
                adWidth
            )
        }
    /*------------------------Admob-----------------------------------------------*/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.scan)
        window
            .setNavigationBarColor(resources.getColor(R.color.colorPrimary))
        val window: Window = getWindow()
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = resources.getColor(R.color.colorPrimary)
        SubscribePerf.init(this)
        // readbool returns a nullable value; with false as the default, a missing key means ads
        // are shown.
        adsstatus = SubscribePerf.readbool("status", false)!!
        if (adsstatus==false) {
            MobileAds.initialize(this) {}
            adContainerView = findViewById(R.id.ad_view_container)
            // post defers the work until after layout, so adContainerView.width is normally
            // measured when the adSize getter reads it.
            adContainerView.post {
                mAdView = AdView(this)
                mAdView!!.adUnitId = getString(R.string.banner)
                // Clearing the container first keeps exactly one AdView in it.
                adContainerView.removeAllViews()
                adContainerView.addView(mAdView)
                val adSize: AdSize = this.adSize
                mAdView!!.setAdSize(adSize)
                val adRequest = AdRequest.Builder().build()
                mAdView!!.loadAd(adRequest)
            }
        }
        if (adsstatus==false) {
            // Preloads an interstitial at start so displayInterstitial can show one when the user
            // leaves.
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(
                this,
                resources.getString(R.string.intrestial),
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        mInterstitialAd = interstitialAd
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        mInterstitialAd = null
                    }
                })
        }
        progresslayout = findViewById(R.id.progresslayout)
        close = findViewById(R.id.close)
        database = DatabaseClient.getinstance(this)
        // Loaded here and after each insert; onBtnClick uses it to decide between update and insert.
        savedDevices = database.dao()!!.allRecords
        // A single dialog is built once and reused. mPairReceiver shows it when bonding starts and
        // dismisses it when bonding ends in either direction.
        pairUnpairDialog = Dialog(this)
        pairUnpairDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        pairUnpairDialog!!.setContentView(R.layout.pairdialog)
        pairUnpairDialog!!.setCanceledOnTouchOutside(true)
        pairUnpairDialog!!.setCancelable(true)


        nodevicetext = findViewById(R.id.nodevicetext)
        icon = findViewById(R.id.icon)
        back = findViewById(R.id.back)
        back.setOnClickListener {
            if (adsstatus){
                finish()
            }else{
                displayInterstitial()
            }
        }
        // The overlay is shown before discover() runs. If Bluetooth is off, discover() hides it
        // again.
        progresslayout.setVisibility(View.VISIBLE)
        // Stops a running scan and always hides the overlay, whether or not discovery was active.
        close.setOnClickListener {
            if (mBTAdapter.isDiscovering) {
                mBTAdapter.cancelDiscovery()
                Toast.makeText(
                    this@Scan,
                    "Discovery Stop", Toast.LENGTH_SHORT
                ).show()
            } else {
                Toast.makeText(
                    this@Scan,
                    "Not Discovering", Toast.LENGTH_SHORT
                ).show()
            }
            progresslayout.setVisibility(View.GONE)
        }
        recyclerView = findViewById(R.id.myrecycler)
        list = ArrayList()
        adapter = ScanAdapter(list, this)
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        mBTAdapter = BluetoothAdapter.getDefaultAdapter()
        // Registered here, before any tap, so bond changes started from onBtnClick are always
        // heard. onDestroy unregisters it.
        registerReceiver(mPairReceiver, IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
        // Only coarse location is requested, with request code 1. discover() below runs at once
        // without waiting for the user's answer.
        if (ContextCompat.checkSelfPermission(
                this@Scan,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this@Scan,
                arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                1
            )
        }
        // The list was just created and is empty, so this always shows the empty-state text and
        // icon.
        if (list.size == 0) {
            nodevicetext.setVisibility(View.VISIBLE)
            icon.setVisibility(View.VISIBLE)
        } else {
            nodevicetext.setVisibility(View.GONE)
            icon.setVisibility(View.GONE)
        }
        discover()
        filter = findViewById(R.id.filter)
        // The dialog is rebuilt on every click and cannot be cancelled by touching outside it or
        // by pressing back. Its two buttons each only dismiss it.
        filter.setOnClickListener {
            val filterDialog = Dialog(this)
            filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            filterDialog.setContentView(R.layout.filterdialog)
            filterDialog.setCanceledOnTouchOutside(false)
            filterDialog.setCancelable(false)
            val back = filterDialog.findViewById<ImageView>(R.id.back_btn)
            back.setOnClickListener { filterDialog.dismiss() }
            val done = filterDialog.findViewById<ImageView>(R.id.done)
            done.setOnClickListener { filterDialog.dismiss() }
            filterDialog.show()
        }
        scan = findViewById(R.id.scan)
        // Shows the overlay and calls discover(). If a scan is already running, discover() cancels
        // it instead.
        scan.setOnClickListener {
            progresslayout.setVisibility(View.VISIBLE)
            discover()
        }
    }

    @SuppressLint("MissingPermission")
    private fun discover() {
        // Acts as a toggle. A running scan is cancelled, and the discovery-finished broadcast that
        // follows hides the overlay through blReceiver.
        if (mBTAdapter.isDiscovering) {
            mBTAdapter.cancelDiscovery()
        } else {
            if (mBTAdapter.isEnabled) {
                mBTAdapter.startDiscovery()
                // The filter is built and registered on each successful start. blReceiver acts
                // only on ACTION_FOUND and ACTION_DISCOVERY_FINISHED.
                val filter = IntentFilter()
                filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
                filter.addAction(BluetoothDevice.ACTION_FOUND)
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
                registerReceiver(blReceiver, filter)
            } else {
                Toast.makeText(
                    applicationContext, "Bluetooth not On\n" +
                            "Before Using App you Must on Bluetooth",
                    Toast.LENGTH_SHORT
                ).show()
                // No scan starts, so the overlay hides again.
                progresslayout.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Receives the actions registered in discover(). The state-changed and discovery-started
     * actions reach it but match no branch, so they are ignored.
     */
    val blReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (BluetoothDevice.ACTION_FOUND == action) {
                val device: BluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)!!
                // Devices that report no name are never added, so unnamed devices do not appear in
                // the list.
                if (device.name != null) {
                    try {
                        md = ScanModel(device.name, device.address, device)
                        // Whether repeated broadcasts for one device collapse into one row depends
                        // on how ScanModel defines equality.
                        if (!list.contains(md!!)) {
                            list.add(md!!)
                        }
                        // The same adapter is attached again on every found device before the full
                        // list is refreshed.
                        recyclerView.setAdapter(adapter)
                        adapter.notifyDataSetChanged()
                        // An item has just been added, so the list is never empty here and the
                        // else branch hides the empty state.
                        if (list.size == 0) {
                            nodevicetext.setVisibility(View.VISIBLE)
                            icon.setVisibility(View.VISIBLE)

                        } else {
                            nodevicetext.setVisibility(View.GONE)
                            icon.setVisibility(View.GONE)
                        }
                    } catch (e: Exception) {
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED == action) {
                // Also fires after a cancelDiscovery(), so the close button, the scan toggle and a
                // natural end of the scan all clear the overlay.
                progresslayout.setVisibility(View.GONE)
            }
        }
    }

    @SuppressLint("MissingPermission")
    override fun onBtnClick(position: Int) {
        // position is an index into list, and the model is expected to carry a non-null device.
        val device: BluetoothDevice = list[position].device!!
        // Whether this device already has a history record (decides update vs insert once paired)
        alreadySaved = false
        // savedDevices is reloaded after each insert, so rows inserted earlier in this activity
        // are matched here too.
        if (savedDevices!!.size != 0) {
            for (i in savedDevices!!.indices) {
                // Matching is by display name, not address. Two different devices that share a
                // name, for example two "Headset" entries, count as one saved record.
                if (list[position].name.toString() == savedDevices!![i].bt_name) {
                    alreadySaved = true
                    break
                }
            }
        } else {
            alreadySaved = false
        }
        // Maps the Bluetooth device class to a history label. COMPUTER_LAPTOP gives "laptop";
        // hands-free, loudspeaker, headphones and microphone give "headphone"; wrist watch gives
        // "watch"; any other class, or a missing class, gives "unknown".
        val btClass: BluetoothClass? = device.getBluetoothClass()
        if (btClass != null) {
            val deviceclass: Int = btClass.getDeviceClass()
            if (deviceclass == BluetoothClass.Device.COMPUTER_LAPTOP) {
                bt_device_type = "laptop"
            } else if (deviceclass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE ||
                deviceclass == BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER ||
                deviceclass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES ||
                deviceclass == BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE
            ) {
                bt_device_type = "headphone"
            } else if (deviceclass == BluetoothClass.Device.WEARABLE_WRIST_WATCH) {
                bt_device_type = "watch"
            } else {
                bt_device_type = "unknown"
            }
        } else {
            bt_device_type = "unknown"
            Log.e("Scan", "BluetoothClass is null for device.")
        }
        // These fields are what mPairReceiver writes to the history table. A second tap before the
        // first bond finishes replaces them.
        bt_name = device.name
        bt_address = device.address
        // A bonded device is unpaired and any other device is paired. The outcome arrives later as
        // a bond-state broadcast to mPairReceiver.
        if (device.bondState == BluetoothDevice.BOND_BONDED) {
            ScanMethod.unpairDevice(device)
            // The refresh here runs before the bond state has changed. mPairReceiver refreshes the
            // list again when the change arrives.
            adapter.notifyDataSetChanged()
        } else {
            Toast.makeText(this@Scan, "Paring... \nWait for While", Toast.LENGTH_SHORT).show()
            ScanMethod.pairDevice(device)
            adapter.notifyDataSetChanged()
        }
    }

    private val mPairReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        override fun onReceive(context: Context, intent: Intent) {
            Log.e("Tester", "Tester")
            val action: String? = intent.getAction()
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED == action) {
                // Both extras default to BluetoothDevice.ERROR when missing, and that value
                // matches none of the branches below.
                val state: Int = intent.getIntExtra(
                    BluetoothDevice.EXTRA_BOND_STATE,
                    BluetoothDevice.ERROR
                )
                val prevState: Int = intent.getIntExtra(
                    BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
                    BluetoothDevice.ERROR
                )
                Log.e("Tester", "11")
                // This receiver hears bond changes for every device, not only the one clicked here.
                if (state == BluetoothDevice.BOND_BONDING) {
                    runOnUiThread(Runnable { pairUnpairDialog?.show() })
                }
                if (state == BluetoothDevice.BOND_BONDED) {
                    showToast("Paired")
                    runOnUiThread { pairUnpairDialog?.dismiss() }
                    // The timestamp uses year/month/day, two spaces, then 24-hour time, in the
                    // device's default locale.
                    val date: Date = Date()
                    val dateFormat =
                        SimpleDateFormat("yyyy/MM/dd  HH:mm:ss", Locale.getDefault())
                    val strDate: String = dateFormat.format(date)
                    // The row is built for every bond, but it is stored only when the bonded
                    // device is the tapped one.
                    val ht = BtHistory_table(
                        bt_name,
                        bt_address,
                        strDate,
                        bt_device_type
                    )
                    // alreadySaved was worked out in onBtnClick by matching names, so an existing row
                    // is updated by name rather than duplicated.
                    // The row holds the tapped device's details, so another device's bond stores nothing.
                    val tapped = intent.getParcelableExtra<BluetoothDevice>(
                        BluetoothDevice.EXTRA_DEVICE)?.address == bt_address
                    if (tapped && alreadySaved) {
                        // Updates only the date of the existing row, located by bt_name.
                        database.dao()!!.update_date(strDate, bt_name)
                    } else if (tapped) {
                        database.dao()!!.insertRecord(ht)
                        // Reloads the snapshot so a later tap on the same name in this activity
                        // takes the update path.
                        savedDevices = database.dao()!!.allRecords
                    }
                } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
                    showToast("Unpaired")
                } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDING) {
                    // Pairing was rejected or timed out, so the dialog shown at bonding closes.
                    runOnUiThread { pairUnpairDialog?.dismiss() }
                }
                // Refreshes the list on every bond-state change for any device, so shown pairing
                // states follow the system.
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Uses the application context, so the toast does not hold a reference to this activity.
     */
    private fun showToast(message: String) {
        Toast.makeText(
            applicationContext,
            message, Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * cancelDiscovery is called unconditionally and then again if a scan is still reported. super
     * is not called; the activity closes through finish() or displayInterstitial.
     */
    override fun onBackPressed() {
        mBTAdapter.cancelDiscovery()
        if (mBTAdapter.isDiscovering) {
            mBTAdapter.cancelDiscovery()
        }
        if (adsstatus){
            finish()
        }else{
            displayInterstitial()
        }

    }
}
