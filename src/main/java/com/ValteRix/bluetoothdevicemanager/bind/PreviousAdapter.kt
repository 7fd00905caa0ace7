/*
 * Shows stored Bluetooth history records as rows with a name, an address, the connection date, a
 * device icon and an optional pair or unpair button. Each bind derives the button label and the
 * online indicator from the record's isStates_pair and isStates_available flags. Clicks report the
 * row position to a PreviousListnere host.
 */
package com.ValteRix.bluetoothdevicemanager.bind

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ValteRix.bluetoothdevicemanager.R
import com.ValteRix.bluetoothdevicemanager.listener.PreviousListnere
import com.ValteRix.bluetoothdevicemanager.db.Table.BtHistory_table
import com.ValteRix.bluetoothdevicemanager.previous.Previous

class PreviousAdapter(var bt_history_list: List<BtHistory_table>, var context: Context) :
    RecyclerView.Adapter<PreviousAdapter.ViewHolder>() {


    /**
     * Inflates adapterprevious detached from parent, and RecyclerView attaches it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        var view: View =
            LayoutInflater.from(context).inflate(R.layout.adapterprevious, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var record = bt_history_list.get(position)

        holder.bt_name.text = record.bt_name
        holder.bt_address.text = record.bt_address
        holder.time_added.text = record.date_connected
        // Hidden first so a recycled row never keeps the button from a previous record, and the
        // branches below show it again when needed.
        holder.pair_unpair.visibility = View.GONE

        var type= record.device_type

        // Pairing wins over availability, so a record that is both paired and available shows
        // unpair. A record that is neither keeps the button hidden.
        if (record.isStates_pair){
            holder.pair_unpair.text = "unpair"
            holder.pair_unpair.visibility = View.VISIBLE
        }else if (record.isStates_available){
            holder.pair_unpair.text = "pair"
            holder.pair_unpair.visibility = View.VISIBLE
        }else{
            holder.pair_unpair.visibility = View.GONE
        }


        // The separator view and the online label depend only on availability, independent of the
        // pair flag.
        if (record.isStates_available){
            holder.view.visibility = View.VISIBLE
            holder.online.visibility = View.VISIBLE
        }else{
            holder.view.visibility = View.GONE
            holder.online.visibility = View.GONE
        }




        try {
            // Only the exact string laptop gets the laptop icon, and any other value, including
            // null, gets the watch icon.
            if(type == "laptop"){
                holder.device_image.setImageResource(R.drawable.ic_laptop)
            }else{
                holder.device_image.setImageResource(R.drawable.ic_smart_watch)
            }
        }catch(e: Exception){
            holder.device_image.setImageResource(R.drawable.ic_laptop)
        }

        // Captures the position at bind time. The listener is replaced on every bind, so it is
        // correct unless rows move without rebinding. Clicks reach only a PreviousListnere host.
        holder.pair_unpair.setOnClickListener {
            if (context is PreviousListnere) {
                (context as PreviousListnere).onBtnClick(position)
            }
        }




    }


    override fun getItemCount(): Int {
        return bt_history_list.size
    }


    /**
     * Not inner, because clicks are wired in onBindViewHolder, where the adapter's context is
     * already in scope.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var bt_name: TextView = itemView.findViewById(R.id.name_bt_pr)
        var bt_address: TextView = itemView.findViewById(R.id.address_bt_pr)
        var time_added: TextView = itemView.findViewById(R.id.date_time)
        var device_image: ImageView = itemView.findViewById(R.id.image_device_pr)
        var pair_unpair: Button = itemView.findViewById(R.id.pair_btn_pr)
        var view: View = itemView.findViewById(R.id.my_view)
        var online: TextView = itemView.findViewById(R.id.online)


    }


}
