/*
 * Main screen of a Bluetooth toolkit: onCreate asks for Bluetooth access in a way that depends on
 * API level, gathers ad consent and, unless the stored "status" flag is true, loads a native ad
 * and an interstitial. It then wires the tiles, drawer items and dialogs to the Scan, Paired,
 * Previous, AdvanceScan, LostDevice and Subscribe screens. Two Lottie views show the adapter
 * state, and three paths update them: the first adapter check, an ACTION_STATE_CHANGED receiver
 * registered at the end of onCreate and removed in onDestroy, and onActivityResult for
 * REQUEST_ENABLE_BT. Location is checked three ways: the LOCATION_MODE setting, provider queries,
 * and a Play services settings check that can show a resolution dialog. The back key opens an exit
 * dialog, and only that dialog's "no thanks" option finishes the activity.
 */
package com.ValteRix.bluetoothdevicemanager

import android.Manifest
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.ValteRix.bluetoothdevicemanager.advancescan.AdvanceScan
import com.ValteRix.bluetoothdevicemanager.finddevice.LostDevice
import com.ValteRix.bluetoothdevicemanager.paired.Paired
import com.ValteRix.bluetoothdevicemanager.peref.SubscribePerf
import com.ValteRix.bluetoothdevicemanager.previous.Previous
import com.ValteRix.bluetoothdevicemanager.scan.Scan
import com.ValteRix.bluetoothdevicemanager.utils.BluetoothUtils
import com.ValteRix.bluetoothdevicemanager.utils.TemplateView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.material.navigation.NavigationView
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

import java.util.concurrent.atomic.AtomicBoolean

class Main : AppCompatActivity() {
    /**
     * Assigned only when the info dialog is built, so these three buttons stay null until info is
     * tapped, and each tap rebinds them to the new dialog's buttons.
     */
    var bluetooth: AppCompatButton? = null
    var location: AppCompatButton? = null
    var permission: AppCompatButton? = null
    /**
     * Read from SubscribePerf key "status" in onCreate; when true, both ad loads are skipped.
     */
    var adsstatus: Boolean = false
    /**
     * Set from getDefaultAdapter in onCreate; it is null on hardware without Bluetooth, which the
     * safe-call checks elsewhere account for.
     */
    private var bluetoothAdapter: BluetoothAdapter? = null
    /**
     * Shown while Bluetooth is off; bt_anim_on is shown while it is on. Every state update sets
     * one to VISIBLE and the other to GONE.
     */
    private var bt_anim: LottieAnimationView? = null
    private var bt_anim_on: LottieAnimationView? = null
    /**
     * The three decorative animations are started in onCreate, looping at double speed.
     */
    var scaller: LottieAnimationView? = null
    var resizeable: LottieAnimationView? = null
    var converter: LottieAnimationView? = null
    var classic_scan: RelativeLayout? = null
    var paired_device: RelativeLayout? = null
    var history_activity: RelativeLayout? = null
    var navigationView: NavigationView? = null
    var navView: View? = null
    /**
     * Built once in onCreate and shown by onBackPressed, so it must exist before the first back
     * press.
     */
    var exit_dialog: Dialog? = null
    var toolbar: Toolbar? = null
    var drawerLayout: DrawerLayout? = null
    var adsfree: ImageView? = null
    /**
     * Filled by the interstitial load callback, and reset to null when the load fails.
     */
    var mInterstitialAd: InterstitialAd? = null
    var status: String? = null
    var info: ImageView? = null
    /**
     * Toggles discoverability. Both positions send an ACTION_REQUEST_DISCOVERABLE request under
     * REQUEST_ENABLE_BT.
     */
    var switch_sco: SwitchCompat? = null

    /**
     * Assigned only inside loadNativeAd, which runs only when ads are allowed; reading either
     * lateinit before that throws UninitializedPropertyAccessException.
     */
    private lateinit var templateView: TemplateView
    private lateinit var adLoader: AdLoader
    /**
     * Request code 100 for the location permission request; onRequestPermissionsResult matches it
     * to pick out that answer.
     */
    private val PERMISSION_CONSTANT = 100


    override fun onPause() {
        super.onPause()


    }


