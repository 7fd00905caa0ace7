package com.ValteRix.bluetoothdevicemanager.reciever

import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast

import com.ValteRix.bluetoothdevicemanager.paired.Paired
import com.ValteRix.bluetoothdevicemanager.scan.ScanSmall

/**
 * Handles notification actions selected by the "mm" extra: mm opens the scan screen, m4 toggles
 * Bluetooth, m5 opens paired devices, m6 dismisses notifications.
 */
class NotificationReceiver : BroadcastReceiver(){
    var context: Context? = null
    private var bluetoothAdapter: BluetoothAdapter? = null
    override fun onReceive(c: Context, intent: Intent) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        context = c

        // A missing extra yields null, which matches no branch, so the broadcast does nothing.
        val arg: String? = intent.getStringExtra("mm")
        when(arg){

            "mm"->{
                if(bluetoothAdapter!!.isEnabled){
                    val intent_m = Intent(context, ScanSmall::class.java)
                    // A receiver's context is not an Activity, so starting an activity from it
                    // requires NEW_TASK; the other launches follow the same rule.
                    intent_m.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context!!.startActivity(intent_m)
                }else{
                    Toast.makeText(context,"Enabled Bluetooth",Toast.LENGTH_SHORT).show()
                }
            }
            "m4"->{
                bt_on()
            }
            "m5"->{
                if(bluetoothAdapter!!.isEnabled){
                    val intent_m = Intent(context, Paired::class.java)
                    intent_m.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context!!.startActivity(intent_m)
                }else{
                    Toast.makeText(context,"Enable Bluetooth",Toast.LENGTH_SHORT).show()
                }
            }
            "m6"->{
                val sha = context!!.getSharedPreferences("noti_value", Context.MODE_PRIVATE)
                val editor = sha.edit()
                editor.putBoolean("noti", false)
                editor.apply()
                val manager = context!!.applicationContext
                    .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                // Clears every notification this app posted, after noti is saved as false in
                // noti_value.
                manager.cancelAll()
            }
        }

    }

    // Toggles Bluetooth: requests enabling when off, otherwise turns it off.
    private fun bt_on() {
        if (!bluetoothAdapter!!.isEnabled) {
            val intent_sync = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            intent_sync.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context!!.startActivity(intent_sync)
        } else {
            bluetoothAdapter!!.disable()
        }
    }

}
