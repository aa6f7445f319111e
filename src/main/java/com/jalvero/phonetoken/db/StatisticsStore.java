/*
 * Keeps one store per type code, each with its own database file and table, and offers clear,
 * insert and read-all operations on it. getInstance creates the store for type 1 or 2 on first use
 * and then returns that same object. Every operation branches on the type to pick the table and
 * column names. queryAll folds the rows into a map from tag to time.
 */
package com.jalvero.phonetoken.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class StatisticsStore {

    private SQLiteDatabase database;
    private int type;
    /**
     * Two separate static slots, one for type 1 and one for type 2, so each type has at most one
     * store created through getInstance.
     */
    private static StatisticsStore instance;
    private static StatisticsStore buryingPointInstance;

    private StatisticsStore(Context context, int type) {
        this.type = type;
        if (type == 1) {
            database = new StatisticsDbHelper(context, "CODESTAT", null, 1, type).getWritableDatabase();
        } else if (type == 2) {
            database = new StatisticsDbHelper(context, "BURYINGPOINT", null, 1, type).getWritableDatabase();
        }
    }

    /**
     * The context is used only when the store for that type is first created; later calls ignore
     * it. Any type other than 1 or 2 returns null.
     */
    public static StatisticsStore getInstance(Context context, int type) {
        if (instance == null && type == 1) {
            instance = new StatisticsStore(context, type);
            return instance;
        } else if (buryingPointInstance == null && type == 2) {
            buryingPointInstance = new StatisticsStore(context, type);
            return buryingPointInstance;
        } else if (instance != null && type == 1) {
            return instance;
        } else if (buryingPointInstance != null && type == 2) {
            return buryingPointInstance;
        } else {
            return null;
        }
    }

    /**
     * A null where clause deletes every row of the type's table.
     */
    public void clear() {
        if (type == 1) {
            database.delete("CODESTAT", null, null);
        } else if (type == 2) {
            database.delete("BURYINGPOINT", null, null);
        }
    }

    public void insert(String tag, String time) {
        ContentValues values = new ContentValues();
        if (type == 1) {
            values.put("codestat", tag);
            values.put("time", time);
            database.insert("CODESTAT", null, values);
        } else if (type == 2) {
            values.put("buryingPointTag", tag);
            values.put("time", time);
            database.insert("BURYINGPOINT", null, values);
        }
    }

    /**
     * Rows are keyed by tag, so a tag stored twice appears once, with the time from the last row
     * the cursor reaches. For example, rows (a,1) then (a,2) give {a=2}. An empty table gives an
     * empty map.
     */
    public Map<String, String> queryAll() {
        Map<String, String> data = new HashMap<>();
        if (type == 1) {
            Cursor cursor = database.query("CODESTAT", null, null, null, null, null, null);
            // moveToFirst returns false on an empty result, so the do-while body never runs on
            // zero rows.
            if (cursor.moveToFirst()) {
                do {
                    String codeStat = cursor.getString(cursor.getColumnIndex("codestat"));
                    String time = cursor.getString(cursor.getColumnIndex("time"));
                    data.put(codeStat, time);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } else if (type == 2) {
            Cursor cursor = database.query("BURYINGPOINT", null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    String tag = cursor.getString(cursor.getColumnIndex("buryingPointTag"));
                    String time = cursor.getString(cursor.getColumnIndex("time"));
                    data.put(tag, time);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return data;
    }

}
