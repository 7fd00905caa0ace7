/*
 * Plain data row for a Bluetooth connection history: name, address, connection date text and
 * device type, set through the constructor, plus two runtime flags for availability and pairing.
 * Both flags start false. Other code reads and writes all of them through getters and setters;
 * PreviousMethod sets states_pair after a bond change it reports.
 */
package com.ValteRix.bluetoothdevicemanager.db.Table;

public class BtHistory_table {
    /**
     * Not set by the constructor, so it stays 0 until setId is called.
     */
    int id;
    String bt_name;
    String bt_address;
    String date_connected;

    String device_type;


    /**
     * These are not constructor parameters and are public as well as reachable through setters.
     * Their state starts as false regardless of the row's other values.
     */
    public boolean states_available;
    public boolean states_pair;

    public BtHistory_table(String bt_name, String bt_address, String date_connected, String device_type) {
        this.bt_name = bt_name;
        this.bt_address = bt_address;
        this.date_connected = date_connected;
        this.device_type = device_type;
        this.states_available=false;
        this.states_pair=false;
    }


    public void setStates_available(boolean states_available) {
        this.states_available = states_available;
    }

    public void setStates_pair(boolean states_pair) {
        this.states_pair = states_pair;
    }

    public boolean isStates_available() {
        return states_available;
    }

    public boolean isStates_pair() {
        return states_pair;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBt_name() {
        return bt_name;
    }

    public void setBt_name(String bt_name) {
        this.bt_name = bt_name;
    }

    public String getBt_address() {
        return bt_address;
    }

    public void setBt_address(String bt_address) {
        this.bt_address = bt_address;
    }

    public String getDate_connected() {
        return date_connected;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setDate_connected(String date_connected) {
        this.date_connected = date_connected;
    }
}
