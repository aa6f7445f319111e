/*
 * Opens a SQLite database whose one table depends on a type code. Type 1 creates a table of code
 * statistic tags with times, and type 2 creates a table of event tags with times.
 */
package com.jalvero.phonetoken.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StatisticsDbHelper extends SQLiteOpenHelper {

    /**
     * Read only in onCreate, which runs when the database file is first created. Any value other
     * than 1 or 2 creates no table.
     */
    private int type;

    public StatisticsDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                              int version,int type) {
        super(context, name, factory, version);
        this.type = type;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (type == 1) {
            db.execSQL("create table CODESTAT (codestat text, time text)");
        } else if (type == 2) {
            db.execSQL("create table BURYINGPOINT (buryingPointTag text, time text)");
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
