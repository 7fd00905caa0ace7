/*
 * Shows a list of CustomeDevices in a RecyclerView, with each row holding a name, a signal icon, a
 * type icon and distance text. updateDeviceList swaps in a new list and redraws every row, and
 * onBindViewHolder then reads rows from it by position. A row tap copies that device's fields into
 * static properties on AppAdsOpenManager. If the host Activity is a LostDevice, the tap then calls
 * its findLostDevices, so the selection is always stored before that call.
 */
package com.ValteRix.bluetoothdevicemanager.finddevice.adapter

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
import com.ValteRix.bluetoothdevicemanager.finddevice.LostDevice
import com.ValteRix.bluetoothdevicemanager.utils.AppAdsOpenManager
import com.ValteRix.bluetoothdevicemanager.utils.Constants
import com.ValteRix.bluetoothdevicemanager.utils.CustomeDevices

import java.util.ArrayList

class LostDeviceAdapter(var context: Activity) :
    RecyclerView.Adapter<LostDeviceAdapter.LostScanView>() {

    /**
     * The list passed to updateDeviceList is kept as the same reference, so later edits to it show
     * only after a notify call.
     */
    var customDeviceArrayList: ArrayList<CustomeDevices> = arrayListOf()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LostScanView {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.lostdeviceadapter, parent, false)
        return LostScanView(view)
    }

    override fun onBindViewHolder(holder: LostScanView, position: Int) {

        val device: CustomeDevices = customDeviceArrayList[position]


        holder.deviceName.text = device.deviceName
        holder.iconsignal.setImageResource(getSignalIcon(device.RSSIID))
        holder.icon.setImageResource(LostDevice.getTypeIcon(device.DEVICECLASS))
        holder.meterValue.text = device.btDistance()

        holder.mainLayout.setOnClickListener {

            // These writes come before findLostDevices so that it can read the selected device
            // from AppAdsOpenManager.
            AppAdsOpenManager.bluetoothDevice = device.btDevice()
            // Only BOND_BONDED counts as paired, so a device still bonding is stored as false.
            AppAdsOpenManager.isPaired = device.STATEBOUND == BluetoothDevice.BOND_BONDED
            AppAdsOpenManager.selectedDeviceName = device.deviceName
            AppAdsOpenManager.selectedDeviceClass = device.DEVICECLASS
            AppAdsOpenManager.selectDeviceMac = device.macAddress
            AppAdsOpenManager.selectDeviceRssiid = device.RSSIID
            AppAdsOpenManager.selectDeviceType = device.TYPEID
            AppAdsOpenManager.selectCustomeDevice = device


            // With any other host Activity, a tap only records the selection.
            if(context is LostDevice)
                (context as LostDevice).findLostDevices()

        }

    }


    override fun getItemCount(): Int {
        return customDeviceArrayList.size
    }

    fun updateDeviceList(arrayList: ArrayList<CustomeDevices>){
        customDeviceArrayList = arrayList
        // Every row is rebound, because there is no per-item diff.
        notifyDataSetChanged()
    }

    class LostScanView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var icon: ImageView
        var deviceName: TextView
        var meterValue: TextView
        var iconsignal: ImageView
        var mainLayout: RelativeLayout


        /**
         * Views are looked up once per holder, so binding does no findViewById calls.
         */
        init {

            // Find all the layout components.
            icon = itemView.findViewById(R.id.icon)
            deviceName = itemView.findViewById(R.id.deviceName)
            meterValue = itemView.findViewById(R.id.devicemeterValue)
            iconsignal = itemView.findViewById(R.id.iconsignal)

            mainLayout = itemView.findViewById(R.id.mainLayout)

        }
    }

    private fun getSignalIcon(rssi: Int): Int {
        try {

            // Until unlocked, every row shows the full-strength icon whatever its RSSI.
            if (!Constants.unlocked)
                 return R.drawable.signal5

           // A value of Short.MIN_VALUE (-32768) gets the weakest icon.
           if (rssi == Short.MIN_VALUE.toInt()){
                return R.drawable.signal1
            }
            // The checks are strictly greater-than, so -55 gives signal5, -60 gives signal4, -80
            // gives signal2 and -90 gives signal1.
            if (rssi > -60) {
                return R.drawable.signal5
            }
            if (rssi > -75) {
                return R.drawable.signal4
            }
            if (rssi > -90) {
                return R.drawable.signal2
            }
            return R.drawable.signal1
        } catch (ignored: Exception) {
        }
        return rssi
    }


}
