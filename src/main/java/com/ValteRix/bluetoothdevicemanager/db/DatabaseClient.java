package com.ValteRix.bluetoothdevicemanager.db;

import android.content.Context;

public class DatabaseClient {

    // The same store that MyDatabase.getInstance hands out.
    public static MyDatabase getinstance(Context context) {
        return MyDatabase.getInstance(context);
    }
}
