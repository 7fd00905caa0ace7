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
     * Same pattern for removing a bond, but the caller learns whether removeBond reported success:
     * false when it returned false or failed.
     */
    public  static  boolean unpairDevice(BluetoothDevice device) {
            try {
                // removeBond is a hidden API, invoked via reflection
                Method method = device.getClass().getMethod("removeBond", (Class[]) null);
                return (Boolean) method.invoke(device, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

}
