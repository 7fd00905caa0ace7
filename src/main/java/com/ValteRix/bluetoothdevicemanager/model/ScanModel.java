package com.ValteRix.bluetoothdevicemanager.model;

import android.bluetooth.BluetoothDevice;

import java.util.Objects;

/**
 * One listed device. Written in Java so Kotlin callers can use both the property form (name,
 * device) and the getter form (getName(), getDevice()). Equal when name, address and device match.
 */
public class ScanModel {
    private final String name;
    private final String address;
    private final BluetoothDevice device;

    public ScanModel(String name, String address, BluetoothDevice device) {
        this.name = name;
        this.address = address;
        this.device = device;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ScanModel)) {
            return false;
        }
        ScanModel other = (ScanModel) o;
        return Objects.equals(name, other.name) && Objects.equals(address, other.address)
                && Objects.equals(device, other.device);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, address, device);
    }
}
