/*
 * Turns a list of ScanModel entries into RecyclerView rows, each with an icon picked from the
 * device's Bluetooth class, a name, an address and a button whose label follows the bond state.
 * RecyclerView calls onCreateViewHolder to inflate a row and cache its four views in ViewHolder,
 * then onBindViewHolder to fill that row for one position, with getItemCount bounding the
 * positions. The list and the context are public vars read on every bind, so a replaced list shows
 * only after RecyclerView is notified and rebinds.
 */
package com.ValteRix.bluetoothdevicemanager.bind

import android.bluetooth.BluetoothClass.Device.*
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
import com.ValteRix.bluetoothdevicemanager.scan.Scan

/**
 * Binds each ScanModel to an adapterscan row. The pair button reports the row position to the
 * hosting ScanListener activity, and does so only when the context passed in is a ScanListener.
 */
class ScanAdapter(var bt_discover_list: List<ScanModel>, var context: Context) :
    RecyclerView.Adapter<ScanAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; parent still
        // supplies the layout params for the row's root view.
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.adapterscan, parent, false)
        return ViewHolder(view)
    }

    /**
     * Each of the two branches sets the icon, button label, name and address, so a recycled holder
     * never keeps the previous device's values.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var discover = bt_discover_list[position]
        val bluetoothClass = discover.device.bluetoothClass
        // The test reads the text already in the row's name view, which holds whatever the layout
        // or the last bind put there; for example, a row once filled by the fallback below holds
        // "Unknown Device", so on reuse it takes this path when the class is known.
        if (bluetoothClass != null && !holder.name.text.isNullOrEmpty()) {
                // Pick an icon for the device's Bluetooth class
                when (bluetoothClass.deviceClass) {
                    // Each group of constants maps to one drawable; any device class not listed
                    // here falls to the generic icon in else.
                    COMPUTER_DESKTOP,
                    COMPUTER_HANDHELD_PC_PDA,
                    COMPUTER_WEARABLE,
                    COMPUTER_UNCATEGORIZED,
                    COMPUTER_PALM_SIZE_PC_PDA -> {
                        holder.device_pic.setImageResource(R.drawable.ic_baseline_desktop_windows_24)
                    }
                    COMPUTER_SERVER -> {
                        holder.device_pic.setImageResource(R.drawable.ic_server)
                    }
                    COMPUTER_LAPTOP -> {
                        holder.device_pic.setImageResource(R.drawable.ic_laptop)
                    }
                    PHONE_CELLULAR,
                    PHONE_SMART,
                    PHONE_CORDLESS,
                    PHONE_ISDN,
                    PHONE_UNCATEGORIZED,
                    PHONE_MODEM_OR_GATEWAY -> {
                        holder.device_pic.setImageResource(R.drawable.ic_baseline_local_phone_24)
                    }
                    AUDIO_VIDEO_CAR_AUDIO,
                    AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER,
                    AUDIO_VIDEO_VIDEO_GAMING_TOY,
                    AUDIO_VIDEO_HANDSFREE,
                    AUDIO_VIDEO_HEADPHONES,
                    AUDIO_VIDEO_HIFI_AUDIO,
                    AUDIO_VIDEO_LOUDSPEAKER,
                    AUDIO_VIDEO_MICROPHONE,
                    AUDIO_VIDEO_PORTABLE_AUDIO,
                    AUDIO_VIDEO_SET_TOP_BOX,
                    AUDIO_VIDEO_VCR,
                    AUDIO_VIDEO_UNCATEGORIZED,
                    AUDIO_VIDEO_VIDEO_MONITOR,
                    AUDIO_VIDEO_VIDEO_CAMERA,
                    AUDIO_VIDEO_VIDEO_CONFERENCING,
                    AUDIO_VIDEO_WEARABLE_HEADSET -> {
                        holder.device_pic.setImageResource(R.drawable.ic_headphone_symbol)
                    }
                    WEARABLE_WRIST_WATCH,
                    WEARABLE_UNCATEGORIZED -> {
                        holder.device_pic.setImageResource(R.drawable.ic_smart_watch)
                    }
                    WEARABLE_PAGER -> {
                        holder.device_pic.setImageResource(R.drawable.ic_pegger)
                    }
                    WEARABLE_HELMET -> {
                        holder.device_pic.setImageResource(R.drawable.ic_helmet)
                    }
                    WEARABLE_GLASSES -> {
                        holder.device_pic.setImageResource(R.drawable.ic_glasses)
                    }
                    HEALTH_WEIGHING -> {
                        holder.device_pic.setImageResource(R.drawable.ic_weight)
                    }
                    HEALTH_BLOOD_PRESSURE -> {
                        holder.device_pic.setImageResource(R.drawable.ic_rapid_test)
                    }
                    HEALTH_THERMOMETER -> {

                        holder.device_pic.setImageResource(R.drawable.ic_thermometer)
                    }
                    TOY_GAME,
                    TOY_CONTROLLER,
                    TOY_DOLL_ACTION_FIGURE,
                    TOY_ROBOT,
                    TOY_UNCATEGORIZED,
                    TOY_VEHICLE -> {
                        holder.device_pic.setImageResource(R.drawable.ic_baseline_games_24)
                    }
                    else -> {
                        holder.device_pic.setImageResource(R.drawable.ic_bluetooth_close)
                    }
                }
            // Only BOND_BONDED gives Unpair, so a device that is still bonding or not bonded shows
            // Pair.
            if (discover.device.bondState==BluetoothDevice.BOND_BONDED){
                holder.pair_btn.setText("Unpair")
            }else{
                holder.pair_btn.setText("Pair")
            }


            // Name and address come from the ScanModel fields here, while the fallback reads the
            // address from the BluetoothDevice.
            holder.name.setText(discover.name)
            holder.address.setText(discover.address)
        }
        else{
            // Fallback when the class is null or the name view is empty: generic icon, Pair, a
            // placeholder name, and the device address, or a placeholder when that is null.
            holder.device_pic.setImageResource(R.drawable.ic_bluetooth_close)
            holder.pair_btn.setText("Pair")
            holder.name.setText("Unknown Device")
            holder.address.setText(discover.device.address ?: "Unknown Address")
        }
        // The lambda captures the position at bind time. Because context is a var property, Kotlin
        // cannot smart-cast it after the is check, so the explicit cast is needed.
        holder.pair_btn.setOnClickListener {
            if (context is ScanListener)
                (context as ScanListener).onBtnClick(position)
        }

    }

    /**
     * An empty list gives zero rows, and onBindViewHolder is then never called.
     */
    override fun getItemCount() = bt_discover_list.size

    /**
     * The four views are found once per inflated row, and every later bind reuses them; name_bt,
     * address_bt, pair_btn and image_device must all exist in adapterscan.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView = itemView.findViewById(R.id.name_bt)
        var address: TextView = itemView.findViewById(R.id.address_bt)
        var pair_btn: Button = itemView.findViewById(R.id.pair_btn)
        var device_pic: ImageView = itemView.findViewById(R.id.image_device)
    }
}
