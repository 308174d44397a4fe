package com.torsavik.cosmetology.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The app's database helper: creates all tables on first open (DaoMaster.OpenHelper). There is
 * only schema version 1, so no upgrade step exists.
 */
public class MyOpenHelper extends DaoMaster.OpenHelper {

    public MyOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }
}
