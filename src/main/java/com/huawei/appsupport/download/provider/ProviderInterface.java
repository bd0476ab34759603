/*
 * Keeps download tasks in a SQLite table keyed by resourceId, so unfinished tasks can be reloaded
 * in insertion order after a restart. All instances share one static SQLiteOpenHelper per database
 * path, made under the class lock, so every thread writes through the same connection. values and
 * toTask map each stored DownloadTask field to and from its column. The whole-row writers use
 * values, while the single-column updaters change one field of a row that already exists.
 */
package com.huawei.appsupport.download.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.huawei.appsupport.download.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载任务数据库：每个资源(resourceId)一行，进程重启后据此恢复未完成的任务
 */
public class ProviderInterface {

    private static final String DB_NAME = "appsupport_download.db";

    private static final String TABLE = "download_task";

    private static final String WHERE_RES = "resourceId = ?";

    /** one helper, so one connection, per database file for all threads */
    private static DbHelper sHelper = null;

    private static String sPath = null;

    private final Context mContext;

    private final DbHelper mHelper;

    public ProviderInterface(Context context) {
        // The application context is kept because the shared helper outlives the caller's context.
        mContext = context.getApplicationContext();
        String path = mContext.getDatabasePath(DB_NAME).getPath();
        synchronized (ProviderInterface.class) {
            // The helper is rebuilt only when none exists or the database path differs; otherwise
            // the cached one is reused.
            if (sHelper == null || !path.equals(sPath)) {
                sHelper = new DbHelper(mContext);
                sPath = path;
            }
            mHelper = sHelper;
        }
    }

    private SQLiteDatabase db() {
        // Opening is lazy: the first call creates the table through DbHelper.onCreate, and later
        // calls return the database already open.
        return mHelper.getWritableDatabase();
    }

    /** adds the task, or replaces the row of the same resource */
    public void addDownloadTask(Context context, DownloadTask task) {
        // CONFLICT_REPLACE deletes the conflicting row and inserts a new one, so a replaced task
        // gets a new rowid and sorts last in queryTaskByUnFinishState.
        db().insertWithOnConflict(TABLE, null, values(task), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateDownloadTask(DownloadTask task) {
        // Rewrites every column of the matching row; when no row exists for the resourceId,
        // nothing is written, unlike addDownloadTask.
        db().update(TABLE, values(task), WHERE_RES, new String[] { task.resourceId });
    }

    /** the finished task's row, marked finished in the same write */
    public void updateDownloadFinishTask(DownloadTask task) {
        ContentValues v = values(task);
        // Put after values, so it overrides whatever isFinish the task holds in memory.
        v.put("isFinish", 1);
        db().update(TABLE, v, WHERE_RES, new String[] { task.resourceId });
    }

    public void updateFinishStateByResid(String resourceId, int isFinish) {
        updateColumn(resourceId, "isFinish", isFinish);
    }

    public void updateTaskStateByResId(String resourceId, int taskState) {
        updateColumn(resourceId, "taskState", taskState);
    }

    public void updateCurrentSizeById(String resourceId, long currentSize) {
        updateColumn(resourceId, "currentSize", currentSize);
    }

    public void updateTotalSizeById(String resourceId, long totalSize) {
        updateColumn(resourceId, "totalSize", totalSize);
    }

    public void deleteTaskByResId(DownloadTask task) {
        db().delete(TABLE, WHERE_RES, new String[] { task.resourceId });
    }

    /** stored bytes of the resource, 0 if there is no row */
    public long getTaskCurrSize(String resourceId) {
        Cursor c = db().query(TABLE, new String[] { "currentSize" }, WHERE_RES, new String[] { resourceId },
                null, null, null);
        try {
            // Only the first row is read; the primary key allows at most one.
            return c.moveToFirst() ? c.getLong(0) : 0L;
        } finally {
            c.close();
        }
    }

    public List<DownloadTask> queryTaskByUnFinishState() {
        List<DownloadTask> list = new ArrayList<DownloadTask>();
        // Ordering by rowid returns rows in insertion order; only rows with isFinish 0 are
        // included.
        Cursor c = db().query(TABLE, null, "isFinish = ?", new String[] { "0" }, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                // Each row becomes a new DownloadTask; fields that are not stored, such as file,
                // progress and object, keep their defaults.
                list.add(toTask(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** drops the rows of finished downloads */
    public void trimDatabase() {
        db().delete(TABLE, "isFinish = ?", new String[] { "1" });
    }

    /**
     * The int and long updaters both use this; an int widens to long and the column receives an
     * integer.
     */
    private void updateColumn(String resourceId, String column, long value) {
        ContentValues v = new ContentValues();
        v.put(column, value);
        db().update(TABLE, v, WHERE_RES, new String[] { resourceId });
    }

    private static ContentValues values(DownloadTask t) {
        ContentValues v = new ContentValues();
        v.put("resourceId", t.resourceId);
        v.put("id", t.id);
        v.put("name", t.name);
        v.put("packageName", t.packageName);
        v.put("url", t.url);
        v.put("fileName", t.fileName);
        v.put("filePath", t.filePath);
        v.put("downType", t.downType);
        v.put("totalSize", t.totalSize);
        v.put("currentSize", t.currentSize);
        v.put("taskState", t.taskState);
        v.put("errorCode", t.errorCode);
        v.put("isFinish", t.isFinish);
        v.put("netState", t.netState);
        v.put("notifyTag", t.notifyTag);
        return v;
    }

    private DownloadTask toTask(Cursor c) {
        DownloadTask t = new DownloadTask(mContext);
        // getColumnIndexOrThrow makes a missing column throw IllegalArgumentException instead of
        // reading a wrong index.
        t.resourceId = c.getString(c.getColumnIndexOrThrow("resourceId"));
        t.id = c.getLong(c.getColumnIndexOrThrow("id"));
        t.name = c.getString(c.getColumnIndexOrThrow("name"));
        t.packageName = c.getString(c.getColumnIndexOrThrow("packageName"));
        t.url = c.getString(c.getColumnIndexOrThrow("url"));
        t.fileName = c.getString(c.getColumnIndexOrThrow("fileName"));
        t.filePath = c.getString(c.getColumnIndexOrThrow("filePath"));
        t.downType = c.getInt(c.getColumnIndexOrThrow("downType"));
        t.totalSize = c.getLong(c.getColumnIndexOrThrow("totalSize"));
        t.currentSize = c.getLong(c.getColumnIndexOrThrow("currentSize"));
        t.taskState = c.getInt(c.getColumnIndexOrThrow("taskState"));
        t.errorCode = c.getInt(c.getColumnIndexOrThrow("errorCode"));
        t.isFinish = c.getInt(c.getColumnIndexOrThrow("isFinish"));
        t.netState = c.getInt(c.getColumnIndexOrThrow("netState"));
        t.notifyTag = c.getInt(c.getColumnIndexOrThrow("notifyTag"));
        return t;
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Making resourceId TEXT PRIMARY KEY gives each resource a single row and is what
            // makes the replace in addDownloadTask work.
            db.execSQL("CREATE TABLE " + TABLE + " (resourceId TEXT PRIMARY KEY, id INTEGER, name TEXT,"
                    + " packageName TEXT, url TEXT, fileName TEXT, filePath TEXT, downType INTEGER,"
                    + " totalSize INTEGER, currentSize INTEGER, taskState INTEGER, errorCode INTEGER,"
                    + " isFinish INTEGER, netState INTEGER, notifyTag INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
