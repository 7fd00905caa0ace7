/*
 * Wraps the BluetoothClass.Service bit constants in an enum so they can be iterated over or passed
 * as typed values.
 */
package com.ValteRix.bluetoothdevicemanager.utils;

import android.bluetooth.BluetoothClass;

/** The Bluetooth class services a device can advertise. */
public enum BluetoothEnum {
    AUDIO(BluetoothClass.Service.AUDIO),
    CAPTURE(BluetoothClass.Service.CAPTURE),
    INFORMATION(BluetoothClass.Service.INFORMATION),
    LIMITED_DISCOVERABILITY(BluetoothClass.Service.LIMITED_DISCOVERABILITY),
    NETWORKING(BluetoothClass.Service.NETWORKING),
    OBJECT_TRANSFER(BluetoothClass.Service.OBJECT_TRANSFER),
    POSITIONING(BluetoothClass.Service.POSITIONING),
    RENDER(BluetoothClass.Service.RENDER),
    TELEPHONY(BluetoothClass.Service.TELEPHONY);

    private final int androidConstant;

    BluetoothEnum(int androidConstant) {
        this.androidConstant = androidConstant;
    }

    /**
     * Returns the platform bit, for use with BluetoothClass.hasService; each constant gets it
     * once, at creation.
     */
    public int getAndroidConstant() {
        return androidConstant;
    }
}
