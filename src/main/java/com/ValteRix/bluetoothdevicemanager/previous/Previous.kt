/*
 * The activity lists the Bluetooth devices stored in the history database and marks each row as
 * available and/or paired from a live discovery scan. onCreate loads the rows, clears their flags,
 * starts discovery and registers two receivers. blReceiver updates rows as devices are found, and
 * mPairReceiver reacts to bond changes, while onBtnClick pairs or unpairs a row through
 * PreviousMethod, using the devices collected in mDeviceList. Unless the "status" preference is
 * true, a banner and an interstitial ad are loaded, and leaving the screen goes through
 * displayInterstitial. onDestroy unregisters the receivers, cancels discovery and destroys the
 * banner.
 */
package com.ValteRix.bluetoothdevicemanager.previous

import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ValteRix.bluetoothdevicemanager.R
import com.ValteRix.bluetoothdevicemanager.listener.PreviousListnere
import com.ValteRix.bluetoothdevicemanager.bind.PreviousAdapter
import com.ValteRix.bluetoothdevicemanager.db.DatabaseClient
import com.ValteRix.bluetoothdevicemanager.db.MyDatabase
import com.ValteRix.bluetoothdevicemanager.db.Table.BtHistory_table
import com.ValteRix.bluetoothdevicemanager.peref.SubscribePerf
import com.ValteRix.bluetoothdevicemanager.scan.Scan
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

/**
 * The activity itself is handed to PreviousAdapter in onCreate, and onBtnClick is the
 * PreviousListnere callback it implements.
 */
class Previous : AppCompatActivity(), PreviousListnere {

      private var adContainerView: FrameLayout? = null
      var database: MyDatabase? = null
     /**
      * Read once in onCreate and given to the adapter; the receivers and PreviousMethod change the
      * rows' flags in place and then notify the adapter to redraw.
      */
     var history: List<BtHistory_table>? =null
      var adapter: PreviousAdapter? = null
      var pd: ProgressDialog? = null
      var pre_rv: RecyclerView? =null
      /**
       * Read from the "status" preference; true skips every ad load and every banner lifecycle
       * call in this class.
       */
      var adsstatus:Boolean = false
      /**
       * Null whenever no interstitial is ready; set by the load callbacks and cleared once an ad
       * is shown or fails to show.
       */
      var mInterstitialAd : InterstitialAd? = null
      var mAdView: AdView? = null
    private var nodevicetext: TextView? = null
    private var icon: ImageView? = null
    /**
     * Holds the device from the most recent ACTION_FOUND broadcast.
     */
    var device: BluetoothDevice? = null
    var progresslayout: RelativeLayout? = null



    private var back: ImageView? = null
    /**
     * Every device reported during this discovery, in arrival order, with no de-duplication;
     * onBtnClick searches it by address, so only devices seen in this scan can be paired or
     * unpaired.
     */
    private val mDeviceList = ArrayList<BluetoothDevice>()


    private var mBTAdapter : BluetoothAdapter? = null
     var paired : FloatingActionButton? = null

