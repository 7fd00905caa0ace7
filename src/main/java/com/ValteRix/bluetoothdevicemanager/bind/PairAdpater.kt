/*
 * Shows paired Bluetooth devices in a RecyclerView, taking each row's name and address from a
 * ScanModel list and its icon from the class of the matching BluetoothDevice. The two lists are
 * matched by position: bt_paired_list sets the row count, while mData, given through setData,
 * supplies the class. Because of this, setData must be called before any row is bound, with a list
 * at least as long as bt_paired_list. Each row's button passes its adapter position to the context
 * when that context implements PairListener.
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
import com.ValteRix.bluetoothdevicemanager.paired.Paired

class PairAdpater(
    var bt_paired_list: List<ScanModel>,
    var context: Context
) : RecyclerView.Adapter<PairAdpater.ViewHolder>() {

    // Devices matching bt_paired_list by position, used for the icon
    private var mData: List<BluetoothDevice>? = null

    /**
     * attachToRoot is false so the RecyclerView attaches the row itself, while the parent still
     * supplies the layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapterpaired, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val scanModel: ScanModel = bt_paired_list [position]
        // Throws if setData was never called, or if mData is shorter than bt_paired_list at this
        // position.
        val deviceClass = mData!![position].bluetoothClass

        // Bluetooth Device - Class

        // A device that reports no class gets the laptop icon, like any class not listed below.
        if (deviceClass == null) {
            holder.device_pic.setImageResource(R.drawable.ic_laptop)
        }
        else if (holder.name.text !="" || holder.name.text !=null ){
            // Each branch compares the full device class, major and minor bits together, against a
            // BluetoothClass.Device constant, so only an exact match picks that icon; for example,
            // a device reporting PHONE_SMART falls to the phone branch below.
            if (deviceClass.deviceClass==Device.COMPUTER_LAPTOP){
                holder.device_pic.setImageResource(R.drawable.ic_laptop)
            }
            else if (deviceClass.deviceClass==Device.PHONE_SMART ||
                deviceClass.deviceClass==Device.PHONE_UNCATEGORIZED ||
                deviceClass.deviceClass==Device.PHONE_CELLULAR ||
                deviceClass.deviceClass==Device.PHONE_CORDLESS ||
                deviceClass.deviceClass==Device.PHONE_MODEM_OR_GATEWAY ||
                deviceClass.deviceClass==Device.PHONE_ISDN  ){

                // All six phone subclasses share one phone icon.
                holder.device_pic.setImageResource(R.drawable.ic_baseline_local_phone_24)
            }
            else if (deviceClass.deviceClass==Device.COMPUTER_SERVER){
                // Server is checked before the generic computer branch, so it keeps its own icon.
                holder.device_pic.setImageResource(R.drawable.ic_server)
            }
            else if (deviceClass.deviceClass==Device.WEARABLE_GLASSES){
                holder.device_pic.setImageResource(R.drawable.ic_glasses)
            }
            else if (deviceClass.deviceClass==Device.WEARABLE_HELMET){
                holder.device_pic.setImageResource(R.drawable.ic_helmet)
            }
            else if (deviceClass.deviceClass==Device.WEARABLE_PAGER){
                holder.device_pic.setImageResource(R.drawable.ic_pegger)
            }
            else if (deviceClass.deviceClass==Device.HEALTH_BLOOD_PRESSURE){
                // Blood pressure monitors get the rapid-test icon.
                holder.device_pic.setImageResource(R.drawable.ic_rapid_test)
            }
            else if (deviceClass.deviceClass==Device.HEALTH_THERMOMETER){
                holder.device_pic.setImageResource(R.drawable.ic_thermometer)
            }
            else if (deviceClass.deviceClass==Device.HEALTH_WEIGHING){
                holder.device_pic.setImageResource(R.drawable.ic_weight)
            }
            else if (deviceClass.deviceClass==Device.TOY_CONTROLLER ||
                deviceClass.deviceClass==Device.TOY_DOLL_ACTION_FIGURE ||
                deviceClass.deviceClass==Device.TOY_GAME ||
                deviceClass.deviceClass==Device.TOY_ROBOT ||
                deviceClass.deviceClass==Device.TOY_UNCATEGORIZED ||
                deviceClass.deviceClass==Device.TOY_VEHICLE){

                // Every toy subclass listed, from controller to vehicle, maps to the games icon.
                holder.device_pic.setImageResource(R.drawable.ic_baseline_games_24)
            }
            else if (deviceClass.deviceClass==Device.COMPUTER_DESKTOP ||
                deviceClass.deviceClass==Device.COMPUTER_WEARABLE ||
                deviceClass.deviceClass==Device.COMPUTER_HANDHELD_PC_PDA ||
                deviceClass.deviceClass==Device.COMPUTER_PALM_SIZE_PC_PDA ||
                deviceClass.deviceClass==Device.COMPUTER_UNCATEGORIZED){
                // The desktop icon covers the remaining computer classes; laptop and server match
                // earlier branches.
                holder.device_pic.setImageResource(R.drawable.ic_baseline_desktop_windows_24)
            }
            else if(deviceClass.deviceClass==Device.AUDIO_VIDEO_HANDSFREE ||
                deviceClass.deviceClass==Device.AUDIO_VIDEO_HEADPHONES ||
                deviceClass.deviceClass==Device.AUDIO_VIDEO_LOUDSPEAKER ||
                deviceClass.deviceClass==Device.AUDIO_VIDEO_MICROPHONE ||
                deviceClass.deviceClass==Device.AUDIO_VIDEO_CAR_AUDIO  ||
                deviceClass.deviceClass==Device.AUDIO_VIDEO_HIFI_AUDIO  ||
                deviceClass.deviceClass==Device.AUDIO_VIDEO_PORTABLE_AUDIO ||
                deviceClass.deviceClass==Device.AUDIO_VIDEO_SET_TOP_BOX ||
                deviceClass.deviceClass==Device.AUDIO_VIDEO_UNCATEGORIZED ||
                deviceClass.deviceClass==Device.AUDIO_VIDEO_VCR        ||
                deviceClass.deviceClass==Device.AUDIO_VIDEO_VIDEO_CAMERA||
                deviceClass.deviceClass==Device.AUDIO_VIDEO_VIDEO_CONFERENCING ||
                deviceClass.deviceClass==Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER ||
                deviceClass.deviceClass==Device.AUDIO_VIDEO_VIDEO_GAMING_TOY ||
                deviceClass.deviceClass==Device.AUDIO_VIDEO_VIDEO_MONITOR ||
                deviceClass.deviceClass==Device.AUDIO_VIDEO_WEARABLE_HEADSET){
                // Every audio/video subclass listed, including the video gaming toy and video
                // monitor, shares the headphone icon.
                holder.device_pic.setImageResource(R.drawable.ic_headphone_symbol)
            }

            else if (deviceClass.deviceClass==Device.WEARABLE_WRIST_WATCH ||
                deviceClass.deviceClass==Device.WEARABLE_UNCATEGORIZED){
                // Wrist watches and uncategorized wearables share the watch icon, while glasses,
                // helmet and pager have their own branches above.
                holder.device_pic.setImageResource(R.drawable.ic_smart_watch)
            }
            else{
                holder.device_pic.setImageResource(R.drawable.ic_laptop)
            }
        }
        // Name and address are written after the icon is chosen, so a recycled holder still shows
        // the previous row's name during the icon step.
        holder.name.text = scanModel.name
        holder.address.text = scanModel.address
        // A ScanModel with an empty name is shown as "Unknown Device" rather than a blank line.
        if (holder.name.text=="" || holder.name.text ==null){
            holder.name.text="Unknown Device"
        }

    }

    /**
     * The holder is an inner class, so its click listener can reach the adapter's context.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        //Data Members of View Holder
        var name: TextView = itemView.findViewById(R.id.name_bt_p)
        var address: TextView = itemView.findViewById(R.id.address_bt_p)
        var unpair: Button = itemView.findViewById(R.id.pair_btn)
        var device_pic: ImageView = itemView.findViewById(R.id.image_device_p)

        init {
            // The listener is set once per holder, not on every bind, so adapterPosition is read
            // at click time to find the row now shown; it is RecyclerView.NO_POSITION (-1) while
            // the holder is not bound to an adapter position.
            unpair.setOnClickListener {
                // Only a PairListener host reacts to the button. In any other context the click does
                // nothing.
                if (context is PairListener) {
                    (context as PairListener).onBtnClick(adapterPosition)
                }
            }
        }
    }

    /**
     * Only stores the list and does not call notifyDataSetChanged, so rows already on screen keep
     * their icons until they are bound again.
     */
    fun setData(data: List<BluetoothDevice>) {
        this.mData = data
    }

    override fun getItemCount(): Int {
        // The count comes from bt_paired_list alone, and mData is indexed with the same positions.
        return bt_paired_list.size
    }
}
