/*
 * Lists the device's bonded Bluetooth devices, lets the user unpair one through the PairListener
 * callback, and opens Scan from the floating button. Unless the stored "status" flag is true, it
 * also shows an adaptive banner and preloads an interstitial ad. onCreate reads that flag and sets
 * up the ads first, then builds the list and adapter before listPairedDevices fills them.
 * mDeviceList and list grow and shrink together, so one position addresses both. The back button
 * and onBackPressed both go through displayInterstitial when ads are on.
 */
package com.ValteRix.bluetoothdevicemanager.paired

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ValteRix.bluetoothdevicemanager.R
import com.ValteRix.bluetoothdevicemanager.listener.PairListener
import com.ValteRix.bluetoothdevicemanager.bind.PairAdpater
import com.ValteRix.bluetoothdevicemanager.model.ScanModel
import com.ValteRix.bluetoothdevicemanager.peref.SubscribePerf
import com.ValteRix.bluetoothdevicemanager.scan.Scan
import com.ValteRix.bluetoothdevicemanager.scan.ScanMethod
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

class Paired : AppCompatActivity(), PairListener {

    /**
     * Assigned in listPairedDevices from getBondedDevices; reading it before that call throws, as
     * it is lateinit.
     */
    lateinit var mPairedDevices: Set<BluetoothDevice>
    lateinit var paired: FloatingActionButton
    /**
     * ScanModel rows that PairAdpater displays; the same instance is handed to the adapter, so
     * appends here are what notifyDataSetChanged reports.
     */
    lateinit var list: ArrayList<ScanModel>
    private lateinit var adContainerView: FrameLayout
    private lateinit var adapter: PairAdpater
    private lateinit var mBTAdapter: BluetoothAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var nodevicetext: TextView
    private lateinit var icon: ImageView
    private lateinit var back: ImageView
    /**
     * Holds only the most recently built row; each loop pass overwrites it.
     */
    private var scanModel: ScanModel? = null
    var mAdView: AdView? = null
    /**
     * Raw devices kept at the same indexes as list; onBtnClick reads the device to unpair from
     * here.
     */
    private val mDeviceList: ArrayList<BluetoothDevice> = ArrayList<BluetoothDevice>()
    /**
     * Loaded from SubscribePerf in onCreate; when true no ad SDK call is made and back navigation
     * finishes directly.
     */
    var adsstatus = false
    /**
     * Null until a load succeeds; it is cleared once shown or on any failure, so an ad instance is
     * never shown twice.
     */
    var mInterstitialAd: InterstitialAd? = null
    /**
     * If an interstitial is ready it is shown, and the activity finishes when it is
     * dismissed. Otherwise a new load starts and the activity finishes at once, so the user is
     * never held on this screen waiting for an ad.
     * An ad that fails to show is dropped, and the activity finishes at once too.
     */
    fun displayInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd!!.show(this)
            mInterstitialAd!!.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    val adRequest = AdRequest.Builder().build()

