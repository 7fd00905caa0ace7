/*
 * Binds a list of scanned-device models to rows that show a name, an address, an icon picked from
 * the Bluetooth device class, and an unpair button. Two parallel lists feed each row.
 * bt_paired_list supplies the text and the row count, while mData, set through setData, supplies
 * the BluetoothDevice whose class picks the icon. Both lists are read at the same position, so
 * setData has to be called with a list at least as long as bt_paired_list before rows bind. Button
 * clicks go back to the hosting context as a row position through PairListener.
 */
package com.ValteRix.bluetoothdevicemanager.bind

import android.bluetooth.BluetoothClass.Device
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
import com.ValteRix.bluetoothdevicemanager.listener.PairListener
import com.ValteRix.bluetoothdevicemanager.model.ScanModel
import com.ValteRix.bluetoothdevicemanager.paired.PairedSmall

class PairSmallAdpater(var bt_paired_list: List<ScanModel>, var context: Context)
    : RecyclerView.Adapter<PairSmallAdpater.ViewHolder>() {

    /**
     * Holds the devices passed to setData and stays null until then. onBindViewHolder dereferences
     * it with !!, so binding before setData throws.
     */
    private var mData: List<BluetoothDevice>? = null


    /**
     * Inflates adapterpaired without attaching it, leaving RecyclerView to add the row to parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        var view: View =
            LayoutInflater.from(context).inflate(R.layout.adapterpaired, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The text row and the icon device share one index, so entry n of each list must describe
        // the same device.
        var scanModel = bt_paired_list.get(position)
        // bluetoothClass can be null for a device that reports no class, and the null branch below
        // handles that before deviceClass is read.
        var deviceClass = mData!![position].bluetoothClass;
        // Pick the device icon from its Bluetooth device class
        // A device that reports no class gets the laptop icon, like any class not listed below.
        if (deviceClass == null) {
            holder.device_pic.setImageResource(R.drawable.ic_laptop)
        } else if (holder.name.text != "" || holder.name.text != null) {

            // Any class not listed below falls through to the laptop icon, the same one used for
            // COMPUTER_LAPTOP.
            if (deviceClass.deviceClass == Device.COMPUTER_LAPTOP) {
                holder.device_pic.setImageResource(R.drawable.ic_laptop)
            } else if (deviceClass.deviceClass == Device.COMPUTER_DESKTOP || deviceClass.deviceClass == Device.COMPUTER_WEARABLE || deviceClass.deviceClass == Device.COMPUTER_HANDHELD_PC_PDA || deviceClass.deviceClass == Device.COMPUTER_PALM_SIZE_PC_PDA || deviceClass.deviceClass == Device.COMPUTER_UNCATEGORIZED) {
                holder.device_pic.setImageResource(R.drawable.ic_baseline_desktop_windows_24)
            } else if (deviceClass.deviceClass == Device.COMPUTER_SERVER) {
                holder.device_pic.setImageResource(R.drawable.ic_server)
            } else if (deviceClass.deviceClass == Device.WEARABLE_GLASSES) {
                holder.device_pic.setImageResource(R.drawable.ic_glasses)
            } else if (deviceClass.deviceClass == Device.WEARABLE_HELMET) {
                holder.device_pic.setImageResource(R.drawable.ic_helmet)
            } else if (deviceClass.deviceClass == Device.WEARABLE_PAGER) {
                holder.device_pic.setImageResource(R.drawable.ic_pegger)
            } else if (deviceClass.deviceClass == Device.HEALTH_BLOOD_PRESSURE) {
                holder.device_pic.setImageResource(R.drawable.ic_rapid_test)
            } else if (deviceClass.deviceClass == Device.HEALTH_THERMOMETER) {
                holder.device_pic.setImageResource(R.drawable.ic_thermometer)
            } else if (deviceClass.deviceClass == Device.HEALTH_WEIGHING) {
                holder.device_pic.setImageResource(R.drawable.ic_weight)
            } else if (deviceClass.deviceClass == Device.TOY_CONTROLLER || deviceClass.deviceClass == Device.TOY_DOLL_ACTION_FIGURE || deviceClass.deviceClass == Device.TOY_GAME || deviceClass.deviceClass == Device.TOY_ROBOT || deviceClass.deviceClass == Device.TOY_UNCATEGORIZED || deviceClass.deviceClass == Device.TOY_VEHICLE) {
                holder.device_pic.setImageResource(R.drawable.ic_baseline_games_24)
            } else if (deviceClass.deviceClass == Device.PHONE_CELLULAR || deviceClass.deviceClass == Device.PHONE_CORDLESS || deviceClass.deviceClass == Device.PHONE_ISDN || deviceClass.deviceClass == Device.PHONE_MODEM_OR_GATEWAY || deviceClass.deviceClass == Device.PHONE_SMART || deviceClass.deviceClass == Device.PHONE_UNCATEGORIZED) {
                holder.device_pic.setImageResource(R.drawable.ic_baseline_local_phone_24)
            } else if (deviceClass.deviceClass == Device.AUDIO_VIDEO_HANDSFREE || deviceClass.deviceClass == Device.AUDIO_VIDEO_HEADPHONES || deviceClass.deviceClass == Device.AUDIO_VIDEO_LOUDSPEAKER || deviceClass.deviceClass == Device.AUDIO_VIDEO_MICROPHONE || deviceClass.deviceClass == Device.AUDIO_VIDEO_CAR_AUDIO || deviceClass.deviceClass == Device.AUDIO_VIDEO_HIFI_AUDIO || deviceClass.deviceClass == Device.AUDIO_VIDEO_PORTABLE_AUDIO || deviceClass.deviceClass == Device.AUDIO_VIDEO_SET_TOP_BOX || deviceClass.deviceClass == Device.AUDIO_VIDEO_UNCATEGORIZED || deviceClass.deviceClass == Device.AUDIO_VIDEO_VCR || deviceClass.deviceClass == Device.AUDIO_VIDEO_VIDEO_CAMERA || deviceClass.deviceClass == Device.AUDIO_VIDEO_VIDEO_CONFERENCING || deviceClass.deviceClass == Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER || deviceClass.deviceClass == Device.AUDIO_VIDEO_VIDEO_GAMING_TOY || deviceClass.deviceClass == Device.AUDIO_VIDEO_VIDEO_MONITOR || deviceClass.deviceClass == Device.AUDIO_VIDEO_WEARABLE_HEADSET) {
                holder.device_pic.setImageResource(R.drawable.ic_headphone_symbol)
            } else if (deviceClass.deviceClass == Device.WEARABLE_WRIST_WATCH || deviceClass.deviceClass == Device.WEARABLE_UNCATEGORIZED) {
                holder.device_pic.setImageResource(R.drawable.ic_smart_watch)
            } else {
                holder.device_pic.setImageResource(R.drawable.ic_laptop)
            }

        }
        holder.name.text = scanModel.name
        holder.address.text = scanModel.address
        // This runs after the name is assigned, so a model with an empty name shows Unknown
        // Device, while the address is shown as given.
        if (holder.name.text == "" || holder.name.text == null) {
            holder.name.text = "Unknown Device"
        }
    }

    /**
     * Replaces the device list without notifying the adapter, so rows already bound keep their
     * icons until something rebinds them.
     */
    fun setData(data: List<BluetoothDevice>?){
        mData = data
    }

    /**
     * The row count follows bt_paired_list alone, so mData must cover at least this many entries.
     */
    override fun getItemCount(): Int {
        return bt_paired_list.size
    }


    /**
     * Declared inner so the click handler can read the adapter's context.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView = itemView.findViewById(R.id.name_bt_p)
        var address: TextView = itemView.findViewById(R.id.address_bt_p)
        var unpair: Button = itemView.findViewById(R.id.pair_btn)
        var device_pic: ImageView = itemView.findViewById(R.id.image_device_p)

        init {
            // One listener is set per holder when it is created. adapterPosition is read at click
            // time, so it reflects the row the holder currently shows.
            unpair.setOnClickListener {
                // Clicks are forwarded only when the adapter was built with a PairListener context.
                // In any other host the button does nothing.
                if (context is PairListener) {
                    (context as PairListener).onBtnClick(adapterPosition)
                }
            }
        }
    }


}
