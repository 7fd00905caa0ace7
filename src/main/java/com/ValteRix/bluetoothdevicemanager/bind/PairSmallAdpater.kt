package com.ValteRix.bluetoothdevicemanager.bind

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

/**
 * Each row's text comes from bt_paired_list and its icon from mData at the same index, so the two
 * lists must stay in the same order.
 */
class PairSmallAdpater(var bt_paired_list: List<ScanModel>, var context: Context)
    : RecyclerView.Adapter<PairSmallAdpater.ViewHolder>() {

    private var mData: List<BluetoothDevice>? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        var view: View =
            LayoutInflater.from(context).inflate(R.layout.adapterpaired, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var allocate_user = bt_paired_list.get(position)
        // Requires setData to have been given a non-null list at least as long as bt_paired_list
        // before the first bind, or this throws.
        var deviceClass = mData!![position].bluetoothClass;
        // Pick the device icon from its Bluetooth device class
        // A device that reports no class gets the laptop icon, like any class not listed below.
        if (deviceClass == null) {
            holder.device_pic.setImageResource(R.drawable.ic_laptop)
        } else if (holder.name.text != "" || holder.name.text != null) {

            // Any class not listed below falls through to the laptop icon, the same one used for
            // 268.
            if (deviceClass.deviceClass == 268) {
                holder.device_pic.setImageResource(R.drawable.ic_laptop)
            } else if (deviceClass.deviceClass == 260 || deviceClass.deviceClass == 280 || deviceClass.deviceClass == 272 || deviceClass.deviceClass == 276 || deviceClass.deviceClass == 256) {
                holder.device_pic.setImageResource(R.drawable.ic_baseline_desktop_windows_24)
            } else if (deviceClass.deviceClass == 264) {
                holder.device_pic.setImageResource(R.drawable.ic_server)
            } else if (deviceClass.deviceClass == 1812) {
                holder.device_pic.setImageResource(R.drawable.ic_glasses)
            } else if (deviceClass.deviceClass == 1808) {
                holder.device_pic.setImageResource(R.drawable.ic_helmet)
            } else if (deviceClass.deviceClass == 1800) {
                holder.device_pic.setImageResource(R.drawable.ic_pegger)
            } else if (deviceClass.deviceClass == 2308) {
                holder.device_pic.setImageResource(R.drawable.ic_rapid_test)
            } else if (deviceClass.deviceClass == 2312) {
                holder.device_pic.setImageResource(R.drawable.ic_thermometer)
            } else if (deviceClass.deviceClass == 2316) {
                holder.device_pic.setImageResource(R.drawable.ic_weight)
            } else if (deviceClass.deviceClass == 2064 || deviceClass.deviceClass == 2060 || deviceClass.deviceClass == 2068 || deviceClass.deviceClass == 2052 || deviceClass.deviceClass == 2048 || deviceClass.deviceClass == 2056) {
                holder.device_pic.setImageResource(R.drawable.ic_baseline_games_24)
            } else if (deviceClass.deviceClass == 516 || deviceClass.deviceClass == 520 || deviceClass.deviceClass == 532 || deviceClass.deviceClass == 528 || deviceClass.deviceClass == 524 || deviceClass.deviceClass == 512) {
                holder.device_pic.setImageResource(R.drawable.ic_baseline_local_phone_24)
            } else if (deviceClass.deviceClass == 1032 || deviceClass.deviceClass == 1048 || deviceClass.deviceClass == 1044 || deviceClass.deviceClass == 1040 || deviceClass.deviceClass == 1056 || deviceClass.deviceClass == 1064 || deviceClass.deviceClass == 1052 || deviceClass.deviceClass == 1060 || deviceClass.deviceClass == 1024 || deviceClass.deviceClass == 1068 || deviceClass.deviceClass == 1072 || deviceClass.deviceClass == 1088 || deviceClass.deviceClass == 1084 || deviceClass.deviceClass == 1096 || deviceClass.deviceClass == 1080 || deviceClass.deviceClass == 1028) {
                holder.device_pic.setImageResource(R.drawable.ic_headphone_symbol)
            } else if (deviceClass.deviceClass == 1796 || deviceClass.deviceClass == 1792) {
                holder.device_pic.setImageResource(R.drawable.ic_smart_watch)
            } else {
                holder.device_pic.setImageResource(R.drawable.ic_laptop)
            }

        }
        holder.name.text = allocate_user.name
        holder.address.text = allocate_user.address
        // An empty name from the model is shown as "Unknown Device". The placeholder is not
        // written back to the model.
        if (holder.name.text == "" || holder.name.text == null) {
            holder.name.text = "Unknown Device"
        }
    }

    /**
     * This only stores the list and requests no redraw. Call it before rows are bound, or refresh
     * the adapter afterwards.
     */
    fun setData(data: List<BluetoothDevice>?){
        mData = data
    }

    override fun getItemCount(): Int {
        return bt_paired_list.size
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView = itemView.findViewById(R.id.name_bt_p)
        var address: TextView = itemView.findViewById(R.id.address_bt_p)
        var unpair: Button = itemView.findViewById(R.id.pair_btn)
        var device_pic: ImageView = itemView.findViewById(R.id.image_device_p)

        init {
            // adapterPosition is read at click time, so it follows rows that moved since binding.
            // It can be RecyclerView.NO_POSITION while the row is being removed.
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
