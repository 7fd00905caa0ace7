package com.ValteRix.bluetoothdevicemanager.previous;

import android.bluetooth.BluetoothDevice;

import com.ValteRix.bluetoothdevicemanager.bind.PreviousAdapter;
import com.ValteRix.bluetoothdevicemanager.db.Table.BtHistory_table;

import java.lang.reflect.Method;
import java.util.List;

public class PreviousMethod {
/**
 * Starts bonding with device and marks row position as paired. The flag is set only if the reflective
 * call reports that bonding started. An out-of-range position is caught the same way. The adapter is
 * refreshed in every case.
 */
public static   void pairDevice(BluetoothDevice device,int position, List<BtHistory_table> history,PreviousAdapter adapter) {
        try {
            // createBond is invoked via reflection
            Method method = device.getClass().getMethod("createBond", (Class[]) null);
            if ((Boolean) method.invoke(device, (Object[]) null))
                history.get(position).setStates_pair(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        adapter.notifyDataSetChanged();
    }

   /**
    * Mirror of pairDevice: the flag is cleared only when removeBond reports success, and the list
    * is redrawn either way.
    */
   public static   void unpairDevice(BluetoothDevice device,int position, List<BtHistory_table> history,PreviousAdapter adapter) {
        try {
            // removeBond is a hidden API, invoked via reflection
            Method method = device.getClass().getMethod("removeBond", (Class[]) null);
            if ((Boolean) method.invoke(device, (Object[]) null))
                history.get(position).setStates_pair(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }
}
