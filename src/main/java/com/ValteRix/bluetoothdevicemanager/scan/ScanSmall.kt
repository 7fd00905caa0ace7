/*
 * Runs Bluetooth discovery, lists the named devices found, and pairs or unpairs a tapped device,
 * saving each new pairing in a local history database. onCreate builds the views and dialogs,
 * registers mPairReceiver for bond changes and calls discover(), which starts discovery and
 * registers blReceiver to fill the shared list and close the scan dialog when discovery finishes.
 * A row tap reaches onBtnClick, which stores the device's name, address and type label in fields
 * and checks the name against the loaded history. mPairReceiver reads those fields once bonding
 * completes, to update or insert a history row. Both receivers are unregistered in onDestroy.
 */
package com.ValteRix.bluetoothdevicemanager.scan

import android.Manifest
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
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ValteRix.bluetoothdevicemanager.R
import com.ValteRix.bluetoothdevicemanager.listener.ScanListener
import com.ValteRix.bluetoothdevicemanager.bind.ScanSmallAdapter
import com.ValteRix.bluetoothdevicemanager.db.DatabaseClient
import com.ValteRix.bluetoothdevicemanager.db.MyDatabase
import com.ValteRix.bluetoothdevicemanager.db.Table.BtHistory_table
import com.ValteRix.bluetoothdevicemanager.model.ScanModel
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * As a ScanListener, the activity gets the position of a tapped row through onBtnClick, and that
 * position indexes list.
 */
class ScanSmall : AppCompatActivity(), ScanListener {
    private var back: ImageView? = null
    var filter: ImageView? = null
    var scan: FloatingActionButton? = null
    private var mBTAdapter: BluetoothAdapter? = null
    private var adapter: ScanSmallAdapter? = null
    /**
     * The same ArrayList instance is handed to ScanSmallAdapter and filled by blReceiver, so
     * additions show after notifyDataSetChanged.
     */
    private var list: ArrayList<ScanModel>? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Holds the ScanModel most recently built in blReceiver.
     */
    private var md: ScanModel? = null
    private var scanDialog: Dialog? = null
    private var nodevicetext: TextView? = null
    private var icon: ImageView? = null
    private var cancelButton: Button? = null
    /**
     * Created when a BONDING broadcast arrives, and dismissed on BONDED after BONDING or on NONE
     * after BONDING.
     */
    var pairingDialog: ProgressDialog? = null

    var database: MyDatabase? = null

    /**
     * These three fields carry the last tapped device's details from onBtnClick to mPairReceiver,
     * which writes them to the history row.
     */
    var bt_device_type: String? = null
    var bt_name: String? = null
    var bt_address: String? = null

