/*
 * Stores and queries the two tables that DBOpenHelper sets up: downloadtable, whose rows are
 * matched mostly by nAppInfoId and sometimes by vcPackageName, and installtable, matched by
 * vcPackageName. A lazily created singleton owns one DBOpenHelper, built from the context held by
 * ConfigurationManager, so that context has to exist before the first getInstance call. Each
 * method gets a database from the helper, runs one statement with bound arguments and closes any
 * cursor it opened. Values go in and out as DownLoadDetail, AppMerge and InstallRecord beans, and
 * 3 is the status value that both failure methods write.
 */
package com.mirazo.appsearch.downloadmanager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirazo.appsearch.api.bean.DownLoadDetail;
import com.mirazo.appsearch.app.ConfigurationManager;
import com.mirazo.appsearch.bean.pojo.AppMerge;
import com.mirazo.appsearch.bean.pojo.InstallRecord;
import com.mirazo.appsearch.util.LoggerUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileHelper {

    /**
     * Shared instance. getInstance creates it on first use without locking, and realeaseObject
     * clears it so that the next getInstance builds a new FileHelper with a new DBOpenHelper.
     */
    private static FileHelper fileHelper;
    private static final String TAG = "FileHelper";

    public static FileHelper getInstance() {
        if (fileHelper == null) {
            fileHelper = new FileHelper();
        }
        return fileHelper;
    }

    /**
     * Only drops the static reference; the database held by the old instance's helper is not
     * closed here.
     */
    public void realeaseObject() {
        fileHelper = null;
    }

    /**
     * Initialised when the singleton is constructed, reading the context from ConfigurationManager
     * at that moment; every method below goes through this one helper.
     */
    private DBOpenHelper openHelper = new DBOpenHelper(ConfigurationManager.getInstance().getContext());

    public void saveToDownloadDataDetail(DownLoadDetail downLoadDetail) {
        LoggerUtil.d(TAG, "saveToDownloadDataDetail");
        // The eleven bound values follow the column list in order, and the seven app fields all
        // come from the nested AppMerge, so getAppMerge has to be non-null.
        SQLiteDatabase sqLiteDatabase = openHelper.getWritableDatabase();
        // The schema puts no uniqueness on nAppInfoId, so calling this twice stores two rows;
        // isNotInDownloadTable can be checked first. download_date is always the time of this insert.
        sqLiteDatabase.execSQL("insert into downloadtable(nAppInfoId,vcAppUrl,vcAppIconUrl,vcAppName,vcVersionCode,nAppSize,vcPackageName,downloadedbytes,expectedbytes,status,download_date) values(?,?,?,?,?,?,?,?,?,?,?)", new Object[]{downLoadDetail.getAppMerge().getNAppInfoId(), downLoadDetail.getAppMerge().getVcAppUrl(), downLoadDetail.getAppMerge().getVcAppIconUrl(), downLoadDetail.getAppMerge().getVcAppName(), downLoadDetail.getAppMerge().getVcVersionCode(), downLoadDetail.getAppMerge().getNAppSize(), downLoadDetail.getAppMerge().getVcPackageName(), downLoadDetail.getDownloadedBytes(), downLoadDetail.getExpectedBytes(), downLoadDetail.getStatus(), new Date().getTime()});
    }


    /**
     * Removes every row with this nAppInfoId, including duplicates left by repeated saves;
     * deleteAppSearch runs the same delete from a bare id.
     */
    public void deleteSingleItemFromDownLoadDataDetail(DownLoadDetail downLoadDetail) {
        SQLiteDatabase sqLiteDatabase = openHelper.getWritableDatabase();
        sqLiteDatabase.execSQL("delete from downloadtable where nAppInfoId=?", new Object[]{downLoadDetail.getAppMerge().getNAppInfoId()});
    }

    /**
     * Matches on the column that updateToDownLoadDataDetailwithPackageName sets, so it removes
     * every row sharing the package even when their nAppInfoIds differ.
     */
    public void deleteSingleItemFromDownLoadDataDetailwithvcPackageName(DownLoadDetail downLoadDetail) {
        SQLiteDatabase sqLiteDatabase = openHelper.getWritableDatabase();
        sqLiteDatabase.execSQL("delete from downloadtable where vcPackageName=?", new Object[]{downLoadDetail.getAppMerge().getVcPackageName()});
    }

    public List<DownLoadDetail> getScrollDownLoadDetailDataDetail() {
        List<DownLoadDetail> downloadDataDetailList = new ArrayList<DownLoadDetail>();
        SQLiteDatabase sqLiteDatabase = openHelper.getReadableDatabase();
        // Rows come newest first because download_date holds the insert time in epoch
        // milliseconds; with no rows the result is an empty list, not null.
        Cursor cursor = sqLiteDatabase.rawQuery("select * from downloadtable order by download_date desc", null);
        while (cursor.moveToNext()) {
            AppMerge appMerge = new AppMerge();
            DownLoadDetail downLoadDetail = new DownLoadDetail();
            // Only the app fields the table stores are copied into a fresh AppMerge; _id and
            // download_date are read by the query but not mapped.
            appMerge.setNAppInfoId(cursor.getString(cursor
                    .getColumnIndex("nAppInfoId")));
            appMerge.setVcAppUrl(cursor.getString(cursor
                    .getColumnIndex("vcAppUrl")));
            appMerge.setVcAppIconUrl(cursor.getString(cursor
                    .getColumnIndex("vcAppIconUrl")));
            appMerge.setVcAppName(cursor.getString(cursor
                    .getColumnIndex("vcAppName")));
            appMerge.setVcVersionCode(cursor.getString(cursor
                    .getColumnIndex("vcVersionCode")));
            appMerge.setNAppSize(cursor.getString(cursor
                    .getColumnIndex("nAppSize")));
            appMerge.setVcPackageName(cursor.getString(cursor
                    .getColumnIndex("vcPackageName")));
            downLoadDetail.setDownloadedBytes(cursor.getInt(cursor
                    .getColumnIndex("downloadedbytes")));
            downLoadDetail.setExpectedBytes(cursor.getInt(cursor
                    .getColumnIndex("expectedbytes")));
            // The raw stored integer is returned, for example 3 after changeToFailed or
            // changeItemToFailed.
            downLoadDetail.setStatus(cursor.getInt(cursor
                    .getColumnIndex("status")));
            downLoadDetail.setAppMerge(appMerge);
            downloadDataDetailList.add(downLoadDetail);
        }
        cursor.close();
        return downloadDataDetailList;
    }

    public boolean isNotInDownloadTable(String nAppInfoId) {
        SQLiteDatabase sqLiteDatabase = openHelper.getReadableDatabase();
        int count = 0;
        // count(*) yields exactly one row even when nothing matches, so the cursor always has a
        // first row. For example, two saved rows with the same id give 2, and the method returns
        // false.
        String sql = "select count(*)  from downloadtable where nAppInfoId=?";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{nAppInfoId});
        cursor.moveToFirst();
        count = cursor.getInt(0);
        cursor.close();
        return count == 0;
    }

    /**
     * Updates every row with this nAppInfoId and leaves download_date unchanged, so the order from
     * getScrollDownLoadDetailDataDetail still follows the first insert.
     */
    public void updateToDownLoadDataDetail(int downloadedBytes, int status, String nAppInfoId) {
        SQLiteDatabase sqLiteDatabase = openHelper.getWritableDatabase();
        sqLiteDatabase.execSQL("update downloadtable set downloadedbytes =?,status=? where nAppInfoId=?", new Object[]{downloadedBytes, status, nAppInfoId});
    }

    public void updateToDownLoadDataDetailwithPackageName(String vcPackageName, String nAppInfoId) {
        SQLiteDatabase sqLiteDatabase = openHelper.getWritableDatabase();
        sqLiteDatabase.execSQL("update downloadtable set vcPackageName =? where nAppInfoId=?", new Object[]{vcPackageName, nAppInfoId});
    }

    public void deleteAllItemFromDownloadingDataDetail() {
        SQLiteDatabase sqLiteDatabase = openHelper.getWritableDatabase();
        // Because the table uses AUTOINCREMENT, clearing it does not reset the counter, and new
        // _id values continue past the highest one used.
        sqLiteDatabase.execSQL("delete from downloadtable", new Object[]{});
    }

    public long getCountFromDownloadingDataDetail() {
        SQLiteDatabase sqLiteDatabase = openHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select count(*) from downloadtable", null);
        cursor.moveToFirst();
        long result = cursor.getLong(0);
        cursor.close();
        return result;
    }

    /*******************************************安装表操作********************************************************************************************************************************/

    //安装完成一个安装表中插入记录
    public void saveToInstalltable(InstallRecord installRecord) {
        SQLiteDatabase sqLiteDatabase = openHelper.getWritableDatabase();
        // getVcAppCode fills vcVersionCode and getVcAppPackagename fills vcPackageName, and
        // getInstallList maps them back the same way. Nothing makes vcPackageName unique, so each
        // call adds a row.
        sqLiteDatabase.execSQL("insert into installtable(vcAppName,vcVersionCode,vcPackageName,nAppSize,vcAppVersion) values(?,?,?,?,?)", new Object[]{installRecord.getVcAppName(), installRecord.getVcAppCode(), installRecord.getVcAppPackagename(), installRecord.getnAppSize(), installRecord.getVcAppVersion()});
    }

    //获取安装表数据记录
    public List<InstallRecord> getInstallList() {
        List<InstallRecord> installList = new ArrayList<InstallRecord>();
        SQLiteDatabase sqLiteDatabase = openHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from installtable", null);
        while (cursor.moveToNext()) {
            InstallRecord installrecord = new InstallRecord();
            installrecord.setVcAppName(cursor.getString(cursor
                    .getColumnIndex("vcAppName")));
            installrecord.setVcAppCode(cursor.getString(cursor
                    .getColumnIndex("vcVersionCode")));
            installrecord.setVcAppPackagename(cursor.getString(cursor
                    .getColumnIndex("vcPackageName")));
            installrecord.setnAppSize(cursor.getString(cursor
                    .getColumnIndex("nAppSize")));
            installrecord.setVcAppVersion(cursor.getString(cursor
                    .getColumnIndex("vcAppVersion")));
            installList.add(installrecord);
        }
        cursor.close();
        return installList;
    }

    //返回安装表数据名称的集合
    public List<String> getInstallApkName() {
        List<String> nameList = new ArrayList<String>();
        SQLiteDatabase sqLiteDatabase = openHelper.getReadableDatabase();
        // Names come back in table order with duplicates kept, one entry per installtable row.
        Cursor cursor = sqLiteDatabase.rawQuery("select * from installtable", null);
        while (cursor.moveToNext()) {
            nameList.add(cursor.getString(cursor.getColumnIndex("vcAppName")));
        }
        cursor.close();
        return nameList;
    }


    //返回安装表数据记录条数
    public int getCountFrominstalltable() {
        SQLiteDatabase sqLiteDatabase = openHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select count(*) from installtable", null);
        cursor.moveToFirst();
        int result = cursor.getInt(0);
        cursor.close();
        return result;
    }

    //删除安装表全部数据记录
    public void deleteAllItemFromInstalltable() {
        SQLiteDatabase sqLiteDatabase = openHelper.getWritableDatabase();
        sqLiteDatabase.execSQL("delete from installtable", new Object[]{});
    }

    //删除安装表单条数据记录
    public void deleteSingleItemFromInstalltable(String packageName) {
        SQLiteDatabase sqLiteDatabase = openHelper.getWritableDatabase();
        // Deletes every install row for the package, duplicates included, so isNotInstalled
        // returns true for it afterwards.
        sqLiteDatabase.execSQL("delete from installtable where vcPackageName=?", new Object[]{packageName});
    }


    public boolean isNotInstalled(String vcPackageName) {
        SQLiteDatabase sqLiteDatabase = openHelper.getReadableDatabase();
        int count = 0;
        // Same count(*) pattern as isNotInDownloadTable, but against installtable by package name;
        // true means no row exists for that package.
        String sql = "select count(*)  from installtable where vcPackageName=?";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{vcPackageName});
        cursor.moveToFirst();
        count = cursor.getInt(0);
        cursor.close();
        return count == 0;
    }

    /**
     * Runs the same query as isNotInDownloadTable and gives the same result.
     */
    public boolean isNotDownloaded(String nAppInfoId) {
        SQLiteDatabase sqLiteDatabase = openHelper.getReadableDatabase();
        int count = 0;
        String sql = "select count(*)  from downloadtable where nAppInfoId=?";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{nAppInfoId});
        cursor.moveToFirst();
        count = cursor.getInt(0);
        cursor.close();
        return count == 0;
    }

    public void closeDataBase() {
        // Asks for the readable database only to reach the shared connection and close it; a later
        // call to any method here reopens it through the helper.
        SQLiteDatabase sqLiteDatabase = openHelper.getReadableDatabase();
        sqLiteDatabase.close();
    }


    public void changeToFailed() {
        LoggerUtil.d(TAG, "changeToFailed");
        // Picks rows whose downloadedbytes differs from expectedbytes: a row at 400 of 1000
        // becomes status 3, while one at 1000 of 1000 is left as it was.
        SQLiteDatabase sqLiteDatabase = openHelper.getWritableDatabase();
        // The update statement runs through rawQuery and only executes once the cursor is stepped
        Cursor cursor = sqLiteDatabase.rawQuery("update downloadtable set status =3 where downloadedbytes <> expectedbytes", null);
        cursor.moveToNext();
        cursor.close();
    }

    public void changeItemToFailed(String nAppInfoId) {
        LoggerUtil.d(TAG, "changeItemToFailed");
        SQLiteDatabase sqLiteDatabase = openHelper.getWritableDatabase();
        // Sets status 3 for this id whatever its byte counts, unlike changeToFailed, which touches
        // only rows whose counts differ.
        sqLiteDatabase.execSQL("update downloadtable set status =3 where nAppInfoId=?", new Object[]{nAppInfoId});
    }

    public void deleteAppSearch(String nAppInfoId) {
        SQLiteDatabase sqLiteDatabase = openHelper.getWritableDatabase();
        // Same delete as deleteSingleItemFromDownLoadDataDetail, taking the id directly instead of
        // through a DownLoadDetail.
        sqLiteDatabase.execSQL("delete from downloadtable where nAppInfoId=?", new Object[]{nAppInfoId});
    }

}