    //==============================IMPLEMENTING FILTER TO RECEIVE BROADCASTS===============================
    private val bluetoothBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        // The EXTRA_STATE default is ERROR, so a missing extra matches neither branch.
        // Intermediate states such as STATE_TURNING_ON also fall through the when, leaving both
        // views as they were until the final ON or OFF arrives.
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                val state = intent.getIntExtra(
                    BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR
                )
                when (state) {
                    BluetoothAdapter.STATE_ON -> {
                        bt_anim!!.visibility = View.GONE
                        bt_anim_on!!.visibility = View.VISIBLE
                    }
                    BluetoothAdapter.STATE_OFF -> {
                        bt_anim!!.visibility = View.VISIBLE
                        bt_anim_on!!.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Pairs with the registerReceiver call at the end of onCreate, so the receiver, which
        // touches this activity's views, does not outlive it.
        unregisterReceiver(bluetoothBroadcastReceiver)
        super.onDestroy()
    }

    /**
     * Created in onCreate and used by onOptionsItemSelected to open and close the drawer from the
     * toolbar icon.
     */
    var actionBarDrawerToggle: ActionBarDrawerToggle? = null
    override fun onResume() {
        super.onResume()

    }

    /**
     * getAndSet(true) returns the previous value, so only the first call goes on to
     * MobileAds.initialize. For example, the synchronous consent check and the consent form
     * callback can both call this, and only the first one initializes the SDK.
     */
    private fun initializeMobileAdsSdk() {
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return
        }
        isMobileAdsInitializeCalled.set(true)

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this)


    }

    /**
     * Although declared below the method that reads it, it is initialized when the activity is
     * constructed, before onCreate can call initializeMobileAdsSdk.
     */
    private var isMobileAdsInitializeCalled = AtomicBoolean(false)

    /**
     * Binds the TemplateView, builds a loader for the ad unit in R.string.nativeads that hands
     * each loaded ad to the template, and starts one request. On failure the template stays empty.
     */
    private fun loadNativeAd() {
        templateView = findViewById<TemplateView>(R.id.native_template)
        val builder =
            AdLoader.Builder(this, getString(R.string.nativeads))

        adLoader = builder.forNativeAd { nativeAd ->

            templateView.setNativeAd(nativeAd)
        }.withAdListener(
            object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // Load failures are ignored
                }
            }
        ).withNativeAdOptions(
            NativeAdOptions.Builder()
                // Methods in the NativeAdOptions.Builder class can be
                // used here to specify individual options settings.
                .build()
        ).build()

        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * The order matters: the consent state must exist before any ad code reads canRequestAds,
     * SubscribePerf must be initialized before readbool, and the broadcast receiver is registered
     * last, after the views it updates are bound.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main)
        // Both system bars take the primary color. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets
        // the statusBarColor value take effect.
        window.setNavigationBarColor(resources.getColor(R.color.colorPrimary))
        val window: Window = this.getWindow()
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = resources.getColor(R.color.colorPrimary)
        // From API 31 the BLUETOOTH_SCAN and BLUETOOTH_CONNECT runtime permissions are requested.
        // Older versions show the system prompt to enable Bluetooth instead. Both launchers are
        // registered as property initializers, which is early enough for launch here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestMultiplePermissions.launch(
                arrayOf(
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT
                )
            )
        } else {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            requestBluetooth.launch(enableBtIntent)
        }

        // The user is marked as not under the age of consent for the consent request.
        val params = ConsentRequestParameters
            .Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()
        consentInformation = UserMessagingPlatform.getConsentInformation(this)

        // The update is asynchronous. On success the form is shown only if required, and the SDK
        // starts only if consent then allows ads. The failure callback does nothing, so ads simply
        // stay off.
        consentInformation.requestConsentInfoUpdate(
            this,
            params,
            {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(this@Main) { loadAndShowError ->
                    if (consentInformation.canRequestAds()) {

                        initializeMobileAdsSdk()
                    }
                }
            },
            {
            })

        // This check uses consent stored from an earlier session, so a returning user gets the SDK
        // started without waiting for the update above.
        if (consentInformation.canRequestAds()) {

            initializeMobileAdsSdk()
        }


        SubscribePerf.init(this@Main)
        // SubscribePerf must be initialized before readbool. When "status" is true, neither the
        // native nor the interstitial ad is loaded.
        // Neither is loaded, nor the SDK started, while consent does not allow ads.
        adsstatus = SubscribePerf.readbool("status", false)!!



        // Both the native ad and the interstitial below require a false adsstatus and
        // canRequestAds to be true.
        if (adsstatus == false) {
            if (consentInformation.canRequestAds()) MobileAds.initialize(this@Main) {}
            if (consentInformation.canRequestAds()) loadNativeAd()
        }

        if (adsstatus == false) {
            val adRequest = AdRequest.Builder().build()

            // Loads the interstitial for the unit in R.string.intrestial. The callback stores the
            // ad, or null on failure, in mInterstitialAd.
            if (consentInformation.canRequestAds()) InterstitialAd.load(
                this@Main,
                resources.getString(R.string.intrestial),
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {

                        mInterstitialAd = interstitialAd

                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {

                        mInterstitialAd = null
                    }
                }


            )
        }


        // A title-less, cancelable dialog whose back button dismisses it.
        val usedialog = Dialog(this)
        usedialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        usedialog.setCancelable(true)
        usedialog.setContentView(R.layout.usedialog)

        var usedialog_close: ImageView = usedialog.findViewById<ImageView>(R.id.back_btn)
        usedialog_close.setOnClickListener {

            usedialog.dismiss()
        }

        switch_sco = findViewById<SwitchCompat>(R.id.switch_sco)

        // Checked sends a plain discoverable request with the system default duration. Unchecked
        // sends EXTRA_DISCOVERABLE_DURATION of 1, so discoverability lapses after about one
        // second. Any exception from launching is swallowed, and the switch keeps its new
        // position.
        switch_sco!!.setOnCheckedChangeListener { compoundButton, isChecked ->


            try {

                if (isChecked) {

                    startActivityForResult(
                        Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE),
                        REQUEST_ENABLE_BT
                    )
                } else {
                    startActivityForResult(
                        Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE)
                            .putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 1),
                        REQUEST_ENABLE_BT
                    )
                }


            } catch (ee: Exception) {

            }


        }



        toolbar = findViewById<Toolbar>(R.id.toolbar)

        // Null here means the device has no Bluetooth. The next block then only shows a toast and
        // leaves both animations at their layout defaults.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        bt_anim = findViewById<LottieAnimationView>(R.id.bt_anim)
        bt_anim_on = findViewById<LottieAnimationView>(R.id.bt_anim_on)


        if (bluetoothAdapter == null) {
            Toast.makeText(
                this@Main,
                "Bluetooth Not Available",
                Toast.LENGTH_SHORT
            ).show()
        } else {
            if (!bluetoothAdapter!!.isEnabled) {
                bt_anim!!.visibility = View.VISIBLE
                bt_anim_on!!.visibility = View.GONE
            } else {
                bt_anim!!.visibility = View.GONE
                bt_anim_on!!.visibility = View.VISIBLE

            }
        }


        // Tapping the "off" animation asks the user to turn Bluetooth on through bt_on.
        bt_anim!!.setOnClickListener {
            bt_on()

        }
        bt_anim_on!!.setOnClickListener {
            // On API 33 and above the user is sent to the system Bluetooth settings to turn it
            // off. Below that, bt_off disables the adapter directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS));

            } else {
                bt_off()
            }
        }
        scaller = findViewById<LottieAnimationView>(R.id.scaller)
        scaller!!.playAnimation()
        scaller!!.loop(true)
        scaller!!.setSpeed(2F)
        resizeable = findViewById<LottieAnimationView>(R.id.resizeable)
        resizeable!!.playAnimation()
        resizeable!!.loop(true)
        resizeable!!.setSpeed(2F)
        converter = findViewById<LottieAnimationView>(R.id.converter)
        converter!!.playAnimation()
        converter!!.loop(true)
        converter!!.setSpeed(2F)
        classic_scan = findViewById<RelativeLayout>(R.id.classic_scan)
        paired_device = findViewById<RelativeLayout>(R.id.paired_devices)
        history_activity = findViewById<RelativeLayout>(R.id.history_activity)



        // Builds a new location info dialog on every tap, but shows it only when location is off.
        // With location on, Scan opens if Bluetooth is enabled, and a toast appears otherwise.
        classic_scan!!.setOnClickListener {
            val context: Context = this@Main

            val permission_dialog = Dialog(context)
            permission_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            permission_dialog.setCancelable(true)

            permission_dialog.setContentView(R.layout.locationinfodialog)
            var close: ImageView = permission_dialog.findViewById<ImageView>(R.id.back_btn)
            var done: ImageView = permission_dialog.findViewById<ImageView>(R.id.done)
            var setting: Button = permission_dialog.findViewById<Button>(R.id.setting)
            close.setOnClickListener {

                permission_dialog.dismiss()
            }
            done.setOnClickListener {

                permission_dialog.dismiss()
            }
            // Dismisses the dialog first, then opens the system location source settings.
            setting.setOnClickListener {
                permission_dialog.dismiss()
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }

            // Uses the LOCATION_MODE check in the companion object, not isLocationOn, so this tile
            // and the info dialog's location button can judge location differently.
            if (isLocationEnabled(context)) {
                //Do what you want to do; it will only be executed if they are turned ON.
                if (bluetoothAdapter?.isEnabled == true) {
                    startActivity(Intent(context, Scan::class.java))
                } else {
                    Toast.makeText(
                        context,
                        "Bluetooth Not Enable\nTry to Enable Bluetooth",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                //Ask your users how to turn it on
                permission_dialog.show()
            }


        }
        //==================CLICK TO PAIRED DEVICES================
        paired_device!!.setOnClickListener {

            // The paired and history tiles open their screens with no Bluetooth or location
            // checks.
            startActivity(Intent(this@Main, Paired::class.java))
        }
        history_activity!!.setOnClickListener {
            startActivity(Intent(this@Main, Previous::class.java))
        }

        // The ads-free offer dialog is shown on every onCreate, including when adsstatus is
        // already true. Subscribe opens it and then dismisses it.
        val dialogadsfree = Dialog(this)
        dialogadsfree.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogadsfree.setCancelable(true)
        dialogadsfree.setContentView(R.layout.dialogadsfree)

        var close: ImageView = dialogadsfree.findViewById<ImageView>(R.id.close)
        var ok: AppCompatButton =
            dialogadsfree.findViewById<AppCompatButton>(R.id.subscribeButton);

        close.setOnClickListener { dialogadsfree.dismiss() }
        ok.setOnClickListener {
            startActivity(Intent(this@Main, Subscribe::class.java))
            dialogadsfree.dismiss()
        }
        dialogadsfree.show()


        //-----------------Navigation Drawer Get ID's------------
        drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        navigationView = findViewById<NavigationView>(R.id.navigation_view)
        //---------Navigation Drawer + Action Bar--------------
        setSupportActionBar(toolbar)
        // The header is inflated through code rather than declared in the layout, and the result
        // is kept in navView.
        navView = navigationView!!.inflateHeaderView(R.layout.navigation_header)
        toolbar!!.setTitleTextColor(resources.getColor(R.color.white))
        // Built without a toolbar argument, so it drives the action bar home button. syncState
        // aligns the icon with the drawer's current state, and the drawer listener keeps the icon
        // in step with it.
        actionBarDrawerToggle = ActionBarDrawerToggle(
            this,
            drawerLayout,
            R.string.drawer_open,
            R.string.drawer_close
        )
        actionBarDrawerToggle!!.getDrawerArrowDrawable().setColor(resources.getColor(R.color.white))
        drawerLayout!!.addDrawerListener(actionBarDrawerToggle!!)
        actionBarDrawerToggle!!.syncState()

        //show Arrow NavIcon
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Returning false leaves the tapped item unmarked as selected in the drawer.
        navigationView!!.setNavigationItemSelectedListener { menuItem ->
            user_menu_selector(
                menuItem
            )
            false
        }


        // Built once here: the app tiles open store listings through ACTION_VIEW, rate opens this
        // app's listing, and nothanks is the path that finishes the activity.
        exit_dialog = Dialog(this)
        exit_dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        exit_dialog!!.setCancelable(true)
        exit_dialog!!.setContentView(R.layout.dlg_exit1)


        var rate: LinearLayout = exit_dialog!!.findViewById<LinearLayout>(R.id.rateus)
        var nothanks: LinearLayout = exit_dialog!!.findViewById<LinearLayout>(R.id.nothnks)


        var app1: RelativeLayout = exit_dialog!!.findViewById<RelativeLayout>(R.id.app1)
        app1.setOnClickListener {
            val storeIntent = Intent(Intent.ACTION_VIEW)
            storeIntent.data =
                Uri.parse("https://play.google.com/store/apps/details?id=com.SampleStudio.flipimagemirrorimage")
            startActivity(storeIntent)
        }
        var app2: RelativeLayout = exit_dialog!!.findViewById<RelativeLayout>(R.id.app2)
        app2.setOnClickListener {
            val storeIntent = Intent(Intent.ACTION_VIEW)
            storeIntent.data =
                Uri.parse("https://play.google.com/store/apps/details?id=com.SampleStudio.digitalsignaturemaker")
            startActivity(storeIntent)
        }
        var app3: RelativeLayout = exit_dialog!!.findViewById<RelativeLayout>(R.id.app3)
        app3.setOnClickListener {
            val storeIntent = Intent(Intent.ACTION_VIEW)
            storeIntent.data =
                Uri.parse("https://play.google.com/store/apps/details?id=com.SampleStudio.metaldetectorfindmetal")
            startActivity(storeIntent)
        }
        var app4: RelativeLayout = exit_dialog!!.findViewById<RelativeLayout>(R.id.app4)
        app4.setOnClickListener {
            val storeIntent = Intent(Intent.ACTION_VIEW)
            storeIntent.data =
                Uri.parse("https://play.google.com/store/apps/details?id=com.SampleStudio.noisedetector_soundmeter")
            startActivity(storeIntent)
        }
        var app5: RelativeLayout = exit_dialog!!.findViewById<RelativeLayout>(R.id.app5)
        app5.setOnClickListener {
            val storeIntent = Intent(Intent.ACTION_VIEW)
            storeIntent.data =
                Uri.parse("https://play.google.com/store/apps/details?id=com.SampleStudio.bluetoothsharefilesender")
            startActivity(storeIntent)
        }
        var app6: RelativeLayout = exit_dialog!!.findViewById<RelativeLayout>(R.id.app6)
        app6.setOnClickListener {
            val storeIntent = Intent(Intent.ACTION_VIEW)
            storeIntent.data =
                Uri.parse("https://play.google.com/store/apps/details?id=com.SampleStudio.bluetoothmicloudspeaker")
            startActivity(storeIntent)
        }
        var app7: RelativeLayout = exit_dialog!!.findViewById<RelativeLayout>(R.id.app7)
        app7.setOnClickListener {
            val storeIntent = Intent(Intent.ACTION_VIEW)
            storeIntent.data =
                Uri.parse("https://play.google.com/store/apps/details?id=com.SampleStudio.offlinelanguagetranslaterspeak")
            startActivity(storeIntent)
        }
        rate.setOnClickListener {
            val storeIntent = Intent(Intent.ACTION_VIEW)
            // Uses this app's own packageName, so the listing always matches the installed
            // package.
            storeIntent.data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            startActivity(storeIntent)
        }
        // Dismisses before finish so the dialog window is closed before the activity goes away.
        nothanks.setOnClickListener {

            exit_dialog!!.dismiss()
            finish()
        }

        adsfree = findViewById<ImageView>(R.id.adsfree)
        adsfree!!.setOnClickListener {

            startActivity(Intent(this@Main, Subscribe::class.java))
        }


        info = findViewById<ImageView>(R.id.info)


        // Builds a new non-title dialog on each tap. Outside touches do not close it, but the back
        // key does.
        info!!.setOnClickListener {
            val permission_dialog = Dialog(this@Main)
            permission_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            permission_dialog.setContentView(R.layout.infodialog)
            permission_dialog.setCanceledOnTouchOutside(false)
            permission_dialog.setCancelable(true)
            var close: ImageView = permission_dialog.findViewById<ImageView>(R.id.close)
            close.setOnClickListener {

                permission_dialog.dismiss()
            }

            permission = permission_dialog.findViewById<AppCompatButton>(R.id.permission)

            permission!!.setOnClickListener {


                // Counts as granted only when both fine and coarse location are held. Otherwise it
                // requests both, and the answer arrives in onRequestPermissionsResult under
                // PERMISSION_CONSTANT.
                if (checkLocationPermission() == true) {
                    Toast.makeText(
                        this@Main,
                        "All Permissions Granted Successfully",
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    requestLocationPermissions()
                }
            }
            location = permission_dialog.findViewById<AppCompatButton>(R.id.location)

            location!!.setOnClickListener {
                // isLocationOn counts location as on when the GPS or the network provider is
                // enabled. Otherwise the settings check runs.
                if (isLocationOn() == true) Toast.makeText(
                    this,
                    "Location Already On",
                    Toast.LENGTH_SHORT
                ).show() else locationSetting()
            }

            bluetooth = permission_dialog.findViewById<AppCompatButton>(R.id.bluetooth)

            // enable() does nothing when the adapter is null. The toast reads the same whatever
            // isEnabled returns, and the dialog closes 3000 ms later.
            bluetooth!!.setOnClickListener {
                bluetoothAdapter?.enable()
                if (bluetoothAdapter?.isEnabled == true) {
                    Toast.makeText(
                        this@Main,
                        "Bluetooth on Successfully",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Toast.makeText(
                        this@Main,
                        "Bluetooth on Successfully",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                // The no-argument Handler binds to the calling thread's looper, the main thread
                // here, so the dismissal runs on the UI thread.
                Handler().postDelayed({
                    permission_dialog.dismiss()
                }, 3000)
            }
            permission_dialog.show()
        }
        layoutadvancescan = findViewById<RelativeLayout>(R.id.layoutadvancescan)
        finddevices = findViewById<RelativeLayout>(R.id.finddevices)

        // Checks Bluetooth first, then location, and calls the matching BluetoothUtils prompt for
        // the first one that fails. AdvanceScan opens only when both pass.
        layoutadvancescan!!.setOnClickListener {
            if (!btUtils.btEnableStatus()) {
                btUtils.onBtDevices(this)
            } else if (!btUtils.locationEnableStatus(this)) {
                btUtils.onLocation(this)
            } else {
                startActivity(Intent(this, AdvanceScan::class.java))
            }
        }

        // Adds a permission check ahead of the same Bluetooth and location checks. It logs under
        // tag "devtag" which check failed, prompts for that one only, and opens LostDevice only
        // when all three pass.
        finddevices!!.setOnClickListener {
            if (!btUtils.allowPermission(this)) {
                Log.e("devtag", "permission")

                btUtils.permissionOption(this)
            } else if (!btUtils.btEnableStatus()) {
                Log.e("devtag", "bluetooth")

                btUtils.onBtDevices(this)
            } else if (!btUtils.locationEnableStatus(this)) {
                Log.e("devtag", "location")
                btUtils.onLocation(this)
            } else {
                startActivity(Intent(this, LostDevice::class.java))
            }
        }
        // Registered after bt_anim and bt_anim_on are bound, so a broadcast arriving now can
        // update them safely. onDestroy unregisters it.
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        registerReceiver(bluetoothBroadcastReceiver, filter)
    }

    /**
     * A new BluetoothUtils is created for each activity instance and used by the advance scan and
     * find device tiles.
     */
    var btUtils: BluetoothUtils = BluetoothUtils()
    var layoutadvancescan: RelativeLayout? = null
    var finddevices: RelativeLayout? = null


    /**
     * Dispatches on the menu item id. Scan needs Bluetooth on, while pair and history open
     * directly. The notifications branch does nothing, and ids that match no branch are ignored.
     */
    private fun user_menu_selector(item: MenuItem) {
        val id = item.itemId
        if (id == R.id.scan) {
            if (bluetoothAdapter?.isEnabled == true) {
                startActivity(Intent(this@Main, Scan::class.java))
            } else {
                Toast.makeText(this@Main, "Bluetooth Not Enable\nTry to Enable Bluetooth", Toast.LENGTH_SHORT).show()
            }
        } else if (id == R.id.pair) {
            startActivity(Intent(this@Main, Paired::class.java))
        } else if (id == R.id.history) {
            startActivity(Intent(this@Main, Previous::class.java))
        } else if (id == R.id.notifications) {
        } else if (id == R.id.contactSupport) {
            // Builds a send intent of type "text/email" with a fixed recipient, subject and body.
            // The chooser lists the apps that can handle it.
            val send = Intent(Intent.ACTION_SEND)

            send.type = "text/email"

//recipients
            send.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))

//Subject of email
            send.putExtra(Intent.EXTRA_SUBJECT, "Feedback")

//any text like message etc
            send.putExtra(Intent.EXTRA_TEXT, "Dear ...,")

//Open list of Email Apps
            startActivity(Intent.createChooser(send, "Send Feedback:"))
        } else if (id == R.id.rate) {
            try {
                val storeUri = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                val storeIntent = Intent(Intent.ACTION_VIEW, storeUri)
                startActivity(storeIntent)
            } catch (e: ActivityNotFoundException) {
                val storeUri = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                val storeIntent = Intent(Intent.ACTION_VIEW, storeUri)
                startActivity(storeIntent)
            }
        } else if (id == R.id.moreApps) {
            // Tries the market: scheme first. When no app handles it, ActivityNotFoundException is
            // caught and the same search opens over http instead.
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SampleStudio")))
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:SampleStudio")))
            }
        }
    }

    //ICON SET ON CLICK(ARROW ICON) ============ALSO RESET NOTIFICATION PANEL
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Every toolbar item selection first marks the notifications entry as checked in the
        // drawer and performs its action, before the toggle gets a chance to handle the home icon.
        navigationView!!.setCheckedItem(R.id.notifications)
        navigationView!!.menu.performIdentifierAction(R.id.notifications, 0)
        // The toggle returns true for the home/drawer icon, which consumes the event. Other items
        // go to the superclass.
        if (actionBarDrawerToggle!!.onOptionsItemSelected(item)) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Does nothing when there is no adapter or Bluetooth is already on. Otherwise it launches the
     * system enable prompt. The toast appears as the prompt opens, before the user answers;
     * onActivityResult handles the answer.
     */
    private fun bt_on() {
        if (bluetoothAdapter == null || bluetoothAdapter!!.isEnabled) {
        } else {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
            Toast.makeText(applicationContext, "Bluetooth turned on", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Flips the animations right after disable(). The ACTION_STATE_CHANGED receiver sets the same
     * views again once the adapter reports STATE_OFF.
     */
    private fun bt_off() {
        if (bluetoothAdapter!!.isEnabled) {
            bluetoothAdapter!!.disable()
            bt_anim!!.visibility = View.VISIBLE
            bt_anim_on!!.visibility = View.GONE
            Toast.makeText(applicationContext, "Bluetooth turned Off", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * REQUEST_ENABLE_BT is used both by bt_on and by the discoverable switch, which answers with
     * its duration. Only RESULT_CANCELED shows the "off" animation.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // For a discoverable request the result code is the granted duration. Worked example:
        // turning the switch off and accepting returns 1, which is not RESULT_CANCELED (0), so the
        // "on" animation and its toast are shown.
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode != RESULT_CANCELED) {
                bt_anim!!.visibility = View.GONE
                bt_anim_on!!.visibility = View.VISIBLE
                Toast.makeText(applicationContext, "Bluetooth turned on", Toast.LENGTH_SHORT).show()
            } else {
                bt_anim!!.visibility = View.VISIBLE
                bt_anim_on!!.visibility = View.GONE
            }
        }
    }

    /**
     * Walks getRunningServices with Int.MAX_VALUE as the limit, so no entries are cut off, and
     * returns true on the first service whose class name equals serviceClass.name.
     */
    private fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    override fun onBackPressed() {


        // super is not called, so the back key never finishes the activity on its own. It only
        // shows exit_dialog, and the dialog's nothanks button calls finish.
        exit_dialog!!.show()


    }

    companion object {
        /**
         * A single request code shared by bt_on and the discoverable switch. onActivityResult
         * cannot tell them apart and treats both the same way.
         */
        private const val REQUEST_ENABLE_BT = 1
        var count: Int = 0
        var channelId = "test_channel_01"

        /**
         * Reads Settings.Secure.LOCATION_MODE, where 0 means off. If the setting is missing, the
         * exception is printed, locationMode stays 0, and the method returns false. Any other mode
         * counts as enabled.
         */
        fun isLocationEnabled(context: Context): Boolean {
            var locationMode = 0
            try {
                locationMode = Settings.Secure.getInt(
                    context.contentResolver,
                    Settings.Secure.LOCATION_MODE
                )
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
            }
            return locationMode != 0
        }
    }

    /**
     * Requests fine and coarse location together under PERMISSION_CONSTANT. Their order in the
     * array is the order of grantResults in onRequestPermissionsResult.
     */
    private fun requestLocationPermissions() {
// Creating String Array with Permissions.
        ActivityCompat.requestPermissions(
            this@Main,
            arrayOf(
                ACCESS_FINE_LOCATION,
                ACCESS_COARSE_LOCATION
            ),
            PERMISSION_CONSTANT
        )
    }

    /**
     * Checks both permissions against the application context and returns true only when both are
     * PERMISSION_GRANTED.
     */
    fun checkLocationPermission(): Boolean {
        val fineLocationResult = ContextCompat.checkSelfPermission(
            applicationContext,
            ACCESS_FINE_LOCATION
        )
        val coarseLocationResult = ContextCompat.checkSelfPermission(
            applicationContext,
            ACCESS_COARSE_LOCATION
        )
        return fineLocationResult == PackageManager.PERMISSION_GRANTED && coarseLocationResult == PackageManager.PERMISSION_GRANTED
    }

    // Calling override method.
    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // An empty grantResults, as when the request is interrupted, skips the toasts. Index 0
            // is fine location and index 1 is coarse, following the request array order.
            PERMISSION_CONSTANT -> if (grantResults.size > 0) {
                val fineLocationGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED
                val coarseLocationGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED
                if (fineLocationGranted && coarseLocationGranted) {
                    Toast.makeText(
                        this@Main,
                        "All Permissions Granted Successfully",
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    Toast.makeText(this@Main, "Permission Denied", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Only checks the device location settings and never requests location updates. Interval is
     * 5000 ms and fastest interval is 3000 ms, at high accuracy. On success nothing
     * happens.
     */
    protected fun locationSetting() {
        // Builds one high-accuracy request and wraps it in a settings request; the check itself
        // runs asynchronously.
        val locationRequest = LocationRequest.create()
        locationRequest.setInterval(5000).fastestInterval = 3000
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
        // Both listeners below are registered with this activity, so they are removed when it
        // stops and never run against a stopped screen.
        val result =
            LocationServices.getSettingsClient(this).checkLocationSettings(builder.build())
        result.addOnSuccessListener(
            this
        ) { locationSettingsResponse: LocationSettingsResponse? ->
            // All location settings are satisfied. The client can initialize
            // location requests here.
        }.addOnFailureListener(this) { e: Exception? ->
            if (e is ResolvableApiException) {
                // Location settings are not satisfied, but this can be fixed
                // by showing the user a dialog.
                try {
                    // Show the dialog by calling startResolutionForResult(),
                    // and check the result in onActivityResult().
                    // The resolution dialog uses request code 300. onActivityResult does not match
                    // 300, so the user's answer is not acted on here.
                    e.startResolutionForResult(this@Main, 300)
                } catch (sendEx: IntentSender.SendIntentException) {
                    // Ignore the error.
                }
            }
        }
    }

    /**
     * Registered as a property initializer, so registration happens during construction, as the
     * activity result API requires. The callback loops over the answers without acting on any of
     * them.
     */
    private val requestMultiplePermissions =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions: Map<String, Boolean?> ->
            for ((key, value) in permissions.entries) {
            }
        }
    /**
     * Receives the answer to the enable prompt launched below API 31. Both branches are empty, so
     * the result changes no state here.
     */
    private var requestBluetooth =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
//granted
            } else {
//deny
            }
        }

    /**
     * GPS and network are read separately. A provider whose check throws counts as disabled. Either
     * one on returns true.
     */
    fun isLocationOn(): Boolean {
        // Each provider is read in its own try, so an exception from one leaves only that flag
        // false. With GPS off and network on, the method still returns true.
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        var gpsEnabled = false
        var networkEnabled = false
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (ex: Exception) {
        }
        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (ex: Exception) {
        }
        if (gpsEnabled || networkEnabled) {
            return true
        }
        return false
    }

    /**
     * Assigned in onCreate before any canRequestAds call. Reading it earlier would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var consentInformation: ConsentInformation

}
