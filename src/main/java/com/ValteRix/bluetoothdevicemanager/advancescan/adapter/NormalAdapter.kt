/*
 * Binds a list of scanned Bluetooth devices to RecyclerView rows and turns a row tap into a device
 * selection. Each row shows the name, a type label and icon derived from the device class through
 * AdvanceScan's companion, the MAC and a paired/unpaired label. A tap copies the device's fields
 * into AppAdsOpenManager's shared selection state. Then, if the host activity is AdvanceScan, it
 * calls deviceDetails, which can read that state. updateView swaps in a whole new list and rebinds
 * every row.
 */
package com.ValteRix.bluetoothdevicemanager.advancescan.adapter

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ValteRix.bluetoothdevicemanager.R
import com.ValteRix.bluetoothdevicemanager.advancescan.AdvanceScan
import com.ValteRix.bluetoothdevicemanager.utils.AppAdsOpenManager
import com.ValteRix.bluetoothdevicemanager.utils.CustomeDevices

class NormalAdapter(
    var context: Activity
) : RecyclerView.Adapter<NormalAdapter.BluetoothView>() {
    /**
     * Starts empty, so no rows appear until updateView supplies data.
     */
    var deviceArrayList = ArrayList<CustomeDevices>()


    override fun getItemCount(): Int {
        return deviceArrayList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BluetoothView {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.normaladapter, parent, false)
        return BluetoothView(view)
    }

    override fun onBindViewHolder(bluetoothView: BluetoothView, i: Int) {
        val custom: CustomeDevices = deviceArrayList[i]

        bluetoothView.deviceName.setText(custom.deviceName)
        bluetoothView.deviceType.setText(AdvanceScan.Companion.getTypeName(custom.DEVICECLASS))
        bluetoothView.deviceMac.setText("MAC : " + custom.macAddress)
        bluetoothView.deviceIcon.setImageResource(AdvanceScan.Companion.getTypeIcon(custom.DEVICECLASS))
        // Only BOND_BONDED counts as paired; any other bond state, including one still bonding,
        // shows "UnPaired".
        val pairTxt = if (custom.STATEBOUND == BluetoothDevice.BOND_BONDED) "Paired" else "UnPaired"
        bluetoothView.pairedunpairTxt.setText(pairTxt)

        bluetoothView.mainlayout.setOnClickListener {

            // The selection fields are stored before deviceDetails is called, so the details
            // screen finds them already set; each tap overwrites the previous selection.
            AppAdsOpenManager.bluetoothDevice = custom.btDevice()
            AppAdsOpenManager.selectedDeviceName = custom.deviceName
            AppAdsOpenManager.selectedDeviceClass = custom.DEVICECLASS
            AppAdsOpenManager.selectDeviceMac = custom.macAddress
            AppAdsOpenManager.selectDeviceRssiid = custom.RSSIID
            AppAdsOpenManager.selectDeviceType = custom.TYPEID
            AppAdsOpenManager.selectCustomeDevice = custom
            AppAdsOpenManager.isPaired = custom.STATEBOUND == BluetoothDevice.BOND_BONDED
            if (context is AdvanceScan) {
                (context as AdvanceScan).deviceDetails()
            }

        }
    }


    fun updateView(arrayList: ArrayList<CustomeDevices>) {
        // The adapter keeps the caller's list object itself, so later changes to that list show
        // only after another notify.
        deviceArrayList = arrayList
        notifyDataSetChanged()
    }


    class BluetoothView(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var mainlayout: RelativeLayout = itemView.findViewById(R.id.mainlayout)
        var deviceIcon: ImageView = itemView.findViewById(R.id.icon)
        var deviceName: TextView = itemView.findViewById(R.id.deviceName)
        var deviceType: TextView = itemView.findViewById(R.id.deviceType)
        var deviceMac: TextView = itemView.findViewById(R.id.deviceMac)
        var pairedunpairTxt: TextView = itemView.findViewById(R.id.pairedunpairTxt)
    }

}
