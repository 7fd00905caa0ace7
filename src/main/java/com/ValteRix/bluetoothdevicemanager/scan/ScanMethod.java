package com.ValteRix.bluetoothdevicemanager.scan;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.lang.reflect.Method;

public class ScanMethod {
        /**
         * Any failure, including a missing method, is only printed, so callers never learn whether
         * bonding started.
         */
        public  static  void pairDevice(BluetoothDevice device) {
            try {
                Log.e("device",device.getAddress()+"");
                Log.e("device",device.getName()+"");
                // createBond is invoked via reflection
                Method method = device.getClass().getMethod("createBond", (Class[]) null);
                method.invoke(device, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    /**
     * Same pattern for removing a bond. Nothing is returned or reported to the caller.
     */
    public  static  void unpairDevice(BluetoothDevice device) {
            try {
                // removeBond is a hidden API, invoked via reflection
                Method method = device.getClass().getMethod("removeBond", (Class[]) null);
                method.invoke(device, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

}
