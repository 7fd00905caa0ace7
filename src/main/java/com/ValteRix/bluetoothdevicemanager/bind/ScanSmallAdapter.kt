/*
 * Fills RecyclerView rows from a list of ScanModel entries, choosing each row's icon by comparing
 * the device's Bluetooth class against constant groups in an if/else chain. The row also gets the
 * model's name and address and a Pair or Unpair label from the bond state. RecyclerView calls
 * onCreateViewHolder to inflate a row and cache its views in ViewHolder, then onBindViewHolder for
 * each visible position, and getItemCount limits the positions. Unlike ScanAdapter, there is no
 * branch that writes placeholder text, so every label comes from the model or its device.
 */
package com.ValteRix.bluetoothdevicemanager.bind

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ValteRix.bluetoothdevicemanager.R
import com.ValteRix.bluetoothdevicemanager.listener.ScanListener
import com.ValteRix.bluetoothdevicemanager.model.ScanModel
import com.ValteRix.bluetoothdevicemanager.scan.ScanSmall

/**
 * Same row layout and icon mapping as ScanAdapter. The pair button reports to a ScanListener host
 * too.
 */
class ScanSmallAdapter(var bt_discover_list: List<ScanModel>, var context: Context) :
    RecyclerView.Adapter<ScanSmallAdapter.ViewHolder>() {

    /**
     * The row is inflated without attaching it to parent, since RecyclerView adds it when laying
     * out; parent still supplies its layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.adapterscan, parent, false)
        return ViewHolder(view)
    }

    /**
     * discover is read once here and used for the icon, name and address; bluetoothClass is
     * likewise read once and shared by every test in the chain.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val discover = bt_discover_list[position]
        val bluetoothClass = discover.device.bluetoothClass
        if (holder.name.text != "" || holder.name.text != null) {
            // The chain stops at the first match. The constants in its tests are distinct, so at
            // most one branch can match a given deviceClass value, and the order of the tests does
            // not change the result.
            if (bluetoothClass.deviceClass == BluetoothClass.Device.COMPUTER_LAPTOP) {
                holder.device_pic.setImageResource(R.drawable.ic_laptop)

            } else if (bluetoothClass.deviceClass == BluetoothClass.Device.COMPUTER_DESKTOP ||
                bluetoothClass.deviceClass == BluetoothClass.Device.COMPUTER_PALM_SIZE_PC_PDA ||
                bluetoothClass.deviceClass == BluetoothClass.Device.COMPUTER_HANDHELD_PC_PDA ||
                bluetoothClass.deviceClass == BluetoothClass.Device.COMPUTER_WEARABLE ||
                bluetoothClass.deviceClass == BluetoothClass.Device.COMPUTER_UNCATEGORIZED
            ) {
                holder.device_pic.setImageResource(R.drawable.ic_baseline_desktop_windows_24)
            } else if (bluetoothClass.deviceClass == BluetoothClass.Device.COMPUTER_SERVER) {
                holder.device_pic.setImageResource(R.drawable.ic_server)

            } else if (bluetoothClass.deviceClass == BluetoothClass.Device.WEARABLE_GLASSES) {
                holder.device_pic.setImageResource(R.drawable.ic_glasses)
            } else if (bluetoothClass.deviceClass == BluetoothClass.Device.WEARABLE_HELMET) {
                holder.device_pic.setImageResource(R.drawable.ic_helmet)
            } else if (bluetoothClass.deviceClass == BluetoothClass.Device.WEARABLE_PAGER) {
                holder.device_pic.setImageResource(R.drawable.ic_pegger)
            } else if (bluetoothClass.deviceClass == BluetoothClass.Device.HEALTH_BLOOD_PRESSURE) {
                holder.device_pic.setImageResource(R.drawable.ic_rapid_test)
            } else if (bluetoothClass.deviceClass == BluetoothClass.Device.HEALTH_THERMOMETER) {
                holder.device_pic.setImageResource(R.drawable.ic_thermometer)
            } else if (bluetoothClass.deviceClass == BluetoothClass.Device.HEALTH_WEIGHING) {
                holder.device_pic.setImageResource(R.drawable.ic_weight)
            } else if (bluetoothClass.deviceClass == BluetoothClass.Device.TOY_DOLL_ACTION_FIGURE ||
                bluetoothClass.deviceClass == BluetoothClass.Device.TOY_CONTROLLER ||
                bluetoothClass.deviceClass == BluetoothClass.Device.TOY_GAME ||
                bluetoothClass.deviceClass == BluetoothClass.Device.TOY_ROBOT ||
                bluetoothClass.deviceClass == BluetoothClass.Device.TOY_VEHICLE ||
                bluetoothClass.deviceClass == BluetoothClass.Device.TOY_UNCATEGORIZED
            ) {
                holder.device_pic.setImageResource(R.drawable.ic_baseline_games_24)
            } else if (bluetoothClass.deviceClass == BluetoothClass.Device.PHONE_SMART ||
                bluetoothClass.deviceClass == BluetoothClass.Device.PHONE_UNCATEGORIZED ||
                bluetoothClass.deviceClass == BluetoothClass.Device.PHONE_CELLULAR ||
                bluetoothClass.deviceClass == BluetoothClass.Device.PHONE_CORDLESS ||
                bluetoothClass.deviceClass == BluetoothClass.Device.PHONE_ISDN ||
                bluetoothClass.deviceClass == BluetoothClass.Device.PHONE_MODEM_OR_GATEWAY
            ) {
                holder.device_pic.setImageResource(R.drawable.ic_baseline_local_phone_24)
            } else if (bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER ||
                bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_GAMING_TOY ||
                bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE ||
                bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO ||
                bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER ||
                bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES ||
                bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO ||
                bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE ||
                bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO
                ||
                bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED
                ||
                bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_SET_TOP_BOX ||
                bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET ||
                bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_VCR ||
                bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_MONITOR
                ||
                bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CAMERA ||
                bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CONFERENCING
            ) {
                holder.device_pic.setImageResource(R.drawable.ic_headphone_symbol)
            } else if (bluetoothClass.deviceClass == BluetoothClass.Device.WEARABLE_WRIST_WATCH ||
                bluetoothClass.deviceClass == BluetoothClass.Device.WEARABLE_UNCATEGORIZED
            ) {
                holder.device_pic.setImageResource(R.drawable.ic_smart_watch)
            } else {
                // A device class in none of the groups above, for example any value not listed,
                // gets the generic icon.
                holder.device_pic.setImageResource(R.drawable.ic_bluetooth_close)
            }


            // This indexes the list again instead of using discover, but both refer to the same
            // element. Only BOND_BONDED gives Unpair, so a device still bonding shows Pair.
            if (bt_discover_list[position].device.bondState == BluetoothDevice.BOND_BONDED) {
                holder.pair_btn.text = "Unpair"
            } else {
                holder.pair_btn.text = "Pair"
            }
            // These assignments replace whatever name and address a recycled row showed for its
            // previous device.
            holder.name.text = discover.name
            holder.address.text = discover.address
        }
        // This is set on every bind, outside the branch above, so recycled rows never keep a stale
        // position. A click does nothing unless the context is a ScanListener.
        holder.pair_btn.setOnClickListener {
            if (context is ScanListener)
                (context as ScanListener).onBtnClick(position)
        }

    }

    /**
     * Positions passed to onBindViewHolder run from 0 to size minus one, so an empty list binds
     * nothing.
     */
    override fun getItemCount() = bt_discover_list.size

    /**
     * The four views are found once per inflated row and reused on every bind; the ids name_bt,
     * address_bt, pair_btn and image_device must all exist in adapterscan.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView = itemView.findViewById(R.id.name_bt)
        var address: TextView = itemView.findViewById(R.id.address_bt)
        var pair_btn: Button = itemView.findViewById(R.id.pair_btn)
        var device_pic: ImageView = itemView.findViewById(R.id.image_device)
    }
}