                    // A fresh load is started for mInterstitialAd before finishing.
                    InterstitialAd.load(this@Paired,resources.getString(R.string.intrestial), adRequest, object :
                        InterstitialAdLoadCallback() {
                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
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
                    // Cleared as soon as it appears, so a second displayInterstitial call during
                    // the ad takes the load-and-finish branch.
                    mInterstitialAd = null
                }
            })
        }
        else{
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(this, resources.getString(R.string.intrestial), adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    mInterstitialAd = null
                }
            })
            finish();
        }
    }

    override fun onPause() {
        // mAdView stays null until the posted banner block has run, so lifecycle forwarding checks
        // both the flag and null.
        if (!adsstatus) {
            if (mAdView != null) mAdView!!.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (!adsstatus) {
            if (mAdView != null) mAdView!!.resume()
        }
    }

    override fun onDestroy() {
        if (!adsstatus) {
            if (mAdView != null) mAdView!!.destroy()
        }
        super.onDestroy()
    }

    /**
     * Converts the container width from pixels to dp for the anchored adaptive size; an unmeasured
     * container (width 0) falls back to the screen width, e.g. 1080 px at density 2.75 gives 392
     * dp.
     */
    private fun getAdSize(): AdSize? {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels = adContainerView.width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.paired)
        window.navigationBarColor = resources.getColor(R.color.colorPrimary)
        val window = window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = resources.getColor(R.color.colorPrimary)
        SubscribePerf.init(this)
        // readbool's result is nullable; `!!` throws here if it ever returns null.
        adsstatus = SubscribePerf.readbool("status", false)!!
        if (!adsstatus) {
            MobileAds.initialize(this) { }
            adContainerView = findViewById(R.id.ad_view_container)
            // Since we're loading the banner based on the adContainerView size, we need to wait until this
            // view is laid out before we can get the width.
            adContainerView.post {
                mAdView = AdView(this)
                mAdView!!.adUnitId = getString(R.string.banner)
                adContainerView.removeAllViews()
                adContainerView.addView(mAdView)
                val adSize = getAdSize()
                // `!!` throws if getAdSize returns null.
                mAdView!!.setAdSize(adSize!!)
                val adRequest = AdRequest.Builder()
                    .build()
                mAdView!!.loadAd(adRequest)
            }
        }

        if (!adsstatus) {
            // Preloads the interstitial at start so one may be ready when the user leaves.
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(this, resources.getString(R.string.intrestial), adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    mInterstitialAd = null
                }
            })
        }


        intent.getStringExtra("fromwhere")
        nodevicetext = findViewById(R.id.nodevicetext)
        icon = findViewById(R.id.icon)
        back = findViewById<ImageView>(R.id.back)
        // Same exit path as onBackPressed.
        back.setOnClickListener {
            if (adsstatus) {
                finish()
            }
            else{
                displayInterstitial()
            }
        }
        mBTAdapter = BluetoothAdapter.getDefaultAdapter()
        recyclerView = findViewById(R.id.paird_rv)!!
        list = ArrayList<ScanModel>()
        // PairAdpater receives list and this activity as its PairListener, which routes unpair
        // clicks to onBtnClick.
        adapter = PairAdpater(list,this)
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        // Must run after list and adapter exist, since it appends to both; the empty-state check
        // below depends on its result.
        listPairedDevices()
        // If Bluetooth is off, listPairedDevices adds nothing, so the empty text and icon show.
        if (list.size == 0) {
            nodevicetext.visibility = View.VISIBLE
            icon.visibility = View.VISIBLE
        } else {

            nodevicetext.visibility = View.INVISIBLE
            icon.visibility = View.GONE
        }

        paired = findViewById(R.id.paired)
        paired.setOnClickListener(View.OnClickListener {
            // Opens Scan with a "fromwhere" extra of "fromActivty".
            val intent = Intent(applicationContext, Scan::class.java)
            intent.putExtra("fromwhere", "fromActivty")
            startActivity(intent)
        })
    }

    /**
     * For each bonded device it passes mDeviceList to setData, appends the device, builds a
     * ScanModel from name and address and appends it to list, then attaches the adapter and
     * notifies it. So the RecyclerView gets its adapter only when at least one device exists, and
     * three bonded devices give three entries in each list. When Bluetooth is disabled, it shows a
     * toast and both lists stay empty.
     */
    private fun listPairedDevices() {
        // Bonded devices are read before the enabled check, but they are used only when the
        // adapter is on.
        mPairedDevices = mBTAdapter.getBondedDevices()
        if (mBTAdapter.isEnabled()) {
            for (device in mPairedDevices) {
                adapter.setData(mDeviceList)
                mDeviceList.add(device)
                scanModel = ScanModel(device.name, device.address, device)
                Log.d("myjfdsgjndsf", "listPairedDevices: " + device.name)
                list.add(scanModel!!)
                recyclerView.adapter = adapter
                adapter.notifyDataSetChanged()
            }
        } else {

            Toast.makeText(
                applicationContext,
                "Bluetooth not On" + "\n" + "Before Using App you Must on Bluetooth",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Here position indexes both mDeviceList and list, which are filled and trimmed in the same
     * order and so stay aligned. Any exception, such as an out-of-range position, is ignored. If
     * the unpair fails, neither list is changed.
     */
    override fun onBtnClick(position: Int) {
        try {
            val device: BluetoothDevice = mDeviceList[position]
            // Removal happens only after unpairDevice returns true, so a failed unpair leaves rows
            // and devices matched.
            if (!ScanMethod.unpairDevice(device)) return


            // Both lists drop the same index in one step, which keeps them aligned for later
            // clicks.
            mDeviceList.removeAt(position)
            list.removeAt(position)
            adapter.notifyItemRemoved(position)
            // Handler() binds to the calling thread's Looper. After 2000 ms it re-checks
            // adapter.itemCount to toggle the empty state, so removing the last row shows the
            // empty message two seconds later.
            Handler().postDelayed(
                {
                    if (adapter.itemCount == 0) {
                        nodevicetext.visibility = View.VISIBLE
                        icon.visibility = View.VISIBLE
                    } else {
                        nodevicetext.visibility = View.INVISIBLE
                        icon.visibility = View.INVISIBLE
                    }
                }, 2000
            )
        } catch (e: Exception) {
        }
    }

    override fun onBackPressed() {
        // Users who have the flag set leave at once; everyone else goes through
        // displayInterstitial, which finishes the activity itself.
        if (adsstatus) {
            finish()
        }
        else{
            displayInterstitial()
        }
    }
}
