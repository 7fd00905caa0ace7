/*
 * Keeps a history of Bluetooth connections in one SQLite table and exposes it through the nested
 * HistoryDao. Callers get the helper from getInstance, then call dao() and its methods. Each DAO
 * call opens the database lazily through SQLiteOpenHelper, which runs onCreate on first use.
 */
package com.ValteRix.bluetoothdevicemanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ValteRix.bluetoothdevicemanager.db.Table.BtHistory_table;

import java.util.ArrayList;
import java.util.List;

/**
 * The one SQLite store of connection history, shared by every screen. The availability and
 * pairing marks of BtHistory_table are screen state and are not stored.
 */
public class MyDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "BtHistory_table";
    private static MyDatabase instance;
    private final Context appContext;
    private final HistoryDao dao = new HistoryDao();

    private MyDatabase(Context appContext) {
        super(appContext, "bt_history.db", null, 1);
        this.appContext = appContext;
    }

    // One instance per Application.
    public static synchronized MyDatabase getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A different Application context, such as a fresh one in a new test, gets a new helper;
        // otherwise the cached one is reused.
        if (instance == null || instance.appContext != appContext) {
            instance = new MyDatabase(appContext);
        }
        return instance;
    }

    public HistoryDao dao() {
        return dao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, bt_name TEXT,"
                + " bt_address TEXT, date_connected TEXT, device_type TEXT)");
    }

    /**
     * Version 1 is the only schema, so no migration runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inner rather than static, so it calls the enclosing helper's getReadableDatabase and
     * getWritableDatabase.
     */
    public class HistoryDao {

        public List<BtHistory_table> getAllRecords() {
            List<BtHistory_table> rows = new ArrayList<>();
            // Ordered by id, so rows come back in insertion order. The column indexes used below
            // follow this projection array, from 0 for id through 4 for device_type.
            try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"id", "bt_name",
                    "bt_address", "date_connected", "device_type"}, null, null, null, null, "id")) {
                while (c.moveToNext()) {
                    BtHistory_table row = new BtHistory_table(c.getString(1), c.getString(2),
                            c.getString(3), c.getString(4));
                    row.setId(c.getInt(0));
                    rows.add(row);
                }
            }
            return rows;
        }

        public void insertRecord(BtHistory_table row) {
            ContentValues values = new ContentValues();
            values.put("bt_name", row.getBt_name());
            values.put("bt_address", row.getBt_address());
            values.put("date_connected", row.getDate_connected());
            values.put("device_type", row.getDevice_type());
            getWritableDatabase().insert(TABLE, null, values);
        }

        /**
         * Matches by name, not by id: every row with that bt_name gets the new date, and a name
         * with no row changes nothing.
         */
        public void update_date(String date, String name) {
            ContentValues values = new ContentValues();
            values.put("date_connected", date);
            getWritableDatabase().update(TABLE, values, "bt_name = ?", new String[]{name});
        }
    }
}
