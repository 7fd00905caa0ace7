/*
 * Reacts to a broadcast by reading a string extra and picking one of four actions. Two actions
 * open the ScanSmall or Paired screen, but only while Bluetooth is on. One action toggles
 * Bluetooth. The last records the "noti" flag as false and clears the app's notifications. Each
 * onReceive call stores the adapter and context in fields, and toggleBluetooth then reads them.
 */
package com.ValteRix.bluetoothdevicemanager.reciever

import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast

import com.ValteRix.bluetoothdevicemanager.paired.Paired
import com.ValteRix.bluetoothdevicemanager.scan.ScanSmall

class NotificationReceiver : BroadcastReceiver(){
    var context: Context? = null
    private var bluetoothAdapter: BluetoothAdapter? = null
    override fun onReceive(c: Context, intent: Intent) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        context = c

        // The choice comes from the extra keyed "mm", not from intent.action. A missing extra or
        // an unmatched value matches no branch, so nothing happens.
        val action: String? = intent.getStringExtra("mm")
        when(action){

            "mm"->{
                if(bluetoothAdapter!!.isEnabled){
                    val screenIntent = Intent(context, ScanSmall::class.java)
                    // NEW_TASK is required because the activity is started from a receiver's
                    // Context rather than from an Activity.
                    screenIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context!!.startActivity(screenIntent)
                }else{
                    Toast.makeText(context,"Enabled Bluetooth",Toast.LENGTH_SHORT).show()
                }
            }
            "m4"->{
                toggleBluetooth()
            }
            "m5"->{
                if(bluetoothAdapter!!.isEnabled){
                    val screenIntent = Intent(context, Paired::class.java)
                    screenIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context!!.startActivity(screenIntent)
                }else{
                    Toast.makeText(context,"Enable Bluetooth",Toast.LENGTH_SHORT).show()
                }
            }
            "m6"->{
                val preferences = context!!.getSharedPreferences("noti_value", Context.MODE_PRIVATE)
                val editor = preferences.edit()
                editor.putBoolean("noti", false)
                editor.apply()
                val manager = context!!.applicationContext
                    .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                // cancelAll removes every notification this app has posted.
                manager.cancelAll()
            }
        }

    }

    // Toggles Bluetooth: requests enabling when off, otherwise turns it off.
    private fun toggleBluetooth() {
        // ACTION_REQUEST_ENABLE asks the user to turn Bluetooth on, whereas disable() turns the
        // adapter off without asking.
        if (!bluetoothAdapter!!.isEnabled) {
            val enableIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            enableIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context!!.startActivity(enableIntent)
        } else {
            bluetoothAdapter!!.disable()
        }
    }

}