    val blReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // A found device marks every history row with the same address as available, and also
            // as paired if it is already bonded; for example, an unbonded device whose address
            // matches row 2 sets row 2 to available true and paired false.
            if (BluetoothDevice.ACTION_FOUND == action) {
                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                mDeviceList.add(device!!)
                for (i in history!!.indices) {
                    if (device!!.address == history!![i].bt_address) {
                        if (device!!.bondState == BluetoothDevice.BOND_BONDED) {
                            history!![i].states_available = true
                            history!![i].states_pair = true
                            Log.e("Khan","khan")
                        } else {
                            history!![i].states_available = true
                            history!![i].states_pair = false
                        }
                    }
                    // This runs once per history row on each found device, so an empty history
                    // never notifies the adapter.
                    adapter!!.notifyDataSetChanged()
                }

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED == action) {
                try {
                    runOnUiThread {
                        Toast.makeText(this@Previous, "Discovery Finished", Toast.LENGTH_SHORT).show()
                        // The scanning overlay shown in onCreate is hidden here once discovery
                        // ends; any exception from this block is swallowed.
                        progresslayout!!.visibility = View.GONE
                    }
                }catch (e:Exception){}
            }
        }
    }
    /**
     * With an interstitial loaded, the activity finishes after the ad is dismissed, and the
     * next ad is preloaded first. With none loaded, a load is started and the activity finishes at
     * once.
     * An ad that fails to show is dropped, and the activity finishes at once too.
     */
    fun displayInterstitial() {
        if (mInterstitialAd !=null){
            mInterstitialAd?.show(this@Previous)
            mInterstitialAd!!.fullScreenContentCallback = object: FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    var adRequest: AdRequest = AdRequest.Builder().build()
                    InterstitialAd.load(this@Previous,resources.getString(R.string.intrestial),adRequest, object : InterstitialAdLoadCallback() {
                        override fun onAdLoaded(interstitialAd:         InterstitialAd            ) {
                            mInterstitialAd = interstitialAd
                        }

                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            mInterstitialAd = null
                        }
                    })
                    finish()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    super.onAdFailedToShowFullScreenContent(adError)
                    mInterstitialAd = null
                    finish()
                }

                override fun onAdShowedFullScreenContent() {
                    // The reference is cleared as soon as the ad is on screen, so a second call
                    // cannot show it again; the dismissal callback then loads the next one.
                    mInterstitialAd = null
                }
            }
        }
        else{
            var adRequest: AdRequest = AdRequest.Builder().build()
            InterstitialAd.load(this@Previous,resources.getString(R.string.intrestial),adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd:         InterstitialAd            ) {
                    mInterstitialAd = interstitialAd
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    mInterstitialAd = null
                }
            })
            // finish() does not wait for the load, so the ad fetched here is stored on a field of
            // an activity that is already finishing.
            finish()
        }
    }
    /**
     * Reacts only to these bond-state transitions: NONE to BONDING shows the dialog, BONDING to
     * BONDED shows "Paired", BONDED to NONE shows "Unpaired", and BONDING to NONE (pairing failed)
     * closes the dialog. Missing extras default to ERROR, which matches none of them.
     */
    private val mPairReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            val action = intent.action
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED == action) {
                // Both states default to ERROR when the extra is absent, so such an intent matches
                // none of the branches below.
                val state =
                    intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)
                val prevState =
                    intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR)
                if (state == BluetoothDevice.BOND_BONDING && prevState == BluetoothDevice.BOND_NONE) {
                    runOnUiThread {
                        // The dialog is only touched while the activity is not finishing; a
                        // BadTokenException from a dead window is logged, not thrown.
                        if (!isFinishing) {
                            try {
                                pd!!.setTitle("Connecting")
                                pd!!.show()
                            } catch (e: WindowManager.BadTokenException) {
                                Log.e("WindowManagerBad ", e.toString())
                            }
                        }
                    }
                }
                if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                    runOnUiThread {
                        if (!isFinishing) {
                            try {
                                Toast.makeText(this@Previous, "Paired", Toast.LENGTH_SHORT).show()
                                pd!!.dismiss()
                            } catch (e: WindowManager.BadTokenException) {
                                Log.e("WindowManagerBad ", e.toString())
                            }
                        }
                    }
                } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
                    runOnUiThread {
                        if (!isFinishing) {
                            try {
                                Toast.makeText(this@Previous, "Unpaired", Toast.LENGTH_SHORT).show()
                                pd!!.dismiss()
                            } catch (e: WindowManager.BadTokenException) {
                                Log.e("WindowManagerBad ", e.toString())
                            }
                        }
                    }
                } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDING) {
                    // Pairing was rejected or timed out: the dialog closes and the device's row is
                    // no longer marked paired.
                    val bondDevice: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                    // Only history rows whose address matches the bonding device lose the paired
                    // mark; availability is left as it was.
                    for (row in history!!) {
                        if (row.bt_address == bondDevice!!.address) row.states_pair = false
                    }
                    pd!!.dismiss()
                }
                // The adapter is notified for every bond-state broadcast, including transitions
                // that match no branch.
                adapter!!.notifyDataSetChanged()
            }
        }
    }


    /**
     * The banner is paused before the superclass call, and only when ads are enabled and the
     * banner has been created.
     */
    override fun onPause() {
        if (adsstatus == false) {
            if (mAdView != null) {
                mAdView!!.pause()
            }
        }
        super.onPause()
    }

    /**
     * The banner only exists after the posted setup in onCreate has run, hence the null check.
     */
    override fun onResume() {
        super.onResume()
        if (adsstatus == false) {
            if (mAdView != null) {
                mAdView!!.resume()
            }
        }
    }

    override fun onDestroy() {
        try {
            // Both receivers are unregistered in one try, so an IllegalArgumentException from the
            // first skips the second; the exception is only logged.
            unregisterReceiver(blReceiver)
            unregisterReceiver(mPairReceiver)
        }catch (e: IllegalArgumentException){
            Log.d(TAG, "onStop: $e")
        }
        // Discovery started in onCreate stops with the screen.
        mBTAdapter?.cancelDiscovery()
        if (adsstatus == false) {
            if (mAdView != null) {
                mAdView!!.destroy()
            }
        }
        super.onDestroy()
    }

    /**
     * The banner width is converted from pixels to dp; for example, a 1080 px container at density
     * 2.75 gives 392 dp for the adaptive anchored size.
     */
    private val adSize: AdSize
        private get() {
            // Determine the screen width (less decorations) to use for the ad width.
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            // This getter needs adContainerView to be set, which onCreate only does when ads are
            // enabled.
            var adWidthPixels = adContainerView!!.width.toFloat()

            // If the ad hasn't been laid out, default to the full screen width.
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
            
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.previous)
        window.navigationBarColor= resources.getColor(R.color.colorPrimary)
        val window: Window = window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        // finally change the color
        window.statusBarColor = resources.getColor(R.color.colorPrimary)
        SubscribePerf.init(this)
        // readbool is given false as its default, and the !! throws if it returns null.
        adsstatus = SubscribePerf.readbool("status", false)!!
        if (!adsstatus) {
            MobileAds.initialize(this) {}
            adContainerView = findViewById(R.id.ad_view_container)
            // Since we're loading the banner based on the adContainerView size, we need to wait until this
      // view is laid out before we can get the width.
    adContainerView!!.post { // Set the ad unit ID on the banner view.
        mAdView = AdView(this@Previous)
        mAdView!!.adUnitId = getString(R.string.banner)
        adContainerView!!.removeAllViews()
        adContainerView!!.addView(mAdView)
        mAdView!!.setAdSize(adSize)
        // Create an ad request.
        val adRequest = AdRequest.Builder().build()
        mAdView!!.loadAd(adRequest)
    }
        }
        // The interstitial is preloaded here so that the first back press may already have an ad
        // to show.
        if (adsstatus == false) {
            val adRequest: AdRequest = AdRequest.Builder().build()
                InterstitialAd.load(this@Previous,
                    resources.getString(R.string.intrestial),
                adRequest,
                object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                   this@Previous.mInterstitialAd = interstitialAd
                }
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    mInterstitialAd = null
                  }
                })

            }
        progresslayout = findViewById(R.id.progresslayout)
        nodevicetext = findViewById(R.id.nodevicetext)
        icon = findViewById(R.id.icon)
        back =   findViewById(R.id.back)
        // The on-screen back arrow follows the same path as onBackPressed.
        back!!.setOnClickListener {
            if (adsstatus){
                finish()
            }else{
                displayInterstitial()
            }
        }
        paired = findViewById(R.id.paired)
        // The floating button opens the Scan activity on top of this one, which stays in the
        // stack.
        paired!!.setOnClickListener {
            startActivity(Intent(this@Previous,Scan::class.java))
        }
        database = DatabaseClient.getinstance(this@Previous)
        pd = ProgressDialog(this@Previous)

        pre_rv= findViewById(R.id.pre_rv)

        // Rows are read synchronously here; their flags are reset to false so that only this
        // session's discovery and bonding can set them.
        history = database!!.dao().getAllRecords()
        // An empty history shows the placeholder text and icon, but the adapter is still built
        // with the empty list.
        if (history!!.isEmpty()){
            nodevicetext!!.visibility = View.VISIBLE
            icon!!.visibility = View.VISIBLE
        }else{
            for (i in history!!.indices){
                history!![i].states_available = false
                history!![i].states_pair = false
            }
        }


        adapter = PreviousAdapter (history!!, this@Previous)

        pre_rv!!.layoutManager = LinearLayoutManager(this@Previous)
        pre_rv!!.adapter = adapter
        // The overlay stays visible until ACTION_DISCOVERY_FINISHED arrives, or goes at once when
        // discovery cannot start (no adapter, or Bluetooth off).
        progresslayout!!.visibility = View.VISIBLE

        mBTAdapter = BluetoothAdapter.getDefaultAdapter()
        // The condition short-circuits, so startDiscovery is only called when an adapter exists
        // and is enabled; a missing adapter, Bluetooth being off, or a false return from
        // startDiscovery hides the overlay at once.
        if (mBTAdapter?.isEnabled != true || !mBTAdapter!!.startDiscovery()) progresslayout!!.visibility = View.GONE

        val filter = IntentFilter()
        // STATE_CHANGED and DISCOVERY_STARTED are registered, but blReceiver does not act on them.
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        filter.addAction(BluetoothDevice.ACTION_FOUND)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)

        registerReceiver(blReceiver, filter)

        val bondFilter = IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        // Bond changes go to their own receiver, which stays registered until onDestroy.
        registerReceiver(mPairReceiver, bondFilter)
    }

    /**
     * position indexes history as shown by the adapter. A row already marked paired is unpaired,
     * and any other row is paired. Nothing happens when no device found in this discovery has the
     * row's address.
     */
    override fun onBtnClick(position: Int){
        if (history!![position].states_pair){
                for (i in mDeviceList.indices){
                    if (history!![position].bt_address == mDeviceList[i].address){
                        // The loop stops at the first device with the row's address, because
                        // mDeviceList can hold the same device more than once.
                        PreviousMethod.unpairDevice(mDeviceList[i],position,history!!,adapter!!)
                        break
                    }
                }
        }else{
            for (i in mDeviceList.indices){
                if (history!![position].bt_address == mDeviceList[i].address){
                    PreviousMethod.pairDevice(mDeviceList[i],position,history!!,adapter!!)
                    break
                }
            }
        }


    }
    override fun onBackPressed() {
        // When ads are off the activity simply finishes; otherwise displayInterstitial decides
        // when it finishes.
        if (adsstatus) {
            finish()
        }else{
            displayInterstitial()
        }
    }

    companion object {
        /**
         * Used only as the tag for the log written when unregistering fails in onDestroy.
         */
        private const val TAG = "myTag"
    }
}
