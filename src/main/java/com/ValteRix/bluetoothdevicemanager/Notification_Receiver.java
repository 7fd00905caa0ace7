/*
 * Handles taps on notification actions, picking the action by the string in the "mm" extra. "mm"
 * opens the small scan screen and "m5" the small paired-device screen, and both do so only while
 * Bluetooth is on. "m4" switches Bluetooth, and "m6" turns the saved notification flag off and
 * clears the app's notifications. After opening a screen or switching Bluetooth it broadcasts
 * ACTION_CLOSE_SYSTEM_DIALOGS to collapse the notification shade.
 */
package com.ValteRix.bluetoothdevicemanager;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.ValteRix.bluetoothdevicemanager.classicscan.ScreenScanSmallActivity;
import com.ValteRix.bluetoothdevicemanager.paireddevice.ScreenPairSmallActivity;

public class Notification_Receiver extends BroadcastReceiver {
    public BluetoothAdapter bluetoothAdapter;
    public Context context;

    @Override
    public void onReceive(Context context, Intent intent) {

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.context = context;
        // Each sender must put one of the keys in this extra, because every comparison below calls
        // equals on it.
        String action = intent.getStringExtra("mm");
        if(action.equals("mm")){
            if(bluetoothAdapter.isEnabled()){
                Intent scanIntent = new Intent(context, ScreenScanSmallActivity.class);
                // The receiver's context is not an activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                scanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(scanIntent);
                Intent closenoti = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                context.sendBroadcast(closenoti);
            }else {
                Toast.makeText(context, "Enabled Bluetooth", Toast.LENGTH_SHORT).show();
            }

        }else  if(action.equals("m4") ){
            // If Bluetooth is off, the system enable dialog is shown; if it is on, it is turned
            // off directly without asking.
            if(!bluetoothAdapter.isEnabled()){
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                enableIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(enableIntent);
            }else {
                bluetoothAdapter.disable();
            }
            Intent closenoti = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(closenoti);
        }
        else if(action.equals("m5")){
            if(bluetoothAdapter.isEnabled()){
                Intent pairedIntent = new Intent(context, ScreenPairSmallActivity.class);
                pairedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(pairedIntent);
                Intent closenoti = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                context.sendBroadcast(closenoti);
            }else {
                Toast.makeText(context, "Enable Bluetooth", Toast.LENGTH_SHORT).show();
            }

        }else if(action.equals("m6")){
            // Writes the same preferences key that MainScreen's drawer switch reads, so the switch
            // shows off the next time it is synced.
            SharedPreferences.Editor editor = context.getSharedPreferences("noti_value", Context.MODE_PRIVATE).edit();
            editor.putBoolean("noti", false);
            editor.apply();

            NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }

    }

}
