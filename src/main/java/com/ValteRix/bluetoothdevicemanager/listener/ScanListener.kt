/*
 * Handlers get a click event carrying the adapter position of the tapped row.
 */
package com.ValteRix.bluetoothdevicemanager.listener

interface ScanListener {
    fun onBtnClick(position: Int)
}
