/*
 * Shows an animated splash, refreshes the stored subscription flag from Google Play Billing, and
 * after five seconds opens either Main or Permission. onCreate starts the billing check, a
 * rotating oval and a slide-in image, then two background threads. The first thread reveals the
 * Lottie view at 2.5 s. The second hides it at 5 s and sends the user on, using the permission and
 * location-service helpers. The billing callbacks run on their own schedule and write a boolean
 * "status" through SubscribePerf, so the result may not be stored yet when the splash moves on.
 */
package com.ValteRix.bluetoothdevicemanager

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.ValteRix.bluetoothdevicemanager.peref.SubscribePerf
import com.airbnb.lottie.LottieAnimationView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

class SplashScreen : AppCompatActivity() {
    /**
     * Kept as a property once checkSubscription builds it; it stays null until then.
     */
    var billingClient: BillingClient? = null
    var parent_oval: ImageView? = null
    var top_to_center: ImageView? = null
    var downloaded: LottieAnimationView? = null
    var icon1:ImageView? = null
    var icon2:ImageView? = null
    var icon3:ImageView? = null
    var icon4:ImageView? = null
    var icon5:ImageView? = null
    var icon6:ImageView? = null
    var txt1:TextView? = null
    var txt2:TextView? = null
    var txt3:TextView? = null
    var animFadeOut: Animation? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash)
        val window = this.window
        val color = resources.getColor(R.color.colorPrimary)
        window.navigationBarColor = color

        val w: Window = this.window
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        w.statusBarColor = resources.getColor(R.color.colorPrimary)
        // SubscribePerf is initialized before checkSubscription, whose billing callbacks later
        // call SubscribePerf.writebool.
        SubscribePerf.init(this)
        checkSubscription()
        parent_oval= findViewById(R.id.parent_oval)
        top_to_center= findViewById(R.id.top_to_center)
        downloaded= findViewById(R.id.downloaded)

        // Spins a full 0–360 degree turn about the view's own centre (pivot 0.5, 0.5 relative to
        // itself); 10000 ms per turn with a linear interpolator gives a steady 36 degrees per
        // second, restarting forever.
        var rotate = RotateAnimation(
            0F, 360F,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f)
        rotate.duration = 10000
        rotate.interpolator = LinearInterpolator()
        rotate.repeatMode= Animation.RESTART
        rotate.repeatCount= Animation.INFINITE

        parent_oval!!.startAnimation(rotate)
        val anim1 = AnimationUtils.loadAnimation(this, R.anim.top_to_center)
        top_to_center!!.startAnimation(anim1)

        // Sleeps off the UI thread so onCreate returns at once; at about 2.5 s the Lottie view is
        // shown looping at twice normal speed.
        val animationTimer = object : Thread() {
            override fun run() {
                try {
                    sleep(2500)

                } catch (ex: InterruptedException) {
                } finally {
                    // Placed in finally, so the view is shown even if the sleep is interrupted;
                    // views may only be touched on the UI thread, hence runOnUiThread.
                    runOnUiThread {
                        downloaded!!.visibility=View.VISIBLE
                        downloaded!!.playAnimation()
                        downloaded!!.loop(true)
                        downloaded!!.speed=2f

                    }
                }
            }
        }
        animationTimer.start()
        // load icons and labels
        icon1= findViewById(R.id.icon1)
        icon2= findViewById(R.id.icon2)
        icon3= findViewById(R.id.icon3)
        icon4= findViewById(R.id.icon4)
        icon5= findViewById(R.id.icon5)
        icon6= findViewById(R.id.icon6)
        txt1= findViewById(R.id.txt1)
        txt2= findViewById(R.id.txt2)
        txt3= findViewById(R.id.txt3)
        // load fade out animation
        animFadeOut= AnimationUtils.loadAnimation(applicationContext,
            R.anim.fadeout)
        // All nine views share one Animation instance.
        icon1!!.setAnimation(animFadeOut)
        icon2!!.setAnimation(animFadeOut)
        icon3!!.setAnimation(animFadeOut)
        icon4!!.setAnimation(animFadeOut)
        icon5!!.setAnimation(animFadeOut)
        icon6!!.setAnimation(animFadeOut)
        txt1!!.setAnimation(animFadeOut)
        txt2!!.setAnimation(animFadeOut)
        txt3!!.setAnimation(animFadeOut)

        // Fires about 5 s after onCreate, after the 2.5 s reveal above, so the Lottie view plays
        // for roughly 2.5 s before being hidden here.
        val splashTimer = object : Thread() {
            override fun run() {
                try {
                    sleep(5000)

                } catch (ex: InterruptedException) {
                } finally {

                    runOnUiThread {
                        // A splash screen that was closed meanwhile opens nothing.
                        if (isFinishing || isDestroyed) return@runOnUiThread
                        downloaded!!.visibility=View.GONE

                        // On Android 12 (API 31, S) and later, scanning and connecting need the
                        // runtime BLUETOOTH_SCAN and BLUETOOTH_CONNECT permissions, so they join
                        // the check; older versions test only location permission and location
                        // services.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S) {
                            if (checkLocationPermission() && checkBluetoothPermission() && isLocationOn()) {
                                val screenIntent = Intent(this@SplashScreen, Main::class.java)
                                startActivity(screenIntent)
                                // finish removes the splash from the back stack, so Back from the
                                // next screen does not return here.
                                finish()

                            } else {
                                val screenIntent = Intent(this@SplashScreen, Permission::class.java)
                                startActivity(screenIntent)
                                finish()
                            }
                        }
                        else {
                            if (checkLocationPermission() &&  isLocationOn()) {
                                val screenIntent = Intent(this@SplashScreen, Main::class.java)
                                startActivity(screenIntent)
                                finish()

                            } else {
                                val screenIntent = Intent(this@SplashScreen, Permission::class.java)
                                startActivity(screenIntent)
                                finish()
                            }
                        }




                    }
                }
            }
        }
        splashTimer.start()


    }
    /**
     * Returns true only when both fine and coarse location are granted; either one missing sends
     * the user to Permission.
     */
    fun  checkLocationPermission():Boolean {
        val fineResult=ContextCompat.checkSelfPermission(applicationContext,Manifest.permission.ACCESS_FINE_LOCATION)
        val coarseResult=ContextCompat.checkSelfPermission(applicationContext,Manifest.permission.ACCESS_COARSE_LOCATION)
        if(fineResult == PackageManager.PERMISSION_GRANTED && coarseResult == PackageManager.PERMISSION_GRANTED ){
            return true
        }
        else {
            return false
        }
    }
    /**
     * Both Bluetooth permissions must be granted; it is only called on API 31 and later, where
     * these permissions exist.
     */
    fun  checkBluetoothPermission():Boolean {
        val scanResult=ContextCompat.checkSelfPermission(applicationContext,Manifest.permission.BLUETOOTH_SCAN)
        val connectResult=ContextCompat.checkSelfPermission(applicationContext,Manifest.permission.BLUETOOTH_CONNECT)
        return scanResult == PackageManager.PERMISSION_GRANTED && connectResult == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Counts location as on if either the GPS or the network provider is enabled.
     */
    fun isLocationOn():Boolean {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var gpsEnabled = false
        var networkEnabled = false

        // A failing provider query is swallowed and leaves that flag false, so an error counts as
        // "off" rather than crashing the splash.
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (ex: Exception) {}

        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (ex: Exception) {}
        if (gpsEnabled || networkEnabled) {
            return true
        }
        else {
            return false
        }
    }
    /**
     * Connects to Play Billing and, once ready, queries active "subs" purchases to set the stored
     * "status" flag; nothing is written if setup or the query fails.
     */
    private fun checkSubscription() {
        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener{ billingResult, purchases -> }
            .build()
        // A non-null local copy for the async callbacks to capture, so they do not depend on the
        // nullable property.
        val finalBillingClient = billingClient!!

        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    finalBillingClient.queryPurchasesAsync("subs") { queryBillingResult, purchases ->
                        purchases?.apply {
                            // Results are only applied when the query itself succeeded and the
                            // purchase list is non-null.
                            if (queryBillingResult.responseCode ==   BillingClient.BillingResponseCode.OK) {
                                // Outcome of the loop: true is written and the loop stops at the
                                // first PURCHASED item whose first SKU is auto1, auto2 or auto3.
                                // Each other item writes false and moves on. For example, [other,
                                // auto2 PURCHASED] writes false, then true, and ends true. An
                                // empty list writes nothing and keeps the old value.
                                for (i in purchases) {
                                    // Only the first SKU of each purchase is compared, and a
                                    // matching SKU that is pending rather than PURCHASED falls
                                    // through to the false branch.
                                    if(i.skus[0]=="auto1" && i.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                        Log.e("auto1", i.toString()+ "")
                                        SubscribePerf.writebool("status", true)
                                        break
                                    }
                                    else if(i.skus[0]=="auto2" && i.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                        Log.e("auto2", i.toString() + "")
                                        SubscribePerf.writebool("status", true)
                                        break
                                    }

                                    else if(i.skus[0]=="auto3" && i.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                        Log.e("auto3", i.toString() + "")
                                        SubscribePerf.writebool("status", true)
                                        break
                                    }

                                    else {
                                        // Reached once per non-matching purchase, so a later match
                                        // can still overwrite this false.
                                        Log.e("auto4", "no subscribe" )
                                        SubscribePerf.writebool("status", false)
                                    }

                                }
                            }
                        }
                    }
                }
            }

            // Only logs; the stored status keeps whatever was last written.
            override fun onBillingServiceDisconnected() {

                Log.e("SubTest","Disconnect")
            }
        })


    }

   }
