/*
 * Creates and versions the local SQLite database that backs the download manager. It holds one
 * table of download progress rows and one of install records, and FileHelper reads and writes both
 * through this helper.
 */
package com.mirazo.appsearch.downloadmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SqliteHelper
 *
 *
 */
public class DBOpenHelper extends SQLiteOpenHelper {
    private static final String DBNAME = "appsearch.db";
    private static final int VERSION = 1;

    public DBOpenHelper(Context context)
    {
        // Nothing is opened here. onCreate or onUpgrade runs only when FileHelper first calls
        // getReadableDatabase or getWritableDatabase.
        super(context, DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE IF NOT EXISTS downloadtable(_id integer primary key autoincrement"  +
                ",nAppInfoId varchar(100),vcAppUrl varchar(300),vcAppIconUrl varchar(300),vcAppName varchar(100),vcVersionCode varchar(100)" +
                "," +
                "nAppSize varchar(100),vcPackageName varchar(100),downloadedbytes integer,expectedbytes integer,status INTEGER,download_date DATETIME)");
        db.execSQL("CREATE TABLE IF NOT EXISTS installtable(_id integer primary key autoincrement"  +
                ",vcAppName varchar(100),vcVersionCode varchar(100),vcPackageName varchar(100)" +
                "," +
                "nAppSize varchar(100),vcAppVersion varchar(100))");
    }

    //如果数据库版本不同,执行下面方法进行升级
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Both create statements use IF NOT EXISTS, so rerunning them keeps existing tables with
        // their old columns and rows and only adds a table that is missing.
        onCreate(db);
    }

}
