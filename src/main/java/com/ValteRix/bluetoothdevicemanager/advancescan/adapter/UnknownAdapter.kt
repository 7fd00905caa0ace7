/*
 * Lists scanned Bluetooth devices, held as CustomeDevices, in a RecyclerView, with each row
 * showing the device's name, type label, MAC, type icon and paired state. The type label and icon
 * both come from AdvanceScan's static helpers, keyed by the device class. Tapping a row copies
 * that device's fields into shared static fields on AppAdsOpenManager. After that, if the host
 * Activity is an AdvanceScan, the tap calls its deviceDetails(), so those fields are already set
 * when that call runs.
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

class UnknownAdapter(var context: Activity) : RecyclerView.Adapter<UnknownAdapter.BluetoothView>() {
    /**
     * Starts empty, so no rows show until updateView supplies a list.
     */
    var deviceArrayList: ArrayList<CustomeDevices> = ArrayList()
    override fun getItemCount(): Int {
        return deviceArrayList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BluetoothView {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.normaladapter, parent, false)
        return BluetoothView(v)
    }

    override fun onBindViewHolder(bluetoothView: BluetoothView, position: Int) {
        val device = deviceArrayList[position]
        bluetoothView.deviceName.text = device.deviceName
        bluetoothView.deviceType.text = AdvanceScan.getTypeName(device.DEVICECLASS)
        bluetoothView.deviceMac.text = "MAC : " + device.macAddress
        bluetoothView.deviceIcon.setImageResource(AdvanceScan.getTypeIcon(device.DEVICECLASS))
        // Only BOND_BONDED counts as paired; BOND_BONDING and BOND_NONE both show "UnPaired".
        val isPaired = device.STATEBOUND == BluetoothDevice.BOND_BONDED
        var pairTxt = "UnPaired"
        if (isPaired) {
            pairTxt = "Paired"
        }
        bluetoothView.pairedunpairTxt.text = pairTxt
        // The listener captures this row's device at bind time, and a recycled view gets a fresh
        // listener when it is rebound to another row.
        bluetoothView.mainlayout.setOnClickListener {
            AppAdsOpenManager.bluetoothDevice = device.btDevice()
            AppAdsOpenManager.selectedDeviceName = device.deviceName
            AppAdsOpenManager.selectedDeviceClass = device.DEVICECLASS
            AppAdsOpenManager.selectDeviceMac = device.macAddress
            AppAdsOpenManager.selectDeviceRssiid = device.RSSIID
            AppAdsOpenManager.selectDeviceType = device.TYPEID
            AppAdsOpenManager.selectCustomeDevice = device
            AppAdsOpenManager.isPaired = device.STATEBOUND == BluetoothDevice.BOND_BONDED
            // Copying the var property into a local lets the is-check smart-cast it, which Kotlin
            // does not allow on a mutable property.
            val context = context
            if (context is AdvanceScan) {
                context.deviceDetails()
            }
        }
    }

    fun updateView(arrayList: ArrayList<CustomeDevices>) {
        // The adapter keeps the caller's list object itself, not a copy, and redraws every row
        // rather than diffing old against new.
        deviceArrayList = arrayList
        notifyDataSetChanged()
    }

    /**
     * Row views are looked up once when the holder is created, so each bind only sets values.
     */
    class BluetoothView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mainlayout: RelativeLayout = itemView.findViewById(R.id.mainlayout)
        var deviceIcon: ImageView = itemView.findViewById(R.id.icon)
        var deviceName: TextView = itemView.findViewById(R.id.deviceName)
        var deviceType: TextView = itemView.findViewById(R.id.deviceType)
        var deviceMac: TextView = itemView.findViewById(R.id.deviceMac)
        var pairedunpairTxt: TextView = itemView.findViewById(R.id.pairedunpairTxt)
    }
}
