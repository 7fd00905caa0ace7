/*
 * Shows the phone's bonded Bluetooth devices in a fixed-size window and lets the user unpair them.
 * onCreate builds the ScanModel list and adapter, then calls listPairedDevices, which fills two
 * parallel lists (BluetoothDevice and ScanModel) only while Bluetooth is on. The adapter reports
 * row taps through onBtnClick, which unpairs that device and drops the same index from both lists.
 * Empty-state text and an icon appear when no rows remain, and the floating button opens Scan.
 */
package com.ValteRix.bluetoothdevicemanager.paired

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ValteRix.bluetoothdevicemanager.R
import com.ValteRix.bluetoothdevicemanager.listener.PairListener
import com.ValteRix.bluetoothdevicemanager.model.ScanModel
import com.ValteRix.bluetoothdevicemanager.scan.Scan
import com.google.android.material.floatingactionbutton.FloatingActionButton

class PairedSmall : AppCompatActivity(), PairListener {
    
    private lateinit var mBTAdapter: BluetoothAdapter
    private lateinit var mPairedDevices: Set<BluetoothDevice>
    private val mDeviceList = ArrayList<BluetoothDevice>()
  private lateinit var adapter : com.ValteRix.bluetoothdevicemanager.bind.PairSmallAdpater
  private lateinit var recyclerView : RecyclerView
   lateinit var list : ArrayList<ScanModel>
    private lateinit var md : ScanModel
    private lateinit var back: ImageView
    lateinit var paired: FloatingActionButton
    private lateinit var nodevicetext: TextView
    private lateinit var icon: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.paired)

        window.navigationBarColor = resources.getColor(R.color.colorPrimary)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = resources.getColor(R.color.colorPrimary)
        // Fixed window size for every screen size class
        val screenSize = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        when (screenSize) {
            // setLayout takes pixels, so the window is 600 by 1200 px whatever the density; these
            // branches list every size constant, so only an unlisted value keeps the default
            // layout.
            Configuration.SCREENLAYOUT_SIZE_SMALL, Configuration.SCREENLAYOUT_SIZE_NORMAL, Configuration.SCREENLAYOUT_SIZE_LARGE, Configuration.SCREENLAYOUT_SIZE_XLARGE, Configuration.SCREENLAYOUT_SIZE_UNDEFINED -> window.setLayout(600, 1200)
        }
        nodevicetext = findViewById(R.id.nodevicetext)
        icon = findViewById(R.id.icon)
        back = findViewById(R.id.back)
        back.setOnClickListener { finish() }
       
        mBTAdapter = BluetoothAdapter.getDefaultAdapter()
        recyclerView = findViewById(R.id.paird_rv)
        list = ArrayList()
        adapter = com.ValteRix.bluetoothdevicemanager.bind.PairSmallAdpater(list, this)
        recyclerView.layoutManager = LinearLayoutManager(this.applicationContext)
        listPairedDevices()
        // This runs right after listPairedDevices, so Bluetooth being off also leaves list empty
        // and shows the empty-state views.
        if(list.size==0){
            nodevicetext.visibility = View.VISIBLE
            icon.visibility = View.VISIBLE
        }
        else{
            nodevicetext.visibility = View.INVISIBLE
            icon.visibility = View.GONE
        }





        paired = findViewById(R.id.paired)
        paired.setOnClickListener {
            val intent = Intent(this.applicationContext, Scan::class.java)
            intent.putExtra("fromwhere", "fromActivty")
            startActivity(intent)
        }

    }

  private fun listPairedDevices() {
    // If the adapter is off, this set goes unused; a toast is shown and list stays empty.
    mPairedDevices = mBTAdapter.bondedDevices
    if (mBTAdapter.isEnabled) {
      for (device in mPairedDevices){
          adapter.setData(mDeviceList)
          // mDeviceList and list each gain one entry per device in the same order, so index i in
          // both refers to the same device, which onBtnClick relies on.
          mDeviceList.add(device)
          md = ScanModel(device.name, device.address,device)
          Log.d("myjfdsgjndsf", "listPairedDevices: "+device.name)
          list.add(md)
          // The adapter is attached inside the loop, so it reaches the RecyclerView only once at
          // least one bonded device exists.
          recyclerView.adapter = adapter
          adapter.notifyDataSetChanged()
      }
    } else Toast.makeText(applicationContext, "Bluetooth not On\nBefore Using App you Must on Bluetooth", Toast.LENGTH_SHORT).show()
  }

    override fun onBtnClick(position: Int) {

      

        // position comes from the tapped row and indexes mDeviceList directly, so it must be below
        // that list's size.
        var device = mDeviceList.get(position)
        // A failed unpair keeps the row, since the device stays bonded.
        if (!com.ValteRix.bluetoothdevicemanager.scan.ScanMethod.unpairDevice(device)) return
        mDeviceList.removeAt(position)
        list.removeAt(position)
        adapter.notifyItemRemoved(position)
        // After two seconds the empty-state views follow the adapter's item count; removing the
        // only device gives 0 and shows the text and icon.
        Handler().postDelayed({
            if(adapter.getItemCount()==0){
                nodevicetext.visibility = View.VISIBLE
                icon.visibility = View.VISIBLE
            }
            else{
                nodevicetext.visibility = View.INVISIBLE
                icon.visibility = View.INVISIBLE
            }

        }, 2000)




    }



    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onBackPressed() {
        super.onBackPressed()
    }



}
