/*
 * Holds one process-wide flag that stays false until setUnlocked changes it.
 */
package com.ValteRix.bluetoothdevicemanager.utils;

public class Constants {
    public static boolean unlocked = false;

    public static void setUnlocked(boolean unlocked) {
        Constants.unlocked = unlocked;
    }
}
