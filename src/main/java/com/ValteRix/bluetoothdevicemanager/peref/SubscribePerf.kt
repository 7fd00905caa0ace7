/*
 * Keeps one process-wide SharedPreferences file, named by PAYED, for boolean flags; init must run
 * before readbool or writebool, which otherwise throw on the null holder.
 */
package com.ValteRix.bluetoothdevicemanager.peref

import android.content.Context
import android.content.SharedPreferences

class SubscribePerf {
    companion object{

        private var PAYEDPAEREF: SharedPreferences? = null
        const val PAYED = "payed"

         fun init(context: Context) {
            // Only the first call opens the file; later contexts are ignored.
            if (PAYEDPAEREF == null) {
                  PAYEDPAEREF = context.getSharedPreferences(PAYED, Context.MODE_PRIVATE)
            }
        }

         fun readbool(key: String, defValue: Boolean): Boolean? {
            return PAYEDPAEREF!!.getBoolean(key, defValue)
        }

         fun writebool(key: String, value: Boolean) {
            val prefsEditor = PAYEDPAEREF!!.edit()
            prefsEditor.putBoolean(key, value)
            prefsEditor.commit()
        }
    }
}
