/*
 * Wraps a Bluetooth device from a scan in an object that records its address, type, bond state,
 * major class, signal strength and discovery time, and turns these into display text: bond state,
 * class names, services, a distance band and an RSSI string. Equality and hashing use only the MAC
 * address, so two wrappers for the same device count as one in sets and maps. A device with no
 * name gets a numbered placeholder name. Placeholders live in a static map shared by all instances
 * and guarded by one lock, so each address keeps the same placeholder. The second constructor
 * leaves bluetoothDevice unset, so the bt* methods that read the device need the first constructor
 * or setBTDevice.
 */
package com.ValteRix.bluetoothdevicemanager.utils;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import com.ValteRix.bluetoothdevicemanager.bluetoothlib.resolvers.BluetoothClassResolver;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class CustomeDevices {

    /**
     * Only incremented under lockControl and never reset, so placeholder numbers keep rising
     * across all instances.
     */
    private static volatile int unnamedDeviceCount = 0;
    /**
     * Maps an address to the name given to it. It is read and written only under lockControl.
     */
    private static volatile HashMap<String,String> namesByAddress = new HashMap<>();
    private static final Object lockControl = new Object();
    private BluetoothDevice bluetoothDevice;
    private String macAddress,deviceName;
    public int STATEBOUND,RSSIID,TYPEID,DEVICECLASS;
    private boolean ISLEDEVICE;
    private long LASTDISCOVERED;
    /**
     * Filled lazily by btServices. Being transient, it is left out of Java serialization.
     */
    private transient Set<BluetoothEnum> serviceEnumSet;


    public CustomeDevices(BluetoothDevice device,int deviceRSSI,boolean isLeDevice){
        bluetoothDevice = device;
        macAddress = bluetoothDevice.getAddress();
        TYPEID = bluetoothDevice.getType();
        STATEBOUND = bluetoothDevice.getBondState();
        ISLEDEVICE = isLeDevice;
        // Falls back to UNCATEGORIZED when the device reports no class.
        DEVICECLASS = (bluetoothDevice.getBluetoothClass() != null)?bluetoothDevice.getBluetoothClass().getMajorDeviceClass():BluetoothClass.Device.Major.UNCATEGORIZED;
        RSSIID = deviceRSSI;
        LASTDISCOVERED = new Date().getTime();
        // A null or empty name both lead to a placeholder.
        if (bluetoothDevice.getName() == null || bluetoothDevice.getName().isEmpty()){
            assignDeviceName();
        }else {
            deviceName = bluetoothDevice.getName();
        }
    }

    /**
     * Bond state, device class and LE flag keep their defaults of 0 and false here.
     */
    public CustomeDevices(String name,String address,int rssi,int type){
        deviceName =  name;
        macAddress = address;
        RSSIID = rssi;
        TYPEID = type;
        LASTDISCOVERED = new Date().getTime();
    }

    private void assignDeviceName(){
        // The lookup, increment and store run under one lock, so two threads can't take the same
        // number. For example, new address A gets "Unknown Device (1)" and new address B gets
        // "(2)". A later wrapper for A reuses "(1)" without incrementing.
        synchronized (lockControl) {
            if (namesByAddress.containsKey(macAddress)) {
                deviceName = namesByAddress.get(macAddress);
                return;
            }
            unnamedDeviceCount++;
            this.deviceName = "Unknown Device (" + unnamedDeviceCount + ")";
            namesByAddress.put(macAddress, this.deviceName);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CustomeDevices)){
            return false;
        }
        // Name, RSSI and every other field are ignored; only the addresses are compared.
        return this.macAddress.equals(((CustomeDevices) o).macAddress);
    }

    @Override
    public int hashCode() {
        // Follows equals, so entries for the same address fall in the same hash bucket.
        return macAddress.hashCode();
    }

    public BluetoothDevice btDevice(){
        return bluetoothDevice;
    }

    public String btDeviceBoundState(){
        return bondStateName(bluetoothDevice.getBondState());
    }

    public String btDeviceClassName(){
        // A device class of 0 is reported as "Unknown", the same as a missing class.
        return (bluetoothDevice.getBluetoothClass() != null && bluetoothDevice.getBluetoothClass().getDeviceClass() != 0)?BluetoothClassResolver.resolveDeviceClass(bluetoothDevice.getBluetoothClass().getDeviceClass()):"Unknown";
    }

    public Set<BluetoothEnum> btServices(){
        // The set is built once, and later calls return the cached set even after setBTDevice.
        if (serviceEnumSet == null) {
            synchronized (this) {
                if (serviceEnumSet == null) {
                    final Set<BluetoothEnum> services;
                    services = new HashSet<>();
                    for (BluetoothEnum service : BluetoothEnum.values()) {
                        if (bluetoothDevice.getBluetoothClass() != null && bluetoothDevice.getBluetoothClass().hasService(service.getAndroidConstant())) {
                            services.add(service);
                        }
                    }
                    // Unmodifiable, so callers can't change the cached set.
                    serviceEnumSet = Collections.unmodifiableSet(services);
                }
            }
        }
        return serviceEnumSet;
    }

    public String btMajorClassName(){
        return BluetoothClassResolver.resolveMajorDeviceClass((bluetoothDevice.getBluetoothClass() != null)?bluetoothDevice.getBluetoothClass().getMajorDeviceClass():BluetoothClass.Device.Major.UNCATEGORIZED);
    }

    public int getSTATEBOUND() {
        return STATEBOUND;
    }

    public int getDEVICECLASS() {
        return DEVICECLASS;
    }

    public long getLASTDISCOVERED() {
        return LASTDISCOVERED;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getDeviceName() {
        // String concatenation turns a null name into the text "null".
        return ""+deviceName;
    }

    public String btDistance(){
        int signalRSSI;
        try {
            signalRSSI = RSSIID;
            // Each bound is strict. For example, -65 is not above -60 but is above -70, so it
            // gives "2m". Exactly -90 falls through to "6+ m".
            if (signalRSSI > -40) {
                return "0.5m";
            } else if (signalRSSI > -60) {
                return "1m";
            } else if (signalRSSI > -70) {
                return "2m";
            } else if (signalRSSI > -75) {
                return "3m";
            } else if (signalRSSI > -80) {
                return "4m";
            } else if (signalRSSI > -85) {
                return "5m";
            } else if (signalRSSI > -90) {
                return "6m";
            } else {
                return "6+ m";
            }
        }catch (Exception e){
            return null;
        }
    }

    public int getRSSIID() {
        return RSSIID;
    }

    public String getRssiString(){
        // Short.MIN_VALUE is treated as "no reading" and shown as "---".
        return (RSSIID != Short.MIN_VALUE)?Integer.toString(RSSIID):"---";
    }

    public int getTYPEID() {
        return TYPEID;
    }

    public boolean isLeDevice() {
        return ISLEDEVICE;
    }

    public void setBTDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public void setSTATEBOUND(int STATEBOUND) {
        this.STATEBOUND = STATEBOUND;
    }

    public void setDEVICECLASS(int DEVICECLASS) {
        this.DEVICECLASS = DEVICECLASS;
    }

    public void setLASTDISCOVERED(long LASTDISCOVERED) {
        this.LASTDISCOVERED = LASTDISCOVERED;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * The name is also stored under the current macAddress. Later unnamed wrappers for that
     * address then pick it up instead of a new placeholder. Because the current address is used,
     * call setMacAddress first if both change.
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        synchronized (lockControl) {
            namesByAddress.put(macAddress,this.deviceName);
        }
    }

    public void setRSSIID(int RSSIID) {
        this.RSSIID = RSSIID;
    }

    public void setTYPEID(int TYPEID) {
        this.TYPEID = TYPEID;
    }

    public void setLeDevice(boolean leDevice) {
        ISLEDEVICE = leDevice;
    }

    /**
     * Any value other than the three bond constants maps to "Unknown".
     */
    private static String bondStateName(int bondState){
        switch(bondState)
        {
            case BluetoothDevice.BOND_BONDED: return "Paired";
            case BluetoothDevice.BOND_BONDING: return "Pairing";
            case BluetoothDevice.BOND_NONE: return "Unbonded";
            default: return "Unknown";
        }
    }

}
