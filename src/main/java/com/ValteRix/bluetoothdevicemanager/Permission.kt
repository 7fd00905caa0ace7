/*
 * Gates entry to Main behind three conditions: location permission, a location provider being on
 * and, from Android 12 (S), the Bluetooth scan and connect permissions. onCreate checks what
 * already holds, marks each satisfied button with a check icon and wires three buttons. Each tap
 * first refreshes the shared loc, locon and blue flags, then acts. The permission button asks for
 * location permission, the location button opens the Play services settings dialog, and the
 * bluetooth button launches the multiple-permission contract. Their answers come back in
 * onRequestPermissionsResult, onActivityResult and the contract callback, and most paths end by
 * starting Main and finishing once all three flags are true.
 */
package com.ValteRix.bluetoothdevicemanager

import android.Manifest
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.ValteRix.bluetoothdevicemanager.peref.SubscribePerf
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest

class Permission : AppCompatActivity() {
    /**
     * The three flags gate entry to Main: loc for location permission, locon for location services
     * being on, blue for Bluetooth permission. The Bluetooth answer and the location settings
     * answer set blue and locon from what holds; elsewhere they are only ever set to true.
     */
    var loc =false
    var locon=false
    var blue=false
    /**
     * The views are looked up in onCreate after setContentView and are later used with !!, so
     * every handler that touches them relies on onCreate having run first.
     */
    var permission: AppCompatButton?=null
    var location:AppCompatButton?=null
    var bluetooth: AppCompatButton?=null
    var info2: TextView?=null
    private val requestBluetooth =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                //granted
            } else {
                //deny
            }
        }

    /**
     * Receives the answer to the Bluetooth scan and connect request made by the bluetooth button;
     * it rechecks the flags itself instead of reading the granted map.
     */
    private val requestMultiplePermissions =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            permissions.entries.forEach {
            }
            if(isLocationOn()){
                locon=true
            }
            // blue follows the answer, so a denial keeps this screen.
            blue=checkBluetoothPermission()
            // This gate reads loc as it stood before the callback; loc is refreshed only further
            // down.
            if(loc&&locon&&blue){
                startActivity(Intent(this,Main::class.java))
                finish()
            }

            if(isLocationOn()){
                locon=true
            }
            if (checkLocationPermission()){
                loc=true
            }
            // Below S the Bluetooth permissions are not asked for, so blue is forced true there
            // even if the check above set it false; for example on API 30 blue ends up true.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
                val bluetoothCheck =
                    checkBluetoothPermission()
                if(bluetoothCheck){
                    blue=true
                }
            }else{
                blue=true
            }
            // On S and later the check icon appears only when both Bluetooth permissions now hold.
            // Below S the button and info2 are hidden, the same as in onCreate.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
                val bluetoothCheck =
                    checkBluetoothPermission()
                if(bluetoothCheck){
                    blue=true
                    val imgIcon =
                        ContextCompat.getDrawable(this, R.drawable.ic_baseline_check_24)
                    bluetooth!!.setCompoundDrawablesWithIntrinsicBounds(null, null, imgIcon, null)
                }
            }else{
                blue=true
                val imgIcon =
                    ContextCompat.getDrawable(this, R.drawable.ic_baseline_check_24)
                bluetooth!!.setCompoundDrawablesWithIntrinsicBounds(null, null, imgIcon, null)
                bluetooth!!.visibility=View.GONE
                info2!!.visibility=View.GONE
            }

        }
    /**
     * Reads the current state first, so a user who already granted everything never has to tap a
     * button.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window draw its own status bar colour, so the
        // status bar colour set next can show.
        window.navigationBarColor = resources.getColor(R.color.colorPrimary)
        val window: Window =
            this.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = resources.getColor(R.color.colorPrimary)
        setContentView(R.layout.permission)

        permission=findViewById(R.id.permission)
        location=findViewById(R.id.location)
        bluetooth=findViewById(R.id.bluetooth)
        info2=findViewById(R.id.info2)
        SubscribePerf.init(this@Permission)
        // A location permission that was already granted is shown at once as allowed with a check
        // icon.
        if(checkLocationPermission()){
            loc=true
            permission!!.text="Permission Allowed"
            val imgIcon =
                ContextCompat.getDrawable(this@Permission, R.drawable.ic_baseline_check_24)
            permission!!.setCompoundDrawablesWithIntrinsicBounds(null, null, imgIcon, null)
        }
        // All flags are refreshed before acting, so a permission or setting changed outside the
        // app since the last check counts here.
        permission!!.setOnClickListener {

            if(isLocationOn()){
                locon=true
            }
            if (checkLocationPermission()){
                loc=true
            }
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
                val bluetoothCheck =
                    checkBluetoothPermission()
                if(bluetoothCheck){
                    blue=true
                }
            }else{
                blue=true
            }
            // When permission already holds, the tap goes to Main if the other two flags are true
            // too; otherwise it only shows the toast. Without permission it asks for both location
            // permissions.
            if(checkLocationPermission()){
                if(loc&&locon&&blue){
                    startActivity(Intent(this@Permission,Main::class.java))
                    finish()
                }
                Toast.makeText(this@Permission, "All Permissions Granted Successfully", Toast.LENGTH_LONG)
                    .show()
            }else{
                requestLocationPermission()
            }
        }
        // The location button shows a check only when a location provider is already on.
        if(isLocationOn()){
            locon=true
            val imgIcon =
                ContextCompat.getDrawable(this@Permission, R.drawable.ic_baseline_check_24)
            location!!.setCompoundDrawablesWithIntrinsicBounds(null, null, imgIcon, null)
        }
        // The same flag refresh as the permission button, but the branch below hinges on whether a
        // location provider is on.
        location!!.setOnClickListener {

            if (isLocationOn()){
                locon=true
            }
            if (checkLocationPermission()){
                loc=true
            }
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
                val bluetoothCheck =
                    checkBluetoothPermission()
                if(bluetoothCheck){
                    blue=true
                }
            }else{
                blue=true
            }
            // With location already on the tap can only move on to Main or toast. With location
            // off it opens the settings dialog, whose answer returns under request code 300.
            if(isLocationOn()){
                if(loc&&locon&&blue){
                    startActivity(Intent(this@Permission,Main::class.java))
                    finish()
                }
                Toast.makeText(this@Permission, "Location Already On", Toast.LENGTH_SHORT)
                    .show()
            }else{
                locationSetting()
            }
        }

        // From S the Bluetooth permissions are runtime ones, so the button gets a check only if
        // both are granted. Below S, blue is true from the start and the button with its info2
        // text is hidden.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
            val bluetoothCheck =
                checkBluetoothPermission()
            if(bluetoothCheck){
                blue=true
                val imgIcon =
                    ContextCompat.getDrawable(this@Permission, R.drawable.ic_baseline_check_24)
                bluetooth!!.setCompoundDrawablesWithIntrinsicBounds(null, null, imgIcon, null)
            }
        }else{
            blue=true
            val imgIcon =
                ContextCompat.getDrawable(this@Permission, R.drawable.ic_baseline_check_24)
            bluetooth!!.setCompoundDrawablesWithIntrinsicBounds(null, null, imgIcon, null)
            bluetooth!!.visibility=View.GONE
            info2!!.visibility=View.GONE
        }


        // Goes straight to Main when everything holds; otherwise, from S, it asks for both
        // Bluetooth permissions in one contract launch.
        bluetooth!!.setOnClickListener {
            if(isLocationOn()){
                locon=true
            }
            if (checkLocationPermission()){
                loc=true
            }
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
                val bluetoothCheck =
                    checkBluetoothPermission()
                if(bluetoothCheck){
                    blue=true
                }
            }else{
                blue=true
            }
            if(loc&&locon&&blue){
                startActivity(Intent(this@Permission,Main::class.java))
                finish()
            }else{
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
                    requestMultiplePermissions.launch(
                        arrayOf(
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT
                        )
                    )
                }
            }

        }

        // Final gate for the state read above. For example, with location granted, GPS on and a
        // pre-S device, Main starts immediately and this screen finishes.
        if(loc&&locon&&blue){
            startActivity(Intent(this,Main::class.java))
            finish()
        }
    }
    /**
     * Fine location comes first and coarse second; onRequestPermissionsResult reads grantResults
     * in that order.
     */
    private fun requestLocationPermission() {
        ActivityCompat.requestPermissions(
            this@Permission,
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ), PERMISSION_CONSTANT
        )
    }
    /**
     * Handles only the location request tagged PERMISSION_CONSTANT. The Bluetooth request goes
     * through the contract callback instead.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_CONSTANT) {
            if (grantResults.size > 0) {
                // Index 0 is the fine result and index 1 the coarse result, matching the array
                // order in requestLocationPermission; both must be granted.
                val fineLocationPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED
                val coarseLocationPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED
                if (fineLocationPermission && coarseLocationPermission) {

                    if(checkLocationPermission()){
                        loc=true
                        permission!!.text="Permission Allowed"
                        val imgIcon =
                            ContextCompat.getDrawable(this@Permission, R.drawable.ic_baseline_check_24)
                        permission!!.setCompoundDrawablesWithIntrinsicBounds(null, null, imgIcon, null)
                    }
                    Toast.makeText(this@Permission, "Location Permission Granted Successfully", Toast.LENGTH_LONG)
                        .show()
                    loc=true
                    // loc is now true, so Main opens only if location services and Bluetooth were
                    // already satisfied.
                    if(locon&&blue){

                        startActivity(Intent(this,Main::class.java))
                        finish()
                    }

                } else {
                    Toast.makeText(this@Permission, "Permission Denied", Toast.LENGTH_LONG)
                        .show()
                }
            }
        }
    }
    /**
     * Both fine and coarse must be granted; one of them alone returns false.
     */
    fun checkLocationPermission(): Boolean {
        val fineResult = ContextCompat.checkSelfPermission(
            applicationContext,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        val coarseResult = ContextCompat.checkSelfPermission(
            applicationContext,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        return fineResult == PackageManager.PERMISSION_GRANTED && coarseResult == PackageManager.PERMISSION_GRANTED
    }
    /**
     * Both scan and connect must be granted for true. The result drives blue on S and later.
     */
    fun checkBluetoothPermission(): Boolean {
        val scanResult = ContextCompat.checkSelfPermission(
            applicationContext,
            Manifest.permission.BLUETOOTH_SCAN
        )
        val connectResult = ContextCompat.checkSelfPermission(
            applicationContext,
            Manifest.permission.BLUETOOTH_CONNECT
        )
        return scanResult == PackageManager.PERMISSION_GRANTED && connectResult == PackageManager.PERMISSION_GRANTED
    }
    /**
     * Asks Play services whether the device settings meet a location request; when they don't and
     * the problem can be resolved, the system dialog is shown.
     */
    protected fun locationSetting() {
        // The request uses a 5000 ms interval, a 3000 ms fastest interval and high accuracy. It is
        // only passed to the settings check, and the success listener below does nothing.
        val locationRequest = LocationRequest.create().setInterval(5000).setFastestInterval(3000)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
        val settingsClient = LocationServices.getSettingsClient(this)
        settingsClient.checkLocationSettings(builder.build())
            .addOnSuccessListener(this) {
            }.addOnFailureListener(this) { e ->
                // Ask the user to turn location on when the settings can be resolved
                if (e is ResolvableApiException) {
                    try {
                        // Request code 300 ties this dialog to the branch in onActivityResult; a
                        // failure to send the intent is swallowed, so the screen simply stays.
                        e.startResolutionForResult(
                            this@Permission,
                            300
                        )
                    } catch (sendIntentException: IntentSender.SendIntentException) {
                    }
                }
            }
    }
     /**
      * Runs for any activity result, including the settings dialog answer under 300.
      */
     override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A 300 result (the location settings dialog) sets locon from the providers, so the Main gate below
        // opens Main only once location is on.
        if (300 == requestCode) {
            locon=isLocationOn()
            if(isLocationOn()){
                locon=true
                val imgIcon =
                    ContextCompat.getDrawable(this@Permission, R.drawable.ic_baseline_check_24)
                location!!.setCompoundDrawablesWithIntrinsicBounds(null, null, imgIcon, null)
            }
            if(loc&&locon&&blue){
                startActivity(Intent(this,Main::class.java))
                finish()
            }else{
                Toast.makeText(this, "Location on Deny", Toast.LENGTH_SHORT)
                    .show()
            }
        }
        // Outside the 300 branch, the location check icon is still refreshed whenever a provider
        // is on.
        if(isLocationOn()){
            locon=true
            val imgIcon =
                ContextCompat.getDrawable(this@Permission, R.drawable.ic_baseline_check_24)
            location!!.setCompoundDrawablesWithIntrinsicBounds(null, null, imgIcon, null)
        }
         // locon ends the call matching the providers, so it can fall back to false if location
         // was turned off meanwhile.
         locon=isLocationOn()
    }
    /**
     * Reads the GPS and network providers separately, so one lookup failing does not hide the
     * other's answer.
     */
    fun isLocationOn():Boolean {
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        var gpsEnabled = false
        var networkEnabled = false
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (ignored: Exception) {
        }
        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (ignored: Exception) {
        }
        // Location counts as on when the GPS or the network provider is enabled; a
        // provider lookup that throws counts as disabled.
        return if (gpsEnabled || networkEnabled) {
          true
        } else false

    }
    companion object {
        /**
         * Tags the location permission request so onRequestPermissionsResult can recognise it; the
         * settings dialog uses the separate code 300.
         */
        private const val PERMISSION_CONSTANT = 100
    }
}