    var savedDevices: List<BtHistory_table>? = null
    /**
     * Set in onBtnClick to true when the tapped device's name equals a name already in history.
     */
    var alreadySaved: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.scan)



        window.navigationBarColor = resources.getColor(R.color.colorPrimary)


        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = resources.getColor(R.color.colorPrimary)
        }

        // The mask keeps only the screen-size bits of screenLayout.
        val screenSize =
            resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        // Every size constant is listed, including UNDEFINED, so the same fixed window size
        // applies whatever the screen size.
        when (screenSize) {
            Configuration.SCREENLAYOUT_SIZE_LARGE, Configuration.SCREENLAYOUT_SIZE_NORMAL,
            Configuration.SCREENLAYOUT_SIZE_XLARGE, Configuration.SCREENLAYOUT_SIZE_SMALL,
            Configuration.SCREENLAYOUT_SIZE_UNDEFINED -> {
                // Width 600 and height 1200 are in pixels.
                window.setLayout(600, 1200)
            }
        }



        database = DatabaseClient.getinstance(this@ScanSmall)
        // History is read here and after each insert, so onBtnClick sees records added in this session.
        savedDevices = database!!.dao().getAllRecords()

        nodevicetext = findViewById(R.id.nodevicetext)
        icon = findViewById(R.id.icon)

        back = findViewById(R.id.back)
        // Closes the activity; onDestroy then cancels discovery and unregisters the receivers.
        back!!.setOnClickListener {
            finish()
        }

        // The scan dialog stays open while a scan runs; the cancel button,
        // ACTION_DISCOVERY_FINISHED or Bluetooth being off closes it.
        scanDialog = Dialog(this)
        scanDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        scanDialog!!.setContentView(R.layout.dialogpreviousscan)
        cancelButton = scanDialog!!.findViewById(R.id.mycancle)
        // Stops discovery only if it is running, then closes the dialog either way.
        cancelButton!!.setOnClickListener {

            if (mBTAdapter!!.isDiscovering) {
                mBTAdapter!!.cancelDiscovery()
                Toast.makeText(this, "Discovery Stop", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "Not Discovering", Toast.LENGTH_SHORT).show()
            }

            scanDialog!!.dismiss()
        }


        // Tapping outside cannot close it, so it stays until cancel or one of the events above.
        scanDialog!!.setCanceledOnTouchOutside(false)
        scanDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Shown at once because discover() is called further down in onCreate.
        scanDialog!!.show()



        recyclerView = findViewById(R.id.myrecycler)
        list = ArrayList()
        // The adapter is not attached to the RecyclerView here; blReceiver attaches it when a
        // device is found.
        adapter = ScanSmallAdapter(list!!, this)
        recyclerView!!.layoutManager = LinearLayoutManager(applicationContext)


        mBTAdapter = BluetoothAdapter.getDefaultAdapter()
        // Registered once, before any tap, and it receives bond changes for any device, not only
        // the tapped one.
        registerReceiver(mPairReceiver, IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED))

        // Location is requested with request code 1 when not granted; discover() below runs
        // whether or not it is granted.
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_COARSE_LOCATION
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), 1
            )
        }

        // list was just created empty, so this always takes the first branch and shows the
        // empty-state text and icon.
        if (list!!.size == 0) {
            nodevicetext!!.visibility = View.VISIBLE
            icon!!.visibility = View.VISIBLE
        } else {
            nodevicetext!!.visibility = View.GONE
            icon!!.visibility = View.GONE
        }
        discover()


        filter = findViewById(R.id.filter)
        // Both buttons of the filter dialog only dismiss it.
        filter!!.setOnClickListener {
            val filterDialog = Dialog(this)
            filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            filterDialog.setContentView(R.layout.filterdialog)
            filterDialog.setCanceledOnTouchOutside(false)
            filterDialog.setCancelable(false)
            val back_btn = filterDialog.findViewById<ImageView>(R.id.back_btn)
            back_btn.setOnClickListener { filterDialog.dismiss() }
            val done = filterDialog.findViewById<ImageView>(R.id.done)
            done.setOnClickListener { filterDialog.dismiss() }
            filterDialog.show()

        }

        scan = findViewById(R.id.scan)
        // Reopens the scan dialog; if a scan is already running, discover() stops it rather than
        // starting a new one.
        scan!!.setOnClickListener {
            scanDialog!!.show()
            discover()
        }

    }


    //==================
    ///Discover method
    //===================

    private fun discover() {

        // discover() toggles: a running scan is cancelled, otherwise a new one starts if Bluetooth
        // is on.
        if (mBTAdapter!!.isDiscovering) { //is device is Discovering
            //then cancel that Discovering
            mBTAdapter!!.cancelDiscovery()

        } else {       //device is not Discovering

            if (mBTAdapter!!.isEnabled) { //Checking weater device BT is On

                // Discovery runs asynchronously; found devices and the finish arrive as broadcasts
                // to blReceiver.
                mBTAdapter!!.startDiscovery() //then BT Discovery start


                // Four actions are registered, but blReceiver acts only on ACTION_FOUND and
                // ACTION_DISCOVERY_FINISHED.
                val filter = IntentFilter()
                filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
                filter.addAction(BluetoothDevice.ACTION_FOUND)
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
                registerReceiver(blReceiver, filter)


            } else { //BT is not Enable

                //toast to fire the message
                Toast.makeText(
                    applicationContext, "Bluetooth not On\n" +
                            "Before Using App you Must on Bluetooth", Toast.LENGTH_SHORT
                ).show()
                // No scan starts, so the scan dialog closes again.
                scanDialog!!.dismiss()
            }
        }

    }

    //======================================================
    ///Which make Search phase only in current activity
    //======================================================
    override fun onBackPressed() {
        // Discovery is stopped before leaving so the scan does not continue after this screen
        // closes.
        mBTAdapter!!.cancelDiscovery()
        if (mBTAdapter!!.isDiscovering) {
            mBTAdapter!!.cancelDiscovery()
        }
        super.onBackPressed()
    }


    /**
     * Called with the adapter position of the tapped row, which must be a valid index into list.
     */
    override fun onBtnClick(position: Int) {

        val device = list!![position].getDevice()

        // With an empty history the loop is skipped and alreadySaved is false.
        if (savedDevices!!.isNotEmpty()) {

            alreadySaved = false
            for (i in savedDevices!!.indices) {

                // Matching is by name, not address: a tapped device named the same as a saved one
                // with a different address still counts as saved, and only the date is updated
                // later.
                if (savedDevices!![i].bt_name == list!![position].getName().toString()) {

                    alreadySaved = true
                    break
                }
            }

        } else {
            alreadySaved = false
        }


        // Maps the device class to a label; for example WEARABLE_WRIST_WATCH gives "watch", while
        // any class not listed, such as a phone, gives "unknown".
        val dClass = device!!.bluetoothClass
        if (dClass.deviceClass == BluetoothClass.Device.COMPUTER_LAPTOP) {
            bt_device_type = "laptop"
        } else if (dClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
            || dClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES
            || dClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER
            || dClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE
        ) {
            bt_device_type = "headphone"
        } else if (dClass.deviceClass == BluetoothClass.Device.WEARABLE_WRIST_WATCH) {
            bt_device_type = "watch"
        } else {
            bt_device_type = "unknown"
        }

        bt_name = device.name
        bt_address = device.address


        // A bonded device goes to the unpair path and any other bond state to the pair path; the
        // result arrives later in mPairReceiver.
        if (device.bondState == BluetoothDevice.BOND_BONDED) {
            ScanMethod.unpairDevice(device)
            // This refresh shows the current state; mPairReceiver refreshes again when the bond
            // state actually changes.
            adapter!!.notifyDataSetChanged()

        } else {

            Toast.makeText(this, "Paring... \nWait for While", Toast.LENGTH_SHORT).show()

            ScanMethod.pairDevice(device)
            adapter!!.notifyDataSetChanged()


        }


    }

    /**
     * Uses the application context, so it works from the receiver's callbacks.
     */
    private fun showToast(msg: String) {
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }


    /**
     * Tracks bond changes to show pairing progress and record successful pairings in history.
     */
    private val mPairReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED == action) {
                // A missing extra gives BluetoothDevice.ERROR, which matches none of the branches
                // below.
                val state = intent.getIntExtra(
                    BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR
                )
                val prevState = intent.getIntExtra(
                    BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR
                )


                // The isFinishing check and the BadTokenException catch stop the dialog from being
                // shown on a window that is going away.
                if (state == BluetoothDevice.BOND_BONDING) {

                    runOnUiThread {
                        if (!isFinishing) {
                            try {
                                pairingDialog = ProgressDialog(this@ScanSmall)
                                pairingDialog!!.setTitle("Pairing...")
                                pairingDialog!!.show()
                            } catch (e: WindowManager.BadTokenException) {
                                Log.e("WindowManagerBad ", e.toString())
                            }
                        }
                    }
                }

                // Only the BONDING to BONDED transition counts as a fresh pairing. pairingDialog was created
                // when BONDING arrived, so it is dismissed here.
                if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                    showToast("Paired")
                    runOnUiThread {
                        if (!isFinishing) {
                            try {
                                pairingDialog!!.dismiss()
                            } catch (e: WindowManager.BadTokenException) {
                                Log.e("WindowManagerBad ", e.toString())
                            }
                        }
                    }


                    // Format is year/month/day, two spaces, then 24-hour hours:minutes:seconds in
                    // the default locale.
                    val date =
                        SimpleDateFormat("yyyy/MM/dd  HH:mm:ss", Locale.getDefault()).format(Date())


                    // Built from the fields set in onBtnClick, not from the broadcast's device.
                    val btHistoryTable = BtHistory_table(
                        bt_name,
                        bt_address,
                        date,
                        bt_device_type
                    )

                    // alreadySaved was set in onBtnClick from a name match against the history loaded in
                    // onCreate or after an insert. A known name only gets a new date; otherwise a
                    // new row is inserted.
                    // The row holds the tapped device's details, so another device's bond stores nothing.
                    val tapped = intent.getParcelableExtra<BluetoothDevice>(
                        BluetoothDevice.EXTRA_DEVICE)?.address == bt_address
                    if (tapped && alreadySaved) {

                        // Updates by name, matching how alreadySaved was decided.
                        database!!.dao().update_date(date, bt_name)

                    } else if (tapped) {

                        database!!.dao().insertRecord(btHistoryTable)
                        // Reloaded so the next onBtnClick sees the new row and the next bond of
                        // this name updates instead of inserting.
                        savedDevices = database!!.dao().getAllRecords()

                    }



                } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
                    // Only a drop from BONDED to NONE counts as an unpair.
                    showToast("Unpaired")
                } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDING) {
                    // Pairing was rejected or timed out, so the dialog shown at bonding closes.
                    pairingDialog?.dismiss()
                }
                // Runs for every bond change, whatever the branch above.
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver never registered; for
     * example, if Bluetooth was off, blReceiver was never registered, but mPairReceiver was
     * already unregistered before the throw.
     */
    override fun onDestroy() {
        try {
            if (mBTAdapter!!.isDiscovering) {
                mBTAdapter!!.cancelDiscovery()
            }
            unregisterReceiver(mPairReceiver)
            unregisterReceiver(blReceiver)
        } catch (e: IllegalArgumentException) {

        }
        super.onDestroy()
    }


    /**
     * Registered in discover() only when a scan starts; it fills list with found devices and
     * closes the scan dialog when discovery ends.
     */
    val blReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (BluetoothDevice.ACTION_FOUND == action) {
                val devicereceived =
                    intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)

                // Devices that report no name are skipped and never appear in the list.
                if (devicereceived!!.name != null) {

                    try {


                        md = ScanModel(
                            devicereceived.name, devicereceived.address, devicereceived
                        )
                        // Duplicates are decided by ScanModel equality through contains.
                        if (!list!!.contains(md)) {
                            list!!.add(md!!)
                        }
                        // The adapter is attached on each found device, which also covers the
                        // first one.
                        recyclerView!!.adapter = adapter
                        adapter!!.notifyDataSetChanged()

                        // After an add the list is non-empty, so the empty-state text and icon are
                        // hidden.
                        if (list!!.size == 0) {
                            nodevicetext!!.visibility = View.VISIBLE
                            icon!!.visibility = View.VISIBLE
                        } else {
                            nodevicetext!!.visibility = View.GONE
                            icon!!.visibility = View.GONE
                        }
                    } catch (ignored: Exception) {

                    }


                }

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED == action) {
                // Closes the scan dialog when a scan ends, including one stopped by
                // cancelDiscovery.
                scanDialog!!.dismiss()
            }

        }
    }

    companion object {

        const val MESSAGE_READ = 2
    }
}
